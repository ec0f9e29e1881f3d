package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Arrays;

/**
 * Beta distribution stretched from the unit interval to [left, right]. The shapes are kept by
 * BetaDist, and the parameter order is Shape0, Shape1, Left, Right.
 */
public class Beta4ParamDist extends BetaDist
{
    private double _left;
    private double _right;

    /**
     * Creates a default instance with a=2, b=2, left=0, and right=1
     */
    public Beta4ParamDist()
    {
        this(2., 2., 0., 1.);
    }

    /**
     * Creates an instance with parameters and specified distribution.
     *
     * @param shape0 parameter of the beta distribution
     * @param shape1 parameter of the beta distribution
     * @param left minimum value of the data
     * @param right maximum value of the data
     */
    public Beta4ParamDist(double shape0, double shape1, double left, double right)
    {
        super(shape0, shape1);
        // An inverted range is collapsed to zero width at left.
        if (left > right)
        {
            right = left;
        }
        _left = left;
        _right = right;
    }

    /**
     * Creates an instance with parameter estimates specified by the sample
     * data.
     *
     * @param sample sample array of data
     */
    public Beta4ParamDist(double[] sample)
    {
        // The bounds keep their default of 0 until the fit sets them. If the fit fails, all four
        // parameters are NaN.
        fitSampleData(sample);
    }

    /**
     * Creates an instance with parameter estimates specified by the sample
     * data.
     *
     * @param sample array of data
     * @param method FittingMethod used to generate distribution parameters
     */
    public Beta4ParamDist(double[] sample, FittingMethod method)
    {
        fitSampleData(sample, method);
    }

    /**
     * Fit the beta distribution by product moments.
     *
     * @param pm product moments of the sample data
     * @return boolean if false, should not use results
     */
    @Override
    public boolean fitSampleData(ProductMoments pm)
    {
        // ProductMoments gives the excess kurtosis; the terms below take the kurtosis itself.
        double kurt = pm.getKurt() + 3.0;
        double skew = pm.getSkew();
        // Both terms must be at least 1e-5, otherwise every parameter becomes NaN. Worked example
        // with skew 0 and kurt 1.8: term1 = 0.8, term2 = 1.2, v = 2, term3 = sqrt(48) ≈ 6.928 and
        // term = 0, so both shapes are 1.
        double term1 = kurt - skew * skew - 1.0;
        double term2 = 1.5 * skew * skew - kurt + 3.;
        if ((term1 < 1.e-5) || (term2 < 1.e-5))
        {
            setShape0(Double.NaN);
            setShape1(Double.NaN);
            setLeft(Double.NaN);
            setRight(Double.NaN);
            return false;
        }
        double v = 3.0 * term1 / term2;
        double term3 =
            Math.sqrt((2.0 + v) * (2.0 + v) * skew * skew + 16.0 * (1.0 + v));
        double term = (2.0 + v) * skew / term3;
        setShape0(0.5 * v * (1.0 - term));
        setShape1(0.5 * v * (1.0 + term));
        // Continuing the example with mean 0.5 and stDv 0.2887: range ≈ 1.0, so left = 0.5 -
        // 1*1.0/2 = 0 and right = 1.
        double range =
            0.5 * pm.getStDv() * term3;
        setLeft(pm.getMean() - getShape0() * range / v);
        setRight(pm.getMean() + getShape1() * range / v);
        return true;
    }

    /**
     * This distribution does not have a L- Moments fitting option.  It returns false.
     *
     * @param lm LinearMoment
     * @return boolean if false, should not use results
     */
    @Override
    public boolean fitSampleData(LinearMoments lm)
    {
        // All four parameters are set to NaN so that a rejected fit cannot be mistaken for a
        // usable one.
        setShape0(Double.NaN);
        setShape1(Double.NaN);
        setLeft(Double.NaN);
        setRight(Double.NaN);
        return false;
    }

    /**
     * Set the minimum value of the data.
     *
     * @param left new value
     */
    public void setLeft(double left)
    {
        _left = left;
    }

    /**
     * Return the minimum value of the data.
     *
     * @return returns left equivalent to minimum value of data
     */
    public double getLeft()
    {
        return _left;
    }

    /**
     * Set the maximum value of the data.
     *
     * @param right new value
     */
    public void setRight(double right)
    {
        _right = right;
    }

    /**
     * @return returns right equivalent to maximum value of data
     */
    public double getRight()
    {
        return _right;
    }

    /**
     * Returns type String of this distribution.
     *
     * @return a String identifier of this distribution
     */
    @Override
    public String getType()
    {
        return "Beta4Param";
    }

    /**
     * Return names of parameters for this distribution.
     *
     * @return parameter names
     */
    @Override
    public String[] getParamNames()
    {
        return new String[]
            {
                "Shape0", "Shape1", "Left", "Right"
            };
    }

    /**
     * Return parameter values for this distribution.
     *
     * @return parameter values in order corresponding to getParamNames()
     */
    @Override
    public double[] getParamVals()
    {
        return new double[]
            {
                getShape0(), getShape1(), getLeft(), getRight()
            };
    }

    /**
     * Set the parameters of the distribution.
     *
     * @param vals the parameter values used to set the distribution
     * @throws IllegalArgumentException if vals is improper length
     */
    @Override
    public void setParamVals(double[] vals)
    {
        // Exactly four values are required, in the order Shape0, Shape1, Left, Right.
        if (vals.length != getParamVals().length)
        {
            throw new IllegalArgumentException("Improper number of parameters for " + this.getClass().getName()
                + ". " + vals.length + " were provided but " + getParamVals().length + " were expected");
        }
        setShape0(vals[0]);
        setShape1(vals[1]);
        setLeft(vals[2]);
        setRight(vals[3]);
    }

    /**
     * Clone this object.
     *
     * @return the resulting cloned object
     */
    @Override
    public Object clone()
    {
        Beta4ParamDist clonedDist = (Beta4ParamDist) super.clone();
        return clonedDist;
    }

    /**
     * Read in a file.
     *
     * @param reader the readable
     */
    @Override
    public void read(BufferedReader reader)
    {
        try
        {
            // Reads "key:value" lines until "Beta4ParamDistEnd". Blank lines are skipped and
            // unknown keys, the Begin marker included, are ignored. Only IOException is caught, so
            // a NumberFormatException from a bad value reaches the caller.
            String line = reader.readLine();
            while (line != null)
            {
                if (0 == line.length())
                {
                    line = reader.readLine();
                    continue;
                }
                String type = StringUtil.getFirstToken(line, ":");
                String param = StringUtil.getSecondToken(line, ":");
                if (type.equals("Beta4ParamDistEnd"))
                {
                    break;
                }
                if (type.equals("Shape0"))
                {
                    setShape0(Double.parseDouble(param));
                }
                else if (type.equals("Shape1"))
                {
                    setShape1(Double.parseDouble(param));
                }
                else if (type.equals("Left"))
                {
                    setLeft(Double.parseDouble(param));
                }
                else if (type.equals("Right"))
                {
                    setRight(Double.parseDouble(param));
                }
                line = reader.readLine();
            }
        }
        catch (IOException e)
        {
            System.out.println("Failed to read Beta4ParamDist Data.   " + e);
            e.printStackTrace();
        }
    }

    /**
     * Write this data to specified writable.
     *
     * @param writer the writeable
     */
    @Override
    public void write(BufferedWriter writer)
    {
        // The keys and markers written here must match those that read recognizes.
        TextFile.writeLine(writer, "Beta4ParamDistBegin");
        TextFile.writeLine(writer, "Shape0:" + getShape0());
        TextFile.writeLine(writer, "Shape1:" + getShape1());
        TextFile.writeLine(writer, "Left:" + getLeft());
        TextFile.writeLine(writer, "Right:" + getRight());
        TextFile.writeLine(writer, "Beta4ParamDistEnd");
    }

    /**
     * Return the probability density function of the distribution evaluated at
     * x.
     *
     * @param value the argument at which to evaluate this dist
     * @return probability of occurrence for the given value
     */
    @Override
    public double getPDF(double value)
    {
        // Location-scale transform. With left 2 and right 6, x = 3 maps to 0.25 on the unit
        // interval, and the unit density there is divided by 4.
        double range = getRight() - getLeft();
        return super.getPDF((value - getLeft()) / range) / range;
    }

    /**
     * Return the cumulative distribution function of the distribution evaluated
     * at x.
     *
     * @param value the argument at which to evaluate this dist
     * @return the CDF value of this dist
     */
    @Override
    public double getCDF(double value)
    {
        double range = getRight() - getLeft();
        return super.getCDF((value - getLeft()) / range);
    }

    /**
     * Compute inverse CDF of the distribution by computing the inverse CDF on
     * the unit range and scaling the result to [left, right].
     *
     * @param p is the probability to match
     * @return the x value that equates to the CDF probability.
     */
    @Override
    public double invCDF(double p)
    {
        // The bounds are set to [0, 1] for the call to super.invCDF, so any getCDF or getPDF
        // dispatched back to this class during that call uses the unit interval. No other use of
        // this instance may run until the bounds are restored. Example: left 2, right 6 and a unit
        // quantile of 0.5 give 4.
        double range = getRight() - getLeft();
        double r = getRight();
        double l = getLeft();
        setLeft(0.0);
        setRight(1.0);
        double val = super.invCDF(p);
        setLeft(l);
        setRight(r);
        return getLeft() + range * val;
    }

    /**
     * Computes the log likelihood from the sample.
     *
     * @param sample sample data to be used in the likelihood calculation
     * @return Log likelihood function calculated with specified sample
     */
    @Override
    public double getLogLikelihood(double[] sample)
    {
        // A sample at left or right gives a log of zero, and a sample outside the range gives a
        // log of a negative number, so the result is then infinite or NaN.
        int n = sample.length;
        double sumLogxml = 0, sumLogrmx = 0;
        for (int i = 0; i < n; i++)
        {
            sumLogxml += Math.log(sample[i] - getLeft());
            sumLogrmx += Math.log(getRight() - sample[i]);
        }
        return (_shape0 - 1.0) * sumLogxml + (_shape1 - 1.0) * sumLogrmx
                   - n * Math.log(SpecialFunctions.beta(_shape0, _shape1)) 
               - n * (_shape0+_shape1-1)*Math.log(getRight()-getLeft());
    }

    /**
     * Returns the jacobian of the log likelihood function with respect to the
     * parameters.
     *
     * @param sample sample used in the likelihood calculation
     * @return the Jacobian
     */
    @Override
    public double[] getLogLikelihoodJacobian(double[] sample)
    {
        // Partial derivatives in the order Shape0, Shape1, Left, Right, matching getParamVals.
        double[] retval = new double[4];
        int n = sample.length;
        double sumLogxml = 0, sumLogrmx = 0, sum1overxml=0, sum1overrmx=0;
        for (int i = 0; i < n; i++)
        {
            sumLogxml += Math.log(sample[i] - getLeft());
            sumLogrmx += Math.log(getRight() - sample[i]);
            sum1overxml += 1.0/(sample[i] - getLeft());
            sum1overrmx += 1.0/(getRight() - sample[i]);
        }
        // The digamma differences are the derivatives of log B(shape0, shape1) with respect to
        // each shape.
        double dgab = SpecialFunctions.digamma(_shape0+_shape1);
        double dga = SpecialFunctions.digamma(_shape0);
        double dgb = SpecialFunctions.digamma(_shape1);
        retval[0] = sumLogxml - n*(dga-dgab) - n * Math.log(getRight() - getLeft());
        retval[1] = sumLogrmx - n*(dgb-dgab) - n * Math.log(getRight() - getLeft());
        retval[2] = -(_shape0 - 1.0)*sum1overxml + n * (_shape0+_shape1 - 1.0)*(1.0/(getRight() - getLeft()));
        retval[3] = (_shape1 - 1)*sum1overrmx - n * (_shape0+_shape1 - 1.0)*(1.0/(getRight() - getLeft()));
        return retval;
    }

    /**
     * Returns the Hessian of the log likelihood function with respect to the
     * parameters.
     *
     * @param sample the sample used in the likelihood calculation
     * @return the Hessian
     */
    @Override
    public double[] getLogLikelihoodHessian(double[] sample)
    {
        // Returns a 4x4 matrix flattened row by row in the order Shape0, Shape1, Left, Right. Its
        // mirrored entries are copied from their counterparts, so the matrix is symmetric.
        int n = sample.length;
        double sum1overxml=0, sum1overrmx=0, sum1overxml2=0, sum1overrmx2 = 0;
        for (int i = 0; i < n; i++)
        {
            double d1 = sample[i] - getLeft();
            double d2 = getRight() - sample[i];
            sum1overxml += 1.0/d1;
            sum1overrmx += 1.0/d2;
            sum1overxml2 += 1.0/(d1*d1);
            sum1overrmx2 += 1.0/(d2*d2);
        }
        double dada, dadb, dadl, dadr, dbda, dbdb, dbdl, dbdr, dlda, dldb, dldl, dldr, drda, drdb, drdl, drdr;
        double dg = SpecialFunctions.trigamma(_shape0+_shape1);
        dada = n*(SpecialFunctions.trigamma(_shape0) - dg);
        dadb = n*-dg;
        dadl = sum1overxml - n/(getRight()-getLeft());
        dadr = n/(getRight()-getLeft());
        dbda = dadb;
        dbdb = n*(SpecialFunctions.trigamma(_shape1) - dg);
        dbdl = -n/(getRight()-getLeft());
        dbdr = -sum1overrmx + n/(getRight()-getLeft());
        dlda = dadl;
        dldb = dbdl;
        dldl = (_shape0-1)*sum1overxml2 - n*(_shape0+_shape1-1)/((getRight()-getLeft())*(getRight()-getLeft()));
        dldr =  n*(_shape0+_shape1-1)*(1.0/((getRight()-getLeft())*(getRight()-getLeft())));
        drda = dadr;
        drdb = dbdr;
        drdl = dldr;
        drdr = (_shape1-1)*sum1overrmx2 - n*(_shape0+_shape1-1)*(1.0 /((getRight()-getLeft())*(getRight()-getLeft())));
        return new double[]{
            dada,dadb,dadl,dadr,
            dbda,dbdb,dbdl,dbdr,
            dlda,dldb,dldl,dldr,
            drda,drdb,drdl,drdr};
    }
    /**
     * Sorting a copy leaves the caller's array untouched. Empty data throws
     * ArrayIndexOutOfBoundsException at sortedData[0], and identical values make max - min zero,
     * so every scaled value becomes NaN.
     */
    @Override
    public double[][] getParamBounds(double[] data)
    {
        double[][] retval = new double[2][4];
        double[]sortedData = new double[data.length];
        System.arraycopy(data, 0, sortedData, 0, data.length);
        Arrays.sort(sortedData);
        double min = sortedData[0];
        double max = sortedData[sortedData.length-1];
        double[]betaData = new double[sortedData.length];
        for (int i = 0; i < sortedData.length; i++)
        {
            betaData[i] = (sortedData[i]-min)/(max-min);            
        }
        // Shapes are fitted to the data rescaled to [0, 1], where min maps to 0 and max to 1.
        BetaDist dist = new BetaDist();
        dist.fitSampleData(betaData);
        //bound shape params within 25% of the fit to the data scaled to [0, 1]
        retval[0][0] = dist.getShape0()-.25*dist.getShape0();
        retval[1][0] = dist.getShape0()+.25*dist.getShape0();
        retval[0][1] = dist.getShape1()-.25*dist.getShape1();
        retval[1][1] = dist.getShape1()+.25*dist.getShape1();
        // Left is bounded by [min - 0.25*|min|, min] and right by [max, max + 0.25*|max|]. For min
        // 10 and max 50 that gives [7.5, 10] and [50, 62.5].
        retval[0][2] = min-.25*Math.abs(min);
        retval[1][2] = min;
        retval[0][3] = max;
        retval[1][3] = max+.25*Math.abs(max);
        return retval;
    }    


}
