package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Arrays;

import mil.army.welsatra.hec.metadata.constants.NumericalConstants;

/**
 * Gamma distribution translated by shift. Shape and scale are inherited, and PDF and CDF evaluate
 * the base gamma at value - shift.
 */
public class ShiftedGammaDist extends GammaDist {
    private GammaDist _encapsulatedDist;
    private double _shift;

    /**
     * Default constructor.
     */
    public ShiftedGammaDist() {
        this(0.0);
    }

    /**
     * Constructor.
     *
     * @param shift Shift parameter of the Gamma curve.
     */
    public ShiftedGammaDist(double shift) {
        _encapsulatedDist = new GammaDist();
        setShift(shift);
    }

    /**
     * Constructor.
     *
     * @param shape Shape parameter of the Gamma curve.
     * @param scale Scale parameter of the Gamma curve.
     * @param shift Shift parameter of the Gamma curve.
     */
    public ShiftedGammaDist(double shape, double scale, double shift) {
        super(shape, scale);
        _encapsulatedDist = new GammaDist();
        setShift(shift);
    }

    /**
     * Constructor.
     *
     * @param sample Sample from which to construct the function.
     */
    public ShiftedGammaDist(double[] sample) {
        _encapsulatedDist = new GammaDist();
        fitSampleData(sample);
    }

    /**
     * Constructor.
     *
     * @param sample Sample from which to construct the function.
     * @param method The method of quantile estimation to use.
     */
    public ShiftedGammaDist(double[] sample, AbstractContDist.FittingMethod method) {
        _encapsulatedDist = new GammaDist();
        fitSampleData(sample, method);
    }

    /**
     * This method uses the method of product moments to determine the parameters from a
     * sample.  It determines the values by solving for the parameters explicitly.
     *
     * @param pm The product moments
     * @return true if the function is well defined in this case
     */
    public boolean fitSampleData(ProductMoments pm) {
        // Moment estimates are shape = 4/skew², scale = stDv·skew/2 and shift = mean -
        // 2·stDv/skew. Example: mean 10, stDv 2 and skew 1 give shape 4, scale 1 and shift 6, and
        // 6 + 4·1 recovers the mean.
        double shape = 4.0 / (pm.getSkew() * pm.getSkew());
        double scale = 0.5 * pm.getStDv() * pm.getSkew();

        // Negative or zero skew puts scale below the threshold. A NaN skew reaches the else branch
        // instead, which is why the return checks for NaN.
        if (shape < 1e-5 || scale < 1e-5) {
            setShape(Double.NaN);
            setScale(Double.NaN);
            setShift(Double.NaN);
            return false;
        } else {
            setShape(shape);
            setScale(scale);
            setShift(pm.getMean() - 2.0 * pm.getStDv() / pm.getSkew());
            return !Double.isNaN(shape);
        }

    }

    public boolean fitSampleData(LinearMoments lm) {
        final double sqrtPi = 1.772453850905516;
        if (!(lm.getL2() <= 1e-5) && !(lm.getT3() <= 1e-4)) {
            EquationSolverNewton solverShapeL = new EquationSolverNewton() {
                @Override
                public double f(double x) {
                    if (x == 0.0) {
                        return 1.0;
                    }
                    // This is the gamma L-skewness as a function of shape, and Newton drives it to
                    // the sample T3. At x = 0 the function returns 1 instead of evaluating the
                    // beta function.
                    return 6.0 * SpecialFunctions.regIncompleteBeta(x, 2.0*x, 0.3333333333333333) - 3.0;
                }
            };

            // The starting shape is 0.4·(1/T3 - 1)^(1/0.6). Example: T3 = 0.2 gives 0.4·4^1.667 ≈
            // 4.0. T3 = 1 gives 0, and T3 above 1 gives NaN.
            double shapeGuess = Math.exp(Math.log(1.0 / lm.getT3() - 1.0) / 0.6 + Math.log(0.4));
            // Clamped to [1e-10, 100] and rising as 10^(-11 + 2.71·log10(guess)). A guess of 10
            // gives about 5e-9, and a guess of 1 or less gives 1e-10.
            double dx = Math.max(1.0E-10, Math.min(100.0, Math.pow(10.0, -11.0 + Math.log10(shapeGuess) * 2.71)));
            this.setShape(solverShapeL.newton(lm.getT3(), shapeGuess, 1.0E-10, 100, dx));
            // Scale = L2·√π·Γ(shape)/Γ(shape + ½), computed through logGamma so that large shapes
            // do not overflow. It reads the shape just set, and the shift below reads this scale.
            this.setScale(lm.getL2() * sqrtPi * Math.exp(SpecialFunctions.logGamma(this.getShape()) - SpecialFunctions.logGamma(this.getShape() + 0.5)));
            // The mean of a shifted gamma is shift + shape·scale, so the shift comes from the
            // L-mean.
            this.setShift(lm.getL1() - this.getShape() * this.getScale());
            return !Double.isNaN(this.getShape());
        } else {
            this.setShape(Double.NaN);
            this.setScale(Double.NaN);
            this.setShift(Double.NaN);
            return false;
        }
    }

    /**
     * Set the shift parameter.
     */
    public void setShift(double shift) {
        _shift = shift;
    }

    /**
     * Return the shift parameter.
     */
    public double getShift() {
        return _shift;
    }

    public String getType() {
        return "ShiftedGamma";
    }

    /**
     * Interface method to get parameter value names.
     */
    public String[] getParamNames() {
        return new String[] {"Shape", "Scale", "Shift"};
    }

    /**
     * Interface method to get parameter values.
     */
    public double[] getParamVals() {
        return new double[] {getShape(), getScale(), getShift()};
    }

    /**
     * Interface method to set parameter values.
     */
    public void setParamVals(double[] vals) {
        // Values are taken in the order of getParamNames: shape, scale, shift.
        if (vals.length != getParamVals().length) {
            throw new IllegalArgumentException(
                    "Improper number of parameters for "
                            + this.getClass().getName()
                            + ". "
                            + vals.length
                            + " were provided but "
                            + getParamVals().length
                            + " were expected");
        }
        setShape(vals[0]);
        setScale(vals[1]);
        setShift(vals[2]);
    }


    public Object clone() {
        GammaDist clonedDist = (GammaDist) super.clone();
        return clonedDist;
    }

    /**
     * Sets fields to previously saved values.
     */
    public void read(BufferedReader reader) {
        try {
            String line;
            line = reader.readLine();
            while (line != null) {
                if (line.length() == 0) {
                    line = reader.readLine();
                    continue;
                }
                String type = StringUtil.getFirstToken(line, ":");
                String param = StringUtil.getSecondToken(line, ":");

                if (type.equals("ShiftedGammaDistEnd")) {
                    return;
                } else if (type.equals("Shape")) {
                    setShape(Double.parseDouble(param));
                } else if (type.equals("Scale")) {
                    setScale(Double.parseDouble(param));
                } else if (type.equals("Shift")) {
                    setShift(Double.parseDouble(param));
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            System.out.println("Failed to read ShiftedGammaDist Data.   " + e);
             e.printStackTrace();
        }
    }

    /**
     * Saves values of fields for later recreation.
     */
    public void write(BufferedWriter writer) {
        TextFile.writeLine(writer, "ShiftedGammaDistBegin");
        TextFile.writeLine(writer, "Shape:" + getShape());
        TextFile.writeLine(writer, "Scale:" + getScale());
        TextFile.writeLine(writer, "Shift:" + getShift());
        TextFile.writeLine(writer, "ShiftedGammaDistEnd");
    }


    /** Probability density for the given parameters */
    public double getPDF(double value) {
        return super.getPDF(value - _shift);
    }

    /** Cumulative probability for the given parameters. */
    public double getCDF(double value) {
        return super.getCDF(value - _shift);
    }

    /** Value corresponding to a specified cumulative probability. */
    public double invCDF(double p) {
        // The helper is synchronised only here, so it is refreshed from the current shape and
        // scale on every call.
        _encapsulatedDist.setShape(getShape());
        _encapsulatedDist.setScale(getScale());

        return _encapsulatedDist.invCDF(p) + _shift;
    }


    /**
     * Gamma log-likelihood of x - shift. Every sample must exceed the shift: one equal to it gives
     * a non-finite log term, and one below gives NaN. An empty sample yields 0.
     */
    public double getLogLikelihood(double[] sample) {
        double sumLog = 0.0;
        double sumX = 0.0;
        int n = sample.length;

        for (int i = 0; i < n; ++i) {
            sumLog += Math.log(sample[i] - getShift());
            sumX += sample[i] - getShift();
        }

        double retval =
                (getShape() - 1.0) * sumLog
                        - n * SpecialFunctions.logGamma(getShape())
                        - n * getShape() * Math.log(getScale())
                        - 1.0 / getScale() * sumX;
        return retval;
    }

    /**
     * Gradient of the log-likelihood in the order shape, scale, shift.
     */
    public double[] getLogLikelihoodJacobian(double[] sample) {
        double sumLog = 0.0;
        double sumX = 0.0;
        double sumInvX = 0.0;
        int n = sample.length;

        for (int i = 0; i < n; ++i) {
            sumLog += Math.log(sample[i] - getShift());
            sumX += sample[i] - getShift();
            sumInvX += 1.0 / (sample[i] - getShift());
        }

        return new double[] {
            sumLog - n * SpecialFunctions.digamma(getShape()) - n * Math.log(getScale()),
            -n * getShape() / getScale() + sumX / (getScale() * getScale()),
            -(getShape() - 1.0) * sumInvX + n / getScale()
        };
    }

    /**
     * Row-major 3x3 matrix in the order shape, scale, shift. Each entry is the negated second
     * derivative of the log-likelihood, so this is the Hessian of its negative. For example, dada
     * is +n·trigamma(shape).
     */
    public double[] getLogLikelihoodHessian(double[] sample) {
        double sumX = 0.0;
        double sumInvX = 0.0;
        double sumInvX2 = 0.0;
        int n = sample.length;

        for (int i = 0; i < n; ++i) {
            sumX += sample[i] - getShift();
            sumInvX += 1.0 / (sample[i] - getShift());
            sumInvX2 += 1.0 / ((sample[i] - getShift()) * (sample[i] - getShift()));
        }

        double dada = n * SpecialFunctions.trigamma(getShape());
        double dadb = n / getScale();
        double dads = sumInvX;
        double dbdb = -n * getShape() / (getScale() * getScale()) + 2.0 / (getScale() * getScale() * getScale()) * sumX;
        double dbds = n / (getScale() * getScale());
        double dsds = (getShape() - 1.0) * sumInvX2;

        return new double[] {dada, dadb, dads, dadb, dbdb, dbds, dads, dbds, dsds};
    }

    public boolean fitSampleData(MaximumLikelihood ml) {
        // Works on a copy because fitWithShift edits the array in place. The sample held by ml
        // stays unchanged.
        double[] gammaSample = Arrays.copyOf(ml.getSample(), ml.getSample().length);

        // The shift must stay below the smallest sample so that every x - shift is positive. An
        // empty sample throws at index 0.
        double shift = gammaSample[0];
        for (int i = 1; i < gammaSample.length; ++i) {
            if (gammaSample[i] < shift) {
                shift = gammaSample[i];
            }
        }

        if (!NumericalConstants.isValidValue(shift)) {
            return false;
        }
        // A zero minimum would make every relative offset zero, so shiftMax could never move below
        // it.
        if (shift == 0.0) {
            shift = 1.0e-16;
        }

        // Move the upper shift bound just below the sample minimum until a fit succeeds
        double shiftMax = shift - Math.abs(shift) * 1.0e-16;
        int i = 16;
        // A candidate that rounds back to the minimum is rejected without fitting. Each later
        // retry moves ten times farther below the minimum.
        while (Math.abs(shift - shiftMax) == 0.0 || !fitWithShift(gammaSample, shiftMax)) {
            shiftMax = shift - Math.abs(shift) * Math.pow(10.0, -i);
            --i;
        }

        // The last successful fitWithShift left the shiftMax parameters in this object. They and
        // their likelihood are kept as the fallback.
        double[] shiftMaxPars = getParamVals();
        double shiftMaxLikelihood = this.getLogLikelihood(ml.getSample());

        double dfdsShiftMax = dfds(shiftMax, gammaSample);
        ProductMoments pm = new ProductMoments(gammaSample);
        double shiftMin = pm.getMean() - 3.0 * pm.getStDv() / pm.getSkew();

        if (shiftMin >= shiftMax) {
            shiftMin = shiftMax - 2.0 * pm.getStDv() / pm.getSkew();
        }

        fitWithShift(gammaSample, shiftMin);
        double dfdsShiftMin = dfds(shiftMin, gammaSample);
        // Moves shiftMin by stDv/skew per step, refitting each time, until the derivative is
        // non-negative. Together with shiftMax this brackets a sign change.
        while (dfdsShiftMin < 0.0) {
            shiftMin -= pm.getStDv() / pm.getSkew();
            fitWithShift(gammaSample, shiftMin);
            dfdsShiftMin = dfds(shiftMin, gammaSample);
        }

        shift = biSearch(gammaSample, shiftMin, dfdsShiftMin, shiftMax, dfdsShiftMax, 1.0e-10);
        // Refit is needed because biSearch may return an endpoint rather than the midpoint it last
        // fitted.
        fitWithShift(gammaSample, shift);

        // The bisection result is kept only if its likelihood is at least that of the shiftMax
        // fit, so a NaN one, as where a negative skew puts shiftMin above the minimum, is not.
        if (!(getLogLikelihood(ml.getSample()) >= shiftMaxLikelihood)) {
            setParamVals(shiftMaxPars);
        }

        // Returns false only when the sample minimum is not a valid value.
        return true;
    }

    /**
     * Derivative of the log-likelihood with respect to shift, n/scale - (shape - 1)·Σ 1/(x -
     * shift), at the current shape and scale. Callers fit at that shift first. A positive value
     * means a larger shift raises the likelihood.
     */
    private double dfds(double shift, double[] gammaSample) {
        double sumInv = 0.0;

        for (int i = 0; i < gammaSample.length; ++i) {
            sumInv += 1.0 / (gammaSample[i] - shift);
        }

        return gammaSample.length / getScale() - (getShape() - 1.0) * sumInv;
    }

    /**
     * Bisection on the sign of dfds, with xMin on the positive side. Every midpoint refits this
     * object's parameters. It stops when the bracket or either half is narrower than tolX, or when
     * the derivative is not a valid value. It then picks xAvg, xMax or xMin by comparing
     * derivative magnitudes with fMin and fMax.
     */
    private double biSearch(double[] gammaSample, double xMin, double fMin, double xMax, double fMax, double tolX) {
        while(true) {
            double xAvg = 0.5 * (xMin + xMax);
            fitWithShift(gammaSample, xAvg);
            double fAvg = dfds(xAvg, gammaSample);
            if (xMax - xMin < tolX || xMax - xAvg < tolX || xAvg - xMin < tolX || !NumericalConstants.isValidValue(fAvg)) {
                if (NumericalConstants.isValidValue(fAvg) && Math.abs(fAvg) < fMin && Math.abs(fAvg) < Math.abs(fMax)) {
                    return xAvg;
                } else if (Math.abs(fMax) < fMin) {
                    return xMax;
                } else {
                    return xMin;
                }
            } else if (fAvg > 0.0) {
                xMin = xAvg;
                fMin = fAvg;
            } else {
                xMax = xAvg;
                fMax = fAvg;
            }
        }

    }

    /**
     * Fits an unshifted gamma to sample - shift by Newton maximum likelihood, then stores its
     * shape and scale together with shift. The array is shifted in place and shifted back before
     * returning. Parameters are stored even when the fit reports failure.
     */
    private boolean fitWithShift(double[] gammaSample, double shift) {
        for (int i = 0; i < gammaSample.length; ++i) {
            gammaSample[i] -= shift;
        }

        GammaDist dist = new GammaDist();
        boolean retval = dist.fitSampleData(new MaximumLikelihood(gammaSample, MaximumLikelihood.MinimizationMethod.NEWTON));
        setScale(dist.getScale());
        setShape(dist.getShape());
        setShift(shift);

        for (int i = 0; i < gammaSample.length; ++i) {
            gammaSample[i] += shift;
        }

        return retval;
    }
}
