package hec.statistics.bootstrap;

import hec.statistics.AbstractContDist;
import hec.statistics.ComputationException;
import hec.statistics.ContDist;

import java.util.Arrays;

/**
 * Each replicate yields one random draw from the fitted distribution, for the mean curve, and the
 * fitted quantiles at every ordinate, for the confidence limits.
 */
public class CombinedAnalysis extends BootstrapAnalysis {
  /**
   * Bin values for the mean curve; null makes initalize derive them from the initial replicates.
   */
  private double[] _meanValues = null;
  private boolean _isComputeBinWidthsInLog=false;

  /**
   * @param dist
   *          theoretic distribution to sample
   * @param method
   *          fit method to use
   * @param sampleSize
   * @param confidenceLimitValues
   *          should correspond to ordinates but at the confidence probability
   * @param ordinates
   *          probability ordinates of intereset
   * @param confidence
   *          skill statistical confidence, see convergence criteria tech ref
   * @param relError
   *          iterate until the relative error is less this value for each
   *          indiviudal ordiantes
   */
  public CombinedAnalysis(ContDist dist, AbstractContDist.FittingMethod method, int sampleSize, double[] confidenceLimitValues, double[] ordinates, double confidence,
      double relError, int minIter, int maxIter) {
    super(dist, method, sampleSize, confidenceLimitValues, ordinates, confidence, relError, minIter, maxIter);

  }

  /**
   * @param values
   *          internally hault an initialization step to determine the histogram
   *          meanValues. 
   * @param dist
   * @param method
   * @param sampleSize
   * @param confidenceLimitValues
   * @param ordinates
   * @param confidence
   * @param relError
   * @param minIter
   * @param maxIter
   */
  public CombinedAnalysis(double[] values, ContDist dist, AbstractContDist.FittingMethod method, int sampleSize, double[] confidenceLimitValues, double[] ordinates,
      double confidence, double relError, int minIter, int maxIter) {
    this(dist, method, sampleSize, confidenceLimitValues, ordinates, confidence, relError, minIter, maxIter);
    _meanValues = values;
    //note that we do not check anything here assume the user known what he is doing
  }
  
  /**
   * There is no histogram MeanValues inited up front, will internally do initialization in log10 space
   * @param useLogSpace instead of calculating bin width in variable space, calculate these bins in log base 10 space
   * @param dist
   * @param method
   * @param sampleSize
   * @param confidenceLimitValues
   * @param ordinates
   * @param confidence
   * @param relError
   * @param minIter
   * @param maxIter
   */
  public CombinedAnalysis(boolean useLogSpace, ContDist dist, AbstractContDist.FittingMethod method, int sampleSize, double[] confidenceLimitValues, double[] ordinates,
      double confidence, double relError, int minIter, int maxIter) {
    this(dist, method, sampleSize, confidenceLimitValues, ordinates, confidence, relError, minIter, maxIter);
    _isComputeBinWidthsInLog=useLogSpace;
  }
  
  /**
   * @param values
   *          internally hault an initialization step to determine the histogram
   *          meanValues. 
   * @param dist
   * @param method
   * @param sampleSize
   * @param confidenceLimitValues
   * @param ordinates
   * @param confidence
   * @param relError
   * @param minIter
   * @param maxIter
   */
  public CombinedAnalysis(double[] values,boolean isComputeBinWidthsInLog, ContDist dist, AbstractContDist.FittingMethod method, int sampleSize, double[] confidenceLimitValues, double[] ordinates,
      double confidence, double relError, int minIter, int maxIter) {
    this(values,dist, method, sampleSize, confidenceLimitValues, ordinates, confidence, relError, minIter, maxIter);
    _isComputeBinWidthsInLog=isComputeBinWidthsInLog;
  }

  @Override
  public bootstrapOutput processBootstrap(ContDist distFit) {

    // sorts in decreasing order so M-COde confidence limit makes more sense
    double value = distFit.invCDF(_rnd.nextDouble());
    return new CombinedBootstrapOutput(value, getOrdinateValues(distFit, false));

  }

  @Override
  public bootstrapOutput processBootstrapSyncLock(ContDist distFit) {

    // sorts in decreasing order so M-CODE confidence limit makes more sense

    double value = distFit.invCDF(_rnd.nextDouble());

    return new CombinedBootstrapOutput(value, getOrdinateValues(distFit, true));

  }

  @Override
  public BootstrapAnalysisContainer initalize() throws ComputationException {

    if (isInputRefused()) {

      return null;
    }
    // The initial replicates use the unlocked processBootstrap because compute creates the locks
    // only after initalize returns.
    CombinedBootstrapOutput[] initialData = new CombinedBootstrapOutput[_minIter];
    // Range of the ordinate quantiles across all initial replicates, not of the random draws.
    double minVal = Double.MAX_VALUE;
    double maxVal = -Double.MAX_VALUE;
    double[] tmpSamples = new double[_minIter];
    for (int i = 0; i < _minIter; i++) {
      CombinedBootstrapOutput smpl = (CombinedBootstrapOutput) processBootstrap(computeBootstrap());
      double tmpVal = smpl.getValue();
      double[] tmpSmpl = smpl.getValues();
      // getValues returns the stored array, so this sort changes the replicate; the reverse below
      // restores decreasing order before it is kept.
      Arrays.sort(tmpSmpl);
      tmpSamples[i] = tmpVal;
      if (tmpSmpl[tmpSmpl.length - 1] > maxVal) {
        maxVal = tmpSmpl[tmpSmpl.length - 1];
      }
      if (tmpSmpl[0] < minVal) {
        minVal = tmpSmpl[0];
      }
      reverse(tmpSmpl);
      initialData[i] = smpl;
    }
    if(_meanValues==null) {
      double[] values; 
      if(_isComputeBinWidthsInLog) {
        // 40 values evenly spaced in log10: minVal 3 and maxVal 4500 give logMin 0, logMax 4, step
        // 0.1, values 1 up to 10^3.9. A minVal of zero or less starts at 1.
        double logMax = Math.ceil(Math.log10(maxVal));
        double logMin = 0.;
        if (!(minVal <= 0.0)) {
          logMin = Math.floor(Math.log10(minVal));
        }
        int numBins = 40;
        values = new double[numBins];
        double delta =(logMax-logMin)/numBins;
        for (int i = 0; i < values.length; i++) {
          values[i] = Math.pow(10.0, logMin + (delta) * i);
        }
      }else {
        int initMinBins = 40;
        int initMaxBins = 100;
        Arrays.sort(tmpSamples);
        // Needs _minConfLimit below 1, or qIdx runs past the end of tmpSamples.
        int qIdx = (int) (_minConfLimit * _minIter);
        double lowQVal = tmpSamples[qIdx];
        double prelimBinWidth = lowQVal * _relError * .2;
  
        int numBins = (int) ((maxVal - minVal) / prelimBinWidth);
        numBins = Math.min(Math.max(numBins, initMinBins), initMaxBins);
        // numBins values evenly spaced from minVal, excluding maxVal: min 100, max 500 and 40 bins
        // give step 10, values 100 to 490.
        double delta =(maxVal-minVal)/numBins;
        values = new double[numBins];
        for (int i = 0; i < numBins; i++) {
          values[i] = minVal + (delta) * i;
        }
      }
      _meanValues = values;
    }else {
      // Sorts the caller's array in place, so the mean curve's values and probabilities rise
      // together.
      Arrays.sort(_meanValues);//up front analysis should have done, but do not want to throw exceptions later
    }
      CombinedContainer bac = new CombinedContainer(_meanValues, tmpSamples, initialData, _probabilityOrdinates, _minConfLimit, _relError,
          _confidenceLimitValues);// make sure
                                          // initsamples
                                          // is
                                          // sorted
                                          // here
      return bac;
  }

}
