package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
*     This class represents the log logistic distribution.
*/
public class LogLogisticDist
   extends AbstractContDist {
   /**
    * Floors used by setScale and setShape. Values at or below them, including zero and negatives,
    * are raised to the floor. NaN passes through unchanged.
    */
   private static final double MIN_SCALE  =  0.00001;
   private static final double MIN_SHAPE  =  0.00001;

   private double _scale;
   private double _shape;

   /**
    *     Zero-argument constructor. Sets _shape=1 and _scale=0
    *     (the scale is raised to its minimum).
    */
   public LogLogisticDist() { this(0,1); }

   /**
    *     N-argument constructor.
    */
   public LogLogisticDist(double scale, double shape) {
      setScale(scale);
      setShape(shape);
   }

   /**
    * Create a LogLogisticDist from data by fitting a LogLogisticDist
    * to the data.
    */
   public LogLogisticDist(double []sample){
	   fitSampleData(sample);
   }
   
   /**
    * Create a LogLogisticDist from data by fitting a LogLogisticDist
    * to the data.
    */
   public LogLogisticDist(double []sample, FittingMethod method){
	   fitSampleData(sample, method);
   }

   /**
    * X is log-logistic exactly when ln X is logistic. A logistic with location L and scale S gives
    * scale e^L and shape 1/S. For example, L = 0 and S = 0.5 give scale 1 and shape 2.
    */
   public boolean fitSampleData(double []sample, FittingMethod method){
	   final int size = sample==null?0 : sample.length;
	   double[] logSample = new double[size];
	   for(int i=0; i<size; i++){
		   logSample[i] = Math.log(sample[i]);
	   }
	   LogisticDist d = new LogisticDist();
	   boolean fitOK = d.fitSampleData(logSample, method);
	   setScale(Math.exp(d.getLoctn()));
	   setShape(1. / d.getScale());
	   return fitOK;
   }

   /**
    * Moment-based fitting is not supported. NaN is stored because the floors do not catch NaN.
    */
   public boolean fitSampleData(ProductMoments pm) {
	   setScale(Double.NaN);
	   setShape(Double.NaN);
	   return false;
   }
   
   public boolean fitSampleData(LinearMoments lm) {
	   setScale(Double.NaN);
	   setShape(Double.NaN);
	   return false;
   }
   
   /**
    *     Accesses the scale parameter of this distribution.
    *     @param scale     the scale parameter of this distribution
    */
   public void setScale(double scale) {
      if (scale <= MIN_SCALE) scale = MIN_SCALE;
      _scale = scale;
   }

   /**
    *     Accesses the scale parameter of this distribution.
    *     @return the scale parameter of this distribution
    */
   public double getScale() { return _scale; }

   /**
    *     Accesses the shape parameter of this distribution.
    *     @param shape     the shape parameter of this distribution
    */
   public void setShape(double shape) { 
      if (shape <= MIN_SHAPE) shape = MIN_SHAPE;
      _shape = shape; 
   }

   /**
    *     Accesses the shape parameter of this distribution.
    *     @return the shape parameter of this distribution
    */
   public double getShape() { return _shape; }

   public String getType() { return "LogLogistic"; }
   
   public String[] getParamNames() {
      return(new String[] {"Scale",
                           "Shape"});
   }
   
   public double[] getParamVals() {
      return(new double[] {getScale(),
                           getShape()});
   }

   public void setParamVals(double []vals) {
      if (vals.length != getParamVals().length)
          throw new IllegalArgumentException(
                       "Improper number of parameters for "
                       +getClass().getName()
                       +". "
                       +vals.length
                       +" were provided but "
                       +getParamVals().length
                       +" were expected");
       setScale(vals[0]);
       setShape(vals[1]);
   }

   public Object clone() { 
      LogLogisticDist clonedDist = (LogLogisticDist)super.clone(); 
      return clonedDist;
   }

   public void read(BufferedReader reader) {
      try {
         String line = reader.readLine();
         while (line!=null) {
             if (line.length()==0){
                 line = reader.readLine();
                 continue;
             }
             String type  = StringUtil.getFirstToken(line, ":");
             String param = StringUtil.getSecondToken(line, ":");
             if (type.equals("LogLogisticDistEnd"))
                return;
             else if (type.equals("Scale"))
                setScale(Double.parseDouble(param));
             else if (type.equals("Shape"))
                setShape(Double.parseDouble(param));
             line = reader.readLine();
         }
      }
      catch (IOException e) {
         System.out.println("Failed to read LogLogisticDist Data.   "+e);
         e.printStackTrace();
      }
   }

   public void write(BufferedWriter writer) {
      TextFile.writeLine(writer,"LogLogisticDistBegin");
      TextFile.writeLine(writer,"Scale:"+getScale());
      TextFile.writeLine(writer,"Shape:"+getShape());
      TextFile.writeLine(writer,"LogLogisticDistEnd");
   }

   public double getPDF(double value) {
      // The distribution has no mass at or below zero.
      if (value <= 0.)
         return(0);
      // The underlying logistic has location ln(scale) and scale 1/shape. Dividing by value is the
      // Jacobian of the ln transform.
      LogisticDist lg = new LogisticDist(Math.log(getScale()),
                                         1. / getShape());
      return(lg.getPDF(Math.log(value)) / value);
   }

   public double getCDF(double value) {
      // The distribution has no mass at or below zero.
      if (value <= 0.)
         return(0);
      else {
         LogisticDist lg = new LogisticDist(Math.log(getScale()),
                                            1. / getShape());
         return(lg.getCDF(Math.log(value)));
      }
   }

   public double invCDF(double p) {
      // Probabilities at or beyond the ends map to the support bounds, 0 and +Infinity.
      if (p <= 0.)
         return(0.);
      else if (p >= 1.)
         return(Double.POSITIVE_INFINITY);
      else {
        LogisticDist l = new LogisticDist(Math.log(getScale()),
                                          1. / getShape());
         return(Math.exp(l.invCDF(p)));
      }
   }

   /**
    *     Calculates the natural logarithm of the likelihood of this 
    *     distribution given an array of observations.
    *     @param sample -      double[] containing the observations
    */
   public double getLogLikelihood(double []sample) { 
      // With k = shape and s = scale: n·ln k − n·k·ln s + (k−1)·Σln x − 2·Σln(1+(x/s)^k).
      // Non-positive observations make the result NaN.
      double firstSum  = 0;
      double secondSum = 0;
      int n = sample.length;
      for (int i=0; i<n; i++) {
         firstSum += Math.log(sample[i]);
         secondSum+=Math.log(1.+Math.pow(sample[i]/getScale(),
                             getShape()));
      }
      return(n*Math.log(getShape())
             -n*getShape()*Math.log(getScale())
             +(getShape()-1.)*firstSum
             -2.*secondSum);
   }

   /**
    *     Calculates the Jacobian of the natural logarithm of the likelihood of this 
    *     distribution given an array of observations. The first element of the
    *     return value is the derivative wrt scale, the second derivative wrt shape.
    *     @param sample -      double[] containing the observations
    */
   public double[] getLogLikelihoodJacobian(double []sample) {
      int n = sample.length;
      double[] retval = new double[2];
      double firstSum  = 0;
      double secondSum = 0;
      double sumLogx   = 0;
      for (int i=0; i<sample.length; i++) {
         // b becomes (x/s)^k / (1+(x/s)^k), a weight in (0,1) shared by both partial derivatives.
         double a = sample[i] / getScale();
         double b = Math.pow(a,getShape());
         b       /= 1+b;
         firstSum+=b;
         sumLogx+=Math.log(sample[i]);
         secondSum+=b*Math.log(a);
      }
      // d/ds = −n·k/s + 2·(k/s)·Σb. d/dk = n/k − n·ln s + Σln x − 2·Σb·ln(x/s).
      retval[0] = -n*getShape()/getScale()
                  +2*(getShape()/getScale())*firstSum;
      retval[1] = n/getShape()
                  -n*Math.log(getScale())
                  +sumLogx
                  -2.*secondSum;
      return retval;
   }

   /**
    *     Calculates the Hessian of the negative natural logarithm of the likelihood of this 
    *     distribution given an array of observations. The elements of the return
    *     value are dsds, dsdk, dsdk, dkdk.
    *     @param sample -      double[] containing the observations
    */
   public double[] getLogLikelihoodHessian(double []sample) {
      int n = sample.length;
      double dsds = 0;
      double dsdk = 0;
      double dkdk = 0;
      for (int i=0; i<sample.length; i++) {
         double a = sample[i]/getScale();
         double loga = Math.log(a);
         double b = Math.pow(a,getShape());
         // Each observation adds terms over (1+b)², where b = (x/s)^k. The constant factors and
         // the n-dependent terms are applied after the loop.
         double denom = (b+1)*(b+1);
         dsds += (b+getShape()+1)*b/denom;
         dsdk += b*(loga*getShape()+b+1)/denom;
         dkdk += loga*loga*b/denom;
      }
      dsds *= 2*getShape()/(getScale()*getScale());
      dsds += -n*getShape()/(getScale()*getScale());
      dsdk *= -2/getScale();
      dsdk += n/getScale();
      dkdk *= 2;
      dkdk += n/(getShape()*getShape());
      // The 2x2 matrix is returned row-major. It is symmetric, so the mixed derivative appears
      // twice.
      return new double[]{dsds,dsdk,dsdk,dkdk};
   }
}
