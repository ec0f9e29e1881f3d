package hec.statistics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Combines several distributions. The CDF is the product of the component CDFs, the CDF of the
 * maximum of independent variables.
 */
public class CompositeDistribution extends AbstractContDist {
    public static final String COMPOSITE_DISTRIBUTION = "composite_distribution";
    /**
     * The setter copies the list, but the distribution objects themselves stay shared with the
     * caller.
     */
    List<AbstractContDist> _distList = new ArrayList<>();

    public void setDistributionList(List<AbstractContDist> distList)
    {
        _distList.clear();
        _distList.addAll(distList);
    }

    /**
     * Gets the probability density function for a value.
     *
     * @param value the value to compute the pdf for
     * @return the pdf value
     */
    @Override
    public double getPDF(double value) {
        // The derivative of the product of the component CDFs: the sum of each pdf_i times the
        // other components' CDFs. An empty list gives 0.
        double retval = 0;
        for(int i = 0; i < _distList.size(); i++){
            double term = _distList.get(i).getPDF(value);
            for(int j = 0; j < _distList.size(); j++){
                if(j != i) term *= _distList.get(j).getCDF(value);
            }
            retval += term;
        }
        return retval;
    }

    /**
     * Gets the cumulative distribution function for a value.
     *
     * @param value the value for which the cdf is computed
     * @return the cdf value
     */
    @Override
    public double getCDF(double value) {
        // Example: four components each at their median give 0.5^4 = 0.0625. An empty list gives 1
        // everywhere.
        double retval = 1;
        for(AbstractContDist dist: _distList){
            retval *= dist.getCDF(value);
        }
        return retval;
    }

    /**
     * Gets the value that corresponds to a specified cumulative probability.
     *
     * @param p the cumulative probability
     * @return the value corresponding to the cumulative probability
     */
    @Override
    public double invCDF(double p) {
        // Where every component CDF reaches p^(1/n) the product reaches p, so the largest of those
        // component quantiles lies at or above the answer. Newton starts there, where the density
        // is not vanishingly small.
        double max = -Double.MAX_VALUE;
        for(AbstractContDist dist:_distList){
            double value = dist.invCDF(Math.pow(p, 1.0/_distList.size()));
            if(value>max)
            {
                max = value;
            }
        }
        // Tolerance 1e-5 with at most 1000 iterations.
        return invCDFNewton(p, max, 1e-5, 1000);
    }

    /**
     * Fitting to product moments is not supported.
     * @param pm ProductMoments object
     * @return always false
     */
    @Override
    public boolean fitSampleData(ProductMoments pm) {
        return false;
    }

    /**
     * Fitting to L-moments is not supported.
     * @param lm LinearMoments object
     * @return always false
     */
    @Override
    public boolean fitSampleData(LinearMoments lm) {
        return false;
    }

    /**
     * Reading is not supported; nothing is read.
     *
     * @param reader BufferedReader
     */
    @Override
    public void read(BufferedReader reader) {

    }

    /**
     * Writing is not supported; nothing is written.
     *
     * @param writer BufferedWriter
     */
    @Override
    public void write(BufferedWriter writer) {

    }

    /**
     * Returns the type of distribution this is.
     *
     * @return the type of distribution this is
     */
    @Override
    public String getType() {
        return COMPOSITE_DISTRIBUTION;
    }

    /**
     * Gets the names for the distribution parameters.
     *
     * @return an empty array
     */
    @Override
    public String[] getParamNames() {
        return new String[0];
    }

    /**
     * Gets the values for the distribution parameters.
     *
     * @return an empty array
     */
    @Override
    public double[] getParamVals() {
        return new double[0];
    }

    /**
     * Sets the parameter values for the distribution parameters.
     *
     * @param vals the parameter values
     */
    @Override
    public void setParamVals(double[] vals) {
        // There are no parameters, so any non-empty array throws.
        if (vals.length != getParamVals().length) {
            throw new IllegalArgumentException("Improper number of parameters for " + getClass().getName() + ". " + vals.length +
                    " were provided but " + getParamVals().length + " were expected");
        }
    }

    //Test
    public static void main(String[] args){
        NormalDist dist1 = new NormalDist(10,3);
        NormalDist dist2 = new NormalDist(10,3);
        NormalDist dist3 = new NormalDist(10,3);
        NormalDist dist4 = new NormalDist(10,3);

        List<AbstractContDist> distList = new ArrayList<>();
        distList.add(dist1);
        distList.add(dist2);
        distList.add(dist3);
        distList.add(dist4);

        CompositeDistribution cd = new CompositeDistribution();
        cd.setDistributionList(distList);
        double pdf = cd.getPDF(10.0);
        double cdf = cd.getCDF(10.0);

        // Exceedance percentages; 1 - x/100 turns them into the non-exceedance probability passed
        // to invCDF.
        double[] exceedProbs= {0.2, 0.5, 5., 10., 25., 50., 75., 90., 95., 99.};
        double[] individual = new double[10];
        double[] combined = new double[10];
        double[] individualCDF = new double[10];
        double[] combinedCDF = new double[10];
        double[][] confidenceInterval = new double[10][2];
        for(int i = 0; i<exceedProbs.length;i++)
        {
            individual[i] = dist1.invCDF(1-exceedProbs[i]/100);
            combined[i] = cd.invCDF(1-exceedProbs[i]/100);
            individualCDF[i] = dist1.getCDF(individual[i]);
            combinedCDF[i] = cd.getCDF(individual[i]);
            System.out.println(exceedProbs[i] + "% exceedance: individual=" + individual[i] + " combined=" + combined[i]);
        }
        double cf = cd.getCDF(10.0);

    }

    /**
     * Sums the midpoints of adjacent plotting-position quantiles, each weighted by
     * incompleteBetaFactor. For n below 2 the sum is 0.
     */
    private double computeMean(int n, double p) {
        double retval = 0;
        for (int i = 2; i <= n; i++) {
            retval += 0.5 * (getObservedFlow(i-1, n) + getObservedFlow(i, n)) * incompleteBetaFactor(i, n, p);
        }
        return retval;
    }
    private double computeVariance(double M, int n, double p) {
        double retval = 0;
        for (int i = 2; i <= n; i++) {
            retval += .5 * (Math.pow(getObservedFlow(i-1, n) - M, 2)  + Math.pow(getObservedFlow(i, n) - M, 2) * incompleteBetaFactor(i, n, p));
        }
        return retval;
    }
    private double incompleteBetaFactor(int i, int n, double p) {
        // The denominator does not depend on i, so the weights differ only through the numerator.
        return (SpecialFunctions.incompleteBeta(i,n-i+1,p)-SpecialFunctions.incompleteBeta(i-1,n-i,p))/(SpecialFunctions.incompleteBeta(n,1,p)-SpecialFunctions.incompleteBeta(1,n,p));
    }
    private double getObservedFlow(int i, int n)
    {
        return invCDF(weibull(i,n));
    }
    /**
     * Weibull plotting position m/(n+1). Example: m=1, n=9 gives 0.1. For 1 <= m <= n it stays
     * strictly inside (0, 1).
     */
    private double weibull(int m, int n)
    {
        return (m)/(n+1.0);
    }
}
