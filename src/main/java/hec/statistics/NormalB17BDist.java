/*
 * Models a normal distribution by mean and standard deviation, which are set directly, fitted from
 * product moments or fitted from linear moments, with setStdv flooring the spread at MIN_STDV.
 * getCDF and invCDF standardize and hand off to StandardNormalDistribution. getCDF complements the
 * result it gets back, and invCDF complements p before the call. getPDF is a finite difference of
 * getCDF. The two confidence-limit methods add a sample-size correction to a quantile and solve
 * the same relation back for a probability. read and write exchange the two parameters as Mean:
 * and Stdv: lines closed by NormalDistEnd.
 */
package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Normal distribution whose CDF and inverse CDF are evaluated through the standard normal distribution.
 */

public class NormalB17BDist extends AbstractContDist {

    /**
     * Floor for the standard deviation: setStdv raises anything at or below it to this value, and
     * both fits reject moments that give less.
     */
    private static final double MIN_STDV = 0.00001;

    public static final String NAME = "Normal";
    private double _mean, _stdv;

    public NormalB17BDist() {
        this(0, 1);
    }

    public NormalB17BDist(double mean, double stdv) {
        setMean(mean);
        setStdv(stdv);
    }

    public NormalB17BDist(double sample[]) {
        fitSampleData(sample);
    }

    public NormalB17BDist(double[] sample, FittingMethod method) {
        fitSampleData(sample, method);
    }

    @Override
    public boolean fitSampleData(ProductMoments pm) {
        // A spread under the floor cannot be fitted, so mean and stdv become NaN. NaN passes
        // through setStdv unclamped because NaN <= MIN_STDV is false.
        if (pm.getStDv() < MIN_STDV) {
            setMean(Double.NaN);
            setStdv(Double.NaN);
            return false;
        } else {
            setMean(pm.getMean());
            setStdv(pm.getStDv());
            return true;
        }
    }

    /**
     * Fits this distribution to the given linear moments using the method of linear moments.
     *
     * @param lm The LinearMoments of the sample to which this distribution is to be optimally fitted.
     * @return True if fitting was successful or false if it wasn't.
     */
    @Override
    public boolean fitSampleData(LinearMoments lm) {
        final double sqrtPi = 1.772453850905516;
        // For a normal distribution the second L-moment is stdv divided by the square root of pi,
        // so L2 = 2 gives stdv ≈ 3.545. The mean is L1.
        double stdv = sqrtPi * lm.getL2();

        if (stdv < MIN_STDV) {
            setMean(Double.NaN);
            setStdv(Double.NaN);
            return false;
        } else {
            setMean(lm.getL1());
            setStdv(stdv);
            return true;
        }
    }

    public void setMean(double mean) {
        _mean = mean;
    }

    public double getMean() {
        return _mean;
    }

    public void setStdv(double stdv) {
        // Zero and negative requests also become 0.00001, so getCDF and getPDF never divide by
        // zero.
        if (stdv <= MIN_STDV)
            stdv = MIN_STDV;
        _stdv = stdv;
    }

    public double getStdv() {
        return _stdv;
    }

    public String getType() {
        return NAME;
    }

    @Override
    public String[] getParamNames() {
        String names[] = {"Mean", "StDv"};
        return names;
    }

    @Override
    public double[] getParamVals() {
        double vals[] = {getMean(), getStdv()};
        return vals;
    }

    @Override
    public void setParamVals(double[] vals) {
        // Expects exactly two values, mean then stdv, in the order of getParamNames.
        if (vals.length != getParamVals().length)
            throw new IllegalArgumentException("Improper number of parameters for " + getClass().getName() + ". " +
                    vals.length + " were provided but " + getParamVals().length + " were expected");

        setMean(vals[0]);
        setStdv(vals[1]);

    }

    public Object clone() {
        NormalB17BDist clonedDist = (NormalB17BDist) super.clone();
        return clonedDist;
    }

    public void read(BufferedReader in) {
        try {
            // Reads until a NormalDistEnd line or the end of the stream, skipping blank lines and
            // unknown keys such as NormalDistBegin. Keys match case-sensitively, so the stream
            // must say Stdv, not StDv as in getParamNames. Only IOException is caught, so a
            // malformed number throws NumberFormatException to the caller.
            String line = in.readLine();
            while (line != null) {
                if (line.length() == 0) {
                    line = in.readLine();
                    continue;
                }

                String type = StringUtil.getFirstToken(line, ":");
                String param = StringUtil.getSecondToken(line, ":");

                if (type.equals("NormalDistEnd")) {
                    return;
                } else if (type.equals("Mean")) {
                    setMean(Double.parseDouble(param));
                } else if (type.equals("Stdv")) {
                    setStdv(Double.parseDouble(param));
                }

                line = in.readLine();
            }
        } catch (IOException e) {
            System.out.println("Failed to read NormalDist Data.   " + e);
            e.printStackTrace();
        }
    }



    public void write(BufferedWriter out) {
        TextFile.writeLine(out, "NormalDistBegin");
        // Concatenating a double writes text that Double.parseDouble turns back into the same
        // value, so write followed by read restores both parameters.
        TextFile.writeLine(out, "Mean:" + getMean());
        TextFile.writeLine(out, "Stdv:" + getStdv());
        TextFile.writeLine(out, "NormalDistEnd");
    }

    // numerical derivative of the CDF over a small interval around value
    public double getPDF(double value) {
        // Central difference over a width of DX standard deviations, so the step scales with the
        // spread. With stdv 2 the points lie 0.00001 either side of value and the divisor is
        // 0.00002.
        final double DX = 0.00001;
        double valueL = value - getStdv() * 0.5 * DX;
        double valueR = value + getStdv() * 0.5 * DX;
        return (getCDF(valueR) - getCDF(valueL)) / (getStdv() * DX);
    }
    
    @Override
    public double getCDF(double value) {
        // Infinite arguments are answered directly because standardizing them would give infinite
        // deviates.
        if(value==java.lang.Double.POSITIVE_INFINITY) return 1.0;
        if(value==java.lang.Double.NEGATIVE_INFINITY) return 0.0;
        double normalDeviate = (value - getMean()) / getStdv();
        return 1D - StandardNormalDistribution.getDistribution(normalDeviate);
    }
    
    @Override
    public double invCDF(double p) {
        // Probabilities at or beyond the ends map to the infinite tails instead of reaching
        // getDeviate.
        if(p<=0) return java.lang.Double.NEGATIVE_INFINITY;
        if(p>=1) return java.lang.Double.POSITIVE_INFINITY;
        double normalDeviate = StandardNormalDistribution.getDeviate(1D - p);
        return getMean() + getStdv() * normalDeviate;
    }

    public double getConfidenceLimitInvCDF(double p, double confidenceLevel, int sampleSize) {
        // Both deviates use the same 1 - x convention as invCDF.
        double normalDeviate = StandardNormalDistribution.getDeviate(1D - p);
        double confDeviate = StandardNormalDistribution.getDeviate(1D - confidenceLevel);

        // The coefficient is a root of a quadratic in the two deviates with a sample-size
        // correction. For confDeviate 1.645 and sampleSize 10, a = 1 - 2.706/18 ≈ 0.850.
        // sampleSize must exceed 1 because 2n - 2 is zero at n = 1, and the square root needs
        // normalDeviate² >= a·b.
        double a = 1D - (confDeviate * confDeviate) / (2D * sampleSize - 2D);
        double b = (normalDeviate * normalDeviate) - (confDeviate * confDeviate) / sampleSize;
        double k = Math.sqrt((normalDeviate * normalDeviate) - (a * b));

        // The sign of confDeviate chooses which root of the quadratic is taken.
        double confCoeff = (normalDeviate + Math.signum(confDeviate) * k) / a;

        return getMean() + getStdv() * confCoeff;

    }

    public double getConfidenceLimitCDF(double value, double confidenceLevel, int sampleSize) {
        // Works the other way from getConfidenceLimitInvCDF. Taking c as the standardized value,
        // it solves the same quadratic for the deviate and keeps the root c - s·sqrt((1 - a)c² +
        // confDeviate²/sampleSize), where s is the sign of confDeviate.
        double confCoeff = (value - getMean()) / getStdv();
        double confDeviate = StandardNormalDistribution.getDeviate(1D - confidenceLevel);

        double a = 1D - (confDeviate * confDeviate) / (2D * sampleSize - 2D);
        double normalDeviate = confCoeff - Math.signum(confDeviate) * Math.sqrt((1D - a) * (confCoeff * confCoeff) + (confDeviate * confDeviate) / sampleSize);

        return 1D - StandardNormalDistribution.getDistribution(normalDeviate);

    }
}
