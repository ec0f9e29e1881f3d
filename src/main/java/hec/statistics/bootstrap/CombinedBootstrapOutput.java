/*
 * Holds one bootstrap draw: a single random value from the refitted distribution, plus that
 * distribution's values at each probability ordinate.
 */
package hec.statistics.bootstrap;

/**
 * Combined bootstrap output class 
 *
 */
public class CombinedBootstrapOutput implements bootstrapOutput{
private double _ExpectedProbabilityOutput;
private double[] _ordinateOutputs;

	public CombinedBootstrapOutput(double randomValue, double[] ordinateValues) {
		_ExpectedProbabilityOutput = randomValue;
		_ordinateOutputs = ordinateValues;
	}

	public double getValue() {
		return _ExpectedProbabilityOutput;
	}

	public double[] getValues() {
		return _ordinateOutputs;
	}
}
