/*
 * Contract for turning bootstrap realizations into confidence-limit curves and printing them.
 */
package hec.statistics.bootstrap;

public interface ICreateConfidenceLimits
{
  ConfidenceLimit[] CreateConfidenceLimits(double[] probabilities);

  double[][] getConfidenceLimitCurves();

  double[] getOrdinates();

  void WriteToConsole(double[] probabilities);
}
