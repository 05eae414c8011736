package com.melrizo.player.vo;

/**
 * Result of signing a request: sent as the AccessKeyId, Signature and Expires query parameters.
 */
public class ApiSecure {
    /**
     * All three fields come from one signing and go out on the same request.
     */
    public String accessKeyId;
    public String signature;
    public long expires;
}
