package hec.statistics;

/**
 * Two static helpers: getDistribution returns the probability of exceeding a deviate, and
 * getDeviate maps a probability back to a deviate. They use the same sign convention.
 */
public class StandardNormalDistribution  {

  /**
   * Chebyshev coefficients used by getDeviate when |x1| > 0.8 and |x1| is not above 0.9975.
   */
  static final private double[] cCoeffs = new double[]{
    0.912158803417554,
   -0.016266281867664,
    0.000433556472949,
    0.000214438570074,
    0.000002625751076,
   -0.000003021091050,
   -0.000000012406062,
    0.000000062406609,
   -0.000000000540125,
   -0.000000001423208,
    0.000000000034384,
    0.000000000033585,
   -0.000000000001458,
   -0.000000000000810,
    0.000000000000053,
    0.000000000000020,
   -0.000000000000002};
  /**
   * Chebyshev coefficients used by getDeviate only when |x1| > 0.9975, i.e. probability above
   * 0.99875 or below 0.00125.
   */
  static final private double[] dCoeffs = new double[]{
    0.956679709020493,
   -0.023107004309065,
   -0.004374236097508,
   -0.000576503422651,
   -0.000010961022307,
    0.000025108547025,
    0.000010562336068,
    0.000002754412330,
    0.000000432484498,
   -0.000000020530337,
   -0.000000043891537,
   -0.000000017684010,
   -0.000000003991289,
   -0.000000000186932,
    0.000000000272923,
    0.000000000132817,
    0.000000000031834,
    0.000000000001670,
   -0.000000000002036,
   -0.000000000000965,
   -0.000000000000220,
   -0.000000000000010,
    0.000000000000013,
    0.000000000000006,
    0.000000000000001};
  /**
   * Chebyshev coefficients used by getDeviate when |x1| <= 0.8, i.e. probability in [0.1, 0.9].
   */
  static final private double[] eCoeffs = new double[]{
    0.992885376618940,
    0.120467516143104,
    0.016078199342100,
    0.002686704437162,
    0.000499634730235,
    0.000098898218599,
    0.000020391812764,
    0.000004327271618,
    0.000000938081413,
    0.000000206734721,
    0.000000046159699,
    0.000000010416680,
    0.000000002371501,
    0.000000000543928,
    0.000000000125549,
    0.000000000029138,
    0.000000000006795,
    0.000000000001591,
    0.000000000000374,
    0.000000000000088,
    0.000000000000021,
    0.000000000000005,
    0.000000000000001};





  /**
   * Compute the standard normal distribution from the deviate
   * using a polynomial approximation.
   */
  public static double getDistribution(double deviate)  {
    double[] b = new double[] {
      0.3193815,
      -0.3565638,
      1.781478,
      -1.821256,
      1.330274};

    // t lies in (0, 1], so every power of t in the sum stays bounded.
    double y = Math.abs(deviate);
    double t = 1 / (1 + .2316419 * y);
    // 0.3989423 is 1/sqrt(2*pi). The deviate is squared here, so its sign does not matter.
    double density = 0.3989423 * Math.exp(-Math.pow(deviate, 2) / 2);
    double P = 0;
    for (int i = 0; i < b.length; i++)  {
      P = P + b[i] * Math.pow(t, i + 1);
    }
    P = density * P;
    // For a positive deviate, P is the upper-tail area. Symmetry gives the value for a negative
    // deviate, so the result is always the probability of exceeding the deviate.
    if (deviate < 0) {
      P = 1 - P;
    }
    return P;
  }

  public static void main(String[] args) {
    // Expected output is close to 0.01.
    System.out.println("GetDistribution(2.326) = " + getDistribution(2.326));
}



  /**
   * Compute the deviate associated with cumulative probability
   * using Chebyshev polynomial expansions.
   */
   public static double getDeviate(double probability) {
    double h1 = -1.5488130423733;
    double h2 = 2.5654901231478;
    double h3 = -0.55945763132983;
    double h4 = 2.2879157162634;
    // r2 is -sqrt(2). Because sigma carries the sign of x1, getDeviate(0.5) returns 0.
    double r2 = -1.4142135623731;
    double sqrtTerm = 0.0;
    // Maps probability (0,1) onto (-1,1), e.g. 0.5 -> 0, 0.99 -> 0.98.
    double x1 = (probability * 2.0)- 1.0;
    double[] coeffs;
    double z;

    // The negated comparisons also reject NaN, along with exactly 0 and 1.
    if( !(x1 > -1.0) || !(x1 < 1.0 )) {
       probabilityErrorMessage();
    }

    // determine the sign and assign the absolute value to z
    double sigma = (x1 < 0) ? (-1) : (1);
    z = Math.abs(x1);

    // set specific values based on the value of x1
    double x4;
    int flag;
    if( z > 0.8 ) {
     // z < 1 here, so the log argument is in (0, 1) and the root is real.
     sqrtTerm = Math.sqrt(-Math.log(1-z*z));
     flag = 2;
     // Both ends switch to dCoeffs beyond 0.9975; the sign is restored from sigma below.
     if( z > 0.9975 ){
       x4 = h3 * sqrtTerm + h4;
       coeffs = dCoeffs;
     }
     else{
       x4 = h1 * sqrtTerm + h2;
       coeffs = cCoeffs;
     }
    }
    else {
     // Rescales z in [0, 0.8] onto [-1, 1], e.g. z = 0.8 gives 0.64/0.32 - 1 = 1.
     x4 = z*z/0.32 - 1;
     flag = 1;
     coeffs = eCoeffs;
    }

   // sum the chebyshev polynomials
    double x2 = 0.0;
    // Chebyshev recurrence: x3 and x5 hold T(k-1) and T(k) at x4, with T0 = 1. x6 accumulates
    // coeffs[k]*T(k).
    double x5 = x4;
    double x3 = 1.0;
    double x6 = coeffs[0];
    for( int k = 1; k < coeffs.length; k++ ) {
     x6 += coeffs[k] * x5;
     x2 = x5;
     x5 = x4*x5*2.0 - x3;
     x3 = x2;
    }

    // compute the return value
    if( flag == 1 ) {
      // The inner region scales the series by z, the tail regions by sqrtTerm. sigma restores the
      // sign of x1.
      x2 = z*x6*sigma;
    }
    else {
      x2 = sqrtTerm*x6*sigma;
    }

    // adjust the value to a standard deviation away from the mean
    x2 = r2*x2;

    return x2;
 }
 protected static void probabilityErrorMessage(){
   throw new IllegalArgumentException( "Probability is outside range (0,1)" );
 }

}
