package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Shifted gamma distribution limited to optional lower and upper bounds. PDF, CDF and invCDF are
 * renormalised over the probability mass between the bounds.
 */
public class ShiftedGammaClipDist extends ShiftedGammaDist implements ClipDist {
    static final int COMPUTE_FLAG = 0;
    /**
     * Clip bounds are held as value and probability pairs. Setting either side recomputes the
     * other from the unclipped distribution.
     */
    private ClipData _clip = new MyClipData();
    private class MyClipData extends ClipData {
        /** Set the minimal acceptable value and update min prob. */
        public void setMinVal(double minVal) {
            super.setMinVal(minVal);
            // Uses the unclipped shifted gamma CDF. The clipped getCDF would read the clip data
            // that is being set here.
            super.setMinProb(ShiftedGammaClipDist.super.getCDF(minVal));
        }

        /** Set the minimal acceptable probability and update min val. */
        public void setMinProb(double minProb) {
            super.setMinProb(minProb);
            // A fresh unclipped distribution with the current parameters is used because this
            // object's invCDF rescales through the clip probabilities being set. The paired value
            // is fixed at this call, and later parameter changes do not update it.
            ShiftedGammaDist sgd =
                    new ShiftedGammaDist(
                            ShiftedGammaClipDist.this.getShape(),
                            ShiftedGammaClipDist.this.getScale(),
                            ShiftedGammaClipDist.this.getShift());
            super.setMinVal(sgd.invCDF(minProb));
        }

        /** Set the maximal acceptable value and update max prob. */
        public void setMaxVal(double maxVal) {
            super.setMaxVal(maxVal);
            super.setMaxProb(ShiftedGammaClipDist.super.getCDF(maxVal));
        }

        /** Set the maximal acceptable probability and update max val. */
        public void setMaxProb(double maxProb) {
            super.setMaxProb(maxProb);
            ShiftedGammaDist sgd =
                    new ShiftedGammaDist(
                            ShiftedGammaClipDist.this.getShape(),
                            ShiftedGammaClipDist.this.getScale(),
                            ShiftedGammaClipDist.this.getShift());
            super.setMaxVal(sgd.invCDF(maxProb));
        }
    }

    /** Empty constructor. */
    public ShiftedGammaClipDist() {
    }

    /** Construct from the given parameter values. */
    public ShiftedGammaClipDist(double shape, double scale, double shift) {
        super(shape, scale, shift);
    }

    /** Get the clip data. */
    public ClipData getClipData() {
        return _clip;
    }

    /** Interface method to get clip parameter value names. */
    public String[] getClipParamNames() {
        if (getClipData() == null) {
            return new String[] {};
        } else {
            return getClipData().getClipParamNames();
        }
    }

    /** Interface method to get clip parameter values. */
    public double[] getClipParamVals() {
        if (getClipData() == null) {
            return new double[] {};
        } else {
            return getClipData().getClipParamVals();
        }
    }

    /**
     * @param format A DecimalFormat specification to use for formatting numbers.
     */
    public String getSummaryClip(String format) {
        if (getClipData() == null) {
            return "";
        } else {
            return getClipData().getSummary(format);
        }
    }

    public Object clone() {
        ShiftedGammaClipDist clonedDist = (ShiftedGammaClipDist) super.clone();
        clonedDist._clip = clonedDist.new MyClipData();
        clonedDist._clip.copyFrom(_clip);
        return clonedDist;
    }

    /** Sets fields to previously saved values. */
    public void read(BufferedReader reader) {
        try {
            String line;
            line = reader.readLine();
            while (line != null) {
                if (line.length() == 0) {
                    line = reader.readLine();
                    continue;
                }
                String type = StringUtil.getFirstToken(line, ":");
                String param = StringUtil.getSecondToken(line, ":");

                if (type.equals("ShiftedGammaClipDistEnd")) {
                    return;
                } else if (type.equals("Shape")) {
                    setShape(Double.parseDouble(param));
                } else if (type.equals("Scale")) {
                    setScale(Double.parseDouble(param));
                } else if (type.equals("Shift")) {
                    setShift(Double.parseDouble(param));
                } else if (type.equals("ClipDataBegin")) {
                    _clip.read(reader);
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            System.out.println("Failed to read ShiftedGammaClipDist Data.   " + e);
             e.printStackTrace();
        }
    }

    /** Saves values of fields for later recreation. */
    public void write(BufferedWriter writer) {
        TextFile.writeLine(writer, "ShiftedGammaClipDistBegin");
        TextFile.writeLine(writer, "Shape:" + getShape());
        TextFile.writeLine(writer, "Scale:" + getScale());
        TextFile.writeLine(writer, "Shift:" + getShift());
        // Parameters are written ahead of the clip block, so on reading they are restored before
        // any clip setter that derives values from them.
        _clip.write(writer);
        TextFile.writeLine(writer, "ShiftedGammaClipDistEnd");
    }

    /** Probability density for the given parameters, adjusted for clipping. */
    public double getPDF(double value) {
        if ((getClipData().hasMinClip() && value < getClipData().getMinVal())
                || (getClipData().hasMaxClip() && value > getClipData().getMaxVal())) {
            return 0.0;
        } else {
            // Get the clipped probabilities
            double minProb = getClipData().hasMinClip() ? getClipData().getMinProb() : 0.0;
            double maxProb = getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1.0;
            // This is the probability mass kept between the bounds. Example: minProb 0.1 and
            // maxProb 0.9 give 0.8, so densities inside the bounds are multiplied by 1.25. Equal
            // probabilities give a zero divisor.
            double rescale = (maxProb - minProb);

            // Return the rescaled density function value
            return super.getPDF(value) / rescale;
        }
    }

    /** Cumulative probability for the given parameters, adjusted for clipping. */
    public double getCDF(double value) {
        // Below minVal the result is 0, and at or above maxVal it is 1. The upper test here is
        // inclusive, unlike in getPDF.
        if (getClipData().hasMinClip() && value < getClipData().getMinVal()) {
            return 0.0;
        } else if (getClipData().hasMaxClip() && value >= getClipData().getMaxVal()) {
            return 1.0;
        } else {
            // Get the clipped probabilities
            double minProb = getClipData().hasMinClip() ? getClipData().getMinProb() : 0.0;
            double maxProb = getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1.0;
            // Example: with minProb 0.1 and maxProb 0.9, an unclipped CDF of 0.3 becomes (0.3 -
            // 0.1) / 0.8 = 0.25.
            double rescale = (maxProb - minProb);

            // Return the rescaled probability
            return (super.getCDF(value) - minProb) / rescale;
        }
    }

    /** Value corresponding to a specified cumulative probability. */
    public double invCDF(double p) {
        ShiftedGammaDist sgd = new ShiftedGammaDist(getShape(), getScale(), getShift());
        // Get the clipped probabilities
        double minProb = getClipData().hasMinClip() ? getClipData().getMinProb() : 0.0;
        double maxProb = getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1.0;
        double rescale = (maxProb - minProb);

        // Maps p from [0, 1] onto [minProb, maxProb] before inverting. Example: p 0.25 with bounds
        // 0.1 and 0.9 looks up 0.3, which inverts the getCDF example.
        return sgd.invCDF(minProb + p * rescale);
    }
}
