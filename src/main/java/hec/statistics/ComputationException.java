/*
 * Checked exception for computation failures, carrying a message and optionally the underlying
 * cause.
 */
package hec.statistics;

public class ComputationException
        extends Exception {
    static final long serialVersionUID = 7959700704761426002L;

    /** Constructor.  */
    public ComputationException(String text) {
        super(text);
    }

    /** Constructor.  */
    public ComputationException(String text, Throwable t) {
        super(text, t);
    }
}
