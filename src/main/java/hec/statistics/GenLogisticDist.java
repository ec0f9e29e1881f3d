package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Random;

/**
* A three parameter (loctn, scale, and shape) general logistic distribution implementation.
*<BR><BR>
*Parameter definitions:
*<LI>loctn - the loctn of the distribution along the X scale</LI>
*<LI>scale - the scaling of the distribution</LI>
*<LI>shape - the shape of the distribution</LI>
*/
public class GenLogisticDist extends AbstractContDist
{
   private double _loctn;
   private double _scale;
   private double _shape;
   
   /**
    * default loctn, scale, shape: 0,1,0
    */
   public GenLogisticDist()
   {
      this(0, 1, 0); // loctn, scale, shape
   }

   /**
    * constructs a distribution with the given parameter values
    *@param loctn - loctn param
    *@param scale - scale param
    *@param shape - shape param
    */
   public GenLogisticDist(double loctn, double scale, double shape)
   {
      setLoctn(loctn);
      setScale(scale);
      setShape(shape);
   }

   /**
    * constructs a distribution from the given sample data
    */
   public GenLogisticDist(double[] sample)
   {
      fitSampleData( sample );
   }
   
   /**
    * constructs a distribution with the sample data and fitting method given
    */
   public GenLogisticDist(double[] sample, FittingMethod method)
   {
      fitSampleData(sample, method);
   }
   
   /**
    * fits a sample to a product moment estimation method
    */
   public boolean fitSampleData(ProductMoments pm)
   {
      EquationSolverBiSearch solverShapeP = new EquationSolverBiSearch()
      {
         public double f( double x )
         { 
            // This returns 0 at x = 0, where the terms below would be 0/sin(0), which is NaN.
            if ( x == 0 )
               return 0.0;
            double pix = Math.PI * x;
            double termA1 = pix/Math.sin(pix);
            double termA2 = (2 * pix)/Math.sin(2 * pix);
            double termA3 = (3 * pix)/Math.sin(3 * pix);
            // termAr is E[V^r] of the V for which x - loctn = scale * (1 - V) / shape, so these
            // are its central moments; the skew of x has the opposite sign for a positive shape.
            return ( Math.signum(x) * (3*termA1*termA2 - 2*termA1*termA1*termA1 - termA3) /
                     Math.pow(termA2 - termA1*termA1,3/2.0) );
         }
      };
      // The shape is sought within ±0.33333, where the third moment exists, with a 1e-10
      // tolerance.
      setShape(solverShapeP.biSearch(pm.getSkew(), -0.33333, 0.33333, 1e-10)); 
      // Only an exact zero takes the logistic branch. Logistic variance is pi^2*s^2/3, so s =
      // sqrt(3)*sd/pi; for example, sd 1 gives a scale of about 0.5513.
      if ( getShape() == 0 )
      {
         setScale( Math.sqrt(3) * pm.getStDv() / (Math.PI) );
         setLoctn( pm.getMean() );
         return true;
      }
      double pix = Math.PI * getShape();
      double termA1 = pix/Math.sin(pix);
      double termA2 = (2 * pix)/Math.sin(2 * pix);
      // Taking the absolute value of shape keeps the scale positive when the shape is negative.
      setScale( pm.getStDv() * Math.abs(getShape()) / Math.sqrt(termA2 - termA1*termA1) );
      setLoctn( pm.getMean() - (getScale() / getShape()) * (1 - termA1 ) );
      // This returns false only when the solver yields a NaN shape.
      return !Double.isNaN(getShape());
   }

   /**
    * This is the floor applied by setScale. Any scale at or below 1e-5, including negatives, is
    * replaced by it.
    */
   private static final double MIN_SCALE = 1.e-5;
   /**
    * fits a sample to a linear moment estimation method
    */
   public boolean fitSampleData(LinearMoments lm)
   {
      // The tolerance here is 1e-5, while the product-moment fit and getLogLikelihood test for an
      // exact zero.
      setShape( -lm.getT3() );
      // if shape equals zero, this is a logistic dist
      if ( Math.abs(getShape()) < 1.e-5 )
      {
         setScale(lm.getL2());
         setLoctn(lm.getL1());
         return true;
      }
      double term = Math.PI * getShape();
      // For example, shape 0.1 gives pi*0.1 = 0.31416 and sin = 0.30902, so scale is about 0.98363
      // * L2.
      setScale( lm.getL2() * Math.sin(term) / term );
      setLoctn( lm.getL1() - (getScale() - lm.getL2()) / getShape() );
      return !Double.isNaN( getShape() );
   }

   /**
    * sets the loctn parameter
    *@param loctn - location parameter for distribution
    */
   public void setLoctn(double loctn)
   {
      _loctn = loctn;
   }

   public double getLoctn()
   {
      return _loctn;
   }

   /**
    * sets the scale parameters
    *@param scale - scale parameter for distribution
    */
   public void setScale(double scale)
   {
      // Scales read from a file or set by setParamVals are clamped here too.
      if ( scale <= MIN_SCALE )
         scale = MIN_SCALE;
      _scale = scale;
   }

   public double getScale()
   {
      return _scale;
   }

   /**
    * sets the shape parameters
    *@param shape - shape parameter for distribution
    */
   public void setShape(double shape)
   {
      _shape = shape;
   }

   public double getShape()
   {
      return _shape;
   }

   public String getType()
   {
      return "GenLogistic";
   }

   /**
    * returns loctn, scale, shape
    */
   public String[] getParamNames()
   {
      return new String[]{"Loctn", "Scale", "Shape"};
   }

   /**
    * Loctn, Scale, Shape values in order returned from getParamNames()
    */
   public double[] getParamVals()
   {
      return new double[]{getLoctn(), getScale(), getShape()};
   }

   /**
    * Loctn, Scale, Shape values in order returned from getParamNames()
    */
   public void setParamVals(double[] vals)
   {
      // Exactly three values are required, in the order loctn, scale, shape.
      if ( vals.length != getParamVals().length )
         throw new IllegalArgumentException("Improper number of parameters for "+
                                      getClass().getName() + ". " + vals.length +
                                       " were provided but " + getParamVals().length +
                                       " were expected");
      setLoctn(vals[0]);
      setScale(vals[1]);
      setShape(vals[2]);
   }

   /**
    * clones the distribution
    */
   public Object clone()
   {
      // All state is primitive doubles, so the clone copies the field values.
      GenLogisticDist clonedDist = (GenLogisticDist)super.clone();
      return clonedDist;
   }

   /**
    * reads the object from a text format
    */
   public void read(BufferedReader reader)
   {
      try
      {
         String line = reader.readLine();
         while ( line != null )
         {
            // Blank lines are skipped. Unrecognised keys, including the begin marker, fall through
            // all branches and are ignored.
            if ( line.length() == 0 )
            {
               line = reader.readLine();
               continue;
            }
            String type = StringUtil.getFirstToken(line,":");
            String param = StringUtil.getSecondToken(line, ":");
            // Reading stops at the end marker, so lines after it are left in the reader for the
            // caller.
            if ( type.equals("GenLogisticDistEnd") )
               break;
            if ( type.equals("Loctn") )
               setLoctn( Double.parseDouble(param) );
            else if ( type.equals("Scale") )
               setScale( Double.parseDouble(param) );
            else if (type.equals("Shape"))
               setShape(Double.parseDouble(param));
            line = reader.readLine();
         }
      }
      catch (IOException e)
      {
         System.out.println("Failed to read GenLogisticDist Data.   " + e);
         e.printStackTrace();
      }
   }

   /**
    * writes the object in a text format
    */
   public void write(BufferedWriter writer)
   {
      TextFile.writeLine(writer,"GenLogisticDistBegin");
      TextFile.writeLine(writer,"Loctn:"+getLoctn());
      TextFile.writeLine(writer,"Scale:"+getScale());
      TextFile.writeLine(writer,"Shape:"+getShape());
      TextFile.writeLine(writer,"GenLogisticDistEnd");
   }

   public double getPDF(double value)
   {
      // The support edge is loctn + scale/shape. It is a lower bound for negative shape and an
      // upper bound for positive shape. With 2, 1.5, 0.55 the upper edge is about 4.727.
      if ( (this._shape < 0) && (value <= this._loctn + this._scale / this._shape) )
         return 0;
      if ( (this._shape > 0) && (value >= this._loctn + this._scale / this._shape) )
         return 0;
      double tx = SpecialFunctions.t(this._loctn,this._scale,this._shape,value);
      return Math.pow(tx, 1 - this._shape) / (this._scale * (1 + tx) * (1 + tx));
   }

   public double getCDF(double value)
   {
      if ( (this._shape < 0) && (value <= this._loctn + this._scale /this._shape) )
         return 0;
      if ( (this._shape > 0) && (value >= this._loctn + this._scale /this._shape) )
         return 1;
      // The CDF is 1/(1+t), which is why invCDF passes 1/p - 1 as t.
      return 1 / ( 1 + SpecialFunctions.t(this._loctn, this._scale, this._shape, value));
   }


   public double invCDF(double p)
   {
      // For p at or beyond 0 or 1, this returns the finite support edge when one exists, and
      // otherwise infinity.
      if ( p <= 0.0 )
         return ( (this._shape < 0) ? this._loctn + this._scale / this._shape : Double.NEGATIVE_INFINITY );
      else if ( p >= 1.0 )
         return ( (this._shape > 0) ? this._loctn + this._scale / this._shape: Double.POSITIVE_INFINITY );

      // For example, p = 0.5 gives t = 1, which yields the median.
      return SpecialFunctions.tInv( this._loctn, this._scale, this._shape, 1 / p - 1 );
   }

   public double getLogLikelihood(double[] sample)
   {
      // The branch avoids the 1/shape terms below, which are infinite at zero shape.
      if ( getShape() == 0.0 )
         return LogisticDist.getLogisticDistributionLikelihood(sample, getLoctn(), getScale());
      int n = sample.length;
      double sum1 = 0;
      double sum2 = 0;
      for ( int i = 0; i < n; i++ )
      {
         // tx must be positive, that is, every sample lies inside the support. Otherwise Math.log
         // returns NaN.
         double tx = 1 - this._shape * (sample[i] - this._loctn) / this._scale;
         sum1 = sum1 + Math.log(tx);
         sum2 = sum2 + Math.log(1 + Math.pow(tx, 1 / this._shape));
      }
      return (1.0 / getShape() - 1.0) * sum1 - n*Math.log(getScale()) - 2.0 * sum2;
   }
   
   /**
    * This returns the gradient in the order loctn, scale, shape. It requires a nonzero shape and
    * every sample inside the support.
    */
   public double[] getLogLikelihoodJacobian(double[] sample)
   {
      double[] retval = new double[3]; // loctn, scale, shape
      double sum1 = 0;
      double sum2 = 0;
      double sum3 = 0;
      double sum4 = 0;
      double sum5 = 0;
      double sum6 = 0;
      for ( int i = 0; i < sample.length; i++ )
      {
         double diff = sample[i] - getLoctn();
         double one = 1 - getShape() * diff / getScale();
         double oneExp = Math.pow(one, 1/getShape());
         double oneExp2 = Math.pow(one, 1/getShape() - 1);
         sum1 += 1 / one;
         double expFrac = oneExp2 / (oneExp + 1);
         sum2 += expFrac;
         sum3 += diff / one;
         sum4 += diff * expFrac;
         sum5 += oneExp / (oneExp + 1) * ( -Math.log(one) / (getShape() * getShape()) -
                  diff / (getScale() * getShape() * one));
         sum6 += -Math.log(one) / (getShape() * getShape()) - diff *(1/getShape() - 1) / (getScale() * one);
      }
      double firstConst = ((1 / getShape()) - 1);
      // loctn
      retval[0] = firstConst * (getShape() / getScale()) * sum1
                  - 2 / getScale() * sum2;
      // scale
      retval[1] = firstConst * (getShape() / (getScale() * getScale()) ) * sum3
                  - (sample.length / getScale())
                  - (2 / (getScale() * getScale())) * sum4;
      // shape
      retval[2] = sum6 - 2 * sum5;
      return retval;
   }

   /**
    * This returns the 3x3 second-derivative matrix flattened row by row in the order loctn, scale,
    * shape. The off-diagonal entries are mirrored so the matrix is symmetric.
    */
   public double[] getLogLikelihoodHessian(double[] sample)
   {
      double dmdm1 = 0;
      double dmdm2 = 0;
      double dmdm = 0;
      double dmds = 0;
      double dmdk = 0;
      double dsds = 0;
      double dsdk = 0;
      double dkdk = 0;
      double k2 = getShape() * getShape();
      int n = sample.length;
      for ( int i = 0; i < n; i++ )
      {
         double diff = sample[i] - getLoctn();
         double one = 1 - getShape() * diff / getScale();
         double oneExp = Math.pow(one,1/getShape());
         double oneExp2 = Math.pow(one, 1/getShape() - 1);
         double oneExpPlus1Squared = (oneExp + 1) * (oneExp + 1 );
         double other = getShape() * diff - getScale();
         double other2 = other * other;
         double expFrac = oneExp / (oneExp + 1);
         double diffExpFrac = oneExp * (-other * Math.log(-other / getScale()) -
                                    diff * getShape() * (getShape()*(oneExp + 1) - 1)) /
                                    (getShape() * getShape() * other2 * oneExpPlus1Squared);
         dmdm1 += 1/other2;
         dmdm2 += (getShape() * oneExp + getShape() - 1) * oneExp /
                  (oneExpPlus1Squared * other2);
         dmds += oneExp * (getScale() * (oneExp + 1) - diff) / (oneExpPlus1Squared * getScale() * other2);
         // mu theta loglik term
         dmdk += -(diff - getScale()) / other2 - 2 * (diffExpFrac);
         // dssigma
         dsds += ((getShape() - 1) / (getScale() * getScale())) * diff * (getShape() * diff - 2 * getScale()) / other2 +
                  2 / (getScale() * getScale()) * diff * oneExp * (oneExp * (getShape() * diff - 2 * getScale()) -
                  2 * getScale() + (getShape() + 1) * diff) / (other2 * oneExpPlus1Squared);
         // dstheta
         dsdk += -2 * diff * oneExp *
                  (-other * Math.log(-other / getScale()) - diff * getShape() *
                   (getShape() * (oneExp + 1) - 1)) /
                  (getScale() * getShape() * getShape() * other2 * oneExpPlus1Squared) -
                  ( diff * (diff - getScale()) ) / (getScale() * other2);
         // dtheta2, with y = -ln(one)/k, yk and ykk its first and second derivatives in k, and
         // dexpFrac = -oneExp * yk / (oneExp + 1)^2 the derivative of expFrac
         double yk = Math.log(one) / k2 + diff / (getScale() * getShape() * one);
         double ykk = -diff / (getScale() * k2 * one) - 2 * Math.log(one) / (k2 * getShape())
                      - diff * (getScale() - 2 * getShape() * diff) / (getScale() * getScale() * k2 * one * one);
         double dexpFrac = -oneExp * (other * Math.log(one) - diff * getShape()) /
                           (k2 * other * oneExpPlus1Squared);
         dkdk += -2 * yk + (1 - getShape()) * ykk - 2 * dexpFrac * yk - 2 * expFrac * ykk;
      }
      // The loop only gathers sums; the factors that are the same for every sample are applied
      // here, after the loop.
      dmdm  = -dmdm1 * (getShape() - 1) * getShape() - 2 * dmdm2;
      dmds *= -2 ;
      dmds += -dmdm1 * (getShape() - 1);
      dsds += -n / (getScale() * getScale());
      return new double[]{dmdm, dmds, dmdk,
                          dmds, dsds, dsdk,
                          dmdk, dsdk, dkdk};
   }
   
   public double[][] getParamBounds(double[] data)
   {
      // this sets an initial guess for min max
      this.fitSampleData(data, FittingMethod.LinearMoments);
      double[] paramVals = this.getParamVals();
      double[][] retval = new double[2][this.getParamVals().length];
      for ( int i = 0; i < paramVals.length; i++ )
      {
         // The bounds are ±20% of the magnitude. For example, -2 gives [-2.4, -1.6], and a value
         // of 0 gives a zero-width range.
         retval[0][i] = paramVals[i] - Math.abs(paramVals[i]) * 0.20;
         retval[1][i] = paramVals[i] + Math.abs(paramVals[i]) * 0.20;
      }
      return retval;
   }
   
   public static void main( String[] args )
   {
      GenLogisticDist dist = new GenLogisticDist(2.0, 1.5, 0.55);
      double[] sample = new double[100000];
      long seed = 12345L;
      // A fixed seed makes the 100000 inverse-CDF draws reproducible from run to run.
      Random rnd = new Random(seed);
      for (int i=0; i < sample.length; i++)
         sample[i] = dist.invCDF(rnd.nextDouble());
      dist.fitSampleData( new MaximumLikelihood(sample, MaximumLikelihood.MinimizationMethod.NEWTON) );
      double[] params = dist.getParamVals();
      System.out.println("Loctn=" + params[0] + " Scale=" + params[1] + " Shape=" + params[2]);
   }

}
