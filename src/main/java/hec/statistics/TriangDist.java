package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Arrays;

/**
 * TriangDist is a triangular distribution
 */
public class TriangDist extends AbstractContDist {

    private double _left;
    private double _peak;
    private double _right;

    public TriangDist() {
        this(-1.0, 0.0, 1.0);
    }

    /**
     * Inputs out of order are clamped onto the peak rather than rejected, e.g. (2, 1, 3) becomes
     * (1, 1, 3) and (0, 5, 3) becomes (0, 5, 5).
     */
    public TriangDist(double left, double peak, double right) {
        if (left > peak) { // for the distribution's sake
            left = peak;
        }
        if (peak > right) { // for the distribution's sake
            right = peak;
        }
        _left = left;
        _peak = peak;
        _right = right;
    }

    public TriangDist(double[] sample) {
        fitSampleData(sample);
    }

    public TriangDist(double[] sample, FittingMethod method) {
        fitSampleData(sample, method);
    }

    // Fitting methods.
    /**
     * Fits a triangular distribution with minimum = l, peak = p, maximum = r to
     * the provided data, using the product moments method. Returns false if
     * the standard deviation is not positive.
     * @param pm read-only product moments about which to base the fit
     * @return false if the fitting was unsuccessful
     */
    public boolean fitSampleData(ProductMoments pm) {
        // On failure all three parameters become NaN, so later PDF and CDF calls return NaN
        // instead of using stale values.
        if (pm.getStDv() <= 0.0) {
            setLeft(Double.NaN);
            setPeak(Double.NaN);
            setRight(Double.NaN);
            return false;
        }
        double sqrt2 = Math.sqrt(2.0);
        double sqrt3 = Math.sqrt(3.0);
        // A triangular distribution's skew lies within plus or minus 2*sqrt(2)/5, about 0.566, so
        // a3 is within plus or minus 2*sqrt(2). Larger skews are clamped to that limit, which also
        // keeps the square root argument nonnegative.
        double a3 = -5.0 * pm.getSkew();
        double b3;
        if (8.0 - a3 * a3 < 0.0) {
            a3 = Math.signum(a3) * 2.0 * sqrt2;
            b3 = 0.0;
        } else {
            b3 = Math.sqrt(8.0 - a3 * a3);
        }
        // Worked check for skew 0: a3 = 0 and angle = pi/2, so aa = 0.866 and bb = 0.5. That gives
        // left = mean - sqrt(6)*stdev, peak = mean, and right = mean + sqrt(6)*stdev.
        double angle = Math.atan2(b3, a3);
        double aa = Math.cos(angle / 3.0);
        double bb = Math.sin(angle / 3.0);
        setLeft(pm.getMean() - 2.0 * sqrt2 * pm.getStDv() * aa);
        setPeak(pm.getMean() + sqrt2 * pm.getStDv() * (aa - sqrt3 * bb));
        setRight(pm.getMean() + sqrt2 * pm.getStDv() * (aa + sqrt3 * bb));
        return true;
    }

    /**
     * Fits a triangular distribution with minimum = l, peak = p, maximum = r to
     * the provided data, using the L-moments method. Returns false if the
     * L-scale is not positive.
     * @param lm read-only L-moments about which to base the fit
     * @return false if the fitting was unsuccessful
     */
    public boolean fitSampleData(LinearMoments lm) {
        if (lm.getL2() <= 0.0) {
            setLeft(Double.NaN);
            setPeak(Double.NaN);
            setRight(Double.NaN);
            return false;
        }
        double sqrt3 = Math.sqrt(3.0);
        // qTerm is clamped to [-1, 1] because at |q| = 1 the radicand below is exactly 970299 -
        // 968598 - 1701 = 0. Any wider value makes it negative.
        double qTerm = Math.min(Math.max(-7.0 * lm.getT3(), -1.0), 1.0);
        double q2Term = qTerm * qTerm;
        double q4Term = q2Term * q2Term;
        double a3 = qTerm * (q2Term + 999.0);
        double b3 = Math.sqrt(970299.0 - 968598.0 * q2Term - 1701.0 * q4Term);
        double angle = Math.atan2(b3, a3);
        double aa = Math.cos(angle / 3.0);
        double bb = Math.sin(angle / 3.0);
        // p is the peak's position as a fraction of the width and s is the width: peak - left =
        // s*p and right - left = s. For t3 = 0, p = 0.5 and s = 15*L2/1.75.
        double p = (9.0 - qTerm + Math.sqrt(q2Term + 99.0) * (aa - sqrt3 * bb)) / 18.0;
        double s = 15.0 * lm.getL2() / (p * p - p + 2.0);
        setLeft(lm.getL1() - s * (1.0 + p) / 3.0);
        setPeak(lm.getL1() - s * (1.0 - 2.0 * p) / 3.0);
        setRight(lm.getL1() + s * (2.0 - p) / 3.0);
        return true;
    }

    /**
     * Fits a triangular distribution with minimum = l, peak = p, maximum = r to
     * the provided maximum likelihood sample
     * @param ml read-only MaximumLikelihood that has the sample in it
     * @return true
     */
    public boolean fitSampleData(MaximumLikelihood ml) {
        // The sample is copied before sorting so the caller's array keeps its order.
        final double[] data = Arrays.copyOf(ml.getSample(), ml.getSample().length);
        Arrays.sort(data);

        // default initial parameter guesses
        double eps = 1.0 / data.length; // for convenience
        setLeft(data[0] - eps);
        setPeak((data[0] + data[data.length - 1]) / 2.0);
        setRight(data[data.length - 1] + eps);

        // general optimization and fine tuning iteration
        double l = getLogLikelihood(data);
        double oldL = l;
        fitPeak(ml.getSample(), eps);
        while (true) {
            // left bound
            double[] jac = getLogLikelihoodJacobian(data);
            // A negative left derivative means the left bound should move further out. Each pass
            // steps out by the current peak-to-left distance, which grows, until the sign flips
            // and a root is bracketed.
            if (jac[0] < 0.0) {
                double leftMax = getLeft();
                double leftMin = 0.0;
                while (jac[0] < 0.0) {
                    leftMin = leftMax - (getPeak() - getLeft());
                    setLeft(leftMin);
                    jac = getLogLikelihoodJacobian(data);
                }
                // f() sets the left bound as a side effect, so after the search the field holds
                // the last value bisection tried.
                EquationSolverBiSearch biSearch = new EquationSolverBiSearch() {
                    public double f(double x) {
                        TriangDist.this.setLeft(x);
                        double[] jac = TriangDist.this.getLogLikelihoodJacobian(data);
                        return jac[0];
                    }
                };
                biSearch.biSearch(0.0, leftMin, leftMax, 1.0e-8);
            }

            // right bound
            jac = getLogLikelihoodJacobian(data);
            // This mirrors the left-bound search: it steps right by the right-to-peak distance
            // until the derivative is no longer positive, then bisects.
            if (jac[2] > 0.0) {
                double rightMin = getRight();
                double rightMax = 0.0;
                while (jac[2] > 0.0) {
                    rightMax = rightMin + (getRight() - getPeak());
                    setRight(rightMax);
                    jac = getLogLikelihoodJacobian(data);
                }
                EquationSolverBiSearch biSearch = new EquationSolverBiSearch() {
                    public double f(double x) {
                        TriangDist.this.setRight(x);
                        double[] jac = TriangDist.this.getLogLikelihoodJacobian(data);
                        return jac[2];
                    }
                };
                biSearch.biSearch(0.0, rightMin, rightMax, 1.0e-8);
            }

            // peak
            fitPeak(ml.getSample(), eps);

            // check for convergence--are we close to using all derivative information?
            jac = getLogLikelihoodJacobian(data);
            // Convergence here means the sum of the three gradient components is within eps.
            double sum = 0.0;
            for (int i = 0; i < jac.length; i++) {
                sum += jac[i];
            }
            if (Math.abs(sum) < eps) {
                break;
            }

            // Newton step for bounds
            double[] hess = getLogLikelihoodHessian(data);
            // The bounds stay at least 1e-5 outside the data extremes, so log(x - left) and
            // log(right - x) stay finite.
            if (getLeft() + jac[0] / hess[0] < data[0] - 1.0e-05) {
                setLeft(getLeft() + jac[0] / hess[0]);
            } else {
                setLeft(data[0] - 1.0e-05);
            }
            if (getRight() + jac[2] / hess[8] > data[data.length - 1] + 1.0e-05) {
                setRight(getRight() + jac[2] / hess[8]);
            } else {
                setRight(data[data.length - 1] + 1.0e-05);
            }
            // in case of roundoff error, ensure peak is somewhere between left and right, or it loses its "likelihoodness"
            if (getRight() <= getPeak()) {
                setPeak(getRight() - 0.001);
            } else if (getPeak() <= getLeft()) {
                setPeak(getLeft() + 0.001);
            }
            double lNew = getLogLikelihood(data);
            // The loop stops when the likelihood changes by less than 1/n from either of the last
            // two iterations, which also ends a two-step oscillation.
            if (Math.abs(l - lNew) < 1.0 / ml.getSample().length || Math.abs(oldL - lNew) < 1.0 / ml.getSample().length) {
                break;
            }
            oldL = l;
            l = lNew;
        }
        return true;
    }

    /**
     * Helper method. This iterates a simple one-dimensional fixed-point method
     * for the peak. Assumes left and right are already set.
     * @param sample a maximum likelihood sample
     * @param eps an epsilon for convergence
     */
    private void fitPeak(double[] sample, double eps) {
        double lastIterPeak = Double.MAX_VALUE;
        int n = sample.length;
        int maxIter = 10000; // just always iterate at most this many times to prevent infinite loops
        for (int iter = 0; iter < maxIter; iter++) {
            double nl = 0.0; // number less than peak
            double nr = 0.0; // number greater than peak
            for (int i = 0; i < n; i++) {
                if (sample[i] < getPeak()) {
                    ++nl;
                } else {
                    ++nr;
                }
            }
            // If every sample falls on one side, the peak is put eps inside the bound on the other
            // side and the iteration stops.
            if (nr == 0 || nl == 0) {
                if (nr == 0) {
                    setPeak(getRight() - eps);
                } else {
                    setPeak(getLeft() + eps);
                }
                break;
            }
            double newPeak = 2 * getPeak() - (nl * getRight() + nr * getLeft()) / (nr + nl);
            // The second test catches a two-cycle where the peak jumps back and forth across a
            // sample value.
            if (Math.abs(newPeak - getPeak()) < eps || Math.abs(lastIterPeak - newPeak) < eps) { // checks for regions where midpoint oscillates over a discontinuity
                setPeak(newPeak);
                break;
            }
            lastIterPeak = getPeak();
            setPeak(newPeak);
        }
    }
    // <editor-fold defaultstate="collapsed" desc="Auto-generated code for properties.">

    //min
    /**
     * Sets the minimum for a triangular distribution
     */
    public void setLeft(double left) {
        _left = left;
    }

    /**
     * Returns the minimum for a triangular distribution
     */
    public double getLeft() {
        return _left;
    }

    //peak
    /**
     * Sets the apex for a triangular distribution
     */
    public void setPeak(double peak) {
        _peak = peak;
    }

    /**
     * Returns the apex for a triangular distribution
     */
    public double getPeak() {
        return _peak;
    }

    //max
    /**
     * Sets the maximum for a triangular distribution
     */
    public void setRight(double right) {
        _right = right;
    }

    /**
     * Returns the maximum for a triangular distribution
     */
    public double getRight() {
        return _right;
    }

    // </editor-fold>
    /** Returns "Triangular" */
    public String getType() {
        return "Triangular";    // should not be localized
    }

    public String[] getParamNames() {
        return new String[]{
                    "Left", "Peak", "Right"
                };
    }

    public double[] getParamVals() {
        return new double[]{
                    getLeft(), getPeak(), getRight()
                };
    }

    public void setParamVals(double[] vals) {
        if (vals.length != getParamVals().length) {
            throw new IllegalArgumentException("Improper number of parameters for " + getClass().getName() + ". "
                    + vals.length + " were provided but " + getParamVals().length + " were expected");
        }
        setLeft(vals[0]);
        setPeak(vals[1]);
        setRight(vals[2]);
    }

    // Cloning
    public Object clone() {
        // Only primitive fields are added here, so no extra copying is needed after the inherited
        // clone.
        TriangDist clonedDist = (TriangDist) super.clone();
        return clonedDist;
    }

    /**
     * This reads up to the "TriangDistEnd" line. Unknown keys, including the "TriangDistBegin"
     * header, are ignored. A malformed number throws NumberFormatException, which is not caught.
     */
    public void read(BufferedReader reader) {
        try {
            String line = reader.readLine();
            while (line != null) {
                //Ignore blank lines.
                if (line.length() == 0) {
                    line = reader.readLine();
                    continue;
                }
                //Parse into "Type" and "Param"
                String type = StringUtil.getFirstToken(line, ":");
                String param = StringUtil.getSecondToken(line, ":");

                //If we reach the end, get out.
                if (type.equals("TriangDistEnd")) {
                    return;
                } else if (type.equals("Left")) {
                    setLeft(Double.parseDouble(param));
                } else if (type.equals("Peak")) {
                    setPeak(Double.parseDouble(param));
                } else if (type.equals("Right")) {
                    setRight(Double.parseDouble(param));
                }

                //Read next line
                line = reader.readLine();
            }
        } catch (IOException e) {
            System.out.println("Failed to read TriangDist Data.   " + e);
            e.printStackTrace();
        }
    }

    public void write(BufferedWriter writer) {
        TextFile.writeLine(writer, "TriangDistBegin");
        TextFile.writeLine(writer, "Left:" + getLeft());
        TextFile.writeLine(writer, "Peak:" + getPeak());
        TextFile.writeLine(writer, "Right:" + getRight());
        TextFile.writeLine(writer, "TriangDistEnd");
    }

    // PDF, CDF, and inverse CDF
    public double getPDF(double value) {
        // The density is 0 at or outside the bounds, and its height at the peak is 2/(right -
        // left). Example with (0, 1, 4): PDF(1) = 2*1/1/4 = 0.5.
        if (value <= _left) return 0.0; // from the right, it's continuous, so returning zero, we're approaching it from the right
        if (value >= _right) return 0.0; // we're approaching from the left, but since it's continuous, either 0.0, or an arbitrary value is "good practice"
        if (value < _peak) {
            return 2.0 * (value - _left) / (_peak - _left) / (_right - _left);
        } else { // value >= _peak
            return 2.0 * (_right - value) / (_right - _peak) / (_right - _left);
        }
    }

    public double getCDF(double value) {
        if (value <= _left) return 0.0;
        if (value >= _right) return 1.0;
        if (value < _peak) {
            return (value - _left) * (value - _left) / (_peak - _left) / (_right - _left);
        } else { // value >= _peak
            return 1.0 - (_right - value) * (_right - value) / (_right - _peak) / (_right - _left);
        }
    }

    public double invCDF(double p) {
        if (p <= 0.0) return _left;
        if (p >= 1.0) return _right;
        // (peak - left)/(right - left) is the CDF at the peak. Example with (0, 1, 4): it is 0.25,
        // and p = 0.25 gives 0 + sqrt(0.25*4*1) = 1, the peak.
        if (p < (_peak - _left) / (_right - _left)) {
            return _left + Math.sqrt(p * (_right - _left) * (_peak - _left));
        } else { // p = F(p) = 1 - (right - x)^2/(right - peak)/(right - left), solve for x
            return _right - Math.sqrt((1.0 - p) * (_right - _left) * (_right - _peak));
        }
    }

    // Miscellaneous
    public double[][] getParamBounds(double[] data) {
        // This sorts the caller's array in place, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        Arrays.sort(data);
        // Row 0 holds lower bounds and row 1 upper bounds. Columns are left, peak and right.
        // Example with min 8 and max 20: left is [6, 8], peak [8, 20], right [20, 25].
        double[][] retval = new double[2][3];
        //left
        retval[0][0] = data[0] - Math.abs(data[0]) * 0.25;
        retval[1][0] = data[0];
        //right
        retval[0][2] = data[data.length - 1];
        retval[1][2] = data[data.length - 1] + Math.abs(data[data.length - 1]) * 0.25;
        // peak
        retval[0][1] = data[0];
        retval[1][1] = data[data.length - 1];
        return retval;
    }

    // ML stuff
    public double getLogLikelihood(double[] sample) {
        double nl = 0.0; // number less than peak
        double nr = 0.0; // number greater than peak
        double sumLnXL = 0.0; // sample[i] < peak
        double sumLnRX = 0.0; // sample[i] >= peak
        double retval = 0.0;
        int n = sample.length;
        for (int i = 0; i < n; i++) {
            // A sample exactly at the peak is counted on the right side. The Jacobian and Hessian
            // use the same split.
            if (sample[i] < getPeak()) {
                ++nl;
                // A sample at or outside a bound produces the log of a nonpositive number.
                sumLnXL += Math.log(sample[i] - getLeft());
            } else {
                ++nr;
                sumLnXL += Math.log(getRight() - sample[i]);
            }
        }
        retval = sample.length * Math.log(2.0)
                + sumLnXL - nl * Math.log(getPeak() - getLeft())
                + sumLnRX - nr * Math.log(getRight() - getPeak())
                - sample.length * Math.log(getRight() - getLeft());
        return retval;
    }

    public double[] getLogLikelihoodJacobian(double[] sample) {
        double nl = 0.0;
        double nr = 0.0;
        double sumXLInv = 0.0; // sample[i] < peak
        double sumRXInv = 0.0; // sample[i] >= peak
        int n = sample.length;
        for (int i = 0; i < n; i++) {
            if (sample[i] < getPeak()) {
                ++nl;
                sumXLInv += 1.0 / (sample[i] - getLeft());
            } else {
                ++nr;
                sumRXInv += 1.0 / (getRight() - sample[i]);
            }
        }
        // The gradient components are ordered as d/dleft, d/dpeak, d/dright.
        return new double[]{
                    nl / (getPeak() - getLeft()) - sumXLInv + n / (getRight() - getLeft()),
                    nr / (getRight() - getPeak()) - nl / (getPeak() - getLeft()),
                    sumRXInv - nr / (getRight() - getPeak()) - n / (getRight() - getLeft())
                };
    }

    public double[] getLogLikelihoodHessian(double[] sample) {
        double nl = 0.0;
        double nr = 0.0;
        double sumXLInv2 = 0.0; // sample[i] < peak
        double sumRXInv2 = 0.0; // sample[i] >= peak
        int n = sample.length;
        for (int i = 0; i < n; i++) {
            if (sample[i] < getPeak()) {
                ++nl;
                sumXLInv2 += 1.0 / ((sample[i] - getLeft()) * (sample[i] - getLeft()));
            } else {
                ++nr;
                sumRXInv2 += 1.0 / ((getRight() - sample[i]) * (getRight() - sample[i]));
            }
        }
        double PL2Inv = 1.0 / ((getPeak() - getLeft()) * (getPeak() - getLeft()));
        double RP2Inv = 1.0 / ((getRight() - getPeak()) * (getRight() - getPeak()));
        double RL2Inv = 1.0 / ((getRight() - getLeft()) * (getRight() - getLeft()));
        double dldl = sumXLInv2 - nl * PL2Inv - n * RL2Inv;
        double dldp = nl * PL2Inv;
        double dldr = +n * RL2Inv;
        double dpdl = dldp;
        double dpdp = -nr * RP2Inv - nl * PL2Inv;
        double dpdr = nr * RP2Inv;
        double drdl = dldr;
        double drdp = dpdr;
        double drdr = sumRXInv2 - nr * RP2Inv - n * RL2Inv;
        // The Hessian is symmetric and returned row-major, with left, peak, right along each row.
        return new double[]{
                    dldl, dldp, dldr,
                    dpdl, dpdp, dpdr,
                    drdl, drdp, drdr
                };
    }
}
