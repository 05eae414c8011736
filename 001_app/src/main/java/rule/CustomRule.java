package rule;

public abstract class CustomRule {
    public abstract boolean matches();

    /**
     * When verbose, appends the result of matches(), so the rule is evaluated.
     */
    public String describe(boolean verbose) {
        return "A custom rule. "
                + (verbose ? (" => " + matches()) : "");
    }

    @Override
    public String toString() {
        return describe(false);
    }

}
