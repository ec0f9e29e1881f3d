/*
 * Restricts a four-parameter Kappa distribution to the range between optional lower and upper clip
 * bounds, renormalising so the kept part carries all the probability. The inner clip-data class
 * keeps each bound's value and probability in step through the unclipped Kappa CDF and inverse,
 * and getPDF, getCDF and invCDF rescale by the probability mass between the bounds. Parameters and
 * clip data are saved and loaded as a key:value text block.
 */
package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 *
 * An implementation of the Kappa probability distribution that uses the clipping functionality defined in 
 * the ClipDist interface.
 *
 *
 **/
public class KappaClipDist extends KappaDist implements ClipDist
{
  //=================================================================================================

  private ClipData _clip = new MyClipData();
  /**
   * Inner, non-static class, so each instance reads the location, scale and shapes of its
   * enclosing distribution when a bound is set.
   */
  private class MyClipData extends ClipData
  {
    public void setMinVal(double minVal)
    {
      // A bound's probability comes from the parameters current at this call, so bounds set before
      // the parameters carry probabilities for the old values.
      super.setMinVal(minVal);
      // Uses KappaDist's CDF directly because this class's own getCDF applies the clip.
      super.setMinProb(KappaClipDist.super.getCDF(minVal));
    }

    public void setMinProb(double minProb)
    {
      super.setMinProb(minProb);
      // A fresh unclipped KappaDist supplies the inverse, since this class's invCDF would rescale
      // through the clip.
      KappaDist kd = new KappaDist(KappaClipDist.this.getLoctn(),KappaClipDist.this.getScale(),
                                   KappaClipDist.this.getShape1(),KappaClipDist.this.getShape2());
      super.setMinVal(kd.invCDF(minProb));
    }

    public void setMaxVal(double maxVal)
    {
      super.setMaxVal(maxVal);
      super.setMaxProb(KappaClipDist.super.getCDF(maxVal));
    }

    public void setMaxProb(double maxProb)
    {
      super.setMaxProb(maxProb);
      KappaDist kd = new KappaDist(KappaClipDist.this.getLoctn(),KappaClipDist.this.getScale(),
                                   KappaClipDist.this.getShape1(),KappaClipDist.this.getShape2());
      super.setMaxVal(kd.invCDF(maxProb));
    }
  }

  //=================================================================================================

  public KappaClipDist()
  {
  }

  public KappaClipDist(double loctn, double scale, double shape1, double shape2)
  {
    super(loctn, scale, shape1, shape2);
  }

  //=================================================================================================

  @Override
  public ClipData getClipData()
  {
    return _clip;
  }

  @Override
  public String[] getClipParamNames()
  {
    if (getClipData() == null)
    {
      return new String[0];
    }
    return getClipData().getClipParamNames();
  }

  @Override
  public double[] getClipParamVals()
  {
    if (getClipData() == null)
    {
      return new double[0];
    }
    return getClipData().getClipParamVals();
  }

  @Override
  public String getSummaryClip(String format)
  {
    if (getClipData() == null)
    {
      return "";
    }
    return getClipData().getSummary(format);
  }

  //=================================================================================================

  static final int COMPUTE_FLAG = 0;

  //=================================================================================================

  @Override
  public Object clone()
  {
    KappaClipDist clonedDist = (KappaClipDist)super.clone();
    // The copy gets its own MyClipData bound to the clone; sharing the original's object would
    // make later bound changes on the clone compute from the original's parameters.
    clonedDist._clip = clonedDist.new MyClipData();
    clonedDist._clip.copyFrom(_clip);
    return clonedDist;
  }

  //=================================================================================================

  @Override
  public void read(BufferedReader reader)
  {
    String line;

    try
    {
      line = reader.readLine();
      while (line != null)
      {
        if (line.length() == 0)
        {
          line = reader.readLine();
          continue;
        }
        String type = StringUtil.getFirstToken(line, ":");
        String param = StringUtil.getSecondToken(line, ":");

        if (type.equals("KappaClipDistEnd"))
        {
          break;
        }
        else if (type.equals("Loctn"))
        { 
          setLoctn(Double.parseDouble(param));
        }
        else if (type.equals("Scale"))
        {
          setScale(Double.parseDouble(param));
        }
        else if (type.equals("Shape1"))
        {
          setShape1(Double.parseDouble(param));
        }
        else if (type.equals("Shape2"))
        {
          setShape2(Double.parseDouble(param));
        }
        else if (type.equals("ClipDataBegin"))
        {
          // Passes the reader to the clip data at its begin marker; write emits the parameters
          // before this block, so they are already set when the bounds are read.
          _clip.read(reader);
        }
        line = reader.readLine();
      }
    }
    catch(IOException e)
    {
      System.out.println("Failed to read KappaClipDist Data.   " + e);
      e.printStackTrace();
    }
  }
  //=================================================================================================

  @Override
  public void write(BufferedWriter writer)
  {
    TextFile.writeLine(writer, "KappaClipDistBegin");
    TextFile.writeLine(writer, "Loctn:" + getLoctn());
    TextFile.writeLine(writer, "Scale:" + getScale());
    TextFile.writeLine(writer, "Shape1:" + getShape1());
    TextFile.writeLine(writer, "Shape2:" + getShape2());
    _clip.write(writer);
    TextFile.writeLine(writer, "KappaClipDistEnd");
  }

  //=================================================================================================

  @Override
  public double getPDF(double value)
  {
    if ((getClipData().hasMinClip() && value < getClipData().getMinVal()) || 
        (getClipData().hasMaxClip() && value > getClipData().getMaxVal()))
    {
      return 0.0;
    }
    double minProb = (getClipData().hasMinClip()?getClipData().getMinProb():0.0);
    double maxProb = (getClipData().hasMaxClip()?getClipData().getMaxProb():1.0);
    // Dividing by the kept mass makes the clipped density integrate to one; with minProb 0.1 and
    // maxProb 0.9 the Kappa density is multiplied by 1.25.
    double rescale = maxProb-minProb;
    return (super.getPDF(value) / rescale);
  }

  //=================================================================================================

  @Override
  public double getCDF(double value)
  {
    if (getClipData().hasMinClip() && value < getClipData().getMinVal())
    {
      return 0.0;
    } 
    // The upper test uses ≥ so the CDF reaches exactly 1 at the upper bound.
    if (getClipData().hasMaxClip() && value >= getClipData().getMaxVal())
    {
      return 1.0;
    }
    double minProb = (getClipData().hasMinClip()?getClipData().getMinProb():0.0);
    double maxProb = (getClipData().hasMaxClip()?getClipData().getMaxProb():1.0);
    double rescale = maxProb - minProb;
    // With bounds at probabilities 0.1 and 0.9, an unclipped CDF of 0.5 becomes (0.5 − 0.1)/0.8 =
    // 0.5, and 0.1 becomes 0.
    return (super.getCDF(value) - minProb) / rescale;
  }

  //=================================================================================================

  @Override
  public double invCDF(double p)
  {
    KappaDist kd = new KappaDist(getLoctn(),getScale(),getShape1(),getShape2());
    double minProb = (getClipData().hasMinClip()?getClipData().getMinProb():0.0);
    double maxProb = (getClipData().hasMaxClip()?getClipData().getMaxProb():1.0);
    double rescale = maxProb - minProb;
    // Maps p onto the kept band of the unclipped distribution: with bounds 0.1 and 0.9, p = 0.25
    // becomes 0.1 + 0.25·0.8 = 0.3 before the Kappa inverse.
    return kd.invCDF(minProb + p * rescale);
  }
}
