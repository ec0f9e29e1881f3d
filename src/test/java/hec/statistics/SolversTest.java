/*
 * Each solver is exercised through an anonymous subclass that supplies only the objective f, plus
 * dfdx for the bracketed search. The first argument to newton and newtonBiSearch is the value f
 * must reach. Failures are seen only as NaN results, never as exceptions.
 */
package hec.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The equation solvers and minimizers the fits and inverse CDFs rest on, and the NaN they return
 * when they fail.
 */
public class SolversTest {

    /**
     * With f(x) = x * x, a target of 2 has root sqrt(2). A target of -1 has no real root, and a
     * start at 0 has slope 2 * 0 = 0.
     */
    private static EquationSolverNewton square() {
        return new EquationSolverNewton() {
            @Override
            public double f(double x) {
                return x * x;
            }
        };
    }

    @Test
    public void newtonFindsARootOrReturnsNaN() {
        assertEquals(Math.sqrt(2), square().newton(2.0, 1.0, 1e-12, 50), 1e-10);
        // The five-argument form is only required to land within 1e-6.
        assertEquals(Math.sqrt(2), square().newton(2.0, 1.0, 1e-12, 50, 1e-7), 1e-6);
        assertTrue(Double.isNaN(square().newton(-1.0, 1.0, 1e-12, 50)));
        // A zero slope at the guess stops the search.
        assertTrue(Double.isNaN(square().newton(2.0, 0.0, 1e-12, 50)));
    }

    @Test
    public void newtonBiSearchStaysInsideItsBracket() {
        // atan is bounded by pi/2, which makes it easy to build targets that Newton overshoots or
        // that cannot be reached at all.
        EquationSolverNewtonBiSearch atan = new EquationSolverNewtonBiSearch() {
            @Override
            public double f(double x) {
                return Math.atan(x);
            }

            @Override
            public double dfdx(double x) {
                return 1.0 / (1.0 + x * x);
            }
        };
        // Plain Newton from the middle of the bracket, 5, would leave it.
        assertEquals(Math.tan(0.5), atan.newtonBiSearch(0.5, -10.0, 20.0, 1e-12, 100), 1e-10);
        // atan(20) ≈ 1.52, so a target of 2 is never reached inside the bracket.
        assertTrue(Double.isNaN(atan.newtonBiSearch(2.0, -10.0, 20.0, 1e-12, 100)));
    }

    @Test
    public void minimizersFindTheMinimumOrReturnNaN() {
        double[][] bounds = {{-1.0, 0.0}, {3.0, 4.0}};
        FunctionMinimizer[] minimizers = {new EquationSolverMultiVariateNewton() {
            @Override
            public double f(double[] x) {
                // This is the same quadratic-plus-quartic objective in both minimizers. Its
                // Hessian [[2 + 0.12 x0^2, 1], [1, 4]] is positive definite, so there is one
                // minimum. Zero gradient gives x1 = -0.5 - x0 / 4 and 1.75 x0 + 0.04 x0^3 = 7.5,
                // so about x0 = 3.39 and x1 = -1.35.
                return Math.pow(x[0] - 3.5, 2) + 2 * Math.pow(x[1] + 0.5, 2) + x[0] * x[1] + Math.pow(x[0], 4) / 100;
            }
        }, new EquationSolverNelderMead() {
            @Override
            public double f(double[] x) {
                return Math.pow(x[0] - 3.5, 2) + 2 * Math.pow(x[1] + 0.5, 2) + x[0] * x[1] + Math.pow(x[0], 4) / 100;
            }
        }};
        for (FunctionMinimizer minimizer : minimizers) {
            double[] x = minimizer.minimize(bounds, 1e-12, 500);
            // The gradient vanishes at the minimum.
            assertEquals(0.0, 2 * (x[0] - 3.5) + x[1] + 4 * Math.pow(x[0], 3) / 100, 1e-4);
            assertEquals(0.0, 4 * (x[1] + 0.5) + x[0], 1e-4);
        }
        FunctionMinimizer nowhereFinite = new EquationSolverNelderMead() {
            @Override
            public double f(double[] x) {
                return Double.NaN;
            }
        };
        // JUnit's double array comparison treats NaN as equal to NaN, so this checks that every
        // coordinate is NaN.
        assertArrayEquals(new double[] {Double.NaN, Double.NaN}, nowhereFinite.minimize(bounds, 1e-9, 50), 0.0);
    }
}
