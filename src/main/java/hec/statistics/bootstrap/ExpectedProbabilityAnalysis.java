/*
 * Runs the expected-probability form of the bootstrap: each realization's refitted distribution is
 * evaluated once at a uniform random probability, giving one value per realization. initalize
 * draws _minIter such values, then builds the grid of values at which probabilities are tallied,
 * or reuses a given one. It hands the grid and the draws to an ExpectedProbabilityContainer, which
 * later realizations update. The extra constructors only choose the grid; the other arguments pass
 * straight to BootstrapAnalysis.
 */
package hec.statistics.bootstrap;

import hec.statistics.AbstractContDist;
import hec.statistics.ComputationException;
import hec.statistics.ContDist;

import java.util.Arrays;

/**
 * Bootstrap analysis in which each realization yields one value, drawn from the refitted
 * distribution at a random probability. The container counts how many draws fall below each value
 * in _values.
 */
public class ExpectedProbabilityAnalysis
  extends BootstrapAnalysis
{
  /**
   * Grid of values whose below-count forms the mean curve; when null, initalize builds it from the
   * first draws.
   */
  private double[] _values = null;
  /**
   * Selects a log-spaced grid instead of one built from probabilities; it has no effect when
   * _values is supplied.
   */
  private boolean _useLogSpace = false;
  
  public ExpectedProbabilityAnalysis(
    ContDist dist, 
    AbstractContDist.FittingMethod method, 
    int sampleSize, 
    double[] confidenceLimitValues, 
    double[] ordinates, 
    double confidence, 
    double relError, 
    int minIter, 
    int maxIter)
  {
    super(dist, method, sampleSize, confidenceLimitValues, ordinates, confidence, relError, minIter, 
      maxIter);
  }
  
  public ExpectedProbabilityAnalysis(
          double[] values, 
          ContDist dist, 
          AbstractContDist.FittingMethod method, 
          int sampleSize, 
          double[] confidenceLimitValues, 
          double[] ordinates, 
          double confidence, 
          double relError, 
          int minIter, 
          int maxIter) {
    this(dist, method, sampleSize, confidenceLimitValues, ordinates, confidence, relError, minIter,
      maxIter);
    _values = values;
  }
  public ExpectedProbabilityAnalysis(
          boolean useLogSpace, 
          ContDist dist, 
          AbstractContDist.FittingMethod method, 
          int sampleSize, 
          double[] confidenceLimitValues, 
          double[] ordinates, 
          double confidence, 
          double relError, 
          int minIter, 
          int maxIter) {
    this(dist, method, sampleSize, confidenceLimitValues, ordinates, confidence, relError, minIter,
      maxIter);
    _useLogSpace = useLogSpace;
  }
  public ExpectedProbabilityAnalysis(
          boolean useLogSpace, 
          double[] values, 
          ContDist dist, 
          AbstractContDist.FittingMethod method, 
          int sampleSize, 
          double[] confidenceLimitValues, 
          double[] ordinates, 
          double confidence, 
          double relError, 
          int minIter, 
          int maxIter) {
    this(dist, method, sampleSize, confidenceLimitValues, ordinates, confidence, relError, minIter,
      maxIter);
    _values = values;
    _useLogSpace = useLogSpace;
  }
  
  /**
   * Inverting the fitted CDF at a uniform draw yields one random value from that fit; the draw
   * uses the shared _rnd.
   */
  public bootstrapOutput processBootstrap(ContDist distFit) {
    return 
      new ExpectedProbabilityBootstrapOutput(distFit.invCDF(this._rnd.nextDouble()));
  }
  
  public bootstrapOutput processBootstrapSyncLock(ContDist distFit) {
    // Holds the first bootstrap lock across the draw, so callers sharing _rnd take turns.
    this._BootstrapLocks[0].lock();
    bootstrapOutput tmp = processBootstrap(distFit);
    this._BootstrapLocks[0].unlock();
    return tmp;
  }
  
  public BootstrapAnalysisContainer initalize() throws ComputationException {
    double minVal = Double.MAX_VALUE;
    double maxVal = Double.MIN_VALUE;
    
    // The first _minIter draws are kept both to size the grid and to seed the container's counts.
    double[] tmpSamples = new double[this._minIter];
    for (int i = 0; i < this._minIter; i++) {
      ExpectedProbabilityBootstrapOutput smpl = 
        (ExpectedProbabilityBootstrapOutput)processBootstrap(computeBootstrap());
      double tmpVal = smpl.getValue();
      tmpSamples[i] = tmpVal;
      if (tmpVal > maxVal)
        maxVal = tmpVal;
      if (tmpVal < minVal)
        minVal = tmpVal;
    }
    if (_values == null) {
      if (_useLogSpace) {
        // Example: draws from 3 to 2500 give logMin 0 and logMax 4, so delta is 0.1 and the 40
        // values run 1, 10^0.1 up to 10^3.9, one step short of 10^logMax. A minimum at or below
        // zero leaves logMin at 0, so the grid starts at 1.
        double logMax = Math.ceil(Math.log10(maxVal));
        double logMin = 0.0;
        if (minVal > 0.0) {
            logMin = Math.floor(Math.log10(minVal));
        }
        int numBins = 40;
        this._values = new double[numBins];
        double delta = (logMax - logMin) / numBins;
        for (int i = 0; i < this._values.length; i++) {
          this._values[i] = Math.pow(10.0D, logMin + delta * i);
        }
      } else {
        int initMinBins = 40;
        int initMaxBins = 100;
        Arrays.sort(tmpSamples);
        double min = tmpSamples[0];
        double max = tmpSamples[(this._minIter - 1)];
        int qIdx = (int)(this._minConfLimit * this._minIter);
        double lowQVal = tmpSamples[qIdx];
        
        // Example: lowQVal 100 and relError 0.1 give a width of 2; a range of 150 gives 75 values,
        // while a range of 30 gives 15, raised to the floor of 40.
        double preliminaryBinWidth = lowQVal * this._relError * 0.2D;
        int numBins = (int)((max - min) / preliminaryBinWidth);
        numBins = Math.min(Math.max(numBins, initMinBins), initMaxBins);

        this._values = new double[numBins];
        for (int i = 0; i < numBins; i++) {
          // Each value is the analysis distribution at a bin-midpoint probability, so 40 values
          // sit at 0.0125, 0.0375 up to 0.9875.
          this._values[i] = this._dist.invCDF((i + 0.5D) / numBins);
        }
      }
    }
    // tmpSamples is passed as the same array, and the container sorts it in place.
    ExpectedProbabilityContainer ret = 
      new ExpectedProbabilityContainer(this._values, tmpSamples, this._minConfLimit, this._relError, 
      this._probabilityOrdinates);
    return ret;
  }
}
