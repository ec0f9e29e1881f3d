/*
 * Models a normal distribution given by mean and stdv, with setStdv flooring the spread at
 * MIN_STDV. Fits from product moments, linear moments or maximum likelihood set both parameters.
 * getPDF is the closed-form density, and getCDF is computed from a regularized incomplete gamma
 * function of the squared standardized distance. invCDF hands interior probabilities to the
 * inherited invCDFNewton, starting from the mean. read and write exchange Mean: and Stdv: lines
 * closed by NormalDistEnd, and getLogLikelihood scores a sample against the current parameters.
 */
package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Random;

public class NormalDist extends AbstractContDist {

    /**
     * setStdv clamps at this value and both moment fits fail below it. Because _stdv is only
     * assigned in setStdv, NaN is the only way it ends up under the floor.
     */
    private static final double MIN_STDV = 0.00001;

    public static final String NAME = "Normal";
    private double _mean, _stdv;

    public NormalDist() {
        this(0, 1);
    }

    public NormalDist(double mean, double stdv) {
        setMean(mean);
        setStdv(stdv);
    }

    public NormalDist(double sample[]) {
        fitSampleData(sample);
    }

    public NormalDist(double[] sample, FittingMethod method) {
        fitSampleData(sample, method);
    }

    @Override
    public boolean fitSampleData(ProductMoments pm) {
        // A rejected fit leaves both parameters NaN, since the clamp in setStdv does not catch
        // NaN.
        if (pm.getStDv() < MIN_STDV) {
            setMean(Double.NaN);
            setStdv(Double.NaN);
            return false;
        } else {
            setMean(pm.getMean());
            setStdv(pm.getStDv());
            return true;
        }
    }

    /**
     * Fits this distribution to the given linear moments using the method of linear moments.
     *
     * @param lm The LinearMoments of the sample to which this distribution is to be optimally fitted.
     * @return True if fitting was successful or false if it wasn't.
     */
    @Override
    public boolean fitSampleData(LinearMoments lm) {
        final double sqrtPi = 1.772453850905516;
        // For a normal distribution stdv = sqrt(pi)·L2, so L2 = 1 gives about 1.772.
        double stdv = sqrtPi * lm.getL2();

        if (stdv < MIN_STDV) {
            setMean(Double.NaN);
            setStdv(Double.NaN);
            return false;
        } else {
            setMean(lm.getL1());
            setStdv(stdv);
            return true;
        }
    }

    public void setMean(double mean) {
        _mean = mean;
    }

    public double getMean() {
        return _mean;
    }

    public void setStdv(double stdv) {
        // Zero and negative requests become MIN_STDV, which keeps the divisions in getPDF and
        // getCDF finite.
        if (stdv <= MIN_STDV)
            stdv = MIN_STDV;
        _stdv = stdv;
    }

    public double getStdv() {
        return _stdv;
    }

    public String getType() {
        return NAME;
    }

    @Override
    public String[] getParamNames() {
        String names[] = {"Mean", "StDv"};
        return names;
    }

    @Override
    public double[] getParamVals() {
        double vals[] = {getMean(), getStdv()};
        return vals;
    }

    @Override
    public void setParamVals(double[] vals) {
        // Expects exactly two values, in getParamNames order.
        if (vals.length != getParamVals().length)
            throw new IllegalArgumentException("Improper number of parameters for " + getClass().getName() + ". " +
                    vals.length + " were provided but " + getParamVals().length + " were expected");

        setMean(vals[0]);
        setStdv(vals[1]);

    }

    public Object clone() {
        NormalDist clonedDist = (NormalDist) super.clone();
        return clonedDist;
    }

    /**
     * read: reads the parameters of a NormalDist up to the NormalDistEnd line.
     */
    public void read(BufferedReader in) {
        // Skips blank lines and unrecognised keys such as NormalDistBegin. Only IOException is
        // caught, so a bad number propagates NumberFormatException.
        try {
            String line = in.readLine();
            while (line != null) {
                if (line.length() == 0) {
                    line = in.readLine();
                    continue;
                }

                String type = StringUtil.getFirstToken(line, ":");
                String param = StringUtil.getSecondToken(line, ":");

                if (type.equals("NormalDistEnd")) {
                    return;
                } else if (type.equals("Mean")) {
                    setMean(Double.parseDouble(param));
                } else if (type.equals("Stdv")) {
                    setStdv(Double.parseDouble(param));
                }

                line = in.readLine();
            }
        } catch (IOException e) {
            System.out.println("Failed to read NormalDist Data.   " + e);
            e.printStackTrace();
        }
    }

    /**
     * write: writes the parameters of a NormalDist between begin and end lines.
     */
    public void write(BufferedWriter out) {
        TextFile.writeLine(out, "NormalDistBegin");
        TextFile.writeLine(out, "Mean:" + getMean());
        TextFile.writeLine(out, "Stdv:" + getStdv());
        TextFile.writeLine(out, "NormalDistEnd");
    }

    @Override
    public double getPDF(double value) {

        final double sqrt2pi = 2.5066282746310007;
        // Closed-form density: with mean 0 and stdv 1, value 0 gives 1/sqrt(2pi) ≈ 0.399. Like
        // getCDF, it reads the fields directly.
        return Math.exp(-(value - _mean) * (value - _mean) / (2 * _stdv * _stdv)) / (sqrt2pi * _stdv);

    }

    @Override
    public double getCDF(double value) {
        if(value==java.lang.Double.POSITIVE_INFINITY) return 1.0;
        if(value==java.lang.Double.NEGATIVE_INFINITY) return 0.0;
        
        // The gamma argument (value - mean)²/(2·stdv²) is the same on both sides of the mean. The
        // branch only chooses whether the term is added to or taken from one half, and at value ==
        // mean the argument is 0.
        if (value >= _mean)
            return 0.5 * (1. + SpecialFunctions.regIncompleteGamma(0.5, (value - _mean) * (value - _mean) / (2 * _stdv * _stdv)));
        else
            return 0.5 * (1. - SpecialFunctions.regIncompleteGamma(0.5,  (value - _mean) * (value - _mean) / (2 * _stdv * _stdv)));
        
    }

    @Override
    public double invCDF(double p) {

        // End probabilities return the infinite tails rather than entering the iteration.
        if (p <= 0.0)
            return Double.NEGATIVE_INFINITY;
        if (p >= 1.0)
            return Double.POSITIVE_INFINITY;
        // The mean is the median of a normal distribution, so the search starts there. 1.0e-10 and
        // 100 are passed through to invCDFNewton unchanged.
        return invCDFNewton(p, this.getMean(), 1.0e-10, 100);
    }

    // main used for testing
    public static void main(String[] args) {
        try{
            // The fixed seed makes the 1000 rows repeatable. Each row holds p followed by the
            // three distributions' quantiles at p, written to a file in the working directory.
            long seed = 12345L;
            Random rdm = new Random(seed);
            NormalDist n = new NormalDist(300,50);
            TriangDist t = new TriangDist(100,300,400);
            LogNormalDist l = new LogNormalDist(6.,2.);
            
            double p;
            PrintWriter writer = new PrintWriter("BenData2014.txt","UTF-8");
            for (int i=0;i<1000;i++) {
                p = rdm.nextDouble();
                writer.println(p+" "+(n.invCDF(p))+" "+(t.invCDF(p))+" "+(l.invCDF(p)));
            }
            writer.close();
        } catch (FileNotFoundException|UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean fitSampleData(MaximumLikelihood ml) {
        // Fits from the product moments of the sample held by ml, so the MIN_STDV rejection
        // applies here too.
        return fitSampleData(new ProductMoments(ml.getSample()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getLogLikelihood(double[] sample) {
        // Sums log densities: -n/2·ln(2π) - n/2·ln(stdv²) - Σ(x - mean)²/(2·stdv²). One point at
        // the mean with stdv 1 gives -0.5·ln(2π) ≈ -0.919, and an empty sample gives 0.
        int n = sample.length;
        double var = this.getStdv()*this.getStdv();
        double summation = 0.0;
        for (int i = 0; i < n; i ++) {
            double diff = sample[i] - this.getMean();
            summation += (1.0 / (2.0 * var)) * diff * diff;
        }
        double retval = -n/2.0*Math.log(2*Math.PI) - n/2.0*Math.log(var) - summation;
        return retval;
    }

}
