/*
 * Checks that describe(true) appends the match result to the rule's text while toString leaves it
 * out.
 */
package rule;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CustomRuleTest {
    @Test
    public void describeAddsResultOnlyWhenVerbose() {
        CustomRule rule = new CustomRule() {
            @Override
            public boolean matches() {
                return true;
            }
        };
        // The base text ends in a space, so the verbose form has two spaces before the arrow.
        assertEquals("A custom rule.  => true", rule.describe(true));
        assertEquals("A custom rule. ", rule.toString());
    }
}
