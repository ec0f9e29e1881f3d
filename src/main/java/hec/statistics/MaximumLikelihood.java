/*
 * Bundles a sample array with the minimization method to use when fitting a distribution by
 * maximum likelihood.
 */
package hec.statistics;

public class MaximumLikelihood {
    double[] _sample;

    public enum MinimizationMethod {SIMPLEX, NEWTON};

    private MinimizationMethod _method = MinimizationMethod.NEWTON;

    public MaximumLikelihood(double[] sample, MinimizationMethod method){
         // The array is kept by reference, so later changes to the caller's array show through
         // getSample.
         _sample = sample;
        _method = method;
    }

    public double[] getSample(){
        return _sample;
    }

    public MinimizationMethod getMinimizationMethod(){
        return _method;
    }

    public void setMinimizationMethod(MinimizationMethod method){
        _method = method;
    }
}
