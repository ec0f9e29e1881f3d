/*
 * Turns the realized ordinates of many refitted distributions into confidence curves at chosen
 * quantiles. Unadjusted curves take, at each quantile, the realized value at the confidence
 * limit's rank. Bias-corrected curves first measure how often realizations fall at or below the
 * original distribution's value, then convert that fraction and each limit to normal deviates and
 * shift each limit's probability before ranking. The accelerated form also bends that shift by a
 * per-quantile skew term. Results are indexed [confidence limit][quantile].
 */
package hec.statistics.bootstrap.fixedsize;

import hec.statistics.ContDist;
import hec.statistics.NormalDist;

public class BootstrapConfidenceLimits {
    public BootstrapConfidenceLimits(RealizedUncertainDistributionOrdinates realizedOrdinates, ContDist dist){
        _realizedOrdinates = realizedOrdinates;
        _originalDist = dist;
    }

    public double[][] getConfidenceIntervals(double[] confidenceLimits, double[] quantiles, BootstrapConfidenceLimitType type) {
        switch(type){
            case UNADJUSTED:
                return getUnadjustedConfidenceIntervals(confidenceLimits, quantiles);
            case BIASCORRECTED:
                return getBiasCorrectedCurves(confidenceLimits, quantiles, false);
            case BIASCORRECTEDANDACCELERATED:
                return getBiasCorrectedCurves(confidenceLimits, quantiles, true);
            case STUDENTTBOOTSTRAP:
                throw new UnsupportedOperationException("Student-t Bootstrap confidences limits not yet supported");
            default:
                throw new UnsupportedOperationException("Unknown confidence limit type: " + type.name());
        }
    }

    private double[][] getUnadjustedConfidenceIntervals(double[] confidenceLimits, double[] quantiles) {
        double[][] retval;
        // Stored in fields because computez and getBiasCorrectedCurves read them; each call
        // overwrites the previous call's arrays.
        _confidenceLimits = confidenceLimits;
        _quantiles = quantiles;
        retval = new double[_confidenceLimits.length][_quantiles.length];
        for(int clIndex = 0; clIndex < _confidenceLimits.length; clIndex++){
            retval[clIndex] = getRealizedDistribution().invCDF(quantiles, _confidenceLimits[clIndex]);
        }
        return retval;
    }

    private RealizedUncertainDistributionOrdinates getRealizedDistribution() {
        return _realizedOrdinates;
    }

    private double[][] getBiasCorrectedCurves(double[] confidenceLimits, double[] quantiles, boolean applyAcceleration){
        _quantiles = quantiles;
        _confidenceLimits = confidenceLimits;
        double[] values = new double[_quantiles.length];
        for (int i = 0; i < _quantiles.length; i++) {
            values[i] = _originalDist.invCDF(_quantiles[i]);
        }
        // Fraction of realizations at or below the original fit's value at each quantile; 0.5
        // means no median bias.
        double[] bias = getRealizedDistribution().getCDF(quantiles, values);
        double[] z0 = computez0(bias);
        double[] z = computez();
        double[] a;
        if(applyAcceleration){
            a = getAcceleration();
        } else{
            // Zero acceleration reduces the formula to plain bias correction.
            a = new double[_quantiles.length];
        }
        double[][] biasCorrection = getBiasCorrection(z, z0, a);
        return getBiasCorrectedCurves(biasCorrection);
    }

    private double[][] getBiasCorrection(double[] z, double[] z0, double[] a) {
        double[][] retval = new double[z.length][z0.length];
        for (int i = 0; i < z.length; i++) {
            for (int j = 0; j < z0.length; j++) {
                // Rows follow confidence limits and columns follow quantiles, since z0 and a are
                // per quantile.
                retval[i][j] = getBiasCorrection(z[i], z0[j], a[j]);
            }
        }
        return retval;
    }

    private double getBiasCorrection(double z, double z0, double a) {
        double value = a * (z0 + z);
        // Once a(z0 + z) reaches 1 the denominator would be zero or negative, so the probability
        // is capped at 1.
        if (value >= 1) {
            return 1.0;
        }
        // Example: bias 0.6 gives z0 of about 0.253; for limit 0.95, z is 1.645, and with a = 0
        // the result is the normal CDF of 2.151, about 0.984. With bias 0.5 and a = 0 the limit
        // comes back unchanged.
        return NORMAL.getCDF(z0 + ((z0 + z) / (1.0 - a * (z0 + z))));
    }

    private double[] computez0(double[] bias) {
        double[] retval = new double[bias.length];
        for (int i = 0; i < bias.length; i++) {
            retval[i] = NORMAL.invCDF(bias[i]);
        }
        return retval;
    }

    private double[] computez() {
        double[] retval = new double[_confidenceLimits.length];
        for (int i = 0; i < _confidenceLimits.length; i++) {
            retval[i] = NORMAL.invCDF(_confidenceLimits[i]);
        }
        return retval;
    }

    private double[][] getBiasCorrectedCurves(double[][] biasCorrection) {
        double[][] retval = new double[biasCorrection.length][biasCorrection[0].length];
        for (int i = 0; i < biasCorrection.length; i++) {
            // Each quantile is ranked at its own adjusted probability, unlike the unadjusted
            // path's single probability per row.
            retval[i] = getRealizedDistribution().invCDF(_quantiles, biasCorrection[i]);
        }
        return retval;
    }

    private double[] getAcceleration(){
        // acceleration is one sixth of the skewness across the realized distributions
        double[] retval = getRealizedDistribution().computeCrossDistributionSkewness(_quantiles);
        for(int i = 0; i < retval.length; i++){
            retval[i] *= (1.0/6.0);
        }
        return retval;
    }

    private static final NormalDist NORMAL = new NormalDist();

    public enum BootstrapConfidenceLimitType{
        UNADJUSTED,
        BIASCORRECTED,
        BIASCORRECTEDANDACCELERATED,
        STUDENTTBOOTSTRAP
    }

    private RealizedUncertainDistributionOrdinates _realizedOrdinates;
    private ContDist _originalDist;
    private double[] _confidenceLimits;
    private double[] _quantiles;
}
