package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Three-parameter log normal distribution: ln(x - shift) is normal with mean MeanOfLn and standard
 * deviation StdvOfLn. PDF, CDF and inverse CDF evaluate LogNormalDist at value - shift.
 */
public class ShiftedLogNormalDist extends AbstractContDist {
    private static final NormalDist STANDARD_NORMAL = new NormalDist();
    private double _meanOfLn;
    private double _stdvOfLn;
    private double _shift;

    /**
     * Default constructor: the standard log normal distribution, unshifted.
     */
    public ShiftedLogNormalDist() {
        this(0.0, 1.0, 0.0);
    }

    /**
     * Constructor.
     *
     * @param meanOfLn mean of ln(x - shift)
     * @param stdvOfLn standard deviation of ln(x - shift)
     * @param shift lower bound of the distribution
     */
    public ShiftedLogNormalDist(double meanOfLn, double stdvOfLn, double shift) {
        setMeanOfLn(meanOfLn);
        setStdvOfLn(stdvOfLn);
        setShift(shift);
    }

    /**
     * Constructor.
     *
     * @param sample Sample from which to construct the function.
     */
    public ShiftedLogNormalDist(double[] sample) {
        fitSampleData(sample);
    }

    /**
     * Constructor.
     *
     * @param sample Sample from which to construct the function.
     * @param method The method of fitting to use.
     */
    public ShiftedLogNormalDist(double[] sample, FittingMethod method) {
        fitSampleData(sample, method);
    }

    /**
     * Fits the parameters to the mean, stdv and skew of the sample. The skew g of x - shift
     * satisfies g = c^3 + 3c, where c is its coefficient of variation, so only a positive skew can
     * be fitted.
     *
     * @param pm The product moments
     * @return true if the fit succeeded
     */
    public boolean fitSampleData(ProductMoments pm) {
        double skew = pm.getSkew();
        if (!(skew > 0.0) || !(pm.getStDv() > 0.0)) {
            return setFailedFit();
        }
        // The real root of c^3 + 3c = g. Example: g = 4 gives a = 2^(2/3) and c = 1.
        double a = Math.cbrt(0.5 * (skew + Math.sqrt(skew * skew + 4.0)));
        double cv = a - 1.0 / a;
        return setParams(Math.sqrt(Math.log1p(cv * cv)), pm.getStDv() / cv, pm.getMean());
    }

    /**
     * Fits the parameters to L1, L2 and t3 of the sample; only a positive t3 can be fitted.
     *
     * @param lm The linear moments
     * @return true if the fit succeeded
     */
    public boolean fitSampleData(LinearMoments lm) {
        double t3 = lm.getT3();
        if (!(t3 > 0.0) || !(lm.getL2() > 0.0)) {
            return setFailedFit();
        }
        // Hosking's rational approximation of the StdvOfLn whose L-skewness is t3, good to about
        // 1e-6 of it.
        double tt = t3 * t3;
        double stdvOfLn = t3 * (2.0466534 + tt * (-3.6544371 + tt * (1.8396733 + tt * -0.20360244)))
                / (1.0 + tt * (-2.0182173 + tt * (1.2420401 + tt * -0.21741801)));
        // L2 = E[x - shift] * erf(StdvOfLn / 2), with erf(y) = 2 * Phi(y * sqrt(2)) - 1.
        double shiftedMean = lm.getL2() / (2.0 * STANDARD_NORMAL.getCDF(stdvOfLn / Math.sqrt(2.0)) - 1.0);
        return setParams(stdvOfLn, shiftedMean, lm.getL1());
    }

    /**
     * Sets the parameters from StdvOfLn, the mean of x - shift and the mean of x.
     */
    private boolean setParams(double stdvOfLn, double shiftedMean, double mean) {
        setStdvOfLn(stdvOfLn);
        setMeanOfLn(Math.log(shiftedMean) - 0.5 * stdvOfLn * stdvOfLn);
        setShift(mean - shiftedMean);
        return true;
    }

    private boolean setFailedFit() {
        setMeanOfLn(Double.NaN);
        setStdvOfLn(Double.NaN);
        setShift(Double.NaN);
        return false;
    }

    public void setMeanOfLn(double meanOfLn) {
        _meanOfLn = meanOfLn;
    }

    public double getMeanOfLn() {
        return _meanOfLn;
    }

    /**
     * Zero and negative values are stored as 0, while NaN is stored as given.
     */
    public void setStdvOfLn(double stdvOfLn) {
        if (stdvOfLn <= 0.0) {
            stdvOfLn = 0.0;
        }
        _stdvOfLn = stdvOfLn;
    }

    public double getStdvOfLn() {
        return _stdvOfLn;
    }

    public void setShift(double shift) {
        _shift = shift;
    }

    public double getShift() {
        return _shift;
    }

    public String getType() {
        return "ShiftedLogNormal";
    }

    public String[] getParamNames() {
        return new String[] {"MeanLn", "StDvLn", "Shift"};
    }

    public double[] getParamVals() {
        return new double[] {getMeanOfLn(), getStdvOfLn(), getShift()};
    }

    public void setParamVals(double[] vals) {
        // Values are taken in the order of getParamNames: mean and stdv of ln, shift.
        if (vals.length != getParamVals().length) {
            throw new IllegalArgumentException(
                    "Improper number of parameters for "
                            + this.getClass().getName()
                            + ". "
                            + vals.length
                            + " were provided but "
                            + getParamVals().length
                            + " were expected");
        }
        setMeanOfLn(vals[0]);
        setStdvOfLn(vals[1]);
        setShift(vals[2]);
    }

    public Object clone() {
        ShiftedLogNormalDist clonedDist = (ShiftedLogNormalDist) super.clone();
        return clonedDist;
    }

    /**
     * Reads key:value lines until the ShiftedLogNormalDistEnd marker or end of stream.
     */
    public void read(BufferedReader reader) {
        try {
            String line = reader.readLine();
            while (line != null) {
                if (line.length() == 0) {
                    line = reader.readLine();
                    continue;
                }
                String type = StringUtil.getFirstToken(line, ":");
                String param = StringUtil.getSecondToken(line, ":");

                if (type.equals("ShiftedLogNormalDistEnd")) {
                    return;
                } else if (type.equals("MeanOfLn")) {
                    setMeanOfLn(Double.parseDouble(param));
                } else if (type.equals("StdvOfLn")) {
                    setStdvOfLn(Double.parseDouble(param));
                } else if (type.equals("Shift")) {
                    setShift(Double.parseDouble(param));
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            System.out.println("Failed to read ShiftedLogNormalDist Data.   " + e);
            e.printStackTrace();
        }
    }

    public void write(BufferedWriter writer) {
        TextFile.writeLine(writer, "ShiftedLogNormalDistBegin");
        TextFile.writeLine(writer, "MeanOfLn:" + getMeanOfLn());
        TextFile.writeLine(writer, "StdvOfLn:" + getStdvOfLn());
        TextFile.writeLine(writer, "Shift:" + getShift());
        TextFile.writeLine(writer, "ShiftedLogNormalDistEnd");
    }

    public double getPDF(double value) {
        // At or below the shift the density is 0; the log normal would give NaN there.
        if (value <= _shift) {
            return 0.0;
        }
        return getLogNormalDist().getPDF(value - _shift);
    }

    public double getCDF(double value) {
        return getLogNormalDist().getCDF(value - _shift);
    }

    /**
     * p at or below 0 gives the shift, and p at or above 1 gives infinity.
     */
    public double invCDF(double p) {
        return getLogNormalDist().invCDF(p) + _shift;
    }

    private LogNormalDist getLogNormalDist() {
        return new LogNormalDist(_meanOfLn, _stdvOfLn);
    }
}
