/*
 * Holds a String that writes itself as a Value line between Begin and End lines and reads that
 * value back from a BufferedReader.
 */
package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;

/**
 * <p>ParseableString</p>
 * <p>Description: encapsulation of a String so that it can write and read itself.
 * </p>
 */
public class ParseableString implements Parseable {
    String _value;

    public ParseableString(String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    public void write(BufferedWriter out) {
        TextFile.writeLine(out, "Begin");
        // A null value is written as the text null. A value containing a line break spills onto a
        // further line, and read only keeps the part on the Value line.
        TextFile.writeLine(out, "  Value:" + this.getValue());
        TextFile.writeLine(out, "End");
    }

    public void read(BufferedReader in) {
        try {
            String line = in.readLine();
            while (line != null) {
                if (line.length() == 0) {
                    line = in.readLine();
                    continue;
                }

                String type = StringUtil.getFirstToken(line, ":");
                String param = StringUtil.getSecondToken(line, ":");

                // Stops at the first End line or at the end of the stream. The parsed token is
                // stored unchanged, Begin and unknown keys are skipped, and any exception is
                // printed and ends the read.
                if (type.equals("End")) {
                    return;
                } else if (type.equals("Value")) {
                    this.setValue(param);
                }
                line = in.readLine();
            }
        } catch (Exception e) {
            System.out.println("Failed to read ParseableString Data. " + e);
            e.printStackTrace();
        }
    }

}
