/*
 * Checks the DistributionTypes factory. Every constant must build an instance of its declared
 * class. Fitting that instance through each of the four fitSampleData overloads must give exactly
 * the parameters of the matching getInstance overload. A second test checks that the shifted
 * log-normal, fitted by every FittingMethod to a sample drawn from a known distribution,
 * reproduces that sample's quantiles.
 */
package hec.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import hec.statistics.AbstractContDist.FittingMethod;

import java.util.function.Consumer;

import org.junit.Test;

/**
 * The distribution factory.
 */
public class DistributionTypesTest {

    /**
     * Each call builds a new instance, so every fit starts from an unfitted distribution.
     */
    private static double[] fitted(DistributionTypes type, Consumer<ContDist> fit) {
        ContDist dist = type.getInstance();
        fit.accept(dist);
        return dist.getParamVals();
    }

    @Test
    public void everyTypeBuildsItsClassAndFitsThroughEachOverload() {
        double[] sample = Samples.FLOWS;
        for (DistributionTypes type : DistributionTypes.values()) {
            ContDist dist = type.getInstance();
            assertSame(type.toString(), type.getDistClass(), dist.getClass());
            String name = type.toString();
            // A delta of 0.0 demands identical parameters, so the factory must take exactly the
            // same path as a direct fit.
            assertArrayEquals(name, fitted(type, d -> d.fitSampleData(sample)), type.getInstance(sample).getParamVals(), 0.0);
            // The overloads compared are the raw sample, its product moments, the sample with the
            // L-moment method, and its L-moments object.
            assertArrayEquals(name, fitted(type, d -> d.fitSampleData(new ProductMoments(sample))),
                type.getInstance(new ProductMoments(sample)).getParamVals(), 0.0);
            assertArrayEquals(name, fitted(type, d -> d.fitSampleData(sample, FittingMethod.LinearMoments)),
                type.getInstance(sample, FittingMethod.LinearMoments).getParamVals(), 0.0);
            assertArrayEquals(name, fitted(type, d -> d.fitSampleData(new LinearMoments(sample))),
                type.getInstance(new LinearMoments(sample)).getParamVals(), 0.0);
        }
        assertEquals("Shifted Ln-Normal", DistributionTypes.SHIFTEDLOGNORMAL.toString());
        assertEquals("(PM)", FittingMethod.getShortName(FittingMethod.ProductMoments));
        assertEquals("(MLE)", FittingMethod.getShortName(FittingMethod.MaximumLikelihood));
    }

    @Test
    public void shiftedLogNormalFitsReproduceTheSampleQuantiles() {
        ShiftedLogNormalDist source = new ShiftedLogNormalDist(9.5, 0.6, 8000);
        double[] sample = Samples.quantiles(source, 200);
        // Every fitting method must pass, including maximum likelihood.
        for (FittingMethod method : FittingMethod.values()) {
            ContDist dist = DistributionTypes.SHIFTEDLOGNORMAL.getInstance(sample, method);
            // Values 20, 100 and 180 of the sample lie at the probabilities 0.1025, 0.5025 and 0.9025.
            for (int i : new int[] {20, 100, 180}) {
                // Each fitted quantile must lie within 3% of the sample value it matches.
                assertEquals(method + " value " + i, sample[i], dist.invCDF((i + 0.5) / 200), 0.03 * sample[i]);
            }
        }
    }
}
