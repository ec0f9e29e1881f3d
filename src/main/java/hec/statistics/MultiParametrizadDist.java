/*
 * Declares a distribution with two alternative parameter sets, each with its own setter, getter
 * and names. The active set is chosen by name or by number, and the two constants give the names
 * "Logarithmic" and "Linear". getActiveParams and getActiveParamNames then return the chosen set.
 */
package hec.statistics;

public interface MultiParametrizadDist {

    /** Flag for selecting Logarithmic parametrization */
    public static final String Parametrization1 = "Logarithmic";

    /** Flag for selecting Linear parametrization */
    public static final String Parametrization2 = "Linear";

    public void setParametrizationName(String name) ;

    public String getParametrizationName();

    public void setParametrizationNumber(int number) ;

    public int getParametrizationNumber();

    public double[] getActiveParams();

    public String[] getActiveParamNames();

    public void setParams1( double[] params );

    public double[] getParams1();

    public String[] getParamNames1();

    public void setParams2( double[] params );

    public double[] getParams2();

    public String[] getParamNames2() ;


}
