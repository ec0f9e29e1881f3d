/*
 * Mirrors the plain test list with the same five constants, calculation and blacklist, and differs
 * only in display names, which mark the first three as test statistics.
 * calculateGoodnessOfFittingTest sorts a copy of the sample and dispatches on ordinal to a
 * GoodnessOfFit routine.
 */
package hec.statistics;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum GoodnessOfFittingTestsStatistic {
  KOLMOGOROVSMIRNOV
, CHISQUARED
, ANDERSONDARLING
, BAYESIANIC
, AKAIKEIC
;

  /**
   * Per-constant state from the latest call, shared by every caller of the same constant.
   */
  private double _test;
  private double[] _sortedData;

  @Override
  public String toString() {
    String name = "";
    // Cases follow declaration order, so reordering the constants changes which name and routine
    // each one gets.
    switch (ordinal()) {
      case 0:
        name = "Kolmogorov-Smirnov (Test Statistic)";
        break;
      case 1:
        name = "Chi-Square (Test Statistic)";
        break;
      case 2:
        name = "Anderson-Darling (Test Statistic)"; 
        break;
      case 3:
        name = "Bayesian Information Criterion"; 
        break;
      case 4:
        name = "Akaike Information Criterion"; 
        break;
      default:
        name = ""; 
        break;
    }
    return name;
  }

  public double calculateGoodnessOfFittingTest(double[] data, ContDist dist) {
    _sortedData = data.clone();
    Arrays.sort(_sortedData);

    switch (ordinal()) {
      case 0:
        _test = GoodnessOfFit.KolmogorovSmirnov(_sortedData, dist);
        break;
      case 1:
        _test = GoodnessOfFit.ChiSquared(_sortedData, dist);
        break;
      case 2:
        _test = GoodnessOfFit.AndersonDarling(_sortedData, dist);
        break;
      case 3:
        _test = GoodnessOfFit.BayesianIC(_sortedData, dist);
        break;
      case 4:
        _test = GoodnessOfFit.AkaikeIC(_sortedData, dist);
        break;
      default:
        _test = Double.NaN; 
        break;
    }
    return _test;
  }
  
  public static GoodnessOfFittingTestsStatistic[] getNonBlackListedValues(){
    // Reads the same property as GoodnessOfFittingTests, so one blacklist such as
    // "andersondarling" filters both enums; matching uses name(), not the display text.
    String blackListedTestsStr = System.getProperty("GoodnessOfFittingTest.Blacklist");
    if (blackListedTestsStr == null){
      blackListedTestsStr = "";
    }
    List<String> blackListedTests = Arrays.asList(blackListedTestsStr.split(",")).stream().map(test -> test.trim().toLowerCase()).collect(Collectors.toList());
    GoodnessOfFittingTestsStatistic[] tests = Arrays.stream(values()).filter(test -> !blackListedTests.contains(test.name().toLowerCase())).toArray(GoodnessOfFittingTestsStatistic[]::new);
    return tests;
  }


}
