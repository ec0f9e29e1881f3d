package hec.statistics;

import org.apache.commons.math3.special.Beta;
import org.apache.commons.math3.special.Gamma;

/**
 * Special functions used by the distributions. The gamma and beta families are handed on to
 * Apache Commons Math.
 */
public class SpecialFunctions
{
	private SpecialFunctions()
	{
	}

	public static double gamma(double x)
	{
		return Gamma.gamma(x);
	}

	public static double logGamma(double x)
	{
		return Gamma.logGamma(x);
	}

	public static double digamma(double x)
	{
		return Gamma.digamma(x);
	}

	public static double trigamma(double x)
	{
		return Gamma.trigamma(x);
	}

	/**
	 * The beta function B(a, b) = gamma(a) gamma(b) / gamma(a + b). Positive arguments go through
	 * its logarithm, so that large ones do not overflow.
	 */
	public static double beta(double a, double b)
	{
		if (a > 0 && b > 0)
			return Math.exp(Beta.logBeta(a, b));
		return gamma(a) * gamma(b) / gamma(a + b);
	}

	/**
	 * @return ln n!
	 */
	public static double logFactorial(int n)
	{
		return Gamma.logGamma(n + 1.0);
	}

	/**
	 * The lower regularized incomplete gamma function P(a, x).
	 */
	public static double regIncompleteGamma(double a, double x)
	{
		return Gamma.regularizedGammaP(a, x);
	}

	/**
	 * The regularized incomplete beta function I_x(a, b).
	 */
	public static double regIncompleteBeta(double a, double b, double x)
	{
		return Beta.regularizedBeta(x, a, b);
	}

	/**
	 * The incomplete beta function B(x; a, b) = I_x(a, b) B(a, b).
	 */
	public static double incompleteBeta(double a, double b, double x)
	{
		return regIncompleteBeta(a, b, x) * beta(a, b);
	}

	/**
	 * The transform t = (1 - shape (x - loc) / scale)^(1 / shape), or exp(-(x - loc) / scale) when
	 * the shape is 0, on which the GEV, generalized Pareto, generalized logistic and kappa
	 * distributions are built.
	 */
	public static double t(double loc, double scale, double shape, double x)
	{
		double y = (x - loc) / scale;
		if (shape == 0)
			return Math.exp(-y);
		// log1p keeps a shape near zero from losing the precision of 1 - shape * y.
		return Math.exp(Math.log1p(-shape * y) / shape);
	}

	/**
	 * The inverse of t: loc + scale (1 - y^shape) / shape, or loc - scale ln y when the shape is 0.
	 */
	public static double tInv(double loc, double scale, double shape, double y)
	{
		if (shape == 0)
			return loc - scale * Math.log(y);
		return loc - scale * Math.expm1(shape * Math.log(y)) / shape;
	}
}
