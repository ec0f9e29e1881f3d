/*
 * Computes the sample mean, standard deviation, skew and kurtosis once, at construction, from the
 * valid entries of an array, and exposes them through getters. Values rejected by
 * NumericalConstants.isValidValue are dropped first, and a null array gives all zeros. Each moment
 * needs a minimum count of valid values (mean 1, stdv 2, skew 3, kurtosis 4); with fewer it is 0.
 */
package hec.statistics;

import java.util.ArrayList;
import java.util.List;

import mil.army.welsatra.hec.metadata.constants.NumericalConstants;

public class ProductMoments {
	
	private final double mean;
	private final double stdDev;
	private final double skew;
	private final double kurtosis;
	
	/**
	 * Computes univariate sample moments for the supplied data array.
	 * @param data -- an array of observations
	 */
	public ProductMoments (double[] data) {
		double s1 = 0., s2 = 0., s3 = 0., s4 = 0., xi1, xi2, xi3, xi4;
		if (data == null) {
			this.mean    = 0.;
			this.stdDev  = 0.;
			this.skew    = 0.;
			this.kurtosis= 0.;
			return;
		}
		List<Double> validValues = new ArrayList<>();
		for (double value: data) {
			if (NumericalConstants.isValidValue(value)) {
				validValues.add(value);
			}
		}

		double[] arrayCopy = validValues.stream().mapToDouble(Double::doubleValue).toArray();
		int size = arrayCopy.length;

		// Each term is divided by size, so with no valid values the loop body never runs and
		// nothing is divided by zero.
		for (double value: arrayCopy)
			s1 += value/size;
		double mean = size < 1 ? 0. : s1;
		for (double value: arrayCopy) {
			xi1 = (value-mean);
			xi2 = xi1*xi1;
			xi3 = xi2*xi1;
			xi4 = xi3*xi1;
			s2 += xi2;
			s3 += xi3;
			s4 += xi4;
		}
		double stdDev  = size < 2 ? 0. : Math.sqrt(s2/(size-1));
		// Example: data 1,2,6 gives mean 3, s2=14, stdDev=sqrt(7)≈2.646, s3=18,
		// skew=3*18/(2*1*18.52)≈1.458; stdDev 0 yields 0.
		double skewness = size < 3 || stdDev == 0. ? 0. : size*s3/((size-1.)*(size-2.)*stdDev*stdDev*stdDev);
		double kurtosis = size < 4 || stdDev == 0. ? 0. : ((size*(size+1.)*s4)/
				((size-1.)*(size-2.)*(size-3.)*stdDev*stdDev*stdDev*stdDev))-3.*(size-1.)*(size-1.)/((size-2.)*(size-3.));
		this.mean    = size < 1 ? 0. : mean;
		this.stdDev  = size < 2 ? 0. : stdDev;
		this.skew    = size < 3 ? 0. : skewness;
		this.kurtosis= size < 4 ? 0. : kurtosis;
	}
	
	/** Returns the sample mean */
	public double getMean() {
		return mean;
	} 
	
	/** Returns the sample standard deviation */
	public double getStDv() {
		return stdDev;
	} 
	
	/** Returns the sample skew coefficient */
	public double getSkew() {
		return skew;
	} 
	
	/** Returns the sample kurtosis coefficient */
	public double getKurt() {
		return kurtosis;
	} 
}
