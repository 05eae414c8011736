package com.melrizo.player.util;

/**
 * The key pairs and API v5 URL key the app signs its server requests with, taken from
 * Credentials: the API v5 pair for REST and socket calls, the general pair for asset calls.
 */
public class AppInfo {
  public final String apiAccessKey;
  public final String apiSecretKey;
  public final String apiPathSuffix;
  public final String assetAccessKey;
  public final String assetSecretKey;

  /**
   * Values are copied once here; a later change to the Credentials object's fields is not seen.
   */
  public AppInfo(Credentials credentials) {
    apiAccessKey = credentials.accessKeyIdApiV5;
    apiSecretKey = credentials.secretAccessKeyApiV5;
    apiPathSuffix = credentials.urlKeyApiV5;
    assetAccessKey = credentials.accessKeyId;
    assetSecretKey = credentials.secretAccessKey;
  }
}
