/*
 * Declares what a discrete distribution offers: fitting to a sample, naming and reading its
 * parameters, and the probability, cumulative probability and inverse at integer points.
 */
package hec.statistics;

/**
 * A discrete probability distribution over the integers.
 */
public interface DiscrDist
        extends Parseable, Cloneable {

    public boolean fitSampleData(double[] sample);

    /**
     * The choice of fitting method reuses the enum of AbstractContDist, shared with the continuous
     * distributions.
     */
    public boolean fitSampleData(double[] sample, AbstractContDist.FittingMethod method);

    public String getType();

    public String[] getParamNames();

    public double[] getParamVals();

    public String getSummaryDef(String format);

    public double getPDF(int x);

    public double getCDF(int x);

    public int invCDF(double p);
}
