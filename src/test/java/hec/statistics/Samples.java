package hec.statistics;

import java.util.function.DoubleBinaryOperator;

import org.apache.commons.math3.distribution.NormalDistribution;

/**
 * Test data and the moments of a distribution found by integrating its inverse CDF.
 */
public final class Samples {
    /** A 40-year annual peak flow record. */
    public static final double[] FLOWS = {24200.0, 59700.0, 156000.0, 10300.0, 119000.0, 81300.0, 94950.0, 5814.0,
        10771.0, 74100.0, 39900.0, 40700.0, 42300.0, 14928.0, 67500.0, 15100.0, 39200.0, 31600.0, 39000.0, 14000.0,
        99500.0, 27400.0, 67700.0, 163000.0, 19667.0, 24400.0, 9900.0, 21100.0, 6437.0, 22600.0, 52900.0, 58300.0,
        33000.0, 114000.0, 10900.0, 89200.0, 38800.0, 83200.0, 152000.0, 20100.0};

    private static final NormalDistribution Z = new NormalDistribution();

    private Samples() {
    }

    /** n values of dist at the probabilities (i + 0.5) / n. */
    public static double[] quantiles(ContDist dist, int n) {
        double[] values = new double[n];
        for (int i = 0; i < n; i++) {
            values[i] = dist.invCDF((i + 0.5) / n);
        }
        return values;
    }

    /** The integral over p in (0, 1) of f(invCDF(p), p), taken over p = Phi(z), z in [-8, 8]. */
    private static double integrate(ContDist dist, DoubleBinaryOperator f) {
        int n = 4000;
        double h = 16.0 / n;
        double sum = 0.0;
        for (int i = 0; i <= n; i++) {
            double z = -8.0 + i * h;
            double p = Z.cumulativeProbability(z);
            sum += f.applyAsDouble(dist.invCDF(p), p) * Z.density(z) * h * (i == 0 || i == n ? 0.5 : 1.0);
        }
        return sum;
    }

    /** Mean, standard deviation, skew and excess kurtosis of dist. */
    public static double[] productMoments(ContDist dist) {
        double mean = integrate(dist, (q, p) -> q);
        double stdv = Math.sqrt(integrate(dist, (q, p) -> (q - mean) * (q - mean)));
        double skew = integrate(dist, (q, p) -> Math.pow(q - mean, 3)) / Math.pow(stdv, 3);
        double kurt = integrate(dist, (q, p) -> Math.pow(q - mean, 4)) / Math.pow(stdv, 4) - 3.0;
        return new double[] {mean, stdv, skew, kurt};
    }

    /** L1, L2, t3 and t4 of dist. */
    public static double[] linearMoments(ContDist dist) {
        double l2 = integrate(dist, (q, p) -> q * (2 * p - 1));
        return new double[] {integrate(dist, (q, p) -> q), l2,
            integrate(dist, (q, p) -> q * (6 * p * p - 6 * p + 1)) / l2,
            integrate(dist, (q, p) -> q * (20 * p * p * p - 30 * p * p + 12 * p - 1)) / l2};
    }
}
