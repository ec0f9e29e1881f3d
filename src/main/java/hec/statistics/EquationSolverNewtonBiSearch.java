package hec.statistics;

/**
 * Generalized abstract class that solves the equation f(x) = y by
 * Newton's method kept inside a bracket, falling back to bisection
 * where a Newton step would leave the bracket or not shrink it enough.
 */
public abstract class EquationSolverNewtonBiSearch
{
	/**
	 * Implements the function whose "x" value is used to calculate
	 * "y" for function f(x)=y.
	 */
	public abstract double f(double x);

	/**
	 * The slope of f at x.
	 */
	public abstract double dfdx(double x);

	/**
	 * @param y Target value of the function
	 * @param xMin Lower end of the search bracket
	 * @param xMax Upper end of the search bracket
	 * @param tolX The step or bracket width below which convergence
	 * is considered sufficient
	 * @param maxIter Maximum number of steps
	 * @return The solution, or NaN if f(x)-y does not change sign across the bracket
	 */
	public final double newtonBiSearch(double y, double xMin, double xMax, double tolX, int maxIter)
	{
		final double dyMin = Math.signum(f(xMin) - y);
		final double dyMax = Math.signum(f(xMax) - y);
		// As in EquationSolverBiSearch, an exact hit at either end is the solution.
		if (dyMin == 0.0)
			return xMin;
		if (dyMax == 0.0)
			return xMax;
		if (dyMin * dyMax > -0.5)
			return Double.NaN;
		// lo keeps f(lo) - y below zero and hi keeps it above.
		double lo = dyMin < 0 ? xMin : xMax;
		double hi = dyMin < 0 ? xMax : xMin;
		double x = 0.5 * (xMin + xMax);
		double step = Math.abs(xMax - xMin);
		double stepOld = step;
		for (int iter = 0; iter < maxIter; iter++)
		{
			double fx = f(x) - y;
			if (fx == 0.0)
				return x;
			if (fx < 0.0)
				lo = x;
			else
				hi = x;
			double xNew = x - fx / dfdx(x);
			// Bisect where the Newton step leaves the bracket, is NaN, or does not halve the step
			// taken before the last one.
			if (!(xNew > Math.min(lo, hi) && xNew < Math.max(lo, hi))
					|| Math.abs(xNew - x) > 0.5 * Math.abs(stepOld))
			{
				xNew = 0.5 * (lo + hi);
			}
			stepOld = step;
			step = xNew - x;
			x = xNew;
			if (Math.abs(step) < tolX || Math.abs(hi - lo) < tolX)
				return x;
		}
		return x;
	}
}
