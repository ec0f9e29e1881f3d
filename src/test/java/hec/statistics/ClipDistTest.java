/*
 * Checks each clip distribution after its ends are bounded: one end by value and the other by
 * probability. The clip data must fill in the other form of each bound, and the clipped CDF, PDF
 * and inverse CDF must be rescaled between those bounds. Further tests check that a cloned
 * distribution's clip follows the clone's own parameters, and how the clip parameters and summary
 * text list the bounds that are set.
 */
package hec.statistics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The clip distributions, bounded by value or by probability.
 */
public class ClipDistTest {

    private static ClipDist[] distributions() {
        // A fresh array on each call, so clip settings made by one test never reach another.
        return new ClipDist[] {new EmpiricalClipDist(new double[] {0.05, 0.25, 0.5, 0.75, 0.95}, new double[] {1, 3, 5, 7, 9}),
            new GammaClipDist(3, 2), new GevClipDist(10, 2, 0.1), new KappaClipDist(10, 2, 0.1, 0.3),
            new Log10NormalB17BClipDist(2, 0.3), new Log10NormalClipDist(2, 0.3), new LogNormalClipDist(2, 0.5),
            new LogPearson3ClipDist(2, 0.3, 0.4), new NormalB17BClipDist(10, 2), new NormalClipDist(10, 2),
            new Pearson3ClipDist(10, 2, 0.5), new ShiftedGammaClipDist(3, 2, 5), new TriangClipDist(0, 3, 10),
            new UnifClipDist(0, 10)};
    }

    @Test
    public void clippedDistributionIsRescaledBetweenItsBounds() {
        for (ClipDist dist : distributions()) {
            String name = dist.getClass().getSimpleName();
            // Both bounds are quantiles of the unclipped distribution, taken before clipping is
            // switched on.
            double lo = dist.invCDF(0.2);
            double hi = dist.invCDF(0.9);
            ClipData clip = dist.getClipData();
            clip.setMinClip(true);
            clip.setMaxClip(true);
            // The lower bound is set by value and the upper by probability, so each direction of
            // conversion is exercised.
            clip.setMinVal(lo);
            clip.setMaxProb(0.9);
            assertEquals(name, 0.2, clip.getMinProb(), 1e-6);
            assertEquals(name, hi, clip.getMaxVal(), 1e-6 * Math.abs(hi));
            // After clipping, probabilities 0 and 1 map onto the bounds themselves.
            assertEquals(name, lo, dist.invCDF(0.0), 1e-6 * Math.abs(lo));
            assertEquals(name, hi, dist.invCDF(1.0), 1e-6 * Math.abs(hi));
            // A point 0.1% beyond either bound must give exactly zero, not a small tail value.
            assertEquals(name, 0.0, dist.getCDF(lo - 1e-3 * Math.abs(lo)), 0.0);
            assertEquals(name, 0.0, dist.getPDF(hi + 1e-3 * Math.abs(hi)), 0.0);
            double x = dist.invCDF(0.4);
            assertEquals(name, 0.4, dist.getCDF(x), 1e-6);
            // A central difference with a step of 1e-5 of the clipped range, which the PDF must
            // match to 0.1%.
            double h = 1e-5 * (hi - lo);
            double slope = (dist.getCDF(x + h) - dist.getCDF(x - h)) / (2 * h);
            assertEquals(name + " pdf", slope, dist.getPDF(x), 1e-3 * slope);
        }
    }

    @Test
    public void aClonesClipFollowsTheClonesParameters() {
        for (ClipDist dist : distributions()) {
            ClipDist copy = (ClipDist) ((AbstractContDist) dist).clone();
            double[] params = copy.getParamVals();
            for (int i = 0; i < params.length; i++) {
                // Every parameter is scaled by 1.1, so the clone no longer matches the original.
                params[i] *= 1.1;
            }
            copy.setParamVals(params);
            double x = copy.invCDF(0.3);
            copy.getClipData().setMinClip(true);
            // The probability is set after the new parameters, so the derived minimum value must
            // be the clone's 0.3 quantile x.
            copy.getClipData().setMinProb(0.3);
            assertEquals(dist.getClass().getSimpleName(), x, copy.getClipData().getMinVal(), 1e-9 * Math.abs(x));
        }
    }

    @Test
    public void clipParametersListOnlyTheBoundsThatAreSet() {
        NormalClipDist dist = new NormalClipDist(10, 2);
        assertEquals("No clipping", dist.getSummaryClip("%.2f"));
        dist.getClipData().setMaxClip(true);
        dist.getClipData().setMaxProb(0.99);
        // Only the maximum is switched on, so only one clip parameter is listed.
        assertEquals(1, dist.getClipParamNames().length);
        assertEquals(10 + 2 * 2.326348, dist.getClipParamVals()[0], 1e-5);
        // 10 + 2 * 2.326348 = 14.65 with format %.2f, and 1 - 0.99 is shown as 1%.
        assertEquals("Max=14.65(1%)", dist.getSummaryClip("%.2f"));
    }
}
