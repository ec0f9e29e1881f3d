package hec.statistics;

/**
 * Generalized abstract class that solves the equation f(x) = y by
 * Newton's method.
 */
public abstract class EquationSolverNewton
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
	 * The slope of f at x, by default a central difference quotient.
	 * @param x The point at which the slope is taken
	 * @return The slope of f at x
	 */
	public double dfdx(double x)
	{
		double h = 1.0e-6 * Math.max(1.0, Math.abs(x));
		return (f(x + h) - f(x - h)) / (2.0 * h);
	}

	/**
	 * Newton's method stepping with the slope dfdx.
	 * @param y Target value of the function
	 * @param guess Starting value of x
	 * @param tol Largest accepted |f(x) - y|
	 * @param maxIter Maximum number of steps
	 * @return The solution, or NaN if tol is not met within maxIter steps
	 * or the slope is 0 or NaN
	 */
	public final double newton(double y, double guess, double tol, int maxIter)
	{
		return solve(y, guess, tol, maxIter, Double.NaN);
	}

	/**
	 * Newton's method stepping with the difference quotient (f(x + dx) - f(x)) / dx.
	 * The x returned is the last one at which f was evaluated.
	 * @param y Target value of the function
	 * @param guess Starting value of x
	 * @param tol Largest accepted |f(x) - y|
	 * @param maxIter Maximum number of steps
	 * @param dx Step of the difference quotient
	 * @return The solution, or NaN if tol is not met within maxIter steps
	 * or the slope is 0 or NaN
	 */
	public final double newton(double y, double guess, double tol, int maxIter, double dx)
	{
		return solve(y, guess, tol, maxIter, dx);
	}

	/**
	 * A NaN dx takes the slope from dfdx.
	 */
	private double solve(double y, double guess, double tol, int maxIter, double dx)
	{
		double x = guess;
		for (int iter = 0; ; iter++)
		{
			double fx = f(x);
			if (Math.abs(fx - y) <= tol)
				return x;
			if (iter >= maxIter)
				return Double.NaN;
			double slope = Double.isNaN(dx) ? dfdx(x) : (f(x + dx) - fx) / dx;
			if (slope == 0.0 || Double.isNaN(slope))
				return Double.NaN;
			x -= (fx - y) / slope;
		}
	}
}
