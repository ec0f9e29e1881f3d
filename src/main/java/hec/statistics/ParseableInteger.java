/*
 * Holds an int that writes itself as a Value line between Begin and End lines and reads that value
 * back from a BufferedReader.
 */
package hec.statistics;

import hec.statistics.util.StringUtil;
import hec.statistics.util.TextFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;

/**
 * <p>ParseableInteger</p>
 * <p>Description: encapsulation of an Integer so that it can write and read itself.
 * </p>
 */
public class ParseableInteger implements Parseable {
    int _value;

    public ParseableInteger(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    public void setValue(int value) {
        _value = value;
    }

    public void write(BufferedWriter out) {
        TextFile.writeLine(out, "Begin");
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

                // Stops at the first End line or at the end of the stream. Begin and other keys
                // are ignored, so reading works whether or not the caller has already consumed the
                // Begin line.
                if (type.equals("End")) {
                    return;
                } else if (type.equals("Value")) {
                    this.setValue(Integer.parseInt(param));
                }
                line = in.readLine();
            }
        } catch (Exception e) {
            // Any exception, including a malformed number from Integer.parseInt, is printed and
            // ends the read, leaving the rest of the block in the reader.
            System.out.println("Failed to read ParseableInteger Data. " + e);
            e.printStackTrace();
        }
    }

}
