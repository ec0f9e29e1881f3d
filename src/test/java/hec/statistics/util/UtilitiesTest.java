/*
 * Checks the interpolation, string-token and number parsing, and XML attribute helpers against
 * small known inputs and their expected results.
 */
package hec.statistics.util;

import static org.junit.Assert.assertEquals;

import org.jdom.Element;
import org.junit.Test;

/**
 * Interpolation, string and XML helpers.
 */
public class UtilitiesTest {

    @Test
    public void interpolateInEitherDirectionAndBeyondTheEnds() {
        // 2.5 lies halfway between x=2 and x=3, so the result lies halfway between 20 and 30.
        assertEquals(25.0, Interpolate.interpolatePairedArrays(2.5, new double[] {1, 2, 3}, new double[] {10, 20, 30}), 1e-12);
        // The same points listed with x descending must give the same 25.
        assertEquals(25.0, Interpolate.interpolatePairedArrays(2.5, new double[] {3, 2, 1}, new double[] {30, 20, 10}), 1e-12);
        // 4.0 is past the last x, and the expected 40 continues the slope of 10 per unit from (3,
        // 30).
        assertEquals(40.0, Interpolate.interpolatePairedArrays(4.0, new double[] {1, 2, 3}, new double[] {10, 20, 30}), 1e-12);
    }

    @Test
    public void tokensAndNumbers() {
        assertEquals("Mean", StringUtil.getFirstToken(" Mean : 10 ", ":"));
        assertEquals("10", StringUtil.getSecondToken(" Mean : 10 ", ":"));
        // With no separator the second token is empty.
        assertEquals("", StringUtil.getSecondToken("MeanOnly", ":"));
        // The grouping comma is dropped before parsing.
        assertEquals(1234, StringUtil.toInt("1,234"));
        // Unparseable text yields Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, StringUtil.toInt("x"));
        // D marks the exponent: 1.5 times 10^3 is 1500.
        assertEquals(1500.0, StringUtil.toDouble("1.5D3"), 0.0);
        assertEquals(Double.NEGATIVE_INFINITY, StringUtil.toDouble(""), 0.0);
    }

    @Test
    public void attributeAsDoubleFallsBackToTheDefault() {
        Element element = new Element("flow");
        element.setAttribute("peak", "2.5");
        element.setAttribute("name", "abc");
        assertEquals(2.5, XML.getAttributeValueAsDouble(element, "peak", -1.0), 0.0);
        assertEquals(-1.0, XML.getAttributeValueAsDouble(element, "missing", -1.0), 0.0);
        // A value that isn't numeric falls back to the default, as a missing attribute does.
        assertEquals(-1.0, XML.getAttributeValueAsDouble(element, "name", -1.0), 0.0);
    }
}
