package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class implements a distribution as a table of plotting positions.  A TableDist
 * object can be constructed from a lookup table.  Or it can be initialized by providing
 * a sample of data to represent a distribution.  In the latter case, plotting positions
 * (i + 0.5) / n are used to construct the table of data points for defining the distribution.
 * This implementation does NOT have any clipping parameters.
 */
public class TableDist extends AbstractContDist {

	/**
	 * Array of independent variable values
	 */
	private double[] _x;

	/**
	 * Array of CDF values
	 */
	private double[] _cdf;

	/**
	 * Constructor
	 */
	public TableDist() {
		// setTable may return without assigning, so the table starts empty rather than null.
		_x = new double[0];
		_cdf = new double[0];
	}

	/**
	 * Constructor
	 */
	public TableDist(double[] x, double[] cdf) {
		_x = new double[0];
		_cdf = new double[0];
		setTable(x, cdf);
	}

	/**
	 * Constructor
	 */
	public TableDist(double[] x) {
		_x = new double[0];
		_cdf = new double[0];
		fitSampleData(x);
	}

	/**
	 * Constructor
	 */
	public TableDist(double[] sample, FittingMethod method) {
		// No empty arrays are needed here: the plotting positions lie in (0,1) and match the
		// sample length, so setTable always assigns. A null sample throws at sample.length.
		fitSampleData(sample, method);
	}

	public boolean fitSampleData(double[] sample, FittingMethod method) {
		// Ignore the method.. always just make a table with sample plotting positions.
		setTable(sample, getSampleCDF(sample.length));
		return true;
	}

	/**
	 * Moment-based fitting is not supported: the table is emptied and false is returned.
	 */
	public boolean fitSampleData(ProductMoments pm) {
		setTable(new double[0], new double[0]);
		return false;
	}

	public boolean fitSampleData(LinearMoments lm) {
		setTable(new double[0], new double[0]);
		return false;
	}

	// Utility to compute array of plotting positions (i + 0.5) / n.
	static private double[] getSampleCDF(int n) {
		double[] cdf = new double[n];
		for (int i = 0; i < n; i++) {
			// For n = 4 this gives 0.125, 0.375, 0.625, 0.875.
			cdf[i] = (i + 0.5) / n;
		}
		return cdf;
	}

	/**
	 * Sets up a lookup table to describe the distribution.
	 * The x values are the abscissae of the CDF distribution -- they are
	 * the variate whose values are allowed to take values greater than
	 * or less than 0.  The cdf values are the ordinates of the CDF distribution -- all
	 * cdf values must be >= 0, <= 1 at order statistic 1 and order statistic end
	 * @param x the variate values
	 * @param cdf the values of the cdf function corresponding to the x values
	 */
	public void setTable(double[] x, double[] cdf) {
		if (x == null || cdf == null || x.length != cdf.length) {
			return;
		}
		// Cloned, so the caller's arrays are left untouched. Rejected input leaves the previous
		// table unchanged.
		double[] xx = x.clone();
		double[] yy = cdf.clone();
		Arrays.sort(xx);  // sort x values
		// Because each array is sorted on its own, the i-th smallest x pairs with the i-th
		// smallest cdf, whatever the input pairing was.
		Arrays.sort(yy);  // sort cdf values independently
		// Only the ends are checked; after sorting, that bounds every cdf value to [0, 1].
		if (xx.length > 0 && (yy[0] < 0. || yy[xx.length - 1] > 1.)) {
			return;
		}
		_x = xx;
		_cdf = yy;
	}

	/**
	 * Returns the number of rows in the table
	 * @return the number of rows in the table
	 */
	public int size() {
		if (_x == null) {
			return 0;
		} else {
			return _x.length;
		}
	}

	/**
	 * Returns the list of x variates in the lookup table
	 * @return the list of x variates in the lookup table
	 */
	public double[] getXArray() {
		// Returns the internal array without copying; changes by the caller alter the table.
		return _x;
	}

	/**
	 * Returns the list of cdf variates in the lookup table
	 * @return the list of cdf variates in the lookup table
	 */
	public double[] getCDFArray() {
		return _cdf;
	}

	public String getType() {
		return "Table";
	}

	/**
	 * a zero-length String array
	 */
	public String[] getParamNames() {
		return new String[0];
	}

	/**
	 * a zero-length double array
	 */
	public double[] getParamVals() {
		return new double[0];
	}

	public void setParamVals(double[] vals) {
		// This type has no parameters, so only an empty array is accepted.
		if (vals.length != this.getParamVals().length) {
			throw new IllegalArgumentException("Improper number of parameters for " + this.getClass().getName() + ". " + vals.length + " were provided but " + this.getParamVals().length + " were expected");
		}
	}

	/**
	 * returns "User-defined"
	 * @return "User-defined"
	 */
	public String getSummaryDef(String format) {
		return "User-defined";
	}

	/**
	 * Creates and returns a copy of this object.
	 * @return a copy of this object.
	 */
	public Object clone() {
		// Copies the arrays so the clone and the original do not share table data.
		TableDist clonedDist = (TableDist) super.clone();
		clonedDist._x = this._x.clone();
		clonedDist._cdf = this._cdf.clone();
		return clonedDist;
	}

	/**
	 * Only "Entry:x,cdf" lines and the closing TableDistEnd are used; other lines, including
	 * TableDistBegin, are skipped. If the stream ends before TableDistEnd, the table is unchanged.
	 * Parse errors are not caught here.
	 */
	public void read(BufferedReader reader) {
		try {
			String line;
			String type, param, param1, param2;
			List<Double> xList = new ArrayList<Double>();
			List<Double> cdfList = new ArrayList<Double>();

			line = reader.readLine();
			while (line != null) {
				if (line.length() == 0) {
					line = reader.readLine();
					continue;
				}

				type = StringUtil.getFirstToken(line, ":");
				param = StringUtil.getSecondToken(line, ":");
				if (type.equals("TableDistEnd")) {
					double[] x = new double[xList.size()];
					double[] cdf = new double[xList.size()];
					for (int i = 0; i < xList.size(); i++) {
						x[i] = xList.get(i);
						cdf[i] = cdfList.get(i);
					}
					// Entries go through setTable, so they are sorted and range-checked like any
					// other input.
					this.setTable(x, cdf);
					return;
				} else if (type.equals("Entry")) {
					param1 = StringUtil.getFirstToken(param, ",");
					param2 = StringUtil.getSecondToken(param, ",");
					xList.add(Double.parseDouble(param1));
					cdfList.add(Double.parseDouble(param2));
				}
				line = reader.readLine();
			}
		} catch (IOException e) {
			System.out.println("Failed to read TableDist Data.   " + e);
			e.printStackTrace();
		}
	}

	public void write(BufferedWriter writer) {
		TextFile.writeLine(writer, "TableDistBegin");
		for (int i = 0; i < _x.length; i++) {
			TextFile.writeLine(writer, "Entry:" + _x[i] + "," + _cdf[i]);
		}
		TextFile.writeLine(writer, "TableDistEnd");
	}

	/**
	 * Returns the value of the CDF associated with a given value of the independent
	 * variate.  The process includes a binary search of the table, with linear
	 * interpolation.  If the x value you provide is below the x range in the table,
	 * 0 is returned; if it is above, 1 is returned.  If the table is empty
	 * (or has 1 element) NaN is returned.
	 * @param value a value of the independent variate (x) associated with this distribution.
	 * @return the corresponding value of the CDF, or NaN
	 */
	public double getCDF(double value) {
		if (_x.length == 0 || _x.length == 1) {
			return Double.NaN;
		}
		// binarySearch returns -(insertionPoint)-1 for a miss, so -1 means below the first x and
		// -(length+1) means above the last. With duplicate x values, which match is found is not
		// specified.
		int idx = Arrays.binarySearch(_x, value);
		if (idx == -1) {    // Too small
			return 0.;
		} else if (idx == -(_x.length + 1)) {   // Too big
			return 1;
		} else if (idx >= 0) {
			return _cdf[idx];
		} else {
			// Overshot... linear interpolation time
			idx = -idx - 1;
			// Linear interpolation between rows idx-1 and idx. For example, x 0..10 with cdf
			// 0.2..0.6 at value 5 gives (3 + 1)/10 = 0.4.
			return (_cdf[idx] * (value - _x[idx - 1]) - _cdf[idx - 1] * (value - _x[idx])) / (_x[idx] - _x[idx - 1]);
		}
	}

	/**
	 * Returns the value of the PDF associated with a given value of the independent
	 * variate.  The process includes a binary search of the table, with finite difference
	 * estimate of the PDF.  If the x value you provide is outside the x range in the table,
	 * 0 is returned.  If the table is empty (or has 1 element), 0 is returned.  If the x
	 * value in the table being used in the computation of the finite difference appears
	 * twice in the table, NaN is returned.
	 * @param value a value of the independent variate (x) associated with this distribution.
	 * @return the PDF
	 */
	public double getPDF(double value) {
		if (_x.length == 0 || _x.length == 1) {
			return 0;
		}
		int idx = Arrays.binarySearch(_x, value);
		if (idx == -1) {    // Too small
			return 0.;
		} else if (idx == -(_x.length + 1)) {   // Too big
			return 0;
		}

		int left, right;
		if (idx >= 0) {
			// For an exact hit this is a central difference across both neighbours, falling back
			// to a one-sided difference at either end.
			left = Math.max(idx - 1, 0);
			right = Math.min((idx + 1), (_x.length - 1));
		} else {
			// idx was calculated by overshooting.  make adjustments for that fact.
			idx = -idx - 1;
			left = idx - 1;
			right = idx;
		}

		// Equal x values would make the divisor zero.
		if (_x[right] == _x[left]) {
			return Double.NaN;
		}
		return (_cdf[right] - _cdf[left]) / (_x[right] - _x[left]);
	}

	/**
	 * Returns the value of the independent variate associated with a given CDF
	 * probability.  The process includes a binary search of the table; between
	 * table entries the midpoint of the neighbouring x values is returned.  If the
	 * cdf p you provide is smaller (or bigger) than the table's CDF range, the first
	 * (or last) x value is returned.  If the table is empty (or has 1 element) NaN is returned.
	 * @param p a probability value between 0 and 1
	 * @return the inverse CDF of p, or NaN
	 */
	public double invCDF(double p) {
		if (_cdf.length == 0 || _cdf.length == 1) {
			return Double.NaN;
		}
		int idx = Arrays.binarySearch(_cdf, p);
		if (idx == -1) {    // Too small
			return _x[0];
		} else if (idx == -(_cdf.length + 1)) {   // Too big
			return _x[_cdf.length - 1];
		} else if (idx >= 0) {
			return _x[idx];
		} else {
			// Overshot... take the midpoint of the neighbouring x values
			idx = -idx - 1;
			// Returns a midpoint, not an interpolation: with x {1,3} and cdf {0.25,0.75}, any p
			// strictly between them gives 2.
			return 0.5 * (_x[idx] + _x[idx - 1]);
		}
	}

	/**
	 * Returns the mean value of the distribution.  The estimate of the mean is based on the
	 * lookup table.
	 * @return the mean value of the distribution.
	 */
	public double mean() {
		return mean(_x, _cdf);
	}

	/**
	 * Returns the standard deviation of the distribution.  The estimate of the stdv is based on the
	 * lookup table.
	 * @return the standard deviation of the distribution.
	 */
	public double stdv() {
		return stdv(_x, _cdf);
	}

	/**
	 * Returns the mean value of a table distribution.  The estimate is based on the table only.
	 * @return the mean value of the TableDist object
	 */
	static public double mean(TableDist table) {
		return mean(table._x, table._cdf);
	}

	/**
	 * Returns the standard deviation of a table distribution.  The estimate is based on the table only.
	 * @return the stdv of the TableDist object
	 */
	static public double stdv(TableDist table) {
		return stdv(table._x, table._cdf);
	}

	/**
	 * Returns the mean value of a distribution described by a lookup table.
	 * The estimate produced is based on the CDF array provided.  The estimate
	 * is computed via dM/dP operation using numerical integration.
	 * @param x array of x values defining the characteristic of the distribution
	 * @param cdf array of cdf values corresponding to the values in x
	 * @return the mean value of a distribution defined by a table, or NaN
	 */
	static public double mean(double x[], double cdf[]) {
		double mean = 0;
		for (int i = 1; i < x.length; i++) {
			// Each x interval contributes its midpoint weighted by its cdf increment. Empty arrays
			// make the index below fail; a single row gives 0/0.
			mean += (x[i] + x[i - 1]) / 2. * (cdf[i] - cdf[i - 1]);
		}
		// Normalising by the cdf span makes the weights sum to 1. For x {1,2,3} with cdf
		// {1/6,1/2,5/6}, the mean is (4/3)/(2/3) = 2.
		mean /= (cdf[x.length - 1] - cdf[0]);
		return mean;
	}

	/**
	 * Returns the standard deviation of a distribution described by a lookup table.
	 * The estimate produced is based on the CDF array provided.  The estimate
	 * is computed via numerical integration.
	 * @param x array of x values defining the characteristic of the distribution
	 * @param cdf array of cdf values corresponding to the values in x
	 * @return the standard deviation of a distribution defined by a table, or NaN
	 */
	static public double stdv(double x[], double cdf[]) {
		double mean = mean(x, cdf);
		double variance = 0.;
		for (int i = 1; i < x.length; i++) {
			// For the same x {1,2,3} this gives a variance of (1/6)/(2/3) = 0.25 and a stdv of
			// 0.5, not the sample value of 1.
			variance += ((x[i] + x[i - 1]) / 2. - mean) * ((x[i] + x[i - 1]) / 2. - mean) * (cdf[i] - cdf[i - 1]);
		}
		variance /= (cdf[x.length - 1] - cdf[0]);
		return Math.sqrt(variance);
	}

	/*
	  * Returns the mean of a sample X
	  * @param x array of x values in a sample of data
	  * @return the mean of a sample of data
	  */
	static public double mean(double[] x) {
		// A sorted copy of x is paired with the plotting positions, as in setTable, so the result
		// does not depend on the order.
		double[] xx = x.clone();
		Arrays.sort(xx);
		return mean(xx, getSampleCDF(x.length));
	}

	/*
	 * Returns the standard deviation of a sample X
	 * @param x array of x values in a sample of data
	 * @return the standard deviation of a sample
	 */
	static public double stdv(double[] x) {
		double[] xx = x.clone();
		Arrays.sort(xx);
		return stdv(xx, getSampleCDF(x.length));
	}
}
