/*
 * Builds a mean curve and per-ordinate histograms from bootstrap draws. Each draw's random value
 * is compared against a fixed ascending grid of values, and a count is kept of how many draws fell
 * below each grid point. Those counts, divided by the observation total, give cumulative
 * probabilities over the grid. Each draw's ordinate values are passed to the inherited histogram
 * methods. The constructor seeds the counts and histograms from the initial samples. Later draws
 * arrive through Update, or through UpdateSyncLock when several workers share the container.
 */
package hec.statistics.bootstrap;

import hec.statistics.ComputationException;
import hec.statistics.ContDist;
import hec.statistics.EmpiricalDist;

import java.util.Arrays;
import java.util.concurrent.locks.Lock;

/**
 * Combined container for holding onto the expected probability outputs and the ordinate outputs
 *
 */
public class CombinedContainer extends ConfidenceAnalysisContainer
		implements ICreateConfidenceLimits, ICreateMeanCurves {
	private double[] _values;
	/**
	 * Same length and index as _values: entry j counts the draws strictly less than _values[j].
	 */
	private int[] _ExceedanceCounts;

	/**
	 * Constructor for the Combined Container
	 * 
	 * @param values
	 * @param samples
	 * @param initialData
	 * @param probabilityOrdinates
	 * @param minConfLimit
	 * @param relError
	 * @param confidenceLimitValues
	 * @throws ComputationException 
	 */
	CombinedContainer(double[] values, double[] samples, CombinedBootstrapOutput[] initialData,
			double[] probabilityOrdinates, double minConfLimit, double relError, double[] confidenceLimitValues) throws ComputationException {
		super(confidenceLimitValues);

		// initialData must be non-empty; the ordinate count comes from its first entry.
		int numOrdinates = initialData[0].getValues().length;

		_probabilities = probabilityOrdinates;
		_values = values;
		_ExceedanceCounts = new int[values.length];
		int numSamples = samples.length;
		// Transposed layout, with one row per ordinate and one column per initial sample, so each
		// ordinate's values sit together in its own row.
		double initData[][] = new double[numOrdinates][numSamples];
		for (int i = 0; i < numSamples; i++) {

			for (int k = 0; k < numOrdinates; k++) {
				initData[k][i] = initialData[i].getValues()[k];
			}
			for (int j = 0; j < _values.length; j++) {
				// The comparison is strict, so a draw equal to a grid value is not counted there.
				// For example, with grid {100, 110} and a draw of 105, only the count at 110
				// rises.
				if (_values[j] > samples[i]) {
					_ExceedanceCounts[j]++;
				}
			}
		}
		createHistograms(initData, minConfLimit, relError);
	}


	@Override
	public void Update(bootstrapOutput output) {

		CombinedBootstrapOutput tmp = (CombinedBootstrapOutput) output;
		for (int i = 0; i < _values.length; i++) {
			if (_values[i] > tmp.getValue()) {
				_ExceedanceCounts[i]++;
			}
		}

		addObservations(tmp.getValues(), null);

	}

	@Override
	public void UpdateSyncLock(bootstrapOutput output, Lock[] lock) {

		CombinedBootstrapOutput tmp = (CombinedBootstrapOutput) output;
		// The counts are shared by all workers, so lock[0] keeps their increments apart.
		lock[0].lock();
		for (int i = 0; i < _values.length; i++) {
			if (_values[i] > tmp.getValue()) {
				_ExceedanceCounts[i]++;
			}
		}
		lock[0].unlock();

		// Ordinate values are added after lock[0] is released, and the whole lock array is passed
		// on.
		addObservations(tmp.getValues(), lock);

	}

	@Override
	public EmpiricalDist CreateMeanCurve() {
		double[] probs = new double[_values.length];
		// The first histogram's observation count is the denominator. For example, 250 exceedances
		// over 1000 observations gives a probability of 0.25.
		int numObs = _Histograms[0].getNumObs();
		for (int i = 0; i < _values.length; i++) {
			probs[i] = ((double) _ExceedanceCounts[i]) / numObs;
		}
		return new EmpiricalDist(probs, _values);
	}


	@Override
	public double[] getExpectedProbability() {
		return _values;
	}


	@Override
	public double[] getExpectedProbability(double[] probabilities) {
		double retval[] = new double[probabilities.length];
		EmpiricalDist dist = CreateMeanCurve();
		double[] values = dist.getCumProbs();
		Arrays.sort(values);
		double minValue = values[0];
		double maxValue = values[values.length - 1];
		// Probabilities outside the curve's range of cumulative probabilities get NaN instead of
		// an extrapolated value.
		for (int i = 0; i < probabilities.length; i++) {
			if (probabilities[i] < minValue || probabilities[i] > maxValue) {
				retval[i] = Double.NaN;
			} else {
				retval[i] = dist.invCDF(probabilities[i]);
			}
		}
		return retval;
	}

	@Override
	public double[] getExpectedProbabilityOrdinates() {
		double retval[] = new double[_values.length];
		EmpiricalDist dist = CreateMeanCurve();
		double[] values = dist.getValues();
		Arrays.sort(values);
		double minValue = values[0];
		double maxValue = values[values.length - 1];
		for (int i = 0; i < _values.length; i++) {
			// Grid values outside the curve's value range get NaN. Grid values inside it get the
			// curve's cumulative probability.
			if (_values[i] < minValue || _values[i] > maxValue) {
				retval[i] = Double.NaN;
			} else {
				retval[i] = dist.getCDF(_values[i]);
			}
		}
		return retval;
	}

	@Override
	public void WriteToConsole(ContDist medianDist) {
		EmpiricalDist dist = CreateMeanCurve();
		System.out.println("Mean Curve:");
		System.out.println("Probability,Median,Mean");
		for (int i = 0; i < dist.size(); i++) {
			// Each row holds a cumulative probability, medianDist's value at that probability, and
			// the mean curve's value.
			System.out.println(dist.getCumProb(i) + "," + medianDist.invCDF(dist.getCumProb(i)) + ","
					+ dist.getValue(i));
		}

	}

}
