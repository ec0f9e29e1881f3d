package hec.statistics;

/**
 * The DistributionTypes class specifies identifiers and names for continuous distributions
 * 
 */
public enum DistributionTypes
{
    /**
     * Beta distribution
     */
    BETA(BetaDist.class, "Beta"),

    /**
     * 4 Parameter Beta
     */
    BETA4PAR(Beta4ParamDist.class, "4 Parameter Beta"),

    /**
     * Chi-Squared distribution
     */
    CHISQUARED(ChiSqDist.class, "Chi-Squared"),

    /**
     * Empirical distribution
     */
    EMPIRICAL(EmpiricalDist.class, "Empirical"),
    
    /**
     * Exponential distribution
     */
    EXPONENTIAL(ExponentialDist.class, "Exponential"),

    /**
     * Gamma distribution
     */
    GAMMA(GammaDist.class, "Gamma"),

    /**
     * Generalized Extreme Value Distribution
     */
    GENERALIZEDEXTREMEVALUE(GevDist.class, "Generalized Extreme Value"),

    /**
     * Generalized Logistic Distribution
     */
    GENERALIZEDLOGISTIC(GenLogisticDist.class, "Generalized Logistic"),

    /**
     * Generalized Pareto Distribution
     */
    GENERALIZEDPARETO(GenParetoDist.class, "Generalized Pareto"),

    /**
     * Gumbel distribution
     */
    GUMBEL(GumbelDist.class, "Gumbel"),

    /**
     * Logistic distribution
     */
    LOGISTIC(LogisticDist.class, "Logistic"),

    /**
     * Normal distribution
     */
    NORMAL(NormalDist.class, "Normal"),

    /**
     * USWRC Bulletin 17B Normal distribution
     */
    NORMALB17B(NormalB17BDist.class, "Normal B17B"),

    /**
     * Pearson-III distribution
     */
    PEARSONIII(Pearson3Dist.class, "Pearson III"),

    /**
     * USWRC Bulletin 17B Pearson-III distribution
     */
    PEARSONIIIB17B(Pearson3B17BDist.class, "Pearson III B17B"),

    /**
     * Uniform distribution
     */
    UNIFORM(UnifDist.class, "Uniform"),
    
    /**
     * Triangular distribution
     */
    TRIANGULAR(TriangDist.class, "Triangular"),

    /**
     * Log-Logistic distribution
     */
    LOGLOGISTIC(LogLogisticDist.class, "Log-Logistic"),
    
    /**
     * Log-Normal distribution
     */
    LOGNORMAL(LogNormalDist.class, "Ln-Normal"),

    /**
     * Log10-Normal distribution
     */
    LOG10NORMAL(Log10NormalDist.class, "Log10-Normal"),
    
    /**
     * Log Normal Distribution for USWRC Bulletin 17B
     */
    LOG10NORMALB17B(Log10NormalDist.class, "Log-Normal B17B"),

    /**
     * Log-Pearson III distribution
     */
    LOGPEARSONIII(LogPearson3Dist.class, "Log-Pearson III"),
    
    /**
     * USWRC Bulletin 17B Log-Pearson III distribution
     */
    LOGPEARSONIIIB17B(LogPearson3B17BDist.class, "Log-Pearson III B17B"),
    
    /**
     * Shifted Exponential Distribution
     */
    SHIFTEDEXPONENTIAL(ShiftedExponentialDist.class, "Shifted Exponential"),

    /**
     * Shifted Gamma Distribution
     */
    SHIFTEDGAMMA(ShiftedGammaDist.class, "Shifted Gamma"),

    /**
     * Shifted Log Normal Distribution (three-parameter log normal)
     */
    SHIFTEDLOGNORMAL(ShiftedLogNormalDist.class, "Shifted Ln-Normal");

    /**
     * Class built by getInstance; it needs an accessible no-argument constructor, or getInstance
     * returns null.
     */
    private final Class<ContDist> _class;
    private final String _name;

    //the cast is unchecked; every class passed in implements ContDist
    @SuppressWarnings("unchecked")
    private DistributionTypes(Class<?> distClass, String name)
    {
        _class = (Class<ContDist>)distClass;
        _name = name;
    }
    
    /**
     * Returns the display name, not the constant name, so valueOf cannot parse it back; LOGNORMAL
     * shows as "Ln-Normal".
     */
    public String toString()
    {
        return _name;
    }
    
    /**
     * The class alone does not identify the constant: LOG10NORMAL and LOG10NORMALB17B both return
     * Log10NormalDist.
     */
    public Class<ContDist> getDistClass()
    {
        return _class;
    }
    
    /**
     * Create a new instance of this ContDist with default initial values.
     * @return The new instance of the distribution.  Returns null if the distribution 
     * can't be created due to internal exceptions.
     */
    public ContDist getInstance()
    {
        try
        {
            // Class.newInstance rethrows any exception thrown by the constructor itself, checked
            // ones included, so only the two caught exceptions turn into null.
            return _class.newInstance();
        }
        catch (InstantiationException | IllegalAccessException e)
        {
            // Callers must check for null; an abstract or inaccessible class gives null rather
            // than an exception.
            return null;
        }
    }
    
    /**
     * Create a new instance of this ContDist and fit to the raw sample data.
     * @param values The raw sample data.
     * @return The new fitted instance of the distribution.  Returns null if the 
     * distribution can't be created due to internal exceptions.
     */
    public ContDist getInstance(double[] values)
    {
        // Each overload builds a fresh default instance and lets the fit replace its parameters,
        // so no state is shared between calls.
        ContDist instance = getInstance();
        // Skips the fit when construction failed, so the caller gets null rather than a
        // NullPointerException.
        if (instance == null) { return null; }
        instance.fitSampleData(values);
        return instance;
    }

    /**
     * Create a new instance of this ContDist and fit to the raw sample data using the specified fit method.
     * @param values The raw sample data.
     * @param method The fitting method to use.
     * @return The new fitted instance of the distribution.  Returns null if the 
     * distribution can't be created due to internal exceptions.
     */
    public ContDist getInstance(double[] values, AbstractContDist.FittingMethod method)
    {
        ContDist instance = getInstance();
        if (instance == null) { return null; }
        instance.fitSampleData(values, method);
        return instance;
    }

    /**
     * Create a new instance of this ContDist and fit to the product moments.
     * @param pm The product moments of the sample data.
     * @return The new fitted instance of the distribution.  Returns null if the 
     * distribution can't be created due to internal exceptions.
     */
    public ContDist getInstance(ProductMoments pm)
    {
        ContDist instance = getInstance();
        if (instance == null) { return null; }
        instance.fitSampleData(pm);
        return instance;
    }

    /**
     * Create a new instance of this ContDist and fit to the linear moments.
     * @param lm The linear moments of the sample data.
     * @return The new fitted instance of the distribution.  Returns null if the 
     * distribution can't be created due to internal exceptions.
     */
    public ContDist getInstance(LinearMoments lm)
    {
        ContDist instance = getInstance();
        if (instance == null) { return null; }
        instance.fitSampleData(lm);
        return instance;
    }
}
