/*
 * Carries one string id and has no behaviour of its own.
 */
package com.melrizo.player.vo;

public class ProvisioningCfg {
    public String id;
}
