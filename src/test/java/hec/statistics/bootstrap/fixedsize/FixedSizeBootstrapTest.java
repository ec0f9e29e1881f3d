/*
 * Runs the fixed-size bootstrap on a known log-Pearson III and checks four things. Its unadjusted,
 * bias-corrected and accelerated limits must bracket the true quantiles, and its
 * expected-probability values must stay near them. A fit that throws must end compute with an
 * IllegalStateException. A request for Student-t limits must be refused. compute runs before
 * getConfidenceIntervals or getExpectedProbability in each test.
 */
package hec.statistics.bootstrap.fixedsize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hec.statistics.AbstractContDist.FittingMethod;
import hec.statistics.LogPearson3Dist;
import hec.statistics.UnifDist;
import hec.statistics.bootstrap.fixedsize.BootstrapConfidenceLimits.BootstrapConfidenceLimitType;

import org.junit.Test;

/**
 * The fixed-size bootstrap.
 */
public class FixedSizeBootstrapTest {

    @Test
    public void confidenceIntervalsBracketTheDistribution() {
        LogPearson3Dist dist = new LogPearson3Dist(4.5, 0.3, 0.2);
        FixedSizeBootstrap bootstrap = new FixedSizeBootstrap(400, 2, FittingMethod.ProductMoments);
        bootstrap.compute(dist, 40);
        double[] quantiles = {0.1, 0.5, 0.9, 0.99};
        for (BootstrapConfidenceLimitType type : new BootstrapConfidenceLimitType[] {BootstrapConfidenceLimitType.UNADJUSTED,
            BootstrapConfidenceLimitType.BIASCORRECTED, BootstrapConfidenceLimitType.BIASCORRECTEDANDACCELERATED}) {
            // Row 0 holds the 0.05 limit and row 1 the 0.95 limit, one column per entry of
            // quantiles.
            double[][] limits = bootstrap.getConfidenceIntervals(new double[] {0.05, 0.95}, quantiles, type);
            for (int k = 0; k < quantiles.length; k++) {
                double value = dist.invCDF(quantiles[k]);
                assertTrue(type + " " + quantiles[k], limits[0][k] < value && value < limits[1][k]);
            }
        }
        for (double p : quantiles) {
            // The tolerance is relative: 5% of the true quantile.
            assertEquals(dist.invCDF(p), bootstrap.getExpectedProbability(p), 0.05 * dist.invCDF(p));
        }
    }

    @Test
    public void aFitThatThrowsEndsTheComputation() {
        // The uniform's maximum likelihood fit throws on an empty record.
        FixedSizeBootstrap bootstrap = new FixedSizeBootstrap(20, 2, FittingMethod.MaximumLikelihood);
        try {
            // A record length of 0 gives the fit an empty sample.
            bootstrap.compute(new UnifDist(0, 1), 0);
            fail("the fit throws");
        } catch (IllegalStateException e) {
            // The fit's own exception stays reachable as the cause.
            assertTrue(e.getCause() instanceof ArrayIndexOutOfBoundsException);
        }
        // Thread.interrupted also clears the flag, so this checks that the failure did not leave
        // the test thread interrupted.
        assertFalse(Thread.interrupted());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void studentTIsRefused() {
        FixedSizeBootstrap bootstrap = new FixedSizeBootstrap(20, 1, FittingMethod.ProductMoments);
        bootstrap.compute(new LogPearson3Dist(4.5, 0.3, 0.2), 40);
        // The unadjusted and bias-corrected types work on this same setup, so the exception comes
        // from the STUDENTTBOOTSTRAP type alone.
        bootstrap.getConfidenceIntervals(new double[] {0.05}, new double[] {0.5}, BootstrapConfidenceLimitType.STUDENTTBOOTSTRAP);
    }
}
