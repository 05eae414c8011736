package com.melrizo.player.util.otp;

/** The HMAC of a one-time password, by the name an asset gives ("SHA1", "SHA256", "SHA512"). */
public enum HMACAlgorithm {
    SHA1("HmacSHA1"), SHA256("HmacSHA256"), SHA512("HmacSHA512");

    public final String macName;

    HMACAlgorithm(String macName) {
        this.macName = macName;
    }

    /** The algorithm for a name such as "sha256", "SHA-256" or "HmacSHA256"; SHA1 otherwise. */
    public static HMACAlgorithm fromName(String name) {
        // Upper-cases, then strips HMAC and dashes, so "HmacSHA-256" becomes "SHA256". Null
        // becomes "" and ends as SHA1.
        String key = name == null ? "" : name.toUpperCase().replace("HMAC", "").replace("-", "");
        for (HMACAlgorithm algorithm : values()) {
            if (algorithm.name().equals(key)) {
                return algorithm;
            }
        }
        // Unknown names fall back to SHA1 rather than fail.
        return SHA1;
    }
}
