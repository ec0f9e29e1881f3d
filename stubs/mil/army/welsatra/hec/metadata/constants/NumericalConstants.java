package mil.army.welsatra.hec.metadata.constants;

/**
 * Stand-in for the maker's metadata library, which can't be had here. It holds the one member
 * that this library calls.
 */
public class NumericalConstants
{
	/**
	 * Whether a value is a usable number.
	 * @param value the value to test
	 * @return false for NaN and for positive or negative infinity, true otherwise
	 */
	public static boolean isValidValue(double value)
	{
		return !Double.isNaN(value) && !Double.isInfinite(value);
	}
}
