package hec.statistics.util;

import java.io.BufferedWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Text file utilities.
 */
public class TextFile
{
  private TextFile(){
    throw  new IllegalStateException("Utility class");
  }
  
  private static final Logger LOGGER = Logger.getLogger(TextFile.class.getName());
  
  /**
  * Write a line of text to the file buffered writer.
  */
  public static void writeLine(BufferedWriter out, String text)
  {
    // Failures are only logged, so the caller is never told the line was lost. Nothing is flushed
    // here.
    try {
      out.write(text, 0, text.length());
      out.newLine();
    } catch (Exception e) {
        LOGGER.log(Level.SEVERE, e, () -> "Error writing '" + text + "' to the output file");
    }
  }
  
}
