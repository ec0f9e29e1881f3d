package hec.statistics.bootstrap;

import hec.statistics.AbstractContDist;
import hec.statistics.ComputationException;
import hec.statistics.ContDist;
import hec.statistics.NormalDist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RecursiveAction;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This is the base class of a bootstrap analysis
 * 
 */
public abstract class BootstrapAnalysis {

  protected final ContDist _dist;
  protected final AbstractContDist.FittingMethod _method;
  protected final int _sampleSize;
  protected final double[] _confidenceLimitValues;
  protected final double _minConfLimit;
  protected final double _maxConfLimit;
  protected final double[] _probabilityOrdinates;
  protected final double _zAlpha;
  protected final double _relError;
  protected final int _minIter;
  protected final int _maxIter;
  protected Random _rnd;
  /**
   * Fixed seed: every instance starts the same random stream, but with several workers sharing
   * _rnd, which replicate gets which draw depends on scheduling.
   */
  private final long seed = 12345;
  protected BootstrapAnalysisContainer _bac;
  protected Lock[] _BootstrapLocks;
  protected Lock[] _UpdateLocks;

  /**
   * Counts finished replicates, including the _minIter run during initalize; compute resets it
   * before the workers start.
   */
  private AtomicInteger _numIter = new AtomicInteger(0);
  private AtomicBoolean _converge = new AtomicBoolean(false);

  /**
   * @return the ordinates
   */
  public double[] getOrdinates() {
    return _probabilityOrdinates;
  }

  public int getNumIter() {
    return _numIter.get();

  }

  public boolean getConverge() {

    return _converge.get();

  }

  /**
   * This is the base class of a bootstrap analysis. It implements a compute
   * function which can be run
   * 
   * @param dist
   *          the theoretical inputdistribution
   * @param method
   *          the fitting method
   * @param sampleSize
   *          the sampleSize
   * @param confidenceLimitValues
   *          the confidence limits of interest
   * @param ordinates
   *          the probability ordinates of interest
   * @param confidence
   *          the desired statistical confidence of the result
   * @param relError
   *          the desired relative max error of the result
   * @param minIter
   *          the minimum number of iterations
   * @param maxIter
   *          the maximum number of iterations
   */
  public BootstrapAnalysis(ContDist dist, AbstractContDist.FittingMethod method, int sampleSize, double[] confidenceLimitValues, double[] ordinates, double confidence,
      double relError, int minIter, int maxIter) {

    _dist = dist;
    _method = method;
    _sampleSize = sampleSize;
    _confidenceLimitValues = confidenceLimitValues;
    _probabilityOrdinates = ordinates;

    _relError = relError;
    _minIter = minIter;
    _maxIter = maxIter;

    NormalDist n = new NormalDist();

    // Two-sided normal quantile: confidence 0.95 gives invCDF(0.975), about 1.96.
    _zAlpha = n.invCDF(0.5 + (0.5 * confidence));
    // Needs at least one confidence limit value; an empty array fails at index 0.
    double tmpmax = _confidenceLimitValues[0];
    double tmpmin = _confidenceLimitValues[0];
    for (double d : _confidenceLimitValues) {
      if (d > tmpmax) {
        tmpmax = d;
      }
      if (d < tmpmin) {
        tmpmin = d;
      }
    }
    _maxConfLimit = tmpmax;
    _minConfLimit = tmpmin;

    _rnd = new Random(seed);

  }

  /**
   * One replicate: draw _sampleSize values from _dist by inverse transform, then fit a new
   * instance of the same class to them.
   */
  protected ContDist computeBootstrap() {

    double[] oneSampleSet = new double[_sampleSize];
    ContDist distFit = null;

    for (int j = 0; j < _sampleSize; j++) {

      oneSampleSet[j] = _dist.invCDF(_rnd.nextDouble());

    }

    try {
      // The concrete class needs a public no-argument constructor; if reflection fails, the trace
      // is printed and distFit is still null when fitSampleData is called.
      distFit = (ContDist) _dist.getClass().getConstructor().newInstance();
    } catch (Exception e) {
      e.printStackTrace();
    }
    distFit.fitSampleData(oneSampleSet, _method);
    return distFit;
  }

  /**
   * The refitted distribution's values at every ordinate, in decreasing order. With syncLock, the
   * value at ordinate k is taken under _BootstrapLocks[k].
   */
  protected double[] getOrdinateValues(ContDist distFit, boolean syncLock) {
    int numOrdinates = _probabilityOrdinates.length;
    double[] values = new double[numOrdinates];
    for (int k = 0; k < numOrdinates; k++) {
      if (syncLock) {
        _BootstrapLocks[k].lock();
      }
      values[k] = distFit.invCDF(_probabilityOrdinates[k]);
      if (syncLock) {
        _BootstrapLocks[k].unlock();
      }
    }
    // Sorting then reversing leaves the quantiles in decreasing order whatever order the ordinates
    // were given in.
    Arrays.sort(values);
    reverse(values);
    return values;
  }

  /**
   * Reverses in place through a full copy, so the caller's array is changed.
   */
  protected void reverse(double[] array) {
    double[] copyArray = new double[array.length];
    for (int i = 0; i < array.length; i++) {
      copyArray[i] = array[i];
    }
    for (int i = 0; i < array.length; i++) {
      array[i] = copyArray[array.length - i - 1];
    }
  }

  /**
   * Invalid input that initalize refuses; an absolute _zAlpha above 7 rejects a confidence too
   * close to 1, and _maxIter must exceed _minIter.
   */
  protected boolean isInputRefused() {
    return _dist == null || (_sampleSize <= 0) || (_confidenceLimitValues == null) || (_probabilityOrdinates == null) || (_relError <= 0.0) || (Math.abs(_zAlpha) > 7.00)
        || _minIter <= 0 || _maxIter <= _minIter;
  }

  public abstract bootstrapOutput processBootstrap(ContDist distFit);

  public abstract bootstrapOutput processBootstrapSyncLock(ContDist distFit);

  public abstract BootstrapAnalysisContainer initalize() throws ComputationException;

  /**
   * Actually run the bootstrap simulator
   * 
   * @return A container object that holds onto the updated object through each
   *         iteration of the bootstrap calculation
   * @throws ComputationException
   */
  public BootstrapAnalysisContainer compute() throws ComputationException {
    BootstrapAnalysisContainer bac;
    try {
      bac = initalize();
      // initalize returns null for input it refuses.
      if (bac == null) {
        throw new ComputationException("The bootstrap analysis refused its input.");
      }
    } catch (ComputationException e) {
      throw new ComputationException("Compute Failed. Please check your input.", e);
    }
    _bac = bac;
    // initalize already ran _minIter replicates, so counting starts there.
    _numIter.set(_minIter);
    // One lock per ordinate, shared by all workers; index k guards the work on ordinate k only.
    _BootstrapLocks = new Lock[_probabilityOrdinates.length];
    _UpdateLocks = new Lock[_probabilityOrdinates.length];
    for (int k = 0; k < _probabilityOrdinates.length; k++) {
      _BootstrapLocks[k] = new ReentrantLock();
      _UpdateLocks[k] = new ReentrantLock();
    }

    _converge.set(false);

    ForkJoinPool pool = new ForkJoinPool();
    SyncSample sample = new SyncSample(Runtime.getRuntime().availableProcessors());
    pool.invoke(sample);

    _bac.setConvergenceReached(_converge.get());
    _bac.setMaximumIteration(_maxIter);
    _bac.setNumberIterations(_numIter.get());
    return _bac;
  }

  /**
   * This runs the bootstrap until convergence is reached or maxIter is exceeded
   * 
   */

  private class SyncSample extends RecursiveAction {
    private static final long serialVersionUID = 3524889643976333282L;
    private int _numForks;

    /**
     * A root with _numForks above 0 only spawns that many leaves with 0 forks; each leaf loops
     * until _maxIter or convergence.
     */
    public SyncSample(int numForks) {
      _numForks = numForks;
    }

    @Override
    protected void compute() {
      if (_numForks <= 0) {
        // The test and the increment are separate steps, so several workers can pass the test
        // together and the final count can exceed _maxIter by up to one less than the number of
        // workers.
        while (_numIter.get() < _maxIter && (!_converge.get())) {
          bootstrapOutput out = processBootstrapSyncLock(computeBootstrap());
          _bac.UpdateSyncLock(out, _UpdateLocks);
          _numIter.incrementAndGet();
          // Each worker stores its own latest check result; a worker stops once it reads true.
          _converge.set(_bac.CheckConvergenceSyncLock(_minConfLimit, _maxConfLimit, _zAlpha, _relError, _UpdateLocks));
        }
      } else {
        List<SyncSample> subSamples = new ArrayList<>();
        for (int i = 0; i < _numForks; i++) {
          subSamples.add(new SyncSample(0));
        }

        invokeAll(subSamples);

      }
    }

  }
}
