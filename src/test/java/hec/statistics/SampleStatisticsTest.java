/*
 * WITH_INVALID is FLOWS preceded by NaN and both infinities. ProductMoments and LinearMoments must
 * give the same statistics as for the 40 finite flows alone, so both have to drop those three
 * entries.
 */
package hec.statistics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Product moments and L-moments of a sample, invalid values dropped.
 */
public class SampleStatisticsTest {
    private static final double[] WITH_INVALID;

    static {
        WITH_INVALID = new double[Samples.FLOWS.length + 3];
        // Copying to offset 3 leaves slots 0 to 2 free for the three invalid values set below.
        System.arraycopy(Samples.FLOWS, 0, WITH_INVALID, 3, Samples.FLOWS.length);
        WITH_INVALID[0] = Double.NaN;
        WITH_INVALID[1] = Double.POSITIVE_INFINITY;
        WITH_INVALID[2] = Double.NEGATIVE_INFINITY;
    }

    @Test
    public void productMomentsOfTheValidValues() {
        // Expected values computed independently: bias-adjusted skew and excess kurtosis.
        ProductMoments pm = new ProductMoments(WITH_INVALID);
        assertEquals(52361.675, pm.getMean(), 1e-9);
        assertEquals(43210.94360043974, pm.getStDv(), 1e-8);
        assertEquals(1.1456241729850611, pm.getSkew(), 1e-12);
        assertEquals(0.5594853424941295, pm.getKurt(), 1e-12);
        // Statistics that need more values than are left are 0.
        ProductMoments two = new ProductMoments(new double[] {1.0, Double.NaN, 3.0});
        assertEquals(2.0, two.getMean(), 0.0);
        assertEquals(0.0, two.getSkew(), 0.0);
    }

    @Test
    public void linearMomentsOfTheValidValues() {
        LinearMoments lm = new LinearMoments(WITH_INVALID);
        assertEquals(52361.675, lm.getL1(), 1e-9);
        assertEquals(23442.132692307685, lm.getL2(), 1e-8);
        assertEquals(0.2942379419601991, lm.getT3(), 1e-12);
        assertEquals(0.10354890284272812, lm.getT4(), 1e-12);
        // The L2 of {1, 2, 3} is half the mean absolute pair difference: pairs differ by 1, 2 and
        // 1, giving a mean of 4/3 and an L2 of 2/3. The unsorted input shows the order does not
        // matter.
        assertEquals(2.0 / 3.0, new LinearMoments(new double[] {3, 1, 2}).getL2(), 1e-15);
    }
}
