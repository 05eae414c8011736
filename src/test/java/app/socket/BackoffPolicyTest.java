/*
 * Checks BackoffPolicy: delays double from the minimum and are capped at the maximum, attempts are
 * counted, reset starts over, jitter keeps delays in range, and a jitter of 1 is refused.
 */
package app.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BackoffPolicyTest {
    @Test
    public void delaysDoubleUpToMaxAndResetStartsOver() {
        BackoffPolicy policy = new BackoffPolicy().setMinDelay(1000).setMaxDelay(5000);
        assertEquals(1000, policy.nextDelay());
        assertEquals(2000, policy.nextDelay());
        assertEquals(4000, policy.nextDelay());
        // Doubling 4000 gives 8000, which the 5000 maximum caps.
        assertEquals(5000, policy.nextDelay());
        assertEquals(4, policy.getAttempts());
        policy.reset();
        assertEquals(1000, policy.nextDelay());
    }

    @Test
    public void jitterStaysInsideBounds() {
        BackoffPolicy policy = new BackoffPolicy().setMinDelay(1000).setMaxDelay(5000).setJitter(0.5);
        for (int i = 0; i < 20; i++) {
            long delay = policy.nextDelay();
            // Each of twenty draws with jitter 0.5 must stay between the minimum and the maximum.
            assertTrue(delay >= 1000 && delay <= 5000);
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void jitterOfOneIsRejected() {
        new BackoffPolicy().setJitter(1);
    }
}
