package hec.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hec.statistics.AbstractContDist.FittingMethod;

import org.junit.Test;

/**
 * The Poisson distribution.
 */
public class PoissonDistTest {

    @Test
    public void probabilitiesAndQuantiles() {
        PoissonDist poisson = new PoissonDist(2.0);
        // 2^3 e^-2 / 3! and 5 e^-2.
        assertEquals(8 * Math.exp(-2) / 6, poisson.getPDF(3), 1e-14);
        assertEquals(5 * Math.exp(-2), poisson.getCDF(2), 1e-14);
        // The quantile is the smallest count whose CDF reaches p: CDF(1) = 0.406 and CDF(2) = 0.677.
        assertEquals(2, poisson.invCDF(0.5));
        assertEquals(0, poisson.invCDF(0.1));
        assertEquals(Integer.MAX_VALUE, poisson.invCDF(1.5));
        // For a small mean the search still reaches the quantile: at 0.1, CDF(1) = 0.9953 and CDF(2) = 0.99985.
        assertEquals(2, new PoissonDist(0.1).invCDF(0.999));
        // and beyond 8 standard deviations: CDF(3) = 0.99999615 and CDF(4) = 0.99999992.
        assertEquals(4, new PoissonDist(0.1).invCDF(0.9999999));
    }

    @Test
    public void fitsTakeTheMean() {
        double[] counts = {1, 3, 2, 0, 4, 2};
        assertEquals(2.0, new PoissonDist(counts).getLam(), 1e-15);
        assertEquals(2.0, new PoissonDist(counts, FittingMethod.LinearMoments).getLam(), 1e-15);
        PoissonDist poisson = new PoissonDist();
        assertFalse(poisson.fitSampleData(new double[] {-1, -2}));
        assertTrue(Double.isNaN(poisson.getLam()));
        assertEquals("Lambda=2.000", new PoissonDist(counts).getSummaryDef("%.3f"));
    }
}
