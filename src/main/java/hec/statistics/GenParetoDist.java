package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Class for controlling parameters of a generalized pareto distribution 
 * which has 3 parameters.
 *
 * @see AbstractContDist
 */
public class GenParetoDist
    extends AbstractContDist {

  /**
   * Constructs a standard generalized pareto distribution with location 0,
   * scale 1 and shape 0.
   */
  public GenParetoDist() {
    this(0.0, 1.0, 0.0);
  }
  
  /**
   * Constructs a generalized pareto distribution with specified parameters
   * 
   * @param loctn double location factor
   * @param scale double scale factor
   * @param shape double special shape factor
   * 
   * @note If shape &lt; 0 the distribution has a heavy upper tail with no limit
   *   If shape &gt; 0 the distribution has a bounded upper tail with a limit of
   *   xi + alpha/k. If shape = 0 then it becomes a shifted exponential
   *   distribution.
   */
  public GenParetoDist(double loctn, double scale, double shape){
    setLoctn(loctn);
    setScale(scale);
    setShape(shape);
  }

  /**
   * Construct a GenPareto distribution from sample data using the default method
   * of fitting
   * @param sample double[] must not contain invalid data (nan, inf)
   */
  public GenParetoDist(double[] sample) {
    fitSampleData(sample);
  }

  /**
   * Construct a GenPareto distribution from sample data using the specified method
   * @param sample double[] must not contain invalid data (nan, inf)
   * @param method FittingMethod
   * @see FittingMethod
   */
  public GenParetoDist(double[] sample, FittingMethod method) {
    fitSampleData(sample, method);
  }

  /**
   * Fits this GenParetoDist from the sample moments of a ProductMoments object.
   * The shape is found from the skew as a root of a cubic equation.
   * @param pm ProductMoments
   * @return boolean successful true/false
   */
  @Override
  public boolean fitSampleData(ProductMoments pm) {
    // The shape is a root of a cubic in skew squared. It comes from the complex cube root of a3 +
    // i·b3 in polar form: the cube root of the modulus and a third of the angle. Example: skew 2
    // gives a3 = 5632, b3 = 1024 and a shape of about 0, the shifted exponential case.
    double sk2 = pm.getSkew() * pm.getSkew();
    double sk4 = sk2 * sk2;
    double sk6 = sk4 * sk2;
    double a3 = (27.0*sk6 + 180.0*sk4 + 272.0*sk2 - 64.0);
    double b3 = (64.0 * Math.sqrt((sk6 + 8.0*sk4 + 16.0*sk2)));
    double norm = Math.sqrt(a3*a3 + b3*b3);
    double angle = Math.atan2(b3, a3);
    double a = Math.cbrt(norm) * Math.cos(angle/3.0);
    double b = Math.cbrt(norm) * Math.sin(angle/3.0);
    double shape = 0.125*(3.0*sk2 + 4.0 + Math.sqrt(3.0)*b - a);
    
    // Skew exists only for shape above -1/3, so below that no product-moment fit is possible. All
    // parameters become NaN and false is returned.
    if (shape < -1.0/3.0) {
      setLoctn(Double.NaN);
      setScale(Double.NaN);
      setShape(Double.NaN);
      return false;
    }
    
    setShape(shape);
    // Scale = stdev·(1+k)·sqrt(1+2k) and location = mean − scale/(1+k). Location reads the scale
    // after the minimum-scale clamp, so these two steps must stay in this order. Example: mean 10,
    // stdev 10 and shape 0 give scale 10 and location 0.
    setScale(pm.getStDv() * (1.0+shape) * Math.sqrt(1.0+2.0*shape));
    setLoctn(pm.getMean() - getScale() / (1.0 + shape));
    // False only when the cubic gave NaN, for example from a NaN skew.
    return !Double.isNaN(shape);
  }
  
  @Override
  public boolean fitSampleData(LinearMoments lm) {
    // The fit uses the L-skewness t3: k = (1 − 3·t3)/(1 + t3), scale = (1+k)(2+k)·l2 and location
    // = l1 − scale/(1+k). Each step reads the value set just before it. Example: t3 = 1/3, l2 = 5
    // and l1 = 10 give shape 0, scale 10 and location 0.
    setShape((1.0 - 3.0 * lm.getT3()) / (1.0 + lm.getT3())); 
    setScale((1.0 + getShape()) * (2.0 + getShape()) * lm.getL2());
    setLoctn(lm.getL1() - getScale() / (1.0 + getShape()));
    return true;
  }
  
  /**
   * Set the location parameter of this distribution
   * @param loctn double loctn
   */
  public void setLoctn(double loctn) {
    _loctn = loctn;
  }

  /**
   * Gets the location parameter of this distribution
   * @return double loctn
   */
  public double getLoctn() {
    return _loctn;
  }

  private static final double MIN_SCALE = 1.0e-5;
  
  /**
   * Set the scale parameter of this distribution
   * A minimum scale of 1.0e-5 is enforced.
   * @param scale double Scale
   */
  public void setScale(double scale) {
    // Any scale at or below MIN_SCALE, negatives included, becomes MIN_SCALE. NaN fails the
    // comparison and is stored unchanged, which is how failed fits leave NaN parameters.
    if(scale <= MIN_SCALE) scale = MIN_SCALE;

    _scale = scale;
  }

  /**
   * Get the scale parameter of this distribution
   * @return double scale
   */
  public double getScale() {
    return _scale;
  }

  /**
   * Set the shape parameter of this distribution
   * @param shape double dimensionless shape factor
   * @note shape &lt; 0 produces an unbounded upper tail.
   *       shape &gt; 0 produces a bounded upper tail.
   *       shape = 0 produces a shifted exponential distribution
   */
  public void setShape(double shape) {
    _shape = shape;
  }

  /**
   * Get the shape parameter of this distribution
   * @return double shape
   */
  public double getShape() {
    return _shape;
  }

  /**
   * Get the type of this distribution
   * @return String type
   */
  @Override
  public String getType() {
    return "GenPareto";
  }

  /**
   * Get the names of the parameters of this distribution
   * @return String[]
   */
  @Override
  public String[] getParamNames() {
    return new String[]{"Loctn", "Scale", "Shape"};
  }

  /**
   * Get the values of the parameters of this distribution
   * @return double[]
   */
  @Override
  public double[] getParamVals() {
    return new double[]{getLoctn(), getScale(), getShape()};
  }

  /**
   * Sets the values of the parameters of this distribution
   * @param vals double[]
   */
  @Override
  public void setParamVals(double[] vals) {
    // Values must come in the order of getParamNames: location, scale, shape.
    if (vals.length != getParamVals().length) {
      throw new IllegalArgumentException(
          "Improper number of parameters for " + getClass().getName() +
          ". " + vals.length + " were provided but " +
          getParamVals().length + " were expected");
    }
    setLoctn(vals[0]);
    setScale(vals[1]);
    setShape(vals[2]);
  }

  @Override
  public Object clone() {
    GenParetoDist clonedDist = (GenParetoDist)super.clone();

    // All fields of this class are primitive doubles, so nothing here needs a deeper copy.
    return clonedDist;
  }


  /**
   * Read in a GenParetoDist distribution from a reader
   * @param reader BufferedReader
   */
  @Override
  public void read(BufferedReader reader) {

    try {
      String sToken;
      String pToken;
      String line = reader.readLine();
      // Reads key:value lines until GenParetoDistEnd or the end of the stream. Blank lines and
      // unknown keys, such as the Begin marker, are skipped. A malformed number throws
      // NumberFormatException, which is not caught here.
      while (line != null) {
        if (line.length() == 0) {
          line = reader.readLine();
          continue;
        }
        sToken = StringUtil.getFirstToken(line, ":");
        pToken = StringUtil.getSecondToken(line, ":");
        if (sToken.equals("GenParetoDistEnd")) return;
        if (sToken.equals("Loctn")) {
          setLoctn(Double.parseDouble(pToken));
        }
        else if (sToken.equals("Scale")) {
          setScale(Double.parseDouble(pToken));
        }
        else if (sToken.equals("Shape")) {
          setShape(Double.parseDouble(pToken));
        }
        line = reader.readLine();
      }
    }
    catch (IOException ex) {
      System.out.println("Failed to read GenParetoDist Data.   "+ex);
      ex.printStackTrace();
    }
  }

  /**
   * Writes the distribution data in text format to the specified
   * writer.  writer: BufferedWriter
   * @param writer BufferedWriter
   */
  @Override
  public void write(BufferedWriter writer) {

    // Produces the block that read consumes.
    TextFile.writeLine(writer,"GenParetoDistBegin");

    TextFile.writeLine(writer,"Loctn:"+getLoctn());
    TextFile.writeLine(writer,"Scale:"+getScale());
    TextFile.writeLine(writer,"Shape:"+getShape());
    TextFile.writeLine(writer,"GenParetoDistEnd");

  }

  /**
   * Get the probability density function value for a given value.  The
   * returned value is given by:
   * <pre>
   * PDF = t(x)<sup>(1 - k)</sup> / alpha
   * </pre>
   * and is 0 outside the support of the distribution.
   * @param value double value
   * @return double getPDF
   */
  @Override
  public double getPDF(double value) {
    // The support is x > loctn, and for shape > 0 also x < loctn + scale/shape. Example: loctn 0,
    // scale 1 and shape 0.5 bound the support to (0, 2).
    if (value <= _loctn) return 0.0;
    if (_shape > 0 && value >= _loctn + _scale / _shape) return 0.0;
    return Math.pow(SpecialFunctions.t(_loctn, _scale, _shape, value), 
             1 - _shape) / _scale;
  }

  /**
   * Gets the cumulative distribution function value of this GenPareto 
   * distribution for a specified value x.
   * <p/>
   * @param value double value
   * @return double getCDF
   */
  @Override
  public double getCDF(double value) {
    if (value <= _loctn) return 0.0;
    if (_shape > 0 && value >= _loctn + _scale / _shape) return 1.0;
    // Here t(x) is 1 − CDF, the exceedance probability.
    return 1.0 - SpecialFunctions.t(_loctn, _scale, _shape, value);
  }

  @Override
  public double invCDF(double p){
    // Probabilities outside (0, 1) map to the ends of the support: the location, or the upper
    // bound, which is infinity when shape ≤ 0.
    if(p <= 0) return _loctn;
    if(p >= 1) {
      return _shape > 0 ? _loctn + _scale / _shape : Double.POSITIVE_INFINITY;
    }
    // tInv takes the exceedance probability, hence 1 − p.
    return SpecialFunctions.tInv(_loctn, _scale, _shape, 1.0 - p);
  }

  /**
   * Gets the equation for the log liklihood function of this generPareto distribution.
   * The calculation is carried out using the current parameters of this distribution and
   * is not affected by any fitting procedures until after its results are
   * generated.  Therefore It must be called first within the fitting 
   * method or if a user wishes to get the log liklihood before a fit was performed.<br>
   * equation:<br>
   * sum<sub>i = 1..n</sub>log(g(x<sub>i</sub>)<br>
   * where g(x<sub>i</sub>) is the following equation for the probability of some 
   * value given the current values of this distributions parameters<br>
   * (1/S)*(1-k*(x-xi)/S)<sup>(1/k -1)</sup><br>
   * The log of the probobility is equated as follows:
   * n*log(1/S) + sum<sub>i = 1..n</sub>(1/k - 1)*log(1 - k*(x<sub>i</sub>-xi)/S)<br>
   * @param sample double[] the data to be fit (must not contain invalid data (nan, inf))
   * @return double getLogLikelihood
   */
  @Override
  public double getLogLikelihood(double[] sample){
    // return equation: n*log(1/S) + sum[i = 1,n](1/k - 1)*log(1 - k*(x[i]-xi)/S)
    int n = sample.length;
    double sum = 0.0;
    for(int i = 0; i < n; i++){
      double diff = sample[i] - getLoctn();
      // A sample at or below the location lies outside the support, so its likelihood is zero and
      // the log is −∞.
      if(diff <= 0.0) return Double.NEGATIVE_INFINITY;
      sum += Math.log(1.0 - getShape() * diff / getScale());
    }      
    return n*Math.log(1.0/getScale()) + (1.0/getShape() - 1.0)*sum;
  }
  
  /**
   * Gets the Jacobian of the log liklihood function of this generPareto distribution.
   * The calculation is carried out using the current parameters of this distribution and
   * is not affected by any fitting procedures until after its results are
   * generated.  Therefore It must be called first within the fitting 
   * method or if a user wishes to get the initial guess Jacobian.
   * @param sample double[] the data to be fit (must not contain invalid data (nan, inf))
   * @return double[] getLogLikelihoodJacobian
   */
  @Override
  public double[] getLogLikelihoodJacobian(double[] sample){ 
    // Entries are the derivatives with respect to location, scale and shape, in that order. other
    // = shape·diff − scale.
    double dm = 0.0;
    double ds = 0.0;
    double dk1 = 0.0;
    double dk2 = 0.0;

    int n = sample.length;
    for(int i = 0; i < n; i++){
      double diff = sample[i] - getLoctn();
      double kdiff = diff * getShape();
      double other = kdiff - getScale();
      dm += (getShape() - 1)/other;
      ds += diff/other;
      dk1 += Math.log(1 - getShape()*diff/getScale());
      dk2 += diff/other;
    }
    ds *= -(1 - getShape())/getScale();
    ds += -n/getScale();
    double dk = -1/(getShape()*getShape())*dk1 + (1/getShape() - 1)*dk2;
    return new double[]{dm, ds, dk};
  }
  
  /**
   * Gets the Hessian of the log liklihood function of this generPareto distribution.
   * The calculation is carried out using the current parameters of this distribution and
   * is not affected by any fitting procedures until after its results are
   * generated.  Therefore It must be called first within the fitting 
   * method or if a user wishes to get the initial guess Hessian.
   * @param sample double[] the data to be fit (must not contain invalid data (nan, inf))
   * @return double[] getLogLikelihoodHessian
   */
  @Override
  public double[] getLogLikelihoodHessian(double[] sample) {

    // Returns the 3×3 matrix row by row over location, scale and shape. Only the upper triangle is
    // summed; the lower one is mirrored after the loop.
    int n = sample.length;
    double dmdm = 0.0;
    double dmds = 0.0;
    double dmdk = 0.0;
    double dsdm = 0.0;
    double dsds = 0.0;
    double dsdk = 0.0;
    double dkdm = 0.0;
    double dkds = 0.0;
    double dkdk = 0.0;
    double k2 = getShape() * getShape();
    for(int i = 0; i < n; i++){
      double diff = sample[i] - getLoctn();
      double kdiff = getShape() * diff;
      double other = kdiff - getScale();
      double other2 = other * other;
      dmdm += (getShape() - k2)/other2;
      dmds += (1 - getShape()) / other2;
      dmdk += -(diff - getScale()) / other2;
      dsds += diff * (getShape()*diff - 2*getScale())/other2;
      dsdk += diff*(diff - getScale())/other2;
      dkdk += -2*Math.log(-other/getScale())/(k2*getShape()) + 2*diff/(k2*other) +
        diff*diff*(1/getShape() - 1)/other2;
    }
    dsdm = dmds;
    dsds *= (getShape() - 1)/(getScale()*getScale());
    dsds += -n/(getScale()*getScale());
    dsdk *= -1/getScale();
    dkdm = dmdk;
    dkds = dsdk;
    return new double[] {dmdm, dmds, dmdk, dsdm, dsds, dsdk, dkdm, dkds, dkdk};
  }
  
  /**
   * Fits this distribution to the sample of the given MaximumLikelihood by
   * maximizing the log likelihood from several starting points (a default
   * guess, the linear moments fit and the product moments fit) and keeping
   * the parameters with the highest log likelihood.
   * @param ml MaximumLikelihood holding the sample
   * @return boolean false if fit failed
   */
  @Override
  public boolean fitSampleData(MaximumLikelihood ml) {
    double[] sample = ml.getSample();
    double minVal = Double.MAX_VALUE;
    double maxVal = -Double.MAX_VALUE;
    double mean = 0.0;
    for(int i = 0; i < sample.length; i++) {
      if(sample[i] < minVal) {
        minVal = sample[i];
      }
      if(sample[i] > maxVal) {
        maxVal = sample[i];
      }
      mean += sample[i];
    }
    mean /= sample.length;
    // location just below the smallest sample value
    double loc = minVal - Math.abs(minVal) * 1.0e-16;
    // For a zero minimum the relative offset would vanish, so an absolute one is used.
    if(minVal == 0) {
      loc = -1.0e-16;
    }
    int i = 16;
    // The relative step can round back to minVal. For 2.1, the offset 2.1e-16 is under half the
    // double spacing near 2.1 (about 2.2e-16). Each pass widens the offset tenfold, the first pass
    // repeating 1e-16, so 2.1 ends at 2.1 − 2.1e-15.
    while(Math.abs(minVal - loc) == 0) {
      loc = minVal - Math.abs(minVal) * Math.pow(10, -i);
      i -= 1;
    }
    // Three starts share this location: a guess from the mean, then the L-moment fit, then the
    // product-moment fit. A NaN mean tells fitWithLoc to start from the parameters just set.
    fitWithLoc(loc, mean, maxVal, sample);
    
    double ll = getLogLikelihood(sample);
    double[] baseParVals = getParamVals();
    
    fitSampleData(new LinearMoments(ml.getSample()));
    
    fitWithLoc(loc, Double.NaN, maxVal, sample);
    double[] lParVals = getParamVals();
    double ll2 = getLogLikelihood(sample);
    
    fitSampleData(new ProductMoments(ml.getSample()));
    
    fitWithLoc(loc, Double.NaN, maxVal, sample);
    double[] pParVals = getParamVals();
    double ll3 = getLogLikelihood(sample);
    
    if(Double.isNaN(ll) && Double.isNaN(ll2) && Double.isNaN(ll3)) {
      setLoctn(Double.NaN);
      setScale(Double.NaN);
      setShape(Double.NaN);
      return false;
    }
    
    // A NaN log likelihood loses to any other, and the comparisons are strict, so on a tie the
    // later start wins.
    if(!Double.isNaN(ll) && (ll > ll2 || Double.isNaN(ll2)) && (ll > ll3 || Double.isNaN(ll3))) {
      setParamVals(baseParVals);
    }
    else if(!Double.isNaN(ll2) && (ll2 > ll3 || Double.isNaN(ll3))) {
      setParamVals(lParVals);
    }
    else {
      setParamVals(pParVals);
    }
    return true;
  }
  
  /**
   * Iteratively fits shape and scale for a fixed location. If mean is not NaN
   * the starting scale and shape are derived from it, otherwise the current
   * parameters are used as the starting point.
   */
  private void fitWithLoc(double loc, double mean, double maxVal, double[] sample){
    setLoctn(loc);
    // Starting guess: scale = mean − loc and shape = the mean of log((x − loc)/scale).
    if(!Double.isNaN(mean)) {
      setScale(mean - loc);
      double meanL = 0.0;
      for(int i = 0; i < sample.length; i++) {
        meanL += Math.log((sample[i] - loc) / getScale());
      }
      meanL /= sample.length;
      setShape(meanL);
    }
    double ll = getLogLikelihood(sample);
    int iter = 0;
    // MAX_VALUE makes the first pass run. Iteration stops when the log likelihood changes by at
    // most 1e-8, or after 500 passes.
    double newLL = Double.MAX_VALUE;
    
    while((Math.abs(ll - newLL) > 1.0e-8) && (iter < 500)) {
      ll = newLL;
      double s = 0.0;
      double k = 0.0;
      for(int i = 0; i< sample.length; i++) {
        // This is a fixed-point update from the current parameters. k = −mean of log(1 − k(x −
        // loc)/scale) and s = (1 − k)·mean of (x − loc)/(1 − k(x − loc)/scale).
        k += -Math.log(1.0 - getShape() * (sample[i] - getLoctn()) / getScale()) / sample.length;
        s += (sample[i] - getLoctn()) / (1.0 - getShape() * (sample[i] - getLoctn()) / getScale());
      }
      s *= (1.0 - getShape()) / sample.length;
      // keep the largest sample value inside the support
      if((1.0 - k * (maxVal - getLoctn()) / getScale()) <= 0) { 
        // Shape is pulled to 0.01% below scale/(maxVal − loc). Example: scale 2 and maxVal − loc =
        // 4 give 0.49995.
        k = getScale()/(maxVal - getLoctn()) - 
          Math.abs(getScale() / (maxVal - getLoctn())) * 0.0001;
      }
      setShape(k);
      // Scale is checked against the new shape and raised to 0.01% above shape·(maxVal − loc).
      // Example: shape 0.5 and maxVal − loc = 4 give 2.0002.
      if((1.0 - getShape() * (maxVal - getLoctn()) / s) <= 0) {
        s = getShape() * (maxVal - getLoctn()) + Math.abs(getShape() * (maxVal - getLoctn())) * 0.0001;
      }
      setScale(s);
      newLL = getLogLikelihood(sample);
      iter++;
    }
  }
  
  private double _loctn;
  private double _scale;
  private double _shape;
}
