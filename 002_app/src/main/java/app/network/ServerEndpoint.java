package app.network;

import android.content.Context;

import com.melrizo.player.R;

/**
 * The server that server types 2, 3 and 4 (AppPreferences.getServerConfigType) name: its URL
 * comes from the settings server_type2_url, server_type3_url and server_type4_url.
 */
public class ServerEndpoint {
  public final String url;

  public ServerEndpoint(String url) {
    this.url = url;
  }

  /**
   * Each call reads the resource anew against the context's current configuration, giving a new
   * endpoint each time.
   */
  public static ServerEndpoint forServerType2(Context context) {
    return new ServerEndpoint(context.getString(R.string.server_type2_url));
  }

  public static ServerEndpoint forServerType3(Context context) {
    return new ServerEndpoint(context.getString(R.string.server_type3_url));
  }

  public static ServerEndpoint forServerType4(Context context) {
    return new ServerEndpoint(context.getString(R.string.server_type4_url));
  }
}
