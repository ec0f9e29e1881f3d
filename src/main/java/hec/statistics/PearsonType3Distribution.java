package hec.statistics;

/**
 * Converts between standard normal deviates and Pearson Type III frequency factors, the
 * standardized quantiles of a Pearson Type III distribution with the given skew at the same
 * non-exceedance probability. The distribution is that of Pearson3Dist.
 */
public class PearsonType3Distribution {

  private static final NormalDist STANDARD_NORMAL = new NormalDist();

  private PearsonType3Distribution() {
  }

  /**
   * Returns the frequency factor K for the probability of the normal deviate.
   * @param normalDeviate standard normal deviate
   * @param skew skew coefficient
   * @return the standardized Pearson Type III quantile
   */
  public static double getDeviate(double normalDeviate, double skew) {
    return new Pearson3Dist(0.0, 1.0, skew).invCDF(STANDARD_NORMAL.getCDF(normalDeviate));
  }

  /**
   * Returns the standard normal deviate for the probability of the frequency factor K; the
   * inverse of getDeviate.
   * @param deviate standardized Pearson Type III value
   * @param skew skew coefficient
   * @return the standard normal deviate
   */
  public static double getNormalDeviate(double deviate, double skew) {
    return STANDARD_NORMAL.invCDF(new Pearson3Dist(0.0, 1.0, skew).getCDF(deviate));
  }
}
