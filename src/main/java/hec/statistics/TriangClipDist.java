/*
 * Extends the triangular distribution with optional lower and upper clipping, rescaling the
 * probability mass that remains so the clipped distribution still spans 0 to 1. The inner
 * clip-data class keeps each clip value paired with its probability, deriving one from the other
 * through the unclipped triangular CDF or inverse CDF. getPDF, getCDF and invCDF all read the
 * minimum and maximum probabilities from that object, using 0 and 1 for a side with no clip. read
 * and write use a Begin/End block holding Left, Peak and Right lines followed by a nested
 * clip-data block.
 */
package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * TriangClipDist is a TriangDist that provides clipping at upper and
 * lower ranges.
 */
public class TriangClipDist extends TriangDist implements ClipDist{

   //ClipData
   private ClipData _clip = new MyClipData();

    private class MyClipData extends ClipData {
        public MyClipData() {}

        /**
         * Sets the minimum clip value and the matching minimum probability
         * from the unclipped triangular distribution.
         */
        public void setMinVal(double minVal) {
            super.setMinVal(minVal);
            // Calls the outer class's inherited getCDF rather than the clipped one, because the
            // clipped CDF itself depends on these probabilities.
            super.setMinProb(TriangClipDist.super.getCDF(minVal));
        }

        /**
         * Sets the minimum clip probability and the matching minimum value
         * from the unclipped triangular distribution.
         */
        public void setMinProb(double minProb) {
            super.setMinProb(minProb);
            // Builds a fresh unclipped TriangDist because the outer invCDF would map the
            // probability through the current clip range.
            TriangDist td = new TriangDist(TriangClipDist.this.getLeft(), TriangClipDist.this.getPeak(),
                    TriangClipDist.this.getRight());
            // Calls the ClipData setter, not the override in this class, so deriving the value
            // from the probability cannot recurse back into setMinVal.
            super.setMinVal(td.invCDF(minProb));
        }

        /**
         * Sets the maximum clip value and the matching maximum probability
         * from the unclipped triangular distribution.
         */
        public void setMaxVal(double maxVal) {
            super.setMaxVal(maxVal);
            super.setMaxProb(TriangClipDist.super.getCDF(maxVal));
        }

        /**
         * Sets the maximum clip probability and the matching maximum value
         * from the unclipped triangular distribution.
         */
        public void setMaxProb(double maxProb) {
            super.setMaxProb(maxProb);
            TriangDist td = new TriangDist(TriangClipDist.this.getLeft(), TriangClipDist.this.getPeak(),
                    TriangClipDist.this.getRight());
            super.setMaxVal(td.invCDF(maxProb));
        }

    }

/**
 * Constructor
 */
public TriangClipDist() {
    super();
}

/**
 * Constructor
 */
public TriangClipDist(double left, double peak, double right) {
    super(left, peak, right);
}

    public ClipData getClipData() {
        return _clip;
    }

    public String[] getClipParamNames() {
        if (this.getClipData() == null) {
            return new String[0];
        }
        return this.getClipData().getClipParamNames();
    }

    public double[] getClipParamVals() {
        if (this.getClipData() == null) {
            return new double[0];
        }
        return this.getClipData().getClipParamVals();
    }

    public String getSummaryClip(String format) {
        if (this.getClipData() == null) {
            return "";
        }
        return this.getClipData().getSummary(format);
    }

    public Object clone() {
        TriangClipDist clonedDist = (TriangClipDist)super.clone();
        // Recreates the clip data through the clone so its inner-class link points at the clone's
        // left, peak and right; copyFrom then copies over the clip settings.
        clonedDist._clip = clonedDist.new MyClipData();
        clonedDist._clip.copyFrom(_clip);
        return clonedDist;
    }

    public void read(BufferedReader reader) {
        try {
            String line;
            String type, param;

            line = reader.readLine();
            while (line != null) {
                if (line.length() == 0) {
                    line = reader.readLine();
                    continue;
                }
                type = StringUtil.getFirstToken(line, ":");
                param = StringUtil.getSecondToken(line, ":");
                if (type.equals("TriangClipDistEnd")) {
                    break;
                } else if (type.equals("Left")) {
                    this.setLeft(Double.parseDouble(param));
                } else if (type.equals("Peak")) {
                    this.setPeak(Double.parseDouble(param));
                } else if (type.equals("Right")) {
                    this.setRight(Double.parseDouble(param));
                } else if (type.equals("ClipDataBegin")) {
                    // Hands the reader to the clip data so it can parse the nested clip block;
                    // lines with keys not listed here are skipped.
                    _clip.read(reader);
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            // The IOException is printed and swallowed, leaving any fields already set by earlier
            // lines in place.
            System.out.println("Failed to read TriangClipDist Data.   " + e);
            e.printStackTrace();
        }
    }

    public void write(BufferedWriter writer) {
        TextFile.writeLine(writer, "TriangClipDistBegin");
        TextFile.writeLine(writer, "Left:" + this.getLeft());
        TextFile.writeLine(writer, "Peak:" + this.getPeak());
        TextFile.writeLine(writer, "Right:" + this.getRight());
        _clip.write(writer);
        TextFile.writeLine(writer, "TriangClipDistEnd");
    }

    public double getPDF(double value) {
        if ((getClipData().hasMinClip() && value < getClipData().getMinVal()) ||
                (getClipData().hasMaxClip() && value > getClipData().getMaxVal())) {
            return 0.;
        } else {
            double minProb = getClipData().hasMinClip() ? getClipData().getMinProb() : 0.0;
            double maxProb = getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1.0;
            double rescale = maxProb - minProb;
            // Density inside the clip range is divided by the probability mass that is kept; with
            // minProb 0.1 and maxProb 0.9 the rescale is 0.8, so the density grows by a factor of
            // 1.25.
            return super.getPDF(value) / rescale;
        }
    }

    public double getCDF(double value) {
        if ((getClipData().hasMinClip() && value < getClipData().getMinVal())) {
            return 0.;
        } else if ((getClipData().hasMaxClip() && value >= getClipData().getMaxVal())) {
            return 1.;
        } else {
            double minProb = getClipData().hasMinClip() ? getClipData().getMinProb() : 0.0;
            double maxProb = getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1.0;
            double rescale = maxProb - minProb;
            // Example: minProb 0.2, maxProb 0.7 and an unclipped CDF of 0.45 give (0.45 - 0.2) /
            // 0.5 = 0.5.
            return (super.getCDF(value) - minProb) / rescale;
        }
    }

    public double invCDF(double p) {
        TriangDist td = new TriangDist(getLeft(), getPeak(), getRight());
        double minProb = getClipData().hasMinClip() ? getClipData().getMinProb() : 0.0;
        double maxProb = getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1.0;
        double rescale = maxProb - minProb;
        // Maps p linearly into [minProb, maxProb] before taking the unclipped inverse; p 0.5 with
        // 0.2 and 0.7 looks up 0.45.
        return td.invCDF(minProb + p * rescale);
    }

    static final int COMPUTE_FLAG = 0;
}
