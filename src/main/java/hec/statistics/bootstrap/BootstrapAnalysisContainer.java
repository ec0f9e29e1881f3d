package hec.statistics.bootstrap;

import java.util.concurrent.locks.Lock;

/**
 * This is the container base class than manages the updating a histogram or
 * otherwise of the bootstrapped values
 * 
 */
public abstract class BootstrapAnalysisContainer<e extends bootstrapOutput> {
  /**
   * Filled in by BootstrapAnalysis.compute after the workers finish.
   */
  private boolean _didConvergenceOccur = false;
  private int _numberIterations;
  private int _maximumIteration;

  public BootstrapAnalysisContainer() {

  }

  /**
   * set this to true if convergence is reached during the bootstrap analysis
   * 
   * @param didConvergenceOccur
   */
  public void setConvergenceReached(boolean didConvergenceOccur) {
    _didConvergenceOccur = didConvergenceOccur;
  }

  /**
   * 
   * @return returns true if convergence occurred false otherwise
   */
  public boolean wasConvergenceReached() {
    return _didConvergenceOccur;
  }

  /**
   * set the number of iterations for the bootstrap analysis
   * 
   * @param numberIterations
   */
  public void setNumberIterations(int numberIterations) {
    _numberIterations = numberIterations;
  }

  /**
   * 
   * @return the number of iterations used in the bootstrap analysis
   */
  public int getNumberIterations() {
    return _numberIterations;
  }

  /**
   * set the maximum number of iterations for the bootstrap analysis
   * 
   * @param maximumIteration
   */
  public void setMaximumIteration(int maximumIteration) {
    _maximumIteration = maximumIteration;
  }

  /**
   * 
   * @return the number of iterations used to terminate the bootstrap analysis
   */
  public int getMaximumIteration() {
    return _maximumIteration;
  }

  public boolean didReachMaximumIteration() {
    // Uses >= because the stored count can end above the maximum when several workers run.
    return getNumberIterations() >= (getMaximumIteration());
  }

  /**
   * update method called where the users define how to update the container
   * 
   * @param output
   */
  public abstract void Update(e output);

  /**
   * Implementations take lock[k] before touching per-ordinate state k; the same array goes to
   * CheckConvergenceSyncLock so updates and tests on one ordinate do not overlap.
   */
  public abstract void UpdateSyncLock(e output, Lock[] lock);

  /**
   * method to check if the container as converge.
   * 
   * @param minConfLimit
   * @param maxConfLimit
   * @param zAlpha
   * @param relativeError
   * @param lock
   * @return true if the container has converged
   */
  public abstract boolean CheckConvergenceSyncLock(double minConfLimit, double maxConfLimit, double zAlpha, double relativeError, Lock[] lock);

}
