package hec.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Summaries, expected values and clones of distributions.
 */
public class SummaryAndCloneTest {

    @Test
    public void summaryExpectedValueAndClone() {
        assertEquals("Mean=10.0,StDv=2.0", new NormalDist(10, 2).getSummaryDef("%.1f"));
        assertEquals("", new CompositeDistribution().getSummaryDef("%.1f"));
        assertEquals(10.0, new NormalDist(10, 2).getExpectedValue(), 1e-9);
        // The midpoint rule over 100 probability strips leaves out part of the upper tail.
        assertEquals(6.0, new GammaDist(2, 3).getExpectedValue(), 0.06);
        NormalClipDist original = new NormalClipDist(10, 2);
        NormalClipDist copy = (NormalClipDist) original.clone();
        copy.setMean(20);
        copy.getClipData().setMinClip(true);
        assertArrayEquals(new double[] {10, 2}, original.getParamVals(), 0.0);
        assertFalse(original.getClipData().hasMinClip());
        // The clone's inverse CDF solver inverts the clone's own CDF.
        NormalDist normal = (NormalDist) new NormalDist(10, 2).clone();
        normal.setMean(20);
        assertEquals(20.0, normal.invCDF(0.5), 1e-9);
    }
}
