package hec.statistics.bootstrap;

/**
 * A histogram of bootstrapped values with bins of equal width. An observation outside the range
 * widens the range by whole bins, so every finite observation counts.
 */
public class HistDist {
  private double _min;
  private final double _binWidth;
  private int[] _counts;
  private int _numObs = 0;
  private boolean _converged = false;

  /**
   * @param numBins
   *          number of bins between min and max
   * @param min
   *          lower end of the first bin
   * @param max
   *          upper end of the last bin
   */
  public HistDist(int numBins, double min, double max) {
    _min = min;
    _counts = new int[numBins];
    // A range of zero width still needs bins of some width.
    _binWidth = max > min ? (max - min) / numBins : Math.max(Math.abs(min), 1.0) * 1.0e-6;
  }

  /**
   * Counts one observation; a value that is not finite is not counted.
   */
  public void addObservation(double value) {
    if (!Double.isFinite(value)) {
      return;
    }
    if (value < _min) {
      int added = (int) Math.ceil((_min - value) / _binWidth);
      int[] counts = new int[_counts.length + added];
      System.arraycopy(_counts, 0, counts, added, _counts.length);
      _counts = counts;
      _min -= added * _binWidth;
    }
    int bin = (int) ((value - _min) / _binWidth);
    if (bin >= _counts.length) {
      int[] counts = new int[bin + 1];
      System.arraycopy(_counts, 0, counts, 0, _counts.length);
      _counts = counts;
    }
    _counts[bin]++;
    _numObs++;
  }

  public void addObservations(double[] values) {
    for (double value : values) {
      addObservation(value);
    }
  }

  public int getNumObs() {
    return _numObs;
  }

  /**
   * @return the result of the last convergence test
   */
  public boolean getConverged() {
    return _converged;
  }

  /**
   * The quantile at probability p, interpolated linearly within its bin.
   */
  public double invCDF(double p) {
    double target = p * _numObs;
    double cumulative = 0.0;
    for (int k = 0; k < _counts.length; k++) {
      if (_counts[k] > 0 && cumulative + _counts[k] >= target) {
        return _min + _binWidth * (k + Math.max(0.0, target - cumulative) / _counts[k]);
      }
      cumulative += _counts[k];
    }
    return _min + _binWidth * _counts.length;
  }

  /**
   * Tests whether the quantiles at both confidence limits are known to the relative error: the
   * confidence interval of each quantile q runs between the quantiles at p -/+ zAlpha *
   * sqrt(p (1 - p) / n), and half its width must not exceed relativeError * |q|.
   * @return the result, which getConverged then returns
   */
  public boolean testForConvergence(double minConfLimit, double maxConfLimit, double zAlpha, double relativeError) {
    _converged = _numObs > 0;
    for (double p : new double[] {minConfLimit, maxConfLimit}) {
      double q = invCDF(p);
      double delta = zAlpha * Math.sqrt(p * (1.0 - p) / _numObs);
      double halfWidth = 0.5 * (invCDF(Math.min(1.0, p + delta)) - invCDF(Math.max(0.0, p - delta)));
      _converged &= halfWidth <= relativeError * Math.abs(q);
    }
    return _converged;
  }
}
