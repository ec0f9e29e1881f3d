/*
 * Models a generalized extreme value distribution held as location, scale and shape. It fits those
 * three fields from product moments, L-moments or maximum likelihood, and it evaluates density,
 * cumulative probability, quantiles, log likelihood and the likelihood's first and second
 * derivatives from them. The shape's sign sets the bounded side: a negative shape gives a lower
 * limit and a positive shape an upper limit, both at location + scale/shape. The
 * maximum-likelihood fit starts from the L-moment fit, then alternates a Gumbel fit on transformed
 * data for location and scale with a bracketed root search for the shape. Several of its helpers
 * change the shape field as a side effect while probing. Parameters are written and read back as a
 * text block of key:value lines ended by a marker line.
 */
package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Arrays;

import mil.army.welsatra.hec.metadata.constants.NumericalConstants;

/**
 * GevDist is a generalized extreme value distribution.
 */
public class GevDist extends AbstractContDist {

    // Internal Constants

	private static final double MIN_SCALE = 1.0e-5;
	
    // Private Instance Fields
    private double _loctn;
    /**
     * setScale keeps this at least MIN_SCALE, except that a NaN argument fails the check and is
     * stored as is.
     */
    private double _scale;
    private double _shape;

    // Constructors
    public GevDist() {
        // A shape of 0 passes neither support check in getPDF and getCDF, so the default has no
        // finite bound.
        this(0.0, 1.0, 0.0);
    }

    /**
     * Going through the setters applies the scale floor, so a scale of 0 or -3 is stored as
     * 1.0e-5.
     */
    public GevDist(double loctn, double scale, double shape) {
        setLoctn(loctn);
        setScale(scale);
        setShape(shape);
    }

    public GevDist(double[] sample) {
        fitSampleData(sample);
    }

    public GevDist(double[] sample, FittingMethod method) {
        fitSampleData(sample, method);
    }

    // Setters & Getters
    @Override
    public boolean fitSampleData(ProductMoments pm) {
        // Implementation of moment matching

        // Threshold Definition
        final double threshold = -2.0;

        // At shape 1, Γ(2)=1, Γ(3)=2 and Γ(4)=6 give a gamma ratio of (6 - 6 + 2)/(2 - 1)^1.5 = 2,
        // which is a skew of -2. So this threshold matches the upper end of the other branch's
        // bisection interval, and the Newton search starts from that same shape.
        if (pm.getSkew() < threshold) {
            // Computation if skew below threshold:
            //  the log of the skew is matched with a Newton solver

            EquationSolverNewton solverShapeP1 = new EquationSolverNewton() {

                // Returns log(signum(x)·ratio), the log of the negated skew from the other
                // branch's formula, which is why it is matched against log(-skew). The result is
                // finite only where signum(x)·ratio is positive.
                @Override
                public double f(double x) {
                    // Log of the skew as a function of the shape
                    double termG1 = SpecialFunctions.gamma(x + 1.0);
                    double termG2 = SpecialFunctions.gamma(2.0 * x + 1.0);
                    double termG3 = SpecialFunctions.gamma(3.0 * x + 1.0);

                    return Math.log(Math.signum(x)
                            * (termG3 - 3.0 * termG2 * termG1
                            + 2.0 * termG1 * termG1 * termG1)
                            / Math.pow((termG2 - termG1 * termG1), 1.5));

                }
            };

            // Solve nonlinear equation:
            //   Solve for shape when log(-skew) is matched
            //     The first guess is (x = 1)
            //     The tolerance for the solution is = 1.0e-8
            //     The maximum number of Newton iterations is 100
            setShape(solverShapeP1.newton(Math.log(-pm.getSkew()),
                    1.0, 1.0e-8, 100, 1.0e-10));

        } else {
            // Computation if skew is above threshold:
            //  the skew is matched with a bisection search

            EquationSolverBiSearch solverShapeP2 = new EquationSolverBiSearch() {

                @Override
                public double f(double x) {

                    // Threshold Definition
                    final double thresHyper1 = 1.0e-5;

                    // Limiting value when shape is essentially zero
                    if (Math.abs(x) < thresHyper1) {
                        // At x = 0 all three gamma terms are 1, so the numerator 1 - 3 + 2 and the
                        // denominator 1 - 1 are both zero. This constant is returned instead of
                        // evaluating that 0/0 whenever |x| < 1e-5.
                        return 1.13954709940465;
                    }

                    // Skew as a function of the shape
                    double termG1 = SpecialFunctions.gamma(x + 1.0);
                    double termG2 = SpecialFunctions.gamma(2.0 * x + 1.0);
                    double termG3 = SpecialFunctions.gamma(3.0 * x + 1.0);

                    // This is the same ratio as the Newton branch with the sign flipped, which
                    // gives the skew itself. Near the lower search end of -0.33333333, the
                    // argument 3x + 1 approaches zero, where Γ grows without bound.
                    return (-1.0) * Math.signum(x)
                            * (termG3 - 3.0 * termG2 * termG1
                            + 2.0 * termG1 * termG1 * termG1)
                            / Math.pow((termG2 - termG1 * termG1), 1.5);
                }
            };

            // Solve nonlinear equation:
            //    Solve for shape when skew is matched
            //    Search interval is -0.33333333 to 1.0
            //    The tolerance for the solution is = 1.0e-8
            setShape(solverShapeP2.biSearch(pm.getSkew(), -0.33333333,
                    1.0, 1.0e-8));

        }

        // Evaluate Scale and Location
        if (Math.abs(getShape()) < MIN_SCALE) {
            // Special computation if shape is nearly zero (Gumbel form)
            setScale((Math.sqrt(6.0) * pm.getStDv()) / Math.PI);
            // Gumbel relations apply when |shape| is below 1e-5 (MIN_SCALE, used here as a shape
            // tolerance): scale = sqrt(6)·sd/π and location = mean − γ·scale, with Euler's
            // constant γ. Scale is set first because the location reads it back, already floored.
            setLoctn(pm.getMean() - getScale() * 0.5772156649015329);

        } else {
            // Computations when shape is appreciably away from zero
            double termG1 = SpecialFunctions.gamma(1.0 + getShape());
            double termG2 = SpecialFunctions.gamma(1.0 + 2.0 * getShape());

            // Example: shape 1 gives Γ(2)=1 and Γ(3)=2, so scale = sd·1/sqrt(2 − 1) = sd.
            setScale((pm.getStDv() * Math.abs(getShape())) / Math.sqrt(termG2 - termG1 * termG1));
            // With shape 1 the term (1 − Γ(2))/1 vanishes, leaving location = mean. The scale is
            // read through getScale, so any floor applied by setScale also shifts the location.
            // The return value checks only the shape for NaN.
            setLoctn(pm.getMean() - getScale() * ((1.0 - termG1) / getShape()));
        }

        // Return boolean value of check on parameters
        return !Double.isNaN(getShape());
    }
     
    /**
     * Solves for an auxiliary x in [0, 1] and converts it with shape = −(1 + ln x). The bracket
     * therefore covers shapes from −1 (at x = 1) upward without limit as x approaches 0.
     */
    @Override
    public boolean fitSampleData(LinearMoments lm) {
// Solver for the shape from the L-moment ratio
      EquationSolverBiSearch solverShapeL = new EquationSolverBiSearch() {

         @Override
         public double f(double x){
// Special case 
if (x == 0.0) {
// At x = 0, ln x is −∞, both powers would be 0 and the ratio 1, so the value returned equals that
// limit. A target of 1 corresponds to an L-skew of −1.
return 1.0;
         }

         // logTerm equals −shape under the conversion applied after the search, so in terms of
         // shape k the ratio is (1 − 3^−k)/(1 − 2^−k).
         double logTerm = 1.0 + Math.log(x);

         // Example: x = 1 gives logTerm 1 and (1 − 3)/(1 − 2) = 2, which is the target 0.5·(3 +
         // t3) for t3 = 1. So the bracket spans L-skews from −1 to 1.
         return ((1.0 - Math.pow(3.0,logTerm)) /
                        (1.0 - Math.pow(2.0,logTerm)));
      }
   };

//   Solve nonlinear equation:
//      Solve for shape when the L-skew is matched
//      Search interval is 0.0 to 1.0
//      The tolerance for the solution is = 1.0e-8
   double xTerm = solverShapeL.biSearch((0.5 * (3.0 + lm.getT3())),
                                          0.0, 1.0, 1.0e-8);

// Evaluate shape
   setShape(-(1.0 + Math.log(xTerm)));

// Special evaluation of shape equal to zero (Gumbel form)
   if (getShape() == 0.0) {

      // Gumbel L-moment relations: scale = λ2/ln 2 and location = λ1 − γ·scale. This branch is
      // reached only when the computed shape is exactly 0.0.
      setScale(lm.getL2() / Math.log(2.0));
      setLoctn(lm.getL1() - getScale() * 0.5772156649015329);

   }else{

      double gamShapePlusOne = SpecialFunctions.gamma(1.0 + getShape());

      // Example: shape 1 gives Γ(2)=1 and 1 − 2^−1 = 0.5, so scale = 2·λ2 and location = λ1,
      // because the (1 − Γ)/k term is zero.
      setScale(lm.getL2() * getShape() /
              ((1.0 - Math.pow(2.0,(-getShape())))
                                      * gamShapePlusOne));
      setLoctn(lm.getL1() - getScale() * (1.0 - gamShapePlusOne) / getShape());

   }

// Return boolean value of check on parameters
   return !Double.isNaN(getShape());
   }

    public void setLoctn(double loctn) {
        _loctn = loctn;
    }

    public double getLoctn() {
        return _loctn;
    }

    /**
     * Any value at or below 1.0e-5, including 0 and negatives, is replaced by 1.0e-5. NaN fails
     * the comparison and is stored unchanged.
     */
    public void setScale(double scale) {
        if (scale <= MIN_SCALE) {
            scale = MIN_SCALE;
        }
        _scale = scale;
    }

    public double getScale() {
        return _scale;
    }

    public void setShape(double shape) {
        _shape = shape;
    }

    public double getShape() {
        return _shape;
    }

    // Abstract Method Implementation
    @Override
    public String getType() {
        return "GEV";
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"Loctn", "Scale", "Shape"};
    }

    @Override
    public double[] getParamVals() {
        return new double[]{getLoctn(), getScale(), getShape()};
    }

    @Override
    public void setParamVals(double[] vals) {
        // Expects exactly three values in location, scale, shape order, the same order that
        // getParamNames and getParamVals use.
        if (vals.length != getParamVals().length) {
            throw new IllegalArgumentException("Improper number of parameters for "
                    + getClass().getName() + ". " + vals.length
                    + " were provided but "
                    + getParamVals().length + " were expected");
        }
        setLoctn(vals[0]);
        setScale(vals[1]);
        setShape(vals[2]);
    }

    @Override
    public Object clone() {
        GevDist clonedDist = (GevDist) super.clone();
        return clonedDist;
    }

    /**
     * Reads key:value lines until the GEVDistEnd line or the end of the stream. Blank lines are
     * skipped, unrecognised keys are ignored, and each parameter is set as soon as its line is
     * parsed.
     */
    @Override
    public void read(BufferedReader reader) {
           try {
            String line = reader.readLine();
            while (line != null) {
                if (line.length() == 0) {

                    line = reader.readLine();
                    continue;
                }

                String type = StringUtil.getFirstToken(line, ":");
                String param = StringUtil.getSecondToken(line, ":");

                if (type.equals("GEVDistEnd")) {
                    return;
                } else if (type.equals("Loctn") || type.equals("Locatn")) {
                    // write() labels the location "Locatn"
                    setLoctn(Double.parseDouble(param));
                } else if (type.equals("Scale")) {
                    setScale(Double.parseDouble(param));
                } else if (type.equals("Shape")) {
                    setShape(Double.parseDouble(param));
                }

                line = reader.readLine();
            }
        } catch (IOException e) {
            // Parameters parsed before the IOException keep their new values, and the rest are
            // unchanged.
            System.out.println("Failed to read GEVDist Data.   " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void write(BufferedWriter writer) {
           // Emits only keys that read() recognises, closed by the GEVDistEnd line that ends
           // read()'s loop.
           TextFile.writeLine(writer, "GEVDistBegin");
        TextFile.writeLine(writer, "Locatn:" + getLoctn());
        TextFile.writeLine(writer, "Scale:" + getScale());
        TextFile.writeLine(writer, "Shape:" + getShape());
        TextFile.writeLine(writer, "GEVDistEnd");
    }

    /**
     * Generalized extreme value probability density function.
     * Presumes a positive scale parameter and a positive or
     * negative shape parameter.
     */
    @Override
    public double getPDF(double value) {

        // The support bound is location + scale/shape. With location 0, scale 1 and shape −0.5 it
        // is −2, and values at or below −2 get density 0.
        double tx;

        // Return zero outside the support of the distribution
        if ((_shape < 0.0) && (value <= _loctn + _scale / _shape)) {
            return 0.0;
        } else if ((_shape > 0.0) && (value >= _loctn + _scale / _shape)) {
            return 0.0;
        }

// Apply generalized extreme value pdf
        tx = SpecialFunctions.t(_loctn, _scale, _shape, value);

        // Density is t^(1 − shape)·e^(−t)/scale, built on the same t that getCDF turns into
        // e^(−t).
        return Math.pow(tx, (1.0 - _shape)) * Math.exp(-tx) / _scale;

    }

    /**
     * Generalized extreme value cumulative distribution function.
     * Presumes a positive scale parameter and a positive or
     * negative shape parameter.
     */
    @Override
    public double getCDF(double value) {

        // Return zero or unity outside the support of the distribution
        if ((_shape < 0.0) && (value <= _loctn + _scale / _shape)) {
            // Uses the same bound as getPDF: below a lower bound the probability is 0, and at or
            // above an upper bound it is 1.
            return 0.0;
        } else if ((_shape > 0.0) && (value >= _loctn + _scale / _shape)) {
            return 1.0;
        }

        // Apply generalized extreme value cdf
        return Math.exp((-SpecialFunctions.t(_loctn, _scale, _shape, value)));

    }

    /**
     * Generalized extreme value inverse cumulative distribution function.
     * Presumes a positive scale parameter and a positive or
     * negative shape parameter.
     */
    @Override
    public double invCDF(double p) {

        // p at or below 0 maps to the lower end and p at or above 1 to the upper end. That end is
        // the finite bound location + scale/shape when the shape's sign makes that side bounded,
        // and an infinity otherwise.
        if (p <= 0.0) {
            // Return real lower bound or -infinity
            return (_shape < 0.0 ? _loctn
                    + _scale / _shape : Double.NEGATIVE_INFINITY);

        } else if (p >= 1.0) {
            // Return real upper bound or +infinity
            return (_shape > 0.0 ? _loctn
                    + _scale / _shape : Double.POSITIVE_INFINITY);
        }

        // Inverts getCDF = e^(−t) by passing t = −ln p. For example, p = e^(−1) ≈ 0.368 passes t =
        // 1.
        return SpecialFunctions.tInv(_loctn, _scale, _shape, -Math.log(p));

    }

    /**
     * Prints the sample's product moments and the parameters from the sample constructor, then the
     * parameters after refitting the same object from those product moments.
     */
    public static void main(String args[]) {

        double[] data = new double[]{24200.0, 59700.0, 156000.0, 10300.0, 119000.0, 81300.0, 94950.0, 5814.0, 10771.0, 74100.0, 39900.0, 40700.0, 42300.0, 14928.0, 67500.0, 15100.0, 39200.0, 31600.0, 39000.0, 14000.0, 99500.0, 27400.0, 67700.0, 163000.0, 19667.0, 24400.0, 9900.0, 21100.0, 6437.0, 22600.0, 52900.0, 58300.0, 33000.0, 114000.0, 10900.0, 89200.0, 38800.0, 83200.0, 152000.0, 20100.0, 94400.0, 42200.0, 27900.0, 21000.0, 37500.0, 34400.0, 180000.0, 37200.0, 48400.0, 42600.0, 10800.0, 219000.0, 42000.0, 54000.0, 20000.0, 75000.0, 8000.0, 40000.0, 240000.0, 24000.0, 260000.0, 6500.0, 46000.0, 30000.0, 120000.0, 122000.0, 48000.0, 12000.0, 69000.0, 55000.0, 46000.0, 15000.0, 2500.0, 40000.0, 33000.0, 175000.0, 20000.0, 152000.0, 93000.0, 88000.0, 17000.0, 255000.0, 15455.0, 7083.0, 45935.0, 8497.0, 36849.0, 17587.0, 46342.0, 6226.0, 93771.0, 73960.0, 300000.0, 56016.0, 69852.0, 67061.0, 6244.0, 21015.0, 21282.0, 20972.0, 50226.0, 190111.0, 33522.0, 10710.0, 40419.0, 12502.0, 62669.0};

        ProductMoments pm = new ProductMoments(data);

        System.out.println("Mean=" + pm.getMean() + " Stdv=" + pm.getStDv() + " Skew=" + pm.getSkew());

        GevDist gev = new GevDist(data);
        System.out.println("Loc=" + gev.getLoctn() + " Scl=" + gev.getScale() + " Shp=" + gev.getShape());

        gev.fitSampleData(pm);
        System.out.println("Loc=" + gev.getLoctn() + " Scl=" + gev.getScale() + " Shp=" + gev.getShape());
    }

   /**
    * A reused Gumbel instance for the shape-zero case; its location and scale are overwritten on
    * each such call.
    */
   GumbelDist _encapsulatedDist = new GumbelDist();
   @Override
   public double getLogLikelihood(double[] sample) {
      //if it is a gumbel, build a gumbel and compute.
      if (getShape()==0)
      {
         _encapsulatedDist.setLoctn(getLoctn());
         _encapsulatedDist.setScale(getScale());
         return _encapsulatedDist.getLogLikelihood(sample);
      }
      
      // Sums (1/k − 1)·ln y − y^(1/k) with y = 1 − k(x − location)/scale, then subtracts n·ln
      // scale. Location 0, scale 1, shape 1 and a single point at 0 give y = 1 and a result of −1.
      // A point with y at or below 0 makes a term −∞ or NaN, which the maximum-likelihood fit
      // screens with NumericalConstants.isValidValue.
      int n = sample.length;
      double sum =0;
      for (int i=0;i<n;i++)
      {
         double y = 1-getShape()/getScale()*(sample[i]-getLoctn());
         sum += (1.0/getShape()-1)*Math.log(y)-Math.pow(y,1.0/getShape());
      }            
      return -n*Math.log(getScale()) + sum;
   }

   @Override
   public double[] getLogLikelihoodJacobian(double[] sample){
      // Gradient of getLogLikelihood in location, scale, shape order. The location entry is Σ((1 −
      // k − y^(1/k))/y)/scale, from dy/dlocation = k/scale. Entry 2 is the shape slope that the
      // maximum-likelihood fit drives to zero.
      double[] retval = new double[3];
      int n = sample.length;
      double sum1 = 0;
      double sum2 = 0;
      double sum3 = 0;
      for (int i=0;i<n;i++)
      {
         double z = (sample[i]-getLoctn())/getScale();
         double y = 1-getShape()*z;
         double ypow = Math.pow(y,1.0/getShape());
         double numerator = (1-getShape()-ypow);
         double frac = (numerator)/y;
         double logy = Math.log(y);
         sum1 += frac; 
         sum2 += frac*z;
         sum3 += -ypow*(logy+getShape()*z/y) + logy +getShape()*(sample[i]-getLoctn())*(1-getShape())/(getScale()*y);        
      } 
      retval[0] = 1.0/getScale() *sum1;
      retval[1] = -n/getScale() + 1.0/getScale()*sum2;
      retval[2] = -(1.0/(getShape()*getShape()))*sum3;
      return retval;
   }

   /**
    * Second derivatives of the negative log likelihood with respect to location,
    * scale and shape, as a row-major 3x3 matrix.
    * 
    * @param sample
    * @return 
    */
   @Override
   public double[] getLogLikelihoodHessian (double[] sample) {

      int n = sample.length;
      double m = getLoctn();
      double s = getScale();
      double k = getShape();
      double s2 = s*s;
      double k2 = k*k;
      double dldl = 0;
      double dlds = 0;
      double dldk = 0;
      double dsdl = 0;
      double dsds = 0;
      double dsdk = 0;
      double dkdl = 0;
      double dkds = 0;
      double dkdk = 0;
      
      for (int i=0;i<n;i++)
      {
         double x = sample[i];
         double diff = m-x;
         // rootDenom is s·y for the same y = 1 − k(x − m)/s used by getLogLikelihood, since diff =
         // m − x.
         double rootDenom = k*diff+s;
         double y = rootDenom/s;
         double ypow = Math.pow(y,1/k);
         double logy = Math.log(y);
          
         double denom = rootDenom*rootDenom;
         double other = s+diff;
         
         dldl += (ypow+k)/(denom);         
         dlds += (other*(ypow)+(k-1)*getScale())/(denom);
         dldk += (rootDenom*ypow*logy + (getLoctn()-sample[i])*(k-1)*k*ypow - k2*other)/(denom);          
         dsdl += (other*ypow+(k-1)*s)/denom;
         dsds += diff*((2*ypow + 2*k-2)*s+((k+1)*m-x*k-x)*ypow+(k2-k)*m-x*k2+x*k)/denom;
         dsdk += diff*(ypow*rootDenom*logy+diff*(k-1)*k*ypow - other*k2)/(denom);                 
         dkdl += -(logy + k)*ypow/rootDenom+k*ypow*other/denom+k/rootDenom+(k-1)*k*s/denom;         
         dkds += diff*((logy+k)*ypow/(s*rootDenom)-k*ypow*other/(s*denom)-k/(s*rootDenom)-(k-1)*k/denom);                    
         dkdk += ypow*(rootDenom*logy*logy+(2*diff*k2+(2*s-m+x)*k)*logy-diff*k2)/(k2*rootDenom)-diff*ypow*(rootDenom*logy+2*diff*k2+(s-m+x)*k)/(k*denom)-2*logy/k+diff/(s*y)-diff*(diff*k2-2*diff*k-s)/(denom);
      }    
       
      // Each accumulated sum receives its common factor once, here after the loop.
      dldl = -(k-1)*dldl;
      dlds = -1.0/s*dlds;
      dldk = -1.0/(k*k)*dldk;
      dsdl = dlds;  // symmetric
      dsds = 1.0/s2*dsds;
      dsds += -n/s2;
      
      dsdk = 1.0/(s*k2)*dsdk;
      dkdl = dldk; // symmetric
      dkds = dsdk; // symmetric
      
      dkdk = 1.0/k2*dkdk;

      
      // Row-major, with rows and columns both in location, scale, shape order.
      return new double[] {dldl,dlds,dldk,
                           dsdl,dsds,dsdk,
                           dkdl,dkds,dkdk};
      
   }
   
   @Override
   public boolean fitSampleData(MaximumLikelihood ml)
   {
      double[] sample = ml.getSample();

      //start from the linear moments fit
      fitSampleData(new LinearMoments(sample));
      // Every point needs y = 1 − k(x − location)/scale above 0. When min < location < max, that
      // puts the shape between scale/(min − location) and scale/(max − location).
      double min = Double.MAX_VALUE;
      double max = -Double.MAX_VALUE;
      for (int i = 0; i < sample.length; i++) {
       if (sample[i]<min)
         min = sample[i];
       if (sample[i]>max)
         max = sample[i];
      }
      //copy the sample data
      double[] gumbelSample = Arrays.copyOf(sample, sample.length);
      //create a gumbel
      GumbelDist gumbel = new GumbelDist();
      
      int maxIter = 100;
      int iter = 0;
      // f sets the shape field as it evaluates, so after biSearch the field holds the last probed
      // x.
      EquationSolverBiSearch bisearch = new EquationSolverBiSearch() {

        @Override
        public double f(double x) {
          GevDist.this.setShape(x);
          return GevDist.this.getLogLikelihoodJacobian(sample)[2];
        }
      };
      Double likelihood = null;
      for (; iter < maxIter; iter++) {
        // Uses the parameters from the previous pass (the L-moment fit on the first pass), so it
        // must run before location and scale are replaced below.
        translateToGumbel(gumbelSample);
        gumbel.fitSampleData(new MaximumLikelihood(gumbelSample, MaximumLikelihood.MinimizationMethod.NEWTON));
        setLoctn(gumbel.getLoctn());
        setScale(gumbel.getScale());

        double maxShape;
        double minShape;
        boolean shouldBisect = true;
        // adjustBound calls setShape, so after these lines the shape field holds the last adjusted
        // bound. In both branches, an inverted bracket leaves the shape at the adjusted maxShape
        // without bisecting.
        if (getShape()>0)
        {
          maxShape= getScale()/(max-getLoctn());
          maxShape = adjustBound(maxShape,false,sample);
          minShape = getScale()/(min-getLoctn());
          minShape = adjustBound(minShape,true,sample);

          if (minShape>maxShape)
          {
            setShape(maxShape);
            shouldBisect = false;
          }
        }
        else
        {
          minShape = getScale()/(min-getLoctn());
          minShape = adjustBound(minShape,true,sample);
          maxShape = getScale()/(max-getLoctn());
          maxShape = adjustBound(maxShape,false,sample);

          if (minShape>maxShape)
          {
            maxShape = minShape;
            shouldBisect = false;
          }
        }
        // Equal bounds also skip the search and keep the shape that adjustBound left.
        if (shouldBisect&&minShape<maxShape)
        {
          setShape(minShape);
          double dfds1 = getLogLikelihoodJacobian(sample)[2];
          setShape(maxShape);
          double dfds2 = getLogLikelihoodJacobian(sample)[2];

          // The same slope sign at both ends means no root lies in the bracket, so the end the
          // slope points toward is taken: maxShape for a positive slope.
          if (Math.signum(dfds1)==Math.signum(dfds2))
          {
            if (Math.signum(dfds1)>0)
            {
              setShape(maxShape);
            }
            else
            {
              setShape(minShape);
            }
          }
          else
          {
            double shape = bisearch.biSearch(0, minShape, maxShape, 1.0e-8);
            if (Double.isNaN(shape)) {
              // biSearch gave NaN, and the slope read here is at whatever shape its last probe
              // left in the field.
              if (getLogLikelihoodJacobian(sample)[2] > 0) {
                setShape(maxShape);
              } else {
                setShape(minShape);
              }
            } else {
              setShape(shape);
            }
          }
        }

        //reset the gumbel sample to the original data
         for (int i = 0; i < sample.length; i++) {
            // translateToGumbel rewrote the array in place, so it is restored before the next pass
            // transforms it again.
            gumbelSample[i] = sample[i];
         }
        double newL = getLogLikelihood(sample);
        if (!NumericalConstants.isValidValue(newL))
        {
           return false;
        }
         // Converged once two consecutive passes differ in log likelihood by less than 1e-8.
         if (likelihood != null && Math.abs(likelihood - newL) < 1.0e-8) {
           break;
         }
         likelihood = newL;
      }
      // iter reaches maxIter only when all 100 passes ran without converging, and that case
      // returns false.
      return iter!=maxIter;
   }

   /**
    * Moves the bound by a relative step of 10^−16, then 10^−15 and so on. It stops once the log
    * likelihood and shape slope are both valid, or once the bound itself is invalid, and it leaves
    * the shape field at the returned value. A step can be lost to rounding: 0.5 + 0.5·10^−16 is
    * still 0.5 in double.
    */
   public double adjustBound(double bound,boolean increase,double[] sample)
   {
      double adjBound = bound;
     int i = 16;
      boolean isValid = false;
      while(!isValid&&NumericalConstants.isValidValue(adjBound))
      {

        if (increase)
        {
          adjBound = bound+ Math.abs(bound)*Math.pow(10, -i);
        }
        else
        {
         adjBound = bound-Math.abs(bound)*Math.pow(10,-i);
        }
        i--;
        setShape(adjBound);
        isValid = NumericalConstants.isValidValue(getLogLikelihood(sample))
            &&
            NumericalConstants.isValidValue(getLogLikelihoodJacobian(sample)[2]);
      }
      return adjBound;
   }
   
   public void translateToGumbel(double[] sample)
   {
      for (int i = 0; i< sample.length;i++)
      {
         // Maps x to location − (scale/shape)·ln y with y = 1 − shape·(x − location)/scale,
         // overwriting the array; y at or below 0 is replaced by 1e-8. Example: location 0, scale
         // 1, shape 0.5 and x = 1 give y = 0.5 and 2·ln 2 ≈ 1.386.
         double logArg = 1-getShape()/getScale()*(sample[i]-getLoctn());
         logArg = logArg<=0?1.0e-8:logArg;                                  
         sample[i] = getLoctn()-getScale()/getShape()*Math.log(logArg);  
      }
   }
 
}
