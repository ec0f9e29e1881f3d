package hec.statistics;

import hec.statistics.bootstrap.BootstrapAnalysis;
import hec.statistics.bootstrap.BootstrapAnalysisContainer;
import hec.statistics.bootstrap.CombinedAnalysis;
import hec.statistics.bootstrap.ConfidenceLimitAnalysis;
import hec.statistics.bootstrap.ExpectedProbabilityAnalysis;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mil.army.welsatra.hec.metadata.constants.NumericalConstants;

/**
 * Base class for continuous distributions. It sends each fitting method to its fitSampleData
 * overload and supplies maximum likelihood fitting, bootstrap curves and inverse CDF solvers that
 * work on this instance's getCDF and getPDF.
 */
public abstract class AbstractContDist
    implements ContDist
{
    /**
     * Each constant carries its display name, which toString returns and getShortName abbreviates.
     */
    public static enum FittingMethod
    {
        ProductMoments("Standard Product Moments"), LinearMoments("L- Moments"),
        MaximumLikelihood("Maximum Likelihood Estimation");
        
        final private String _name;
        private FittingMethod(String name)
        {
            _name = name;
        }
        
        @Override
        public String toString()
        {
            return _name;
        }
        
        /**
         * Get the shortened name of the FittingMethod.  This is the initials of the fitting
         * method enclosed in parentheses.
         * @param fittingMethod - the FittingMethod
         * @return - initials of name enclosed in parentheses
         */
        public static String getShortName(FittingMethod fittingMethod)
        {
            // "Standard Product Moments" gives the initials "SPM", and substring(1) drops the S to
            // give "(PM)". "L- Moments" gives "(LM)" and "Maximum Likelihood Estimation" gives
            // "(MLE)".
            switch(fittingMethod)
            {
                case ProductMoments:
                    return "(" + getFittingMethodsInitials(fittingMethod.toString()).substring(1) + ")";
                default:
                    return "(" + getFittingMethodsInitials(fittingMethod.toString()) + ")";
            }
        }
        
        private static String getFittingMethodsInitials(String fittingMethod)
        {
            // Matches a letter at the start or a letter after a space. The hyphen in "L- Moments"
            // is not a letter, so "L-" adds only "L".
            Pattern p = Pattern.compile("((^| )[A-Za-z])");
            Matcher m = p.matcher(fittingMethod);
            String initials = "";
            while (m.find())
            {
                // The match can include the leading space, which trim removes.
                initials += m.group().trim();
            }
            return initials.toUpperCase();
        }
    }
    /**
     * Fit distribution parameters to the sample data using the product moment method.
     *
     * @param sample array of sample data from which to compute the distribution.
     * @return boolean stating if fit was successful. If false, caller should not
     * use information in distribution, since it will be invalid.
     */
    @Override
    public boolean fitSampleData(double[] sample)
    {
        return fitSampleData(sample, AbstractContDist.FittingMethod.ProductMoments);
    }
    
    /**
     * Fit distribution parameters to the sample data using the specified method.
     *
     * @param sample array of sample data from which to compute the distribution.
     * @param method method to be used for generating the distribution parameters
     * @return boolean stating if fit was successful. If false, caller should not
     * use information in distribution, since it will be invalid.
     */
    
    @Override
    public boolean fitSampleData(double[] sample, FittingMethod method)
    {
        // Any method other than LinearMoments or MaximumLikelihood, ProductMoments included, falls
        // through to the product moments fit. A null method throws NullPointerException at the
        // switch.
        switch(method)
        {
            case LinearMoments:
                LinearMoments lm = new LinearMoments(sample);
                return fitSampleData(lm);
            case MaximumLikelihood:
                // This path always uses the NEWTON minimizer. Callers who want SIMPLEX must build
                // the MaximumLikelihood themselves.
                MaximumLikelihood ml = 
                    new MaximumLikelihood(sample, MaximumLikelihood.MinimizationMethod.NEWTON);
                return fitSampleData(ml);
            default:
        }
        //default fit sample data using the product moments method
        ProductMoments pm = new ProductMoments(sample);
        return fitSampleData(pm);
    }

    /**
     * Fit distribution parameters to the sample data using the maximum likelihood method.
     *
     * @param ml MaximumLikelihood to be used for generating the distribution parameters
     * @return boolean stating if fit was successful. If false, caller should not
     * use information in distribution, since it will be invalid.
     */
    
    @Override
    public boolean fitSampleData(MaximumLikelihood ml)
    {
       return fitSampleDataWithMaximumLikelihood(ml, this);
    }
    /**Fit distribution parameters to the sample data using the maximum likelihood method.
     * This method is also used by subclasses.  The goal is to maximize the log likelihood
     * function.  Because the minimization algorithms are used, the log likelihood is multiplied
     * by -1 so that the minimum value of the f(x) is the maximum likelihood.
     * 
     * @param ml -MaximumLikelihood contains the sample data and determines the 
     * minimization method to use.
     * @param dist - the current distribution (which is a subclass of AbstractContDist).
     * @return boolean stating if fit was successful. If false, caller should not
     * use information in distribution, since it will be invalid.
     */
    public static boolean fitSampleDataWithMaximumLikelihood(MaximumLikelihood ml, ContDist dist)
    {
        FunctionMinimizer solver;
        if(MaximumLikelihood.MinimizationMethod.SIMPLEX.equals(ml.getMinimizationMethod()))
        {
            solver = new EquationSolverNelderMead()
            {

                @Override
                public double f(double[] pars)
                {
                     dist.setParamVals(pars);
                    return -dist.getLogLikelihood(ml.getSample());
                }
            };
        }
        else
        {
             solver = new EquationSolverMultiVariateNewton()
            {

                @Override
                public double f(double[] pars)
                {
                    dist.setParamVals(pars);
                    return -dist.getLogLikelihood(ml.getSample());
                }

                @Override
                public void jacobian(double[] x, double[] result)
                {
                    dist.setParamVals(x);
                    double[] jac = dist.getLogLikelihoodJacobian(ml.getSample());
                    // A null Jacobian from the distribution leaves the solver's own jacobian in
                    // use.
                    if(jac == null)
                    {
                        super.jacobian(x, result);
                    }
                    else
                    {
                        // jac must have at least as many entries as there are parameters.
                        for (int i = 0; i < x.length; i++)
                        {
                            result[i] = jac[i];
                        }                        
                    }
                }

                @Override
                public void hessian(double[] x, double[] result)
                {
                    dist.setParamVals(x);
                    double[] hess = dist.getLogLikelihoodHessian(ml.getSample());
                    if(hess == null)
                    {
                        super.hessian(x, result);
                    }
                    else
                    {
                        // The Hessian arrives flattened row by row, so four parameters give 16
                        // entries.
                        for (int i = 0; i < hess.length; i++)
                        {
                            result[i] = hess[i];
                        }                        
                    }
                }
            };
        }
        // Row 0 holds lower bounds and row 1 upper bounds. A single value that
        // NumericalConstants.isValidValue rejects ends the fit before any minimization.
        double[][] bounds = dist.getParamBounds(ml.getSample());
        for (int i = 0; i < bounds.length; i++)
        {
            for (int j = 0; j < bounds[i].length; j++)
            {
                if(!NumericalConstants.isValidValue(bounds[i][j]))
                    return false;
            }
        }
        double[] params = solver.minimize(bounds, 1.e-9, 250);
        // The parameters are stored before the NaN check, so a failed fit still leaves NaN values
        // in dist.
        dist.setParamVals(params);
        for (int i = 0; i < params.length; i++)
        {
            if (Double.isNaN(params[i]))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the jacobian of the log likelihood function with
     * respect to the parameters.
     *
     * @param sample data to be used in the likelihood calculation
     * @return null if Jacobian not appropriate for distribution
     */
    @Override
    public double[] getLogLikelihoodJacobian(double[] sample)
    {
        // Returning null makes the Newton solver use its own jacobian.
        return null;
    }

    /**
     * Returns the Hessian of the negative log likelihood function with respect to the
     * parameters, as every distribution that gives one does.
     *
     * @param sample data to be used in the likelihood calculation
     * @return null if Hessian not appropriate for distribution
     */
    @Override
    public double[] getLogLikelihoodHessian(double[] sample)
    {
        // Returning null makes the Newton solver use its own hessian.
        return null;
    }


   @Override
    public double[][] getParamBounds(double[] data)
    {
        // This refits with product moments and overwrites the current parameters. Each bound is
        // then the fit value plus or minus 20% of its magnitude: 10 gives [8, 12] and -5 gives
        // [-6, -4]. A fit value of 0 gives [0, 0].
        fitSampleData(data);
        double[] paramVals = getParamVals();
        double[][] retval = new double[2][getParamVals().length];
        for (int i = 0; i < paramVals.length; i++)
        {
            retval[0][i] = paramVals[i] - Math.abs(paramVals[i])*.2;
            retval[1][i] = paramVals[i] + Math.abs(paramVals[i])*.2;
        }
        return retval;
    }    
    /**
     * Computes expected probability and/or confidence limit curves of this distribution
     * via bootstrapping.
     *
     * @param method method of fitting
     * @param sampleSize size of the samples generated for the bootstrap
     * @param confidenceLimitValues confidence limit values to compute
     * @param confidenceLimitOrdinates probability ordinates of the confidence limit curves
     * @param expectedProbabilityOrdinates probability ordinates of the expected probability curve
     * @param isComputeBinWidthsInLog whether bin widths are computed in log space
     * @param confidence confidence level of the expected error if 0< value < 1
     * @param relError maximum relative error desired if 0< value < 1
     * @param minIter minimum number of computations before test for accuracy
     * @param maxIter maximum number of computations whether accuracy has been achieved or not
     * @param computeExpectedProbability whether to compute the expected probability curve
     * @param computeConfidenceLimits whether to compute the confidence limit curves
     * @return the analysis results, or null if neither computation is requested
     * @throws ComputationException if the bootstrap computation fails
     */
    @Override
    public BootstrapAnalysisContainer getConfidenceLimitCurves(FittingMethod method, int sampleSize, 
        double[] confidenceLimitValues, double[] confidenceLimitOrdinates, double[] expectedProbabilityOrdinates,
        boolean isComputeBinWidthsInLog, double confidence,
        double relError, int minIter, int maxIter, boolean computeExpectedProbability,
        boolean computeConfidenceLimits)
        throws ComputationException
    {
        BootstrapAnalysis ba;
        // When neither curve is requested, this returns null without building an analysis.
        if(computeExpectedProbability && computeConfidenceLimits)
            ba = new CombinedAnalysis(expectedProbabilityOrdinates, isComputeBinWidthsInLog, this, method, sampleSize,
                                      confidenceLimitValues, confidenceLimitOrdinates,
                                      confidence, relError, minIter, maxIter);
        else if (computeExpectedProbability && !computeConfidenceLimits)
            ba = new ExpectedProbabilityAnalysis(isComputeBinWidthsInLog, expectedProbabilityOrdinates, this, method, 
                sampleSize, confidenceLimitValues, confidenceLimitOrdinates, confidence, relError, minIter, maxIter);
        else if(!computeExpectedProbability && computeConfidenceLimits)
            ba = new ConfidenceLimitAnalysis(this, method, sampleSize, confidenceLimitValues, confidenceLimitOrdinates, 
                confidence, relError, minIter, maxIter);
        else
            return null;
        return ba.compute();

    }

    /**
     * Clone this object.
     *
     * @return the resulting cloned object
     */
    @Override
    public Object clone()
    {
        try
        {
            // super.clone copies fields shallowly. If cloning is refused, the error is printed and
            // null is returned. The solvers evaluate the instance that made them, so the clone
            // gets its own.
            AbstractContDist clonedDist = (AbstractContDist) super.clone();
            clonedDist.invCDFSolverBiSearch = clonedDist.new InvCDFSolverBiSearch();
            clonedDist.invCDFSolverNewton = clonedDist.new InvCDFSolverNewton();
            clonedDist.invCDFSolverNewtonBiSearch = clonedDist.new InvCDFSolverNewtonBiSearch();
            return clonedDist;
        }
        catch (CloneNotSupportedException e)
        {
            System.out.println("Error: Clone not supported");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Return summary of distribution components.
     *
     * @param format used to parse parameter values with desired formatting
     * @return summary string of parameters with their corresponding formatted values
     */
    @Override
    public String getSummaryDef(String format)
    {
        String[] pNames = getParamNames();
        double[] pVals = getParamVals();
        // Null names give an empty summary. pVals needs at least as many entries as pNames. With
        // names {"a","b"}, values {2,3} and format "%.1f" the result is "a=2.0,b=3.0".
        if (pNames == null)
        {
            return "";
        }
        String summary = "";
        for (int i = 0; i < pNames.length; i++)
        {
            summary += pNames[i] + "=" + String.format(format, pVals[i])
                + (i < pNames.length - 1 ? "," : "");
        }
        return summary;
    }

    /*
     *	Private variables for calculation of inverse CDFs.
     */
    /**
     * Computes inverse CDF using bi-section method. Good for bounded data. No
     * guess required. Reasonable speed and accuracy.
     *
     * @param p probability to match
     * @param xMin min value of bracket
     * @param xMax max value of bracket
     * @param tolX tolerance
     * @return double the x value that equates to the CDF probability
     */
    protected final double invCDFBiSearch(double p, double xMin, double xMax, double tolX)
    {
        return invCDFSolverBiSearch.biSearch(p, xMin, xMax, tolX);
    }
    /**
     * The solver fields below evaluate this instance's getCDF, so subclass overrides of getCDF and
     * getPDF are what they invert.
     */
    private EquationSolverBiSearch invCDFSolverBiSearch = new InvCDFSolverBiSearch();
    private class InvCDFSolverBiSearch extends EquationSolverBiSearch
    {
        @Override
        public double f(double x)
        {
            return getCDF(x);
        }
    }

    /**
     * Computes inverse CDF using Newton's method. Fast but less stable than
     * biSearch.
     *
     * @param p probability to match
     * @param valGuess initial guess
     * @param tolP tolerance
     * @param maxIter maximum iterations
     * @return double the x value that equates to the CDF probability
     */
    protected final double invCDFNewton(double p, double valGuess, double tolP, int maxIter)
    {
        return invCDFSolverNewton.newton(p, valGuess, tolP, maxIter);
    }
    private EquationSolverNewton invCDFSolverNewton = new InvCDFSolverNewton();
    private class InvCDFSolverNewton extends EquationSolverNewton
    {
        @Override
        public double f(double x)
        {
            return getCDF(x);
        }

        // The PDF is the derivative of the CDF, which is the slope Newton's method needs.
        @Override
        public double dfdx(double x)
        {
            return getPDF(x);
        }
    }

    /**
     * Computes inverse CDF using a hybrid Newton and bi-search. Fast and stable.
     *
     * @param p probability to match
     * @param xMin min value of bracket
     * @param xMax max value of bracket
     * @param tolX tolerance of x values
     * @param maxIter maximum iterations
     * @return double the x value that equates to the CDF probability
     */
    protected final double invCDFNewtonBiSearch(double p, double xMin, double xMax, double tolX, int maxIter)
    {
        return invCDFSolverNewtonBiSearch.newtonBiSearch(p, xMin, xMax, tolX, maxIter);
    }
    private EquationSolverNewtonBiSearch invCDFSolverNewtonBiSearch = new InvCDFSolverNewtonBiSearch();
    private class InvCDFSolverNewtonBiSearch extends EquationSolverNewtonBiSearch
    {
        @Override
        public double f(double x)
        {
            return getCDF(x);
        }

        @Override
        public double dfdx(double x)
        {
            return getPDF(x);
        }
    }

    /**
     * Compute the expected value of the distribution
     *
     * @return double value of distribution's expected calculation
     */
    public double getExpectedValue()
    {
        // Midpoint rule for the integral of invCDF(p) over [0, 1]. It uses 100 strips at p =
        // 0.005, 0.015, ..., 0.995, each weighted 0.01. Tail mass beyond these midpoints is not
        // sampled.
        double EV = 0.0;
        double p = 0.0;
        for (int i = 0; i < 100; i++)
        {
            p = (i + 0.5) / 100.0;
            EV += invCDF(p) * 0.01;
        }
        return EV;
    }

    /**
     * Computes the log likelihood from the sample.
     *
     * @param sample data to be used in the likelihood calculation
     * @return Log likelihood function calculated with specified sample
     */
    @Override
    public double getLogLikelihood(double[] sample)
    {
        // An empty sample gives 0. A point where the PDF is 0 makes the sum negative infinity.
        double retval = 0;
        for (int i = 0; i < sample.length; i++)
        {
            retval += Math.log(getPDF(sample[i]));
        }
        return retval;
    }
}
