package hec.statistics;

import java.util.Arrays;

/**
 * Minimizes f(x) over several variables by Newton's method. The jacobian and the
 * hessian default to finite differences of f.
 */
public abstract class EquationSolverMultiVariateNewton
	implements FunctionMinimizer
{
	/**
	 * Largest number of times a step is halved in search of a lower f.
	 */
	private static final int MAX_HALVINGS = 40;

	/**
	 * The function to minimize.
	 * @param x The point at which f is evaluated
	 * @return f(x)
	 */
	public abstract double f(double[] x);

	/**
	 * Fills result with the gradient of f at x, by central differences.
	 */
	public void jacobian(double[] x, double[] result)
	{
		for (int i = 0; i < x.length; i++)
		{
			double h = step(x[i]);
			result[i] = (f(offset(x, i, h, i, 0.0)) - f(offset(x, i, -h, i, 0.0))) / (2.0 * h);
		}
	}

	/**
	 * Fills result with the n x n matrix of second derivatives of f at x, flattened row by row,
	 * by central differences.
	 */
	public void hessian(double[] x, double[] result)
	{
		int n = x.length;
		double f0 = f(x);
		for (int i = 0; i < n; i++)
		{
			double hi = step(x[i]);
			for (int j = i; j < n; j++)
			{
				double hj = step(x[j]);
				double value;
				if (i == j)
					value = (f(offset(x, i, hi, i, 0.0)) - 2.0 * f0 + f(offset(x, i, -hi, i, 0.0))) / (hi * hi);
				else
					value = (f(offset(x, i, hi, j, hj)) - f(offset(x, i, hi, j, -hj))
							- f(offset(x, i, -hi, j, hj)) + f(offset(x, i, -hi, j, -hj))) / (4.0 * hi * hj);
				result[i * n + j] = value;
				result[j * n + i] = value;
			}
		}
	}

	/**
	 * Starts in the middle of the bounds. Each step solves H d = -g; the step d, or where the
	 * jacobian and hessian come with opposite signs -d, is halved until it lowers f.
	 * @param bounds Row 0 holds lower and row 1 upper bounds of the starting box
	 * @param criteria The step or change of f under which the search stops
	 * @param maxEvals The largest number of evaluations of f by the search
	 * @return The best point found, or NaN entries if no point gave a finite f
	 */
	@Override
	public double[] minimize(double[][] bounds, double criteria, int maxEvals)
	{
		int n = bounds[0].length;
		double[] x = new double[n];
		for (int i = 0; i < n; i++)
			x[i] = 0.5 * (bounds[0][i] + bounds[1][i]);
		double fx = value(x);
		int evals = 1;
		double[] g = new double[n];
		double[] h = new double[n * n];
		while (evals < maxEvals)
		{
			jacobian(x, g);
			hessian(x, h);
			evals++;
			double[] d = solve(h, g, n);
			if (d == null)
				break;
			boolean improved = false;
			boolean converged = false;
			for (int k = 0; k < MAX_HALVINGS && !improved && evals < maxEvals; k++)
			{
				double t = Math.pow(0.5, k);
				for (int sign = 1; sign >= -1 && !improved; sign -= 2)
				{
					double[] xNew = new double[n];
					boolean small = true;
					for (int i = 0; i < n; i++)
					{
						xNew[i] = x[i] + sign * t * d[i];
						small &= Math.abs(xNew[i] - x[i]) < criteria * Math.max(1.0, Math.abs(x[i]));
					}
					double fNew = value(xNew);
					evals++;
					if (fNew < fx)
					{
						improved = true;
						converged = small || fx - fNew < criteria;
						x = xNew;
						fx = fNew;
					}
				}
			}
			if (!improved || converged)
				break;
		}
		if (fx == Double.POSITIVE_INFINITY)
			Arrays.fill(x, Double.NaN);
		return x;
	}

	/**
	 * A NaN or infinite f counts as worse than any finite one.
	 */
	private double value(double[] x)
	{
		double v = f(x);
		return Double.isFinite(v) ? v : Double.POSITIVE_INFINITY;
	}

	private static double step(double x)
	{
		return 1.0e-5 * Math.max(Math.abs(x), 1.0e-3);
	}

	private static double[] offset(double[] x, int i, double hi, int j, double hj)
	{
		double[] retval = x.clone();
		retval[i] += hi;
		retval[j] += hj;
		return retval;
	}

	/**
	 * Solves H d = -g by Gaussian elimination with partial pivoting.
	 * @return d, or null if H is singular or not finite
	 */
	private static double[] solve(double[] h, double[] g, int n)
	{
		double[][] a = new double[n][n + 1];
		for (int i = 0; i < n; i++)
		{
			for (int j = 0; j < n; j++)
				a[i][j] = h[i * n + j];
			a[i][n] = -g[i];
		}
		for (int col = 0; col < n; col++)
		{
			int pivot = col;
			for (int row = col + 1; row < n; row++)
				if (Math.abs(a[row][col]) > Math.abs(a[pivot][col]))
					pivot = row;
			if (!(Math.abs(a[pivot][col]) > 0.0) || !Double.isFinite(a[pivot][col]))
				return null;
			double[] tmp = a[col];
			a[col] = a[pivot];
			a[pivot] = tmp;
			for (int row = col + 1; row < n; row++)
			{
				double factor = a[row][col] / a[col][col];
				for (int j = col; j <= n; j++)
					a[row][j] -= factor * a[col][j];
			}
		}
		double[] d = new double[n];
		for (int row = n - 1; row >= 0; row--)
		{
			double sum = a[row][n];
			for (int j = row + 1; j < n; j++)
				sum -= a[row][j] * d[j];
			d[row] = sum / a[row][row];
			if (!Double.isFinite(d[row]))
				return null;
		}
		return d;
	}
}
