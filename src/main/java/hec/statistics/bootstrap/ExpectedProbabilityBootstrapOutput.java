/*
 * Carries the single value one realization produced; getValues wraps it in a one-element array.
 */
package hec.statistics.bootstrap;

public class ExpectedProbabilityBootstrapOutput implements bootstrapOutput
{
  private final double _value;
  
  public double getValue()
  {
    return this._value;
  }

    public double[] getValues() {
        return new double[]{_value};
    }
  
  public ExpectedProbabilityBootstrapOutput(double value) {
    _value = value;
  }
}
