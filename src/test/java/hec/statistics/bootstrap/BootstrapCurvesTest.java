/*
 * Fits a log-Pearson III to the flows and requests bootstrap curves through
 * getConfidenceLimitCurves: the expected-probability curve, the confidence limits, or both. The
 * checks cover the shape of each curve, the bounds on the replicate count and when convergence is
 * claimed, the null result when neither curve is asked for, and the message a refused relative
 * error gives.
 */
package hec.statistics.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hec.statistics.AbstractContDist.FittingMethod;
import hec.statistics.ComputationException;
import hec.statistics.ContDist;
import hec.statistics.LogPearson3Dist;
import hec.statistics.Samples;

import org.junit.Test;

/**
 * Bootstrap expected-probability and confidence-limit curves.
 */
public class BootstrapCurvesTest {
    /**
     * Row 0 of the limit curves belongs to 0.05 and row 1 to 0.95, so row 0 is checked as the
     * lower bound.
     */
    private static final double[] LIMITS = {0.05, 0.95};
    /** In decreasing order, as the bootstrap orders each replicate's values. */
    private static final double[] ORDINATES = {0.99, 0.9, 0.5, 0.1};
    private final ContDist dist = new LogPearson3Dist(Samples.FLOWS);

    private BootstrapAnalysisContainer curves(boolean expected, boolean limits, double relError) throws ComputationException {
        // The 100 and 600 are taken as the fewest and most replicates, as the iteration checks
        // below assume. relError is the requested relative error.
        return dist.getConfidenceLimitCurves(FittingMethod.ProductMoments, 40, LIMITS, ORDINATES, null, false, 0.9,
            relError, 100, 600, expected, limits);
    }

    private void assertLimitsBracketTheFit(BootstrapAnalysisContainer bac) {
        double[][] curves = ((ICreateConfidenceLimits) bac).getConfidenceLimitCurves();
        for (int k = 0; k < ORDINATES.length; k++) {
            double fit = dist.invCDF(ORDINATES[k]);
            // Each limit must bracket the fitted distribution's own quantile at the same ordinate.
            assertTrue("ordinate " + ORDINATES[k], curves[0][k] < fit && fit < curves[1][k]);
        }
        int iterations = bac.getNumberIterations();
        // The count may pass 600 by fewer than the number of available processors.
        assertTrue(iterations >= 100 && iterations < 600 + Runtime.getRuntime().availableProcessors());
        // The replicates stop short of maxIter only on convergence.
        assertTrue(bac.wasConvergenceReached() || iterations >= 600);
    }

    private void assertExpectedProbabilityRises(BootstrapAnalysisContainer bac) {
        double[] values = ((ICreateMeanCurves) bac).getExpectedProbability();
        double[] probabilities = ((ICreateMeanCurves) bac).getExpectedProbabilityOrdinates();
        for (int i = 1; i < values.length; i++) {
            // Values must strictly rise, while their probabilities may repeat but never fall. The
            // curve must also run from below 0.1 to above 0.9.
            assertTrue(values[i] > values[i - 1] && probabilities[i] >= probabilities[i - 1]);
        }
        assertTrue(probabilities[0] < 0.1 && probabilities[probabilities.length - 1] > 0.9);
    }

    @Test
    public void expectedProbabilityCurve() throws ComputationException {
        BootstrapAnalysisContainer bac = curves(true, false, 0.05);
        assertExpectedProbabilityRises(bac);
        assertTrue(bac.getNumberIterations() >= 100);
    }

    @Test
    public void confidenceLimitCurves() throws ComputationException {
        assertLimitsBracketTheFit(curves(false, true, 0.05));
    }

    @Test
    public void combinedCurves() throws ComputationException {
        // The tighter 0.01 error is the only change from the other calls.
        BootstrapAnalysisContainer bac = curves(true, true, 0.01);
        assertLimitsBracketTheFit(bac);
        // Limits known to 1% take thousands of replicates, not the 600 allowed.
        assertFalse(bac.wasConvergenceReached());
        assertExpectedProbabilityRises(bac);
    }

    @Test
    public void neitherCurveGivesNullAndRefusedInputThrows() throws ComputationException {
        // Asking for neither curve returns null rather than an empty container.
        assertNull(curves(false, false, 0.05));
        // A relative error of 0 is refused whether or not the expected curve is also asked for,
        // and each time with the same message.
        for (boolean expected : new boolean[] {false, true}) {
            try {
                curves(expected, true, 0.0);
                fail("a relative error of 0 is refused");
            } catch (ComputationException e) {
                assertEquals("Compute Failed. Please check your input.", e.getMessage());
            }
        }
    }
}
