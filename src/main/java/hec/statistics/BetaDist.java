/*
 * Models a beta distribution on (0,1) with two shape parameters, fit from product moments or from
 * L-moments and evaluated through its pdf, cdf and inverse cdf. Every fit, read and parameter load
 * goes through the two setters, which raise any shape at or below 0.00001 to that floor but let
 * NaN through, so a stored shape is either at least the floor or NaN. The evaluation methods
 * return NaN when either shape is NaN. The log-likelihood and its first and second derivative
 * terms use the two shapes in the same order as getParamVals.
 */
package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

public class BetaDist
        extends AbstractContDist {

    /**
     * Floor applied by setShape0; fitSampleData(ProductMoments) also uses it as the lowest
     * accepted value of its term and of the mean.
     */
    protected static final double MIN_SHAPE0        = 0.00001;
    protected static final double MIN_SHAPE1        = 0.00001;

    /**
     * _shape0 is the exponent base for x in the pdf and _shape1 the one for (1 - x).
     */
    protected double              _shape0;
    protected double              _shape1;


//    ****************************************************************
//    Constructors
//    ****************************************************************

    public BetaDist() {
        // With shapes 2 and 2, beta(2,2) is 1/6, so the pdf is 6x(1 - x), symmetric about 0.5.
        this(2.0, 2.0);
    }

    public BetaDist(double shape0, double shape1) {
        setShape0(shape0);
        setShape1(shape1);
    }

//    ****************************************************************
//    Constructors from data
//    ****************************************************************

    public BetaDist(double[] sample) {
        fitSampleData(sample);
    }

    public BetaDist(double[] sample, FittingMethod method) {
        fitSampleData(sample, method);
    }



//    ****************************************************************
//    Related to fitting distribution
//    ****************************************************************

    /**
     * Fits the distribution to sample data
     * @param pm an instance of the ProductMoments class containing the sample mean and std dev.
     * @return true if a legal distribution could be fit to the sample
     */
    @Override
    public boolean fitSampleData(ProductMoments pm) {
        // Method of moments: term = m(1-m)/s^2 - 1, then shape0 = m*term and shape1 = (1-m)*term;
        // for m = 0.5 and s = 0.2, term = 0.25/0.04 - 1 = 5.25, giving both shapes 2.625.
        double term = (pm.getMean() * (1.0 - pm.getMean()) / (pm.getStDv() * pm.getStDv())) - 1.0;
        // A term below the floor means the variance is about m(1-m) or more, which no beta
        // reaches; the mean must lie within 0.00001 to 0.99999.
        if (term < MIN_SHAPE0 || pm.getMean() < MIN_SHAPE0 || pm.getMean() > 0.99999) {
            setShape0(Double.NaN);
            setShape1(Double.NaN);
            return false;

        }
        setShape0(pm.getMean() * term);
        setShape1((1.0 - pm.getMean()) * term);
        return true;
    }

    /**
     * Fits the distribution to sample data
     * @param lm an instance of the LinearMoments class containing the sample mean and L2
     * @return true if a legal distribution could be fit to the sample
     */
    @Override
    public boolean fitSampleData(LinearMoments lm) {

        // l1 is the mean shape0/(shape0+shape1); the fit is refused unless l2 is below l1(1 - l1).
        double l1 = lm.getL1();
        double l2 = lm.getL2();

        if(l1 < 0.00001 || l1 > 0.99999 || l2 >= l1*(1.0-l1)) {
            setShape0(Double.NaN);
            setShape1(Double.NaN);
            return false;
        }

        // f treats x as shape0, with shape1 = x(1/l1 - 1) and shape0 + shape1 = x/l1, and returns
        // 1/fn^2, the same scale as the 1/(l2*l2) passed to newton.
        EquationSolverNewton solverShape0 = new EquationSolverNewton() {
            private static final double sqrtPi = 1.7724538509055160272981674833411451827975494561223871;
            private double q(double x) {
                // Gamma(x + 0.5)/Gamma(x) is formed through log-gamma so large x does not overflow
                // the separate gammas.
                return Math.exp(SpecialFunctions.logGamma(x + 0.5) - SpecialFunctions.logGamma(x));
            }
            @Override
            public double f(double x) {
                double fn;
                if (x == 0.0) {
                    // not right, but we won't divide by 0 at least
                    fn = l1*(1.0-l1);
                } else {
                    double termQa = q(x);
                    double termQb = q(x*(1.0/l1-1.0));
                    double termQp = q(x/l1);
                    fn = l1*termQa*termQb/(x*sqrtPi*termQp);
                }
                return 1.0 / (fn*fn);
            }
        };
        setShape0(solverShape0.newton(1.0/(l2*l2), 1.0, 1e-10, 100, 1e-10));

        // The mean l1 = a/(a+b) gives b = a(1/l1 - 1); for l1 = 0.25 and a = 2, b = 6.
        setShape1(getShape0()*(1.0/l1  - 1.0));

        // A NaN from the solver passes through setShape0 unchanged, so this test sees it.
        return !Double.isNaN(getShape0());

    }



//    ****************************************************************
//    Get and set parameter values
//    ****************************************************************

// Shape0
    public void setShape0(double shape0) {
        // NaN fails this comparison and is stored as is; 0 or a negative value becomes 0.00001.
        if (shape0 <= MIN_SHAPE0) {
            shape0 = MIN_SHAPE0;
        }
        _shape0 = shape0;
    }

    public double getShape0() {
        return _shape0;
    }

// Shape1
    public void setShape1(double shape1) {
        if (shape1 <= MIN_SHAPE1) {
            shape1 = MIN_SHAPE1;
        }
        _shape1 = shape1;
    }

    public double getShape1() {
        return _shape1;
    }



//    ****************************************************************
//    DataOps
//    ****************************************************************

    @Override
    public String getType() {
        return "Beta";
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"Shape0","Shape1"};
    }

    @Override
    public double[] getParamVals() {
        return new double[]{getShape0(), getShape1()};
    }

    @Override
    public void setParamVals(double[] vals) {
        // Exactly two values are needed, shape0 then shape1.
        if (vals.length != getParamVals().length) {
            throw new IllegalArgumentException("Improper number of parameters for " + getClass().getName() +". " + vals.length +
                                               " were provided but " + getParamVals().length +" were expected");
        }
        setShape0(vals[0]);
        setShape1(vals[1]);
    }

    @Override
    public Object clone() {
        BetaDist clonedDist = (BetaDist)super.clone();
        return clonedDist;
    }

    @Override
    public void read(BufferedReader reader) {
        try {
            String type;
            String param;

            // Reads key:value lines until BetaDistEnd; blank lines, the Begin marker and unknown
            // keys are skipped, and a stream ending without the End marker just returns. A value
            // that does not parse throws NumberFormatException, which is not caught; an
            // IOException is printed and the shapes read so far are kept.
            String line = reader.readLine();
            while (line != null) {
                if (line.length() == 0) {
                    line = reader.readLine();
                    continue;
                }
                type = StringUtil.getFirstToken(line, ":");
                param = StringUtil.getSecondToken(line, ":");

                if (type.equals("BetaDistEnd")) {
                    return;
                }

                if (type.equals("Shape0")) {setShape0(Double.parseDouble(param));}
                else if (type.equals("Shape1")) {setShape1(Double.parseDouble(param));}

                line = reader.readLine();
            }
        }
        catch (IOException e) {
            System.out.println("Failed to read BetaDist Data.   " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void write(BufferedWriter writer) {
        // The keys match those read accepts; a NaN shape is written as "NaN", which
        // Double.parseDouble reads back.
        TextFile.writeLine(writer, "BetaDistBegin");
        TextFile.writeLine(writer, "Shape0:" + getShape0());
        TextFile.writeLine(writer, "Shape1:" + getShape1());
        TextFile.writeLine(writer, "BetaDistEnd");
    }


//    ****************************************************************
//    Evaluation Functions
//    ****************************************************************

    @Override
    public double getPDF(double value) {
        // Written as !(x > 0) so NaN shapes also return NaN.
        if (!(_shape0 > 0.0) || !(_shape1 > 0.0)) {
            return Double.NaN;
        }
        // The support is open: the endpoints return 0 even where a shape below 1 would make the
        // density grow without bound.
        if (value <= 0.0 || value >= 1.0) {
            return 0.0;
        }
        return Math.pow(value, _shape0 - 1.0) * Math.pow(1.0 - value, _shape1 - 1.0) / SpecialFunctions.beta(_shape0, _shape1);
    }

    @Override
    public double getCDF(double value) {
        if (!(_shape0 > 0.0) || !(_shape1 > 0.0)) {
            return Double.NaN;
        }
        if (value <= 0.0) {
            return 0.0;
        }
        if(value >= 1.0) {
            return 1.0;
        }
        return SpecialFunctions.regIncompleteBeta(_shape0, _shape1, value);
    }

    @Override
    public double invCDF(double p) {
        if (!(_shape0 > 0.0) || !(_shape1 > 0.0)) {
            return Double.NaN;
        }
        if (p <= 0.0) {
            return 0.0;
        }
        if (p >= 1.0) {
            return 1.0;
        }
        // The bracket [0,1] spans the whole support, so any p strictly between 0 and 1 has its
        // quantile inside it.
        return invCDFNewtonBiSearch(p, 0.0, 1.0, 1.0e-8, 100);
    }


//    ****************************************************************
//    Maximum Likelihood Estimation support
//    ****************************************************************

    @Override
    public double getLogLikelihood(double[] sample) {
        // Computes -n ln B(a,b) + (a-1)Σln x + (b-1)Σln(1-x); a sample at 0 or 1 yields an
        // infinite log term and one outside [0,1] yields NaN.
        int n = sample.length;
        double sumLogx = 0.0;
        double sumLog1mx = 0.0;
        for (int i=0; i<n; i++) {
            sumLogx += Math.log(sample[i]);
            sumLog1mx += Math.log(1.0-sample[i]);
        }
        return -n*Math.log(SpecialFunctions.beta(_shape0, _shape1)) + (_shape0 - 1.0) * sumLogx + (_shape1 - 1.0) * sumLog1mx;
    }

    @Override
    public double[] getLogLikelihoodJacobian(double[] sample) {
        double[] retval = new double[2];
        int n = sample.length;
        double sumLogx = 0.0;
        double sumLog1mx = 0.0;
        for (int i=0; i<n; i++) {
            sumLogx += Math.log(sample[i]);
            sumLog1mx += Math.log(1.0-sample[i]);
        }

        // psi(a+b) is shared by both partial derivatives.
        double dg = SpecialFunctions.digamma(_shape0+_shape1);

        // Equals Σln x - n psi(a) + n psi(a+b), the derivative of the log-likelihood with respect
        // to shape0; the next line is the same for shape1 with Σln(1-x).
        retval[0] = -(n*SpecialFunctions.digamma(_shape0) - n*dg - sumLogx);
        retval[1] = -(n*SpecialFunctions.digamma(_shape1) - n*dg - sumLog1mx);

        return retval;
    }

    @Override
    public double[] getLogLikelihoodHessian(double[] sample) {
        // Entries are n(psi'(a) - psi'(a+b)), -n psi'(a+b) and n(psi'(b) - psi'(a+b)), returned
        // row by row as a 2x2 matrix whose off-diagonal value appears twice.
        double dg = SpecialFunctions.trigamma(_shape0+_shape1);

        double dg1a = sample.length*(SpecialFunctions.trigamma(_shape0) - dg);
        double dg1b =  sample.length*(-dg);
        double dg2b =  sample.length*(SpecialFunctions.trigamma(_shape1) - dg);

        return new double[]{dg1a, dg1b,
                            dg1b, dg2b};
    }
}
