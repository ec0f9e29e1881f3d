package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/** The standard (one-parameter) Poisson discrete distribution */
public class PoissonDist implements DiscrDist {

  protected static final double MIN_LAM = 1.e-5;  // minimum allowable lambda value
  private double _lam;                            // Poisson rate, > 0, = L1

  /** Constructs a Poisson distribution with Lambda=1 */
  public PoissonDist() {
    this(1.);
  }

  /** Constructs a Poisson distribution with the given Lambda parameter */
  public PoissonDist(double lam) {
    setLam(lam);
  }

  /** Constructs a Poisson distribution fitted to the sample data using product moments */
  public PoissonDist(double[] sample) {
    fitSampleData(sample);
  }

  /** Constructs a Poisson distribution fitted to the sample data using the specified method */
  public PoissonDist(double[] sample, AbstractContDist.FittingMethod method) {
    fitSampleData(sample, method);
  }

  /** Fits the Poisson distribution to the sample data using product moments */
  public boolean fitSampleData(double[] sample) {
    return fitSampleData(sample, AbstractContDist.FittingMethod.ProductMoments);
  }

  /** Fits the Poisson distribution to the sample data using the specified method */
  public boolean fitSampleData(double[] sample, AbstractContDist.FittingMethod method) {
    switch (method) {
      case LinearMoments: {
        LinearMoments lm = new LinearMoments(sample);
        // Rejects only negative L1, whereas the product-moment branch also rejects a zero mean. A
        // zero L1 is raised to MIN_LAM by setLam.
        if (lm.getL1() < 0.) {
          setLam(Double.NaN);
          return false;
        } else {
          setLam(lm.getL1());
          return true;
        }
      }
      default: {
        ProductMoments pm = new ProductMoments(sample);
        if (pm.getMean() <= 0.) {
          setLam(Double.NaN);
          return false;
        } else {
          setLam(pm.getMean());
          return true;
        }
      }
    }
  }

  /** Sets the lambda parameter */
  public void setLam(double lam) {
    // Keeps lambda positive so that log(lambda) in getPDF stays finite. NaN passes unchanged.
    if (lam <= MIN_LAM) lam = MIN_LAM;
    _lam = lam;
  }

  /** Gets the lambda parameter */
  public double getLam() {
    return _lam;
  }

  /** Returns the name of this distribution */
  public String getType() {
    return "Poisson";
  }

  /** Gets a string array of the names of the parameters for this distribution */
  public String[] getParamNames() {
    return new String[] { "Lambda" };
  }

  /** Gets an array of the values of the parameters for this distribution */
  public double[] getParamVals() {
    return new double[] { getLam() };
  }

    /** Gets a list of the parameter names and values for this distribution */
  public String getSummaryDef(String format) {
    String[] pNames = getParamNames();
    double[] pVals  = getParamVals();
    if (pNames == null) return "";
    String summary = "";
    // Produces comma-separated "name=value" pairs, e.g. "Lambda=1.000" for format "%.3f".
    for (int i=0; i<pNames.length; i++) summary += pNames[i]+"="+String.format(format, pVals[i])+(i<pNames.length-1 ? "," : "");
    return summary;
  }



  /** Returns a copy of this distribution. */
  public Object clone() {
    try {
      PoissonDist clonedDist = (PoissonDist)super.clone();
      return clonedDist;
    } catch (CloneNotSupportedException e) {
      System.out.println("Error: Clone not supported");
      e.printStackTrace();
      return null;
    }
  }

  /** Reads Poisson distribution data from a file */
  public void read(BufferedReader reader) {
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
        if (type.equals("PoissonDistEnd"))
          break;
        else if (type.equals("Lam"))
          setLam(Double.parseDouble(param));
        line = reader.readLine();
      }
    } catch (IOException e) {
      System.out.println("Failed to read PoissonDist Data.   " + e);
      e.printStackTrace();
    }
  }

  /** Writes Poisson distribution data to a file */
  public void write(BufferedWriter writer) {
    TextFile.writeLine(writer, "PoissonDistBegin");
    TextFile.writeLine(writer, "Lam:"+getLam());
    TextFile.writeLine(writer, "PoissonDistEnd");
  }

  /** Computes the probability of the supplied value. */
  public double getPDF(int x) {
    // Log space keeps lambda^x and x! from overflowing. For lambda = 2 and x = 3 this gives
    // 8*e^-2/6 ≈ 0.180.
    return Math.exp(x*Math.log(_lam) - _lam - SpecialFunctions.logFactorial(x));
  }

  /** Computes the cumulative density function at the supplied value. */
  public double getCDF(int x) {
    // P(X <= x) equals the upper regularized incomplete gamma Q(x+1, lambda).
    return 1. - SpecialFunctions.regIncompleteGamma(x+1., _lam);
  }

  /** Computes the value corresponding to the supplied cumulative probability. */
  public int invCDF(double p) {
    // Probabilities outside [0, 1] return the range ends instead of throwing.
    if (p < 0.) return 0;
    if (p > 1.) return Integer.MAX_VALUE;
	  int xMin =(int) Math.max(0, _lam - 8*Math.sqrt(_lam));
	  // Upper bound is lambda + 8 standard deviations rounded up, so lambda = 2 gives 14.
	  int xMax =(int) Math.ceil(getLam() + 8*Math.sqrt(_lam));
	  double accuPMin = getCDF(xMin);//cumulative P value
	  // Probabilities above 0.99999999 return the upper bound without searching.
	  double accuPMax = 99999999d/100000000;
	  // A small lambda is too skewed for 8 standard deviations to reach accuPMax, so the upper
	  // bound is doubled until it does; at 0.1 it goes from 3 to 6.
	  while (getCDF(xMax) <= accuPMax) xMax *= 2;
	  int accuX = 1;//desired accuracy of x, meaning that max error is 1
	  if(p<accuPMin) return xMin;
	  if(p>accuPMax) return xMax;
	  return invPoisson(p, accuX, xMin, xMax);
  }

  //Binary search algorithm, O(log(n))
  private final int invPoisson(double p, int delta, int lo, int hi) {
      // Keeps CDF(lo) <= p and lowers hi while CDF(mid) > p, stopping when hi - lo <= delta. If
      // CDF(hi) > p at the start, the result is the smallest integer with CDF above p.
      int mid = (int) ((hi+lo)/2.0);
      if(hi - lo <= delta) return hi;
      if(getCDF(mid) > p){
    	  return invPoisson(p, delta, lo, mid);
      }else{
    	return invPoisson(p, delta, mid, hi);  
      }
  }}
