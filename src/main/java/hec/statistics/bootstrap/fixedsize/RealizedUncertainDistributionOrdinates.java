/*
 * Holds, for each requested quantile, one value from every distribution in the ensemble, and
 * answers percentile, fraction-below and skewness queries across those values. The matrix is
 * [quantile][realization], computed in parallel and cached. Each public method first checks that
 * its quantile array matches the cached one element for element, and recomputes the whole matrix
 * otherwise. Callers that alternate between quantile arrays therefore pay for a full recompute at
 * each switch.
 */
package hec.statistics.bootstrap.fixedsize;

import hec.statistics.EnsembleDistribution;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

public class RealizedUncertainDistributionOrdinates {

    private double[] _quantiles;
    /**
     * Null until first computed, and reset to null after a failed computation.
     */
    private double[][] _realizedDistributionSpace = null;
    private final EnsembleDistribution _distributions;
    private int _numThreads;

    public RealizedUncertainDistributionOrdinates(EnsembleDistribution distributions, int numThreads){
        _numThreads = numThreads;
        _distributions = distributions;
    }

    public double[] invCDF(double[] quantiles, double cumulativeProbability) {
        computeRealizedDistributionSpace(quantiles);
        double[] retval = new double[_quantiles.length];
        for(int i = 0; i < _quantiles.length; i++){
            retval[i] = invCDF(i, cumulativeProbability);
        }
        return retval;
    }

    public double[] invCDF(double[] quantiles, double[] cumulativeProbabilities) {
        computeRealizedDistributionSpace(quantiles);
        double[] retval = new double[quantiles.length];
        for(int i = 0; i < quantiles.length; i++){
            // Pairs the i-th probability with the i-th quantile instead of using one probability
            // for all.
            retval[i] = invCDF(i, cumulativeProbabilities[i]);
        }
        return retval;
    }

    private void computeRealizedDistributionSpace(double[] quantiles) {
        if(doesRealizationNeedToBeRecomputed(quantiles)){
            _quantiles = quantiles;
            _realizedDistributionSpace = new double[_quantiles.length][_distributions.size()];
            // A pool sized to _numThreads is created for each recompute and shut down in finally.
            ForkJoinPool myPool = new ForkJoinPool(_numThreads);
            try {
                // Each parallel task writes only its own row, so rows need no locking; get blocks
                // until every row is filled.
                myPool.submit(() -> {
                    IntStream.range(0, _quantiles.length).
                            parallel().
                            forEach(i -> {
                                _realizedDistributionSpace[i] = _distributions.getVerticalCrossDistributionSample(_quantiles[i]);
                            });
                }).get();
            } catch (InterruptedException | ExecutionException e) {
                Logger.getLogger(FixedSizeBootstrap.class.getName()).log(Level.SEVERE, "Bootstrap failed!", e);
                // The unfinished rows are dropped, so a later call computes them again.
                _realizedDistributionSpace = null;
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                throw new IllegalStateException("Bootstrap failed!", e);
            } finally {
                myPool.shutdown();
            }
        }
    }

    private boolean doesRealizationNeedToBeRecomputed(double[] quantiles) {
        boolean retval = false;
        if(_realizedDistributionSpace != null && _quantiles != null){
            retval = areArraysInconsistent(_quantiles, quantiles);
        } else{
            retval = true;
        }
        return retval;
    }

    private boolean areArraysInconsistent(double[] existing, double[] incoming){
        boolean retval = false;
        if(existing.length == incoming.length){
            for(int i = 0; i < existing.length; i++){
                // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, unlike ==.
                if(Double.compare(existing[i], incoming[i]) != 0){
                    retval = true;
                    break;
                }
            }
        } else{
            retval = true;
        }
        return retval;
    }

    public double[] getCDF(double[] quantiles, double[] values) {
        computeRealizedDistributionSpace(quantiles);
        double[] retval = new double[_quantiles.length];
        for(int i = 0; i < _quantiles.length; i++){
            for(int j = 0; j < _realizedDistributionSpace[i].length; j++){
                // Example: 430 of 1000 realized values at or below values[i] give 0.43.
                if(_realizedDistributionSpace[i][j] <= values[i]){
                    retval[i] += 1.0;
                }
            }
            retval[i] /= _realizedDistributionSpace[i].length;
        }
        return retval;
    }

    private double invCDF(int quantileIndex, double cumulativeProbability) {
        // Picks the element at position round(p*n), which is the empirical quantile provided the
        // row is in ascending order. Example: n = 1000 and p = 0.95 give 950; p = 1.0 gives 1000,
        // clamped to 999; a negative p clamps to 0.
        int index = (int) Math.round(cumulativeProbability * _realizedDistributionSpace[quantileIndex].length);
        if(index >= _realizedDistributionSpace[quantileIndex].length){
            index = _realizedDistributionSpace[quantileIndex].length - 1;
        } else if(index < 0){
            index = 0;
        }
        return _realizedDistributionSpace[quantileIndex][index];
    }
    
    public double[] computeCrossDistributionSkewness(double[] quantiles){
        computeRealizedDistributionSpace(quantiles);
        double[] retval = new double[_quantiles.length];
        for(int k = 0; k < _quantiles.length; k++){
            retval[k] = skewness(_realizedDistributionSpace[k]);
        }
        return retval;
    }
    
    private double skewness(double[] data){
        double mean = 0.0;
        for (double v : data) {
            mean += v;
        }
        mean /= data.length;
        int n = data.length;
        double s2 = 0;
        double s3 = 0;
        for (double v : data) {
            double xm = v - mean;
            s2 += xm * xm;
            s3 += xm * xm * xm;
        }

        // Population moments m2 and m3 give g = m3 / m2^1.5, and the factor sqrt(n(n-1))/(n-2)
        // adjusts it for sample size, about 1.015 for n = 100. This needs n of at least 3, since n
        // = 2 makes the divisor zero.
        double m2 = s2 / n;
        double m3 = s3 / n;
        double g = m3 / (Math.pow(m2, 3./2.));
        double a = Math.sqrt(n) * Math.sqrt(n - 1);
        double b = n - 2.0;
        return a / b * g;
    }
}
