package com.melrizo.player.vo;

/**
 * No member of it is read yet; Gson skips the keys.
 */
public class FeatureData {
}
