package hec.statistics;

/**
 * Generalized abstract class that solves the equation f(x) = y by
 * bisection, for example to find the quantile of a continuous
 * distribution.
 */
public abstract class EquationSolverBiSearch
{
	/**
	 * Implements the function whose "x" value is used to calculate
	 * "y" for function f(x)=y.
	 * @param x The double whose "x" value is used to calculate "y"
	 * in function f(x)=y
	 * @return The function value of f(x)=y
	 */
	public abstract double f(double x);
	
	/**
	 * Implementation of bi-part search to find the x
	 * for any function f(x)=y.
	 * @param y Target value of the function
	 * @param xmin Lower end of the search bracket
	 * @param xmax Upper end of the search bracket
	 * @param tolX The bracket width below which convergence
	 * is considered sufficient
	 * @return The solution, or NaN if f(x)-y does not change sign across the bracket
	 */
	public final double biSearch(double y, double xmin, double xmax, double tolX)
	{
		final double dyMin = Math.signum(f(xmin) - y);
		final double dyMax = Math.signum(f(xmax) - y);
		// An exact hit at either end is the solution. Otherwise the sign product is -1 only when
		// the signs differ.
		if (dyMin == 0.0)
			return xmin;
		if (dyMax == 0.0)
			return xmax;
		if (dyMin * dyMax > -0.5)
			return Double.NaN;  //no solution within bracket
		double xx, dxx;
		for (;;){
			xx = 0.5 * (xmin + xmax); // Midpoint of the bracket
			dxx = xmax - xmin;
			// Each pass halves the bracket. A width of 1 with tolerance 1e-6 takes about 20
			// passes.
			if (dxx < tolX)
				return xx;  // The bracket is within tolerance, so we're done
			// Keep the half of the bracket in which f(x)-y changes sign
			if (Math.signum(f(xx) - y) == dyMax)
				xmax = xx; // Midpoint is on the same side of the target as xmax
			else
				xmin = xx; // Midpoint is on the same side of the target as xmin
		}
	}
}
