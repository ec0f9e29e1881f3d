package hec.statistics;

/**
 * Computes confidence limits of quantiles from Pearson Type 3 analysis,
 * based on a set of triangular arrays.
 */
public class Traingular {

/**
 * Computes the lower confidence limits.
 * @param nq number of frequencies
 * @param nval number of values (length of each of the arrays above.)
 * @param climit Confidence limit (Between 0 and 1)
 * @param qmed double values (in log-space) of the quantiles for the mean estimate of the quantiles
 * @param qerrl double values (in log-space) of the intervals from the bottom of the distribution to the mean.
 * @param qerru double values (in log-space) of the intervals from the top of the distribution to the mean.
 * @param qboth double values (in log-space) of the standard deviation of the quantiles.
 * @param qratio double values of the ratio of the upper and lower limits
 * @param qlim return double values (in log-space) of the quantiles at the requested confidence interval
 */

static public void compute(int nq, int nval, double climit, double[]qmed,
 double[] qerrl, double[] qerru, double[] qboth, double[] qratio, double[] qlim)
{
    double     c;
    double     qsqrt;
    int      n;

    // c is the probability outside the confidence limit, e.g. climit 0.9 gives c = 0.1.
    c = 1 - climit;
    for ( n = 0; n < nq; n++ )
            {
            // Each of the first nq entries of qlim is overwritten; every array must hold at least
            // nq values.
            qlim[n] = qmed[n];
            // Spreads of 0.0001 or less leave the limit at the median.
            if ( qboth[n] > 0.0001 )
                    {
                    qlim[n] = qmed[n] - qerrl[n];
                    // Below the ratio, the limit rises from the lower edge by a square root; above
                    // it, the limit is measured back from the upper side.
                    if ( c <= qratio[n] )
                            qlim[n] = qlim[n] + Math.sqrt( qboth[n]*qerrl[n]*c );
                    else
                            {
                            qsqrt = qboth[n]*qboth[n]  - qboth[n]*( qerrl[n] + qerru[n]*c  );
                            // Rounding can push the radicand slightly negative; clamping keeps the
                            // root real.
                            if( qsqrt < 0.0 )
                                qsqrt = 0.0;
                            qlim[n] = qlim[n] + qboth[n]-Math.sqrt( qsqrt );
                            }
                    }
            }
}

}
