package hec.statistics.bootstrap.fixedsize;

import hec.statistics.AbstractContDist;
import hec.statistics.ContDist;
import hec.statistics.EnsembleDistribution;
import hec.statistics.LogPearson3Dist;

import java.lang.reflect.InvocationTargetException;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import mil.army.welsatra.hec.metadata.constants.NumericalConstants;

/**
 * Fixed size bootstrap calculations for a known distribution.  Samples are
 * drawn from the distribution passed to the compute method, and each sample
 * is refitted with a new distribution of the same type, in parallel.
 */
public class FixedSizeBootstrap {
    private final int _numberOfRealizations;
    private final EnsembleDistribution _dist;
    private ContDist _originalDist;
    private RealizedUncertainDistributionOrdinates _realizedDistributionSpace = null;
    private BootstrapConfidenceLimits _confidenceLimitsCalculator = null;
    private final int _numThreads;
    private final AbstractContDist.FittingMethod _fittingMethod;

    /**
     * Realization i always uses seed + i. Each realization's sample is therefore the same from run
     * to run, whatever the thread scheduling.
     */
    private final int seed = 12345;

    /**
     * 
     * @param numberOfRealizations A result distribution is computed for each 
     * bootstrap realization
     * @param numThreads The number of threads used for this calculation.
     * @param method  The FittingMethod to use
     */
    public FixedSizeBootstrap(int numberOfRealizations, int numThreads, AbstractContDist.FittingMethod method){
        _numberOfRealizations = numberOfRealizations;
        _dist = new EnsembleDistribution(numberOfRealizations);
        _numThreads = numThreads;
        _fittingMethod = method;
    }

    /**
     * Computes a frequency distribution by sampling the dist the number of times
     * specified by numberOfRealization (in the constructor).  Each sample is the length specified by 
     * input parameter equivalentRecordLength and is used to fit a new ContDist having
     * the same distribution type, using the FittingMethod (in the constructor).
     * 
     * All accumulated results from previous compute calls are erased prior
     * to this calculation.
     * @param dist a ContDist of the same type to be used in the calculations.
     * @param equivalentRecordLength number of values in each sampled record.
     */
    public void compute(final ContDist dist, final int equivalentRecordLength){
        _originalDist = dist;
        // Clears the cached ordinates and calculator so they are rebuilt from the new ensemble.
        _realizedDistributionSpace = null;
        _confidenceLimitsCalculator = null;
        _dist.clear();
        // The parallel stream is started inside this pool's task, so it runs on this pool's
        // _numThreads workers and not on the common pool.
        ForkJoinPool myPool = new ForkJoinPool(_numThreads);
        try {
            myPool.submit(() -> {
                IntStream.range(0, _numberOfRealizations).
                        parallel().
                        forEach(i -> {
                            Random rnd = new Random(seed + i);
                            double[] sample = new double[equivalentRecordLength];
                            generateSampledData(rnd, dist, sample);
                            try {
                                // The distribution class needs a public no-argument constructor.
                                // Without one, every realization is skipped with a warning.
                                ContDist realizationDist = (ContDist) dist.getClass().getConstructor().newInstance();
                                boolean wasSuccessful = realizationDist.fitSampleData(sample, _fittingMethod);
                                // Failed or rejected fits are dropped, so the ensemble can end up
                                // smaller than _numberOfRealizations.
                                if(wasSuccessful && isFittedDistributionAcceptable(realizationDist)){
                                    _dist.add(realizationDist);
                                }
                            } catch (InstantiationException | IllegalAccessException | IllegalArgumentException |
                                    InvocationTargetException | NoSuchMethodException | SecurityException e) {
                                        Logger.getLogger(FixedSizeBootstrap.class.getName()).log(Level.WARNING, "Bootstrap threadpool interrupted", e);
                            }
                        });
            }).get();
        } catch (InterruptedException e) {
            Logger.getLogger(FixedSizeBootstrap.class.getName()).log(Level.SEVERE, "Bootstrap failed!", e);
            // Restores the interrupt flag for callers.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // A fit that throws ends the computation instead of leaving a partial ensemble.
            throw new IllegalStateException("Bootstrap failed!", e.getCause());
        } finally {
            myPool.shutdown();
        }
        
    }
    
    /**
     * returns true if all distribution parameters are valid values and, for a
     * LogPearson3Dist, the skew lies strictly between -1.41 and 1.41
     * @param dist
     * @return 
     */
    public boolean isFittedDistributionAcceptable(ContDist dist) {
        boolean retval = true;
        for(double value: dist.getParamVals()){
            if(!NumericalConstants.isValidValue(value)){
                retval = false;
                break;
            }
        }
        if(retval && dist instanceof LogPearson3Dist) {
            // Bounds are strict: a skew of exactly 1.41 or -1.41 is rejected.
            retval =  (((LogPearson3Dist) dist).getSkew() < 1.41 && ((LogPearson3Dist) dist).getSkew() > -1.41);
        }
        return retval;
    }

    /**
     * See BootstrapConfidenceLimits for details regarding type specification.
     * @param confidenceLimits
     * @param quantiles (or probabilities) as a double array.
     * @param type
     * @return 2D double array with indexing as [confidenceLimit][quantile]
     */
    public double[][]getConfidenceIntervals(double[] confidenceLimits, double[] quantiles, BootstrapConfidenceLimits.BootstrapConfidenceLimitType type) {
        // Works from the ensemble and original distribution of the latest compute call.
        return getConfidenceLimitsCalculator().getConfidenceIntervals(confidenceLimits, quantiles, type);
    }

    private void generateSampledData(Random rnd, ContDist dist, double[] sample) {
        for(int i = 0; i < sample.length; i++){
            // Inverse-transform sampling: each uniform draw is mapped through the distribution's
            // invCDF.
            sample[i] = dist.invCDF(rnd.nextDouble());
        }
    }

    /**
     * returns the value of the ensemble distribution at the given cumulative probability.
     */
    public double getExpectedProbability(double cumulativeProbability){
        return _dist.invCDF(cumulativeProbability);
    }

    public double invCDF(double d) {
        return _dist.invCDF(d);
    }

    private RealizedUncertainDistributionOrdinates getRealizedDistribution(){
        if(_realizedDistributionSpace == null){
            // Built lazily and reset by compute.
            _realizedDistributionSpace = new RealizedUncertainDistributionOrdinates(_dist, _numThreads);
        }
        return _realizedDistributionSpace;
    }
    
    private BootstrapConfidenceLimits getConfidenceLimitsCalculator(){
        if(_confidenceLimitsCalculator == null){
            _confidenceLimitsCalculator = new BootstrapConfidenceLimits(getRealizedDistribution(), _originalDist);
        }
        return _confidenceLimitsCalculator;
    }    
}
