package hec.statistics;

import hec.statistics.bootstrap.BootstrapAnalysisContainer;

/**
 * A continuous probability distribution: its density, cumulative and inverse cumulative
 * functions, its fits to sample data, and its parameters.
 */
public interface ContDist
        extends Parseable, Cloneable {

    public boolean fitSampleData(double[] sample);

    public boolean fitSampleData(double[] sample, AbstractContDist.FittingMethod method);

    public boolean fitSampleData(ProductMoments pm);

    public boolean fitSampleData(LinearMoments lm);

    public boolean fitSampleData(MaximumLikelihood ml);

    public double getPDF(double value);

    public double getCDF(double value);

    public double invCDF(double p);

    public String getType();

    public String[] getParamNames();

    public double[] getParamVals();

    public void setParamVals(double[] vals);

    public double getLogLikelihood(double[] sample);

    public double[] getLogLikelihoodJacobian(double[] sample);

    public double[] getLogLikelihoodHessian(double[] sample);

    /**
     * Row 0 holds the lower bounds and row 1 the upper bounds of the parameters, from which a
     * maximum likelihood fit starts.
     */
    public double[][] getParamBounds(double[] data);

    public BootstrapAnalysisContainer getConfidenceLimitCurves(AbstractContDist.FittingMethod method, int sampleSize,
        double[] confidenceLimitValues, double[] confidenceLimitOrdinates, double[] expectedProbabilityOrdinates,
        boolean isComputeBinWidthsInLog, double confidence,
        double relError, int minIter, int maxIter, boolean computeExpectedProbability,
        boolean computeConfidenceLimits)
        throws ComputationException;

    public String getSummaryDef(String format);
}
