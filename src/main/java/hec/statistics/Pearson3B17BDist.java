package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Pearson Type III distribution fit using B17B with moment or linear moment
 * sample statistics.
 */
public class Pearson3B17BDist extends AbstractContDist {

    /**
     * Minimum allowed standard deviation.
     */
    protected static final double MIN_STDV = 1e-5; // B17B minimum std dev

    /**
     * Absolute skew at or below which the L-moment fit treats skew as zero.
     */
    protected static final double BND_SKEW = 1.0E-5;

    // data
    protected double _mean; // mean
    protected double _stdv; // standard deviation, B17B does not allow
    // less than MIN_STDV
    protected double _skew; // skew, 2/√κ where κ is gamma shape parameter

    /**
     * Constructor sets mean, stdv, and skew to zero, one, and zero,
     * respectively.
     */
    public Pearson3B17BDist() {
        this(0, 1, 0);
    }

    /**
     * Constructs Pearson III distribution (B17B method) with user set mean,
     * standard deviation, and skew coefficient.
     *
     * @param mean - mean
     * @param stdv - standard deviation
     * @param skew - skew coefficient
     */
    public Pearson3B17BDist(double mean, double stdv, double skew) {
        setMean(mean);
        setStdv(stdv);
        setSkew(skew);
    }

    /**
     * Constructs Pearson III distribution and fits it to data.
     *
     * @param sample - input data
     */
    public Pearson3B17BDist(double[] sample) {
        fitSampleData(sample);
    }

    /**
     * Constructs Pearson III distribution and fits it to data using the
     * specified method.
     *
     * @param sample - input data
     * @param method - fitting method
     */
    public Pearson3B17BDist(double[] sample, FittingMethod method) {
        fitSampleData(sample, method);
    }

    /**
     * Compute from moments.
     */
    @Override
    public boolean fitSampleData(ProductMoments pm) {
        // A spread at or below MIN_STDV fails the fit instead of being clamped, and all three
        // parameters become NaN. NaN passes through setStdv unchanged because NaN <= MIN_STDV is
        // false.
        if (pm.getStDv() <= MIN_STDV) {
            setMean(Double.NaN);
            setStdv(Double.NaN);
            setSkew(Double.NaN);
            return false;
        }

        setMean(pm.getMean());
        setStdv(pm.getStDv());
        setSkew(pm.getSkew());
        return true;
    }

    /**
     * Compute from L-moments. Linear-moments must be normalized = (L2/L1, L3/L2,
     * L4/L2, L5/L2).
     */
    @Override
    public boolean fitSampleData(LinearMoments lm) {

        /**
         * L2=Stdv/√π -> Stdv=√π•L2.
         */
        double sqrtPi = Math.sqrt(Math.PI);
        double stdv = sqrtPi * lm.getL2();

        // This value is both the failure test and, below, the zero-skew stdv. For example, L2 = 1
        // gives about 1.772.
        if (stdv <= MIN_STDV) {
            setMean(Double.NaN);
            setStdv(Double.NaN);
            setSkew(Double.NaN);
            return false;
        }

        // Special case of close to zero skew
        if (Math.abs(lm.getT3()) <= BND_SKEW) {
            // Skews within ±BND_SKEW skip the solver and fit a zero-skew curve from L1 and √π·L2.
            setMean(lm.getL1());
            setStdv(stdv);
            setSkew(0.0);
            return true;
        }

        // Use the lskewness to estimate κ-hat.
        EquationSolverNewton solverk = new EquationSolverNewton() {
            @Override
            public double f(double k) {
                // k = 0 is the infinite-skew limit, where the L-skew tends to 1. Returning it here
                // avoids evaluating the incomplete beta with zero parameters.
                if (k == 0) {
                    return 1;
                }
                // This is the L-skew of a gamma with shape k, 6·I_{1/3}(k, 2k) − 3. It falls
                // toward 0 as k grows.
                return 6 * SpecialFunctions.regIncompleteBeta(k, 2 * k, 1d / 3d)
                    - 3;
            }
        };
        // The starting value is 0.4·(1/|t3| − 1)^(1/0.6); for example, |t3| = 0.5 gives 0.4. An
        // |t3| of exactly 1 gives a guess of 0, and above 1 the log argument is negative, giving
        // NaN.
        double kGuess = Math.exp(Math.log(1.0 / Math.abs(lm.getT3()) - 1.0) / .6 + Math.log(.4));
        double log10kGuess = Math.log10(kGuess);
        double slope = -11.0 + log10kGuess * 2.71;
        // The Newton step grows with the guess and is clamped to [1e-10, 100]. For kGuess = 0.4
        // the slope is about −12.1, so dx is 1e-10.
        double dx = Math.max(1.0e-10, Math.min(100.0, Math.pow(10.0, slope)));

        // Only |t3| is matched here; the sign of the skew is restored from t3 below.
        double k = solverk.newton(Math.abs(lm.getT3()), kGuess, 1.0E-10, 100, dx);

        /**
         * Squared skew from kappa; NaN when the solver failed.
         */
        double skewSquared = 4 / k;

        setMean(lm.getL1());

        // σ = L2·√π·√k·Γ(k)/Γ(k+½). It is taken through logGamma so that large k does not overflow
        // Gamma.
        setStdv(lm.getL2() * sqrtPi * Math.sqrt(k) * Math.exp(SpecialFunctions.logGamma(k) - SpecialFunctions.logGamma(k + 0.5)));

        // skew = ±2/√k; for example, k = 4 gives ±1.
        setSkew(Math.signum(lm.getT3()) * 2 / Math.sqrt(k));

        // The parameters are already set even when this returns false.
        return !Double.isNaN(skewSquared);
    }

    /**
     * Sets the mean of the distribution.
     *
     * @param mean - distribution mean
     */
    public void setMean(double mean) {
        _mean = mean;
    }

    /**
     * Returns the mean of the distribution.
     *
     * @return distribution mean
     */
    public double getMean() {
        return _mean;
    }

    /**
     * Sets the standard deviation of the distribution. There is a universal
     * minimum allowed in the B17B implementation.
     *
     * @param stdv - distribution standard deviation
     */
    public void setStdv(double stdv) {
        // Zero, negative and tiny values all become MIN_STDV, while NaN is kept.
        if (stdv <= MIN_STDV) {
            stdv = MIN_STDV;
        }
        _stdv = stdv;
    }

    /**
     * Returns the standard deviation of the distribution.
     *
     * @return distribution standard deviation
     */
    public double getStdv() {
        return _stdv;
    }

    /**
     * Sets the skew of the distribution.
     *
     * @param skew - distribution skew
     */
    public void setSkew(double skew) {
        _skew = skew;
    }

    /**
     * Returns the skew of the distribution.
     *
     * @return distribution skew
     */
    public double getSkew() {
        return _skew;
    }

    /**
     * Returns a short description of this distribution. The returned string is
     * intended to be overridden with something more meaningful by child
     * classes.
     *
     * @return "Pearson3"
     */
    public String getType() {
        return "Pearson3";
    }

    /**
     * Returns a list of parameter names for this distribution. These names are
     * used for labeling purposes and in the parameter file. For this
     * distribution the parameters names are {"Mean", "StDv", "Skew"}
     *
     * @return {"Mean", "StDv", "Skew"}
     */
    public String[] getParamNames() {
        // These labels differ from the "Stdv" key that read and write use.
        return new String[]{"Mean", "StDv", "Skew"};
    }

    /**
     * Gets a list of parameter values for this distribution. These values are
     * related to the parameter names returned by getParamNames().
     *
     * @return a list of parameter values
     */
    public double[] getParamVals() {
        return new double[]{getMean(), getStdv(), getSkew()};
    }

    /**
     * Sets a list of parameter values for this distribution.
     * setParamVals(getParamVals()) should have no effect.
     *
     * @param vals - an array with length equal to getParamVals().length
     */
    public void setParamVals(double vals[]) {
        // Exactly three values are required, in Mean, StDv, Skew order. vals[1] is clamped by
        // setStdv, so a round trip is exact only for a stdv above MIN_STDV.
        if (vals.length != getParamVals().length) {
            throw new IllegalArgumentException("Improper number of parameters for "
                    + getClass().getName() + ". " + vals.length + " were provided but "
                    + getParamVals().length + " were expected");
        }

        setMean(vals[0]);
        setStdv(vals[1]);
        setSkew(vals[2]);
    }

    public Object clone() {
        // All fields are primitives, so no deeper copying is done here.
        Pearson3B17BDist clonedDist = (Pearson3B17BDist) super.clone();

        return clonedDist;
    }

    public void read(BufferedReader reader) {
        try {
            String line = reader.readLine();
            while (line != null) {
                // Blank lines are skipped. Unrecognized keys, including the begin marker, fall
                // through and are ignored.
                if (line.length() == 0) {
                    line = reader.readLine();
                    continue;
                }

                String type = StringUtil.getFirstToken(line, ":");
                String param = StringUtil.getSecondToken(line, ":");

                // Reading stops at the end marker, leaving the reader positioned just after it.
                if (type.equals("Pearson3DistEnd")) {
                    return;
                } else if (type.equals("Mean")) {
                    // Values go through the setters, so a stored Stdv below MIN_STDV is raised to
                    // it.
                    setMean(Double.parseDouble(param));
                } else if (type.equals("Stdv")) {
                    setStdv(Double.parseDouble(param));
                } else if (type.equals("Skew")) {
                    setSkew(Double.parseDouble(param));
                }

                line = reader.readLine();
            }
        } catch (IOException e) {
            System.out.println("Failed to read NormalDist Data.   " + e);
            e.printStackTrace();
        }
    }

    public void write(BufferedWriter writer) {
        TextFile.writeLine(writer, "Pearson3DistBegin");
        TextFile.writeLine(writer, "Mean:" + getMean());
        TextFile.writeLine(writer, "Stdv:" + getStdv());
        TextFile.writeLine(writer, "Skew:" + getSkew());
        TextFile.writeLine(writer, "Pearson3DistEnd");
    }

    public double getPDF(double value) {
        final double DX = 1.0E-05;

        // This is a central difference over a window of stdv·1e-5 centred on value, so the window
        // scales with the distribution; for example, stdv 2 gives a 2e-5 window.
        double valueL = value - getStdv() * 0.5 * DX;
        double valueR = value + getStdv() * 0.5 * DX;

        return (getCDF(valueR) - getCDF(valueL)) / (getStdv() * DX);
    }

    /**
     * This uses 1 − getDistribution, matching the 1 − p in invCDF. Change both together so they
     * stay inverses of each other.
     */
    public double getCDF(double value) {
        // translate from Pearson statistics to the standard normal deviate
        double normalDeviate = PearsonType3Distribution.getNormalDeviate((value - getMean()) / getStdv(),
                getSkew());

        // probability from the standard normal distribution
        return 1.0 - StandardNormalDistribution.getDistribution(normalDeviate);
    }

    public double invCDF(double p) {
        // standard normal deviate for the probability
        double normalDeviate = StandardNormalDistribution.getDeviate(1 - p);

        // translate from the standard normal deviate to the Pearson
        // statistics
        return getMean() + getStdv()
                * PearsonType3Distribution.getDeviate(normalDeviate, getSkew());
    }

    /**
     * @param p p-value (non-exceedence probability) between 0 and 1
     * @param confidenceLevel - percent confidence, between zero and one; a
     * percentage of 95% would be passed in as 0.95
     * @param sampleSize - number of samples in original data set
     * @return - the confidence interval distribution value corresponding to the
     * p-value and sample size
     */
    public double getConfidenceLimitInvCDF(double p, double confidenceLevel, int sampleSize) {
        // translate from the standard normal deviate to the Pearson
        // statistics
        double normalDeviate = StandardNormalDistribution.getDeviate(1 - p);
        double p3Deviate = PearsonType3Distribution.getDeviate(normalDeviate, getSkew());

        // now we can determine the value at the requested confidence limit
        double z = StandardNormalDistribution.getDeviate(1.0 - confidenceLevel);
        // sampleSize must exceed 1, because at 1 the 2n − 2 denominator is zero.
        double a = 1.0 - z * z / (2.0 * sampleSize - 2.0);
        double b = p3Deviate * p3Deviate - z * z / sampleSize;
        double k = Math.sqrt(p3Deviate * p3Deviate - a * b);
        // sign(z) picks the root. At confidenceLevel 0.5, z = 0, so a = 1 and k = 0, and the
        // result equals invCDF(p).
        double confCoeff = (p3Deviate + Math.signum(z) * k) / a;
        return getMean() + getStdv() * confCoeff;
    }

    /**
     * @param value - value of distribution
     * @param confidenceLevel - percent confidence, between zero and one; a
     * percentage of 95% would be passed in as 0.95
     * @param sampleSize - number of samples in original data set
     * @return - the confidence limit probability corresponding to the
     * distribution value and sample size
     */
    public double getConfidenceLimitCDF(double value, double confidenceLevel, int sampleSize) {
        // translate from Pearson statistics to the standardized value
        double confCoeff = (value - getMean()) / getStdv();

        // remove the confidence limit adjustment to get the Pearson deviate
        double z = StandardNormalDistribution.getDeviate(1.0 - confidenceLevel);
        double a = 1.0 - z * z / (2.0 * sampleSize - 2.0);
        // With z = 0 this reduces to p3Deviate = confCoeff, giving the same result as getCDF.
        // sampleSize must exceed 1 here as well.
        double p3Deviate = confCoeff - Math.signum(z) * Math.sqrt((1.0 - a) * (confCoeff * confCoeff)
                + (z * z) / sampleSize);
        double normalDeviate = PearsonType3Distribution.getNormalDeviate(p3Deviate, getSkew());

        return 1.0 - StandardNormalDistribution.getDistribution(normalDeviate);
    }
}
