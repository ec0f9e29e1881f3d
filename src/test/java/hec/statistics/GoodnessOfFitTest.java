/*
 * Checks the goodness-of-fit statistics of the 40 flows against a normal distribution fitted to
 * them, and checks that the enum wrappers agree with the static methods. The static GoodnessOfFit
 * methods get an ascending copy built once per test instance. The enums get Samples.FLOWS in its
 * original order, so their matching results show they order the data themselves. The blacklist is
 * read from a system property that the second test sets and clears again.
 */
package hec.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Goodness-of-fit statistics of the flow record against its product-moment normal fit.
 * The expected values were computed independently.
 */
public class GoodnessOfFitTest {
    private final double[] sorted = sortedFlows();
    private final NormalDist normal = new NormalDist(Samples.FLOWS);

    private static double[] sortedFlows() {
        // Arrays.sort works in place, so cloning keeps the shared FLOWS array in its original
        // order for the enum calls and for other tests.
        double[] sorted = Samples.FLOWS.clone();
        Arrays.sort(sorted);
        return sorted;
    }

    @Test
    public void statistics() {
        assertEquals(0.19206111821693256, GoodnessOfFit.KolmogorovSmirnov(sorted, normal), 1e-9);
        // Eight equal-probability bins expect 5 values each and hold 0, 13, 5, 6, 3, 4, 4, 5.
        assertEquals(19.2, GoodnessOfFit.ChiSquared(sorted, normal), 1e-9);
        assertEquals(1.6865060255543227, GoodnessOfFit.AndersonDarling(sorted, normal), 1e-7);
        assertEquals(0.6746949982612733, GoodnessOfFit.AndersonDarlingRightTailWeighted(sorted, normal), 1e-7);
        assertEquals(973.800766863428, GoodnessOfFit.BayesianIC(sorted, normal), 1e-7);
        assertEquals(970.7473322795245, GoodnessOfFit.AkaikeIC(sorted, normal), 1e-7);
        // Too few values for the degrees of freedom, or an empty sample, give NaN.
        assertTrue(Double.isNaN(GoodnessOfFit.ChiSquared(Arrays.copyOf(sorted, 15), normal)));
        assertTrue(Double.isNaN(GoodnessOfFit.KolmogorovSmirnov(new double[0], normal)));
    }

    @Test
    public void testEnumsSortTheDataAndHonourTheBlacklist() {
        // Each GoodnessOfFittingTests constant must have a GoodnessOfFittingTestsStatistic
        // constant of the same name, or valueOf throws. The two must give bit-identical results,
        // since the tolerance is 0.
        for (GoodnessOfFittingTests test : GoodnessOfFittingTests.values()) {
            assertEquals(test.toString(), GoodnessOfFittingTestsStatistic.valueOf(test.name())
                .calculateGoodnessOfFittingTest(Samples.FLOWS, normal), test.calculateGoodnessOfFittingTest(Samples.FLOWS, normal), 0.0);
        }
        // Unsorted input here gives the same value the static method gave for the sorted copy.
        assertEquals(0.19206111821693256,
            GoodnessOfFittingTests.KOLMOGOROVSMIRNOV.calculateGoodnessOfFittingTest(Samples.FLOWS, normal), 1e-9);
        // The listed names differ in case from the constants, and the second is preceded by a
        // space, yet both are excluded. The expected array keeps the remaining constants in
        // declaration order.
        System.setProperty("GoodnessOfFittingTest.Blacklist", "chisquared, AkaikeIC");
        try {
            assertArrayEquals(new GoodnessOfFittingTests[] {GoodnessOfFittingTests.KOLMOGOROVSMIRNOV,
                GoodnessOfFittingTests.ANDERSONDARLING, GoodnessOfFittingTests.BAYESIANIC},
                GoodnessOfFittingTests.getNonBlackListedValues());
            assertEquals(3, GoodnessOfFittingTestsStatistic.getNonBlackListedValues().length);
        } finally {
            // Cleared in finally so that a failed assertion cannot leave the blacklist set for
            // later tests in the same JVM.
            System.clearProperty("GoodnessOfFittingTest.Blacklist");
        }
    }
}
