package hec.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hec.statistics.AbstractContDist.FittingMethod;
import hec.statistics.MaximumLikelihood.MinimizationMethod;

import org.apache.commons.math3.special.Gamma;
import org.junit.Test;

/**
 * Fits by product moments, L-moments and maximum likelihood.
 */
public class FittingTest {
    private static final double[] FLOWS = Samples.FLOWS;
    /** A sample of small skew, which the triangular fit needs. */
    private static final double[] NEAR_SYMMETRIC = Samples.quantiles(new GenLogisticDist(10, 2, 0.05), 60);
    private static final double[] UNIT = Samples.quantiles(new BetaDist(2, 5), 60);
    private static final double[] KAPPA = Samples.quantiles(new KappaDist(100, 20, 0.05, 0.2), 60);

    private static void assertMoments(String name, double[] expected, double[] actual, int count) {
        for (int i = 0; i < count; i++) {
            double tol = i < 2 ? 1e-4 * Math.abs(expected[i]) : 2e-3;
            assertEquals(name + " moment " + i, expected[i], actual[i], tol);
        }
    }

    @Test
    public void productMomentFitsReproduceTheSampleMoments() {
        Object[][] cases = {{new NormalDist(), FLOWS, 2}, {new GammaDist(), FLOWS, 2}, {new GumbelDist(), FLOWS, 2},
            {new LogisticDist(), FLOWS, 2}, {new ExponentialDist(), FLOWS, 1}, {new ShiftedExponentialDist(), FLOWS, 2},
            {new UnifDist(), FLOWS, 2}, {new Pearson3Dist(), FLOWS, 3}, {new Pearson3B17BDist(), FLOWS, 3},
            {new ShiftedGammaDist(), FLOWS, 3}, {new GevDist(), FLOWS, 3}, {new GenParetoDist(), FLOWS, 3},
            {new ShiftedLogNormalDist(), FLOWS, 3}, {new GenLogisticDist(), FLOWS, 3},
            {new TriangDist(), NEAR_SYMMETRIC, 3}, {new BetaDist(), UNIT, 2}, {new Beta4ParamDist(), UNIT, 3},
            {new Beta4ParamDist(), Samples.quantiles(new BetaDist(5, 2), 60), 3},
            {new KappaDist(), KAPPA, 4}, {new KappaDist(), Samples.quantiles(new KappaDist(100, 20, 0.5, -0.1), 60), 4},
            {new KappaDist(), Samples.quantiles(new KappaDist(100, 20, 1.5, 1.5), 60), 4}};
        for (Object[] c : cases) {
            ContDist dist = (ContDist) c[0];
            double[] sample = (double[]) c[1];
            assertTrue(dist.getType(), dist.fitSampleData(new ProductMoments(sample)));
            ProductMoments pm = new ProductMoments(sample);
            assertMoments(dist.getType(), new double[] {pm.getMean(), pm.getStDv(), pm.getSkew(), pm.getKurt()},
                Samples.productMoments(dist), (Integer) c[2]);
        }
        // Given Shape1, the kappa finds the Shape2 whose fit has the sample's skew, or its t3.
        KappaDist kappa = new KappaDist();
        assertTrue(kappa.fitSampleDataGivenShape1(new ProductMoments(KAPPA), 0.2));
        assertEquals(new ProductMoments(KAPPA).getSkew(), Samples.productMoments(kappa)[2], 2e-3);
        assertTrue(kappa.fitSampleDataGivenShape1(new LinearMoments(KAPPA), 0.2));
        assertEquals(new LinearMoments(KAPPA).getT3(), Samples.linearMoments(kappa)[2], 2e-3);
        // At Shape1 = 0 the scale lies between those given Shape1 = -0.001 and 0.001.
        double[] scales = new double[3];
        for (int i = 0; i < 3; i++) {
            assertTrue(kappa.fitSampleDataGivenShape1(new ProductMoments(KAPPA), 0.001 * (i - 1)));
            scales[i] = kappa.getScale();
        }
        assertEquals((scales[0] + scales[2]) / 2, scales[1], 1e-3 * scales[1]);
        // The default fit, the named method and the sample constructor are the same fit.
        double[] expected = new GevDist(FLOWS).getParamVals();
        GevDist gev = new GevDist();
        gev.fitSampleData(FLOWS, FittingMethod.ProductMoments);
        assertArrayEquals(expected, gev.getParamVals(), 0.0);
        gev.fitSampleData(FLOWS);
        assertArrayEquals(expected, gev.getParamVals(), 0.0);
        // Log-space distributions fit the moments of the logs.
        double[] logs = new double[FLOWS.length];
        for (int i = 0; i < logs.length; i++) {
            logs[i] = Math.log10(FLOWS[i]);
        }
        ProductMoments pm = new ProductMoments(logs);
        assertArrayEquals(new double[] {pm.getMean(), pm.getStDv(), pm.getSkew()},
            new LogPearson3Dist(FLOWS).getParamVals(), 1e-12);
    }

    @Test
    public void linearMomentFitsReproduceTheSampleLinearMoments() {
        Object[][] cases = {{new NormalDist(), FLOWS, 2}, {new GammaDist(), FLOWS, 2}, {new GumbelDist(), FLOWS, 2},
            {new LogisticDist(), FLOWS, 2}, {new ExponentialDist(), FLOWS, 1}, {new ShiftedExponentialDist(), FLOWS, 2},
            {new UnifDist(), FLOWS, 2}, {new Pearson3Dist(), FLOWS, 3}, {new Pearson3B17BDist(), FLOWS, 3},
            {new ShiftedGammaDist(), FLOWS, 3}, {new GevDist(), FLOWS, 3}, {new GenParetoDist(), FLOWS, 3},
            {new GenLogisticDist(), FLOWS, 3}, {new ShiftedLogNormalDist(), FLOWS, 3}, {new KappaDist(), FLOWS, 4},
            {new TriangDist(), NEAR_SYMMETRIC, 3}, {new BetaDist(), UNIT, 2}};
        for (Object[] c : cases) {
            ContDist dist = (ContDist) c[0];
            double[] sample = (double[]) c[1];
            assertTrue(dist.getType(), dist.fitSampleData(sample, FittingMethod.LinearMoments));
            LinearMoments lm = new LinearMoments(sample);
            assertMoments(dist.getType(), new double[] {lm.getL1(), lm.getL2(), lm.getT3(), lm.getT4()},
                Samples.linearMoments(dist), (Integer) c[2]);
        }
    }

    @Test
    public void maximumLikelihoodFitsRaiseTheLikelihoodAboveTheMomentFits() {
        ContDist[] dists = {new LogisticDist(), new GenLogisticDist(), new GammaDist(), new GumbelDist(), new GevDist(),
            new GenParetoDist(), new Pearson3B17BDist(), new LogPearson3Dist(),
            new LogLogisticDist(), new ShiftedLogNormalDist(), new TriangDist()};
        for (ContDist dist : dists) {
            dist.fitSampleData(FLOWS, FittingMethod.LinearMoments);
            double moments = dist.getLogLikelihood(FLOWS);
            assertTrue(dist.getType(), dist.fitSampleData(FLOWS, FittingMethod.MaximumLikelihood));
            assertTrue(dist.getType(), dist.getLogLikelihood(FLOWS) > moments);
        }
        // The generic fit with either minimizer reaches the maximum, where the gradient vanishes.
        for (MinimizationMethod method : MinimizationMethod.values()) {
            LogisticDist logistic = new LogisticDist();
            assertTrue(logistic.fitSampleData(new MaximumLikelihood(FLOWS, method)));
            double[] gradient = logistic.getLogLikelihoodJacobian(FLOWS);
            assertEquals(method + " loctn", 0.0, gradient[0] * logistic.getScale(), 1e-3);
            assertEquals(method + " scale", 0.0, gradient[1] * logistic.getScale(), 1e-3);
            GenLogisticDist genLogistic = new GenLogisticDist(FLOWS, FittingMethod.LinearMoments);
            double moments = genLogistic.getLogLikelihood(FLOWS);
            assertTrue(method.toString(), genLogistic.fitSampleData(new MaximumLikelihood(FLOWS, method)));
            assertTrue(method.toString(), genLogistic.getLogLikelihood(FLOWS) > moments + 1.0);
        }
        // NEWTON's steps in the shape use the analytic Hessian, and reach the maximum that SIMPLEX finds.
        GenLogisticDist newton = new GenLogisticDist(), simplex = new GenLogisticDist();
        newton.fitSampleData(NEAR_SYMMETRIC, FittingMethod.MaximumLikelihood);
        simplex.fitSampleData(new MaximumLikelihood(NEAR_SYMMETRIC, MinimizationMethod.SIMPLEX));
        assertEquals(simplex.getLogLikelihood(NEAR_SYMMETRIC), newton.getLogLikelihood(NEAR_SYMMETRIC), 1e-6);
        // The kappa starts from its product-moment fit.
        KappaDist kappa = new KappaDist(KAPPA);
        double moments = kappa.getLogLikelihood(KAPPA);
        assertTrue(kappa.fitSampleData(KAPPA, FittingMethod.MaximumLikelihood));
        assertTrue(kappa.getLogLikelihood(KAPPA) >= moments);
        // The generic path sets the shifted exponential's scale and shift, and its likelihood counts both.
        ShiftedExponentialDist shifted = new ShiftedExponentialDist();
        shifted.setParamVals(new double[] {40000, 5000});
        double logDensities = 0.0;
        for (double x : FLOWS) {
            logDensities += Math.log(Math.exp(-(x - 5000) / 40000) / 40000);
        }
        assertEquals(logDensities, shifted.getLogLikelihood(FLOWS), 1e-9);
        // The gamma fit solves ln(shape) - digamma(shape) = ln(mean) - mean(ln x), with shape * scale = mean.
        GammaDist gamma = new GammaDist(FLOWS, FittingMethod.MaximumLikelihood);
        double meanLog = 0.0;
        for (double x : FLOWS) {
            meanLog += Math.log(x) / FLOWS.length;
        }
        double mean = new ProductMoments(FLOWS).getMean();
        assertEquals(mean, gamma.getShape() * gamma.getScale(), 1e-6 * mean);
        assertEquals(Math.log(mean) - meanLog, Math.log(gamma.getShape()) - Gamma.digamma(gamma.getShape()), 1e-4);
        // A sample of small spread has a gamma shape above 171, where Gamma(shape) overflows.
        double[] narrow = Samples.quantiles(new NormalDist(100, 0.5), 30);
        assertTrue(Double.isFinite(new GammaDist(narrow, FittingMethod.MaximumLikelihood).getLogLikelihood(narrow)));
        // The uniform's bounds are the sample's minimum and maximum, which keep their density.
        assertEquals(-60 * Math.log(UNIT[59] - UNIT[0]), new UnifDist(UNIT, FittingMethod.MaximumLikelihood).getLogLikelihood(UNIT), 1e-9);
        // Values near 2000 that vary by a few units: the Gumbel fit is that of the values less 2000, moved by 2000.
        double[] levels = Samples.quantiles(new GumbelDist(2000, 2), 40);
        double[] offsets = new double[40];
        for (int i = 0; i < 40; i++) {
            offsets[i] = levels[i] - 2000;
        }
        GumbelDist gumbel = new GumbelDist(levels, FittingMethod.MaximumLikelihood);
        gumbel.setLoctn(gumbel.getLoctn() - 2000);
        assertArrayEquals(new GumbelDist(offsets, FittingMethod.MaximumLikelihood).getParamVals(), gumbel.getParamVals(), 1e-6);
        // A start whose likelihood is NaN is not chosen.
        java.util.Random random = new java.util.Random(11);
        double[] pareto = new double[20];
        for (int i = 0; i < 20; i++) {
            pareto[i] = (1 - Math.pow(random.nextDouble(), 0.7)) / 0.7;
        }
        assertTrue(Double.isFinite(new GenParetoDist(pareto, FittingMethod.MaximumLikelihood).getLogLikelihood(pareto)));
        // A shifted gamma fitted to a sample of negative skew keeps the fit with the shift below the minimum.
        double[] negativeSkew = new double[FLOWS.length];
        for (int i = 0; i < FLOWS.length; i++) {
            negativeSkew[i] = -FLOWS[i];
        }
        assertTrue(Double.isFinite(new ShiftedGammaDist(negativeSkew, FittingMethod.MaximumLikelihood).getLogLikelihood(negativeSkew)));
        // The search bounds of the left and right ends hold negative values too.
        for (ContDist dist : new ContDist[] {new TriangDist(), new Beta4ParamDist()}) {
            double[][] bounds = dist.getParamBounds(negativeSkew.clone());
            for (int i = 0; i < bounds[0].length; i++) {
                assertTrue(dist.getType(), bounds[0][i] <= bounds[1][i]);
            }
        }
    }

    @Test
    public void fitsThatCannotSucceedReturnFalseAndNaN() {
        double[] negativeSkew = new double[FLOWS.length];
        for (int i = 0; i < FLOWS.length; i++) {
            negativeSkew[i] = -FLOWS[i];
        }
        for (FittingMethod method : FittingMethod.values()) {
            ShiftedLogNormalDist dist = new ShiftedLogNormalDist();
            assertFalse(method.toString(), dist.fitSampleData(negativeSkew, method));
            assertTrue(method.toString(), Double.isNaN(dist.getShift()));
        }
        // No kappa with the skew of a lognormal sample has a kurtosis as low, and a constant sample has no spread.
        KappaDist kappa = new KappaDist();
        assertFalse(kappa.fitSampleData(Samples.quantiles(new LogNormalDist(0, 1.2), 60)));
        assertTrue(Double.isNaN(kappa.getShape2()));
        // Nor has any kappa the kurtosis of a sample split between two values, where its search ends at a jump.
        double[] twoValues = new double[60];
        for (int i = 0; i < twoValues.length; i++) {
            twoValues[i] = (i < 12 ? 0 : 10) + 0.01 * i;
        }
        assertFalse(kappa.fitSampleData(twoValues));
        assertFalse(new NormalDist().fitSampleData(new double[] {3, 3, 3}));
        // The log-space distributions have no fit to the moments of the values themselves.
        assertFalse(new LogPearson3Dist().fitSampleData(new ProductMoments(FLOWS)));
        // A maximum likelihood fit stops before minimizing when its bounds are not valid numbers.
        assertFalse(new BetaDist().fitSampleData(new MaximumLikelihood(FLOWS, MinimizationMethod.NEWTON)));
    }

    @Test
    public void kappaLinearMomentFitRecoversItsParameters() {
        KappaDist kappa = new KappaDist();
        assertTrue(kappa.fitSampleData(new LinearMoments(Samples.quantiles(new KappaDist(10, 2, 0.1, 0.3), 4000))));
        assertArrayEquals(new double[] {10, 2, 0.1, 0.3}, kappa.getParamVals(), 0.03);
        assertTrue(kappa.fitSampleData(new LinearMoments(Samples.quantiles(new KappaDist(10, 2, -0.1, -0.3), 4000))));
        assertArrayEquals(new double[] {10, 2, -0.1, -0.3}, kappa.getParamVals(), 0.03);
    }
}
