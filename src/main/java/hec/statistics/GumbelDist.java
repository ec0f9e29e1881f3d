/*
 * Models the Gumbel largest-extreme-value distribution with a location and a scale held at or
 * above a small floor. Parameters come from the constructors, from product-moment or L-moment
 * fits, from a maximum-likelihood fit that starts at the L-moment estimate and refines the scale
 * by Newton iteration, or from a key:value text block handled by read and write. Density, CDF,
 * inverse CDF and log-likelihood all use the standardised value z = (x - location)/scale.
 */
package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 *
 * An implementation of the Gumbel probability distribution.
 *
 **/
public class GumbelDist extends AbstractContDist
{

  //=================================================================================================
  // Class Constants

  private static final double MIN_SCALE = 0.00001;

  //=================================================================================================
  // Instance Variables

  private double _loctn; 
  private double _scale;

  //=================================================================================================
  // Constructors

  public GumbelDist()
  {
    this(0.0, 1.0);
  }

  public GumbelDist(double loctn, double scale)
  {
    setLoctn(loctn);
    setScale(scale);
  }

  public GumbelDist(double[] sample)
  {
    fitSampleData(sample);
  }

  public GumbelDist(double[] sample, AbstractContDist.FittingMethod method)
  {
    fitSampleData(sample, method);
  }

  //=================================================================================================

  @Override
  public boolean fitSampleData(ProductMoments pm)
  {
    // Scale = √6·sd/π, so sd = π/√6 ≈ 1.2825 gives scale 1; scale is set first because the
    // location line reads it back, clamp included.
    setScale(Math.sqrt(6.0) * pm.getStDv() / Math.PI); // Method of Moments Estimator
    setLoctn(pm.getMean() - getScale() * 0.5772156649015329); // Euler-Mascheroni constant
    return true;
  }

  @Override
  public boolean fitSampleData(LinearMoments lm)
  {
    // From L-moments, scale = L2/ln 2 and location = L1 − γ·scale; for example L2 = 0.6931 gives
    // scale 1 and location L1 − 0.5772.
    setScale(lm.getL2() / Math.log(2.0));
    setLoctn(lm.getL1() - getScale() * 0.5772156649015329); // Euler-Mascheroni constant
    return true;
  }

  //=================================================================================================

  public void setLoctn(double loctn)
  {
    _loctn = loctn;
  }
  
  public double getLoctn()
  {
    return _loctn;
  }

  public void setScale(double scale)
  { 
    // Values at or below 0.00001, including zero and negatives, become 0.00001 so the divisions by
    // scale stay finite; NaN fails the comparison and is stored as NaN.
    if (scale <= MIN_SCALE) scale = MIN_SCALE;
    _scale = scale;
  }

  public double getScale()
  { 
    return _scale; 
  }

  //=================================================================================================

  @Override
  public String getType()
  {
    return "Gumbel";
  }

  @Override
  public String[] getParamNames()
  {
    return new String[] {"Loctn", "Scale"};
  }

  @Override
  public double[] getParamVals()
  {
    return new double[] {getLoctn(), getScale()};
  }

  @Override
  public void setParamVals(double[] vals)
  {
    // Expects exactly two values in getParamNames order, location then scale.
    if (vals.length != getParamVals().length)
    {
      throw new IllegalArgumentException("Improper number of parameters for " + this.getClass().getName() + ". " + 
                                          vals.length + " were provided but " + getParamVals().length + " were expected");
    }
    setLoctn(vals[0]);
    setScale(vals[1]);
  }

  //=================================================================================================

  public Object clone()
  {
    GumbelDist clonedDist = (GumbelDist)super.clone();
    return clonedDist;
  }

  //=================================================================================================

  public void read(BufferedReader reader)
  {
    String line;

    try
    {
      // Reads key:value lines until GumbelDistEnd; blank lines and unknown keys, including a
      // GumbelDistBegin line, are skipped, and a malformed number throws NumberFormatException out
      // of the method.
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

        if (type.equals("GumbelDistEnd"))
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
        line = reader.readLine();
      }
    }
    catch(IOException e)
    {
      // On an I/O error the fields keep whatever was read before it.
      System.out.println("Failed to read GumbelDist Data.   " + e);
      e.printStackTrace();
    }
  }

  //=================================================================================================

  public void write(BufferedWriter writer)
  {
    TextFile.writeLine(writer, "GumbelDistBegin");
    TextFile.writeLine(writer, "Loctn:" + getLoctn());
    TextFile.writeLine(writer, "Scale:" + getScale());
    TextFile.writeLine(writer, "GumbelDistEnd");
  }

  //=================================================================================================

  public double getPDF(double value) 
  {
    double z = (value - _loctn) / _scale;
    // Density is e^(−z − e^(−z))/scale; at value = location, z = 0 and the density is e^(−1)/scale
    // ≈ 0.3679/scale.
    return Math.exp(-z - Math.exp(-z)) / _scale;
  }

  //=================================================================================================

  public double getCDF(double value) 
  {
    return Math.exp(- Math.exp(-(value - _loctn) / _scale));
  }

  //=================================================================================================

  public double invCDF(double p) 
  {
    // Probabilities outside (0, 1) return infinities instead of taking the log of zero or of a
    // negative number.
    if (p <= 0.0) return Double.NEGATIVE_INFINITY;
    if (p >= 1.0) return Double.POSITIVE_INFINITY;

    // Inverts F = exp(−e^(−z)); p = e^(−1) ≈ 0.3679 gives −ln(−ln p) = 0, so the result is the
    // location.
    return _loctn - _scale * Math.log(-Math.log(p));
  }

  //=================================================================================================

  /**
   * Fits the distribution by maximum likelihood, solving for the scale with Newton's method.
   */
  public boolean fitSampleData(MaximumLikelihood ml)
  {
      // One-element arrays let the anonymous solver below read the mean and write the sum back,
      // since captured locals must be effectively final.
      final double[] mean = {0.0};
      final int n = ml.getSample().length;

      for (int i = 0; i < n; i++)
      {
        mean[0] += ml.getSample()[i] / n;
      }

      // Obtain initial estimates using L-moments
      fitSampleData(new LinearMoments(ml.getSample()));
      // This holds Σe^(-(x - mean)/scale) from the last evaluation of f, which the location formula
      // on success reuses. Measuring from the mean keeps the exponentials from underflowing.
      final double[] denominator = new double[1];

      EquationSolverNewton newton = new EquationSolverNewton() { 
        public double f(double x) 
        {
          double exp = 0.0;
          double numerator = 0.0;
          denominator[0] = 0.0;

          for (int i = 0; i < n; i++)
          {
            exp = Math.exp(-(ml.getSample()[i] - mean[0]) / x);
            numerator += ml.getSample()[i] * exp;
            denominator[0] += exp;
          }
          // Returns mean − scale − Σx·w/Σw with weights w = e^(−(x − mean)/scale); the
          // maximum-likelihood scale is the root where this is zero.
          return mean[0] - (x + numerator / denominator[0]);
        }
    };

    double val = newton.newton(0.0, getScale(), 0.0000001, 25, 0.0000000001);
    // A NaN result or exactly zero counts as failure; both parameters become NaN, which setScale
    // stores unclamped, and the method returns false.
    if (Double.isNaN(val) || 0 == Double.compare(0.0, val))
    {
      setLoctn(Double.NaN);
      setScale(Double.NaN);
      return false;
    }
    // Nothing may call newton.f between the solve and the location line, or denominator would hold
    // the sum for a different scale.
    setScale(val);
    // Location = scale·ln(n / Σe^(-x/scale)) = mean + scale·ln(n / Σe^(-(x - mean)/scale)).
    setLoctn(mean[0] + val * Math.log(n / denominator[0]));
    return true;
  }

  //=================================================================================================
  
  public double getLogLikelihood(double[] sample)
  {
    double retval = 0;
    for (int i = 0; i < sample.length; i++)
    {
      // Each term is −z − e^(−z); the −n·ln(scale) part is added once after the loop.
      retval += -(sample[i]-getLoctn())/getScale() - Math.exp(-(sample[i]-getLoctn())/getScale());
    }
    return retval - sample.length * Math.log(getScale());
  }
}
