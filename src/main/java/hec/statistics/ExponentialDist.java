package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Exponential distribution. CDF = 1 - exp(-x/b) PDF = exp(-x/b) / b (x &gt;= 0,
 * b &gt; 0). Expected value = b. Standard deviation = b. The mle is the Scale.
 */
public class ExponentialDist extends AbstractContDist {
	/**
	 * Floor for the scale so that dividing by it in the PDF, CDF and log likelihood stays finite.
	 */
	protected final static double MIN_SCALE = 0.00001;
	private double _scale;

	/**
	 * Default constructor. Scale is initialized to 1.0.
	 */
	public ExponentialDist() {
		this(1.0);
	}

	/**
	 * Constructor with scale.
	 *
	 * @param scale
	 *            - scale parameter
	 */
	public ExponentialDist(double scale) {
		setScale(scale);
	}

	/**
	 * Constructor with sample data.
	 *
	 * @param sample
	 *            - sample of data
	 */
	public ExponentialDist(double[] sample) {
		// Fits with the default method; the scale comes only from the fit, not from the
		// one-argument constructor.
		fitSampleData(sample);
	}

	/**
	 * Constructor with sample data and fitting method.
	 *
	 * @param sample
	 *            - sample of data
	 * @param method
	 *            - fitting method
	 */
	public ExponentialDist(double[] sample, AbstractContDist.FittingMethod method) {
		fitSampleData(sample, method);
	}

	/**
	 * Overridden AbstractDist.fitSampleData( ProductMoments ) method. Sets the
	 * Exponential distribution parameters based on the mean of a sample of
	 * data.
	 *
	 * @return whether fitting was valid.
	 *
	 * @param pm
	 *            ProductMoments object containing the mean.
	 */
	@Override
	public boolean fitSampleData(ProductMoments pm) {
		// A mean below MIN_SCALE is rejected. NaN fails the clamp test in setScale, so it is
		// stored as is and marks the fit invalid.
		if (pm.getMean() < ExponentialDist.MIN_SCALE) {
			setScale(Double.NaN);
			return false;
		} else {
			setScale(pm.getMean());
		}
		return true;
	}

	/**
	 * Overridden AbstractDist.fitSampleData( LinearMoments ) method. Sets the
	 * Exponential distribution parameters based on the first linear moment of
	 * a sample.
	 *
	 * @return whether fitting was valid.
	 *
	 * @param lm the LinearMoments
	 */
	@Override
	public boolean fitSampleData(LinearMoments lm) {
		// For this distribution L1 equals the mean, so the rule is the same as for product
		// moments.
		if (lm.getL1() < ExponentialDist.MIN_SCALE) {
			setScale(Double.NaN);
			return false;
		} else {
			setScale(lm.getL1());
		}
		return true;
	}

	/**
	 * Sets the scale parameter.
	 *
	 * @param scale
	 *            - scale parameter, must be &gt;= MIN_SCALE
	 */
	public void setScale(double scale) {
		// Values at or below the floor become MIN_SCALE. NaN compares false here and is kept,
		// which is how failed fits flag themselves.
		if (scale <= ExponentialDist.MIN_SCALE) {
			scale = ExponentialDist.MIN_SCALE;
		}
		_scale = scale;
	}

	/**
	 * Returns the scale parameter.
	 *
	 * @return the scale parameter
	 */
	public double getScale() {
		return _scale;
	}

	/**
	 * Returns the distribution type, Exponential.
	 *
	 * @return the distribution type, Exponential.
	 */
	@Override
	public String getType() {
		return "Exponential";
	}

	/**
	 * Returns the names of the Exponential parameters -- Scale.
	 *
	 * @return the names of the parameters
	 */
	@Override
	public String[] getParamNames() {
		return new String[] { "Scale" };
	}

	/**
	 * Returns the Exponential parameters -- Scale.
	 *
	 * @return the parameters (Scale)
	 */
	@Override
	public double[] getParamVals() {
		return new double[] { getScale() };
	}

	/**
	 * Sets the Exponential parameter -- Scale.
	 *
	 * @param vals
	 *            - the parameters
	 */
	@Override
	public void setParamVals(double[] vals) {
		// Exactly one value (Scale) is accepted; any other length throws before anything changes.
		if (vals.length != getParamVals().length) {
			throw new IllegalArgumentException("Improper number of parameters for " + getClass().getName() + ". "
					+ vals.length + " were provided but " + getParamVals().length + " were expected");
		}
		setScale(vals[0]);
	}

	/**
	 * Returns a clone of this ExponentialDist.
	 *
	 * @return a clone of this ExponentialDist
	 */
	@Override
	public Object clone() {
		// The only state is a primitive, so the shallow copy from super.clone is a full copy.
		ExponentialDist clonedDist = (ExponentialDist) super.clone();
		return clonedDist;
	}

	/**
	 * Reads this ExponentialDistribution from a plain-text file (BufferedReader)
	 *
	 * @param reader - BufferedReader to use to read this distribution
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
				// Lines are "key:value"; keys other than Scale are skipped.
				String type = StringUtil.getFirstToken(line, ":");
				String param = StringUtil.getSecondToken(line, ":");
				if (type.equals("ExponentialDistEnd")) {
					break;
				}
				// A malformed number throws NumberFormatException, which is not caught here; only
				// IOException is.
				if (type.equals("Scale")) {
					setScale(Double.parseDouble(param));
				}
				line = reader.readLine();
			}
		} catch (IOException e) {
			System.out.println("Failed to read ExponentialDist Data.   " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Writes this ExponentialDistribution into a plain-text file (BufferedWriter)
	 *
	 * @param writer - BufferedWriter to use to write this distribution
	 */
	@Override
	public void write(BufferedWriter writer) {
		TextFile.writeLine(writer, "ExponentialDistBegin");
		TextFile.writeLine(writer, "Scale:" + getScale());
		TextFile.writeLine(writer, "ExponentialDistEnd");
	}

	/**
	 * Computes the Exponential density function. pdf = exp(-x/b) / b
	 *
	 * @return the pdf for the given x value
	 * @param x
	 *            - data value
	 */
	@Override
	public double getPDF(double x) {
		if (x <= 0.) {
			return 0.;
		}
		return Math.exp(-x / getScale()) / getScale();
	}

	/**
	 * Computes the Exponential cumulative distribution function. cdf = 1 -
	 * exp(-x/b)
	 *
	 * @return the cdf for the given x value
	 * @param x
	 *            - data value
	 */
	@Override
	public double getCDF(double x) {
		if (x <= 0.) {
			return 0.;
		}
		return 1. - Math.exp(-x / getScale());
	}

	/**
	 * Computes the inverse of the Exponential cumulative distribution function.
	 * inverse(p) = -b*ln(1-p)
	 *
	 * @return the inverse cdf for the given p value
	 * @param p
	 *            - probability
	 */
	@Override
	public double invCDF(double p) {
		if (p <= 0.) {
			return 0.;
		}
		if (p >= 1.) {
			return Double.POSITIVE_INFINITY;
		}
		// Example: scale 2, p 0.5 gives -ln(0.5) * 2 = about 1.386, the median.
		return -Math.log(1. - p) * getScale();
	}

	/**
	 * Overridden AbstractDistribution.fitSampleData( MaximumLikelihood )
	 * method. Sets the Exponential distribution parameters calculated by the
	 * method of maximum likelihood for a sample of data.
	 *
	 * @return whether fitting was valid.
	 *
	 * @param ml
	 *            the MaximumLikelihood object
	 */
	@Override
	public boolean fitSampleData(MaximumLikelihood ml) {
		// The MLE of the scale is the sample mean. Each term is divided by n as it is added. This
		// writes _scale directly rather than going through setScale.
		_scale = 0;
		for (int i = 0; i < ml.getSample().length; i++) {
			_scale += ml.getSample()[i] / ml.getSample().length;
		}
		// A mean below MIN_SCALE is rejected, as in the product-moment fit.
		if (_scale < ExponentialDist.MIN_SCALE) {
			setScale(Double.NaN);
			return false;
		}
		return true;
	}

	/**
	 * Overridden AbstractDistribution.getLogLikelihood( double[] ) method.
	 * Returns the log likelihood for the Exponential Distribution based
	 * on a sample.
	 *
	 * @return double
	 * @param sample
	 *            double[]
	 */
	@Override
	public double getLogLikelihood(double[] sample) {
		// Log Likelihood = n*ln(1/scale) - (1/scale)*sum(x)
		double summation = 0.0;
		for (int i = 0; i < sample.length; i++) {
			summation += sample[i];
		}
		// Example: n 2, scale 2, sum 6 gives 2 * ln(0.5) - 0.5 * 6 = about -4.386.
		return sample.length * Math.log((1. / this.getScale())) - ((1. / this.getScale()) * summation);
	}
}
