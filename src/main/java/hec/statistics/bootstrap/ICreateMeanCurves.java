/*
 * Contract for building an expected-probability curve as an EmpiricalDist, querying it, and
 * printing it beside a median distribution.
 */
package hec.statistics.bootstrap;

import hec.statistics.ContDist;
import hec.statistics.EmpiricalDist;

public interface ICreateMeanCurves
{
  EmpiricalDist CreateMeanCurve();

  double[] getExpectedProbability();
  double[] getExpectedProbability(double[] probabilities);

  double[] getExpectedProbabilityOrdinates();

  void WriteToConsole(ContDist medianDist);
}
