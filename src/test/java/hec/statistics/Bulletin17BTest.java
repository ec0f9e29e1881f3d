/*
 * Checks the Bulletin 17B support code against known values. The frequency-factor test compares
 * the standard normal and Pearson type III deviates with tabulated factors, runs them back to
 * probabilities, and probes both tails. The confidence-limit test rebuilds the log-Pearson and
 * log-normal limits from the base-10 log moments and Statlib's deviates. The array test traces the
 * Traingular and Uniform routines through hand-computed results. Each test builds its own inputs,
 * so no state passes between them.
 */
package hec.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import hec.statistics.AbstractContDist.FittingMethod;

import org.junit.Test;

/**
 * Bulletin 17B distributions, frequency factors and confidence limits.
 */
public class Bulletin17BTest {

    @Test
    public void frequencyFactorsMatchTheBulletinTable() {
        // Bulletin 17B, Appendix 3: K at 1% exceedance for skews 1.0, -1.0 and 2.0, and at 50% for 1.0.
        double z01 = StandardNormalDistribution.getDeviate(0.01);
        // The deviate at probability 0.01 comes out positive, so getDeviate takes an exceedance
        // probability and returns the upper-tail deviate.
        assertEquals(2.326348, z01, 1e-6);
        assertEquals(3.02256, PearsonType3Distribution.getDeviate(z01, 1.0), 1e-5);
        assertEquals(1.58838, PearsonType3Distribution.getDeviate(z01, -1.0), 1e-5);
        assertEquals(3.60517, PearsonType3Distribution.getDeviate(z01, 2.0), 1e-5);
        assertEquals(-0.16397, PearsonType3Distribution.getDeviate(0.0, 1.0), 1e-5);
        // getNormalDeviate undoes getDeviate at the same skew, so the round trip at skew 0.4
        // recovers z01 to 1e-8.
        assertEquals(z01, PearsonType3Distribution.getNormalDeviate(PearsonType3Distribution.getDeviate(z01, 0.4), 0.4), 1e-8);
        // getDistribution is the inverse of getDeviate in the same exceedance sense.
        assertEquals(0.01, StandardNormalDistribution.getDistribution(2.326348), 1e-7);
        // Both tails: probabilities 1e-8 and 1 - 1e-8 give +-5.612001244.
        assertEquals(5.612001244, StandardNormalDistribution.getDeviate(1e-8), 1e-8);
        assertEquals(-5.612001244, StandardNormalDistribution.getDeviate(1 - 1e-8), 1e-6);
        // Pearson3B17BDist gives the quantiles of Pearson3Dist.
        assertEquals(new Pearson3Dist(10, 2, 0.7).invCDF(0.99), new Pearson3B17BDist(10, 2, 0.7).invCDF(0.99), 1e-8);
    }

    @Test(expected = IllegalArgumentException.class)
    public void deviateNeedsAProbabilityInsideZeroToOne() {
        // The accepted probability range is open at 1, so a probability of exactly 1 must throw.
        StandardNormalDistribution.getDeviate(1.0);
    }

    @Test
    public void confidenceLimits() {
        // Base-10 logs of the sample; their product moments are the parameters both log fits must
        // carry.
        double[] logs = new double[Samples.FLOWS.length];
        for (int i = 0; i < logs.length; i++) {
            logs[i] = Math.log10(Samples.FLOWS[i]);
        }
        ProductMoments pm = new ProductMoments(logs);
        LogPearson3B17BDist logPearson = new LogPearson3B17BDist(Samples.FLOWS, FittingMethod.ProductMoments);
        // The log-Pearson parameters come in the order mean, standard deviation, skew.
        assertArrayEquals(new double[] {pm.getMean(), pm.getStDv(), pm.getSkew()}, logPearson.getParamVals(), 1e-12);
        Log10NormalB17BDist logNormal = new Log10NormalB17BDist(Samples.FLOWS);
        assertArrayEquals(new double[] {pm.getMean(), pm.getStDv()}, logNormal.getParamVals(), 1e-12);
        // The upper limit at 0.95 confidence uses the deviate that Statlib gives for level 0.05.
        double k = PearsonType3Distribution.getDeviate(StandardNormalDistribution.getDeviate(0.01), pm.getSkew());
        // The arguments are a sample size of 40, the frequency factor k and the level 0.05.
        Statlib.ConfidenceLimit limit = new Statlib().confidenceDeviates(40, k, 0.05);
        // Non-exceedance 0.99 matches the exceedance 0.01 that k was built from, so the limit is
        // 10 raised to mean + stdDev * upper deviate.
        double upper = logPearson.getConfidenceLimitInvCDF(0.99, 0.95, 40);
        assertEquals(Math.pow(10, pm.getMean() + pm.getStDv() * limit.upperLimit), upper, 1e-6 * upper);
        // Confidence 0.05 takes the lower deviate from the same Statlib result, with the same
        // relative tolerance.
        assertEquals(Math.pow(10, pm.getMean() + pm.getStDv() * limit.lowerLimit),
            logPearson.getConfidenceLimitInvCDF(0.99, 0.05, 40), 1e-6 * upper);
        // The CDFs go through the polynomial approximation of the normal distribution.
        assertEquals(0.99, logPearson.getConfidenceLimitCDF(upper, 0.95, 40), 1e-7);
        double normalUpper = logNormal.getConfidenceLimitInvCDF(0.9, 0.95, 40);
        assertEquals(0.9, logNormal.getConfidenceLimitCDF(normalUpper, 0.95, 40), 1e-7);
        NormalB17BDist normal = new NormalB17BDist(10, 2);
        // At confidence 0.5 the normal limit collapses onto the fitted quantile itself.
        assertEquals(normal.invCDF(0.9), normal.getConfidenceLimitInvCDF(0.9, 0.5, 40), 1e-12);
    }

    @Test
    public void confidenceLimitArrays() {
        // qlim is the output array, which each compute call fills in place; it is reused across
        // the calls below.
        double[] qlim = new double[2];
        double[] qmed = {2, 3};
        double[] qerrl = {0.5, 0.5};
        double[] qerru = {0.4, 0.4};
        double[] qboth = {0.9, 0.00001};
        double[] qratio = {0.2, 0.2};
        // c = 0.1 lies under the ratio: 2 - 0.5 + sqrt(0.9 * 0.5 * 0.1); a spread of 1e-5 keeps the median.
        Traingular.compute(2, 2, 0.9, qmed, qerrl, qerru, qboth, qratio, qlim);
        assertArrayEquals(new double[] {1.5 + Math.sqrt(0.045), 3.0}, qlim, 1e-12);
        // c = 0.5 lies over it: 1.5 + 0.9 - sqrt(0.81 - 0.9 * (0.5 + 0.4 * 0.5)).
        Traingular.compute(2, 2, 0.5, qmed, qerrl, qerru, qboth, qratio, qlim);
        assertEquals(2.4 - Math.sqrt(0.18), qlim[0], 1e-12);
        // The results match qmed[i] - (0.9 - 0.5) * w[i] for the widths w = {1, 2}: 2 - 0.4 = 1.6
        // and 3 - 0.8 = 2.2.
        Uniform.compute(2, 2, 0.9, qmed, new double[] {1, 2}, qlim);
        assertArrayEquals(new double[] {1.6, 2.2}, qlim, 1e-12);
    }
}
