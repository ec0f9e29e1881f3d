package hec.statistics;

import hec.statistics.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;

/**
 * Distribution whose base-10 logarithm follows NormalB17BDist. Parameters are stored only in log
 * form (meanOfLog, stdvOfLog), and the linear form is derived on demand.
 */
public class Log10NormalB17BDist extends AbstractContDist implements MultiParametrizadDist {
    private double _meanOfLog;
    private double _stdvOfLog;

    private String _paramType;

    /** Default constructor
     *  Creates a distribution with logarithmic mean 0 and logarithmic
     *  standard deviation 1.
     */
    public Log10NormalB17BDist() {
        this(0.0, 1.0);
    }

    /** Creates a Log10 Normal distribution.
     *  This distribution is parametrized with the logarithmic mean and std. deviation.
     *  @param meanOfLog the logarithmic mean
     *  @param stdvOfLog the logarithmic standard deviation
     */
    public Log10NormalB17BDist(double meanOfLog, double stdvOfLog) {
        super();
        setParametrizationName("Logarithmic");
        setMeanOfLog(meanOfLog);
        setStdvOfLog(stdvOfLog);
    }

    /**
     * Creates a Log10 Normal distribution fit to the sample.
     * @param sample the sample data used to fit the distribution
     */
    public Log10NormalB17BDist(double[] sample) {
        fitSampleData(sample);
    }

    /**
     * Creates a Log10 Normal distribution fit to the sample.
     * @param sample the sample data used to fit the distribution
     * @param method the method to fit the distribution
     */
    public Log10NormalB17BDist(double[] sample, AbstractContDist.FittingMethod method){
        fitSampleData(sample, method);
    }

    /**
     * Sets the parametrization by String. Other values are ignored.
     * @param p get parametrization by String: "Logarithmic" or "Linear".
     */
    public void setParametrizationName(String p) {
        // Any other string, including null, leaves the current name unchanged.
        if ("Logarithmic".equals(p) || "Linear".equals(p)) {
            _paramType = p;
        }
    }

    /**
     * Gets the parametrization name as a String.
     * @return _paramType the parametrization String.
     */
    public String getParametrizationName() {
        return _paramType;
    }

    /**
     * Sets parametrization by number type.
     * ParamType = 0;
     * Logarithmic = 1;
     * Linear = 2;
     * @param num get parmetrization by number.
     */
    public void setParametrizationNumber(int num) {
        // 0 and any other number leave the current name unchanged.
        if (num == 1)
            _paramType = "Logarithmic";
        else if (num == 2)
            _paramType = "Linear";
    }

    /**
     * Gets the parametrization number type.
     * @return parametrization number type.
     */
    public int getParametrizationNumber() {
        if ("Logarithmic".equals(getParametrizationName()))
            return 1;
        else if ("Linear".equals(getParametrizationName()))
            return 2;
        else
            return 0;
    }

    /**
     * Gets the active parameters for the  parametrization type.
     * @return array of parameters for parametrization type.
     */
    public double[] getActiveParams() {
        if ("Logarithmic".equals(getParametrizationName()))
            return getParams1();
        else if ("Linear".equals(getParametrizationName()))
            return getParams2();
        // Reached only while the name is still unset, because the setters accept no other names.
        return null;
    }

    /**
     * Gets the active parameters names for the parametrization type.
     * @return array of parameter's names for parametrization type.
     */
    public String[] getActiveParamNames() {
        if ("Logarithmic".equals(getParametrizationName()))
            return getParamNames1();
        else if ("Linear".equals(getParametrizationName()))
            return getParamNames2();
        return null;
    }

    /**
     * Set parameters for the logarithmic representation.
     * @param logParams array of parameters of logarithmic representation.
     */
    public void setParams1(double[] logParams) {
        // Arrays shorter than two leave the parameters unchanged, and elements past the second are
        // ignored.
        if (logParams == null || logParams.length < 2)
            return;
        double meanOfLog = logParams[0];
        double stdvOfLog = logParams[1];
        setMeanOfLog(meanOfLog);
        setStdvOfLog(stdvOfLog);
    }

    /**
     * Gets parameters of logarithmic representation.
     * @return array of parameters of logarithmic representation.
     */
    public double[] getParams1() {
        return new double[] {getMeanOfLog(), getStdvOfLog()};
    }

    /**
     * Gets the parameter names of the logarithmic representation.
     * @return array of parameter names of logarithmic representation.
     */
    public String[] getParamNames1() {
        return new String[] {"MeanLog", "StDvLog"};
    }

    /**
     * Sets parameters for the linear representation.
     * @param linParams array of parameters for the linear representation.
     */
    public void setParams2(double[] linParams) {
        if (linParams == null || linParams.length < 2)
            return;
        double mean = linParams[0];
        double stdv = linParams[1];
        double ln10 = Math.log(10);
        // Moment matching from the linear mean and standard deviation. The natural-log mean is 2
        // ln(mean) - 0.5 ln(mean^2 + stdv^2), divided by ln 10 for base 10. Example: mean 100 and
        // stdv 0 give meanOfLog 2. The mean must be positive for the logs to be finite.
        double meanOfLog =
            (2.0 * Math.log(mean) - .5 * Math.log(mean * mean + stdv * stdv)) / ln10;
        // The natural-log variance is ln(1 + stdv^2 / mean^2), written here as a difference of
        // logs. Its square root divided by ln 10 is stdvOfLog.
        double stdvOfLog = Math.sqrt(Math.log(mean * mean + stdv * stdv)
            - 2.0 * Math.log(mean)) / ln10;
        setMeanOfLog(meanOfLog);
        setStdvOfLog(stdvOfLog);
    }

    /**
     * Gets the linear representation of the parameters.
     * @return array of parameter's in the linear representation.
     */
    public double[] getParams2() {
        double meanOfLog = getMeanOfLog();
        double stdvOfLog = getStdvOfLog();
        double ln10 = Math.log(10.0);
        // Inverse of setParams2: mean = 10^(meanOfLog + ln10 * stdvOfLog^2 / 2). Example:
        // meanOfLog 2 and stdvOfLog 0 give 100.
        double mean = Math.pow(10.0, meanOfLog + ln10 * stdvOfLog * stdvOfLog *
            0.5);
        // stdv = mean * sqrt(10^(ln10 * stdvOfLog^2) - 1), which is zero when stdvOfLog is 0.
        double stdv =
            mean *
            Math.sqrt(Math.pow(10, stdvOfLog * stdvOfLog * ln10) - 1.0);
        return new double[] {mean, stdv};
    }

    /**
     * Gets parameter names of the linear representation.
     * @return array of parameter names for the linear representation.
     */
    public String[] getParamNames2() {
        return new String[] {"Mean", "StDv"};
    }

    /**
     * Fits the distribution parameters to sample data by fitting a
     * NormalB17BDist to the base-10 logarithms of the sample.
     * @param sample array of doubles that create the sample.
     * @param method the method to fit the distribution
     * @return boolean variable that shows if fitting was successful.
     */
    public boolean fitSampleData(double[] sample, AbstractContDist.FittingMethod method) {
        // Fitting always switches to the logarithmic parametrization.
        setParametrizationName("Logarithmic");

        // A null sample is fitted as an empty one. Non-positive values give -Infinity or NaN logs.
        int size = (sample == null) ? 0 : sample.length;
        double[] logSample = new double[size]; // create a logarithmic sample
        for (int i = 0; i < size; i++)
            logSample[i] = Math.log10(sample[i]);

        NormalB17BDist d = new NormalB17BDist();
        boolean fitOK = d.fitSampleData(logSample, method);
        // Parameters are copied even when the fit reports failure. A negative or zero stdv is
        // stored as 0.
        setMeanOfLog(d.getMean());
        setStdvOfLog(d.getStdv());
        return fitOK;
    }

    /**
     * Fitting from product moments is not supported; the parameters are set
     * to NaN.
     * @param pm product moments
     * @return always false
     */
    public boolean fitSampleData(ProductMoments pm) {
        setParametrizationName("Logarithmic");
        setMeanOfLog(Double.NaN);
        setStdvOfLog(Double.NaN);
        return false;
    }

    /**
     * Fitting from linear moments is not supported; the parameters are set
     * to NaN.
     * @param lm linear moments
     * @return always false
     */
    public boolean fitSampleData(LinearMoments lm) {
        setParametrizationName("Logarithmic");
        setMeanOfLog(Double.NaN);
        setStdvOfLog(Double.NaN);
        return false;
    }
    
    /**
     * Sets the logarithmic mean <code>_meanOfLog</code>, for the
     * <code>Log10NormalB17BDist</code>.
     * @param meanOfLog the logarithmic mean of the Normal 
     * distribution.
     */
    public void setMeanOfLog(double meanOfLog) {
        _meanOfLog = meanOfLog;
    }

    /**
     * Returns the logarithmic mean <code>_meanOfLog</code>, of the
     * <code>Log10NormalB17BDist</code>.
     * @return the logarithmic mean of the Normal distribution
     */
    public double getMeanOfLog() {
        return _meanOfLog;
    }

    /**
     * Sets the logarithmic standard deviation <code>_stdvOfLog</code> of the
     * <code>Log10NormalB17BDist</code>. Values not greater than zero are set to zero.
     * @param stdvOfLog the logarithmic standard deviation of the 
     * Normal distribution.
     */
    public void setStdvOfLog(double stdvOfLog) {
        // NaN is not <= 0, so a NaN argument is stored unchanged.
        if (stdvOfLog <= 0.0) {
            stdvOfLog = 0.0;
        }
        _stdvOfLog = stdvOfLog;
    }

    /**
     * Returns the logarithmic standard deviation <code>_stdvOfLog</code>,
     * of the <code>Log10NormalB17BDist</code>.
     * @return the logarithmic standard deviation of the Normal 
     * distribution
     */
    public double getStdvOfLog() {
        return _stdvOfLog;
    }

    /**
     * Returns the distribution name
     * @return distribution name.
     */
    public String getType() {
        return "Log10Normal";
    }

  

    /**
     * Returns the names of the distribution parameters.
     * @return array of parameter names.
     */
    public String[] getParamNames() {
        // Always the logarithmic names, whatever the parametrization.
        return new String[] {"MeanLog", "StDvLog"};
    }

    /**
     * Returns the values of the distribution parameters.
     * @return array of parameter values.
     */
    public double[] getParamVals() {
        return new double[] {getMeanOfLog(), getStdvOfLog()};
    }

    /**
     * Sets the distribution parameters based on the values of an array of doubles.
     * @param vals An array of parameters values.
     */
    public void setParamVals(double[] vals) {
        // Exactly two values are required, and a null array throws NullPointerException here.
        if (vals.length != getParamVals().length) {
            throw new IllegalArgumentException(
                "Improper number of parameters for " + this.getClass().getName() +
                ". " +
                vals.length + " were provided but " + getParamVals().length +
                " were expected");
        }
        setMeanOfLog(vals[0]);
        setStdvOfLog(vals[1]);
    }

   
    /**
     * Returns a deep copy of this object
     * @return Deep copy of this object.
     */
    public Object clone() {
        Log10NormalB17BDist clonedDist = (Log10NormalB17BDist)super.clone();
        clonedDist.setParametrizationName(getParametrizationName());
        return clonedDist;
    }

    /**
     * Reads distribution information from a BufferedReader text stream.  Data
     * is expected to be in the same format that was written by the write method.
     * @param reader A buffered text file reader
     */
    public void read(BufferedReader reader) {
        // Only IOException is caught. A malformed number throws NumberFormatException out of this
        // method.
        try {
            String line = reader.readLine();
            while (line != null) {
                if (line.length() == 0) {
                    line = reader.readLine();
                    continue;
                }

                String type = StringUtil.getFirstToken(line, ":");
                String param = StringUtil.getSecondToken(line, ":");

                // Reading stops at the end marker or at end of stream. The begin marker and
                // unknown keys are ignored, and fields missing from the stream keep their current
                // values.
                if (type.equals("Log10NormalDistEnd")) {
                    return;
                } else if (type.equals("MeanOfLog")) {
                    setMeanOfLog(Double.parseDouble(param));
                } else if (type.equals("StdvOfLog")) {
                    setStdvOfLog(Double.parseDouble(param));
                } else if (type.equals("Parametrization")) {
                    setParametrizationName(param);
                }
                line = reader.readLine();
            }
        } catch (java.io.IOException e) {
            System.out.println("Failed to read Log10NormalDist Data.   " + e);
            e.printStackTrace();
        }
    }

    /**
     * Writes distribution information to a BufferedWriter text stream.
     * @param writer A buffered text writer.
     */
    public void write(BufferedWriter writer) {
        hec.statistics.util.TextFile.writeLine(writer, "Log10NormalDistBegin");
        hec.statistics.util.TextFile.writeLine(writer, "MeanOfLog:" + getMeanOfLog());
        hec.statistics.util.TextFile.writeLine(writer, "StdvOfLog:" + getStdvOfLog());
        hec.statistics.util.TextFile.writeLine(writer, "Parametrization:" +
            getParametrizationName());
        hec.statistics.util.TextFile.writeLine(writer, "Log10NormalDistEnd");
    }

    /**
     * Returns the value for the probability density function (PDF) for the
     * given independent variable value.
     * @param value independent variable value.
     * @return dependent PDF value.
     */
    public double getPDF(double value) {
        // The distribution has no mass at or below zero.
        if (value <= 0.) return 0.;
        NormalB17BDist n

            = new NormalB17BDist(_meanOfLog, _stdvOfLog);
        // Change of variables from the log10 domain: f(x) = g(log10 x) / (x ln 10).
        return n.getPDF(Math.log10(value)) / value / Math.log(10);
    }

    /**
     * Returns the value for the cumulative distribution function (CDF) for the
     * given independent variable value.
     * @param value independent variable value.
     * @return dependent CDF value.
     */
    public double getCDF(double value) {
        // The support is positive values only, so nothing accumulates at or below zero.
        if (value <= 0.0) {
            return 0.0;
        }
        NormalB17BDist n

            = new NormalB17BDist(_meanOfLog, _stdvOfLog);
        return n.getCDF(Math.log10(value));
    }

    /**
     * Returns the value of the independent variable for a given
     * dependent probability value of the cumulative distribution function.
     * @param p dependent probability 0 &lt;= p &lt;= 1.
     * @return independent variable value.
     */
    public double invCDF(double p) {
        // These are the bounds of the support: p at or below 0 maps to 0, and p at or above 1 maps
        // to infinity. This keeps the normal quantile away from its infinite ends.
        if (p <= 0.0) {
            return 0.0;
        }
        if (p >= 1.0) {
            return Double.POSITIVE_INFINITY;
        }
        NormalB17BDist n

            = new NormalB17BDist(_meanOfLog, _stdvOfLog);
        // Example: meanOfLog 2 and p 0.5 give the normal median 2, which is returned as 100.
        return Math.pow(10, n.invCDF(p));
    }

    /**
     * Returns the value of the independent variable for a given
     * dependent probability value and a confidence limit of the cumulative
     * distribution function.
     * @param p dependent probability 0 &lt;= p &lt;= 1.
     * @param confidenceLevel the confidence level.
     * @param sampleSize the sample size
     * @return independent variable value.
     */
    public double getConfidenceLimitInvCDF(
        double p, double confidenceLevel, int sampleSize) {
        if (p <= 0.0) {
            return 0.0;
        }
        if (p >= 1.0) {
            return Double.POSITIVE_INFINITY;
        }
        NormalB17BDist d = new NormalB17BDist(_meanOfLog, _stdvOfLog);
        // Log10 is monotonic, so the confidence quantile in log space maps back by raising 10 to
        // it.
        return Math.pow(10, d.getConfidenceLimitInvCDF(p, confidenceLevel, sampleSize));
    }

    /**
     * Returns the cumulative distribution function (CDF) value for the
     * given independent variable value and the confidence limit.
     * @param value independent variable value.
     * @param confidenceLevel the confidence level.
     * @param sampleSize the sample size
     * @return dependent CDF value at the confidence limit
     */
    public double getConfidenceLimitCDF(
        double value, double confidenceLevel, int sampleSize) {
        if (value <= 0.0) {
            return 0.0;
        }
        NormalB17BDist d = new NormalB17BDist(_meanOfLog, _stdvOfLog);
        // The limit is computed on log10(value), and since log10 is monotonic the probability
        // carries over unchanged.
        return d.getConfidenceLimitCDF(Math.log10(value),
                                       confidenceLevel, sampleSize);
    }
}
