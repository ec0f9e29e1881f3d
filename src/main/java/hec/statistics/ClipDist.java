/*
 * Declares a continuous distribution carrying a ClipData, exposing its clip parameter names,
 * values and a formatted clipping summary.
 */
package hec.statistics;

public interface ClipDist
        extends ContDist {

    ClipData getClipData();

    @Override
    public double getPDF(double value);

    @Override
    public double getCDF(double value);

    @Override
    public double invCDF(double p);

    public String[] getClipParamNames();

    public double[] getClipParamVals();

    public String getSummaryClip(String format);

}
