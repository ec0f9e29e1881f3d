package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Logistic probability distribution.
 * <P>
 * The Logistic probability density function is defined as
 * <BR>
 *<BR><CODE>PDF(x)  = U</CODE>
 *<BR>
 * where <CODE>U</CODE> =
 *<BR><BR>
 *         <CODE>exp(-U)/((1.0+exp(-U))*(1.0+exp(-U))*scale)                  </CODE>
 *<BR>
 *<BR>
 *<BR><CODE>U   = (x-loctn)/scale </CODE>
 * <BR>
 *<BR>
 * and the following limits are met
 * <BR>
 *<BR><CODE>scale &gt; 0  and x = (-inf, inf)</CODE>  
 * <BR>
 *<BR>
 * where <BR>
 *<BR><CODE>loctn, scale</CODE> =parameters
 *<BR>
 *<BR><CODE>x         </CODE> =random variable
 *
 *
 * <P>
 * <TABLE BORDER=1 align="center">
 * <CAPTION align="top"> Data Summary </CAPTION>
 *
 * <THEAD align="center" valign="middle">
 * <TR bgcolor="#FFC2C2">
 * <TH width="40%">Data</TH>
 * <TH width="60%">Parameter</TH>
 * </TR>
 * </THEAD>
 *
 * <TBODY valign="top" bgcolor="white">
 * <TR><TD>Domain</TD>             <TD>(-INF, +INF)</TD></TR>
 * <TR><TD>Parameters</TD>         <TD>loctn, scale</TD></TR>
 * <TR><TD>Mean</TD>               <TD>loctn</TD></TR>
 * <TR><TD>Stdv</TD>               <TD>scale * PI / sqrt(3)</TD></TR>
 * <TR><TD>Skew</TD>               <TD>0.0</TD></TR>
 * </TBODY>
 * </TABLE>
 */
	
public  class LogisticDist extends AbstractContDist{
	private double _loctn, _scale;
   /**
    * setScale raises any scale at or below this floor to the floor itself, but NaN is stored as
    * given.
    */
   private final static double MIN_SCALE = 1.0e-5;

	/** Constructs the Logistic distribution with loctn = 0 and scale = 1.  */
	public LogisticDist(){ this( 0.0, 1.0 ); }

	/**
	 * Constructs the Logistic distribution with given loctn and scale
	 * @param loc the loctn parameter
	 * @param scale the scale parameter
	 */
	public LogisticDist( double loc, double scale ){
		setLoctn( loc );
		setScale( scale );
	}
	
	/**
	 * Constructs a Logistic distribution that fits the given sample data.
	 * @param sample the sample data
	 */
	public LogisticDist(  double[] sample){
		fitSampleData( sample );
	}

   /**
	 * Constructs a Logistic distribution that fits the given sample data by the given fitting method.
	 * @param sample sample data to be fit.
	 * @param method the fitting method
	 */
	public LogisticDist(  double[] sample, FittingMethod method ){
			fitSampleData( sample, method );
	}

	@Override
	public boolean fitSampleData( ProductMoments pm ){
		// Inverts Stdv = scale * PI / sqrt(3), so a stdv of 1.8138 gives a scale of about 1.0.
		double scale = Math.sqrt(3.0) * pm.getStDv() / Math.PI;
		// Failing fits store NaN, which passes through setScale unchanged.
		if (scale < MIN_SCALE) {
			setLoctn(Double.NaN);
			setScale(Double.NaN);
			return false;
		}
		setLoctn( pm.getMean() );
		setScale( scale );
		return true;
	}

	@Override
	public boolean fitSampleData( LinearMoments lm ){
		// For this distribution the second L-moment equals the scale, so L2 is used as is.
		if (lm.getL2() < MIN_SCALE) {
			setLoctn(Double.NaN);
			setScale(Double.NaN);
			return false;
		}
		setLoctn( lm.getL1() );
		setScale( lm.getL2() );
		return true;
	}

	/**
	 * Sets the loctn parameter of this distribution
	 * @param loc the loctn parameter
	 */
	public void setLoctn(double loc ){_loctn = loc;}

	/**
	 * Returns the loctn parameter
	 * @return the loctn parameter
	 */
	public double getLoctn(){return _loctn;}

	/**
	 * Sets the scale parameter of this distribution
	 * @param scale the scale parameter
	 */
	public void setScale( double scale ){ 
		if( scale <= MIN_SCALE ) scale = MIN_SCALE;
		_scale = scale;
	}

	/**
	 * Returns the scale parameter
	 * @return the scale parameter
	 */
	public double getScale(){return _scale;}

	/**
	 * Returns the distribution type: "Logistic".
	 * @return the distribution type: "Logistic"
	 */
	@Override
	public String getType(){return "Logistic";}

	@Override
	public String[] getParamNames(){
		return new String[]{"Loctn","Scale"};
	}

	@Override
	public double[] getParamVals(){
		return new double[]{getLoctn(),getScale()};
	}

	@Override
	public void setParamVals( double[] vals ) {
		if(vals.length != getParamVals().length) throw new IllegalArgumentException("Improper number of parameters for " 
			+ this.getClass().getName() + ". "+ vals.length + " were provided but " + getParamVals().length + " were expected");
		setLoctn(vals[0]);
		setScale(vals[1]);
	}


	/**
	 * Returns a copy of this <CODE>LogisticDist</CODE> instance with data copied
	 * from the original.
	 * @return a copy of this <CODE>LogisticDist</CODE> instance
	 */
	@Override
	public Object clone(){
		LogisticDist clonedDist = (LogisticDist)super.clone();
		return clonedDist;
	}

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
				if (type.equals("LogisticDistEnd")) return;
				if (type.equals("Loctn")) setLoctn(Double.parseDouble(param));
				else if (type.equals("Scale")) setScale(Double.parseDouble(param));
				line = bufferedFile.readLine();
			}
		} catch(IOException e) {
			System.out.println( "Failed to read LogisticDist Data.   " + e );
			e.printStackTrace();
		}

	}

	@Override
	public void write( BufferedWriter bufferedFile ) {
		TextFile.writeLine( bufferedFile, "LogisticDistBegin" );
		TextFile.writeLine( bufferedFile, "Loctn:" + getLoctn() );
		TextFile.writeLine( bufferedFile, "Scale:" + getScale() );
		TextFile.writeLine( bufferedFile, "LogisticDistEnd" );
	}


	@Override
	public double getPDF( double value ){
		if( getScale() <= 0.0 ){
			if( value == getLoctn() ) return Double.POSITIVE_INFINITY;
			else return 0.0;
		}
		// At value = loctn, x is 1 and the PDF is 1/(4 * scale).
		double x = Math.exp( -(value-getLoctn())/getScale() );
		return x / ( getScale() * (1.0 + x) * (1.0 + x) );
	}

	@Override
	public double getCDF( double value ){
		if( getScale() <= 0.0 ){
			if( value < getLoctn() ) return 0.0;
			else if( value == getLoctn() ) return 0.5;
			else return 1.0;
		}
		// At value = loctn the CDF is exactly 0.5.
		return 1.0/(1.0 + Math.exp( -(value-getLoctn())/getScale() ) );
	}

	@Override
	public double invCDF( double p ){
		if( p <= 0.0 ) return Double.NEGATIVE_INFINITY;
		if( p >= 1.0 ) return Double.POSITIVE_INFINITY;
		// At p = 0.5 this returns loctn. At p = 0.75 it returns loctn + scale * ln 3, about loctn
		// + 1.0986 * scale.
		return getLoctn() - getScale() * Math.log( 1.0/p - 1.0 );
	}

	@Override
	public double getLogLikelihood( double[] sample ) {
		return getLogisticDistributionLikelihood( sample, getLoctn(), getScale() );
	}

	/**
	 * Returns the Logistic distribution log likelihood.
	 * @param sample the sample data
	 * @param loctn the loctn parameter
	 * @param scale the scale parameter
	 * @return the Logistic distribution log likelihood.
	 */
	public static double getLogisticDistributionLikelihood( double[] sample, double loctn, double scale ){
		int i, n = sample.length;
		// Uses the symmetric form ln f = -ln(scale) - 2 ln(exp(z/2) + exp(-z/2)), where z = (x -
		// loctn)/scale. The constant terms reduce to -n ln(scale). A point at loctn contributes
		// ln(1/(4 * scale)).
		double sum = 0.0, exp, twiceScale = 2.0 * scale;
		for( i = 0 ; i < sample.length; ++i ) {
			exp = Math.exp( -(sample[i] - loctn)/twiceScale );
			sum += Math.log( exp + 1.0/exp );
		}
		return n * ( -Math.log( 4.0 * scale ) + 2.0 * Math.log( 2.0 ) ) -  2.0 * sum ;
	}

	@Override
	public double[] getLogLikelihoodJacobian( double[] sample ) {

		// Gradient of the log likelihood:
		// retval[0] = d/d loctn
		// retval[1] = d/d scale

		double[] retval = new double[2];
		double sum1 = 0.0, sum2 = 0.0, exp;
		// (ems - exs)/(ems + exs) equals tanh((loctn - x)/(2 * scale)). If either exponent
		// overflows to infinity, the ratio becomes NaN.
		double ems = Math.exp( getLoctn()/getScale() ), exs;
		for( int i = 0; i < sample.length; ++i ) {
			exs = Math.exp( sample[i]/getScale() );
			exp = (ems - exs)/(ems + exs);
			sum1 += exp;
			sum2 += (getLoctn() - sample[i]) * exp;
		}
		retval[0] = -1.0/getScale() * sum1;
		retval[1] = -sample.length/getScale() + 1.0/(getScale() * getScale()) * sum2;

		return retval;
	}

	@Override
	public double[] getLogLikelihoodHessian( double[] sample ) {

		// Second derivatives of the log likelihood with respect to loctn and scale,
		// returned as the flattened 2x2 matrix {dmdm, dmds, dmds, dsds}

		double dmdm = 0.0, dmds = 0.0, dsds = 0.0, exs, sum, sum2;
		double ems = Math.exp( getLoctn()/getScale() ), exp1;
		int n = sample.length;
		for( int i = 0; i < n; ++i ) {
			exs = Math.exp( sample[i]/getScale() );
			sum = ems + exs;
			sum2 = sum * sum;
			exp1 = Math.exp( (sample[i] + getLoctn())/getScale() );
			dmdm += exp1/sum2;
			dmds += (-2.0 * (getLoctn() - sample[i]) * exp1 - getScale() * (ems*ems - exs*exs))/sum2;
			dsds += ( getLoctn() - sample[i] ) * ( -(getLoctn() - sample[i]) * exp1 - getScale() * (ems*ems - exs*exs))/sum2;
		}

	    dmdm *= 2.0/(getScale() * getScale());
		dmds *= 1.0/(getScale() * getScale() * getScale());
		dsds *= -2.0/(getScale() * getScale() * getScale() * getScale());
		dsds += -n/(getScale() * getScale());

		// The matrix is symmetric, so the mixed derivative fills both off-diagonal slots.
		return new double[] {dmdm, dmds, dmds, dsds};
	}
		
}
