/*
 * Normal distribution truncated to an optional lower and upper bound, where each bound is held
 * both as a value and as its unclipped cumulative probability. Setting either form of a bound
 * derives the other from the current mean and stdv. Mean and stdv must therefore be set before the
 * bounds, because later changes to them do not update stored clip probabilities. getPDF, getCDF
 * and invCDF rescale by the probability mass between the bounds. read and write use a
 * NormalClipDist block that nests the clip data block.
 */
package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Normal distribution clipped to optional minimum and maximum values.
 * <P>
 */
public class NormalB17BClipDist extends NormalB17BDist implements ClipDist {

	/**
	 * An inner class instance, so its setters can reach the enclosing distribution's mean, stdv
	 * and unclipped CDF.
	 */
	private ClipData _clip = new MyClipData();
	private class MyClipData extends ClipData {

	    @Override
		public void setMinVal(double minVal) {
			super.setMinVal(minVal);
			// Calls NormalB17BDist.getCDF, not this class's override, which would itself depend on
			// the clip probabilities being set.
			super.setMinProb(NormalB17BClipDist.super.getCDF(minVal));
		}

	    @Override
		public void setMinProb( double minProb ) {
			super.setMinProb(minProb);
			// A fresh unclipped distribution is built because this.invCDF would rescale by the
			// clip probabilities.
			NormalB17BDist nd = new NormalB17BDist(NormalB17BClipDist.this.getMean(), NormalB17BClipDist.this.getStdv());
			super.setMinVal( nd.invCDF( minProb ) );
		}

	    @Override
		public void setMaxVal(double maxVal) {
			super.setMaxVal(maxVal);
			super.setMaxProb(NormalB17BClipDist.super.getCDF(maxVal));
		}

	    @Override
		public void setMaxProb( double maxProb ) {
			super.setMaxProb(maxProb);
			NormalB17BDist nd = new NormalB17BDist(NormalB17BClipDist.this.getMean(), NormalB17BClipDist.this.getStdv());
			super.setMaxVal( nd.invCDF( maxProb ) );
		}
	}

	static final int COMPUTE_FLAG = 0;

	/**
	 * Constructs a clipped normal distribution with the default mean and stdv.
	 */
	public NormalB17BClipDist() {
		super();
	}

	/**
	 * Constructs a clipped normal distribution with given mean and stdv.
	 * @param mean the distribution mean
	 * @param stdv the distribution standard deviation
	 */
	public NormalB17BClipDist(double mean, double stdv) {
		super(mean, stdv);
	}

	//////////////////////////// ClipDist Implementation Methods //////////////////////////

	@Override
	public ClipData getClipData(){ return _clip; }

	@Override
	public String[] getClipParamNames(){
		if( getClipData() == null ) return new String[0];
		return getClipData().getClipParamNames();
	}

	@Override
	public double[] getClipParamVals(){
		if( getClipData() == null ) return new double[0];
		return getClipData().getClipParamVals();
	}

	@Override
	public String getSummaryClip( String format ){
		if( getClipData() == null ) return "";
		return getClipData().getSummary( format );
	}

	@Override
	public Object clone() {
		NormalB17BClipDist clonedDist = (NormalB17BClipDist)super.clone();
		// The clone gets its own MyClipData bound to the clone, so its setters use the clone's
		// mean and stdv; the bound values are then copied across.
		clonedDist._clip = clonedDist.new MyClipData();
		clonedDist._clip.copyFrom(_clip);
		return clonedDist;
	}

	// read remaining data type specific distributionParameters in subclass	
	@Override
	public void read( BufferedReader bufferedFile ) {
		try {
			String type, param, line = bufferedFile.readLine();
			while (line != null) {
				if (line.length() == 0)  {
					line = bufferedFile.readLine();
					continue;
				}
				type = StringUtil.getFirstToken(line, ":");
				param = StringUtil.getSecondToken(line, ":");
				// Unknown keys are skipped. On ClipDataBegin the reader is handed to _clip, which
				// consumes the clip block.
				if (type.equals("NormalClipDistEnd")) break;
				if (type.equals("Mean")) setMean(Double.parseDouble(param));
				else if (type.equals("Stdv")) setStdv(Double.parseDouble(param));
				else if (type.equals("ClipDataBegin")) _clip.read( bufferedFile );
				line = bufferedFile.readLine();
			}
		} catch(IOException e) {
			System.out.println( "Failed to read NormalClipDist Data.   " + e );
			e.printStackTrace();
		}
	
		return;
	}
	
	// write remaining data type specific distributionParameters in subclass	
	@Override
	public void write( BufferedWriter bufferedFile ) {			
		TextFile.writeLine( bufferedFile, "NormalClipDistBegin" );
		TextFile.writeLine( bufferedFile, "Mean:" + getMean() );
		TextFile.writeLine( bufferedFile, "Stdv:" + getStdv() );			
		// Mean and stdv are written before the clip block, matching the order that read expects.
		_clip.write( bufferedFile );
		TextFile.writeLine( bufferedFile, "NormalClipDistEnd" );
	}

	@Override
	public double getPDF( double value ) {
		// Outside the bounds the density is zero. Inside, dividing by the retained mass makes it
		// integrate to 1; with no clips the divisor is 1.
		if( (getClipData().hasMinClip() && value < getClipData().getMinVal()) || 
		    (getClipData().hasMaxClip() && value > getClipData().getMaxVal()) ) return 0.0;
		double minProb = 0.0, maxProb = 1.0;
		if( getClipData().hasMinClip() ) minProb = getClipData().getMinProb();
		if( getClipData().hasMaxClip() ) maxProb = getClipData().getMaxProb();
		double rescale = maxProb - minProb;
		// super.getPDF differences getCDF, which this class overrides and rescales already, so
		// the density of the unclipped distribution is taken instead.
		return new NormalB17BDist(getMean(), getStdv()).getPDF( value ) / rescale;
	}

	@Override
	public double getCDF( double value ){
		if( getClipData().hasMinClip() && value < getClipData().getMinVal() ) return 0.0;
		// At the upper bound itself the result is exactly 1.
		if( getClipData().hasMaxClip() && value >= getClipData().getMaxVal() ) return 1.0;
		double minProb = 0.0, maxProb = 1.0;
		if( getClipData().hasMinClip() ) minProb = getClipData().getMinProb();
		if( getClipData().hasMaxClip() ) maxProb = getClipData().getMaxProb();
		double rescale = maxProb - minProb;
		// Example: minProb 0.1, maxProb 0.9 and an unclipped CDF of 0.5 give (0.5-0.1)/0.8 = 0.5.
		return ( super.getCDF( value ) - minProb)/ rescale;
	}

	@Override
	public double invCDF( double p ){
		NormalB17BDist nd = new NormalB17BDist(getMean(), getStdv());
		double minProb = 0.0, maxProb = 1.0;
		if( getClipData().hasMinClip() ) minProb = getClipData().getMinProb();
		if( getClipData().hasMaxClip() ) maxProb = getClipData().getMaxProb();
		double rescale = maxProb - minProb;
		// p is mapped linearly into [minProb, maxProb] before inverting. For example, minProb 0.1,
		// maxProb 0.9 and p 0.25 give 0.3, while p of 0 or 1 lands on the bounds.
		return nd.invCDF( minProb + p * rescale );
	}


}
