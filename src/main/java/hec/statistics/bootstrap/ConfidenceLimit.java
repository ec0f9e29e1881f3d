package hec.statistics.bootstrap;

/**
 * The values at each requested confidence-limit probability for one probability ordinate.
 */
public class ConfidenceLimit {
  private final double _probabilityOrdinate;
  private final double[] _values;

  public ConfidenceLimit(double probabilityOrdinate, double[] values) {
    _probabilityOrdinate = probabilityOrdinate;
    _values = values;
  }

  public double getProbabilityOrdinate() {
    return _probabilityOrdinate;
  }

  public double[] getValues() {
    return _values;
  }
}
