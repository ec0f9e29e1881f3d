package hec.statistics.bootstrap;

/**
 * Result of one realization: the refitted distribution's values at the probability ordinates.
 */
public class ConfidenceLimitBootstrapOutput implements bootstrapOutput {
  private final double[] _values;

  public ConfidenceLimitBootstrapOutput(double[] values) {
    _values = values;
  }

  public double[] getValues() {
    return _values;
  }
}
