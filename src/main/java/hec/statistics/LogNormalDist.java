/*
 * Models a lognormal variate by storing only the mean and standard deviation of ln(x), and hands
 * each computation to a NormalDist built from that pair on ln(x). Fitting takes natural logs of
 * the sample, fits a NormalDist to them and copies its mean and stdv. The parametrization name
 * only decides which pair getActiveParams reports: Logarithmic gives (MeanLn, StDvLn) and Linear
 * gives the untransformed (Mean, StDv). read and write exchange the same keyed text lines.
 */
package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * <p>Title: LogNormalDist</p>
 *
 * <p>Description: Provide implementation of the LogNormal distribution. </p>
 */

public class LogNormalDist extends AbstractContDist
        implements MultiParametrizadDist
{
	private double _meanOfLn;
	private double _stdvOfLn;
	/**
	 * Holds "Logarithmic" or "Linear" once assigned; other names and numbers are ignored by the
	 * setters, and it is null until first assigned.
	 */
	private String _paramType;

  /**
   * Initialize this distribution to a Standard Normal in Logarithmic
   * parameterization.
   */
  public LogNormalDist() {
    this(0.0, 1.0);
  }

  /**
   * Intialize this distribution with specified parameters and Logarithmic
   * parameterization.
   * @param meanOfLn double mean of the log transformed variate
   * @param stdvOfLn double standard deviation of the log transformed variate
   */
  public LogNormalDist(double meanOfLn, double stdvOfLn) {
    setParametrizationName("Logarithmic");
    setMeanOfLn(meanOfLn);
    setStdvOfLn(stdvOfLn);
  }


  public LogNormalDist(double []sample) {
    fitSampleData(sample);
  }

  public LogNormalDist(double []sample, FittingMethod method) {
    fitSampleData(sample, method);
  }

  public void setParametrizationName(String p)
  {
    if ("Logarithmic".equals(p) || "Linear".equals(p)) _paramType = p;
  }

  public String getParametrizationName()
  {
    return _paramType;
  }
  public void setParametrizationNumber(int num)
  {
		if (num == 1){
      _paramType = "Logarithmic";
    }
    else if (num == 2){
      _paramType = "Linear";
    }
  }

  public int getParametrizationNumber()
  {
		if ("Logarithmic".equals(getParametrizationName()))         return 1;
    else if ("Linear".equals(getParametrizationName())) return 2;
    else                                                          return 0;
  }

	public double[] getActiveParams()
  {
    if ("Logarithmic".equals(getParametrizationName())) {
      return getParams1();
    }
    else if ("Linear".equals(getParametrizationName())) {
      return getParams2();
    }
    else return null;
  }

	public String[] getActiveParamNames()
	{
		if ("Logarithmic".equals(getParametrizationName())) return getParamNames1();
		else if ("Linear".equals(getParametrizationName())) return getParamNames2();
		else return null;
	}

	/**
	 * A null array or one shorter than two leaves the state unchanged.
	 */
	public void setParams1(double[] logParams)
	{
    if (logParams == null || logParams.length < 2) {
      return;
    }
		double meanOfLn = logParams[0];
		double stdvOfLn = logParams[1];
		setMeanOfLn(meanOfLn);
		setStdvOfLn(stdvOfLn);
	}

	public double[] getParams1()
	{
		return new double[]{getMeanOfLn(),getStdvOfLn()};
	}

	public String[] getParamNames1()
	{
		return new String[]{"MeanLn", "StDvLn"};
	}

	public void setParams2(double[] linParams)
	{
		if (linParams == null || linParams.length < 2) return;
		double mean = linParams[0];
		double stdv = linParams[1];
		// Converts an untransformed mean m and stdv s to log space. For m ≈ 1.6487 and s ≈ 2.1612,
		// m²+s² = e², so meanLn = 2·0.5 − 0.5·2 = 0 and stdvLn = √(2 − 1) = 1. A non-positive m
		// gives NaN or infinite results.
		double meanOfLn = 2.0 * Math.log(mean) - 0.5 * Math.log(mean * mean + stdv * stdv);
		double stdvOfLn = Math.sqrt(Math.log(mean * mean + stdv * stdv) - 2.0 * Math.log(mean));
		setMeanOfLn(meanOfLn);
		setStdvOfLn(stdvOfLn);
	}

	public double[] getParams2()
	{
		double meanOfLn = getMeanOfLn();
		double stdvOfLn = getStdvOfLn();
		// Inverse of setParams2: log pair (0, 1) gives mean e^0.5 ≈ 1.6487 and stdv 1.6487·√(e−1)
		// ≈ 2.1612.
		double mean = Math.exp(meanOfLn + stdvOfLn * stdvOfLn * 0.5);
		double stdv = mean * Math.sqrt(Math.exp(stdvOfLn * stdvOfLn) - 1.0);
		return new double[]{mean,stdv};
	}

	public String[] getParamNames2()
	{
		return new String[]{"Mean", "StDv"};
	}


	/**
	 * A null sample becomes an empty array, and zero or negative values give −∞ or NaN logs. Both
	 * are passed unchanged to the normal fit, whose success flag is returned.
	 */
	public boolean fitSampleData(double []sample,FittingMethod method)
	{
    setParametrizationName("Logarithmic");
    int size = sample == null ? 0 : sample.length;
		double []logSample = new double[size];
		for (int i=0; i<size; i++) logSample[i] = Math.log(sample[i]);
		NormalDist d = new NormalDist();
		boolean fitOK = d.fitSampleData(logSample,method);
		setMeanOfLn(d.getMean());
		setStdvOfLn(d.getStdv());
		return fitOK;
	}

  /**
   * No fitting is done here: both parameters become NaN and false is returned, the same as the
   * LinearMoments overload.
   */
  public boolean fitSampleData(ProductMoments pm)
	{
    setParametrizationName("Logarithmic");
		setMeanOfLn(Double.NaN);
		setStdvOfLn(Double.NaN);
		return false;
	}

  public boolean fitSampleData(LinearMoments lm)
	{
    setParametrizationName("Logarithmic");
		setMeanOfLn(Double.NaN);
		setStdvOfLn(Double.NaN);
		return false;
	}

  public void setMeanOfLn(double meanOfLn) {
    _meanOfLn = meanOfLn;
  }
  public double getMeanOfLn() {
    return _meanOfLn;
  }

  /**
   * Clamps zero and negatives to 0; NaN is kept, since NaN <= 0 is false.
   */
  public void setStdvOfLn(double stdvOfLn)
  { if (stdvOfLn <= 0.0) stdvOfLn = 0.0; _stdvOfLn = stdvOfLn; }
  public double getStdvOfLn() { return _stdvOfLn; }

  public String getType()
  {
    return "LogNormal";
  }

  public String[] getParamNames()
  {
    return new String[]{"MeanLn", "StDvLn"};
  }

  public double[] getParamVals()
  {
    return new double[]{getMeanOfLn(),getStdvOfLn()};
  }

  /**
   * Always takes the log pair (MeanLn, StDvLn) whatever the parametrization; a length other than 2
   * throws IllegalArgumentException.
   */
  public void setParamVals(double[] vals)
  {
    if (vals.length != getParamVals().length)
      throw new IllegalArgumentException("Improper number of parameters for " +
                                         this.getClass().getName() + ". " +
                                         vals.length + " were provided but " +
                                         getParamVals().length +" were expected");
    setMeanOfLn(vals[0]);
    setStdvOfLn(vals[1]);
  }

  public Object clone()
  {
		LogNormalDist clonedDist = (LogNormalDist)super.clone();
		clonedDist.setParametrizationName(getParametrizationName());
		return clonedDist;
	}

  /**
   * Reads "key:value" lines until "LogNormalDistEnd" or end of input, skipping blank lines and
   * unknown keys. An unparseable number throws NumberFormatException out of this method, while an
   * IOException is only printed.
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
        if (type.equals("LogNormalDistEnd")) return;
        if (type.equals("MeanOfLn")){
          setMeanOfLn(Double.parseDouble(param));
        }
        else if (type.equals("StdvOfLn")){
          setStdvOfLn(Double.parseDouble(param));
        }
        else if (type.equals("Parametrization")){
          setParametrizationName(param);
        }
        line = reader.readLine();

      }
   }
   catch (IOException e) {
     System.out.println("Failed to read LogNormalDist Data.   " +e);
     e.printStackTrace();
   }
  }
  public void write(BufferedWriter writer)
  {
    TextFile.writeLine(writer, "LogNormalDistBegin");
    TextFile.writeLine(writer, "MeanOfLn:" + getMeanOfLn());
    TextFile.writeLine(writer, "StdvOfLn:" + getStdvOfLn());
    TextFile.writeLine(writer, "Parametrization:" + getParametrizationName());
    TextFile.writeLine(writer, "LogNormalDistEnd");
  }


  /**
   * Change of variables: f(x) = φ(ln x)/x. For log pair (0, 1) and x = 1 this gives φ(0) ≈ 0.3989;
   * for x ≤ 0, outside the support, it gives 0.
   */
  public double getPDF(double value)
  {
    if (value <= 0.0) return 0.0;
    NormalDist n = new NormalDist(_meanOfLn, _stdvOfLn);
    return n.getPDF(Math.log(value))/value;
  }

  public double getCDF(double value)
  {
    if (value <= 0.0) return 0.0;
    NormalDist n = new NormalDist(_meanOfLn, _stdvOfLn);
    return n.getCDF(Math.log(value));
  }
  /**
   * p ≤ 0 and p ≥ 1 map to the support ends before NormalDist is called. Otherwise the result is
   * exp of the normal quantile, so with meanLn 0, p = 0.5 gives exp(0) = 1.
   */
  public double invCDF(double p)
  {
    if (p <= 0.0) return 0.0;
    if (p >= 1.0) return Double.POSITIVE_INFINITY;
    NormalDist n = new NormalDist(_meanOfLn, _stdvOfLn);
    return Math.exp(n.invCDF(p));
  }



  public double getExpectedValue()
  {
    // mean of the untransformed variate
    return Math.exp(_meanOfLn + _stdvOfLn * _stdvOfLn * 0.5);
  }

  public boolean fitSampleData(MaximumLikelihood ml)
  {
    return fitSampleData(ml.getSample(), FittingMethod.ProductMoments);
  }


  /**
   * Summing ln f(x) = ln φ(ln x) − ln x gives the normal log-likelihood of the logs minus Σ ln x,
   * which sumL gathers in the same loop.
   */
  public double getLogLikelihood(double []sample)
  {
    NormalDist n = new NormalDist(_meanOfLn, _stdvOfLn);
    double []logSample = new double[sample.length];
    double sumL = 0.0;
    for (int i=0; i<sample.length; i++) {
      logSample[i] = Math.log(sample[i]);
      sumL += logSample[i];
    }
    return n.getLogLikelihood(logSample) - sumL;

  }

}
