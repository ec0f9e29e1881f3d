package hec.statistics;

import hec.statistics.util.Interpolate;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Encapsulates an ensemble of continuous distributions that together
 * model the uncertainty of a single random variable.
 */
public class EnsembleDistribution implements UncertainDistributionCalculator
{
	private double[] _realizedCumulativeProbabilities; // cummulative probabilities of a horizontal cross distribution
	/**
	 * A set holds the same distribution instance only once, so adding it twice does not weight it
	 * twice.
	 */
	private final Set<ContDist> _distributions; // the distributions that make up this ensemble distribution
	/**
	 * Keyed by exceedance probability. add(), clear() and clearCachedResources() invalidate it.
	 */
	private final Map<Double, double[]> _cachedVerticalDistributions = new HashMap<Double, double[]>(); // cache to store quantiles
	private final EquationSolverBiSearch _solver = new MyEquationSolverBiSearch(); // used for inverse cdf calcs
	
	
	/**
	 * Instantiates the container of distributions.
	 * @param estimatedSize Estimated size of the distribution
	 */
	public EnsembleDistribution(int estimatedSize)
	{
		_distributions = Collections.synchronizedSet(new HashSet<ContDist>(estimatedSize));
	}
	
	/**
	 * Returns the value at which the ensemble CDF reaches the specified
	 * cumulative probability, found by bisection between the smallest and
	 * largest finite quantiles of the distributions in this ensemble.
	 * @param cumulativeProbability A value from 0 to 1 for the cdf inquiry 
	 * @return The result of the inverse cdf calculation
	 */
	public double invCDF(double cumulativeProbability)
	{
		// Non-finite quantiles are skipped so the bisection bracket spans only finite values.
		double max = Double.NEGATIVE_INFINITY; // conservative
		double min = Double.POSITIVE_INFINITY; // conservative
		for (ContDist dist : _distributions)
		{
			final double val = dist.invCDF(cumulativeProbability);
			if (Double.isFinite(val))
			{
				if (val > max)
					max = val;
				if (val < min)
					min = val;
			}
		}
		// The tolerance 1.0E-6 is a bracket width in value units, not in probability.
		return _solver.biSearch(cumulativeProbability, min, max, 1.0E-6);
	}
	
	/**
	 * Computes the ensemble CDF at the passed-in X value as the
	 * average of the CDF values of all the distributions at X.
	 * @param value The sampling value
	 * @return Ensemble CDF at value
	 */
	public double getCDF(double value)
	{
		double retval = 0.0;
		for (ContDist dist : _distributions)
		{
			retval += dist.getCDF(value);
		}
		// An empty ensemble divides 0 by 0 and returns NaN.
		retval /= _distributions.size();
		return retval;
	}

	/**
	 * Computes the realized probabilities.  This method uses a 
	 * convenience technique for computing sample probabilities
	 * from the size of the ensemble.
	 */
	private void computeRealizedProbabilities()
	{
		if (_realizedCumulativeProbabilities == null || 
			_realizedCumulativeProbabilities.length != _distributions.size())
		{
			// These are the same plotting positions as EmpiricalDist; size 4 gives 0.125..0.875.
			// They are rebuilt only when the ensemble size changes.
			_realizedCumulativeProbabilities = new double[_distributions.size()];
			for (int ii = 0; ii < _distributions.size(); ++ii)
			_realizedCumulativeProbabilities[ii] = (ii+.5)/_distributions.size();
		}
	}
	
	/**
	 * Removes all distributions and clears cached data
	 */
	public void clear()
	{
		_distributions.clear();
		clearCachedResources();
	}

	/**
	 * Adds a distribution to the ensemble
	 */
	public void add(ContDist distribution)
	{
		_distributions.add(distribution);
		clearCachedResources();
	}

	/**
	 * Returns the number of distributions in the ensemble
	 */
	public int size()
	{
		return _distributions.size();
	}

	/**
	 * Returns the sorted quantiles of all distributions at the given cumulative probability
	 */
	public double[] getVerticalCrossDistributionSample(double cumulativeProbability)
	{
		double[] retval = new double[_distributions.size()];
		int distIndex = -1;
		for (ContDist dist : _distributions)
		{
			retval[++distIndex] = dist.invCDF(cumulativeProbability);
		}
		// Set iteration order is arbitrary, so sorting makes the result independent of it.
		Arrays.sort(retval);
		return retval;
	}
	
	public double[] getHorizontalCrossDistributionSample(double value)
	{
		double[] retval = new double[_distributions.size()];
		int distIndex = -1;
		for (ContDist dist : _distributions)
		{
			retval[++distIndex] = dist.getCDF(value);
		}
		Arrays.sort(retval);
		return retval;
	}
	
	/**
	 * Interpolates the value at the given confidence limit from the vertical
	 * cross distribution at the given exceedance probability.  Results below
	 * 0.00001 are raised to 0.00001.
	 */
	@Override
	public double evaluate(double confidenceLimit, double exceedanceProbability)
	{
		computeRealizedProbabilities();

		// Sorted quantiles at cumulative probability 1 - exceedance are paired with the plotting
		// positions, so the confidence limit is read as a probability across the ensemble.
		if (!_cachedVerticalDistributions.containsKey(exceedanceProbability))
			_cachedVerticalDistributions.put(exceedanceProbability, 
					getVerticalCrossDistributionSample(1-exceedanceProbability));
		
		double[] vertDist = _cachedVerticalDistributions.get(exceedanceProbability);
		double retval = Interpolate.interpolatePairedArrays(confidenceLimit, _realizedCumulativeProbabilities, vertDist);
		if (retval < 0.00001)
			retval = 0.00001;
		return retval;
	}
	
	/**
	 * Causes any cached data (such as returned cached vertical distributions) to be cleared
	 */
	public void clearCachedResources()
	{
		_cachedVerticalDistributions.clear();
	}

	/**
	 * Private class used by the equation solver to evaluate this ensemble distribution to solve for invCdf
	 */
	private class MyEquationSolverBiSearch extends EquationSolverBiSearch
	{
		@Override
		public double f(double x)
		{
			// The ensemble CDF is non-decreasing, which is what makes bisection on it valid.
			return getCDF(x);
		}
	}
}
