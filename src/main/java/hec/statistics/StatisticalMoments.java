package hec.statistics;

/**
 * Class to hold 3 statistical moments: mean, standard deviation and skew.
 */
public class StatisticalMoments{
  /**
   * Plain public fields; nothing validates or links them.
   */
  public double mean;
  public double standardDeviation;
  public double skew;

}
