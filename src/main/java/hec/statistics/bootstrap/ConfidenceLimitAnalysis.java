package hec.statistics.bootstrap;

import hec.statistics.AbstractContDist;
import hec.statistics.ComputationException;
import hec.statistics.ContDist;

/**
 * Bootstrap analysis of the confidence limits alone: each replicate yields the refitted
 * distribution's values at every probability ordinate.
 */
public class ConfidenceLimitAnalysis extends BootstrapAnalysis {

  /**
   * @param dist
   *          theoretic distribution to sample
   * @param method
   *          fit method to use
   * @param sampleSize
   * @param confidenceLimitValues
   *          the confidence limits of interest
   * @param ordinates
   *          probability ordinates of interest
   * @param confidence
   *          skill statistical confidence
   * @param relError
   *          iterate until the relative error is less this value for each ordinate
   */
  public ConfidenceLimitAnalysis(ContDist dist, AbstractContDist.FittingMethod method, int sampleSize, double[] confidenceLimitValues, double[] ordinates,
      double confidence, double relError, int minIter, int maxIter) {
    super(dist, method, sampleSize, confidenceLimitValues, ordinates, confidence, relError, minIter, maxIter);
  }

  @Override
  public bootstrapOutput processBootstrap(ContDist distFit) {
    return new ConfidenceLimitBootstrapOutput(getOrdinateValues(distFit, false));
  }

  @Override
  public bootstrapOutput processBootstrapSyncLock(ContDist distFit) {
    return new ConfidenceLimitBootstrapOutput(getOrdinateValues(distFit, true));
  }

  @Override
  public BootstrapAnalysisContainer initalize() throws ComputationException {
    if (isInputRefused()) {
      return null;
    }
    // The initial replicates use the unlocked processBootstrap because compute creates the locks
    // only after initalize returns. initData[k] holds ordinate k across them.
    double[][] initData = new double[_probabilityOrdinates.length][_minIter];
    for (int i = 0; i < _minIter; i++) {
      double[] values = ((ConfidenceLimitBootstrapOutput) processBootstrap(computeBootstrap())).getValues();
      for (int k = 0; k < values.length; k++) {
        initData[k][i] = values[k];
      }
    }
    return new ConfidenceAnalysisContainer(_confidenceLimitValues, _probabilityOrdinates, initData, _minConfLimit, _relError);
  }
}
