package com.melrizo.player.util;

import com.melrizo.player.App;

import app.wiring.BoolIds;

/**
 * Service access keys, as the app provides them.
 */
public class Credentials {
  public final String secretAccessKey;
  public final String accessKeyId;
  public final String secretAccessKeyPoP;
  public final String accessKeyIdPoP;
  public final String secretAccessKeyApiV5;
  public final String accessKeyIdApiV5;
  public final String urlKeyApiV5;
  public final String secretAccessKeyWeb;
  public final String accessKeyIdWeb;
  public final String secretAccessKeyMdm;
  public final String accessKeyIdMdm;

  /**
   * Every field is read once here; the API v5 URL key is picked from one of two sources by the
   * useAericast flag.
   */
  public Credentials() {
    App context = App.getInstance();
    secretAccessKey = context.secretAccessKey();
    accessKeyId = context.accessKeyId();
    secretAccessKeyPoP = context.secretAccessKeyPoP();
    accessKeyIdPoP = context.accessKeyIdPoP();
    secretAccessKeyApiV5 = context.secretAccessKeyApiV5();
    accessKeyIdApiV5 = context.accessKeyIdApiV5();
    urlKeyApiV5 = context.getResources().getBoolean(BoolIds.useAericast) ?
      context.aericastUrlKeyApiV5() : context.appUrlKeyApiV5();
    secretAccessKeyWeb = context.secretAccessKeyWeb();
    accessKeyIdWeb = context.accessKeyIdWeb();
    secretAccessKeyMdm = context.secretAccessKeyMdm();
    accessKeyIdMdm = context.accessKeyIdMdm();
  }
}
