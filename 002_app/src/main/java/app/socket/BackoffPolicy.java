/*
 * Computes reconnect delays that grow exponentially. Each nextDelay call returns minDelay times
 * multiplier raised to the attempt count, optionally jittered and then clamped to
 * minDelay..maxDelay, and increments the count. reset restarts the sequence from minDelay.
 */
package app.socket;

import java.math.BigDecimal;
import java.math.BigInteger;

public class BackoffPolicy {
  private long minDelay = 100;
  private long maxDelay = 10000;
  private double jitter;
  private int multiplier = 2;
  private int attempts;

  public long nextDelay() {
    // BigInteger keeps large attempt counts from overflowing a long. With the defaults, attempts
    // 0, 1 and 2 give 100, 200 and 400 ms.
    BigInteger delay = BigInteger.valueOf(minDelay).multiply(BigInteger.valueOf(multiplier).pow(attempts++));
    if (jitter != 0d) {
      double raw = Math.random();
      BigInteger jitterDelay = BigDecimal.valueOf(raw).multiply(BigDecimal.valueOf(jitter)).multiply(new BigDecimal(delay)).toBigInteger();
      // The parity of raw's first decimal digit picks the direction. At jitter 0.5 and base 1000,
      // raw 0.34 adds 170, while raw 0.27 subtracts 135 and the clamp raises the 865 result to
      // minDelay.
      if ((int) Math.floor(raw * 10) % 2 == 0) {
        delay = delay.subtract(jitterDelay);
      } else {
        delay = delay.add(jitterDelay);
      }
    }
    return delay.min(BigInteger.valueOf(maxDelay)).max(BigInteger.valueOf(minDelay)).longValue();
  }

  public int getAttempts() {
    return attempts;
  }

  public void reset() {
    attempts = 0;
  }

  public BackoffPolicy setMaxDelay(long maxDelay) {
    this.maxDelay = maxDelay;
    return this;
  }

  public BackoffPolicy setMinDelay(long minDelay) {
    this.minDelay = minDelay;
    return this;
  }

  public BackoffPolicy setJitter(double jitter) {
    if (!(jitter >= 0 && jitter < 1)) {
      throw new IllegalArgumentException("jitter must be between 0 and 1");
    }
    this.jitter = jitter;
    return this;
  }
}
