package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Chi-squared distribution with one parameter, the degrees of freedom, which the setter floors at
 * 1.
 */
public class ChiSqDist
        extends AbstractContDist {

    // Note that the chi-squared distribution is a special case of the gamma distribution

    private double          _dof;


//    ****************************************************************
//    Constructors
//    ****************************************************************

    public ChiSqDist() {
        this(1.0);
    }

    public ChiSqDist(double dof) {
        setDof(dof);
    }

//    ****************************************************************
//    Constructors from data
//    ****************************************************************

    public ChiSqDist(double[] sample) {
        fitSampleData(sample);
    }

    public ChiSqDist(double[] sample, FittingMethod method) {
        fitSampleData(sample, method);
    }


//    ****************************************************************
//    Related to fitting distribution
//    ****************************************************************

    /**
     * Fits the distribution to sample data
     * @param pm an instance of the ProductMoments class containing the sample mean and std dev.
     * @return true if a legal distribution could be fit to the sample
     */
    @Override
    public boolean fitSampleData(ProductMoments pm) {
        // The degrees of freedom equal the mean, so only the mean is used and the standard
        // deviation is ignored. A mean below 1 is rejected.
        if (pm.getMean() < 1.0) {
            // NaN passes the floor test unchanged; later evaluations then produce NaN through the
            // arithmetic.
            setDof(Double.NaN);
            return false;
        }
        setDof(pm.getMean());
        return true;
    }


    /**
     * Fits the distribution to sample data using L-Moments
     * @param lm an instance of the LinearMoments class containing the sample mean and L2
     * @return true if a legal distribution could be fit to the sample
     */
    @Override
    public boolean fitSampleData(LinearMoments lm) {

        if (lm.getL1() < 1.0) {
            setDof(Double.NaN);
            return false;
        }

        // the degrees of freedom equal the mean
        setDof(lm.getL1());

        return true;
    }


//    ****************************************************************
//    Get and set parameter values
//    ****************************************************************

// Dof
    public void setDof(double dof) {
        // Values at or below 1, including 0 and negatives, become 1, so degrees of freedom in (0,
        // 1) cannot be held.
        if (dof <= 1.0) {
            dof = 1.0;
        }
        _dof = dof;
    }

    public double getDof() {
        return _dof;
    }



//    ****************************************************************
//    DataOps
//    ****************************************************************

    @Override
    public String getType() {
        return "Chi-Squared";
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"DegFreedom"};
    }

    @Override
    public double[] getParamVals() {
        return new double[]{getDof()};
    }

    @Override
    public void setParamVals(double[] vals) {
        if (vals.length != getParamVals().length) {
            throw new IllegalArgumentException("Improper number of parameters for " + getClass().getName() +". " + vals.length +
                                               " were provided but " + getParamVals().length +" were expected");
        }
        setDof(vals[0]);
    }

    @Override
    public Object clone() {
        ChiSqDist clonedDist = (ChiSqDist)super.clone();
        return clonedDist;
    }

    @Override
    public void read(BufferedReader reader) {
        try {
            String type;
            String param;

            String line = reader.readLine();
            while (line != null) {
                if (line.length() == 0) {
                    line = reader.readLine();
                    continue;
                }
                type = StringUtil.getFirstToken(line, ":");
                param = StringUtil.getSecondToken(line, ":");

                if (type.equals("ChiSqDistEnd")) {
                    return;
                }

                // Only the Dof key is recognised; blank lines and other keys are skipped.
                if (type.equals("Dof")) {setDof(Double.parseDouble(param));}

                line = reader.readLine();
            }
        }
        catch (IOException e) {
            System.out.println("Failed to read ChiSqDist Data.   " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void write(BufferedWriter writer) {
        TextFile.writeLine(writer, "ChiSqDistBegin");
        TextFile.writeLine(writer, "Dof:" + getDof());
        TextFile.writeLine(writer, "ChiSqDistEnd");
    }


//    ****************************************************************
//    Evaluation Functions
//    ****************************************************************

    @Override
    public double getPDF(double value) {
        if (value <= 0.0) {
            return 0.0;
        }
        // The density is evaluated in log space to avoid overflow of x^(k/2-1) and of the gamma
        // function at large k. Example: k=2 gives 0.5*exp(-x/2).
        return Math.exp(-0.5 * value + (0.5 * _dof - 1.0) * Math.log(value) - 0.5 * _dof * Math.log(2.0) - SpecialFunctions.logGamma(0.5 * _dof));
    }

    @Override
    public double getCDF(double value) {
        if (value <= 0.0) {
            return 0.0;
        }
        // Regularized lower incomplete gamma at (k/2, x/2).
        return SpecialFunctions.regIncompleteGamma(0.5 * _dof, 0.5 * value);
    }

    @Override
    public double invCDF(double p) {
        if (p <= 0.0) {
            return 0.0;
        }
        if (p >= 1.0) {
            // The support is unbounded above, so full probability maps to infinity.
            return Double.POSITIVE_INFINITY;
        }

        // widen the upper bound until it brackets p, then search
        double xMin = 0.0;
        // Doubling from 1 brackets p. Example: dof=10, p=0.5 gives CDF(8)~0.37 and CDF(16)~0.90,
        // so the search runs on [0, 16]. After 100 doublings without a bracket the result is NaN.
        double xMax = 1.0;
        double pMax;
        for (int j=0; j<100; j++) {
            pMax = getCDF(xMax);
            if (pMax > p) {
                return invCDFNewtonBiSearch(p, xMin, xMax, 1.0e-12, 100);
            } else {
                xMax *= 2.0;
            }
        }
        return Double.NaN;
    }

}
