/*
 * Declares one operation that yields a double from two double inputs.
 */
package hec.statistics;

public interface UncertainDistributionCalculator {

    double evaluate(double dist, double value);
}
