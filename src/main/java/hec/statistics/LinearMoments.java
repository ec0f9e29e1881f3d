package hec.statistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mil.army.welsatra.hec.metadata.constants.NumericalConstants;

/**
 * Computes L-Moment statistics for a sample. The L-Moments characterize the
 * central tendency, variation, skewness, and shape of distributions.
 * Invalid values in the sample are ignored.
 */
public class LinearMoments {
  private final double l1;  // L1 = Mean
  private final double l2;  // L2 = L-scale
  private final double t3;  // t3 = L-coefficient of skewness
  private final double t4;  // t4 = L-coefficient of kurtosis

  /**
   * A null array gives all four moments as 0. Values rejected by NumericalConstants.isValidValue
   * are dropped, so the size used below is the count of valid values.
   */
  public LinearMoments(double[] data) {
    if (data == null) {
      l1 = 0.0;
      l2 = 0.0;
      t3 = 0.0;
      t4 = 0.0;
      return;
    }
    // filter out invalid values
    List<Double> validValues = new ArrayList<>();
    for (double value : data) {
      if (NumericalConstants.isValidValue(value)) {
        validValues.add(value);
      }
    }
    double[] arrayCopy = validValues.stream().mapToDouble(Double::doubleValue).toArray();
    // Sorting is required because each value's weight depends on how many values lie below and
    // above it.
    Arrays.sort(arrayCopy);  // smallest first

    // Summation of the four L-Moments (sl1, sl2, sl3, sl4)
    // left combination factor for each moment (cl1, cl2, cl3)
    // right combination factor for each moment (cr1, cr2, cr3)
    double sl1, sl2, sl3, sl4;
    double cl1, cl2, cl3, cl4;
    double cr1, cr2, cr3;
    sl1 = sl2 = sl3 = sl4 = 0.0;

    int size = arrayCopy.length;
    for (int i = 0; i < size; i++) {
      // cl_r = C(i, r) and cr_r = C(n-1-i, r) count the r-subsets below and above position i, and
      // they are zero when fewer than r exist. For {1,2,3}, sl2 = -2 + 0 + 6 = 4, so l2 = 4/6 ≈
      // 0.667.
      cl1 = i;
      cl2 = cl1 * (i - 1) / 2.0;
      cl3 = cl2 * (i - 2) / 3.0;

      cr1 = (size - (i + 1));
      cr2 = cr1 * (size - (i + 2)) / 2;
      cr3 = cr2 * (size - (i + 3)) / 3;

      sl1 += arrayCopy[i];
      sl2 += arrayCopy[i] * (cl1 - cr1);
      sl3 += arrayCopy[i] * (cl2 - 2 * cl1 * cr1 + cr2);
      sl4 += arrayCopy[i] * (cl3 - 3 * cl2 * cr1 + 3 * cl1 * cr2 - cr3);
    }

    // Normalizing constants for each moment (cl1, cl2, cl3, cl4)
    cl1 = size;
    // These are r * C(n, r) for r = 1..4: n, n(n-1), n(n-1)(n-2)/2 and n(n-1)(n-2)(n-3)/6.
    cl2 = cl1 * (size - 1);
    cl3 = cl2 * (size - 2) / 2;
    cl4 = cl3 * (size - 3) / 3;

    // With fewer than r values, or with l2 = 0 (all values equal), the moment is 0 rather than a
    // division by zero. t3 and t4 are l3/l2 and l4/l2.
    l1 = (size < 1) ? 0.0 : sl1 / cl1;
    l2 = (size < 2) ? 0.0 : sl2 / cl2;

    t3 = ((size < 3) || (l2 == 0.0)) ? 0.0 : sl3 / cl3 / l2;

    t4 = ((size < 4) || (l2 == 0.0)) ? 0.0 : sl4 / cl4 / l2;

  }

  /**
   * L1 = Mean = Measure of Central Tendency
   * @return This Sample Mean as L1
   */
  public double getL1() {
    return l1;
  }

  /**
   * L2 = L-scale = Measure of Variation
   * @return This sample L-scale as L2
   */
  public double getL2() {
    return l2;
  }

  /**
   * t3 = L-skewness Coefficient = relative geometrical shape properties
   * (linear skewness)
   * @return L-skewness
   */
  public double getT3() {
    return t3;
  }

  /**
   * t4 = L-kurtosis Coefficient = relative geometrical shape properties
   * (linear kurtosis)
   * @return L-kurtosis
   */
  public double getT4() {
    return t4;
  }
}
