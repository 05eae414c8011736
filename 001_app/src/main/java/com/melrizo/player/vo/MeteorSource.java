package com.melrizo.player.vo;

import java.io.Serializable;

/**
 * The base of the server's documents that carry kiosk settings (KioskAsset); it adds no field of
 * its own here.
 */
public class MeteorSource implements Serializable {
}
