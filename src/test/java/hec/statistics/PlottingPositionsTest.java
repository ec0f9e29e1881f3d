package hec.statistics;

import static org.junit.Assert.assertEquals;

import hec.statistics.PlottingPositions.StandardPlottingPosition;

import org.junit.Test;

/**
 * Plotting positions.
 */
public class PlottingPositionsTest {

    @Test
    public void standardAndCustomPlottingPositions() {
        assertEquals(0.1, new PlottingPositions(StandardPlottingPosition.WEIBULL).computePlottingPosition(1, 9), 1e-15);
        assertEquals(0.5 / 9, PlottingPositions.computePlottingPosition(1, 9, StandardPlottingPosition.HAZEN), 1e-15);
        assertEquals(0.7 / 9.4, new PlottingPositions(StandardPlottingPosition.MEDIAN).computePlottingPosition(1, 9), 1e-15);
        PlottingPositions custom = new PlottingPositions(0.4, 0.4);
        assertEquals(2.6 / 9.2, custom.computePlottingPosition(3, 9), 1e-15);
        // A standard type keeps its own a and b whatever is set.
        PlottingPositions weibull = new PlottingPositions(StandardPlottingPosition.WEIBULL);
        weibull.setA(0.5);
        assertEquals(0.0, weibull.getA(), 0.0);
    }

    @Test
    public void outliersWeightTheRanksAboveThem() {
        PlottingPositions weibull = new PlottingPositions(StandardPlottingPosition.WEIBULL);
        // Weight 2 with one outlier turns rank 3 into 2 * 3 - (2 - 1) * 1.5 = 4.5.
        assertEquals(4.5 / 10, weibull.computePlottingPosition(1, 2.0, 3, 9), 1e-15);
        // Ranks within the outliers, and weights that are not valid numbers, stay as they are.
        assertEquals(1.0 / 10, weibull.computePlottingPosition(1, 2.0, 1, 9), 1e-15);
        assertEquals(3.0 / 10, weibull.computePlottingPosition(1, Double.NaN, 3, 9), 1e-15);
    }

    @Test(expected = IllegalArgumentException.class)
    public void aAndBMustLieBetweenZeroAndOne() {
        PlottingPositions.computePlottingPosition(1, 9, 1.5, 0.0);
    }
}
