/*
 * Holds optional lower and upper clipping bounds, each as a flag, a value and a probability. The
 * flags decide which bounds appear in the parameter names, the values and the summary, always Min
 * before Max, so those arrays match index for index. The probabilities appear in the summary and
 * in clone and copyFrom, but write and read handle only flags and values, so after a read the
 * probabilities keep whatever the object already held.
 */
package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.text.DecimalFormat;

public class ClipData
        implements Cloneable {

    /**
     * Defaults mean no clipping: infinite bounds, lower probability 0, upper probability 1.
     */
    private boolean _minClip    = false;
    private double  _minVal     = Double.NEGATIVE_INFINITY;
    /**
     * The summary shows this as a percentage below the minimum, and the upper probability as 100
     * minus its percentage, the share above the maximum.
     */
    private double  _minProb    = 0.0;
    private boolean _maxClip    = false;
    private double  _maxVal     = Double.POSITIVE_INFINITY;
    private double  _maxProb    = 1.0;

    public ClipData() {
    }

    public void setMinClip(boolean minClip) {
        _minClip = minClip;
    }

    public boolean hasMinClip() {
        return _minClip;
    }

    public void setMinVal(double minVal) {
        _minVal = minVal;
    }

    public double getMinVal() {
        return _minVal;
    }

    public void setMinProb(double minProb) {
        _minProb = minProb;
    }

    public double getMinProb() {
        return _minProb;
    }

    public void setMaxClip(boolean maxClip) {
        _maxClip = maxClip;
    }

    public boolean hasMaxClip() {
        return _maxClip;
    }

    public void setMaxVal(double maxVal) {
        _maxVal = maxVal;
    }

    public double getMaxVal() {
        return _maxVal;
    }

    public void setMaxProb(double maxProb) {
        _maxProb = maxProb;
    }

    public double getMaxProb() {
        return _maxProb;
    }

    public String[] getClipParamNames() {
        // The count sizes the array exactly; with both flags set it is 2 and Min fills index 0.
        int nParam = 0;
        nParam += hasMinClip() ? 1 : 0;
        nParam += hasMaxClip() ? 1 : 0;

        String[] pNames = new String[nParam];
        int idx = 0;
        if (hasMinClip()) {
            pNames[idx++] = "Min";
        }
        if (hasMaxClip()) {
            pNames[idx++] = "Max";
        }
        return pNames;
    }

    public double[] getClipParamVals() {
        int nParam = 0;
        nParam += hasMinClip() ? 1 : 0;
        nParam += hasMaxClip() ? 1 : 0;

        double[] pVals = new double[nParam];
        int idx = 0;
        if (hasMinClip()) {
            pVals[idx++] = getMinVal();
        }
        if (hasMaxClip()) {
            pVals[idx++] = getMaxVal();
        }
        return pVals;
    }

    /**
     * With format "%.1f", Min at 5 with probability 0.25 and Max at 20 with probability 0.75, this
     * returns "Min=5.0(25%),Max=20.0(25%)".
     */
    public String getSummary(String format) {

        String[] pNames = getClipParamNames();
        double[] pVals = getClipParamVals();

        // No flag set gives an empty array, hence the fixed text.
        if (pNames == null || pNames.length == 0) {
            return "No clipping";
        }

        DecimalFormat df = new DecimalFormat("##.##");

        String summary = "";
        for (int i = 0; i < pNames.length; i++) {
            summary = summary + pNames[i] + "=" + String.format(format, pVals[i]);
            if (pNames[i].equals("Min")) {
                summary = summary + "(" + df.format(getMinProb() * 100.0) + "%)";
            }
            if (pNames[i].equals("Max")) {
                summary = summary + "(" + df.format(100.0 - getMaxProb() * 100.0) + "%)";
            }
            summary = summary + (i < pNames.length-1 ? "," : "");

        }
        return summary;

    }


    @Override
    public Object clone() {
        try {
            // Every field is a primitive, so the copy shares no state with this object.
            ClipData clonedData = (ClipData)super.clone();
            clonedData.setMinClip(hasMinClip());
            clonedData.setMinVal(getMinVal());
            clonedData.setMinProb(getMinProb());
            clonedData.setMaxClip(hasMaxClip());
            clonedData.setMaxVal(getMaxVal());
            clonedData.setMaxProb(getMaxProb());
            return clonedData;
        } catch (CloneNotSupportedException e) {
            System.out.println("Error: Clone not supported");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the flags, values and probabilities of clip as they are, without recomputing one from
     * the other.
     */
    void copyFrom(ClipData clip) {
        // Unlike read, this also carries over both probabilities.
        _minClip = clip._minClip;
        _minVal = clip._minVal;
        _minProb = clip._minProb;
        _maxClip = clip._maxClip;
        _maxVal = clip._maxVal;
        _maxProb = clip._maxProb;
    }

    public void read(BufferedReader reader) {
        try {
            String type;
            String param;

            // Blank lines are skipped and the loop ends at ClipDataEnd or at end of stream; a
            // value that does not parse throws NumberFormatException, which is not caught.
            String line = reader.readLine();
            while (line != null) {
                if (line.length() == 0) {
                    line = reader.readLine();
                    continue;
                }
                type = StringUtil.getFirstToken(line, ":");
                param = StringUtil.getSecondToken(line, ":");

                if (type.equals("ClipDataEnd")) {
                    return;
                }

                // Any other key, including ClipDataBegin, is ignored.
                if (type.equals("MinClip")) {
                    setMinClip(Boolean.parseBoolean(param));
                } else if (type.equals("MinVal")) {
                    setMinVal(Double.parseDouble(param));
                } else if (type.equals("MaxClip")) {
                    setMaxClip(Boolean.parseBoolean(param));
                } else if (type.equals("MaxVal")) {
                    setMaxVal(Double.parseDouble(param));
                }

                line = reader.readLine();
            }
        } catch (IOException e) {
            System.out.println("Failed to read ClipData Data.   " + e);
            e.printStackTrace();
        }
    }

    /**
     * The probabilities are not written, so they cannot be recovered by read.
     */
    public void write(BufferedWriter writer) {
        TextFile.writeLine(writer, "ClipDataBegin");
        TextFile.writeLine(writer, "MinClip:" + hasMinClip());
        TextFile.writeLine(writer, "MinVal:" + getMinVal());
        TextFile.writeLine(writer, "MaxClip:" + hasMaxClip());
        TextFile.writeLine(writer, "MaxVal:" + getMaxVal());
        TextFile.writeLine(writer, "ClipDataEnd");
    }

}
