/*
 * Turns a key into one-time codes: the builder fixes the key, digit count and HMAC algorithm, and
 * generate HMACs the current 30-second step (or a given counter) and truncates the hash to a
 * zero-padded code.
 */
package otp;

import com.melrizo.player.util.otp.HMACAlgorithm;

import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Time-based one-time passwords (RFC 6238): 30-second steps, 6 digits and SHA1 by default. */
public class OtpGenerator {
    private static final long STEP_MILLIS = 30_000L;
    private final byte[] key;
    private final int digits;
    private final HMACAlgorithm algorithm;

    private OtpGenerator(Builder builder) {
        this.key = builder.key;
        this.digits = builder.digits;
        this.algorithm = builder.algorithm;
    }

    /** The code for the current time step. */
    public String generate() {
        // The counter is whole steps since the epoch; for example, 95_000 ms gives 95_000 / 30_000
        // = 3.
        return generate(System.currentTimeMillis() / STEP_MILLIS);
    }

    String generate(long counter) {
        try {
            Mac mac = Mac.getInstance(algorithm.macName);
            mac.init(new SecretKeySpec(key, algorithm.macName));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            // The low 4 bits of the last hash byte choose where four bytes are read, and masking
            // the top bit of the first one keeps the result non-negative.
            int offset = hash[hash.length - 1] & 0xf;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            // Only the last digits are kept: with 6 digits, a value of 1234 gives "1234", which
            // the loop pads to "001234".
            StringBuilder code = new StringBuilder(Long.toString(binary % (long) Math.pow(10, digits)));
            while (code.length() < digits) {
                code.insert(0, '0');
            }
            return code.toString();
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm name or an unusable key, gives null
            // instead of a code.
            return null;
        }
    }

    public static class Builder {
        private final byte[] key;
        private int digits = 6;
        private HMACAlgorithm algorithm = HMACAlgorithm.SHA1;

        public Builder(byte[] key) {
            this.key = key;
        }

        public Builder digits(int digits) {
            this.digits = digits;
            return this;
        }

        public Builder algorithm(HMACAlgorithm algorithm) {
            this.algorithm = algorithm;
            return this;
        }

        public OtpGenerator build() {
            return new OtpGenerator(this);
        }
    }
}
