package hec.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * An ensemble of distributions.
 */
public class EnsembleDistributionTest {

    @Test
    public void ensembleAveragesItsDistributions() {
        EnsembleDistribution ensemble = new EnsembleDistribution(4);
        NormalDist[] members = {new NormalDist(10, 1), new NormalDist(12, 1), new NormalDist(14, 2), new NormalDist(20, 3)};
        for (NormalDist member : members) {
            ensemble.add(member);
        }
        assertEquals(4, ensemble.size());
        double cdf = 0.0;
        for (NormalDist member : members) {
            cdf += member.getCDF(13.0) / 4;
        }
        assertEquals(cdf, ensemble.getCDF(13.0), 1e-12);
        assertEquals(0.3, ensemble.getCDF(ensemble.invCDF(0.3)), 1e-6);
        assertArrayEquals(new double[] {10, 12, 14, 20}, ensemble.getVerticalCrossDistributionSample(0.5), 1e-8);
        // Confidence limit 0.5 falls halfway between the plotting positions 0.375 and 0.625 of the
        // sorted medians 12 and 14.
        assertEquals(13.0, ensemble.evaluate(0.5, 0.5), 1e-8);
        // A member added after an evaluation counts in the next one: the medians 12, 14 and 16 fall
        // at the plotting positions 0.3, 0.5 and 0.7.
        ensemble.add(new NormalDist(16, 1));
        assertEquals(14.0, ensemble.evaluate(0.5, 0.5), 1e-8);
        ensemble.clear();
        assertEquals(0, ensemble.size());
    }
}
