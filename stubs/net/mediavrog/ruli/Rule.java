package net.mediavrog.ruli;

/**
 * Stand-in for ruli's Rule (net.mediavrog:ruli is not served here): a condition that evaluates to
 * true or false. Only the member TagRuleFilter's rule sets call.
 */
public interface Rule {
    boolean evaluate();
}
