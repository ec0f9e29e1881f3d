/*
 * Tallies, for each grid value, how many realization values fall strictly below it, and keeps a
 * histogram of the same values for the convergence test. The constructor seeds both from the
 * initial draws. Update, or UpdateSyncLock under a shared lock, adds each later draw to both, so
 * the tallies and the histogram count stay in step. The mean curve is each tally divided by that
 * count, paired with its grid value.
 */
package hec.statistics.bootstrap;

import hec.statistics.ComputationException;
import hec.statistics.ContDist;
import hec.statistics.EmpiricalDist;

import java.util.Arrays;
import java.util.concurrent.locks.Lock;

public class ExpectedProbabilityContainer extends BootstrapAnalysisContainer implements ICreateMeanCurves
{
  private double[] _values;
  private HistDist _Histogram;
  /**
   * Despite the name, each entry counts draws below _values[j], the non-exceedance count for that
   * value.
   */
  private int[] _ExceedanceCounts;
  private double[] _probabilityOrdinates;

  public ExpectedProbabilityContainer(double[] values, double[] samples, double minConfLimit, double relativeError, double[] probabilityOrdinates)
    throws ComputationException
  {
    this._probabilityOrdinates = probabilityOrdinates;
    this._values = values;
    this._ExceedanceCounts = new int[values.length];
    int numSamples = samples.length;
    for (int i = 0; i < numSamples; i++) {
      for (int j = 0; j < this._values.length; j++) {
        if (this._values[j] > samples[i]) {
          this._ExceedanceCounts[j] += 1;
        }
      }
    }
    // Histogram sizing uses the same rule as the analysis's linear grid: width lowQVal times
    // relativeError times 0.2, bin count clamped to 40 to 100, spanning the sorted samples'
    // minimum and maximum.
    int initMinBins = 40;
    int initMaxBins = 100;
    Arrays.sort(samples);
    double min = samples[0];
    double max = samples[(numSamples - 1)];
    int qIdx = (int)(minConfLimit * numSamples);
    double lowQVal = samples[qIdx];

    double prelimBinWidth = lowQVal * relativeError * 0.2D;
    int numBins = (int)((max - min) / prelimBinWidth);
    numBins = Math.min(Math.max(numBins, initMinBins), initMaxBins);
    
    
    this._Histogram = new HistDist(numBins, min, max);
    this._Histogram.addObservations(samples);
  }

  public void Update(bootstrapOutput output) {
    ExpectedProbabilityBootstrapOutput tmp = (ExpectedProbabilityBootstrapOutput)output;
    this._Histogram.addObservation(tmp.getValue());
    for (int i = 0; i < this._values.length; i++)
      if (this._values[i] > tmp.getValue())
        this._ExceedanceCounts[i] += 1;
  }

  public void UpdateSyncLock(bootstrapOutput output, Lock[] lock)
  {
    // Taking lock[0] keeps the histogram and the counts updated together, and matches the lock
    // CheckConvergenceSyncLock holds.
    lock[0].lock();
    Update(output);
    lock[0].unlock();
  }

  public boolean CheckConvergenceSyncLock(double minConfLimit, double maxConfLimit, double zAlpha, double relativeError, Lock[] lock)
  {
    // Once the histogram reports convergence, returns true without testing again. The test holds
    // lock[0], which UpdateSyncLock takes to add to the histogram.
    if (!(this._Histogram.getConverged())) {
      lock[0].lock();
      boolean converged = this._Histogram.testForConvergence(minConfLimit, maxConfLimit, zAlpha, relativeError);
      lock[0].unlock();
      return converged;
    }
    return true;
  }

  public EmpiricalDist CreateMeanCurve()
  {
    double[] probs = new double[this._values.length];
    int numObs = this._Histogram.getNumObs();
    for (int i = 0; i < this._values.length; i++) {
      // Example: 250 of 1000 observations below a value give it probability 0.25; the cast keeps
      // the division from truncating to 0.
      probs[i] = ((double) this._ExceedanceCounts[i] / numObs);
    }
    return new EmpiricalDist(probs, this._values);
  }

  public double[] getExpectedProbability()
  {
    // Returns the grid array itself, so changes made by a caller alter later curves.
    return this._values;
  }

  public double[] getExpectedProbability(double[] probabilities) {
    double[] retval = new double[probabilities.length];
    EmpiricalDist dist = CreateMeanCurve();
    for (int i = 0; i < probabilities.length; i++) {
      // Reads the value at each requested probability off the mean curve, which is rebuilt on
      // every call.
      retval[i] = dist.invCDF(probabilities[i]);
    }
    return retval;
  }

  public void WriteToConsole(ContDist medianDist)
  {
    EmpiricalDist dist = CreateMeanCurve();

    System.out.println("Mean Curve:");
    System.out.println("Probability,Median,Mean");
    for (int i = 0; i < dist.size(); i++)
      System.out.println(dist.getCumProb(i) + "," + medianDist.invCDF(dist.getCumProb(i)) + "," + dist.getValue(i));
  }

  public double[] getExpectedProbabilityOrdinates()
  {
    double[] retval = new double[this._values.length];
    EmpiricalDist dist = CreateMeanCurve();
    for (int i = 0; i < this._values.length; i++) {
      // Evaluates the mean curve at its own grid values, giving each value's probability as the
      // curve reports it.
      retval[i] = dist.getCDF(this._values[i]);
    }
    return retval;
  }
}
