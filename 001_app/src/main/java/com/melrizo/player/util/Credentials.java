package com.melrizo.player.util;

import com.melrizo.player.App;

import app.wiring.BoolResources;

/**
 * Service access keys, decoded from the values the app provides.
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
   * Every field is decoded once here; the API v5 URL key is picked from one of two sources by the
   * useAericast flag.
   */
  public Credentials() {
    App context = App.getInstance();
    secretAccessKey = KeyDecoder.decode(context.secretAccessKey());
    accessKeyId = KeyDecoder.decode(context.accessKeyId());
    secretAccessKeyPoP = KeyDecoder.decode(context.secretAccessKeyPoP());
    accessKeyIdPoP = KeyDecoder.decode(context.accessKeyIdPoP());
    secretAccessKeyApiV5 = KeyDecoder.decode(context.secretAccessKeyApiV5());
    accessKeyIdApiV5 = KeyDecoder.decode(context.accessKeyIdApiV5());
    urlKeyApiV5 = KeyDecoder.decode(context.getResources().getBoolean(BoolResources.useAericast) ?
      context.aericastUrlKeyApiV5() : context.appUrlKeyApiV5());
    secretAccessKeyWeb = KeyDecoder.decode(context.secretAccessKeyWeb());
    accessKeyIdWeb = KeyDecoder.decode(context.accessKeyIdWeb());
    secretAccessKeyMdm = KeyDecoder.decode(context.secretAccessKeyMdm());
    accessKeyIdMdm = KeyDecoder.decode(context.accessKeyIdMdm());
  }
}
