package hec.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * PDF, CDF and inverse CDF of every continuous distribution.
 */
public class DistributionFunctionsTest {

    /** Each constant of DistributionTypes, with shapes away from their special values. */
    private static List<ContDist> distributions() {
        List<ContDist> list = new ArrayList<>(Arrays.asList(new BetaDist(2.5, 4), new Beta4ParamDist(2, 3, 10, 20),
            new ChiSqDist(4.5), new EmpiricalDist(new double[] {0.0, 0.4, 0.8, 1.0}, new double[] {1, 3, 4, 9}),
            new ExponentialDist(3), new GammaDist(2.5, 3), new GevDist(10, 2, 0.2), new GevDist(10, 2, -0.2),
            new GenLogisticDist(10, 2, 0.2), new GenParetoDist(10, 2, 0.2), new GumbelDist(10, 2), new LogisticDist(10, 2),
            new NormalDist(10, 2), new NormalB17BDist(10, 2), new Pearson3Dist(10, 2, 0.7), new Pearson3Dist(10, 2, -0.7),
            new Pearson3B17BDist(10, 2, 0.7), new UnifDist(2, 6), new TriangDist(0, 1, 4), new LogLogisticDist(3, 4),
            new LogNormalDist(1, 0.5), new Log10NormalDist(2, 0.3), new LogPearson3Dist(2, 0.3, 0.5),
            new LogPearson3B17BDist(2, 0.3, -0.5), new ShiftedExponentialDist(3, 5), new ShiftedGammaDist(3, 2, 5),
            new ShiftedLogNormalDist(1, 0.5, 5), new KappaDist(10, 2, 0.1, 0.3), new KappaDist(10, 2, -0.1, -0.3),
            new HalfNormalDist(true), new HalfNormalDist(false), new Pearson3B17CDist(10, 2, 0.7),
            new Log10NormalB17BDist(2, 0.3)));
        CompositeDistribution composite = new CompositeDistribution();
        composite.setDistributionList(Arrays.asList(new NormalDist(10, 3), new GumbelDist(12, 2)));
        list.add(composite);
        return list;
    }

    @Test
    public void inverseCdfInvertsTheCdfAndThePdfIsItsSlope() {
        for (ContDist dist : distributions()) {
            String name = dist.getClass().getSimpleName() + Arrays.toString(dist.getParamVals());
            for (double p : new double[] {0.003, 0.2, 0.7, 0.995}) {
                double x = dist.invCDF(p);
                // The composite inverse stops within 1e-5 of p, the B17B CDFs within 2e-7.
                assertEquals(name + " p=" + p, p, dist.getCDF(x), 2e-5);
                double h = 1e-5 * Math.max(1.0, Math.abs(x));
                double slope = (dist.getCDF(x + h) - dist.getCDF(x - h)) / (2 * h);
                assertEquals(name + " pdf at p=" + p, slope, dist.getPDF(x), 1e-3 * slope);
            }
        }
    }

    @Test
    public void tablesPairValuesAndProbabilitiesByRank() {
        EmpiricalDist empirical = new EmpiricalDist(new double[] {0.9, 0.1, 0.5}, new double[] {9, 1, 5});
        assertEquals(0.3, empirical.getCDF(3.0), 1e-12);
        assertEquals(7.0, empirical.invCDF(0.7), 1e-12);
        // Mass 0.2 at 0, 0.4 spread over 0..10 and 0.4 at 10: mean 6, E[x^2] 160/3.
        EmpiricalDist spread = new EmpiricalDist(new double[] {0.2, 0.6}, new double[] {0, 10});
        assertEquals(Math.sqrt(160.0 / 3 - 36), spread.computeStDv(), 1e-12);
        // Between rows a table distribution returns the midpoint of the neighbouring values.
        TableDist table = new TableDist(new double[] {4, 3, 2, 1}, new double[] {1, 0.7, 0.3, 0});
        assertEquals(0.5, table.getCDF(2.5), 1e-12);
        assertEquals(0.4, table.getPDF(2.5), 1e-12);
        assertEquals(3.0, table.invCDF(0.7), 0.0);
        assertEquals(2.5, table.invCDF(0.5), 0.0);
        // The sample mean and standard deviation of a table do not depend on the order of the sample.
        assertEquals(TableDist.mean(new double[] {1, 2, 3}), TableDist.mean(new double[] {3, 1, 2}), 0.0);
        assertEquals(TableDist.stdv(new double[] {1, 2, 3}), TableDist.stdv(new double[] {3, 1, 2}), 0.0);
    }

    @Test
    public void boundsOfTheSupport() {
        assertEquals(Double.NEGATIVE_INFINITY, new NormalDist(10, 2).invCDF(0.0), 0.0);
        assertEquals(Double.POSITIVE_INFINITY, new GammaDist(2, 3).invCDF(1.0), 0.0);
        assertEquals(0.0, new GammaDist(2, 3).getPDF(-1.0), 0.0);
        // A GEV with positive shape is bounded above at loctn + scale / shape.
        assertEquals(20.0, new GevDist(10, 2, 0.2).invCDF(1.0), 1e-12);
        assertEquals(1.0, new GevDist(10, 2, 0.2).getCDF(25.0), 0.0);
        assertEquals(5.0, new ShiftedLogNormalDist(1, 0.5, 5).invCDF(0.0), 0.0);
        assertEquals(0.0, new ShiftedLogNormalDist(1, 0.5, 5).getPDF(4.0), 0.0);
        assertEquals(0.0, new Log10NormalDist(2, 0.3).getPDF(0.0), 0.0);
        assertEquals(0.0, new LogLogisticDist(3, 4).getPDF(0.0), 0.0);
        // The canonical parameters carry the sign of the skew in beta.
        Pearson3B17CDist pearson = new Pearson3B17CDist();
        pearson.setParameter(16, -0.5, 18);
        assertArrayEquals(new double[] {10, 2, -0.5}, pearson.getParamVals(), 1e-12);
    }
}
