package hec.statistics;

/**
 * Analytical procedures for manipulating statistical distributions.
 */
public class Statlib  {

  /**
   * Compute normal deviates associated with a Pearson Type 3
   * deviate.
   *
   * @param sampleSize size of the input data sample
   * @param pearsonT3Deviate computed deviate from a Pearson Type 3 distribution
   * @param confidenceLevel desired confidence level
   * @exception IllegalArgumentException for invalid confidence level: valid range is [0.00001, 0.99999]
   * @return a ConfidenceLimit object containing the upper and lower limits
   */

  public ConfidenceLimit confidenceDeviates(int sampleSize, double pearsonT3Deviate, double confidenceLevel)
          throws IllegalArgumentException {

    // NaN passes this check, but getDeviate then rejects it with its own message.
    if( confidenceLevel < 0.00001 || confidenceLevel > 0.99999){
      this.errorConfidenceLevel();
    }

    double deviate  = StandardNormalDistribution.getDeviate(confidenceLevel);
    // A sampleSize of 1 makes this divisor zero.
    double a = 1.0 - (Math.pow(deviate, 2.0)/(2 * sampleSize - 2.0));
    double b = (Math.pow( pearsonT3Deviate, 2.0) - Math.pow( deviate, 2.0 ) / sampleSize);
    // A negative radicand makes both limits NaN.
    double c = Math.sqrt(Math.pow(pearsonT3Deviate, 2.0) - a * b);

    ConfidenceLimit limit = new ConfidenceLimit();
    limit.upperLimit = (pearsonT3Deviate + c) / a;
    limit.lowerLimit = (pearsonT3Deviate - c) / a;

    return limit;
  }

  protected void errorConfidenceLevel(){
     throw new IllegalArgumentException( "Confidence level is not" +
             " in the range (0.00001, 0.99999)" );
  }

   /**
    * Inner (non-static) class, so creating one needs a Statlib instance.
    */
   public class ConfidenceLimit{
      public double upperLimit;
      public double lowerLimit;
   }

}
