package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Class for controlling parameters of a clipped GevDist dist which has 3 parameters.<br>
 * The Clip data allows the distribution to be clipped at minimum or maximum values. <br>
 * The remaining probability not in the clipped CDF is recomputed to fill in the rest of
 * the clipped CDF.
 *
 * @see ClipDist
 * @see GevDist
 * @see ClipData
 */

public class GevClipDist
    extends GevDist
    implements ClipDist {

  static final int COMPUTE_FLAG = 0;

  /** default constructor */
   public GevClipDist() {
   }

   /**
    * Constructs a GEV distribution with the given parameters and no clipping.
    * @param loctn double Location parametr
    * @param scale double Scale parameter
    * @param shape double dimensionless shape parameter
    * @note shape &lt; 0 produces an unbounded upper tail.
    * shape &gt; 0 produces a bounded upper tail with no lower tail.
    * shape = 0 produces a Gumbal extreme value distribution.
    */
   public GevClipDist(double loctn, double scale, double shape) {
     super(loctn, scale, shape);
   }

   /**
    * Gets the clip data for this GevClipDist
    * @return ClipData clipData
    */
   @Override
   public ClipData getClipData() {
     return _clip;
   }

   /**
    * Gets the Names of the clip parameters for this GevClipDist
    * @return String[] of clip parameter names
    */
   @Override
   public String[] getClipParamNames() {
     if(getClipData() == null) {
       return new String[0];
     }
     return getClipData().getClipParamNames();
   }

   /**
    * Gets the Values of the clip parameters for this GevClipDist
    * @return double[] of clip parameter values
    */
   @Override
   public double[] getClipParamVals() {
     if(getClipData() == null) {
       return new double[0];
     }
     return getClipData().getClipParamVals();
   }

   /**
    * Get the clip summary for this GevClipDist
    * @param format String text formatter
    * @return String summary of clip data
    */
   @Override
   public String getSummaryClip(String format) {
     if(getClipData() == null) {
       return "";
     }
     return getClipData().getSummary(format);
   }

   @Override
   public Object clone() {
     GevClipDist clonedDist = (GevClipDist)super.clone();

     clonedDist._clip = clonedDist.new MyClipData();
     clonedDist._clip.copyFrom(_clip);

     return clonedDist;
   }

  /**
   * Read in a GevClipDist distribution from a reader
   * @param reader BufferedReader
   */
  @Override
  public void read(BufferedReader reader){

    try {
      String sToken;
      String pToken;
      String line = reader.readLine();
      while (line != null) {
        if (line.length() == 0) {
          line = reader.readLine();
          continue;
        }
        sToken = StringUtil.getFirstToken(line, ":");
        pToken = StringUtil.getSecondToken(line, ":");
        if(sToken.equals("GevClipDistEnd")) return;
        if(sToken.equals("Loctn")){
          setLoctn(Double.parseDouble(pToken));
        }
        else if(sToken.equals("Scale")){
          setScale(Double.parseDouble(pToken));
        }
        else if(sToken.equals("Shape")){
          setShape(Double.parseDouble(pToken));
        }
        else if(sToken.equals("ClipDataBegin")){
          // The clip block is handed to _clip.read, which continues on the same reader. Write puts
          // the parameters first, so they are already set when the clip data is read.
          _clip.read(reader);
        }
        line = reader.readLine();
      }
    }catch (IOException ex) {
      System.out.println("Failed to read GevClipDist Data.   "+ex);
      ex.printStackTrace();
    }
  }

  /**
   * Writes the GevClipDist data in text format to the specified
   * writer.  writer: BufferedWriter
   * @param writer BufferedWriter
   */
  @Override
  public void write(BufferedWriter writer){

    TextFile.writeLine(writer,"GevClipDistBegin");

    TextFile.writeLine(writer,"Loctn:"+getLoctn());
    TextFile.writeLine(writer,"Scale:"+getScale());
    TextFile.writeLine(writer,"Shape:"+getShape());

    // The clip block sits between the parameters and the End marker, matching the order read
    // expects.
    _clip.write(writer);
    TextFile.writeLine(writer,"GevClipDistEnd");

  }

  @Override
  public double getPDF(double value) {
    // Outside the clip range the density is 0. Inside, it is divided by the probability mass kept
    // between the clips, so it still integrates to 1. Example: minProb 0.1 and maxProb 0.9 scale
    // the density by 1.25.
    if((getClipData().hasMinClip() && value < getClipData().getMinVal()) ||
       (getClipData().hasMaxClip() && value > getClipData().getMaxVal())) {
      return 0;
    }
    double minProb = getClipData().hasMinClip() ? getClipData().getMinProb() : 0;
    double maxProb = getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1;
    double rescale = maxProb - minProb;

    return (super.getPDF(value) / rescale);
  }

  @Override
  public double getCDF(double value) {
    // The unclipped CDF is rescaled from [minProb, maxProb] to [0, 1]. Example: with clips at 0.1
    // and 0.9, an unclipped CDF of 0.5 gives 0.5 and one of 0.9 gives 1.
    if(getClipData().hasMinClip() && value < getClipData().getMinVal()) {
      return 0;
    }
    else if(getClipData().hasMaxClip() && value >= getClipData().getMaxVal()) {
      return 1;
    }
    double minProb = getClipData().hasMinClip() ? getClipData().getMinProb() : 0;
    double maxProb = getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1;
    double rescale = maxProb - minProb;

    return ((super.getCDF(value) - minProb) / rescale);
  }

  @Override
  public double invCDF(double p){
    // Maps p linearly into [minProb, maxProb] and inverts the unclipped GEV. So p = 0 gives the
    // value at minProb, and p = 1 gives the value at maxProb.
    GevDist gd = new GevDist(getLoctn(), getScale(), getShape());
    double minProb = getClipData().hasMinClip() ? getClipData().getMinProb() : 0;
    double maxProb = getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1;
    double rescale = maxProb - minProb;
    return gd.invCDF(minProb + p*rescale);
  }

  // keeps clip values and clip probabilities consistent with the unclipped distribution
  private ClipData _clip = new MyClipData();
  private class MyClipData extends ClipData {
    @Override
    public void setMinVal(double minVal) {
      super.setMinVal(minVal);
      // GevClipDist.super.getCDF is the unclipped GEV CDF; this class's getCDF would rescale by
      // the clip being set. super.setMinProb bypasses the override below, so the two setters do
      // not call each other endlessly.
      super.setMinProb(GevClipDist.super.getCDF(minVal));
    }
    @Override
    public void setMinProb(double minProb) {
      super.setMinProb(minProb);
      // A plain GevDist built from the current parameters gives the unclipped inverse.
      GevDist gd = new GevDist(GevClipDist.this.getLoctn(), GevClipDist.this.getScale(),
          GevClipDist.this.getShape());
      super.setMinVal(gd.invCDF(minProb));
    }
    @Override
    public void setMaxVal(double maxVal) {
      super.setMaxVal(maxVal);
      // Same pairing as for the minimum: the value fixes the probability and the probability fixes
      // the value.
      super.setMaxProb(GevClipDist.super.getCDF(maxVal));
    }
    @Override
    public void setMaxProb(double maxProb) {
      super.setMaxProb(maxProb);
      GevDist gd = new GevDist(GevClipDist.this.getLoctn(), GevClipDist.this.getScale(),
          GevClipDist.this.getShape());
      super.setMaxVal(gd.invCDF(maxProb));
    }
  }

}
