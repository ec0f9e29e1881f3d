/*
 * Models a Log-Pearson Type III variate by storing the mean, standard deviation and skew of
 * log10(x), and hands each computation to a Pearson3B17BDist built from those three values.
 * Fitting takes base-10 logs of the sample and copies the fitted mean, stdv and skew. The density,
 * CDF, quantile and confidence-limit methods convert between x and log10(x). read and write
 * exchange the same keyed text lines.
 */
package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Title:        LogPearson3B17BDist
 * Description: Log-Pearson Type III distribution computed with Pearson3B17BDist
 * on the base-10 logs of the values.
 *
 */

public class LogPearson3B17BDist extends AbstractContDist
{

	/**
	 * Mean of log10(x), not of x; all three fields live in base-10 log space.
	 */
	private double _meanOfLog;
	private double _stdvOfLog;
	private double _skew;

  public LogPearson3B17BDist()
  {
    this(0.0, 1.0, 0.0);
  }
	public LogPearson3B17BDist( double meanOfLog,
                              double stdvOfLog,
                              double skew)
  {
    setMeanOfLog(meanOfLog);
		setStdvOfLog(stdvOfLog);
		setSkew(skew);
	}

	public LogPearson3B17BDist( double []sample) {
		fitSampleData(sample);
	}
	public LogPearson3B17BDist(double []sample, FittingMethod method) {
		fitSampleData(sample,method);
	}

	/**
	 * A null sample becomes an empty array, and zero or negative values give −∞ or NaN logs. Both
	 * are passed unchanged to the Pearson3B17BDist fit, whose success flag is returned.
	 */
	public boolean fitSampleData(double []sample,FittingMethod method)
	{
    int size = sample == null ? 0 : sample.length;
		double []logSample = new double[size];
		for (int i=0; i<size; i++) logSample[i] = Math.log10(sample[i]);
		Pearson3B17BDist d = new Pearson3B17BDist();
		boolean fitOK = d.fitSampleData(logSample,method);
		setMeanOfLog(d.getMean());
		setStdvOfLog(d.getStdv());
		setSkew(d.getSkew());
		return fitOK;
	}

	/**
	 * No fitting is done here: all three parameters become NaN and false is returned. setStdvOfLog
	 * keeps NaN because NaN <= 0 is false, and the LinearMoments overload behaves the same.
	 */
	public boolean fitSampleData(ProductMoments pm)
	{
		setMeanOfLog(Double.NaN);
		setStdvOfLog(Double.NaN);
		setSkew(Double.NaN);
		return false;
	}

  public boolean fitSampleData(LinearMoments lm)
	{
		setMeanOfLog(Double.NaN);
		setStdvOfLog(Double.NaN);
		setSkew(Double.NaN);
		return false;
	}

  public void setMeanOfLog(double meanOfLog) {
    _meanOfLog = meanOfLog;
  }
  public double getMeanOfLog() {
    return _meanOfLog;
  }

  public void setStdvOfLog(double stdvOfLog)
  { if (stdvOfLog <= 0.0) stdvOfLog = 0.0; _stdvOfLog = stdvOfLog; }
  public double getStdvOfLog() { return _stdvOfLog; }

  public void setSkew(double skew) { _skew = skew; }
  public double getSkew() { return _skew; }


  public String getType()
  {
    return "LogPearson3";
  }

  public String[] getParamNames()
  {
    return new String[]{"MeanLog", "StDvLog", "Skew"};
  }

  public double[] getParamVals()
  {
    return new double[]{getMeanOfLog(),getStdvOfLog(),getSkew()};
  }

  public void setParamVals(double[] vals)
  {
    if (vals.length != getParamVals().length)
      throw new IllegalArgumentException("Improper number of parameters for " +
                                         this.getClass().getName() + ". " +
                                         vals.length + " were provided but " +
                                         getParamVals().length +" were expected");
    setMeanOfLog(vals[0]);
    setStdvOfLog(vals[1]);
    setSkew(vals[2]);
  }

  public Object clone()
  {
		LogPearson3B17BDist clonedDist = (LogPearson3B17BDist)super.clone();
		return clonedDist;
	}

  /**
   * Reads "key:value" lines until "LogPearson3DistEnd", the marker write emits, or end of input.
   * Blank lines and unknown keys are skipped, and an unparseable number throws
   * NumberFormatException.
   */
  public void read(BufferedReader reader)
  {
    try {
      String line = reader.readLine();
      while (line != null){
        if (line.length() == 0){
          line = reader.readLine();
          continue;
        }
        String type = StringUtil.getFirstToken(line, ":");
        String param = StringUtil.getSecondToken(line, ":");
        if (type.equals("LogPearson3DistEnd")) return;
        if (type.equals("MeanOfLog")){
          setMeanOfLog(Double.parseDouble(param));
        }
        else if (type.equals("StdvOfLog")){
          setStdvOfLog(Double.parseDouble(param));
        }
        else if (type.equals("Skew")){
          setSkew(Double.parseDouble(param));
        }
        line = reader.readLine();

      }
   }
   catch (IOException e) {
     System.out.println("Failed to read LogPearson3Dist Data.   " +e);
     e.printStackTrace();
   }
  }
  public void write(BufferedWriter writer)
  {
    TextFile.writeLine(writer, "LogPearson3DistBegin");
    TextFile.writeLine(writer, "MeanOfLog:" + getMeanOfLog());
    TextFile.writeLine(writer, "StdvOfLog:" + getStdvOfLog());
    TextFile.writeLine(writer, "Skew:" + getSkew());
    TextFile.writeLine(writer, "LogPearson3DistEnd");
  }


    /**
     * Converts the density g of y = log10(x) back to x: since dy/dx = 1/(x·ln 10), g(y) is divided
     * by x and by ln 10. For x = 100, y = 2 and the result is g(2)/(100·2.3026).
     */
    public double getPDF(double value)
    {
      Pearson3B17BDist d = new Pearson3B17BDist(_meanOfLog,
                                                _stdvOfLog,
                                                _skew);
      return d.getPDF(Math.log10(value))/value/Math.log(10.0);
    }

  public double getCDF(double value)
  {
    if (value <= 0.0) return 0.0;
    Pearson3B17BDist d = new Pearson3B17BDist(_meanOfLog,
                                              _stdvOfLog,
                                              _skew);
    return d.getCDF(Math.log10(value));


  }
  public double invCDF(double p)
  {
    if (p <= 0.0) return 0.0;
    if (p >= 1.0) return Double.POSITIVE_INFINITY;
    Pearson3B17BDist d = new Pearson3B17BDist(_meanOfLog,
                                              _stdvOfLog,
                                              _skew);
   // The quantile is found in log space and returned as 10^q, so a log-space quantile of 3 gives
   // 1000.
   return Math.pow(10.0, d.invCDF(p));

  }

  /**
   * Returns inverse probability confidence limits
   */
  public double getConfidenceLimitInvCDF(double p, double confidenceLevel, int sampleSize)
  {
    if (p <= 0.0) return 0.0;
    if (p >= 1.0) return Double.POSITIVE_INFINITY;
    Pearson3B17BDist d = new Pearson3B17BDist(_meanOfLog,
                                              _stdvOfLog,
                                              _skew);
   // The limit is computed on log10 values and raised back by 10^limit, so it is in the units of
   // x.
   return Math.pow(10.0, d.getConfidenceLimitInvCDF(p, confidenceLevel, sampleSize));
  }

  public double getConfidenceLimitCDF(double value, double confidenceLevel,
                                      int sampleSize)
  {
    if (value <= 0.0) return 0.0;
    Pearson3B17BDist d = new Pearson3B17BDist(_meanOfLog,
                                              _stdvOfLog,
                                              _skew);
   // This result is a probability, so unlike the quantile limit it is returned without
   // transforming back.
   return d.getConfidenceLimitCDF(Math.log10(value), confidenceLevel, sampleSize);
    }

}
