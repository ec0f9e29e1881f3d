/*
 * Models a normal distribution truncated to optional lower and upper limits, each stored in a
 * ClipData together with its probability under the unclipped NormalDist. The inner MyClipData
 * keeps each limit's value and probability paired, deriving one from the other with the current
 * mean and stdv. Later setMean or setStdv calls do not refresh them, so limits should be set after
 * the parameters. getPDF, getCDF and invCDF rescale unclipped results by maxProb - minProb. read
 * and write nest the ClipData block inside NormalClipDistBegin and NormalClipDistEnd lines.
 */
package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

public class NormalClipDist extends NormalDist implements ClipDist {
    /**
     * _clip: handles the bookkeeping for the ClipDist interface.
     */
    private ClipData _clip = new MyClipData();
    private class MyClipData extends ClipData {

        /**
         * Pairs the new value with its probability from NormalClipDist.super.getCDF, which is the
         * unclipped NormalDist CDF. Calling getCDF on the outer object would apply the clipping
         * that is being configured.
         */
        public void setMinVal(double minVal) {
            // set minVal
            super.setMinVal(minVal);
            // set prob
            super.setMinProb(NormalClipDist.super.getCDF(minVal));
        }

        public void setMinProb(double minProb) {
            //set the probability
            super.setMinProb(minProb);
            // and set the value from the new prob.
            NormalDist nd = new NormalDist(NormalClipDist.this.getMean(), NormalClipDist.this.getStdv());
            // A separate unclipped NormalDist with the outer mean and stdv turns the probability
            // into the limit value. For example, mean 0, stdv 1 and minProb 0.5 give 0.
            super.setMinVal(nd.invCDF(minProb));
        }

        /**
         * Upper-limit counterpart of setMinVal, again using the unclipped CDF.
         */
        public void setMaxVal(double maxVal) {
            // set maxVal
            super.setMaxVal(maxVal);
            // set prob
            super.setMaxProb(NormalClipDist.super.getCDF(maxVal));
        }

        public void setMaxProb(double maxProb) {
            //set the probability
            super.setMaxProb(maxProb);
            // and set the value from the new prob.
            NormalDist nd = new NormalDist(NormalClipDist.this.getMean(), NormalClipDist.this.getStdv());
            // Upper-limit counterpart of setMinProb.
            super.setMaxVal(nd.invCDF(maxProb));
        }
    }

    final static int COMPUTE_FLAG = 0;

    /**
     * The implicit super() gives mean 0 and stdv 1.
     */
    public NormalClipDist() {
    }

    public NormalClipDist(double mean, double stdv) {
        super(mean, stdv);
    }

    public ClipData getClipData() {
        return _clip;
    }

    public String[] getClipParamNames() {
        if (this.getClipData() == null)
            return new String[0];
        else
            return this.getClipData().getClipParamNames();
    }

    public double[] getClipParamVals() {
        if (this.getClipData() == null)
            return new double[0];
        else
            return this.getClipData().getClipParamVals();
    }

    public String getSummaryClip(String format) {
        if (this.getClipData() == null)
            return "";
        else
            return this.getClipData().getSummary(format);
    }

    public Object clone() {
        NormalClipDist clonedDist = (NormalClipDist) super.clone();
        // Replaces the reference copied by super.clone with a copy of the ClipData bound to the clone.
        clonedDist._clip = clonedDist.new MyClipData();
        clonedDist._clip.copyFrom(_clip);
        return clonedDist;
    }

    public void read(BufferedReader in) {
        try {
            String line = in.readLine();
            while (line != null) {
                if (line.length() == 0) {
                    line = in.readLine();
                    continue;
                }

                String type = StringUtil.getFirstToken(line, ":");
                String param = StringUtil.getSecondToken(line, ":");

                // Mean and Stdv lines are handled as in NormalDist. A ClipDataBegin line passes
                // the reader to ClipData.read, and the loop resumes after whatever lines that call
                // consumed. write emits mean and stdv ahead of the clip block.
                if (type.equals("NormalClipDistEnd"))
                    return;
                else if (type.equals("Mean"))
                    setMean(Double.parseDouble(param));
                else if (type.equals("Stdv"))
                    setStdv(Double.parseDouble(param));
                else if (type.equals("ClipDataBegin"))
                    _clip.read(in);

                line = in.readLine();
            }
        } catch (IOException e) {
            System.out.println("Failed to read NormalClipDist Data.   " + e);
            e.printStackTrace();
        }
    }

    public void write(BufferedWriter out) {
        TextFile.writeLine(out, "NormalClipDistBegin");
        TextFile.writeLine(out, "Mean:" + this.getMean());
        TextFile.writeLine(out, "Stdv:" + this.getStdv());
        _clip.write(out);
        TextFile.writeLine(out, "NormalClipDistEnd");
    }

    public double getPDF(double value) {
        // Outside an active limit the density is zero. Inside, the unclipped density is divided by
        // the retained probability mass, so minProb 0.1 and maxProb 0.9 leave a mass of 0.8 and
        // scale densities by 1.25. Equal probabilities make the divisor zero.
        if ((this.getClipData().hasMinClip()
                && (value < this.getClipData().getMinVal()))
                || (this.getClipData().hasMaxClip()
                && (value > this.getClipData().getMaxVal()))) {
            return 0D;
        } else {
            double minProb, maxProb, rescale;

            minProb = this.getClipData().hasMinClip()
                      ? this.getClipData().getMinProb() : 0D;
            maxProb = this.getClipData().hasMaxClip()
                      ? this.getClipData().getMaxProb() : 1D;

            rescale = maxProb - minProb;

            return super.getPDF(value) / rescale;
        }
    }

    @Override
    public double getCDF(double value) {
        // Values below the lower limit give 0, and values at or above the upper limit give 1, so
        // the upper limit itself already carries full probability.
        if (this.getClipData().hasMinClip()
                && (value < this.getClipData().getMinVal())) return 0D;
        if (this.getClipData().hasMaxClip()
                 && (value >= this.getClipData().getMaxVal())) return 1D;
        
        double minProb, maxProb, rescale;

        minProb = this.getClipData().hasMinClip()
                  ? this.getClipData().getMinProb() : 0D;
        maxProb = this.getClipData().hasMaxClip()
                  ? this.getClipData().getMaxProb() : 1D;

        rescale = maxProb - minProb;
        // Shifts and scales the unclipped CDF onto [0, 1]. With limits at probabilities 0.1 and
        // 0.9, an unclipped 0.3 becomes (0.3 - 0.1)/0.8 = 0.25.
        return (super.getCDF(value) - minProb) / rescale;
    }

    @Override
    public double invCDF(double p) {
        NormalDist nd = new NormalDist(this.getMean(), this.getStdv());
        double minProb, maxProb, rescale;
       
        minProb = this.getClipData().hasMinClip()? this.getClipData().getMinProb(): 0D;
        maxProb = this.getClipData().hasMaxClip()? this.getClipData().getMaxProb(): 1D;
        
        rescale = maxProb - minProb;
        
        // Maps p linearly into [minProb, maxProb] before the unclipped inverse, so p = 0.25 with
        // limits 0.1 and 0.9 asks for 0.3, reversing getCDF. p is not checked against [0, 1].
        // Without a lower limit, p = 0 still returns negative infinity.
        return nd.invCDF(minProb+p*rescale);
    }
}
