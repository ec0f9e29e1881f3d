package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/** The standard (two-parameter) shifted exponential continuous distribution */
public class ShiftedExponentialDist extends ExponentialDist {

  private double _shift;                // shift (lower bound) parameter, = L1-2*L2 or mean-stdv

  /** Constructs a ShiftedExponentialDist with shift=0 */
  public ShiftedExponentialDist() {
    this(0.);
  }

  /** Constructs a ShiftedExponentialDist with the given shift */
  public ShiftedExponentialDist(double shift) {
    setShift(shift);
  }

  /** Constructs a ShiftedExponentialDist with the given scale and shift parameters */
  public ShiftedExponentialDist(double scale, double shift) {
    super(scale);
    setShift(shift);
  }

  /** Constructs a ShiftedExponentialDist fitted to the sample data */
  public ShiftedExponentialDist(double[] sample) {
    fitSampleData(sample);
  }

  /** Constructs a ShiftedExponentialDist fitted to the sample data using the specified method */
  public ShiftedExponentialDist(double[] sample, FittingMethod method) {
    fitSampleData(sample, method);
  }
  
  public boolean fitSampleData(ProductMoments pm) {
    // An exponential has stdv = scale and mean = shift + scale. Mean 5 and stdv 2 give scale 2 and
    // shift 3.
    if (pm.getStDv() < 1.e-5) {
      setScale(Double.NaN);
      setShift(Double.NaN);
      return false;        
    } else {
      setScale(pm.getStDv());
      setShift(pm.getMean()-pm.getStDv());
      return true;        
    }
  }
  
  public boolean fitSampleData(LinearMoments lm) {
    // For an exponential, L2 = scale/2 and L1 = shift + scale. L1 = 5 and L2 = 1 give scale 2 and
    // shift 3.
    double scale = 2.* lm.getL2();
    if (scale < 1.e-5) {
      setScale(Double.NaN);
      setShift(Double.NaN);
      return false;        
    } else {
      setScale(scale);
      setShift(lm.getL1()-scale);
      return true;        
    }
  }
  
  public boolean fitSampleData(MaximumLikelihood ml) {
    // The shift is the sample minimum and the scale is the mean excess over it; {3, 4, 8} gives
    // shift 3 and scale 2. An empty sample leaves the shift at +Infinity and the scale at 0.
    double shift = Double.POSITIVE_INFINITY;
    for (double cur: ml.getSample()) {
      shift = Math.min(shift, cur);
    }
    double scale = 0.;
    for (int i=0; i<ml.getSample().length; i++) {
      scale += (ml.getSample()[i]-shift)/ml.getSample().length;
    }
    setScale(scale);
    setShift(shift);
    // Returns true for every sample.
    return true;
  }

  /** Sets the shift parameter */
  public void setShift(double shift) {
    _shift = shift;
  }

  /** Gets the shift parameter */
  public double getShift() {
    return _shift;
  }

  /** Returns the name of this distribution */
  public String getType() {
    return "ShiftedExponential";
  }

  /** Gets a string array of the names of the parameters for this distribution */
  public String[] getParamNames() {
    return new String[] { "Scale", "Shift" };
  }

  /** Gets an array of the values of the parameters for this distribution */
  public double[] getParamVals() {
    return new double[] { getScale(), getShift() };
  }

  /** Sets the parameters in the order of getParamNames: scale, then shift */
  public void setParamVals(double[] vals) {
    // The length check of ExponentialDist compares with getParamVals, so it expects two values.
    super.setParamVals(vals);
    setShift(vals[1]);
  }

  /** Computes the log likelihood of the sample, n*ln(1/scale) - (1/scale)*sum(x-shift) */
  public double getLogLikelihood(double[] sample) {
    // A value below the shift has density 0, so the sample then has no likelihood.
    double summation = 0.0;
    for (int i = 0; i < sample.length; i++) {
      if (sample[i] < _shift) return Double.NEGATIVE_INFINITY;
      summation += sample[i] - _shift;
    }
    return sample.length * Math.log(1. / getScale()) - summation / getScale();
  }

  /** Returns a copy of this distribution. */
  public Object clone() {
    ExponentialDist clonedDist = (ExponentialDist)super.clone();
    return clonedDist;
  }

  /** Reads shifted exponential distribution data from a file */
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
        if (type.equals("ShiftedExponentialDistEnd"))
          break;
        else if (type.equals("Scale"))
          setScale(Double.parseDouble(param));
        else if (type.equals("Shift"))
          setShift(Double.parseDouble(param));
        line = reader.readLine();
      }
    } catch (IOException e) {
      System.out.println("Failed to read ShiftedExponentialDist Data.   " + e);
      e.printStackTrace();
    }
  }

  /** Writes shifted exponential distribution data to a file */
  public void write(BufferedWriter writer) {
    TextFile.writeLine(writer, "ShiftedExponentialDistBegin");
    TextFile.writeLine(writer, "Scale:"+getScale());
    TextFile.writeLine(writer, "Shift:"+getShift());
    TextFile.writeLine(writer, "ShiftedExponentialDistEnd");
  }

  /** Computes the probability density function at the supplied value. */
  public double getPDF(double x) {
    // Evaluates the unshifted distribution at the distance above the lower bound.
    return super.getPDF(x - _shift);
  }

  /** Computes the cumulative density function at the supplied value. */
  public double getCDF(double x) {
    return super.getCDF(x - _shift);
  }

  /** Computes the value corresponding to the supplied cumulative probability. */
  public double invCDF(double p) {
    // Inverts an unshifted distribution with the same scale, then adds the shift back.
    ExponentialDist ed = new ExponentialDist(getScale());
    return ed.invCDF(p) + _shift;
  }

}
