/*
 * Models a uniform distribution cut off at optional lower and upper clip points. An inner ClipData
 * keeps each clip's value and cumulative probability in step through the unclipped uniform CDF and
 * its inverse, using the bounds in force when a clip is set, so bounds changed later leave stored
 * clip pairs as they were. getPDF, getCDF and invCDF rescale over the probability band between the
 * clips.
 */
package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 *  Uniform distribution with up to two clip points
 */
public class UnifClipDist extends UnifDist implements ClipDist {

    /**
     * Inner instance tied to this distribution, so its setters read this object's bounds.
     */
    private ClipData _clip = new MyClipData();
    private class MyClipData extends ClipData {
        /**
         * Calls UnifDist's getCDF rather than the clipped override, so the stored probability is
         * unclipped; with left 0 and right 10, a min of 2 stores 0.2.
         */
        public void setMinVal(double min) {
            super.setMinVal(min);
            super.setMinProb(UnifClipDist.super.getCDF(min));
        }

        /**
         * A fresh UnifDist inverts the probability without the clipped invCDF override; minProb
         * 0.2 on bounds 0 to 10 gives a min value of 2.
         */
        public void setMinProb(double minProb) {
            super.setMinProb(minProb);
            UnifDist ud = new UnifDist(UnifClipDist.this.getLeft(), UnifClipDist.this.getRight());
            super.setMinVal(ud.invCDF(minProb));
        }

        public void setMaxVal(double maxVal) {
            // Same pairing for the upper clip: a max of 8 on bounds 0 to 10 stores 0.8.
            super.setMaxVal(maxVal);
            super.setMaxProb(UnifClipDist.super.getCDF(maxVal));
        }

        public void setMaxProb(double maxProb) {
            super.setMaxProb(maxProb);
            UnifDist ud = new UnifDist(UnifClipDist.this.getLeft(), UnifClipDist.this.getRight());
            super.setMaxVal(ud.invCDF(maxProb));
        }
    }

    public UnifClipDist() {
    }

    public UnifClipDist(double left, double right) {
        super(left, right);
    }

    // ClipDist methods: delegate to _clip
    public ClipData getClipData() {
        return _clip;
    }

    public String[] getClipParamNames() {
        // Empty results stand for no clip data; _clip itself is assigned at construction.
        if (getClipData() == null) {
            return new String[0];
        } else {
            return getClipData().getClipParamNames();
        }
    }

    public double[] getClipParamVals() {
        if (getClipData() == null) {
            return new double[0];
        } else {
            return getClipData().getClipParamVals();
        }
    }

    public String getSummaryClip(String format) {
        if (getClipData() == null) {
            return "";
        } else {
            return getClipData().getSummary(format);
        }
    }

    // Cloning
    public Object clone() {
        UnifClipDist clonedDist = (UnifClipDist) super.clone();
        // The clip data is copied into one bound to the clone, so the two distributions do not share
        // one mutable ClipData.
        clonedDist._clip = clonedDist.new MyClipData();
        clonedDist._clip.copyFrom(_clip);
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
                if (type.equals("UnifClipDistEnd")) {
                    return;
                } else if (type.equals("Left")) {
                    setLeft(Double.parseDouble(param));
                } else if (type.equals("Right")) {
                    setRight(Double.parseDouble(param));
                } else if (type.equals("ClipDataBegin")) {
                    // Hands the shared reader to the clip data for its nested block; scanning here
                    // then continues from wherever that read stopped.
                    _clip.read(reader);
                }
                //Read next line
                line = reader.readLine();
            }
        } catch (IOException e) {
            // Read failures are printed and swallowed, leaving the fields as parsed so far.
            System.out.println("Failed to read UnifClipDist Data.   " + e);
            e.printStackTrace();
        }
    }

    public void write(BufferedWriter writer) {
        // Bounds are written before the clip block, so read sets them first.
        TextFile.writeLine(writer, "UnifClipDistBegin");
        TextFile.writeLine(writer, "Left:" + getLeft());
        TextFile.writeLine(writer, "Right:" + getRight());
        _clip.write(writer);
        TextFile.writeLine(writer, "UnifClipDistEnd");
    }


    // PDF, CDF, and inverse CDF
    public double getPDF(double value) {
        // if outside of minClip, maxClip--return zero density; else
        // compute base code density and divide by probability covered between minClip and maxClip
        if ((getClipData().hasMinClip() && value < getClipData().getMinVal())
                || (getClipData().hasMaxClip() && value > getClipData().getMaxVal())) {
            return 0.0;
        } else {
            // Absent clips count as probabilities 0 and 1, giving rescale 1 and the plain density;
            // clips at 2 and 8 on bounds 0 to 10 give 0.1 / 0.6, about 0.167.
            double minProb = getClipData().hasMinClip() ? getClipData().getMinProb() : 0.0;
            double maxProb = getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1.0;
            double rescale = maxProb - minProb;
            return super.getPDF(value) / rescale;
        }
    }

    public double getCDF(double value) {
        if (getClipData().hasMinClip() && value < getClipData().getMinVal()) {
            return 0.0;
        } else if (getClipData().hasMaxClip() && value >= getClipData().getMaxVal()) {
            return 1.0;
        } else {
            double minProb = getClipData().hasMinClip() ? getClipData().getMinProb() : 0.0;
            double maxProb = getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1.0;
            double rescale = maxProb - minProb;
            // Value 5 with clip probabilities 0.2 and 0.8 gives (0.5 - 0.2) / 0.6 = 0.5.
            return (super.getCDF(value) - minProb) / rescale;
        }
    }

    public double invCDF(double p) {
        UnifDist ud = new UnifDist(getLeft(), getRight());
        double minProb = getClipData().hasMinClip() ? getClipData().getMinProb() : 0.0;
        double maxProb = getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1.0;
        double rescale = maxProb - minProb;
        // p is mapped linearly onto the clip band and inverted unclipped: p 0.5 becomes 0.2 + 0.5
        // * 0.6 = 0.5, which returns 5.
        return ud.invCDF(minProb + p * rescale);
    }
    static final int COMPUTE_FLAG = 0;
}
