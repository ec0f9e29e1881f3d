package hec.statistics.bootstrap;

import java.util.Arrays;
import java.util.concurrent.locks.Lock;

/**
 * Container of one histogram of bootstrapped values per probability ordinate, from which the
 * confidence limits are read.
 */
public class ConfidenceAnalysisContainer extends BootstrapAnalysisContainer
		implements ICreateConfidenceLimits {
	/**
	 * _Histograms[k] holds the bootstrapped values of ordinate _probabilities[k].
	 */
	protected HistDist[] _Histograms;
	protected double[] _probabilities;
	private final double[] _confidenceLimitValues;

	/**
	 * @param confidenceLimitValues
	 *          the confidence limits of the curves getConfidenceLimitCurves returns
	 */
	public ConfidenceAnalysisContainer(double[] confidenceLimitValues) {
		_confidenceLimitValues = confidenceLimitValues;
	}

	/**
	 * @param initData
	 *          initData[k] holds ordinate k across all initial replicates
	 */
	ConfidenceAnalysisContainer(double[] confidenceLimitValues, double[] probabilityOrdinates, double[][] initData,
			double minConfLimit, double relError) {
		this(confidenceLimitValues);
		_probabilities = probabilityOrdinates;
		createHistograms(initData, minConfLimit, relError);
	}

	/**
	 * Builds histogram k from initData[k], which it sorts.
	 */
	protected void createHistograms(double[][] initData, double minConfLimit, double relError) {
		int numOrdinates = initData.length;
		int numSamples = initData[0].length;
		_Histograms = new HistDist[numOrdinates];

		int initMinBins = 50;
		int initMaxBins = 10000;

		for (int k = 0; k < numOrdinates; k++) {
			Arrays.sort(initData[k]);
			double min = initData[k][0];
			double max = initData[k][numSamples - 1];

			// make a Bounding Box based on data.
			int qIdx = (int) (minConfLimit * numSamples);
			double lowQVal = initData[k][qIdx];
			double prelimBinWidth = lowQVal * relError * .2;

			int numBins = (int) ((max - min) / prelimBinWidth);
			numBins = Math.min(Math.max(numBins, initMinBins), initMaxBins);

			// Each histogram spans exactly the observed min and max of its initial data.
			_Histograms[k] = new HistDist(numBins, min, max);// should have a
																// buffer
																// between
																// min max
																// binwidth is
																// probably
																// too
																// small
			_Histograms[k].addObservations(initData[k]);
		}
	}

	@Override
	public void Update(bootstrapOutput output) {
		addObservations(((ConfidenceLimitBootstrapOutput) output).getValues(), null);
	}

	@Override
	public void UpdateSyncLock(bootstrapOutput output, Lock[] lock) {
		addObservations(((ConfidenceLimitBootstrapOutput) output).getValues(), lock);
	}

	/**
	 * Adds values[i] to histogram i. A lock array keeps adds to histogram i apart from convergence
	 * tests on it through lock[i]; null takes no locks.
	 */
	protected void addObservations(double[] values, Lock[] lock) {
		for (int i = 0; i < _Histograms.length; i++) {
			if (lock != null) {
				lock[i].lock();
			}
			_Histograms[i].addObservation(values[i]);
			if (lock != null) {
				lock[i].unlock();
			}
		}
	}

	@Override
	public boolean CheckConvergenceSyncLock(double minConfLimit, double maxConfLimit, double zAlpha,
			double relativeError, Lock[] lock) {

		// Stops at the first histogram that fails; ones already flagged converged are skipped
		// without locking.
		for (int i = 0; i < _Histograms.length; i++) {
			if (!_Histograms[i].getConverged()) {
				lock[i].lock();
				if (!(_Histograms[i].testForConvergence(minConfLimit, maxConfLimit, zAlpha, relativeError))) {
					// Released before returning so other workers can go on.
					lock[i].unlock();
					return false;
				}
				lock[i].unlock();
			}
		}

		return true;
	}

	@Override
	public void WriteToConsole(double[] confidenceLimitProbabilities) {
		// confidenceLimitProbabilities must be non-empty; output is comma-separated, one row per
		// ordinate.
		ConfidenceLimit[] limits = CreateConfidenceLimits(confidenceLimitProbabilities);
		System.out.println("ConfidenceLimits:");
		String header = "Probability,";
		for (int i = 0; i < confidenceLimitProbabilities.length - 1; i++) {
			header += confidenceLimitProbabilities[i] + ",";
		}
		header += confidenceLimitProbabilities[confidenceLimitProbabilities.length - 1];
		System.out.println(header);
		for (int i = 0; i < limits.length; i++) {
			header = limits[i].getProbabilityOrdinate() + ",";
			for (int j = 0; j < confidenceLimitProbabilities.length - 1; j++) {
				header += limits[i].getValues()[j] + ",";
			}
			header += limits[i].getValues()[confidenceLimitProbabilities.length - 1];
			System.out.println(header);
		}

	}

	@Override
	public ConfidenceLimit[] CreateConfidenceLimits(double[] probabilities) {
		ConfidenceLimit[] limits = new ConfidenceLimit[_Histograms.length];
		for (int k = 0; k < _Histograms.length; k++) {
			double[] values = new double[probabilities.length];
			for (int j = 0; j < probabilities.length; j++) {
				values[j] = _Histograms[k].invCDF(probabilities[j]);
			}
			limits[k] = new ConfidenceLimit(_probabilities[k], values);
		}
		return limits;
	}

	/**
	 * @return the curves at the confidence limits given to the constructor, indexed [confidence
	 *         limit][ordinate]
	 */
	@Override
	public double[][] getConfidenceLimitCurves() {
		ConfidenceLimit[] limits = CreateConfidenceLimits(_confidenceLimitValues);
		double[][] curves = new double[_confidenceLimitValues.length][limits.length];
		for (int k = 0; k < limits.length; k++) {
			for (int i = 0; i < _confidenceLimitValues.length; i++) {
				curves[i][k] = limits[k].getValues()[i];
			}
		}
		return curves;
	}

	@Override
	public double[] getOrdinates() {
		return _probabilities;
	}
}
