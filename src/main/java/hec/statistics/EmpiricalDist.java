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
 * EmpiricalDist encapsulates a cumulative probability distribution and it's associated values, along with sampling techniques.<br/><br/>
 * The following distribution types are supported:
 * 
 * <ul>
 * <li><b>Empirical</b></li>
 * </ul>
 * 
 * 
 * <b>Commonly used methods:</b>
 * 
 * <ul>
 * <li><b><code>get/setCumProb(s), get/setValues(s)</code></b> Get and set the values and cumulative probabilities</li>
 * <li><b><code>getCDF, getPDF, invCDF</code></b> Returns the PDF or CDF for a given unit value</li>
 * <li><b><code>remove, clear</code></b> Remove certain points</li>
 * <p>
 * The remaining methods exist primarily to meet the requirements of extending the AbstractContDist class.
 * </ul>
 */
public class EmpiricalDist extends AbstractContDist
{
	// Nested enum that denotes the interpolation types
	public enum InterpType {LINEAR, STEP}

	/**
	 * LINEAR is the default interpolation, and it changes the results of getPDF, getCDF, invCDF,
	 * computeMean and computeStDv.
	 */
	private InterpType _interpType = InterpType.LINEAR;
	
	/**
	 * Parallel arrays: _values[i] pairs with _cumProbs[i]. The lookups binary-search both arrays,
	 * so both must be in ascending order.
	 */
	protected double[] _values;
	private double[] _cumProbs;
	
	// Public methods
	/**
	 * Default constructor
	 */
	public EmpiricalDist()
	{
		_values = new double[0];
		_cumProbs = new double[0];
	}

	/**
	 * Construct an empty EmpiricalDist with the specified interpolation type
	 */
	public EmpiricalDist(InterpType interpType)
	{
		this();
		setInterpType(interpType);
	}

	/**
	 * Construct an EmpiricalDist with the specified probabilities and values (must be same length)
	 */
	public EmpiricalDist(double[] cumProbs, double[] values)
	{
		this();
		setCumProbs(cumProbs);
		setValues(values);
	}

	/**
	 * Construct an EmpiricalDist with the specified probabilities and values (must be same length)
	 */
	public EmpiricalDist(InterpType interpType, double[] cumProbs, double[] values)
	{
		this();
		setInterpType(interpType);
		setCumProbs(cumProbs);
		setValues(values);
	}

	/**
	 * Construct an EmpiricalDist with the specified values, and set the interpolation type
	 */
	public EmpiricalDist(InterpType interpType, double[] values)
	{
		this();
		setInterpType(interpType);
		fitSampleData(values);
	}

	/**
	 * Construct an EmpiricalDist fitted to the specified sample data
	 */
	public EmpiricalDist(double[] sample)
	{
		this();
		fitSampleData(sample);
	}

	/**
	 * Fit an EmpiricalDist to an array of sample data
	 * @param sample - The sample data to fit the EmpiricalDist to
	 * @param method - The fitting method to use.  This argument is
	 * not applicable when fitting an EmpiricalDist.
	 */
	@Override
	public boolean fitSampleData(double[] sample, AbstractContDist.FittingMethod method)
	{
		// Probabilities are set before values. setValues sorts the sample, so each plotting
		// position is attached by rank and not by input order.
		setCumProbs(getSampleCDF(sample.length));
		setValues(sample);
		return true;
	}

	@Override
	public boolean fitSampleData(ProductMoments pm)
	{
		// Moments cannot define an empirical distribution, so this leaves it empty and returns
		// false.
		setCumProbs(new double[0]);
		setValues(new double[0]);
		return false;
	}

	@Override
	public boolean fitSampleData(LinearMoments lm)
	{
		setCumProbs(new double[0]);
		setValues(new double[0]);
		return false;
	}

	/**
	 * Returns a set of cumulative probabilities that corresponds
	 * with a sample distribution, having the same length as the
	 * passed-in sample.  The plotting position of point i is (i + 0.5) / length.
	 */
	private static double[] getSampleCDF(int length)
	{
		double[] cdf = new double[length];

		for(int i = 0; i < length; i++)
		{
			// Plotting positions never reach 0 or 1; length 4 gives 0.125, 0.375, 0.625, 0.875.
			// Length 0 gives an empty array with no division.
			cdf[i] = (i + 0.5) / length;
		}
		return cdf;
	}

	/**
	 * Set the interpolation type, LINEAR or STEP
	 */
	public void setInterpType(InterpType interpType)
	{
		_interpType = interpType;
	}

	/**
	 * Return the interpolation type, LINEAR or STEP
	 */
	public InterpType getInterpType()
	{
		return _interpType;
	}

	public int size()
	{
		return _values.length;
	}

	public void clear()
	{
		_values = new double[0];
		_cumProbs = new double[0];
	}

	public boolean isEmpty()
	{
		return _values.length == 0;
	}

	public double getCumProb(int idx)
	{
		return _cumProbs[idx];
	}

	public double getExceed(int idx)
	{
		return 1 - getCumProb(idx);
	}

	public double getValue(int idx)
	{
		// An empty distribution returns 0 for any idx. Otherwise an index out of range throws.
		if(_values.length == 0)
		{
			return 0;
		}
		else
		{
		return _values[idx];
	}
	}

	public void setCumProbs(double[] cumProbs)
	{
		double[] cumProbsCopy = new double[cumProbs.length];
		System.arraycopy(cumProbs, 0, cumProbsCopy, 0, cumProbs.length);
		Arrays.sort(cumProbsCopy);
		_cumProbs = cumProbsCopy;
	}

	public void setExceedProbs(double[] exProbs)
	{
		// The length comes from size(), not from exProbs, so values must be set first; a shorter
		// exProbs throws. An exceedance of 0.1 becomes a cumulative 0.9.
		int size = size();
		double[] cumProbs = new double[size];

		for(int i = 0; i < size; i++)
		{
			cumProbs[i] = 1. - exProbs[i];
		}

		setCumProbs(cumProbs);
	}

	public void setValues(double[] values)
	{
		double[] valuesCopy = new double[values.length];
		System.arraycopy(values, 0, valuesCopy, 0, values.length);
		// Values are sorted on every set. Pairing with _cumProbs is therefore by rank, not by the
		// caller's order.
		Arrays.sort(valuesCopy);
		_values = valuesCopy;
	}

	public double[] getCumProbs()
	{
		int size = size();
		double[] cumProbs = new double[size];

		for(int i = 0; i < size; i++)
		{
			cumProbs[i] = getCumProb(i);
		}
		return cumProbs;
	}

	public double[] getExceedProbs()
	{
		int size = size();
		double[] exProbs = new double[size];

		for(int i = 0; i < size; i++)
		{
			exProbs[i] = getExceed(i);
		}
		return exProbs;
	}

	public double[] getValues()
	{
		int size = size();
		double[] values = new double[size];

		for(int i = 0; i < size; i++)
		{
			values[i] = getValue(i);
		}
		return values;
	}

	public void remove(int index)
	{
		//removes the value at the given index
		int size = size();
		// index must lie in 0..size-1. On an empty distribution the new length is -1 and the
		// allocation throws.
		double[] cumProbs = new double[size - 1];
		double[] values = new double[size - 1];

		for(int i = 0; i < index; i++)
		{
			cumProbs[i] = getCumProb(i);
			values[i] = getValue(i);
		}
		for(int i = index + 1; i < size; i++)
		{
			cumProbs[i - 1] = getCumProb(i);
			values[i - 1] = getValue(i);
		}
		setCumProbs(cumProbs);
		setValues(values);
	}

	public void add(double cumProb, double value)
	{
		//will not insert the value if it violates ordering of (pb, x) but will return
		//without throwing exception.  if pb = x then ordering of pb will be used and
		//new value inserted if pb maintained order

		//but will insert the value even if pb is outside the range 0 to 1 and reset pb to 0 or 1 value
		if(cumProb < 0)
		{
			// An out-of-range probability is clamped to [0, 1] instead of being rejected.
			cumProb = 0;
		}
		if(cumProb > 1)
		{
			cumProb = 1;
		}

		int index, size = size();
		double[] vals = getValues();

		// This relies on _values being sorted. A negative result encodes the insertion point as
		// -(point) - 1.
		index = java.util.Arrays.binarySearch(vals, value);


		//binary search determined index of where value and
		//cumProb should go-if a negative value returned then
		//compute where it goes in array
		if(index >= 0)
		{
			//just replace the probability if found but ensure
			//that the cumProb follows ascending order after this insert
			if(index > 0 && getCumProb(index - 1) > cumProb)
			{
				return;
			}
			else if(index < size - 1 && getCumProb(index + 1) < cumProb)
			{
				return;
			}
			else //insert
			{
				_cumProbs[index] = cumProb;
			}
		}
		else
		{
			// This decodes the insertion point; a result of -3 means index 2.
			index = -1 * (index + 1);

			// A new pair is rejected if its probability would break ascending order against the
			// neighbours at the insertion point.
			if(index > 0 && getCumProb(index - 1) > cumProb)
			{
				return;
			}
			else if(index < size && getCumProb(index) < cumProb)
			{
				return;
			}
			else //insert
			{
				double[] cumProbs = new double[size + 1];
				double[] values = new double[size + 1];

				for(int i = 0; i < index; i++)
				{
					cumProbs[i] = getCumProb(i);
					values[i] = getValue(i);
				}
				cumProbs[index] = cumProb;
				values[index] = value;

				for(int i = index + 1; i <= size; i++)
				{
					cumProbs[i] = getCumProb(i - 1);
					values[i] = getValue(i - 1);
				}
				// The arrays are already in order, so the re-sort in setValues keeps each pair
				// aligned.
				setCumProbs(cumProbs);
				setValues(values);
			}
		}
	}

	public void addAll(double[] cumProbs, double[] values)
	{
		//add values/probabilities to the EmpiricalDist.  Does nothing if cumProbs/values are null or if lengths differ.
		if(cumProbs != null && values != null)
		{
			// With mismatched lengths nothing is added. Pairs go through add one at a time, so a
			// rejected pair does not stop later ones, and input order decides which pairs are
			// accepted.
			if(cumProbs.length != values.length)
			{
				return;
			}

			int len = cumProbs.length;
			for(int i = 0; i < len; i++)
			{
				add(cumProbs[i], values[i]);
		}
	}
	}

	/**
	 * Obtain the name of this distribution type, "Empirical".
	 */
	@Override
	public String getType()
	{
		return "Empirical";
	}

	/**
	 * Returns BLANK--
	 */
	@Override
	public String[] getParamNames()
	{
		return new String[0];
	}

	/**
	 * Returns BLANK--
	 */
	@Override
	public double[] getParamVals()
	{
		return new double[0];
	}

	/**
	 * pass in an empty array -- this object has no parameters.
	 * @param vals - an empty array
	 */
	@Override
	public void setParamVals(double[] vals)
	{
		// This distribution has no parameters, so only an empty array passes. A null array throws
		// NullPointerException.
		if(vals.length != getParamVals().length)
		{
			throw new IllegalArgumentException("Improper number of parameters for " + this
				.getClass().getName() + ". " + vals.length + " were provided but " + getParamVals()
				.length + " were expected");
		}
	}

	/**
	 * Returns the cumulative probability and value stored in the given row.
	 * @param row - individual cumulative probability row
	 */
	public double[] getParamVals(int row)
	{
		double[] vals = new double[2];
		vals[0] = _cumProbs[row];
		vals[1] = _values[row];
		return vals;
	}

	/**
	 * Gets the number of rows in the list of values
	 */
	public int getNumRows()
	{
		return _values.length;
	}

	/**
	 * Has been implemented for text persistence and user readability
	 */
	@Override
	public String getSummaryDef(String format){
		return "User-defined";
	}

	/**
	 * Overridden to ensure that internal collections are copied, instead of simply referenced
	 */
	@Override
	public Object clone()
	{
		// super.clone copies references only. Passing cloned arrays keeps the copy from sharing
		// storage with this object.
		EmpiricalDist clonedDist = (EmpiricalDist)super.clone();
		clonedDist.setCumProbs(_cumProbs.clone());
		clonedDist.setValues(_values.clone());
		return clonedDist;
	}

	@Override
	public void read(BufferedReader reader)
	{
		//Read an EmpiricalDist distribution from a text file
		try
		{
			// Clearing first makes a read replace existing points instead of merging with them.
			clear();

			List<Double> cumList = new ArrayList<Double>();
			List<Double> valList = new ArrayList<Double>();

			String line = reader.readLine();
			while(line != null)
			{
				// Blank lines are skipped. Lines with any other unrecognized type, such as the
				// begin marker, fall through and are ignored.
				if(line.length() == 0)
				{
					line = reader.readLine();  //Blank line
					continue;
				}

				String type = StringUtil.getFirstToken(line, ":");
				String param = StringUtil.getSecondToken(line, ":");

				// Entries are applied only here, through addAll, so out-of-order entries are
				// dropped silently. If the stream ends before this marker, the collected entries
				// are discarded and the distribution stays empty.
				if(type.equals("EmpiricalDistEnd"))
				{
					double[] cumProbs = new double[cumList.size()];
					double[] values = new double[valList.size()];
					for(int i = 0; i < valList.size(); i++)
					{
						cumProbs[i] = cumList.get(i);
						values[i] = valList.get(i);
					}
					addAll(cumProbs, values);
					return;
				}
				else if(type.equals("InterpType"))
				{
					// An unknown name makes valueOf throw IllegalArgumentException, which is not
					// caught here.
					setInterpType(InterpType.valueOf(param));
				}
				else if(type.equals("Entry"))  //Get Rows
				{
					String param1 = StringUtil.getFirstToken(param, ",");
					String param2 = StringUtil.getSecondToken(param, ",");
					// Malformed numbers throw NumberFormatException, which is not caught here.
					cumList.add(Double.parseDouble(param1));
					valList.add(Double.parseDouble(param2));
				}

				line = reader.readLine();
			}
		}
		catch(IOException e)
		{
			// Only IOException is caught, and it is only logged; the distribution is left cleared.
			System.out.println("Failed to read EmpiricalDist Data.   " + e);
			e.printStackTrace();
		}
	}

	@Override
	public void write(BufferedWriter writer)
	{
		//Write an EmpiricalDist distribution to a text file
		TextFile.writeLine(writer, "EmpiricalDistBegin");
		TextFile.writeLine(writer, "InterpType:" + getInterpType().toString());

		for(int i = 0; i < size(); i++)
		{
			// The format "Entry:cumProb,value" must match what read parses.
			TextFile.writeLine(writer, "Entry:" + getCumProb(i) + "," + getValue(i));
		}
		TextFile.writeLine(writer, "EmpiricalDistEnd");
	}
	
	/**
	 * Returns an estimate of the slope, or probability density, at the given value in the empirical distribution.
	 * With LINEAR interpolation, an exact match averages the slopes of the segments on either side of it, and any
	 * other value inside the range gets the slope of its bounding segment.  With STEP interpolation, an exact match
	 * gets the jump in cumulative probability at that point.  Everything else returns 0.
	 * 
	 * @param value - The value to compute for
	 * @return pdf - Returns the estimated probability density.
	 */
	@Override
	public double getPDF(double value)
	{
		//Find the index that is closest to the desired value. 
		int index = java.util.Arrays.binarySearch(getValues(), value);

		switch(getInterpType())
		{
			case LINEAR:
			{
				// An exact match averages the left and right slopes, and a missing side counts as
				// 0. With values 0,10,20 and probabilities 0.2,0.6,1.0: at 10 both slopes are
				// 0.04, giving 0.04; at 0 the result is 0.5*0.04 = 0.02.
				if(index >= 0)
				{
					int size = size();
					double pdfLeft;
					double pdfRight;
					if(index == 0){
						pdfLeft = 0;
					} else { 
						pdfLeft = (getCumProb(index) - getCumProb(index - 1)) / (getValue(index) - getValue(index-1));
					}
					if(index < size - 1){
						pdfRight = (getCumProb(index + 1) - getCumProb(index)) / (getValue(index+1) - getValue(index));
					} else {
						pdfRight = 0;
					}
					double pdfValue = 0.5*(pdfLeft + pdfRight);
					return pdfValue;
				}
				else 
				{
					int size = size();
					index = -1 * (index + 1);
					// Outside the value range the density is 0.
					if (index == 0)
						return 0;
					if (index<size)
					{
						double pdfValue = (getCumProb(index) - getCumProb(index - 1)) / (getValue(index) - getValue(index-1));
						return pdfValue;
					}
				}
				return 0;
			}

			case STEP:
				if(index >= 0)
				{
					// The first point's jump is measured from 0, so it is simply its cumulative
					// probability.
					if(index == 0)
					{
						// We can't take a difference between an empty interval and the first cumProb, so just get it
						return getCumProb(0);
					}
					else
					{
						return (getCumProb(index) - getCumProb(index - 1));
					}
				}
				return 0;

			default:
				return 0;
		}
	}

	@Override
	public double getCDF(double value)
	{
		//Determine the index that is closest to the value
		int index = java.util.Arrays.binarySearch(getValues(), value);

		switch(getInterpType())
		{
			case LINEAR:
			{
				// If the match at that index is exact...
				if(index >= 0)
				{
					return (getCumProb(index));
				}
				else
				{
					int size = size();
					index = -1 * (index + 1);
					// Below the smallest value the result is 0 and above the largest it is 1, even
					// if the end probabilities are not 0 and 1. With values 0,10 and probabilities
					// 0.2,0.6, value 5 gives weight 0.5 and a result of 0.4.
					if (index == 0)
						return 0;
					if (index<size)
					{
						double weight = (value - getValue(index - 1)) / (getValue(index) - getValue(index - 1));
						return (1 - weight) * getCumProb(index - 1) + weight * getCumProb(index);
					}
					return 1;
				}
			}

			case STEP:
			{
				if (index >=0)
				{
					return (getCumProb(index));
				}
				else
				{
					int size = size();
					index = -1 * (index + 1);
					if (index == 0)
						return 0;
					if (index<size)
					{
						// Between points, STEP holds the lower point's probability.
						return (getCumProb(index-1));
					}
					return 1;
				}
			}

			default:
			{
				return 0;
			}
		}
	}

	@Override
	public double invCDF(double prob)
	{
		//Get the index that is closest to the specified probability
		int index = java.util.Arrays.binarySearch(getCumProbs(), prob);

		switch(getInterpType())
		{
			case LINEAR:
			{
				// If the match is exact...
				if(index >= 0)
				{
					return (getValue(index));
				}
				else
				{
					int size = size();
					index = -1 * (index + 1);
					// Below the first probability the result is the first value, and above the
					// last probability it is the last value. When empty, getValue returns 0. With
					// probabilities 0.2,0.6 and values 0,10, prob 0.5 gives weight 0.75 and a
					// result of 7.5.
					if (index == 0)
					{
						return getValue(0);
					}
					if (index<size)
					{
						double weight = (prob - getCumProb(index - 1)) / (getCumProb(index) - getCumProb(index - 1));
						return (1 - weight) * getValue(index - 1) + weight * getValue(index);
					}
					return getValue(size - 1);
				}
			}

			case STEP:
			{
				if (index >= 0)
				{
					return (getValue(index));
				}
				else
				{
					int size = size();
					index = -1 * (index + 1);
					// Between probabilities, STEP takes the next higher point's value.
					if (index < size)
					{
						return (getValue(index));
					}
					return getValue(size - 1);
				}
			}

			default:
				return 0;
		}
	}

	/**
	 * Estimates the mean of the empirical distribution (area under the vertical plane when CDF is treated as a joint distribution)
	 * @return the empirical mean
	 */
	public double computeMean()
	{
		int nn = size();
		if (nn == 0){return 0;}
		if (nn == 1){return getValue(0);}
		
		double meanVal = 0;
		
		switch(getInterpType())
		{
			case LINEAR:
			{
				// LINEAR puts the mass below the first probability at the first value, each
				// interval's mass at its midpoint, and the mass above the last probability at the
				// last value. With values 0,10 and probabilities 0.2,0.6: 0*0.2 + 5*0.4 + 10*0.4 =
				// 6.
				int ii = 0;
				double valR = getValue(ii);
				double cdfR = getCumProb(ii);
				double stepPDF = cdfR - 0;
				meanVal += valR * stepPDF;
				double valL = valR;
				double cdfL = cdfR;
				for (  ii = 1; ii<nn; ii++)
				{
					valR = getValue(ii);
					cdfR = getCumProb(ii);
					stepPDF = cdfR-cdfL;
					double stepVal = (valL + valR)/2;
					meanVal += stepPDF*stepVal;
					
					valL = valR;
					cdfL = cdfR;
				}
				ii = nn - 1;
				valR = getValue(ii);
				cdfR = 1;
				stepPDF = cdfR-cdfL;
				meanVal += valR * stepPDF;
				break;
			}
			case STEP:
			{
				// Each point carries the mass from the previous probability up to its own, and the
				// last point carries everything up to 1.
				double cdfL = 0;
				double cdfR;
				for (int ii = 0; ii<nn-1; ii++)
				{
					cdfR = getCumProb(ii);
					double stepPDF = cdfR - cdfL;
					meanVal += getValue(ii) * stepPDF;
					cdfL = cdfR;
				}
				int ii = nn-1;
				cdfR=1;
				double stepPDF = cdfR-cdfL;
				meanVal += getValue(ii) * stepPDF;
				break;
			}

			default:
			{
				break;
			}
		}
		return meanVal;
	}
	
	public double computeStDv()
	{
		int nn = size();
		if (nn == 0){return 0;}
		if (nn == 1){return 0;}
		
		double meanVal = computeMean();			
		double expect2 = 0;
		
		switch(getInterpType())
		{
			case LINEAR:
			{
				int ii = 0;
				double valR = getValue(ii);
				double cdfR = getCumProb(ii);
				double stepPDF = cdfR - 0;
				expect2 += valR * valR * stepPDF;
				double valL = valR;
				double cdfL = cdfR;
				for ( ii = 1; ii<nn; ii++)
				{
					valR = getValue(ii);
					cdfR = getCumProb(ii);
					stepPDF = cdfR-cdfL;
					// (a² + ab + b²)/3 is the mean of x² for x uniform between a and b; for 0 and
					// 10 it is 100/3.
					double stepVal = (valL*valL + valL * valR + valR * valR)/3;
					expect2 += (stepVal * stepPDF);
				
					valL = valR;
					cdfL = cdfR;
				}
				ii = nn - 1;
				valR = getValue(ii);
				cdfR = 1;
				stepPDF = cdfR-cdfL;
				expect2 += valR * valR * stepPDF;
				break;
			}
			case STEP:
			{
				double cdfL = 0;
				double cdfR;
				for (int ii = 0; ii<nn-1; ii++)
				{
					cdfR = getCumProb(ii);
					double stepPDF = cdfR - cdfL;
					expect2 += getValue(ii)* getValue(ii) * stepPDF;
					cdfL = cdfR;
				}
				int ii = nn-1;
				cdfR=1;
				double stepPDF = cdfR-cdfL;
				expect2 += getValue(ii) * getValue(ii) * stepPDF;
				break;
			}

			default:
			{
				break;
			}
		}
		// The result is the square root of E[x²] minus the squared mean from computeMean.
		return Math.sqrt(expect2 - meanVal*meanVal);
	}
}
