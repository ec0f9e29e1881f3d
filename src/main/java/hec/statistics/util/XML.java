package hec.statistics.util;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
* A utility class for helping with misc XML-related chores. 
* Deals mainly with Element and Attributes that aren't in jdom.
*/
public class XML
{
  private XML() {
    throw new IllegalStateException("XML is a Utility class");
  }

  /**
  * Return the attribute value as a double. If the value is
  * not found, or is of a non-parseable format, return the default value defined.
  * @param elem The jdom element who's attribute value you want to retrieve.
  * @param attributeName The name of the attribute whose value you are interested in.
  * @param defaultValue The default value to return if the attribute value is not found.
  * @return The double value of the attribute. If the attribute is not found, or an 
  * attribute named <CODE>attributeName</CODE> does not belong to <CODE>elem</CODE>, 
  * the default value is return.  
  */
  public static double getAttributeValueAsDouble(
    Element elem, 
    String attributeName, 
    double defaultValue)
  {
    // A null element or name returns the default rather than throwing.
    if (elem == null ||
       attributeName == null)
      return defaultValue;
    Attribute attr = elem.getAttribute(attributeName);
    
    if (attr == null)
      return defaultValue;
    
    double value;
    try
    {
      // A present but non-numeric value also gives the default, so the caller cannot tell it apart
      // from an absent attribute.
      value = attr.getDoubleValue();
    }
    catch (DataConversionException e)
    {
      value = defaultValue;
    }        
    return value;
  }  
}
