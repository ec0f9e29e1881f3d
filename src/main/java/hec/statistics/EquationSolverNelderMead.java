package hec.statistics;

import java.util.Arrays;

/**
 * Minimizes f(x) over several variables by the Nelder-Mead downhill simplex.
 */
public abstract class EquationSolverNelderMead
	implements FunctionMinimizer
{
	/**
	 * The function to minimize.
	 * @param x The point at which f is evaluated
	 * @return f(x)
	 */
	public abstract double f(double[] x);

	/**
	 * The first simplex is the middle of the bounds plus, for each variable, that point with the
	 * variable moved to its upper bound.
	 * @param bounds Row 0 holds lower and row 1 upper bounds of the starting box
	 * @param criteria The spread of f or of the simplex under which the search stops
	 * @param maxEvals The largest number of evaluations of f
	 * @return The best point found, or NaN entries if no point gave a finite f
	 */
	@Override
	public double[] minimize(double[][] bounds, double criteria, int maxEvals)
	{
		int n = bounds[0].length;
		double[][] simplex = new double[n + 1][n];
		double[] values = new double[n + 1];
		for (int i = 0; i < n; i++)
			simplex[0][i] = 0.5 * (bounds[0][i] + bounds[1][i]);
		values[0] = value(simplex[0]);
		for (int v = 1; v <= n; v++)
		{
			simplex[v] = simplex[0].clone();
			simplex[v][v - 1] = bounds[1][v - 1];
			// Equal bounds would leave the simplex flat in this variable.
			if (simplex[v][v - 1] == simplex[0][v - 1])
				simplex[v][v - 1] += 0.00025;
			values[v] = value(simplex[v]);
		}
		int evals = n + 1;
		while (evals < maxEvals)
		{
			// Order the vertices from best to worst.
			for (int v = 1; v <= n; v++)
			{
				for (int w = v; w > 0 && values[w] < values[w - 1]; w--)
				{
					double tmpValue = values[w];
					values[w] = values[w - 1];
					values[w - 1] = tmpValue;
					double[] tmpVertex = simplex[w];
					simplex[w] = simplex[w - 1];
					simplex[w - 1] = tmpVertex;
				}
			}
			if (values[n] - values[0] < criteria || size(simplex) < criteria)
				break;
			double[] centroid = new double[n];
			for (int v = 0; v < n; v++)
				for (int i = 0; i < n; i++)
					centroid[i] += simplex[v][i] / n;
			double[] reflected = move(centroid, simplex[n], -1.0);
			double fReflected = value(reflected);
			evals++;
			if (fReflected < values[0])
			{
				double[] expanded = move(centroid, simplex[n], -2.0);
				double fExpanded = value(expanded);
				evals++;
				boolean isExpanded = fExpanded < fReflected;
				simplex[n] = isExpanded ? expanded : reflected;
				values[n] = isExpanded ? fExpanded : fReflected;
			}
			else if (fReflected < values[n - 1])
			{
				simplex[n] = reflected;
				values[n] = fReflected;
			}
			else
			{
				// Contract outside towards the reflected point when it beats the worst vertex, else
				// inside towards the worst vertex.
				boolean outside = fReflected < values[n];
				double[] contracted = move(centroid, outside ? reflected : simplex[n], 0.5);
				double fContracted = value(contracted);
				evals++;
				if (fContracted < Math.min(fReflected, values[n]))
				{
					simplex[n] = contracted;
					values[n] = fContracted;
				}
				else
				{
					// Shrink every vertex halfway towards the best one.
					for (int v = 1; v <= n; v++)
					{
						simplex[v] = move(simplex[0], simplex[v], 0.5);
						values[v] = value(simplex[v]);
						evals++;
					}
				}
			}
		}
		int best = 0;
		for (int v = 1; v <= n; v++)
			if (values[v] < values[best])
				best = v;
		double[] retval = simplex[best].clone();
		if (values[best] == Double.POSITIVE_INFINITY)
			Arrays.fill(retval, Double.NaN);
		return retval;
	}

	/**
	 * A NaN or infinite f counts as worse than any finite one.
	 */
	private double value(double[] x)
	{
		double v = f(x);
		return Double.isFinite(v) ? v : Double.POSITIVE_INFINITY;
	}

	/**
	 * @return from + factor * (to - from)
	 */
	private static double[] move(double[] from, double[] to, double factor)
	{
		double[] retval = new double[from.length];
		for (int i = 0; i < from.length; i++)
			retval[i] = from[i] + factor * (to[i] - from[i]);
		return retval;
	}

	/**
	 * The largest distance, in any variable, of a vertex from the first one, relative to its size.
	 */
	private static double size(double[][] simplex)
	{
		double retval = 0.0;
		for (int v = 1; v < simplex.length; v++)
			for (int i = 0; i < simplex[v].length; i++)
				retval = Math.max(retval, Math.abs(simplex[v][i] - simplex[0][i]) / Math.max(1.0, Math.abs(simplex[0][i])));
		return retval;
	}
}
