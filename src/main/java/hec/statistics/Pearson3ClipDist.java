package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

public class Pearson3ClipDist extends Pearson3Dist implements ClipDist {
	/**
	 * Each setter stores one bound and derives its partner from the mean, stdv and skew current at
	 * the time of the call, so the value and the probability describe the same point.
	 */
	private ClipData _clip = new MyClipData();
	private class MyClipData extends ClipData {
		public void setMinVal(double minVal) {
			super.setMinVal(minVal);
			// This calls the unclipped Pearson3Dist.getCDF, because this class's getCDF reads
			// these same bounds and would rescale the probability being stored.
			super.setMinProb(Pearson3ClipDist.super.getCDF(minVal));
		}
		
		public void setMinProb(double minProb) {
			super.setMinProb(minProb);
			// A fresh Pearson3Dist gives the unclipped inverse, because this class's invCDF maps p
			// through the clip range.
			Pearson3Dist p3d = new Pearson3Dist(Pearson3ClipDist.this.getMean(), Pearson3ClipDist.this.getStdv(),
					Pearson3ClipDist.this.getSkew());
			super.setMinVal(p3d.invCDF(minProb));
		}
		
		public void setMaxVal(double maxVal) {
			super.setMaxVal(maxVal);
			super.setMaxProb(Pearson3ClipDist.super.getCDF(maxVal));
		}
		
		public void setMaxProb(double maxProb) {
			super.setMaxProb(maxProb);
			Pearson3Dist p3d = new Pearson3Dist(Pearson3ClipDist.this.getMean(), Pearson3ClipDist.this.getStdv(),
					Pearson3ClipDist.this.getSkew());
			super.setMaxVal(p3d.invCDF(maxProb));
		}
	}
	
	/**
	 * Constructor
	 */
	public Pearson3ClipDist() {
		super();
	}
	
	/**
	 * Constructor with specified distribution parameters
	 * @param mean - mean
	 * @param stdv - standard deviation
	 * @param skew - skew coefficient
	 */
	public Pearson3ClipDist(double mean, double stdv, double skew) {
		super(mean, stdv, skew);
	}
	
	public ClipData getClipData() {
		return _clip;
	}
	
	public String[] getClipParamNames() {
		if(getClipData() == null) return new String[0];
		return getClipData().getClipParamNames();
	}
	public double[] getClipParamVals() {
		if(getClipData() == null) return new double[0];
		return getClipData().getClipParamVals();
	}
	
	/**
	 * Clipping parameters summary 
	 * @return formatted clip data
	 */
	public String getSummaryClip(String format) {
		if(getClipData() == null) return "";
		return getClipData().getSummary(format);
	}

	final static int COMPUTE_FLAG = 0;
	
	public Object clone() {
		Pearson3ClipDist clonedDist = (Pearson3ClipDist)super.clone();
		// This gives the clone its own bounds object instead of sharing this one.
		clonedDist._clip = clonedDist.new MyClipData();
		clonedDist._clip.copyFrom(_clip);
		return clonedDist;
	}
	
	public void read(BufferedReader reader) {
		try {
			String line = reader.readLine();
			while(line != null) {
				if(line.length() == 0) {
					line = reader.readLine();
					continue;
				}
				
				String type = StringUtil.getFirstToken(line, ":");
				String param = StringUtil.getSecondToken(line, ":");
				
				if(type.equals("Pearson3ClipDistEnd")) {
					return;
				}
				else if(type.equals("Mean")) {
					setMean(Double.parseDouble(param));
				} 
				else if(type.equals("Stdv")) {
					setStdv(Double.parseDouble(param));
				} 
				else if(type.equals("Skew")) {
					setSkew(Double.parseDouble(param));
				}
				else if(type.equals("ClipDataBegin")) {
					// The nested block is handed to ClipData. write emits the parameters first, so
					// they are already set when the block is read.
					_clip.read(reader);
				}
				
				line = reader.readLine();
			}
		} catch(IOException e) {
			System.out.println("Failed to read Pearson3ClipDist Data.   " + e);
			e.printStackTrace();
		}
	}
	
	public void write(BufferedWriter writer) {
		TextFile.writeLine(writer, "Pearson3ClipDistBegin");
		TextFile.writeLine(writer, "Mean:" + getMean());
		TextFile.writeLine(writer, "Stdv:" + getStdv());
		TextFile.writeLine(writer, "Skew:" + getSkew());
		_clip.write(writer);
		TextFile.writeLine(writer, "Pearson3ClipDistEnd");
	}
	
	/**
	 * Return probability density function of value, rescaled to the clipped
	 * probability range. Zero outside the clip bounds.
	 * 
	 * @param value - The value to evaluate
	 * @return - Probability (density) that variable is equal to "value"
	 */
	public double getPDF(double value) {
		// Outside the bounds the density is zero. Inside, it is divided by the kept mass; for
		// example, bounds at probabilities 0.1 and 0.9 scale it by 1/0.8 = 1.25.
		if ((getClipData().hasMinClip() && value < getClipData().getMinVal()) ||
			(getClipData().hasMaxClip() && value > getClipData().getMaxVal()) ) return 0.0;
		double minProb = getClipData().hasMinClip()?getClipData().getMinProb():0.0;
		double maxProb = getClipData().hasMaxClip()?getClipData().getMaxProb():1.0;
		// maxProb must exceed minProb, or the division yields an infinity or NaN.
		double rescale = (maxProb - minProb);
		return super.getPDF(value)/rescale;
	}
		
	/**
	 * Calculate cumulative frequency F(valueRange):  the probability that
	 * the random variable is less than or equal to valueRange
	 * 
	 * @param value - Upper bound of range
	 * @return - cumulative frequency, P(Sample value <= valueRange)
	 */
	public double getCDF(double value) {
		if (getClipData().hasMinClip() && value < getClipData().getMinVal()) return 0.0;
		// At value ≥ maxVal this returns exactly 1. For example, an unclipped 0.3 with bounds 0.1
		// and 0.9 gives (0.3 − 0.1)/0.8 = 0.25.
		if (getClipData().hasMaxClip() && value >= getClipData().getMaxVal() ) return 1.0;
		double minProb = getClipData().hasMinClip()?getClipData().getMinProb():0.0;
		double maxProb = getClipData().hasMaxClip()?getClipData().getMaxProb():1.0;
		double rescale = (maxProb - minProb);
		return (super.getCDF(value) - minProb)/rescale;
	}
	
	/**
	 * Inverse of the clipped cumulative frequency: maps p onto the clipped
	 * probability range of the unclipped distribution.
	 * 
	 * @param p - cumulative probability within the clipped range
	 * @return - value with that cumulative frequency
	 */
	public double invCDF(double p) {
		Pearson3Dist p3d = new Pearson3Dist(getMean(), getStdv(), getSkew());
		double minProb = getClipData().hasMinClip()?getClipData().getMinProb():0.0;
		double maxProb = getClipData().hasMaxClip()?getClipData().getMaxProb():1.0;
		double rescale = (maxProb - minProb);
		// p = 0 maps to minProb and p = 1 maps to maxProb. For example, p = 0.25 with bounds 0.1
		// and 0.9 gives 0.3, inverting the getCDF example.
		return p3d.invCDF(minProb + p*rescale);
	}
}
