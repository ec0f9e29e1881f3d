package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import mil.army.welsatra.hec.metadata.constants.NumericalConstants;

/**
 * LogPearson Type 3 probability distribution.
 * <p>
 * The log10-Pearson Type III distribution is used to fit skewed datasets
 * by passing the dataset through a base-10 log transformation to remove some of
 * the dataset skewness.
 * <P>
 * The distribution is a Pearson Type III distribution of <CODE>log10(x)</CODE>
 * with the parameters meanOfLog, stdvOfLog and skew.
 */

public  class LogPearson3Dist extends AbstractContDist {
  private double _meanOfLog, _stdvOfLog, _skew;

  /**
   * Constructs the Log Pearson Type III distribution with mean of log = 0, Stdv = 1,
   * and skew = 0.
   */
  public LogPearson3Dist() {
    this(0.0, 1.0, 0.0);
  }

  /**
   * Constructs a LogPearson3Dist with the specified mean, stdv, and skew.
   * @param meanOfLog mean of the log-transformed data
   * @param stdvOfLog standard deviation of the log-transformed data
   * @param skew skew of the log-transformed data
   */
  public LogPearson3Dist(double meanOfLog, double stdvOfLog, double skew) {
    setMeanOfLog(meanOfLog);
    setStdvOfLog(stdvOfLog);
    setSkew(skew);
  }

  /**
   * Constructs a LogPearsonIII Distribution that fits the specified sample data.
   * @param sample sample data to be used for the fitting of this distribution
   */
  public LogPearson3Dist(double[] sample) {
    fitSampleData(sample);
  }

  /**
   * Constructs a LogPearsonIII Distribution that fits the specified sample data.
   * @param sample sample data to be used for the fitting of this distribution
   * @param method the fitting method to be used  (<I>see FittingMethod</I>)
   */
  public LogPearson3Dist(double[] sample, FittingMethod method) {
    fitSampleData(sample, method);
  }

  /**
   * {@inheritDoc}
   * @param sample {@inheritDoc}
   * @param method {@inheritDoc}
   * @return {@inheritDoc}
   */
  @Override
  public boolean fitSampleData(double[] sample, FittingMethod method) {
    // A null sample counts as empty, so Pearson3Dist is handed a zero-length log sample.
    int i, size = (sample == null) ? 0 : sample.length;
    double[] logSample = new double[size];

    for (i = 0; i < size; ++i) {
      // log10 of zero is negative infinity and of a negative value is NaN. A value rejected here
      // marks all three parameters NaN and fails the fit. NaN gets past setStdvOfLog because NaN
      // <= 0 is false.
      logSample[i] = Math.log10(sample[i]);
      if (!NumericalConstants.isValidValue(logSample[i])){
        setMeanOfLog(Double.NaN);
        setStdvOfLog(Double.NaN);
        setSkew(Double.NaN);
        return false;
      }
    }

    // The parameters are those of a Pearson III fit to the log10 values. For example, {10, 100,
    // 1000} becomes {1, 2, 3}, giving a mean of log of 2.
    Pearson3Dist d = new Pearson3Dist();
    boolean fitOK = d.fitSampleData(logSample, method);
    // The fitted values are copied even when fitOK is false.
    setMeanOfLog(d.getMean());
    setStdvOfLog(d.getStdv());
    setSkew(d.getSkew());
    return fitOK;
  }

  /**
   * {@inheritDoc}
   * @param pm {@inheritDoc}
   * @return {@inheritDoc}
   */
  @Override
  public boolean fitSampleData(ProductMoments pm) {
    // Fitting from product moments is not supported for this distribution
    setMeanOfLog(Double.NaN);
    setStdvOfLog(Double.NaN);

    // Skew keeps whatever value it had before this call.
    return false;
  }

  /**
   * {@inheritDoc}
   * @param lm {@inheritDoc}
   * @return {@inheritDoc}
   */
  @Override
  public boolean fitSampleData(LinearMoments lm) {
    // Fitting from linear moments is not supported for this distribution
    setMeanOfLog(Double.NaN);
    setStdvOfLog(Double.NaN);

    return false;
  }

  /**
   * {@inheritDoc}
   * @param ml {@inheritDoc}
   * @return {@inheritDoc}
   */
  @Override
  public boolean fitSampleData(MaximumLikelihood ml) {
    // A null sample counts as empty. A rejected log value returns false and leaves the current
    // parameters unchanged.
    int i, size = (ml.getSample() == null) ? 0 : ml.getSample().length;
    double[] logSample = new double[size];

    for (i = 0; i < size; ++i) {
      logSample[i] = Math.log10(ml.getSample()[i]);
      if (!NumericalConstants.isValidValue(logSample[i])){
        return false;
      }
    }

    Pearson3Dist d = new Pearson3Dist();
    // The log sample is always fitted by NEWTON, whatever method ml carries.
    MaximumLikelihood logMl = new MaximumLikelihood(logSample, MaximumLikelihood.MinimizationMethod.NEWTON);
    boolean fitOK = d.fitSampleData(logMl);
    setMeanOfLog(d.getMean());
    setStdvOfLog(d.getStdv());
    setSkew(d.getSkew());
    return fitOK;
  }

  // methods which help set and get the parameters for the distribution

  /**
   * Sets the mean of the log transformed data
   * @param meanOfLog mean of log transformed data
   */
  public void setMeanOfLog( double meanOfLog ) {
    _meanOfLog = meanOfLog;
  }


  /**
   * returns the mean of the log transformed data
   * @return mean of the log transformed data
   */
  public double getMeanOfLog() {
    return _meanOfLog;
  }


  /**
   * Sets the standard deviation of the log transformed data
   * @param stdvOfLog st. dev. of log transformed data
   */
  public void setStdvOfLog( double stdvOfLog ) {
    // Zero and negative values are stored as 0, while NaN is stored as given.
    if (stdvOfLog <= 0) stdvOfLog = 0;
    _stdvOfLog = stdvOfLog;
  }


  /**
   * Returns the standard deviation of the log transformed data
   * @return standard deviation of log transformed data
   */
  public double getStdvOfLog() {
    return _stdvOfLog;
  }

  /**
   * Sets the skew
   * @param skew the skew of the log transformed data
   */
  public void setSkew(double skew){ _skew = skew; }

  /**
   * Returns the skew
   * @return the skew of the log transformed data
   */
  public double getSkew(){return _skew;}


  /**
   * {@inheritDoc}
   */
  @Override
  public String getType() { return "LogPearson3"; }

  /**
   * {@inheritDoc}
   */
  @Override
  public String[] getParamNames(){
    return new String[] { "MeanLog", "StDvLog", "Skew"};
  }

  @Override
  public double[] getParamVals() {
    return new double[] { getMeanOfLog(), getStdvOfLog(), getSkew()};
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setParamVals(double[] vals) {
    // vals must hold exactly three entries, in the order mean of log, stdv of log, skew.
    if(vals.length != getParamVals().length) throw new IllegalArgumentException("Improper number of parameters for " + this.getClass().getName() + ". " + vals.length +
            " were provided but " + getParamVals().length + " were expected");

    setMeanOfLog(vals[0]);
    setStdvOfLog(vals[1]);
    setSkew(vals[2]);
  }

  /**
   * Returns a copy of this <CODE>LogPearson3Dist</CODE> instance with data copied
   * from the original.
   * @return a copy of this <CODE>LogPearson3Dist</CODE> instance
   */
  public Object clone() {
    LogPearson3Dist clonedDist = (LogPearson3Dist) super.clone();
    return clonedDist;
  }

  /**
   * {@inheritDoc}
   * @param reader {@inheritDoc}
   */
  public void read(BufferedReader reader) {

    try {

    // Reading stops at LogPearson3DistEnd. Unknown keys, including the Begin marker, are skipped.
    // MeanOfLn and StdvOfLn are stored unconverted, the same as MeanOfLog and StdvOfLog.
    String type, param, line = reader.readLine();
    while (line != null) {
      if (line.length() == 0)  {
        line = reader.readLine();
        continue;
      }
      type = StringUtil.getFirstToken(line, ":");
      param = StringUtil.getSecondToken(line, ":");
      if (type.equals("LogPearson3DistEnd")) return;
      else if (type.equals("MeanOfLog") || type.equals("MeanOfLn")) setMeanOfLog(Double.parseDouble(param));
      else if (type.equals("StdvOfLog") || type.equals("StdvOfLn")) setStdvOfLog(Double.parseDouble(param));
      else if (type.equals("Skew")) setSkew(Double.parseDouble(param));
      line = reader.readLine();
    }
    } catch(IOException e) {
      // Values parsed before the IOException are kept.
      System.out.println( "Failed to read LogPearson3Dist Data.   " + e );
        e.printStackTrace();
    }

  }


  /**
   * {@inheritDoc}
   * @param writer {@inheritDoc}
   */
  public void write(BufferedWriter writer) {
    TextFile.writeLine( writer, "LogPearson3DistBegin" );
    TextFile.writeLine( writer, "MeanOfLog:" + getMeanOfLog() );
    TextFile.writeLine( writer, "StdvOfLog:" + getStdvOfLog() );
    TextFile.writeLine( writer, "Skew:" + getSkew() );
    TextFile.writeLine( writer, "LogPearson3DistEnd" );

  }


  /**
   * Probability density function (PDF).
   * @param value the dependent variable value
   * @return PDF value
   */
  public double getPDF(double value){

    Pearson3Dist d = new Pearson3Dist( _meanOfLog, _stdvOfLog , _skew );
    // Change of variables for y = log10(x), where dy/dx = 1/(x ln 10). At x = 100 the log-space
    // density is divided by about 230.26.
    return d.getPDF( Math.log10(value) ) / value / Math.log(10.0);
  }

  /**
   * percent of continuous distribution contained in the [domainMinVal, value] interval.
   * @param value the value at which we wish to integrate the density function
   * @return the CDF value at the specified value
   */
  public double getCDF( double value ){

    // Values at or below zero lie outside the domain.
    if (value <= 0) return 0;
    Pearson3Dist d = new Pearson3Dist( _meanOfLog, _stdvOfLog , _skew );
    return d.getCDF( Math.log10(value) );
  }

  /**
   * Inverse cumulative distribution function (inverse CDF).
   * @param p cumulative probability
   * @return the inverse CDF value
   */
  public double invCDF( double p ){

    // p at or below 0 maps to the lower bound 0, and p at or above 1 maps to positive infinity.
    if (p <= 0) return 0;
    if (p >= 1) return Double.POSITIVE_INFINITY;
    Pearson3Dist d = new Pearson3Dist( _meanOfLog, _stdvOfLog , _skew );
    // The log-space quantile is raised back to a value, so a result of 2 becomes 100.
    return Math.pow(10.0, d.invCDF(p));
  }

  /**
   * Returns the Log Pearson Type 3 log likelihood.
   * @param sample the sample data
   * @return the Log Pearson Type 3 log likelihood value
   */
  public double getLogLikelihood(double[] sample) {

    Pearson3Dist d = new Pearson3Dist( _meanOfLog, _stdvOfLog , _skew );
    double sumX = 0.0;
    double[] logSample = new double[ sample.length ];
    for(int i = 0 ; i < sample.length; ++i) {
      logSample[i] = Math.log10(sample[i]);
      sumX += Math.log(sample[i]);
    }

    // Each log density equals the log-space log density minus ln(x) minus ln(ln 10), where ln(ln
    // 10) is about 0.834. Summed over n values, this gives the two subtracted terms.
    return d.getLogLikelihood(logSample) - sumX - sample.length * Math.log(Math.log(10.0));


  }


}
