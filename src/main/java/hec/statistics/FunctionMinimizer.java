package hec.statistics;

/**
 * Interface hec.statistics.FunctionMinimizer 
 * 
 * <p>
 * This interface indicates that an algorithm is a function minimizer.
 *
 */
public interface FunctionMinimizer
{
	/*
	 * Minimizes starting from the given simplex and returns the result.
	 */
	public double [] minimize( double [][] simplex, double criteria, int maxEvals );
}
