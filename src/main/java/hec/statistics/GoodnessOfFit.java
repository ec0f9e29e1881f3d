package hec.statistics;

import java.util.Arrays;
import java.util.Random;

/**
 * Implements several goodness-of-fit measures.
 * <p>Example:
 * <pre>
 * long seed = 12345;
 * Random rdm  = new Random(seed);
 * NormalDist n = new NormalDist(300.0, 50.0);
 * double[] data = new double[46];
 * for(int i = 0; i < 46; i++)
 *   data[i] = n.invCDF(rdm.nextDouble());
 * Arrays.sort(data);
 *
 * double x2 = GoodnessOfFit.ChiSquared(data, n);
 * System.out.println("X2 = " + x2 );
 *</pre>
 */
public class GoodnessOfFit {

  /**
   * Computes the Kolmogorov-Smirnov statistic, the maximum distance between the empirical CDF of the sample
   * and the CDF of the distribution.
   * 
   * @param sample The algorithm requires that the values be in nondecreasing order. The best way to guarantee
   * this is to pre-sort the data using java.util.Arrays.sort().
   * @param dist A distribution whose CDF() is guaranteed to be monotonically nondecreasing. The result is undefined if this is not so.
   * @return safe valid positive double, unless the result is Double.NaN.
   */
  public static double KolmogorovSmirnov(double[] sample, ContDist dist) {
    final int sizeS = (sample == null) ? 0 : sample.length;
    if (dist == null || sizeS < 1)
      return Double.NaN;
    double v;
    double maxF = 0.0;
    double maxD;
    double pdiff;
    int i = 0;
    // Each sorted value is compared with the empirical CDF just below it, i/n, and at it, (i +
    // 1)/n; with n = 4 the first value is checked against 0 and 0.25. The ranks are only right for
    // sorted input.
    for (double value : sample) {
      v = i / (double) (sizeS);
      pdiff = v - dist.getCDF(value);
      v = (i + 1.0) / sizeS;
      maxD = v - dist.getCDF(value);
      maxF = Math.max(maxF, Math.max(Math.abs(pdiff), Math.abs(maxD)));
      i++;
    }
    return maxF;
  }

  /**
   * Provides a chi-squared goodness-of-fit statistic evaluated with equal-probability bins,
   * using one bin for every 5 sample values.
   * @param sample -- sample data, sorted in ascending order.
   * @param dist -- will not be modified in any way.
   * @return safe valid positive double, unless the result is Double.NaN.
   */
  public static double ChiSquared(double[] sample, ContDist dist) {

    if (dist == null || dist.getParamNames() == null || paramsInvalid(dist))
      return Double.NaN;

    // Number and size of bins
    final int sizeS = (sample == null) ? 0 : sample.length;
    // There is one bin per 5 values, rounded down. 46 values give 9 bins, and a 2-parameter
    // distribution leaves 9 - 3 = 6 degrees of freedom. Fewer than numParams + 2 bins returns NaN,
    // so a 2-parameter fit needs at least 20 values.
    final int sizeB = sizeS / 5;
    final int numParams = dist.getParamNames().length;
    final int nufree = (sizeB - (numParams + 1));

    if (nufree < 1) {
      return Double.NaN;
    }

    // Equal probability bin edges
    double p = 1.0 / sizeB;
    double[] edges = new double[sizeB + 1];
    // The infinite outer edges put every value in some bin. The inner edges split the distribution
    // into sizeB equal probabilities, which the single expected count of the other overload
    // assumes.
    edges[0] = Double.NEGATIVE_INFINITY;
    for (int i = 1; i < sizeB; i++) {
      edges[i] = dist.invCDF(i * p);
    }
    edges[sizeB] = Double.POSITIVE_INFINITY;

    return ChiSquared(sample, edges, dist);
  }

  /**
   * Only NaN is checked; infinite parameter values pass.
   */
  private static boolean paramsInvalid(ContDist dist) {
    for (double par : dist.getParamVals()) {
      if (Double.isNaN(par))
        return true;
    }
    return false;
  }

  /**
   * Finds the Sum((observed_i - expected_i)^2 / expected_i) for i = 1, k, where the expected count is the same
   * for every bin.
   * @param sample double array of sample data, sorted in ascending order.
   * @param bin_edges edges of the bins, in ascending order.
   * @param dist . Will not be modified in any way.
   * @return safe valid positive value, unless the result is Double.NaN.
   */
  public static double ChiSquared(double[] sample, double[] bin_edges, ContDist dist) {

    // check arguments of the method
    if (dist == null || dist.getParamNames() == null || bin_edges == null)
      return Double.NaN;

    // NaN is also returned if the number of degrees of freedom turns out to be < 1.
    // This can happen when an insufficient number of bins is provided.
    // Let: k = number of bins, m = number of parameters; k >= m + 2 is required.

    final int sizeB = bin_edges.length - 1;
    final int sizeP = dist.getParamNames().length;
    final int dof = (sizeB - (sizeP + 1)); // degrees of freedom
    final int sizeS = (sample == null) ? 0 : sample.length;

    if (dof < 1 || sizeS < 1)
      return Double.NaN;

    double exp;
    double observed;

    // Every bin has the same expected count, so the edges must enclose equal probabilities; 46
    // values in 9 bins expect about 5.11 each.
    exp = (1.0 * sizeS) / sizeB; // expected number in bin

    double chiSq = 0.0;

    // sampleIndex only moves forward, so the sorted sample is walked once across all bins. A value
    // equal to an edge counts in the bin above, values below the first edge land in the first bin,
    // and values at or above the last edge are counted in none.
    int sampleIndex = 0;

    for (int i = 0; i < sizeB; i++) {
      observed = 0;
      double upperEdge = bin_edges[i + 1];

      // count the observations in this bin
      while (sampleIndex < sizeS && sample[sampleIndex] < upperEdge) {
        sampleIndex++;
        observed++;
      }

      double m = observed - exp;
      chiSq += (m * m) / exp;
    }

    return chiSq;
  }

  /**
   * Using dist as the reference distribution, returns the (non-weighted) Anderson-Darling test-statistic A2.
   * @param sample Assumes the data has been ordered before coming into this method.
   * @param dist reference distribution.
   * @return a positive value.
   */
  public static double AndersonDarling(double[] sample, ContDist dist) {

    final int sizeS = (sample == null) ? 0 : sample.length;
    if (dist == null || sizeS < 1)
      return Double.NaN;
    int i = 0;
    double qtile;
    double sumD = 0;

    // i advances even for skipped values, so each value keeps its 0-based rank in both weights.
    for (double value : sample) {
      qtile = dist.getCDF(value);
      // A CDF of exactly 0 or 1 would make one of the logs infinite.
      if (qtile <= 0.0 || qtile >= 1) {
        // the logarithms are undefined, skip this value
        i++;
        continue;
      }
      sumD += (2 * i + 1.0) * Math.log(qtile) + (2 * (sizeS - i) - 1.0) * Math.log(1 - qtile);
      i++;
    }

    return (-sizeS - (sumD / sizeS));
  }

  /**
   * Computes the right-tail weighted version of the Anderson Darling goodness-of-fit test. This test emphasizes the right tail instead of
   * weighting both tails equally. Make sure the sample data has been arranged in an ascending/ordered sequence.
   * @param sample . Assumed to be ordered or ascending.
   * @param dist
   * @return Non-negative value.
   */
  public static double AndersonDarlingRightTailWeighted(double[] sample, ContDist dist) {

    if (sample == null)
      return Double.NaN;
      
    final int sizeS = sample.length;
    if (sizeS <= 1) {
      return Double.NaN;
    }

    // Bounded distributions are recognised only by these type strings.
    if (dist.getType().equals("Triangular") || dist.getType().equals("Beta4Param") || dist.getType().equals("Uniform")) {
      throw new IllegalArgumentException("Cannot compute a meaningful right tail weighted Anderson Darling test statistic for a bounded distribution");
    }

    double sum = 0.0;
    double z;
    for (int i = 1; i <= sample.length; i++) {
      z = dist.getCDF(sample[i - 1]);
      // With 1-based rank i, the weight on log(1 - z) falls from 2 - 1/n at the smallest value to
      // 1/n at the largest.
      sum += (2.0 - (2.0 * i - 1.0) / sample.length) * Math.log(1.0 - z) + 2.0 * z;
    }

    return sample.length / 2.0 - sum;
  }

  /**
   * Returns the Bayesian Information Criterion.
   * @param sample sampled input values, to be used with dist
   * @param dist reference distribution to evaluate
   * @return The Bayesian Information Criterion.
   */
  public static double BayesianIC(double[] sample, ContDist dist) {
    final int sizeS = (sample == null) ? 0 : sample.length;
    if (dist == null || sizeS < 2)
      return Double.NaN;
    String[] params = dist.getParamNames();
    final int sizeP = (params == null) ? 0 : params.length;
    double logL = 0.0;
    double f;
    for (double value : sample) {

      // Zero or infinite densities are left out and add nothing to the log likelihood.
      f = dist.getPDF(value);
      if (f <= 0.0 || f >= Double.POSITIVE_INFINITY) { // A priori invalid f_i(x,...)
        continue;
      }
      logL += Math.log(f);
    }

    // BIC = k ln n - 2 ln L; with 46 values and 2 parameters the penalty is 2 * ln 46, about 7.66.
    return ((sizeP * Math.log(sizeS) - 2.0 * logL));
  }

  /**
   * Returns the small-sample corrected Akaike information criterion,
   * <b> AIC = 2n(# params)/(n - (# params) - 1) - 2.0(log-likelihood) </b>
   * @param sample sampled input values, to be used with dist
   * @param dist reference distribution to evaluate
   * @return Akaike information criterion.
   */
  public static double AkaikeIC(double[] sample, ContDist dist) {

    final int sizeS = (sample == null) ? 0 : sample.length;
    String[] params = (dist == null) ? null : dist.getParamNames();
    final int sizeP = (params == null) ? 0 : params.length;
    final int nufree = sizeS - sizeP - 1;

    // Requires n > k + 1, where the correction term below has a positive divisor.
    if (dist == null || nufree <= 0)
      return Double.NaN;

    double logL = 0.0; 
    double f;
    for (double value : sample) {

      // Only zero or negative densities are skipped; unlike BayesianIC, an infinite density is
      // added.
      f = dist.getPDF(value);
      if (f <= 0.0) { // A priori invalid f_i(x, ...)
        continue;
      } else
        logL += Math.log(f);
    }

    // 2nk / (n - k - 1) equals 2k + 2k(k + 1) / (n - k - 1); 46 values and 2 parameters give 184 /
    // 43, about 4.28.
    return ((2.0 * sizeS * sizeP) / nufree) - 2.0 * logL;

  }  

  public static void main(String args[]) {
    long seed = 12345;
    Random rdm = new Random(seed);
    NormalDist n = new NormalDist(300.0, 50.0);
    double[] data = new double[46];
    for (int i = 0; i < 46; i++)
      data[i] = n.invCDF(rdm.nextDouble());
    Arrays.sort(data);

    double x2 = ChiSquared(data, n);
    System.out.println("X2 = " + x2);
  }

}
