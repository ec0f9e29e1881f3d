package hec.statistics.util;

/**
*
* A utility class for one dimensional interpolation. 
*/
public final class Interpolate
{

    /**
    * Prevent instantiation of utility class.
    * 
    */
    private Interpolate()
    {
        throw new IllegalStateException("Interpolate is a Utility class");
    }

    /**
    * Return the y value between two points that corresponds to xValue.
    * @param xValue X value to be found y value for within x and y arrays.
    * @param xArray Paired array of x values.
    * @param yArray Paired array of y values.
    * @return The y value that corresponds to xValue.
    */
    public static double interpolatePairedArrays(double xValue, double[] xArray, double[] yArray)
    {

        //find the index of the xValue inside xArray..then find the corresponding
        //y value in yArray.
        int index = binarySearch(xValue, xArray);     

        //by this point index will be located between two points.
        return interpolate(xValue,xArray[index], yArray[index], xArray[index+1], yArray[index+1]);
    }    

    /**
     * Returns the start index of the segment that brackets xValue. The first two x values decide
     * the sort direction, so the array needs at least two values and must be monotonic. Equal
     * first values are searched as descending.
     */
    private static int binarySearch(double xValue, double[] xArray){
        
        int index;
        if (xArray[1] - xArray[0] > 0)
            index = binarySearchAscending( xArray, 0, xArray.length - 1, xValue);
        else
            index = binarySearchDescending( xArray, 0, xArray.length - 1, xValue);
        // A negative result encodes an insertion point, which is turned into the left end of the
        // enclosing segment.
        if (index < 0)
            index = correctIndexForArray(xArray, index);
        return index;
    }
    
    private static int correctIndexForArray(double[] array, int index){
        
        // For example, with {1,2,3} and x=2.5 the search returns -3, giving index 1, which is
        // segment [2,3].
        index = -index - 2;
        // An x below the first value clamps to segment 0, so the result is extrapolated along the
        // first segment.
        if (index < 0) 
            index = 0;
            
        //take care of the case where xValue is beyond the end of array    
        if (index > array.length - 2) 
            index = array.length - 2;
        return  index;
    }
    
    /**
     * Straight line through both points, which also extrapolates outside them. For example, with
     * (2,20), (3,30) and x=2.5 the slope is 10 and the result is 25. When x1 equals x2 the
     * division gives infinity or NaN.
     */
    private static Double interpolate(
        Double x,
        Double x1,
        Double y1,
        Double x2,
        Double y2) {
      double xDiff = x2 - x1;
      double yDiff = y2 - y1;
      double slope = (yDiff)/(xDiff);

      return (y1 + (x-x1)*slope);
    }
    
    private static int binarySearchAscending(double[] a, int fromIndex, int toIndex, double value)
    {      
        double key = value;

        int low = fromIndex;
        // The last element is left out so that any index returned keeps index+1 inside the array.
        // A key equal to the last x still lands on the final segment.
        int high = toIndex - 1;

        while (low <= high) 
        {
            int mid = (low + high) >>> 1;
            double midVal = a[mid];

            if (midVal < key)
                low = mid + 1;
            else if (midVal > key)
                high = mid - 1;
            else 
            {
                // Test for equality of doubles
                long midBits = Double.doubleToLongBits(midVal);
                long keyBits = Double.doubleToLongBits(key);

                // Comparing the bits places -0.0 below 0.0 and lets a NaN key match.
                if (midBits == keyBits)
                    return mid;
                else if (midBits < keyBits)
                    low = mid + 1;
                else
                    high = mid - 1;
            }
        }
        return -(low + 1);
    }

    private static int binarySearchDescending(double[] a, int fromIndex, int toIndex, double value)
    {      
        double key = value;

        int low = fromIndex;
        int high = toIndex - 1;

        while (low <= high) 
        {
            int mid = (low + high) >>> 1;
            double midVal = a[mid];

            // This mirrors the ascending search with every comparison reversed.
            if (midVal > key)
                low = mid + 1;
            else if (midVal < key)
                high = mid - 1;
            else 
            {
                // Test for equality of doubles
                long midBits = Double.doubleToLongBits(midVal);
                long keyBits = Double.doubleToLongBits(key);

                if (midBits == keyBits)
                    return mid;
                else if (midBits > keyBits)
                    low = mid + 1;
                else
                    high = mid - 1;
            }
        }
        return -(low + 1);
    }


}
