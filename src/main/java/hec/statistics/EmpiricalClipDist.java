package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Empirical distribution cut to an optional minimum and maximum value, with the kept probability
 * rescaled to span 0 to 1.
 */
public class EmpiricalClipDist extends EmpiricalDist implements ClipDist
{
    //keeps each clip value and its probability in step using the unclipped distribution
    private ClipData _clip = new MyClipData();
    private class MyClipData extends ClipData
    {
        //-------//
        //METHODS//
        //-------//
        public void setMinVal(double minVal)
        {
            super.setMinVal(minVal);
            // Uses the unclipped CDF; the clipped getCDF below reads these very probabilities, so
            // calling it here would use the old clip settings.
            super.setMinProb(EmpiricalClipDist.super.getCDF(minVal));
        }

        public void setMinProb(double minProb)
        {
            super.setMinProb(minProb);
            // Keeps the value matched to the probability through the unclipped inverse CDF, for
            // the same reason.
            super.setMinVal(EmpiricalClipDist.super.invCDF(minProb));
        }

        public void setMaxVal(double maxVal)
        {
            super.setMaxVal(maxVal);
            super.setMaxProb(EmpiricalClipDist.super.getCDF(maxVal));
        }

        public void setMaxProb(double maxProb)
        {
            super.setMaxProb(maxProb);
            super.setMaxVal(EmpiricalClipDist.super.invCDF(maxProb));
        }
    }

    //------------//
    //CONSTRUCTORS//
    //------------//
    public EmpiricalClipDist() { super(); }
    
    public EmpiricalClipDist(InterpType interpType) { super(interpType); }

    public EmpiricalClipDist(double[] cumProbs, double[] values) { super(cumProbs, values); }
    
    public EmpiricalClipDist(InterpType interpType, double[] cumProbs, double[] values) { super(interpType, cumProbs, values); }

    //-------------------//
    //CLIP-UTILS METHODS//
    //-----------------//
    /**
     * Returns the <code>ClipData</code> which represents the clipping
     * settings for this distribution.
     *
     * @return the <code>ClipData</code> which represents the clipping
     * settings for this distribution.
     */
    public ClipData getClipData()
    {
        return _clip;
    }

    /**
     * Returns the names of the current clip parameters.
     * @return String[] - the clip parameter names, or an empty array if there
     * is no clip data.
     */
    public String[] getClipParamNames()
    {
        if(getClipData() == null) return new String[0];
        else return getClipData().getClipParamNames();
    }

    /**
     * Returns the values of the current clip parameters.
     * @return double[] - the clip parameter values, or an empty array if there
     * is no clip data.
     */
    public double[] getClipParamVals()
    {
        if(getClipData() == null) return new double[0];
        else return getClipData().getClipParamVals();
    }

    /**
     * Returns a summary of the clipping applied to this distribution.
     *
     * <p>If there is no clip data, then this method returns an empty
     * string.
     *
     * @param format
     * The format which should be used to represent the clip summary
     * strings.  For example: "%.4G" or "%.2f".
     *
     * @return a summary of the clipping applied to this distribution.
     */
    public String getSummaryClip(String format)
    {
        if(getClipData() == null) return "";
        else return getClipData().getSummary(format);
    }

    //-------------//
    //IO UTILITIES//
    //-----------//
    /**
     * Returns a copy of this distribution with its own copy of the clip data.
     *
     * @return a copy of this distribution.
     */
    //the return value must be cast to EmpiricalClipDist
    public Object clone()
    {
        EmpiricalClipDist clonedDist = (EmpiricalClipDist)super.clone();
        // Each copy gets its own clip data, so changing the clip of one does not change the other.
        clonedDist._clip = clonedDist.new MyClipData();
        clonedDist._clip.copyFrom(_clip);
        return clonedDist;
    }

    /**
     * Reads an EmpiricalClipDist from a BufferedReader.  Reads until the line
     * containing EmpiricalClipDistEnd.
     * <PRE>
     * Example of the format:
     * [EmpiricalClipDistBegin]
     * [InterpType:...]
     * [Entry:cumProb,value]
     * [ClipDataBegin]
     * ...
     * [ClipDataEnd]
     * [EmpiricalClipDistEnd]
     * </PRE>
     * @param r
     */
    public void read(BufferedReader r)
    {
        try
        {
            String line, type, param, param1, param2;
            // Old entries are dropped before reading; the Begin marker and any unknown line type
            // are ignored.
            clear();

            List<Double> cumList = new ArrayList<Double>();
            List<Double> valList = new ArrayList<Double>();
            line = r.readLine();
            while(line != null)
            {
                if (line.length() == 0)
                {
                    line = r.readLine();
                    continue;
                }
                // The line is split at the first colon; for Entry lines the second part holds
                // "cumProb,value".
                type = StringUtil.getFirstToken(line, ":");
                param = StringUtil.getSecondToken(line, ":");

                // Entries are buffered and added in one call only at the end marker; if the stream
                // ends first, the distribution keeps no entries.
                if(type.equals("EmpiricalClipDistEnd"))
                {
                    double[] cumProbs = new double[cumList.size()];
                    double[] values = new double[valList.size()];

                    // Both lists grow together in the Entry branch, so they always have the same
                    // length.
                    for(int i = 0; i < valList.size(); i++)
                    {
                        cumProbs[i] = cumList.get(i);
                        values[i] = valList.get(i);
                    }
                    addAll(cumProbs, values);
                    return;
                }
                else if(type.equals("InterpType"))
                {
                	// An unknown name makes valueOf throw IllegalArgumentException, and a bad
                	// number throws NumberFormatException; only IOException is caught here.
                	setInterpType(InterpType.valueOf(param));
                }
                else if(type.equals("Entry"))
                {
                    param1 = StringUtil.getFirstToken(param, ",");
                    param2 = StringUtil.getSecondToken(param, ",");
                    cumList.add(Double.parseDouble(param1));
                    valList.add(Double.parseDouble(param2));
                }
                else if(type.equals("ClipDataBegin"))
                {
                    // The clip data reads its own block, so the loop resumes after that block.
                    _clip.read(r);
                }
                line = r.readLine();
            }  //end while loop
        }  //end try statement
        catch (IOException e)
        {
            // A read failure is printed, not rethrown, leaving the distribution without the
            // buffered entries.
            System.out.println("Failed to read EmpiricalClipDist Data.   " + e);
            e.printStackTrace();
        }
    }

    public void write(BufferedWriter w)
    {
        TextFile.writeLine(w, "EmpiricalClipDistBegin");
        TextFile.writeLine(w, "InterpType:" + getInterpType().toString());
        for (int i = 0; i  < size(); i++)
        {
            // Same layout that read expects, one line per entry as Entry:cumProb,value.
            TextFile.writeLine(w, "Entry:" + getCumProb(i) + "," + getValue(i) );
        }
        _clip.write(w);
        TextFile.writeLine(w, "EmpiricalClipDistEnd");
    }

    //-------------------------//
    //DISTRIBUTION CALCULATORS//
    //-----------------------//
    public double getPDF(double value)
    {
        // Outside the clip range the density is zero.
        if((getClipData().hasMinClip() && (value < getClipData().getMinVal()))
        ||(getClipData().hasMaxClip() && (value > getClipData().getMaxVal())))
        {
                return 0.0;
        }

                double minProb = (getClipData().hasMinClip() ? getClipData().getMinProb() : 0.0);
                double maxProb = (getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1.0);
                // The density is divided by the kept probability mass; with minProb 0.1 and
                // maxProb 0.9 it grows by 1 / 0.8 = 1.25.
                double rescale = maxProb - minProb;
        return super.getPDF(value)/rescale;
    }

    public double getCDF(double value)
    {
        if((getClipData().hasMinClip() && (value < getClipData().getMinVal())))
        { return 0.0; }
        // The maximum is inclusive: at or above it the CDF is already 1.
        if((getClipData().hasMaxClip() && (value >= getClipData().getMaxVal())))
        { return 1.0; }

        double minProb = (getClipData().hasMinClip() ? getClipData().getMinProb() : 0.0);
        double maxProb = (getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1.0);
        double rescale = maxProb - minProb;
        // Shifts and scales into the clipped range: an unclipped 0.5 with 0.1 and 0.9 gives (0.5 -
        // 0.1) / 0.8 = 0.5.
        return (super.getCDF(value) - minProb)/rescale;
    }

    public double invCDF(double p)
    {
        double minProb = (getClipData().hasMinClip() ? getClipData().getMinProb() : 0.0);
        double maxProb = (getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1.0);
        double rescale = maxProb - minProb;
        // Maps p from 0..1 onto minProb..maxProb before inverting, so p = 0 gives the minimum clip
        // value; p = 0.25 with 0.1 and 0.9 looks up 0.3.
        return super.invCDF(minProb + rescale*p);
    }

    static final int COMPUTE_FLAG = 0;
}
