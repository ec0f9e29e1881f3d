package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import mil.army.welsatra.hec.metadata.constants.NumericalConstants;

/**
 * Gamma distribution.
 * <p>
 * CDF = SpecialFunctions.regIncompleteGamma( a , x / b )
 * <br>
 * PDF = exp( -x / b + ( a - 1 ) * ln( x ) - a * ln( b ) -
 * SpecialFunctions.logGamma( a ) )
 * <p>
 * where a and b are distribution parameters: Shape &gt;= MIN_SHAPE, Scale &gt;=
 * MIN_SCALE
 * <p>
 * Expected value = a * b. Variance = a * b * b.
 */
public class GammaDist extends AbstractContDist
{
	protected final static double MIN_SHAPE = 0.00001;
	protected final static double MIN_SCALE = 0.00001;
	private double _shape;
	private double _scale;

	/**
	 * Default constructor.
	 */
	public GammaDist()
	{
		this( 2, 1 );
	}

	/**
	 * Constructor with shape and scale.
	 *
	 * @param shape the shape parameter.
	 * @param scale the scale parameter.
	 */
	public GammaDist( double shape, double scale )
	{
		setShape( shape );
		setScale( scale );
	}

	/**
	 * Constructor with sample data.
	 *
	 * @param sample the sample of data.
	 */
	public GammaDist( double sample[] )
	{
		fitSampleData( sample );
	}

	/**
	 * Constructor with sample data and fitting method.
	 *
	 * @param sample the sample of data.
	 * @param method the fitting method.
	 */
	public GammaDist( double sample[], AbstractContDist.FittingMethod method )
	{
		fitSampleData( sample, method );
	}

	/**
	 * Overridden AbstractDist.fitSampleData( ProductMoments ) method. Sets the
	 * Gamma distribution parameters based on the mean and variance of a sample
	 * of data.
	 *
	 * @return whether fitting was valid.
	 *
	 * @param pm ProductMoments object containing mean and variance.
	 */
	@Override
	public boolean fitSampleData( ProductMoments pm )
	{
		// Method of moments: mean = shape * scale and variance = shape * scale^2. Example: mean 4,
		// st dev 2 gives shape 4 and scale 1.
		double var = pm.getStDv() * pm.getStDv();
		double shape = ( pm.getMean() * pm.getMean() ) / var;
		double scale = ( var ) / ( pm.getMean() );

		// Zero variance gives scale 0 and a non-positive mean gives a negative scale, so both fail
		// here. A mean and variance of 0 give NaN, which passes this test and is caught by the NaN
		// check on return.
		if( shape < GammaDist.MIN_SHAPE || scale < GammaDist.MIN_SCALE )
		{
			setShape( Double.NaN );
			setScale( Double.NaN );
			return false;
		}
		setShape( shape );
		setScale( scale );
		return !Double.isNaN( shape );
	}

	/**
	 * Overridden AbstractDist.fitSampleData( LinearMoments ) method. Sets the
	 * Gamma distribution parameters based on the first 2 linear moments of a
	 * sample.
	 *
	 * @return whether fitting was valid.
	 *
	 * @param lm LinearMoments object containing the first two linear moment.
	 */
	@Override
	public boolean fitSampleData( LinearMoments lm )
	{
		// Both L-moments must be positive. L2 cannot be 0 because the ratio L2/L1 is used below.
		if( lm.getL1() <= GammaDist.MIN_SHAPE || lm.getL2() <= GammaDist.MIN_SCALE )
		{
			setShape( Double.NaN );
			setScale( Double.NaN );
			return false;
		}
		else if( lm.getL2() / lm.getL1() > 0.99999 )
		{
			setShape( Double.NaN );
			setScale( Double.NaN );
			return false;
		}
		else
		{
			// Solve l2/l1 = gamma( 2/k + 1 ) / ( 4^(1/k) * gamma( 1/k + 1 )
			// * gamma( 1/k + 1 ) ) for k = shape.
			class EquationSolverShapeL extends EquationSolverNewton
			{

				// ln( 4 )
				private static final double LN4 = 1.3862943611198906d;

				EquationSolverShapeL()
				{
				}

				@Override
				public double f( double shapeInv )
				{
					// As shapeInv goes to 0 the shape grows without bound and the ratio tends to
					// 0. Returning 0 avoids dividing by zero.
					if( shapeInv == 0 )
					{
						return 0;
					}
					// Computed in logs because the gamma values overflow for a large 1/shapeInv.
					// Check: shapeInv 1 gives ln(2) - ln(4) - 0, so f = 0.5, the exponential
					// ratio.
					double lnf = SpecialFunctions.logGamma( 2.0d / shapeInv + 1 )
							- ( 1.0d / shapeInv ) * LN4 - 2
							* SpecialFunctions.logGamma( 1.0d / shapeInv + 1 );
					return Math.exp( lnf );
				} // End of f( x )

			} // End of EquationSolver

			// Solve equation for 1 / shape.
			EquationSolverShapeL solverShapeL = new EquationSolverShapeL();
			// Seeks the 1/shape whose ratio f equals L2/L1.
			double shapeInv = solverShapeL.newton( lm.getL2() / lm.getL1(), 0, 1e-10, 100, 1e-10 );

			// Solve for shape.
			setShape( 1d / shapeInv );

			// Solve for scale.
			setScale( lm.getL1() / getShape() );

			return !Double.isNaN( shapeInv );
		}
	}

	/**
	 * Sets the shape parameter.
	 *
	 * @param shape the shape parameter. Must be &gt;= MIN_SHAPE.
	 */
	public void setShape( double shape )
	{
		// Values at or below the floor become MIN_SHAPE. NaN compares false and is kept, which
		// marks failed fits.
		if( shape <= GammaDist.MIN_SHAPE )
		{
			shape = GammaDist.MIN_SHAPE;
		}
		_shape = shape;
	}

	/**
	 * Returns the shape parameter.
	 *
	 * @return the shape parameter
	 */
	public double getShape()
	{
		return _shape;
	}

	/**
	 * Sets the scale parameter.
	 *
	 * @param scale the scale parameter Must be &gt;= MIN_SCALE.
	 */
	public void setScale( double scale )
	{
		if( scale <= GammaDist.MIN_SCALE )
		{
			scale = GammaDist.MIN_SCALE;
		}
		_scale = scale;
	}

	/**
	 * Returns the scale parameter.
	 *
	 * @return the scale parameter
	 */
	public double getScale()
	{
		return _scale;
	}

	/**
	 * Returns the distribution type.
	 *
	 * @return the distribution type
	 */
	@Override
	public String getType()
	{
		return "Gamma";
	}

	/**
	 * Returns the names of the Gamma parameters -- Shape, Scale.
	 *
	 * @return the names of the parameters.
	 */
	@Override
	public String []getParamNames()
	{
		return new String [] { "Shape", "Scale" };
	}

	/**
	 * Returns the Gamma parameters.
	 *
	 * @return the parameters.
	 */
	@Override
	public double []getParamVals()
	{
		return new double [] { getShape(), getScale() };
	}

	/**
	 * Sets the Gamma parameters -- Shape, Scale.
	 *
	 * @param vals the parameters.
	 */
	@Override
	public void setParamVals( double []vals )
	{
		if( vals.length != getParamVals().length )
		{
			throw new IllegalArgumentException( "Improper number of parameters for "
					+
					getClass().getName() + ". " +
					vals.length + " were provided but " + getParamVals().length +
					" were expected" );
		}
		setShape( vals[0] );
		setScale( vals[1] );
	}

	/**
	 * Returns a clone of this GammaDist.
	 *
	 * @return a clone of this GammaDist
	 */
	@Override
	public Object clone()
	{
		GammaDist clonedDist = (GammaDist) super.clone();
		return clonedDist;
	}

	/**
	 * Reads this GammaDistribution from a plain-text file (BufferedReader)
	 *
	 * @param reader BufferedReader to use to read this distribution
	 */
	@Override
	public void read( BufferedReader reader )
	{
		try
		{
			String line = reader.readLine();
			while( line != null )
			{
				if( line.length() == 0 )
				{
					line = reader.readLine();
					continue;
				}
				String type = StringUtil.getFirstToken( line, ":" );
				String param = StringUtil.getSecondToken( line, ":" );
				if( type.equals( "GammaDistEnd" ) )
				{
					break;
				}
				if( type.equals( "Shape" ) )
				{
					setShape( Double.parseDouble( param ) );
				}
				else if( type.equals( "Scale" ) )
				{
					setScale( Double.parseDouble( param ) );
				}
				line = reader.readLine();
			}
		}
		catch( IOException e )
		{
			System.out.println( "Failed to read GammaDist Data." + "   " + e );
			e.printStackTrace();
		}
	}

	/**
	 * Writes this GammaDistribution into a plain-text file (BufferedWriter)
	 *
	 * @param writer BufferedWriter to use to write this distribution
	 */
	@Override
	public void write( BufferedWriter writer )
	{
		TextFile.writeLine( writer, "GammaDistBegin" );
		TextFile.writeLine( writer, "Shape:" + getShape() );
		TextFile.writeLine( writer, "Scale:" + getScale() );
		TextFile.writeLine( writer, "GammaDistEnd" );
	}

	/**
	 * Given the specified x value the PDF of this distribution is returned.
	 *
	 * @param x the x-value
	 *
	 * @return the PDF of this distribution at the given x-value
	 */
	@Override
	public double getPDF( double x )
	{
		if( x <= 0 )
		{
			return 0;
		}
		// Done in log space so that x^(shape-1), scale^shape and Gamma(shape) cannot overflow
		// separately for a large shape.
		return Math.exp( ( -x / _scale ) + ( ( _shape - 1 ) * Math.log( x ) ) - ( _shape * Math.log(
				_scale ) ) - SpecialFunctions.logGamma( _shape ) );
	}

	/**
	 * Given the specified x value the CDF of this distribution is returned.
	 *
	 * @param x the x-value
	 * @return the CDF of this distribution at the given x-value
	 */
	@Override
	public double getCDF( double x )
	{
		if( x <= 0 )
		{
			return 0;
		}
		else if( x >= Double.POSITIVE_INFINITY )
		{
			return 1;
		}
		return SpecialFunctions.regIncompleteGamma( _shape, x / _scale );
	}

	/**
	 * Given the specified probability value, the inverse of the CDF is returned
	 * if it is valid otherwise a NaN will be returned
	 *
	 * @param p the probability
	 * @return the value specified by this probability
	 */
	@Override
	public double invCDF( double p )
	{
		if( p <= 0 )
		{
			return 0d;
		}
		else if( p >= 1 )
		{
			return Double.POSITIVE_INFINITY;
		}
		double xMin = 0;
		// Example: shape 1, scale 2, p 0.5 gives CDF(1) about 0.39 and CDF(2) about 0.63, so the
		// search runs on [0, 2]. The lower bound always stays 0.
		double xMax = 1;
		// double the upper bound until it brackets p, then search
		for( int j = 0; j < 100; j++ )
		{
			double pMax = getCDF( xMax );
			if( pMax > p )
			{
				return invCDFNewtonBiSearch( p, xMin, xMax,
						1e-12, 100 );
			}
			else
			{
				xMax *= 2;
			}
		}
		// After 100 doublings (upper bound 2^100) with the CDF still at or below p, the value
		// cannot be bracketed.
		return Double.NaN;
	}

	/**
	 * Overridden AbstractDistribution.getLogLikelihood( double[] ) method.
	 *
	 * @param sample the sample of data.
	 * @return The log likelihood value.
	 */
	@Override
	public double getLogLikelihood( double []sample )
	{
		// Log Likelihood = ( shape - 1 )*sum(ln x) - n*ln[ gamma(shape) ]
		//		- n*shape*ln(scale) - sum(x)/scale
		double sumLog = 0.0d;
		double sumX = 0.0d;
		int n = sample.length;
		for( int i = 0; i < n; i++ )
		{
			// Every sample value must be positive; a zero gives -infinity and a negative gives
			// NaN.
			sumLog += Math.log( sample[i] );
			sumX += sample[i];
		}
		// It is possible if scale is very small (or 0!) to overflow,
		// output infinity.
		return ( this.getShape() - 1 ) * sumLog - n * SpecialFunctions.logGamma( this.getShape() )
				- ( n * this.getShape() * Math.log( this.getScale() ) )
				- ( sumX / this.getScale() );
	}

	/**
	 * Fits the Gamma parameters by the method of maximum likelihood.
	 *
	 * @param ml the mle object.
	 * @return True if the distribution was fitted. False otherwise.
	 */
	@Override
	public boolean fitSampleData( MaximumLikelihood ml )
	{
		double mean = getMean( ml.getSample() );
		double logMean = Math.log( mean );
		double meanLog = getMeanLog( ml.getSample() );

		double shape = 1e-08, shapeNew =
				0.5d / ( logMean - meanLog );
		int iter = 0;
		while( iter < 100
				&& Math.abs( shapeNew - shape ) > 1e-05
				&& NumericalConstants.isValidValue( shapeNew ) )
		{
			// A non-positive step is not accepted as the base, so the next step restarts from the
			// last positive shape.
			if( shapeNew > 0 )
			{
				shape = shapeNew;
			}
			// Newton step: 1/shapeNew = 1/shape + ( meanLog - logMean + log(shape)
			// - digamma(shape) ) / ( shape^2 * ( 1/shape - trigamma(shape) ) )
			shapeNew = 1.0d / ( 1.0d / shape + ( meanLog - logMean
					+ Math.log( shape ) - SpecialFunctions.digamma( shape ) ) / ( shape
					* shape *
					( 1.0d / shape - SpecialFunctions.trigamma( shape ) ) ) );
			iter++;
		}
		// Success needs convergence within 100 iterations; reaching the limit counts as failure
		// even if the value is finite.
		if( NumericalConstants.isValidValue( shapeNew ) && iter < 100 )
		{
			setShape( shapeNew );
			// From mean = shape * scale, using the clamped shape.
			setScale( mean / getShape() );
			return true;
		}
		setShape( Double.NaN );
		setScale( Double.NaN );
		return false;
	}

	/**
	 * @return The mean value.
	 * @param sample the sample of data.
	 */
	private double getMean( double []sample )
	{
		double retval = 0.0d;
		for( int i = 0; i < sample.length; i++ )
		{
			retval += sample[i];
		}
		// An empty sample gives 0/0, which is NaN.
		return ( retval / sample.length );
	}

	/**
	 * @return The mean log value.
	 * @param sample the sample of data.
	 */
	private double getMeanLog( double []sample )
	{
		double retval = 0.0d;
		for( int i = 0; i < sample.length; i++ )
		{
			// Values must be positive, as with getLogLikelihood.
			retval += Math.log( sample[i] );
		}
		return ( retval / sample.length );
	}

	/**
	 * Prints inverse CDF values for two sample distributions.
	 *
	 * @param args command line arguments
	 */
	public static void main( String []args )
	{
		GammaDist g = new GammaDist( 9, 0.5 );
		// p 0 and p 1 print 0 and Infinity from the endpoint branches of invCDF.
		System.out.println( g.invCDF( 0. ) + "," + g.invCDF( 0.5 ) + "," + g.invCDF( 0.999 ) + "," + g.invCDF(
				1. ) );
		g = new GammaDist( 1, 2 );
		System.out.println( g.invCDF( 0. ) + "," + g.invCDF( 0.5 ) + "," + g.invCDF( 0.999 ) + "," + g.invCDF(
				1. ) );
	}

}
