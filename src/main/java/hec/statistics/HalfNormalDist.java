/*
 * Folds a normal distribution onto one side of zero, upper or lower half chosen at construction,
 * and derives density, CDF and inverse CDF from a wrapped NormalDist; moment fitting returns
 * false.
 */
package hec.statistics;

import java.io.BufferedReader;
import java.io.BufferedWriter;

public class HalfNormalDist extends AbstractContDist
{
  private NormalDist _normalDist = new NormalDist();
  private boolean _isUpperHalf = true;

  public HalfNormalDist(boolean isUpperHalf)
  {
    _isUpperHalf = isUpperHalf;
  }

  // Maps a probability of the half distribution onto the full normal distribution
  private double adjustProb(double p)
  {
    // Upper half maps p to 0.5 + p/2, lower half to p/2; for p = 0.5 that gives 0.75 or 0.25,
    // which invCDF passes to the normal inverse.
    p = 0.5*p;
    if (_isUpperHalf)
      p += 0.5;
    return p;
  }

  @Override
  public double getPDF(double value)
  {
    if (_isUpperHalf && value<0.0)
      return 0.0;
    if (!_isUpperHalf && value>0.0)
      return 0.0;

    // Doubled because half the support is cut off while the total area must stay one.
    return 2 * _normalDist.getPDF(value);
  }

  @Override
  public double getCDF(double value)
  {
    if (_isUpperHalf && value<0.0)
      return 0.0;
    if(!_isUpperHalf && value>0.0)
      return 1.0;

    // Upper half uses 2F − 1 and lower half 2F, the inverses of the mapping in adjustProb.
    double retval = 2 * _normalDist.getCDF(value);
    if (_isUpperHalf)
      retval -= 1.0;
    return retval;
  }

  @Override
  public double invCDF(double p)
  {
    return _normalDist.invCDF(adjustProb(p));
  }

  @Override
  public boolean fitSampleData(ProductMoments pm)
  {
    return false;
  }

  @Override
  public boolean fitSampleData(LinearMoments lm)
  {

    return false;
  }

  @Override
  public void read(BufferedReader reader)
  {

  }

  @Override
  public void write(BufferedWriter writer)
  {

  }

  @Override
  public String getType()
  {
    return null;
  }

  @Override
  public String[] getParamNames()
  {
    return new String[0];
  }

  @Override
  public double[] getParamVals()
  {
    return new double[0];
  }

  @Override
  public void setParamVals(double[] vals)
  {

  }
}
