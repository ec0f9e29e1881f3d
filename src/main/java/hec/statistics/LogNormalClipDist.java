package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
* A LogNormal distribution with clipping.
*/
public class LogNormalClipDist
   extends LogNormalDist
   implements ClipDist {
   /**
    * The ClipData object containing all the clipping information
    */
   private ClipData _clip = new MyClipData();
   private class MyClipData extends ClipData {
      // Keeps each clip value and its probability consistent. Setting one side recomputes the
      // other from the unclipped distribution, which is reached through LogNormalClipDist.super
      // rather than this class's rescaled getCDF.
      public void setMinVal(double minVal) {
         super.setMinVal(minVal);
         super.setMinProb(LogNormalClipDist.super.getCDF(minVal));
      }
      public void setMinProb(double minProb) {
         super.setMinProb(minProb);
         //an unclipped LogNormalDist gives the value for the probability
         //without the clipping rescale of this class's invCDF
         LogNormalDist lnd = new LogNormalDist (getMeanOfLn(),getStdvOfLn());
         super.setMinVal(lnd.invCDF(minProb));
      }
      public void setMaxVal(double maxVal) {
         super.setMaxVal(maxVal);
         super.setMaxProb(LogNormalClipDist.super.getCDF(maxVal));
      }
      public void setMaxProb(double maxProb) {
         super.setMaxProb(maxProb);
         LogNormalDist lnd = new LogNormalDist (getMeanOfLn(),getStdvOfLn());
         super.setMaxVal(lnd.invCDF(maxProb));
      }
   }
   static final int COMPUTE_FLAG = 0;

   public LogNormalClipDist() { super(); };

   public LogNormalClipDist(double meanOfLn, double stdvOfLn) {
      super(meanOfLn,stdvOfLn);
   }

   /**
    * @return the ClipData object associated with this LogNormalClipDist
    */
   public ClipData getClipData() { return _clip; }

   /**
    * @return the parameter names for the ClipData that has been set to this LogNormalClipDist
    */
   public String[] getClipParamNames() {
      if(getClipData()==null)
         return new String[0];
      return getClipData().getClipParamNames();
   }

   /**
    * @return the parameter values for the ClipData that has been set to this LogNormalClipDist
    */
   public double[] getClipParamVals() {
      if(getClipData()==null)
         return new double[0];
      return getClipData().getClipParamVals();
   }

   /**
    * @return the summary of the ClipData that has been set to this LogNormalClipDist
    */
   public String getSummaryClip(String format) {
      if(getClipData()==null)
         return "";
      return getClipData().getSummary(format);

   }

   public Object clone() {
      LogNormalClipDist clonedDist = (LogNormalClipDist)super.clone();
      // Replaces the ClipData reference copied by super.clone with a copy of this distribution's
      // ClipData that computes from the clone's parameters.
      clonedDist._clip = clonedDist.new MyClipData();
      clonedDist._clip.copyFrom(_clip);
      return clonedDist;
   }

   /**
    *     Read in parameters from a BufferedReader containing the
    *     appropriately formatted text
    *     @param reader - BufferedReader for reading parameter values
    */
   public void read(BufferedReader reader) {
      try {
         String line = reader.readLine();
         while (line!=null) {
            if (line.length()==0){
               line = reader.readLine();
               continue;
            }
            String type  = StringUtil.getFirstToken(line, ":");
            String param = StringUtil.getSecondToken(line, ":");
            // The End marker is checked first. On "ClipDataBegin", the reader is handed to
            // ClipData, which consumes its own section before the loop resumes.
            if (type.equals("LogNormalClipDistEnd")){
               return;
            }
            if(type.equals("MeanOfLn"))
               setMeanOfLn(Double.parseDouble(param));
            else if (type.equals("StdvOfLn"))
               setStdvOfLn(Double.parseDouble(param));
            else if (type.equals("Parametrization"))
               setParametrizationName(param);
            else if (type.equals("ClipDataBegin"))
               _clip.read(reader);
            line = reader.readLine();
         }
      } catch (IOException e) {
         System.out.println("Failed to read LogNormalClipDist Data.   "+e);
         e.printStackTrace();
      }
   }

   /**
    *     Write out distribution parameters to a BufferedWriter object
    *     using appropriately formatted text
    *     @param writer  - BufferedWriter for writing parameter values
    */
   public void write(BufferedWriter writer) {
      TextFile.writeLine(writer,"LogNormalClipDistBegin");
      TextFile.writeLine(writer,"MeanOfLn:"+getMeanOfLn());
      TextFile.writeLine(writer,"StdvOfLn:"+getStdvOfLn());
      TextFile.writeLine(writer,"Parametrization:"+getParametrizationName());
      _clip.write(writer);
      TextFile.writeLine(writer,"LogNormalClipDistEnd");
   }

   /**
    *     Returns the value of this LogNormalClipDist's  probability
    *     density function at a given point.
    *     @param value   - point at which PDF is computed
    *     @return value of this LogNormalClipDist's  probability
    *     density function at <code>value</code>.
    */
   public double getPDF(double value) {
      // Outside the clip range the density is 0. Inside, the unclipped density is divided by the
      // retained mass. For example, with minProb 0.1 and maxProb 0.9 it is divided by 0.8, so it
      // integrates to 1.
      if (getClipData().hasMinClip() && value < getClipData().getMinVal())
         return 0;
      if (getClipData().hasMaxClip() && value > getClipData().getMaxVal())
         return 0;
      double minProb = (getClipData().hasMinClip())? getClipData().getMinProb() : 0;
      double maxProb = (getClipData().hasMaxClip())? getClipData().getMaxProb() : 1;
      double rescale = maxProb - minProb;
      return super.getPDF(value) / rescale;
   }

   /**
    *     Returns the value of this LogNormalClipDist's  cumulative
    *     distribution function at a given value.
    *     @param value   the value at which the this LogNormalClipDist's
    *     cumulative distribution function is to be evaluated
    *     @return value of this LogNormalClipDist's  cumulative
    *     distribution function at <code>value</code>.
    */
   public double getCDF(double value) {
      if (getClipData().hasMinClip() && value < getClipData().getMinVal())
         return 0;
      // The upper bound is inclusive: a value equal to maxVal already gives 1.
      if (getClipData().hasMaxClip() && value >= getClipData().getMaxVal())
         return 1;
      double minProb = (getClipData().hasMinClip())? getClipData().getMinProb() : 0;
      double maxProb = (getClipData().hasMaxClip())? getClipData().getMaxProb() : 1;
      double rescale = maxProb - minProb;
      // Rescales the unclipped CDF to [0,1]. For example, minProb 0.1, maxProb 0.9 and an
      // unclipped CDF of 0.5 give (0.5−0.1)/0.8 = 0.5.
      return (super.getCDF(value) - minProb) / rescale;
   }

   /**
    *     Returns the value of this LogNormalClipDist's  inverse
    *     cumulative distribution function at a given probability.
    *     @param p     the probability at which this LogNormalClipDist's  inverse
    *     cumulative distribution function is evaluated
    *     @return value of this LogNormalClipDist's  inverse cumulative
    *     distribution function at <code>p</code>.
    */
   public double invCDF(double p) {
      // Maps p from [0,1] onto [minProb, maxProb] of the unclipped distribution, so p = 0 returns
      // minVal. With no clips this is the plain inverse. p is not limited to [0,1].
      LogNormalDist lnd = new LogNormalDist (getMeanOfLn(),getStdvOfLn());
      double minProb = (getClipData().hasMinClip())? getClipData().getMinProb() : 0;
      double maxProb = (getClipData().hasMaxClip())? getClipData().getMaxProb() : 1;
      double rescale = maxProb - minProb;
      return lnd.invCDF(minProb + p * rescale);
   }
}
