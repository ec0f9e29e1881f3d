package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * The GammaDist with user defined percentiles that are then applied to the
 * inverse cumulative distribution function.
 */

public class GammaClipDist extends GammaDist implements ClipDist
{

	/**
	 * Keeps each clip value and its probability paired. The pair is computed from the shape and
	 * scale in effect at the call, so it does not follow later parameter changes.
	 */
	private ClipData _clip = new MyClipData();
	private class MyClipData extends ClipData
	{
		/**
		 * Sets the minimum value percentile and sets the associated probability value.
		 * 
		 * @param minVal the minimum value (percentile)
		 */
		@Override
		public void setMinVal( double minVal )
		{
			super.setMinVal( minVal );
			
			// compute the associated probability associated with the
			// minimum value
			super.setMinProb( GammaClipDist.super.getCDF( minVal ) );
		}

		/**
		 * Sets the minimum probability percentile and sets the associated value.
		 * 
		 * @param minProb the minimum probability (percentile)
		 */
		@Override
		public void setMinProb( double minProb )
		{
			super.setMinProb( minProb );
			
			// compute the associated value associated with the
			// minimum probability
			GammaDist gd = new GammaDist( getShape(), getScale() );
			super.setMinVal( gd.invCDF( minProb ) );
		}

		/**
		 * Sets the maximum value percentile and sets the associated probability value.
		 * 
		 * @param maxVal the maximum value(percentile)
		 */
		@Override
		public void setMaxVal( double maxVal )
		{
			super.setMaxVal( maxVal );
			
			// compute the associated probability associated with the maximum
			// value
			super.setMaxProb( GammaClipDist.super.getCDF( maxVal ) );
		}

		/**
		 * Sets the maximum probability percentile and sets the associated value.
		 * 
		 * @param maxProb the maximum probability (percentile)
		 */
		@Override
		public void setMaxProb( double maxProb )
		{
			super.setMaxProb( maxProb );
			
			// compute the associated maximum value assocaited with the
			// maximum probability
			GammaDist gd = new GammaDist( getShape(), getScale() );
			super.setMaxVal( gd.invCDF( maxProb ) );
		}
	}
	static final int COMPUTE_FLAG = 0;
	/**
	 * Default constructor.
	 */
	public GammaClipDist()
	{

	}

	/**
	 * Constructor with shape and scale.
	 * 
	 * @param shape the shape of this distribution.
	 * @param scale the scale of this distribution 
	 */
	public GammaClipDist( double shape, double scale )
	{
		super( shape, scale );
	}

	@Override
	public ClipData getClipData()
	{
		return _clip;
	}

	@Override
	public String[] getClipParamNames()
	{
		if( getClipData() == null )
		{
			return new String[0];
		}

		return getClipData().getClipParamNames();
	}

	@Override
	public double[] getClipParamVals()
	{
		if( getClipData() == null )
		{
			return new double[0];
		}

		return getClipData().getClipParamVals();
	}

	@Override
	public String getSummaryClip( String format )
	{
		if( getClipData() == null )
		{
			return "";
		}

		return getClipData().getSummary( format );
	}

	/**
	 * Gamma clipped distributions: cdf = ( cdf( G ) - minCDF ) / ( maxCDF -
	 * minCDF ) pdf = pdf( G ) / ( maxCDF - minCDF )
	 * 
	 * Returns a clone of this GammaClipDist.
	 * 
	 * @return a clone of this GammaClipDist
	 */
	@Override
	public Object clone()
	{
		GammaClipDist clonedDist = (GammaClipDist) super.clone();
		// Copies the clip data so that the clone's clip bounds can change without touching the
		// original's.
		clonedDist._clip = clonedDist.new MyClipData();
		clonedDist._clip.copyFrom(_clip);
		return clonedDist;
	}

	/**
	 * Reads this GammaClipDistribution from a plain-text file (BufferedReader)
	 *
	 * @param reader
	 *            - BufferedReader to use to read this distribution
	 */
	@Override
	public void read(BufferedReader reader)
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
				if( type.equals( "GammaClipDistEnd" ) )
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
				else if( type.equals( "ClipDataBegin" ) )
				{
					// The reader is handed to the clip data, which reads the lines that follow.
					// Reading here resumes after whatever it consumed.
					_clip.read( reader );
				}
				line = reader.readLine();
			}
		}
		catch( IOException e )
		{
			System.out.println( "Failed to read GammaClipDist Data.   " + e );
			e.printStackTrace();
		}
	}

	/**
	 * Writes this GammaClipDistribution into a plain-text file (BufferedWriter)
	 *
	 * @param writer
	 *            - BufferedWriter to use to write this distribution
	 */
	@Override
	public void write(BufferedWriter writer)
	{
		TextFile.writeLine( writer, "GammaClipDistBegin" );
		TextFile.writeLine( writer, "Shape:" + getShape() );
		TextFile.writeLine( writer, "Scale:" + getScale() );
		// Shape and Scale are written before the clip block, so on read they are set before the
		// clip data is read.
		_clip.write( writer );
		TextFile.writeLine( writer, "GammaClipDistEnd" );
	}

	/**
	 * Given the specified x value the clipped PDF of this distribution is
	 * returned.
	 *
	 * @param x the x-value
	 *
	 * @return the PDF of this distribution at the given x-value
	 */
	@Override
	public double getPDF( double x )
	{
		// Outside the clip range the density is zero.
		if( ( getClipData().hasMinClip() && x < getClipData().getMinVal() )
				|| ( getClipData().hasMaxClip() && x > getClipData().getMaxVal() ) )
		{
			return 0;
		}
		else
		{
			double minProb = getClipData().hasMinClip() ? getClipData().getMinProb() : 0;
			double maxProb = getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1;
			// This is the probability mass left between the clips. Example: minProb 0.1, maxProb
			// 0.9 gives 0.8, so the density is scaled by 1.25 and still integrates to 1.
			double rescale = maxProb - minProb;

			return super.getPDF( x ) / rescale;
		}
	}

	/**
	 * Given the specified x value the clipped CDF of this distribution is
	 * returned.
	 *
	 * @param x the x-value
	 * @return the CDF of this distribution at the given x-value
	 */
	@Override
	public double getCDF( double x )
	{
		if( getClipData().hasMinClip() && x < getClipData().getMinVal() )
		{
			return 0.;
		}
		else if( getClipData().hasMaxClip() && x >= getClipData().getMaxVal() )
		{
			return 1.;
		}
		else
		{
			double minProb = getClipData().hasMinClip() ? getClipData().getMinProb() : 0;
			double maxProb = getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1;
			double rescale = maxProb - minProb;

			return ( super.getCDF( x ) - minProb ) / rescale;
		}
	}

	/**
	 * Given the specified probability value, the clipped inverse of the CDF is
	 * returned.
	 *
	 * @param p the probability
	 * @return the value specified by this probability
	 */
	@Override
	public double invCDF( double p )
	{
		GammaDist gd = new GammaDist( getShape(), getScale() );

		double minProb = getClipData().hasMinClip() ? getClipData().getMinProb() : 0;
		double maxProb = getClipData().hasMaxClip() ? getClipData().getMaxProb() : 1;
		double rescale = maxProb - minProb;

		// Maps p from [0, 1] onto [minProb, maxProb]. Example: p 0.5 with 0.1 and 0.9 gives 0.5. p
		// 0 gives minProb, whose inverse is the min clip value.
		return gd.invCDF( minProb + p * rescale );
	}
}
