package hec.statistics;

import mil.army.welsatra.hec.metadata.constants.NumericalConstants;

/**
 *
 * It can compute a plotting position (p-value) for the input rank.
 */
public class PlottingPositions {

    /**
     * Used only when the type is OTHER; otherwise the enum values are returned.
     */
    private double _a;
    private double _b;

    //Standard probability plotting positions
    public enum StandardPlottingPosition {WEIBULL(0.0,0.0), MEDIAN(0.3,0.3), HAZEN(0.5, 0.5), HIRSCHSTEDINGER(0.3,0.3),
                                            OTHER(0.0, 0.0);
        private double _a;
        private double _b;

        StandardPlottingPosition(double a, double b){
            _a=a;
            _b=b;
        }

        public double getA(){
            return _a;
        }
        public double getB(){
            return _b;
        }
    }


    StandardPlottingPosition _standardPlottingPosition = null;

    /**
     * Constructor.
     * @param a The <code>a</code> value.
     * @param b The <code>b</code> value.
     */
    public PlottingPositions(double a, double b){
        _standardPlottingPosition = StandardPlottingPosition.OTHER;
        _a = a;
        _b = b;
    }

      /**
     * Constructor.
     * @param type Use one of the predefined plotting position types.  This constructor
     * will set the a and b values accordingly.
     */
    public PlottingPositions(StandardPlottingPosition type){
        _standardPlottingPosition=type;
        _a=type.getA();
        _b=type.getB();
    }

    /**
     * Constructor that supplies defaults that can be overridden.
     * @param plottingPositions
     */
    public PlottingPositions(PlottingPositions plottingPositions){
      _standardPlottingPosition=plottingPositions.getStandardPlottingPosition();
      _a=plottingPositions.getA();
      _b=plottingPositions.getB();
    }


    /**
     * Setting both a and b.
     * @param type
     */
    public void setStandardPlottingPosition(StandardPlottingPosition type){
        _standardPlottingPosition=type;
        _a=type.getA();
        _b=type.getB();
    }

     /**
     * Returns the appropriate A.
     * </p>
     * If the StandardPlottingPosition is not OTHER it will return
     * the appropriate value for the standard type else it
     * will return the user set value.
     *
     * @return
     */
    public double getA(){
      // For any type other than OTHER the enum constants win, and values given to setA or setB are
      // ignored.
      if(StandardPlottingPosition.OTHER.equals(_standardPlottingPosition)){
        return _a;
      }
      return _standardPlottingPosition.getA();
    }
    /**
     * Returns the appropriate B.
     * </p>
     * If the StandardPlottingPosition is not OTHER it will return
     * the appropriate value for the standard type else it
     * will return the user set value.
     * @return
     */
    public double getB(){
      if(StandardPlottingPosition.OTHER.equals(_standardPlottingPosition)){
        return _b;
      }
      return _standardPlottingPosition.getB();
    }

    /**
     * Will compute the non-exceedance probability of the rank
     * of a value in a collection of values. The number of elements
     * in the data and the a and b values will be used by this method.
     *
     * @param numberOfOutliers
     * @param weight The systematic weight used to weight the elements
     * in the data set. Set to 1.0 if not known.
     * @param rank
     * @param sampleSize
     * @return
     */
    public double computePlottingPosition(int numberOfOutliers, double weight, int rank,int sampleSize){
      return computePlottingPosition(numberOfOutliers, weight, rank, sampleSize, getA(), getB());
    }

     /**
     * Will compute the non-exceedance probability of the rank
     * of a value in a collection of values. The number of elements
     * in the data and the a and b values will be used by this method.
     * <p>
     * Will use weight of 1.0.
     * </p>
     * @param rank
     * @param sampleSize The number of elements in the data set.
     * @return
     */
    public double computePlottingPosition(int rank, int sampleSize){
      // A NaN weight turns off the rank adjustment.
      return computePlottingPosition(0, Double.NaN, rank, sampleSize);
    }

    public double getDivisor(int sampleSize){
      return getDivisor(sampleSize, getA(), getB());
    }

    public static double getDivisor(int sampleSize, double a, double b){
      // Weibull (a = b = 0) with n = 9 gives 10; Hazen gives 9.
      return (sampleSize+1-a-b);
    }

    /**
     * Method to allow other classes to use this method which is generally used
     * where the a and b parameters come from elsewhere. Caller must validate
     * the rank and n.
     * @param rank
     * @param n
     * @param a
     * @param b
     * @return
     */
    public static double computePlottingPosition(int rank, int n, double a, double b){
       return computePlottingPosition(0, Double.NaN, rank, n, a, b);
    }


    public static double computePlottingPosition(int numberOfOutliers, double weight, int rank, int n, double a, double b){
      // The negated form also rejects NaN for a or b.
      if(!(a>=0.0 && a<=1.0 && b>=0.0 && b<=1.0)){
        throw new IllegalArgumentException("A and B values must be between zero and one.");
      }
      double divisor = PlottingPositions.getDivisor(n, a, b);
      if(divisor<=0.0){
            throw new IllegalArgumentException("(n + 1 - a - b) must be greater than zero.");
      }
      // Rank 1 of 9 gives 1/10 = 0.1 for Weibull and (1 - 0.5)/9 ≈ 0.056 for Hazen.
      return (getRank(numberOfOutliers, weight, rank)-a)/divisor;
    }

    public static double computePlottingPosition(int rank, int n, StandardPlottingPosition type){
      return computePlottingPosition(rank, n, type.getA(), type.getB());
    }

    private static double getRank(int numberOfOutliers, double weight, int rank){
        //check if a rank adjustment is required
        double adjustedRank =rank;
        // Adjusts only for a valid non-negative weight and a rank above the outlier count, as w*r
        // - (w-1)*(k+0.5). With w = 2, k = 1, r = 3 this gives 4.5, and w = 1 leaves r unchanged.
        if(NumericalConstants.isValidValue(weight) && weight>=0 && numberOfOutliers<=rank-1){
           adjustedRank =    weight*rank - (weight - 1)*(numberOfOutliers + 0.5);
        }
        return adjustedRank;
    }

    public StandardPlottingPosition getStandardPlottingPosition() {
        return _standardPlottingPosition;
    }
    
    public void setA(double a){
    	_a = a;
    }
    
    public void setB(double b){
    	_b = b;
    }
}
