package hec.statistics;

import hec.statistics.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;

/**
 * Clipped variant of Log10NormalDist, with the same structure as Log10NormalB17BClipDist. Density
 * is zero outside the clip bounds, and the remaining mass is rescaled to one.
 */
public class Log10NormalClipDist extends Log10NormalDist implements ClipDist {
    /**
     * <code>_clip</code> is bound to ClipData.
     */
    private ClipData _clip = new MyClipData();
    private class MyClipData extends ClipData {

        @Override
        public void setMinVal(double minVal) {
            super.setMinVal(minVal);
            // minProb stays paired with minVal through the unclipped CDF, because this class's
            // getCDF reads the clip itself. The super setters avoid recursing into setMinProb.
            super.setMinProb(Log10NormalClipDist.super.getCDF(minVal));
        }

        @Override
        public void setMinProb(double minProb) {
            super.setMinProb(minProb);
            // Inverts an unclipped distribution built from the current log parameters. Later
            // parameter changes do not update the stored pair.
            Log10NormalDist lnd =
                new Log10NormalDist(getMeanOfLog(), getStdvOfLog());
            super.setMinVal(lnd.invCDF(minProb));
        }

        @Override
        public void setMaxVal(double maxVal) {
            super.setMaxVal(maxVal);
            // maxProb follows maxVal in the same way.
            super.setMaxProb(Log10NormalClipDist.super.getCDF(maxVal));
        }

        @Override
        public void setMaxProb(double maxProb) {
            super.setMaxProb(maxProb);
            Log10NormalDist lnd =
                new Log10NormalDist(getMeanOfLog(), getStdvOfLog());
            super.setMaxVal(lnd.invCDF(maxProb));
        }
    }

    static final int COMPUTE_FLAG = 0;

    /**
     * Creates a new instance of Log10NormalClipDist
     */
    public Log10NormalClipDist() {
    }

    /**
     * Creates a new instance of Log10NormalClipDist with specified
     * parameters.
     * @param aMeanOfLog the logarithmic mean
     * @param aStdvOfLog the logarithmic standard deviation
     */
    public Log10NormalClipDist(double aMeanOfLog, double aStdvOfLog) {
        super(aMeanOfLog, aStdvOfLog);
    }

    /**
     * Returns the ClipData entity that defines the clipping of the PDF.
     * @return A ClipData entity.
     */
    public ClipData getClipData() {
        return _clip;
    }

    /**
     * Returns the names of the clip parameters
     * @return An array of strings that name each parameter.
     */
    public String[] getClipParamNames() {
        if (getClipData() == null) {
            return new String[0];
        }
        return getClipData().getClipParamNames();
    }

    /**
     * Returns the values of the clip parameters in the order of the names
     * returned by getClipParamNames().
     * @return Array of values, one for each clip parameter.
     */
    public double[] getClipParamVals() {
        if (getClipData() == null) {
            return new double[0];
        }
        return getClipData().getClipParamVals();
    }

    /**
     * Returns a String detailing the clip parameters.
     * @param format - how to format things.
     * @return Summary of the clip parameters.
     */
    public String getSummaryClip(String format) {
        if (getClipData() == null) {
            return "";
        }
        return getClipData().getSummary(format);
    }

    /**
     * Returns a deep copy of this object
     * @return Deep copy of this object.
     */
    public Object clone() {
        Log10NormalClipDist clonedDist = (Log10NormalClipDist)super.clone();
        // The copy gets its own clip bounds.
        clonedDist._clip = clonedDist.new MyClipData();
        clonedDist._clip.copyFrom(_clip);
        return clonedDist;
    }

    /**
     * Reads distribution information from a BufferedReader text stream.  Data
     * is expected to be in the same format that was written by the write method.
     * @param reader A buffered text file reader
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

                // Reading stops at the end marker or at end of stream. The begin marker and
                // unknown keys are ignored.
                if (type.equals("Log10NormalClipDistEnd")) {
                    return;
                } else if (type.equals("MeanOfLog")) {
                    setMeanOfLog(Double.parseDouble(param));
                } else if (type.equals("StdvOfLog")) {
                    setStdvOfLog(Double.parseDouble(param));
                } else if (type.equals("Parametrization")) {
                    setParametrizationName(param);
                } else if (type.equals("ClipDataBegin")) {
                    // The ClipData reads the clip block from the same stream.
                    _clip.read(reader);
                }
                line = reader.readLine();
            }
        } catch (java.io.IOException e) {
            System.out.println("Failed to read Log10NormalClipDist Data.   "
                + e);
            e.printStackTrace();
        }
    }

    /**
     * Writes distribution information to a BufferedWriter text stream.
     * @param writer A buffered text writer.
     */
    public void write(BufferedWriter writer) {
        // These are the same markers as Log10NormalB17BClipDist, so the text alone does not show
        // which base distribution was written.
        hec.statistics.util.TextFile.writeLine(writer, "Log10NormalClipDistBegin");
        hec.statistics.util.TextFile.writeLine(writer, "MeanOfLog:" + getMeanOfLog());
        hec.statistics.util.TextFile.writeLine(writer, "StdvOfLog:" + getStdvOfLog());
        hec.statistics.util.TextFile.writeLine(writer, "Parametrization:" +
            getParametrizationName());
        _clip.write(writer);
        hec.statistics.util.TextFile.writeLine(writer, "Log10NormalClipDistEnd");
    }

    /**
     * Returns the value for the probability density function (PDF) for the
     * given independent variable value.
     * @param value independent variable value.
     * @return dependent PDF value.
     */
    public double getPDF(double value) {
        // Density is zero outside the clip range, but a value exactly on a bound keeps its
        // density.
        if ((getClipData().hasMinClip() && value < getClipData().getMinVal())
            || (getClipData().hasMaxClip() && value > getClipData().getMaxVal())) {
            return 0.0f;
        }
        double minProb = getClipData().hasMinClip() ? getClipData().getMinProb() : 0.0f;
        double maxProb = getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1.0f;
        // This is the probability mass between the bounds. Example: bounds 0.2 and 0.7 give 0.5,
        // which doubles the unclipped density.
        double rescale = maxProb - minProb;

        return super.getPDF(value) / rescale;
    }

    /**
     * Returns the value for the cumulative distribution function (CDF) for the
     * given independent variable value.
     * @param value independent variable value.
     * @return dependent CDF value.
     */
    public double getCDF(double value) {
        // A value equal to maxVal already reaches CDF 1.
        if (getClipData().hasMinClip() && value < getClipData().getMinVal()) {
            return 0.0f;
        } else if (getClipData().hasMaxClip() && value >= getClipData().getMaxVal()) {
            return 1.0f;
        }
        double minProb = getClipData().hasMinClip() ? getClipData().getMinProb() : 0.0f;
        double maxProb = getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1.0f;
        double rescale = maxProb - minProb;

        // Example: an unclipped CDF of 0.45 with bounds 0.2 and 0.7 gives 0.25 / 0.5 = 0.5.
        return (super.getCDF(value) - minProb) / rescale;
    }

    /**
     * Returns the value of the independent variable for a given
     * dependent probability value of the cumulative distribution function.
     * @param p dependent probability 0 &lt;= p &lt;= 1.
     * @return independent variable value.
     */
    public double invCDF(double p) {
        Log10NormalDist lnd = new Log10NormalDist(getMeanOfLog(), getStdvOfLog());
        double minProb = getClipData().hasMinClip() ? getClipData().getMinProb() : 0.0f;
        double maxProb = getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1.0f;
        double rescale = maxProb - minProb;
        // p in [0, 1] is mapped into [minProb, maxProb] before inverting. Example: p 0.5 with
        // bounds 0.2 and 0.7 inverts 0.45.
        return lnd.invCDF(minProb + p * rescale);
    }
}
