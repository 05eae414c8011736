package com.melrizo.player.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of autoPairAndroid: the device's id (the reply's cpuid must match it) and the pairing code
 * the user entered.
 */
public class AutoPairData {
    public String cpuid;
    public String pairingCode;

    /**
     * Either value may be null; toMap then leaves that field out.
     */
    public static AutoPairData generate(String deviceId, String code) {
        AutoPairData data = new AutoPairData();
        data.cpuid = deviceId;
        data.pairingCode = code;
        return data;
    }

    /** The signed parameters: the body's fields, null ones left out. */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        if (cpuid != null) map.put("cpuid", cpuid);
        if (pairingCode != null) map.put("pairingCode", pairingCode);
        return map;
    }
}
