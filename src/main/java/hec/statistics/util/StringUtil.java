/*
 * Splits delimited text lines into tokens and parses numbers from text, returning sentinel values
 * instead of throwing on null or unparseable input; both parsers strip commas with removeChar
 * first.
 */
package hec.statistics.util;

public class StringUtil  {
  
    private StringUtil() {
        throw new IllegalStateException("Utility class");
    }

  public static String getFirstToken(String line, String delim) {
    // With no delimiter the whole trimmed line is the first token.
    int idx = line.indexOf(delim);
    if (idx > -1) {
      return line.substring(0, idx).trim();
    } else {
      return line.trim();
    }
  }

  public static String getSecondToken(String line, String delim) {
    String param = "";
    // With no delimiter the second token is the empty string.
    int idx = line.indexOf(delim);
    if (idx > -1) {
      int len = delim.length();
      param = line.substring(idx + len);
      param = param.trim();
    }
    return param;
  }

  public static int toInt(String str) {
    if (str == null) {
      // Integer.MIN_VALUE marks null or unparseable input; "1,234" parses as 1234.
      return Integer.MIN_VALUE;
    }
    str = str.trim();
    int idx = str.indexOf(',');
    if (idx >= 0) {
      str = removeChar(str, ',');
    }
    int val;
    try {
      val = Integer.parseInt(str);
    } catch (NumberFormatException e) {
      val = Integer.MIN_VALUE;
    }
    return val;
  }

  private static String removeChar(String s, char c) {
    if (s == null) {
      return s;
    }
    StringBuilder buf = new StringBuilder(s.length());
    // Kept characters are packed from index 0, so trimming cnt from the end removes the unused
    // tail.
    buf.setLength(s.length());
    int current = 0;
    int cnt = 0;
    for (int i = 0; i < s.length(); i++) {
      char cur = s.charAt(i);
      if (cur != c) {
        buf.setCharAt(current++, cur);
      } else {
        cnt++;
      }
    }
    buf.setLength(buf.length() - cnt);
    return buf.toString();
  }

  public static double toDouble(String str) {
    // Null, empty or unparseable text yields negative infinity.
    double def = Double.NEGATIVE_INFINITY;
    if (str == null) {
      return def;
    }
    String tmp = str;
    if (tmp.length() == 0) {
      return def;
    }
    int idx = tmp.indexOf('D');
    // A D exponent becomes E, so "1.5D3" parses as 1500.0.
    if (idx >= 0) {
      tmp = tmp.replace('D', 'E');
    }
    idx = tmp.indexOf('d');
    if (idx >= 0) {
      tmp = tmp.replace('d', 'E');
    }
    idx = tmp.indexOf(',');
    if (idx >= 0) {
      tmp = removeChar(tmp, ',');
    }
    double val;
    try {
      val = Double.parseDouble(tmp);
    } catch (NumberFormatException e) {
      val = def;
    }

    return val;
  }
}
