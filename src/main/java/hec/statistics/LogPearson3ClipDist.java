/*
 * Restricts a Log-Pearson III distribution to optional min and max bounds and rescales
 * probabilities so the retained range carries all the mass. The inherited parameters define the
 * unclipped distribution. The inner MyClipData keeps each bound both as a value and as its
 * unclipped CDF probability. getPDF, getCDF and invCDF use those probabilities for the rescaling,
 * and an unset bound counts as probability 0 or 1.
 */
package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Title:        LogPearson3ClipDist
 * Description:  Log-Pearson Type III distribution clipped to optional minimum
 * and maximum values, with the probabilities rescaled to the clipped range.
 *
 */

public class LogPearson3ClipDist extends LogPearson3Dist
        implements ClipDist
{
	private ClipData _clip = new MyClipData();
	/**
	 * Each setter stores one side of a bound and derives the other from the parameters current at
	 * that call. LogPearson3ClipDist.super.getCDF reaches the unclipped parent CDF, because this
	 * class's getCDF would rescale against the bound being set.
	 */
	private class MyClipData extends ClipData {
		public void setMinVal(double minVal)
		{
			super.setMinVal(minVal);
			// cache min probability when min value cached
			super.setMinProb(LogPearson3ClipDist.super.getCDF(minVal));
		}

		public void setMinProb(double minProb)
		{
			super.setMinProb(minProb);
			// cache min value when min probability cached
			LogPearson3Dist lp3d = new LogPearson3Dist(getMeanOfLog(),getStdvOfLog(),getSkew());
			super.setMinVal(lp3d.invCDF(minProb));
		}

		public void setMaxVal(double maxVal)
		{
			super.setMaxVal(maxVal);
			// cache max probability when max value cached
			super.setMaxProb(LogPearson3ClipDist.super.getCDF(maxVal));
		}

		public void setMaxProb(double maxProb)
		{
			super.setMaxProb(maxProb);
			// cache max value when max probability cached
			LogPearson3Dist lp3d = new LogPearson3Dist(getMeanOfLog(),getStdvOfLog(),getSkew());
			super.setMaxVal(lp3d.invCDF(maxProb));
		}
	}
	static final int COMPUTE_FLAG = 0;

	public LogPearson3ClipDist() {
		super();
	}
	public LogPearson3ClipDist( double meanOfLog,
                              double stdvOfLog,
                              double skew)
  {
    super(meanOfLog, stdvOfLog, skew);
	}

	public ClipData getClipData()
	{
		return _clip;
	}

	public String[] getClipParamNames()
	{
	  if (getClipData() == null) return new String[0];
	  return getClipData().getClipParamNames();
	}
	public double[] getClipParamVals() 
	{
	  if (getClipData() == null) return new double[0];
	  return getClipData().getClipParamVals();
	}

	public String getSummaryClip(String format)
	{
		if (getClipData() == null) return "";
		return getClipData().getSummary(format);
	}
	public Object clone() 
	{
		LogPearson3ClipDist clonedDist = (LogPearson3ClipDist)super.clone();
		// A MyClipData is tied to the outer object that created it, so the clone gets its own
		// through clonedDist.new, whose setters read the clone's parameters; copyFrom then carries
		// the bounds over.
		clonedDist._clip = clonedDist.new MyClipData();
		clonedDist._clip.copyFrom(_clip);
		return clonedDist;
	}

  public void read(BufferedReader reader)
  {
    try {
      String line = reader.readLine();
      while (line != null){
        if (line.length() == 0){
          line = reader.readLine();
          continue;
        }
        String type = StringUtil.getFirstToken(line, ":");
        String param = StringUtil.getSecondToken(line, ":");
        // Matches the end marker that write emits; the "Ln" keys are accepted as aliases for the
        // log parameters.
        if (type.equals("LogPearon3ClipDistEnd")) return;
        if (type.equals("MeanOfLog") || type.equals("MeanOfLn")){
          setMeanOfLog(Double.parseDouble(param));
        }
        else if (type.equals("StdvOfLog") || type.equals("StdvOfLn")){
          setStdvOfLog(Double.parseDouble(param));
        }
        else if (type.equals("Skew")){
          setSkew(Double.parseDouble(param));
        }
        else if (type.equals("ClipDataBegin")){
          // The clip data reads its own block from the same reader; write puts the parameters
          // first, so they are already set here.
          _clip.read(reader);
        }
        line = reader.readLine();

      }
   }
   catch (IOException e) {
     System.out.println("Failed to read LogPearon3ClipDist Data.   " +e);
     e.printStackTrace();
   }

  }
  public void write(BufferedWriter writer)
  {
    TextFile.writeLine(writer, "LogPearon3ClipDistBegin");
    TextFile.writeLine(writer, "MeanOfLog:" + getMeanOfLog());
    TextFile.writeLine(writer, "StdvOfLog:" + getStdvOfLog());
    TextFile.writeLine(writer, "Skew:" + getSkew());
    _clip.write(writer);
    TextFile.writeLine(writer, "LogPearon3ClipDistEnd");
  }

  /**
   * Outside the bounds the density is 0. Inside, it is divided by the retained mass: with bounds
   * at 0.1 and 0.9, rescale is 0.8 and densities grow by 1.25.
   */
  public double getPDF(double value)
  {
    if ((getClipData().hasMinClip() && value < getClipData().getMinVal()) ||
       (getClipData().hasMaxClip() && value > getClipData().getMaxVal())) return 0.0;
    double minProb = getClipData().hasMinClip() ? getClipData().getMinProb() : 0.0;
    double maxProb = getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1.0;
    double rescale = maxProb - minProb;
    return super.getPDF(value) / rescale;
  }

  public double getCDF(double value)
  {
    if (getClipData().hasMinClip() && value < getClipData().getMinVal())  return 0.0;
    if (getClipData().hasMaxClip() && value >= getClipData().getMaxVal()) return 1.0;
    double minProb = getClipData().hasMinClip() ? getClipData().getMinProb() : 0.0;
    double maxProb = getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1.0;
    double rescale = maxProb - minProb;
    // Maps the parent CDF from [minProb, maxProb] onto [0, 1]: with 0.1 and 0.9, a parent CDF of
    // 0.5 gives (0.5 − 0.1)/0.8 = 0.5.
    return (super.getCDF(value) - minProb)/rescale;
  }

  public double invCDF(double p)
  {
    LogPearson3Dist lp3d = new LogPearson3Dist(getMeanOfLog(),getStdvOfLog(),getSkew());
    double minProb = getClipData().hasMinClip() ? getClipData().getMinProb() : 0.0;
    double maxProb = getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1.0;
    double rescale = maxProb - minProb;
    // Inverse of getCDF: p becomes minProb + p·rescale before the unclipped quantile is taken.
    // With 0.1 and 0.9, p = 0.25 becomes 0.3.
    return lp3d.invCDF(minProb + p*rescale);
  }

}
