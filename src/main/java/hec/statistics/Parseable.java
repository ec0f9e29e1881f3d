package hec.statistics;

import java.io.BufferedReader;
import java.io.BufferedWriter;

/**
 * <p>Interface: Parseable</p>
 * <p>Description:
 * This interface defines the methods for an object to
 * be written to and read from a text stream.
 * </p>
 */
public interface Parseable {

    /**
     * Writes this data item to the provided output channel.
     */
    void write(BufferedWriter out);

    /**
     * Reads this data item from the provided input channel.
     */
    void read(BufferedReader in);
}
