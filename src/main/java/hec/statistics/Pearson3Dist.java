package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Pearson type III distribution given by mean, standard deviation and skew. Below the minimum skew
 * it is evaluated as a normal distribution. Otherwise it is evaluated as a shifted gamma, mirrored
 * about zero when the skew is negative.
 */
public class Pearson3Dist extends AbstractContDist {

  protected static final double MIN_STDV = 1.e-5;     // minimum allowable standard deviation
  protected static final double BND_SKEW = 1.e-5;     // bound on skew, distribution will use normal dist if abs(skew)<BND_SKEW
  protected double _mean;                             // location parameter, = sample mean
  protected double _stdv;                             // scale parameter, = sample standard deviation
  protected double _skew;                             // shape parameter, = sample skew coefficient
  /**
   * These helpers are reconfigured from the current parameters on every PDF, CDF, inverse or
   * likelihood call. An equivalent distribution returned earlier is valid only until the next such
   * call.
   */
  ShiftedGammaDist _shiftedGammaDist = new ShiftedGammaDist();
  NormalDist _normalDist = new NormalDist();

  /** Constructs a Pearson III distribution with mean=0, stdv=1, skew=0 */
  public Pearson3Dist() {
    this(0., 1., 0.);
  }

  /** Constructs a Pearson III distribution with the given parameters, mean, stdv, skew */
  public Pearson3Dist(double mean, double stdv, double skew) {
    setMean(mean);
    setStdv(stdv);
    setSkew(skew);
  }

  /** Constructs a Pearson III distribution fitted to the sample data
   *  using the product moments method. */
  public Pearson3Dist(double[] sample) {
    fitSampleData(sample);
  }

  /** Constructs a Pearson III distribution fitted to the sample data
   *  using the method specified in method. */
  public Pearson3Dist(double[] sample, FittingMethod method) {
    fitSampleData(sample, method);
  }

  public boolean fitSampleData(ProductMoments pm) {
    // On failure all three parameters become NaN. NaN passes setStdv unchanged because the
    // comparison with MIN_STDV is false.
    if (pm.getStDv() <= MIN_STDV) {
      setMean(Double.NaN);
      setStdv(Double.NaN);
      setSkew(Double.NaN);
      return false;
    } else {
      setMean(pm.getMean());
      setStdv(pm.getStDv());
      setSkew(pm.getSkew());
      return true;
    }
  }

  public boolean fitSampleData(LinearMoments lm) {
    double sqrtPi = 1.772453850905516;
    // For a normal distribution L2 = stdv/sqrt(pi), so this is the standard deviation implied by
    // L2.
    double stdv   = sqrtPi * lm.getL2();

    // The initial guess below takes log(1/|t3| - 1), which needs |t3| < 1.
    if (stdv <= MIN_STDV || Math.abs(lm.getT3()) >= 1.) {
      setMean(Double.NaN);
      setStdv(Double.NaN);
      setSkew(Double.NaN);
      return false;
    }
    if (Math.abs(lm.getT3()) <= getMinimumSkew()) {
      setMean(lm.getL1());
      setStdv(stdv);
      setSkew(0.);
      return true;
    }
    // Solves for the gamma shape k whose L-skewness 6*I(1/3; k, 2k) - 3 equals |t3|. The
    // L-skewness tends to 1 as k approaches 0, which the x == 0 branch returns.
    EquationSolverNewton solverk = new EquationSolverNewton() {
      public double f(double x) {
        if (x == 0.) return 1.;
        return 6.*SpecialFunctions.regIncompleteBeta(x,2.*x,1./3.) - 3.;
      }
    };
    // Start value k = 0.4*(1/|t3| - 1)^(1/0.6). For |t3| = 0.5 this gives k = 0.4.
    double kGuess = Math.exp(Math.log(1.0/Math.abs(lm.getT3())-1.)/0.6+Math.log(0.4));// initial guess for k from |tau3|
    // Solver step grows as k^2.71 and is clamped to [1e-10, 100]. For k = 0.4 the raw value is
    // about 8e-13, so 1e-10 is used.
    double dx     = Math.max(1e-10, Math.min(100., Math.pow(10.0, -11.0+Math.log10(kGuess)*2.71)));
    double k      = solverk.newton(Math.abs(lm.getT3()), kGuess, 1.e-10, 100, dx);
    // Gamma skew is 2/sqrt(k). Its square serves only to turn a NaN solve into a false return.
    double skewSquared = 4./k;
    setMean(lm.getL1());
    // stdv = L2*sqrt(pi)*sqrt(k)*Gamma(k)/Gamma(k+1/2). The ratio is taken as a difference of
    // log-gamma values so that large k does not overflow.
    setStdv(lm.getL2() * sqrtPi*Math.sqrt(k) * Math.exp( SpecialFunctions.logGamma(k) - SpecialFunctions.logGamma(k+0.5)));
    setSkew(Math.signum(lm.getT3()) * 2./Math.sqrt(k));
    return !Double.isNaN(skewSquared);
  }

  /** Sets the mean parameter */
  public void setMean(double mean) {
    _mean = mean;
  }

  /** Gets the mean parameter */
  public double getMean() {
    return _mean;
  }

  /** Sets the standard deviation parameter */
  public void setStdv(double stdv) {
    // Raising small values keeps the equivalent distributions from getting a zero scale. NaN is
    // not raised.
    if (stdv <= MIN_STDV) stdv = MIN_STDV;
    _stdv = stdv;
  }

  /** Gets the standard deviation parameter */
  public double getStdv() {
    return _stdv;
  }

  /** Sets the skew parameter */
  public void setSkew(double skew) {
    _skew = skew;
  }

  /** Gets the skew parameter */
  public double getSkew() {
    return _skew;
  }

  /** Returns the name of this distribution */
  public String getType() {
    return "Pearson3";
  }

  /** Gets a string array of the names of the parameters for this distribution */
  public String[] getParamNames() {
    return new String[] { "Mean", "StDv", "Skew" };
  }

  /** Gets an array of the values of the parameters for this distribution */
  public double[] getParamVals() {
    return new double[] { getMean(), getStdv(), getSkew() };
  }

  /** Sets the values of the parameters for this distribution */
  public void setParamVals(double[] vals) {
    if (vals.length != getParamVals().length)
      throw new IllegalArgumentException("Improper number of parameters for "+getClass().getName()+". "
      +vals.length+" were provided but "+getParamVals().length+" were expected");
    setMean(vals[0]);
    setStdv(vals[1]);
    setSkew(vals[2]);
  }

  /** Returns a copy of this distribution. */
  public Object clone() {
    Pearson3Dist clonedDist = (Pearson3Dist)super.clone();
    return clonedDist;
  }

  /** Reads Pearson3 distribution data from a file */
  public void read(BufferedReader reader) {
    // Reads "key:value" lines until "Pearson3DistEnd" or end of input. Blank lines and unknown
    // keys are skipped, including the begin marker. Keys are case sensitive.
    try {
      String line = reader.readLine();
      String type;
      String param;
      while (line != null) {
        if (line.length()==0) {
          line = reader.readLine();
          continue;
        }
        type  = StringUtil.getFirstToken(line, ":");
        param = StringUtil.getSecondToken(line, ":");
        if (type.equals("Pearson3DistEnd"))
          break;
        else if (type.equals("Mean"))
          setMean(Double.parseDouble(param));
        else if (type.equals("Stdv"))
          setStdv(Double.parseDouble(param));
        else if (type.equals("Skew"))
          setSkew(Double.parseDouble(param));
        line = reader.readLine();
      }
    } catch (IOException e) {
      System.out.println("Failed to read NormalDist Data.   " + e);
      e.printStackTrace();
    }
  }

  /** Writes Pearson3 distribution data to a file */
  public void write(BufferedWriter writer) {
    TextFile.writeLine(writer, "Pearson3DistBegin");
    TextFile.writeLine(writer, "Mean:"+getMean());
    TextFile.writeLine(writer, "Stdv:"+getStdv());
    TextFile.writeLine(writer, "Skew:"+getSkew());
    TextFile.writeLine(writer, "Pearson3DistEnd");
  }

  /** Computes the probability density function at the supplied value. */
  public double getPDF(double x) {
    if (Math.abs(_skew) < getMinimumSkew()) return getZeroEquivalentDist().getPDF(x);
    if (_skew > 0.) {
      return getPosEquivalentDist().getPDF(x);
    } else {
      // For negative skew, X = -Y with Y a positively skewed gamma, so the density is evaluated at
      // -x.
      return getNegEquivalentDist().getPDF(-x);
    }
  }

  /** Computes the cumulative density function at the supplied value. */
  public double getCDF(double x) {
    if (Math.abs(_skew) < getMinimumSkew()) return getZeroEquivalentDist().getCDF(x);
    if (_skew > 0.) {
      return getPosEquivalentDist().getCDF(x);
    } else {
      // P(X <= x) = P(Y >= -x) = 1 - F_Y(-x).
      return 1. - getNegEquivalentDist().getCDF(-x);
    }
  }

  /** Computes the value corresponding to the supplied cumulative probability. */
  public double invCDF(double p) {
    if (Math.abs(_skew) < getMinimumSkew()) return getZeroEquivalentDist().invCDF(p);
    if (_skew > 0.) {
      return getPosEquivalentDist().invCDF(p);
    } else {
      // Inverts the mirrored relation: x = -F_Y^-1(1 - p).
      return -getNegEquivalentDist().invCDF(1.-p);
    }
  }

  /** Computes the equivalent probability distribution when the skew is zero */
  protected ContDist getZeroEquivalentDist() {
    _normalDist.setMean(_mean);
    _normalDist.setStdv(_stdv);
    return _normalDist;
  }

  /** Computes the equivalent probability distribution when the skew is positive */
  protected ContDist getPosEquivalentDist() {
    // Shape 4/skew^2, scale stdv*skew/2 and lower bound mean - 2*stdv/skew reproduce the three
    // moments. Mean 0, stdv 1, skew 2 gives shape 1, scale 1, shift -1.
    _shiftedGammaDist.setShape(4./(_skew*_skew));
    _shiftedGammaDist.setScale(0.5*(_stdv*_skew));
    _shiftedGammaDist.setShift(_mean - 2.*_stdv /_skew);
    return _shiftedGammaDist;
  }

  /** Computes the equivalent probability distribution when the skew is negative */
  private ContDist getNegEquivalentDist() {
    // Parameters of Y = -X, whose mean is -mean and whose skew is -skew. The scale stays positive
    // because skew is negative here.
    _shiftedGammaDist.setShape(4./(_skew*_skew));
    _shiftedGammaDist.setScale(-0.5*(_stdv*_skew));
    _shiftedGammaDist.setShift(-_mean + 2.*_stdv /_skew);
    return _shiftedGammaDist;
  }

  /** Gets the minimum (absolute value) of skew parameter allowed
   *  before the distribution is considered to be Normal (Gaussian). */
  public double getMinimumSkew() {
    return BND_SKEW;
  }

  public double getLogLikelihood(double[] sample) {
    double retval;
    if (Math.abs(_skew) < getMinimumSkew()) {
      retval = getZeroEquivalentDist().getLogLikelihood(sample);
    } else if (_skew > 0.) {
      retval = getPosEquivalentDist().getLogLikelihood(sample);
    } else {
      // The sample is negated in place and restored afterwards. An exception in between leaves it
      // negated.
      for (int i = 0; i < sample.length; i++) sample[i] *= -1;
      retval = getNegEquivalentDist().getLogLikelihood(sample);
      for (int i = 0; i < sample.length; i++) sample[i] *= -1;
    }
    if (Double.isNaN(retval)) retval = super.getLogLikelihood(sample);
    return retval;
  }

  public boolean fitSampleData(MaximumLikelihood ml) {
    ProductMoments pm = new ProductMoments(ml.getSample());
    if (Math.abs(pm.getSkew()) < getMinimumSkew()) {
      setMean(pm.getMean());
      setStdv(pm.getStDv());
      setSkew(pm.getSkew());
    } else if (pm.getSkew() > 0.) {
      _shiftedGammaDist.fitSampleData(ml);
      // Skew is set first because stdv and mean are derived from getSkew(). These lines invert
      // getPosEquivalentDist.
      setSkew(Math.sqrt(4./_shiftedGammaDist.getShape()));
      setStdv(2.*_shiftedGammaDist.getScale()/getSkew());
      setMean(_shiftedGammaDist.getShift() + 2.*getStdv()/getSkew());
    } else {
      // Negates the values of ml.getSample() in place and adds the largest negated value, so the
      // fitted data start at zero. Both steps are undone below in reverse order.
      double max = -Double.MAX_VALUE;
      for (int i = 0; i < ml.getSample().length; i++) {
        ml.getSample()[i] *= -1.;
        if (ml.getSample()[i] > max) max = ml.getSample()[i];
      }
      for (int i = 0; i < ml.getSample().length; i++) ml.getSample()[i] += max;
      _shiftedGammaDist.fitSampleData(ml);
      for (int i = 0; i < ml.getSample().length; i++) ml.getSample()[i] -= max;
      for (int i = 0; i < ml.getSample().length; i++) ml.getSample()[i] *= -1.;
      setSkew(-Math.sqrt(4./_shiftedGammaDist.getShape()));
      setStdv(-2.*_shiftedGammaDist.getScale()/getSkew());
      // Undoes the mirror and offset: mean = -(gamma shift + 2*stdv/|skew|) + max.
      setMean(-_shiftedGammaDist.getShift() + 2.*getStdv()/getSkew() + max);
    }
    return true;
  }

}
