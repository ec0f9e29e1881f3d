package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.function.DoubleUnaryOperator;

/**
 * Class for the Kappa distribution, described by a location, a scale and two
 * shape parameters. If Shape2 is (near) zero, the fitting falls back to a
 * Generalized Extreme Value fit (see GevDist class).
 */
public class KappaDist extends AbstractContDist {
  /**
   * Floor for the scale. setScale raises any value at or below it to this value, negative values
   * included.
   */
  private static final double MIN_SCALE = 1e-05;
  /**
   * Half width of the band around Shape1 = 0 in which the moment ratios of the beta terms lose
   * their precision, and are interpolated instead (acrossZero).
   */
  private static final double SMALL_SHAPE1 = 2e-03;
  private double _loctn; // xi
  private double _scale; // al
  private double _shape1; // k
  private double _shape2; // h

  /**
   * Creates a distribution with location 0, scale 1 and both shape parameters
   * set to zero.
   */
  public KappaDist() {
    this(0.0, 1.0, 0.0, 0.0);
  }

  /**
   * Creates a distribution containing the specified parameters. This method
   * copies the parameters to the internal variables.
   */
  public KappaDist(double loctn, double scale, double shape1, double shape2) {
    setLoctn(loctn);
    setScale(scale);
    setShape1(shape1);
    setShape2(shape2);
  }

  /**
   * Creates a distribution and fits it to the sample.
   */
  public KappaDist(double[] sample) {
    fitSampleData(sample);
  }

  /**
   * Creates a distribution and fits the sample the specified method.
   */
  public KappaDist(double[] sample, FittingMethod method) {
    fitSampleData(sample, method);
  }

  /**
   * Fits sample data using the specified method after setting Shape2 to
   * the supplied value. Linear moments are used for
   * FittingMethod.LinearMoments, product moments otherwise.
   */
  public boolean fitSampleDataGivenShape2(double[] sample, FittingMethod method, double shp2) {
    switch (method) {
      case LinearMoments:
        LinearMoments lm = new LinearMoments(sample);
        return (fitSampleDataGivenShape2(lm, shp2));
      default:
        ProductMoments pm = new ProductMoments(sample);
        return (fitSampleDataGivenShape2(pm, shp2));
    }
  }

  /**
   * Fits the Kappa distribution to the the specified (sample) product moments
   * using "Method of Product Moments". Both shape parameters start out
   * unknown (NaN), so the fit only succeeds if they can be resolved.
   *
   * @see ProductMoments
   */
  @Override
  public boolean fitSampleData(ProductMoments pm) {
    // initialize shapes to NaN (unknown)
    setShape1(Double.NaN);
    setShape2(Double.NaN);
    // Shape2 is resolved where the fit given Shape2 also matches the excess kurtosis, which falls
    // as Shape2 rises, toward minus infinity where no Shape1 has the skew. A kurtosis outside that
    // range leaves Shape2 NaN.
    EquationSolverBiSearch solverShape2 =
        new EquationSolverBiSearch() {
          @Override
          public double f(double x) {
            double kurtosis = fitSampleDataGivenShape2(pm, x) ? getKurtosis() : Double.NaN;
            return Double.isNaN(kurtosis) ? Double.NEGATIVE_INFINITY : kurtosis - 3.0;
          }
        };
    double shp2 = solverShape2.biSearch(pm.getKurt(), -1.0, 5.0, 1e-08);
    // At the largest Shape2 for which a Shape1 has the skew the kurtosis jumps to minus infinity,
    // and the search ends there too; a kurtosis it does not match there is out of reach.
    fitSampleDataGivenShape2(pm, Math.abs(solverShape2.f(shp2) - pm.getKurt()) < 1e-03 ? shp2 : Double.NaN);
    return fitScaleLoctnAfterShapes(pm) && !Double.isNaN(getShape2()) && !Double.isNaN(getShape1());
  }

  /**
   * Kurtosis of the current shapes from the beta terms b_r of the product-moment skew solvers,
   * infinite where the fourth one does not exist.
   */
  private double getKurtosis() {
    double shp2 = getShape2();
    DoubleUnaryOperator kurtosis = new DoubleUnaryOperator() {
      @Override
      public double applyAsDouble(double shp1) {
        if (Math.abs(shp1) < SMALL_SHAPE1) {
          return acrossZero(this, shp1);
        }
        if (1.0 + 4.0 * shp1 <= 0.0 || (shp2 < 0.0 && -4.0 * shp1 - 1.0 / shp2 <= 0.0)) {
          return Double.POSITIVE_INFINITY;
        }
        double[] b = new double[5];
        for (int r = 1; r <= 4; r++) {
          b[r] = shp2 < 0.0
              ? Math.pow(-shp2, -(1.0 + r * shp1)) * SpecialFunctions.beta(1.0 + r * shp1, -r * shp1 - 1.0 / shp2)
              : Math.pow(shp2, -(1.0 + r * shp1)) * SpecialFunctions.beta(1.0 + r * shp1, 1.0 / shp2);
        }
        double variance = b[2] - b[1] * b[1];
        return (b[4] - 4.0 * b[3] * b[1] + 6.0 * b[2] * b[1] * b[1] - 3.0 * Math.pow(b[1], 4)) / (variance * variance);
      }
    };
    return kurtosis.applyAsDouble(getShape1());
  }

  /**
   * Near Shape1 = 0 the central moments of the beta terms are differences of nearly equal numbers,
   * and at 0 itself they are 0/0, so a solver stepping there loses its bracket. Within
   * SMALL_SHAPE1 of 0 the moment ratio f is interpolated between its values at the band's ends.
   */
  private static double acrossZero(DoubleUnaryOperator f, double x) {
    double below = f.applyAsDouble(-SMALL_SHAPE1);
    double above = f.applyAsDouble(SMALL_SHAPE1);
    return below + (above - below) * (x + SMALL_SHAPE1) / (2.0 * SMALL_SHAPE1);
  }

  /**
   * Fits the Kappa distribution to the the specified (sample) product moments
   * given a value for Shape2 using "Method of Product Moments". Shape1 is
   * solved from the sample skew; if Shape2 is near zero a GEV is fitted.
   *
   * @see ProductMoments
   */
  public boolean fitSampleDataGivenShape2(ProductMoments pm, double shp2) {
    setShape2(shp2);
    // Shape1 is not solved here. With |Shape2| below 1e-08, fitScaleLoctnAfterShapes fits a GEV
    // and takes Shape1 from it. The two thresholds must match, or Shape1 would keep whatever value
    // it had before.
    if (Math.abs(shp2) < 1e-08) { // fit a GEV
    } else {
      if (shp2 < 0.0) {
        EquationSolverBiSearch solverShapePN =
            new EquationSolverBiSearch() {
              // f(x) is the product-moment skew implied by Shape1 = x for this Shape2, and the
              // solver looks for the x where it equals the sample skew. -signum(x) sets its sign
              // from the sign of x.
              @Override
              public double f(double x) {
                if (Math.abs(x) < SMALL_SHAPE1) {
                  return acrossZero(this::f, x);
                }
                double termB1 = Math.pow(-shp2, -(1.0 + x))
                    * SpecialFunctions.beta(1.0 + x, -x - 1.0 / shp2);
                double termB2 = Math.pow(-shp2, -(1.0 + 2.0 * x))
                    * SpecialFunctions.beta(1.0 + 2.0 * x, -2.0 * x - 1.0 / shp2);
                double termB3 = Math.pow(-shp2, -(1.0 + 3.0 * x))
                    * SpecialFunctions.beta(1.0 + 3.0 * x, -3.0 * x - 1.0 / shp2);

                return -Math.signum(x) * (termB3 - 3.0 * termB2 * termB1 + 2.0 * termB1 * termB1 * termB1)
                    / Math.pow(termB2 - termB1 * termB1, 1.5);
              }
            };
        // The bracket [-1/3, -1/(3*Shape2)] keeps both beta arguments of the third-order term
        // positive: 1 + 3x > 0 and -3x - 1/Shape2 > 0. For Shape2 = -0.5 the bracket is [-0.333,
        // 0.667]. Its upper end stops at 10, where the skew is below -10^4 for each Shape2 it caps
        // and the beta terms of a Shape2 near zero have not yet overflowed into NaN.
        setShape1(solverShapePN.biSearch(pm.getSkew(), -0.33333333, Math.min(-0.33333333 / shp2, 10.0), 1e-08));
      } else if (pm.getSkew() < -2.0 * (1.0 - shp2) * Math.sqrt(1.0 + 2.0 * shp2) / (1.0 + 3.0 * shp2)) {
        EquationSolverNewton solverShapeP1 =
            new EquationSolverNewton() {
              @Override
              public double f(double x) {
                double termB1 = Math.pow(shp2, -(1.0 + x))
                    * SpecialFunctions.beta(1.0 + x, 1.0 / shp2);
                double termB2 = Math.pow(shp2, -(1.0 + 2.0 * x))
                    * SpecialFunctions.beta(1.0 + 2.0 * x, 1.0 / shp2);
                double termB3 = Math.pow(shp2, -(1.0 + 3.0 * x))
                    * SpecialFunctions.beta(1.0 + 3.0 * x, 1.0 / shp2);

                // signum(x) times the moment ratio is the negated skew s, so f is compared with
                // asinh(s) = log(s + sqrt(s^2 + 1)) rather than with the skew itself: about
                // log(-2 skew) for a large negative skew, and defined for the positive skews that
                // a Shape2 above 1 brings here.
                double negatedSkew =
                    Math.signum(x) * (termB3 - 3.0 * termB2 * termB1 + 2.0 * termB1 * termB1 * termB1)
                        / Math.pow(termB2 - termB1 * termB1, 1.5);
                return Math.log(negatedSkew + Math.hypot(negatedSkew, 1.0));
              }
            };
        setShape1(solverShapeP1.newton(Math.log(-pm.getSkew() + Math.hypot(pm.getSkew(), 1.0)), 1.0, 1e-08, 100, 1e-10));
      } else {
        EquationSolverBiSearch solverShapeP2 =
            new EquationSolverBiSearch() {
              @Override
              public double f(double x) {
                if (Math.abs(x) < SMALL_SHAPE1) {
                  return acrossZero(this::f, x);
                }
                double termB1 = Math.pow(shp2, -(1.0 + x))
                    * SpecialFunctions.beta(1.0 + x, 1.0 / shp2);
                double termB2 = Math.pow(shp2, -(1.0 + 2.0 * x))
                    * SpecialFunctions.beta(1.0 + 2.0 * x, 1.0 / shp2);
                double termB3 = Math.pow(shp2, -(1.0 + 3.0 * x))
                    * SpecialFunctions.beta(1.0 + 3.0 * x, 1.0 / shp2);

                return -Math.signum(x) * (termB3 - 3.0 * termB2 * termB1 + 2.0 * termB1 * termB1 * termB1)
                    / Math.pow(termB2 - termB1 * termB1, 1.5);
              }
            };
        // The lower end -1/3 keeps 1 + 3x > 0 in the beta terms.
        setShape1(solverShapeP2.biSearch(pm.getSkew(), -0.33333333, 1.0, 1e-08));
      }
    }
    // Success needs both a non-NaN scale and a non-NaN Shape1.
    return fitScaleLoctnAfterShapes(pm) && !Double.isNaN(getShape1());
  }

  /**
   * Fits the Kappa distribution to the the specified (sample) product moments
   * given a value for Shape1 using "Method of Product Moments".
   *
   * @see ProductMoments
   */
  public boolean fitSampleDataGivenShape1(ProductMoments pm, double shp1) {
    // Shape2 is resolved where the fit given Shape2 gives back Shape1, which rises with Shape2
    // without bound where no Shape1 has the skew.
    EquationSolverBiSearch solverShape2 =
        new EquationSolverBiSearch() {
          @Override
          public double f(double x) {
            return fitSampleDataGivenShape2(pm, x) ? getShape1() : Double.POSITIVE_INFINITY;
          }
        };
    double shp2 = solverShape2.biSearch(shp1, -1.0, 5.0, 1e-08);
    setShape1(shp1);
    setShape2(shp2);
    // fails if Shape2 = NaN, implying Shape2 couldn't be solved
    return fitScaleLoctnAfterShapes(pm) && !Double.isNaN(getShape2());
  }

  /**
   * Sets scale and location from the current shapes and the sample mean and standard deviation.
   * With |Shape2| < 1e-08, Shape1, scale and location are all replaced by a GEV fit, while Shape2
   * is kept. Returns false only when the scale is NaN.
   */
  private boolean fitScaleLoctnAfterShapes(ProductMoments pm) {
    // Scl and Eps can be found for given shape parameters using method of product moments
    double shp1 = getShape1();
    double shp2 = getShape2();

    if (Math.abs(shp2) < 1e-08) { // fit a GEV
      GevDist gev = new GevDist();
      gev.fitSampleData(pm);
      setShape1(gev.getShape());
      setScale(gev.getScale());
      setLoctn(gev.getLoctn());
    } else if (Math.abs(shp1) < 1e-08) {
      // Shape1 near zero: use numerical derivatives of the beta term with respect to shape1, with a
      // step large enough that rounding does not swamp the second difference
      double eps = 1e-04;
      double shp1M = shp1 - eps;
      double shp1P = shp1 + eps;
      double b1M, b1, b1P;
      if (shp2 < 0.0) {
        b1M = Math.pow(-shp2, -(1.0 + shp1M)) * SpecialFunctions.beta(1.0 + shp1M, -shp1M - 1.0 / shp2);
        b1 = Math.pow(-shp2, -(1.0 + shp1)) * SpecialFunctions.beta(1.0 + shp1, -shp1 - 1.0 / shp2);
        b1P = Math.pow(-shp2, -(1.0 + shp1P)) * SpecialFunctions.beta(1.0 + shp1P, -shp1P - 1.0 / shp2);
      } else {
        b1M = Math.pow(shp2, -(1.0 + shp1M)) * SpecialFunctions.beta(1.0 + shp1M, 1.0 / shp2);
        b1 = Math.pow(shp2, -(1.0 + shp1)) * SpecialFunctions.beta(1.0 + shp1, 1.0 / shp2);
        b1P = Math.pow(shp2, -(1.0 + shp1P)) * SpecialFunctions.beta(1.0 + shp1P, 1.0 / shp2);
      }
      double termD1B1 = (b1P - b1M) / (2.0 * eps);
      double termD2B1 = (b1P - 2 * b1 + b1M) / (eps * eps);
      setScale(pm.getStDv() / Math.sqrt(termD2B1 - termD1B1 * termD1B1));
      setLoctn(pm.getMean() + getScale() * termD1B1);
    } else {
      double termB1, termB2;

      if (shp2 < 0.0) {
        termB1 = Math.pow(-shp2, -(1.0 + shp1)) * SpecialFunctions.beta(1.0 + shp1, -shp1 - 1.0 / shp2);
        termB2 = Math.pow(-shp2, -(1.0 + 2.0 * shp1)) * SpecialFunctions.beta(1.0 + 2.0 * shp1, -2.0 * shp1 - 1.0 / shp2);
      } else {
        termB1 = Math.pow(shp2, -(1.0 + shp1)) * SpecialFunctions.beta(1.0 + shp1, 1.0 / shp2);
        termB2 = Math.pow(shp2, -(1.0 + 2.0 * shp1)) * SpecialFunctions.beta(1.0 + 2.0 * shp1, 1.0 / shp2);
      }

      // Without abs, a negative Shape1 would give a negative scale, which setScale would raise to
      // MIN_SCALE.
      setScale(pm.getStDv() * Math.abs(getShape1()) / Math.sqrt(termB2 - termB1 * termB1));
      setLoctn(pm.getMean() - getScale() * (1.0 - termB1) / getShape1());
    }
    // This test works because setScale lets NaN through: NaN <= MIN_SCALE is false.
    return (!Double.isNaN(getScale()));
  }

  @Override
  public boolean fitSampleData(LinearMoments lm) {
    // initialize shapes to NaN (unknown)
    setShape1(Double.NaN);
    setShape2(Double.NaN);
    // Shape2 is resolved where the fit given Shape2 also matches the L-kurtosis t4, which falls as
    // Shape2 rises; -1 is the generalized logistic. A t4 outside that range leaves Shape2 NaN.
    EquationSolverBiSearch solverShape2 =
        new EquationSolverBiSearch() {
          @Override
          public double f(double x) {
            fitSampleDataGivenShape2(lm, x);
            return getLKurtosis();
          }
        };
    fitSampleDataGivenShape2(lm, solverShape2.biSearch(lm.getT4(), -1.0, 5.0, 1e-08));
    return fitScaleLoctnAfterShapes(lm) && !Double.isNaN(getShape2()) && !Double.isNaN(getShape1());
  }

  /**
   * L-kurtosis of the current shapes, (g1 - 6 g2 + 10 g3 - 5 g4) / (g1 - g2), with g_r the beta
   * terms of fitScaleLoctnAfterShapes(LinearMoments).
   */
  private double getLKurtosis() {
    double shp1 = getShape1();
    double shp2 = getShape2();
    double[] g = new double[5];
    for (int r = 1; r <= 4; r++) {
      g[r] = shp2 < 0.0
          ? r * Math.pow(-shp2, -(1.0 + shp1)) * SpecialFunctions.beta(1.0 + shp1, -shp1 - r / shp2)
          : r * Math.pow(shp2, -(1.0 + shp1)) * SpecialFunctions.beta(1.0 + shp1, r / shp2);
    }
    return (g[1] - 6.0 * g[2] + 10.0 * g[3] - 5.0 * g[4]) / (g[1] - g[2]);
  }

  /**
   * Solves Shape1 from the L-skewness t3 for the given Shape2. The search variable is x = exp(-(1
   * + Shape1)), so Shape1 = -(1 + ln x), and x = 1 gives Shape1 = -1.
   */
  public boolean fitSampleDataGivenShape2(LinearMoments lm, double shp2) {
    setShape2(shp2);
    if (Math.abs(shp2) < 1e-08) { // fit a GEV
    } else {
      if (shp2 < 0.0) {
        // endTerm is the x for Shape1 = -1/Shape2, the upper limit of Shape1 when Shape2 < 0, so
        // the search covers Shape1 in [-1, -1/Shape2]. For Shape2 = -0.5, endTerm = exp(-3) ≈
        // 0.0498, which is Shape1 = 2.
        final double endTerm = Math.exp(-(1.0 - 1.0 / shp2));
        EquationSolverBiSearch solverShapeLN =
            new EquationSolverBiSearch() {
              @Override
              public double f(double x) {
                // At the bracket ends a beta argument becomes zero, so fixed end values are
                // returned instead. These are 1 and 2, the targets for t3 = -1 and t3 = 1.
                if (x == endTerm) {
                  return 1.0;
                }
                if (x == 1.0) {
                  return 2.0;
                }
                double logTerm1 = -Math.log(x);
                // logTerm1 is 1 + Shape1 and logTerm2 is -Shape1, so these are the beta terms of
                // fitScaleLoctnAfterShapes(LinearMoments) written in x.
                double logTerm2 = 1.0 - logTerm1;
                double termC1 = 1.0 * Math.pow(-shp2, -logTerm1) * SpecialFunctions.beta(logTerm1, logTerm2 - 1.0 / shp2);
                double termC2 = 2.0 * Math.pow(-shp2, -logTerm1) * SpecialFunctions.beta(logTerm1, logTerm2 - 2.0 / shp2);
                double termC3 = 3.0 * Math.pow(-shp2, -logTerm1) * SpecialFunctions.beta(logTerm1, logTerm2 - 3.0 / shp2);
                return (termC3 - termC1) / (termC2 - termC1);
              }
            };
        // The target 0.5*(3 + t3) maps t3 in [-1, 1] onto [1, 2], the range of f. For example, t3
        // = 0.2 gives 1.6.
        double xTerm = solverShapeLN.biSearch(0.5 * (3.0 + lm.getT3()), endTerm, 1.0, 1e-08);
        setShape1(-(1.0 + Math.log(xTerm)));
      } else {
        EquationSolverBiSearch solverShapeLP =
            new EquationSolverBiSearch() {
              @Override
              public double f(double x) {
                // x = 0 is the limit Shape1 → +infinity, where Math.log(0) would give Infinity for
                // logTerm1, so the end value is returned instead.
                if (x == 0.0) {
                  return 1.0;
                }
                if (x == 1.0) {
                  return 2.0;
                }
                double logTerm1 = -Math.log(x);
                double termC1 = 1.0 * Math.pow(shp2, -logTerm1) * SpecialFunctions.beta(logTerm1, 1.0 / shp2);
                double termC2 = 2.0 * Math.pow(shp2, -logTerm1) * SpecialFunctions.beta(logTerm1, 2.0 / shp2);
                double termC3 = 3.0 * Math.pow(shp2, -logTerm1) * SpecialFunctions.beta(logTerm1, 3.0 / shp2);
                return (termC3 - termC1) / (termC2 - termC1);
              }
            };
        // For Shape2 > 0 the search covers x in [0, 1], i.e. Shape1 from -1 upward without bound.
        double xTerm = solverShapeLP.biSearch(0.5 * (3.0 + lm.getT3()), 0.0, 1.0, 1e-08);
        setShape1(-(1.0 + Math.log(xTerm)));
      }
    }
    return fitScaleLoctnAfterShapes(lm) && !Double.isNaN(getShape1());
  }

  public boolean fitSampleDataGivenShape1(LinearMoments lm, double shp1) {
    // As for product moments, Shape2 is resolved where the fit given Shape2 gives back Shape1.
    EquationSolverBiSearch solverShape2 =
        new EquationSolverBiSearch() {
          @Override
          public double f(double x) {
            fitSampleDataGivenShape2(lm, x);
            return getShape1();
          }
        };
    double shp2 = solverShape2.biSearch(shp1, -1.0, 5.0, 1e-08);
    setShape1(shp1);
    setShape2(shp2);
    return fitScaleLoctnAfterShapes(lm) && !Double.isNaN(getShape2());
  }

  /**
   * Same role as the product-moment version, matched on L1 and L2 instead of mean and standard
   * deviation.
   */
  private boolean fitScaleLoctnAfterShapes(LinearMoments lm) {
    double diGamma1, diGamma2, cp1, cp1MinusCp2;
    // Scl and Eps can be found for given shape parameter using method of linear moments
    double shp1 = getShape1();
    double shp2 = getShape2();

    if (Math.abs(shp2) < 1e-08) { // fit a GEV
      GevDist gev = new GevDist();
      gev.fitSampleData(lm);
      setShape1(gev.getShape());
      setScale(gev.getScale());
      setLoctn(gev.getLoctn());
    } else if (Math.abs(shp1) < 1e-08) {
      // -0.5772156649015329 is the negated Euler-Mascheroni constant
      if (shp2 < 0.0) {
        diGamma1 = SpecialFunctions.digamma(-1.0 / shp2);
        diGamma2 = SpecialFunctions.digamma(-2.0 / shp2);
        cp1 = -0.5772156649015329 - Math.log(-shp2) - diGamma1;
        cp1MinusCp2 = diGamma2 - diGamma1;
      } else {
        diGamma1 = SpecialFunctions.digamma(1.0 + 1.0 / shp2);
        diGamma2 = SpecialFunctions.digamma(1.0 + 2.0 / shp2);
        cp1 = -0.5772156649015329 - Math.log(shp2) - diGamma1;
        cp1MinusCp2 = diGamma2 - diGamma1;
      }
      // These are the limits of the general formulas as Shape1 → 0, since the general formulas
      // divide by Shape1.
      setScale(lm.getL2() / cp1MinusCp2);
      setLoctn(lm.getL1() + getScale() * cp1);
    } else {
      double termC1, termC2;

      if (shp2 < 0.0) {
        termC1 = Math.pow(-shp2, -(1.0 + shp1)) * SpecialFunctions.beta(1.0 + shp1, -shp1 - 1.0 / shp2);
        termC2 = 2.0 * Math.pow(-shp2, -(1.0 + shp1)) * SpecialFunctions.beta(1.0 + shp1, -shp1 - 2.0 / shp2);
      } else {
        termC1 = Math.pow(shp2, -(1.0 + shp1)) * SpecialFunctions.beta(1.0 + shp1, 1.0 / shp2);
        termC2 = 2.0 * Math.pow(shp2, -(1.0 + shp1)) * SpecialFunctions.beta(1.0 + shp1, 2.0 / shp2);
      }

      setScale(lm.getL2() * getShape1() / (termC1 - termC2));
      setLoctn(lm.getL1() - getScale() * (1.0 - termC1) / getShape1());
    }
    return (!Double.isNaN(getScale()));
  }

  // Set and get methods
  public void setLoctn(double loctn) {
    _loctn = loctn;
  }

  public double getLoctn() {
    return (_loctn);
  }

  public void setScale(double scale) {
    // NaN fails this comparison and is stored unchanged, which is how the fit methods detect
    // failure.
    if (scale <= MIN_SCALE) {
      scale = MIN_SCALE;
    }
    _scale = scale;
  }

  public double getScale() {
    return (_scale);
  }

  public void setShape1(double shape1) {
    _shape1 = shape1;
  }

  public double getShape1() {
    return (_shape1);
  }

  public void setShape2(double shape2) {
    _shape2 = shape2;
  }

  public double getShape2() {
    return (_shape2);
  }

  @Override
  public String getType() {
    return "Kappa";
  }

  @Override
  public String[] getParamNames() {
    return new String[]{"Loctn", "Scale", "Shape1", "Shape2"};
  }

  @Override
  public double[] getParamVals() {
    return new double[]{getLoctn(), getScale(), getShape1(), getShape2()};
  }

  @Override
  public void setParamVals(double[] vals) {
    // vals must be in getParamNames order: location, scale, Shape1, Shape2. The scale still passes
    // through the setScale floor.
    if (vals.length != getParamVals().length) {
      throw new IllegalArgumentException("Improper number of parameters for " + getClass().getName() + ". " + vals.length + " were provided"
                                         + " but " + getParamVals().length + " were expected");
    }
    setLoctn(vals[0]);
    setScale(vals[1]);
    setShape1(vals[2]);
    setShape2(vals[3]);
  }

  /**
   * Creates a copy of this distribution.
   */
  @Override
  public Object clone() {
    // All fields are primitive doubles, so the copy shares no state with this object.
    KappaDist clonedDist = (KappaDist) super.clone();
    return clonedDist;
  }

  @Override
  public void read(BufferedReader reader) {
    try {
      // Lines are "key:value". Reading stops at KappaDistEnd, leaving later lines for the caller.
      // Unlisted keys such as KappaDistBegin are skipped, and absent keys keep their current
      // values. A non-numeric value throws NumberFormatException out of this method, and
      // parameters read before it stay set.
      String line = reader.readLine();
      while (line != null) { // loop until end of file
        if (line.length() == 0) {
          line = reader.readLine(); // skip empty lines
          continue;
        }
        String type = StringUtil.getFirstToken(line, ":");
        String param = StringUtil.getSecondToken(line, ":");

        if (type.equals("KappaDistEnd")) {
          return;
        }
        // write() stores the location under "Locatn"
        if (type.equals("Loctn") || type.equals("Locatn")) {
          setLoctn(Double.parseDouble(param));
        } else if (type.equals("Scale")) {
          setScale(Double.parseDouble(param));
        } else if (type.equals("Shape1")) {
          setShape1(Double.parseDouble(param));
        } else if (type.equals("Shape2")) {
          setShape2(Double.parseDouble(param));
        }
        line = reader.readLine();
      }
    } catch (IOException e) {
      System.out.println("Failed to read KAPPADist Data.   " + e);
      e.printStackTrace();
    }
  }

  @Override
  public void write(BufferedWriter writer) {
    TextFile.writeLine(writer, "KappaDistBegin");
    // read accepts this key as well as "Loctn".
    TextFile.writeLine(writer, "Locatn:" + getLoctn());
    TextFile.writeLine(writer, "Scale:" + getScale());
    TextFile.writeLine(writer, "Shape1:" + getShape1());
    TextFile.writeLine(writer, "Shape2:" + getShape2());
    TextFile.writeLine(writer, "KappaDistEnd");
  }

  @Override
  public double getPDF(double value) {
    // The support checks are: below xi + al/k when Shape1 < 0 and Shape2 <= 0, above xi + al/k
    // when Shape1 > 0, and at or below tInv(..., 1/Shape2) when Shape2 > 0. invCDF returns these
    // same points for p <= 0 and p >= 1.
    if (_shape1 < 0 && _shape2 <= 0 && value <= _loctn + _scale / _shape1) {
      return 0.0;
    }
    if (_shape1 > 0 && value >= _loctn + _scale / _shape1) {
      return (0.0);
    }
    if (_shape2 > 0 && value <= SpecialFunctions.tInv(_loctn, _scale, _shape1, 1.0 / _shape2)) {
      return 0.0;
    }
    double tx = SpecialFunctions.t(_loctn, _scale, _shape1, value);

    return (Math.pow(tx, 1.0 - _shape1) * Math.pow(SpecialFunctions.t(0.0, 1.0, _shape2, tx), 1.0 - _shape2) / _scale);
  }

  @Override
  public double getCDF(double value) {
    if (_shape1 < 0 && _shape2 <= 0 && value <= _loctn + _scale / _shape1) {
      return 0.0;
    }
    if (_shape1 > 0 && value >= _loctn + _scale / _shape1) {
      return (1.0);
    }
    if (_shape2 > 0 && value <= SpecialFunctions.tInv(_loctn, _scale, _shape1, 1.0 / _shape2)) {
      return (0.0);
    }
    // The Shape1 transform is applied first and the Shape2 transform to its result. invCDF undoes
    // them in reverse order.
    return (SpecialFunctions.t(0.0, 1.0, _shape2, SpecialFunctions.t(_loctn, _scale, _shape1, value)));
  }

  @Override
  public double invCDF(double p) {
    if (p <= 0) {
      if (_shape2 > 0) {
        return (SpecialFunctions.tInv(_loctn, _scale, _shape1, 1.0 / _shape2));
      } else {
        return (_shape1 < 0 ? _loctn + _scale / _shape1 : Double.NEGATIVE_INFINITY);
      }
    }
    if (p >= 1.0) {
      return (_shape1 > 0 ? _loctn + _scale / _shape1 : Double.POSITIVE_INFINITY);
    }
    return (SpecialFunctions.tInv(_loctn, _scale, _shape1,
        SpecialFunctions.tInv(0.0, 1.0, _shape2, p)));
  }

  /**
   * Fits a sample data set and prints the linear moments and fitted parameters.
   */
  public static void main(String[] args) {
    double[] data =
        {
            24200.00,
            59700.00,
            156000.00,
            10300.00,
            119000.00,
            81300.00,
            94950.00,
            5814.00,
            10771.00,
            74100.00,
            39900.00,
            40700.00,
            42300.00,
            14928.00,
            67500.00,
            15100.00,
            39200.00,
            31600.00,
            39000.00,
            14000.00,
            99500.00,
            27400.00,
            67700.00,
            163000.00,
            19667.00,
            24400.00,
            9900.00,
            21100.00,
            6437.00,
            22600.00,
            52900.00,
            58300.00,
            33000.00,
            114000.00,
            10900.00,
            89200.00,
            38800.00,
            83200.00,
            152000.00,
            20100.00,
            94400.00,
            42200.00,
            27900.00,
            21000.00,
            37500.00,
            34400.00,
            180000.00,
            37200.00,
            48400.00,
            42600.00,
            10800.00,
            219000.00,
            42000.00,
            54000.00,
            20000.00,
            75000.00,
            8000.00,
            40000.00,
            240000.00,
            24000.00,
            260000.00,
            6500.00,
            46000.00,
            30000.00,
            120000.00,
            122000.00,
            48000.00,
            12000.00,
            69000.00,
            55000.00,
            46000.00,
            15000.00,
            2500.00,
            40000.00,
            33000.00,
            175000.00,
            20000.00,
            152000.00,
            93000.00,
            88000.00,
            17000.00,
            255000.00,
            15455.00,
            7083.00,
            45935.00,
            8497.00,
            36849.00,
            17587.00,
            46342.00,
            6226.00,
            93771.00,
            73960.00,
            300000.00,
            56016.00,
            69852.00,
            67061.00,
            6244.00,
            21015.00,
            21282.00,
            20972.00,
            50226.00,
            190111.00,
            33522.00,
            10710.00,
            40419.00,
            12502.00,
            62669.00
        };

    LinearMoments lm = new LinearMoments(data);
    System.out.println("L1=" + lm.getL1() + " L2=" + lm.getL2() + " T3=" + lm.getT3());
    KappaDist kap = new KappaDist(data);
    System.out.println("Loc=" + kap.getLoctn() + " Scl=" + kap.getScale() + " Shp1=" + kap.getShape1()
        + " Shp2=" + kap.getShape2());
    kap.fitSampleData(lm);
    System.out.println("Loc=" + kap.getLoctn() + " Scl=" + kap.getScale() + " Shp1=" + kap.getShape1()
        + " Shp2=" + kap.getShape2());
  }

  @Override
  public double getLogLikelihood(double[] sample) {
    int n = sample.length;
    double e = getLoctn();
    double a = getScale();
    double k = getShape1();
    double h = getShape2();
    // term1 = -n ln(scale). term2 and term3 are summed first and then multiplied by (1/k - 1) and
    // (1/h - 1). A sample outside the support puts a non-positive number into a log, which gives
    // NaN or -Infinity.
    double term1 = -n * Math.log(getScale());
    double term2 = 0.0;
    double term3 = 0.0;
    for (int i = 0; i < sample.length; i++) {
      term2 += Math.log(1.0 - k * (sample[i] - e) / a);
      term3 += Math.log(1.0 - h * Math.pow(1.0 - k * (sample[i] - e) / a, 1.0 / k));
    }
    term2 = (1 / k - 1.0) * term2;
    term3 = (1 / h - 1.0) * term3;
    return (term1 + term2 + term3);
  }

}
