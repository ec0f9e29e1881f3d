package hec.statistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Pearson Type III distribution (B17C).
 */
public class Pearson3B17CDist extends Pearson3Dist {

    /**
     * Minimum level for absolute value of skew before using 0 skew
     * approximation.
     */
    protected static final double BND_SKEW = 0.0001;

    /**
     * Default constructor.
     */
    public Pearson3B17CDist() {
    }

    /**
     * Constructs Pearson III distribution and sets mean, stdv, and skew.
     *
     * @param mean - mean
     * @param stdv - standard deviation
     * @param skew - skew coefficient
     */
    public Pearson3B17CDist(double mean, double stdv, double skew) {
        super(mean, stdv, skew);
    }

    public double getVariance() {
        return _stdv * _stdv;
    }

    /**
     * Returns the current set of parameters in the form of an expected moment
     * list.
     *
     * @return a list of mean, variance and skew values
     */
    public List<Double> getExpectedMomentList() {
        List<Double> list = new ArrayList<Double>();
        list.add(_mean);
        // Slot 1 is the variance here, while getCentralMoment returns the stdv in the same slot.
        list.add(_stdv * _stdv);
        list.add(_skew);
        return list;
    }

    public double[] getCentralMoment() {
        double[] cm = new double[3];
        cm[0] = _mean;
        cm[1] = _stdv;
        cm[2] = _skew;
        return cm;
    }

    public double[] getExpectedMoment() {
        double[] cm = new double[3];
        cm[0] = _mean;
        cm[1] = _stdv * _stdv;
        cm[2] = _skew;
        return cm;
    }

    /**
     * Returns the canonical shape parameter of the distribution
     *
     * @return alpha
     */
    public double getAlpha() {
        // Zero skew gives an infinite alpha; for example, skew 0.5 gives 16.
        return 4.0 / (_skew * _skew);

    }

    /**
     * Returns the canonical scale parameter of the distribution; this value
     * could be negative
     *
     * @return beta
     */
    public double getBeta() {
        double variance = _stdv * _stdv;
        // The magnitude is σ·|skew|/2, carrying the sign of skew. For example, mean 10, σ 2 and
        // skew 0.5 give beta 0.5.
        return Math.signum(_skew) * Math.sqrt(variance / getAlpha());
    }

    /**
     * Returns the canonical location parameter of the distribution.
     *
     * @return tau
     */
    public double getTau() {
        // Using the same example, tau = 10 − 16·0.5 = 2.
        return _mean - getAlpha() * getBeta();
    }

    /**
     * Returns the canonical parameters (alpha, beta, tau).
     *
     * @return alpha, beta, and tau in an array
     */
    public double[] getP3() {
        double[] p3 = new double[3];
        p3[0] = getAlpha();
        p3[1] = getBeta();
        p3[2] = getTau();
        return p3;
    }

    /**
     * Accepts p3 parameters (alpha, beta, tau).
     *
     * @param alpha
     * @param beta
     * @param tau
     */
    public void setParameter(double alpha, double beta, double tau) {
        try {
            // alpha fixes only skew² and beta enters squared, so the sign is taken from beta,
            // which carries the sign of the skew. For example, alpha 16, beta 0.5 and tau 2 give
            // skew 0.5, stdv 2 and mean 10.
            double sign = Math.signum(beta); // the skew has the sign of beta
            // The fields are written directly, bypassing the setters.
            _skew = sign * Math.sqrt(4.0 / alpha);
            _stdv = Math.sqrt(beta * beta * alpha);
            _mean = tau + alpha * beta;
        } catch (ArithmeticException e) {
            System.out.println(
                    "An Arithmetic Exception has occured");
        }
    }

    /**
     * Set parameter values using standard central moments.
     */
    public void setCentralMoment(double mean, double stdv, double skew) {
        setMean(mean);
        setStdv(stdv);
        setSkew(skew);
    }

    public List<Double> convertCentralMomentToNonCentralList() {
        List<Double> list = new ArrayList<Double>();

        // mu = mean;
        double mu1 = _mean;
        list.add(mu1);

        // mu2 = Variance + Mean^2
        double mu2 = Math.pow(_stdv, 2) + Math.pow(_mean, 2);
        list.add(mu2);

        // mu3 = CoefSkew*StDev^3 + 3*mu2*Mean - 2*Mean^3
        double mu3 = Math.pow(_stdv, 3) * _skew + 3.0 * mu2 * _mean - 2.0 * Math.pow(_mean, 3);

        list.add(mu3);

        return list;
    }

    public static double[] convertCentralMomentToNonCentral(double mean, double stdv, double skew) {
        double[] list = new double[3];

        // mu = mean;
        double mu1 = mean;
        list[0] = mu1;

        // mu2 = Variance + Mean^2
        double mu2 = Math.pow(stdv, 2) + Math.pow(mean, 2);
        list[1] = mu2;

        // mu3 = CoefSkew*StDev^3 + 3*mu2*Mean - 2*Mean^3
        double mu3 = Math.pow(stdv, 3) * skew + 3.0 * mu2 * mean - 2.0 * Math.pow(mean, 3);

        list[2] = mu3;
        return list;
    }

    public double[] convertCentralMomentToNonCentral() {
        List<Double> list = convertCentralMomentToNonCentralList();
        double[] dlist = new double[3];
        dlist[0] = list.get(0);
        dlist[1] = list.get(1);
        dlist[2] = list.get(2);
        return dlist;
    }

    public void convertNonCentralMomentToCentral(double mu1, double mu2, double mu3) {
        _mean = mu1;
        // mu2 < mu1² gives a NaN stdv. For example, (1, 2, 4) gives mean 1, stdv 1 and skew 0,
        // inverting the forward conversion.
        _stdv = Math.sqrt(mu2 - Math.pow(_mean, 2));
        _skew = (mu3 - (3.0 * mu2 * mu1) + (2.0 * Math.pow(mu1, 3))) / Math.pow(_stdv, 3);
    }

    @Override
    public double getMinimumSkew() {
        // This reports BND_SKEW, 1e-4, ten times the B17B class's threshold.
        return BND_SKEW;
    }

    @Override
    public double invCDF(double p) {
        double retval = super.invCDF(p);
        // Only NaN results are replaced; every other result, infinities included, is returned as
        // computed.
        if (Double.isNaN(retval)) {
            retval = getZeroEquivalentDist().invCDF(p);
        }
        return retval;
    }
}
