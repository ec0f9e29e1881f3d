package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Arrays;

/**
 * UnifDist
 *
 * Uniform distribution
 */
public class UnifDist extends AbstractContDist {

    public final static String NAME = "Uniform";
    private double _left;
    private double _right;

    public UnifDist() {
        this(0.0, 1.0);
    }

    public UnifDist(double left, double right) {
        // A reversed pair collapses to a single point, e.g. (5, 3) becomes (5, 5).
        if (left > right) {
            right = left;
        }
        _left = left;
        _right = right;
    }

    public UnifDist(double[] sample) {
        fitSampleData(sample);
    }

    public UnifDist(double[] sample, FittingMethod method) {
        fitSampleData(sample, method);
    }

    // Fitting methods.
    /**
     * Fits a uniform distribution with mean of a+(b-a)/2 and st.dev of
     * (b-a)/sqrt(12) to the product moments supplied.
     * @param pm the product moments to fit
     * @return false if fitting unsuccessful
     */
    public boolean fitSampleData(ProductMoments pm) {
        // On failure both bounds become NaN and false is returned.
        if (pm.getStDv() <= 0) {
            setLeft(java.lang.Double.NaN);
            setRight(java.lang.Double.NaN);
            return false;
        }
        // Since stdev = (b - a)/sqrt(12), the half-width is sqrt(3)*stdev. Example: mean 5 and
        // stdev 1 give [3.268, 6.732].
        setLeft(pm.getMean() - Math.sqrt(3.0) * pm.getStDv());
        setRight(pm.getMean() + Math.sqrt(3.0) * pm.getStDv());
        return true;
    }

    /**
     * Fits a uniform distribution with average of a+(b-a)/2 and L-scale of
     * (b-a)/6 to the linear moments supplied.
     * @param lm the linear moments to fit
     * @return false if fitting unsuccessful
     */
    public boolean fitSampleData(LinearMoments lm) {
        if (lm.getL2() <= 0) {
            setLeft(java.lang.Double.NaN);
            setRight(java.lang.Double.NaN);
            return false;
        }
        // Since L2 = (b - a)/6, the half-width is 3*L2.
        setLeft(lm.getL1() - 3.0 * lm.getL2());
        setRight(lm.getL1() + 3.0 * lm.getL2());
        return true;
    }
    
    // <editor-fold defaultstate="collapsed" desc="Auto-generated code for properties.">
    //min
    /**
     * Sets the minimum value for a uniform distribution
     */
    public void setLeft(double left) {
        _left = left;
    }

    public double getLeft() {
        return _left;
    }

    //max
    public void setRight(double right) {
        _right = right;
    }

    public double getRight() {
        return _right;
    } // </editor-fold>

    /** Returns "Uniform" */
    public String getType() {
        return UnifDist.NAME;
    }

    public String[] getParamNames() {
        return new String[]{
                    "Left", "Right"
                };
    }

    public double[] getParamVals() {
        return new double[]{
                    getLeft(), getRight()
                };
    }

    public void setParamVals(double[] vals) {
        if (vals.length != getParamVals().length) {
            throw new IllegalArgumentException("Improper number of parameters for " + getClass().getName() + ". "
                    + vals.length + " were provided but " + getParamVals().length + " were expected");
        }
        setLeft(vals[0]);
        setRight(vals[1]);
    }

    // Cloning
    public Object clone() {
        UnifDist clonedDist = (UnifDist) super.clone();
        return clonedDist;
    }

    public void read(BufferedReader reader) {
        try {
            String line = reader.readLine();
            while (line != null) {
                //Ignore blank lines.
                if (line.length() == 0) {
                    line = reader.readLine();
                    continue;
                }
                //Parse into "Type" and "Param"
                String type = StringUtil.getFirstToken(line, ":");
                String param = StringUtil.getSecondToken(line, ":");

                //If we reach the end, get out.
                if (type.equals("UnifDistEnd")) {
                    return;
                } else if (type.equals("Left")) {
                    setLeft(Double.parseDouble(param));
                } else if (type.equals("Right")) {
                    setRight(Double.parseDouble(param));
                }
                //Read next line
                line = reader.readLine();
            }
        } catch (IOException e) {
            System.out.println("Failed to read UnifDist Data.   " + e);
            e.printStackTrace();
        }
    }

    public void write(BufferedWriter writer) {
        TextFile.writeLine(writer, "UnifDistBegin");
        TextFile.writeLine(writer, "Left:" + getLeft());
        TextFile.writeLine(writer, "Right:" + getRight());
        TextFile.writeLine(writer, "UnifDistEnd");
    }

    // PDF, CDF, and inverse CDF
    public double getPDF(double value) {
        // Density is 0 outside either bound, so the closed interval, the maximum likelihood fit's
        // sample minimum and maximum included, has density 1/(right - left).
        if (value < _left) {
            return 0.0;
        } else {
            if (value > _right) {
                return 0.0;
            } else {
                return 1.0 / (_right - _left);
            }
        }
    }

    public double getCDF(double value) {
        if (value <= _left) {
            return 0.0;
        } else {
            if (value >= _right) {
                return 1.0;
            } else {
                return (value - _left) / (_right - _left);
            }
        }
    }

    public double invCDF(double p) {
        if (p <= 0.0) {
            return _left;
        } else {
            if (p >= 1.0) {
                return _right;
            } else {
                // This is linear interpolation, e.g. on [2, 6], p = 0.25 gives 3.
                return (1.0 - p) * _left + p * _right;
            }
        }
    }

    // ML stuff
    public boolean fitSampleData(MaximumLikelihood ml) {
        // The copy keeps the caller's sample order intact, and an empty sample throws
        // ArrayIndexOutOfBoundsException.
        double[] sorted = new double[ml.getSample().length];
        System.arraycopy(ml.getSample(), 0, sorted, 0, sorted.length);
        Arrays.sort(sorted);
        // The maximum likelihood bounds are exactly the sample minimum and maximum.
        setLeft(sorted[0]);
        setRight(sorted[sorted.length - 1]);
        return true;
    }

    public double getLogLikelihood(double[] sample) {
        double retval = 0.0;
        for (int i = 0; i < sample.length; i++) {
            // A sample beyond either bound has density 0, so its term is negative infinity.
            retval += Math.log(getPDF(sample[i]));
        }
        return retval;
    }
}
