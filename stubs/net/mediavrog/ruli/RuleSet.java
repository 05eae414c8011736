package net.mediavrog.ruli;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ruli's RuleSet (net.mediavrog:ruli is not served here), with only the members
 * TagRuleFilter calls: a set of rules joined by AND (all must hold) or OR (one is enough). An
 * empty set holds.
 */
public class RuleSet implements Rule {

    public enum Mode { AND, OR }

    private final Mode mode;
    private final List<Rule> rules;

    private RuleSet(Mode mode, List<Rule> rules) {
        this.mode = mode;
        this.rules = rules;
    }

    @Override
    public boolean evaluate() {
        if (rules.isEmpty()) return true;
        for (Rule rule : rules) {
            boolean holds = rule.evaluate();
            if (mode == Mode.AND && !holds) return false;
            if (mode == Mode.OR && holds) return true;
        }
        return mode == Mode.AND;
    }

    public static class Builder {
        private final Mode mode;
        private final List<Rule> rules = new ArrayList<>();

        public Builder(Mode mode) {
            this.mode = mode;
        }

        public Builder addRule(Rule rule) {
            rules.add(rule);
            return this;
        }

        public RuleSet build() {
            return new RuleSet(mode, new ArrayList<>(rules));
        }
    }
}
