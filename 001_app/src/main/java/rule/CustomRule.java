/*
 * Base for rules given by a single matches() test: evaluate() hands its result to ruli, and the
 * verbose description appends the current result.
 */
package rule;

public abstract class CustomRule implements net.mediavrog.ruli.Rule {
    public abstract boolean matches();

    /** A ruli rule holds when matches() does. */
    @Override
    public boolean evaluate() {
        return matches();
    }

    public String describe(boolean verbose) {
        return "A custom rule. "
                + (verbose ? (" => " + matches()) : "");
    }

    @Override
    public String toString() {
        return describe(false);
    }

}
