/*
 * Lists the goodness-of-fit measures and, for each one, sorts a copy of the sample and passes it
 * with a fitted distribution to the matching GoodnessOfFit routine, returning its score. toString
 * supplies display names, and getNonBlackListedValues drops constants named in a comma-separated
 * system property.
 */
package hec.statistics;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum GoodnessOfFittingTests {
  KOLMOGOROVSMIRNOV
, CHISQUARED
, ANDERSONDARLING
, BAYESIANIC
, AKAIKEIC
;

  /**
   * Hold the score and sorted copy from the latest call; each constant is a single shared
   * instance, so every caller of that constant overwrites them.
   */
  private double _test;
  private double[] _sortedData;

  @Override
  public String toString() {
    String name = "";
    switch (ordinal()) {
      case 0:
        name = "Kolmogorov-Smirnov";
        break;
      case 1:
        name = "Chi-Square";
        break;
      case 2:
        name = "Anderson-Darling"; 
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
    // Sorts a clone so the caller's array keeps its order.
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
  
  public static GoodnessOfFittingTests[] getNonBlackListedValues(){
    String blackListedTestsStr = System.getProperty("GoodnessOfFittingTest.Blacklist");
    if (blackListedTestsStr == null){
      blackListedTestsStr = "";
    }
    // Splits on commas, trims and lowercases, so " ChiSquared ,akaikeic" removes CHISQUARED and
    // AKAIKEIC; an unset property becomes "", whose single empty entry matches no name, so all
    // five remain.
    List<String> blackListedTests = Arrays.asList(blackListedTestsStr.split(",")).stream().map(test -> test.trim().toLowerCase()).collect(Collectors.toList());
    GoodnessOfFittingTests[] tests = Arrays.stream(values()).filter(test -> !blackListedTests.contains(test.name().toLowerCase())).toArray(GoodnessOfFittingTests[]::new);
    return tests;
  }


}
