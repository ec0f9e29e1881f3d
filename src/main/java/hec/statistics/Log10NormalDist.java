/*
 * Models a distribution whose base-10 logarithm is normally distributed, stored as the mean and
 * standard deviation of the logs plus a parametrization label. The PDF, CDF and inverse CDF each
 * build a NormalDist from those two fields and map values through log10 or a power of 10. The
 * "Linear" label and setParams2/getParams2 convert to and from the arithmetic mean and standard
 * deviation, while the label only picks which pair and names the active getters return. Fitting
 * takes log10 of the sample and hands it to NormalDist; read and write exchange key:value lines
 * closed by an end marker.
 */
package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
*     This class represents a log10 normal distribution.
*/
public class Log10NormalDist
   extends AbstractContDist 
   implements MultiParametrizadDist {
   private double _meanOfLog;
   private double _stdvOfLog;
   private String _paramType;

   /**
    *     Zero-argument constructor - mean and standard deviation of the
    *     base-10 logarithms of this distribution's values are 0 and 1,
    *     respectively.
    */
   public Log10NormalDist() { this(0.,1.); }

   /**
    *     N-argument constructor.
    *     <p>
    *     @param    meanOfLog      mean of base-10 logarithms of this distribution's values
    *     @param    stdvOfLog      standard deviation of base-10 logarithms
    *                              of this distribution's values
    */
   public Log10NormalDist(double meanOfLog, double stdvOfLog) {
      setParametrizationName("Logarithmic");
      setMeanOfLog(meanOfLog);
      setStdvOfLog(stdvOfLog);
   }

   /**
    * Create a log10NormalDist from data by fitting a log10NormalDist
    * to the data.
    */
   public Log10NormalDist(double []sample){
	   fitSampleData(sample);
   }
   
   /**
    * Create a log10NormalDist from data by fitting a log10NormalDist
    * to the data.
    */
   public Log10NormalDist(double []sample, FittingMethod method){
	   fitSampleData(sample, method);
   }
   
   /**
    * Any other string is ignored, so the previous label stays.
    */
   public void setParametrizationName(String name) {
      if ("Logarithmic".equals(name) || "Linear".equals(name))
         _paramType = name;
   }

   public String getParametrizationName() { return _paramType; }

   public void setParametrizationNumber(int num) {
      if (num == 1)
         _paramType = "Logarithmic";
      else if (num == 2)
         _paramType = "Linear";
   }

   public int getParametrizationNumber() {
      if ("Logarithmic".equals(getParametrizationName()))
         return 1;
      else if ("Linear".equals(getParametrizationName()))
         return 2;
      // 0 means the label is neither of the two recognised names.
      return 0;
   }

   public double[] getActiveParams() {
      if ("Logarithmic".equals(getParametrizationName()))
         return getParams1();
      else if ("Linear".equals(getParametrizationName()))
         return getParams2();
      return null;
   }

   public String[] getActiveParamNames() {
      if ("Logarithmic".equals(getParametrizationName()))
         return getParamNames1();
      else if ("Linear".equals(getParametrizationName()))
         return getParamNames2();
      return null;
   }
   
   public void setParams1(double []logParams) {
      // A null or short array leaves both parameters unchanged; elements past the second are
      // ignored.
      if (logParams == null || logParams.length < 2) return;
      double meanOfLog = logParams[0];
      double stdvOfLog = logParams[1];
      setMeanOfLog (meanOfLog);
      setStdvOfLog (stdvOfLog);
   }

   public double[] getParams1() {
      return(new double[] {getMeanOfLog(),
                           getStdvOfLog()});
   }

   public String[] getParamNames1() {
      return(new String[] {"MeanLog",
                           "StDvLog"});
   }
   
   public void setParams2(double []linParams) {
      if (linParams == null || linParams.length < 2) return;
      double mean = linParams[0];
      double stdv = linParams[1];
      double ln10 = Math.log(10.);
      // Moment matching needs a positive mean for finite logarithms; for mean 10 and stdv 0 this
      // gives (2ln10 - ln10)/ln10 = 1.
      double meanOfLog = (2.*Math.log(mean)
                         -.5*Math.log(mean*mean+stdv*stdv))/ln10;
      // Equals sqrt(ln(1 + stdv²/mean²))/ln10, so stdv 0 gives 0.
      double stdvOfLog = Math.sqrt(Math.log(mean*mean+stdv*stdv)
                                        -2.*Math.log(mean))/ln10;
      setMeanOfLog (meanOfLog);
      setStdvOfLog (stdvOfLog);
   }

   public double[] getParams2() {
      double meanOfLog = getMeanOfLog();
      double stdvOfLog = getStdvOfLog();
      double ln10 = Math.log(10.);
      // Inverse of setParams2: 10^(meanOfLog + ln10·stdvOfLog²/2); meanOfLog 1 and stdvOfLog 0
      // give back mean 10.
      double mean = Math.pow(10.,
                             meanOfLog
                             + ln10*stdvOfLog
                                    *stdvOfLog*.5);
      // The coefficient of variation is sqrt(10^(ln10·stdvOfLog²) - 1), which is zero when
      // stdvOfLog is zero.
      double stdv = mean
                    * Math.sqrt(Math.pow(10.,
                                         stdvOfLog
                                         * stdvOfLog
                                         * ln10)
                                - 1.);
      return(new double[] {mean,
                           stdv});
   }

   public String[] getParamNames2() {
      return(new String[] {"Mean",
                           "StDv"});
   }
   
   public boolean fitSampleData(double []sample, FittingMethod method){
	   setParametrizationName("Logarithmic");
	   // A null sample is treated as empty.
	   final int size = sample==null?0 : sample.length;
	   double[] logSample = new double[size];
	   for(int i=0; i<size; i++){
		   // Math.log10 gives -Infinity for zero and NaN for negative values, and these go into
		   // the normal fit unchanged.
		   logSample[i] = Math.log10(sample[i]);
	   }
	   NormalDist d = new NormalDist();
	   boolean fitOK = d.fitSampleData(logSample, method);
	   // The normal fit's results are copied even when fitOK is false.
	   setMeanOfLog(d.getMean());
	   setStdvOfLog(d.getStdv());
	   return fitOK;
   }

   public boolean fitSampleData(ProductMoments pm) { 
	   setParametrizationName("Logarithmic");
	   // Moment-based fitting is not supported here: both parameters become NaN, and NaN passes
	   // through setStdvOfLog because the comparison there is false for NaN.
	   setMeanOfLog(Double.NaN);
	   setStdvOfLog(Double.NaN);
	   return false;
   }
   
   public boolean fitSampleData(LinearMoments lm) {
	   setParametrizationName("Logarithmic");
	   setMeanOfLog(Double.NaN);
	   setStdvOfLog(Double.NaN);
	   return false;
   }
   
   /**
    *     Accesses mean of base-10 logarithms of this distribution's values.
    *     @param meanOfLog     mean of base-10 logarithms of this distribution's values
    */
   public void setMeanOfLog(double meanOfLog) { _meanOfLog = meanOfLog; }

   /**
    *     Accesses mean of base-10 logarithms of this distribution's values.
    *     @return     mean of base-10 logarithms of this distribution's values
    */
   public double getMeanOfLog() { return _meanOfLog; }

   /**
    *     Accesses standard deviation of base-10 logarithms of this
    *     distribution's values.
    *     @param    stdvOfLog     standard deviation of base-10 logarithms
    *                             of this distribution's values
    */
   public void setStdvOfLog(double stdvOfLog) { 
      // Zero or negative input is stored as 0; NaN fails the test and is stored as NaN.
      if (stdvOfLog <= 0.) stdvOfLog = 0.0;
      _stdvOfLog = stdvOfLog; 
   }

   /**
    *     Accesses standard deviation of base-10 logarithms of this
    *     distribution's values.
    *     @return     standard deviation of base-10 logarithms
    *                 of this distribution's values
    */
   public double getStdvOfLog() { return _stdvOfLog; }
   
   public String getType() { return "Log10Normal"; }
   
   public String[] getParamNames() {
      return(new String[] {"MeanLog",
                           "StDvLog"});
   }
   
   public double[] getParamVals() {
      return(new double[] {getMeanOfLog(),
                           getStdvOfLog()});
   }

   public void setParamVals(double []vals) {
      // Exactly two values are required; a null array throws NullPointerException before the
      // check.
      if (vals.length != getParamVals().length)
          throw new IllegalArgumentException(
                       "Improper number of parameters for "
                       +getClass().getName()
                       +". "
                       +vals.length
                       +" were provided but "
                       +getParamVals().length
                       +" were expected");
       setMeanOfLog(vals[0]);
       setStdvOfLog(vals[1]);
   }

   public Object clone() { 
      Log10NormalDist clonedDist = (Log10NormalDist)super.clone(); 
      clonedDist.setParametrizationName(getParametrizationName());
      return clonedDist;
   }

   public void read(BufferedReader reader) {
      // Blank lines are skipped and lines with unrecognised keys, including the begin marker that
      // write emits, are ignored, so the reader may start before or after that marker.
      try {
         String line = reader.readLine();
         while (line!=null) {
             if (line.length()==0){
                 line = reader.readLine();
                 continue;
             }
             String type  = StringUtil.getFirstToken(line, ":");
             String param = StringUtil.getSecondToken(line, ":");
             // Returning here leaves the reader positioned just after the end marker for whatever
             // reads next.
             if (type.equals("Log10NormalDistEnd")) return;
             else if (type.equals("MeanOfLog"))
                setMeanOfLog(Double.parseDouble(param));
             else if (type.equals("StdvOfLog"))
                setStdvOfLog(Double.parseDouble(param));
             else if (type.equals("Parametrization"))
                setParametrizationName(param);
             line = reader.readLine();
         }
      }
      catch (IOException e) {
         // IO failures are only printed; parameters already read stay set.
         System.out.println("Failed to read Log10NormalDist Data.   "+e);
         e.printStackTrace();
      }
   }

   public void write(BufferedWriter writer) {
      // The keys written here are the same ones read recognises, so write output can be read back.
      TextFile.writeLine(writer,"Log10NormalDistBegin");
      TextFile.writeLine(writer,"MeanOfLog:"+getMeanOfLog());
      TextFile.writeLine(writer,"StdvOfLog:"+getStdvOfLog());
      TextFile.writeLine(writer,"Parametrization:"+getParametrizationName());
      TextFile.writeLine(writer,"Log10NormalDistEnd");
   }

   public double getPDF(double value) {
      // The distribution has no mass at or below zero.
      if (value <= 0.)
         return(0.);
      NormalDist n = new NormalDist(_meanOfLog,
                                    _stdvOfLog);
      // Change of variables: f(x) = φ(log10 x)/(x·ln10); with meanOfLog 0, stdvOfLog 1 and x 1
      // this is 0.3989/2.3026 ≈ 0.173.
      return( n.getPDF(Math.log10(value))
              / value / Math.log(10.) );
   }

   public double getCDF(double value) {
      if (value <= 0.)
         return(0.);
      else {
         NormalDist n = new NormalDist(_meanOfLog,
                                       _stdvOfLog);
         // log10 is increasing, so the CDF equals the normal CDF of log10(value); x = 10 with
         // meanOfLog 0 and stdvOfLog 1 gives Φ(1) ≈ 0.841.
         return(n.getCDF(Math.log10(value)));
      }
   }
   
   public double invCDF(double p) {
      // Out-of-range probabilities are clamped to the support's ends, 0 and positive infinity.
      if (p <= 0.)
         return(0.);
      else if (p >= 1.)
         return(Double.POSITIVE_INFINITY);
      else {
         NormalDist n = new NormalDist(_meanOfLog,
                                       _stdvOfLog);
         // Raises 10 to the normal quantile; p = 0.5 returns 10^meanOfLog, the median.
         return(Math.pow(10.,n.invCDF(p)));
      }
   }
}
