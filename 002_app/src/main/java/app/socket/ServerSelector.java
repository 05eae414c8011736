/*
 * Chooses the WebSocket server the client connects to and passes per-server attempt, success and
 * failure counts to a SocketServerConfig. selectServer first tries an endpoint from
 * ServerConfigManager, then a server drawn by the config using SecureRandom, then a fallback built
 * from the default URL resource. The constructor clears the stored socket config and populates
 * serverConfig from the current device config, so serverConfig is non-null from then on.
 */
package app.socket;

import android.text.TextUtils;

import app.device.AppPreferences;
import app.network.ServerConfigManager;
import app.network.ServerEndpoint;
import app.update.AppUpdater;
import app.wiring.TextIds;

import com.melrizo.player.App;
import com.melrizo.player.data.socket.SocketServerConfig;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.WSServer;

import java.security.SecureRandom;

public class ServerSelector {
  private final SecureRandom random = new SecureRandom();
  private final WSServer fallbackServer;
  private final ServerConfigManager serverConfigManager;
  private  SocketServerConfig serverConfig;

  public ServerSelector(AppPreferences appPreferences, AppUpdater appUpdater, ServerConfigManager serverConfigManager) {
    this.serverConfigManager = serverConfigManager;
    // Clean old config
    appPreferences.clearSocketServerConfig();

    // An empty default URL leaves the fallback null. In that case selectServer can return null,
    // and the client then does not connect.
    String url = App.getInstance().getString(TextIds.defaultSocketUrl);
    if (!TextUtils.isEmpty(url)) {
      fallbackServer = new WSServer(url, "/ws", 50);
    } else {
      fallbackServer = null;
    }
    updateConfig(appUpdater.getDeviceConfig());
  }

  public WSServer selectServer() {
    ServerEndpoint endpoint = serverConfigManager.createServerEndpoint();
    WSServer server;
    // A server endpoint overrides both the configured servers and the fallback.
    if (endpoint != null) {
      return new WSServer(endpoint.url, "/ws", 100);
    }
    // The SecureRandom instance is handed to the config, which chooses among its servers.
    server = serverConfig != null ? serverConfig.generateWsServer(random) : null;
    return server != null ? server : fallbackServer;
  }

  public void reportFailure(String server) {
    if (serverConfig != null) {
      serverConfig.increaseFailed(server);
    }
  }

  public void reportSuccess(String server) {
    if (serverConfig != null) {
      serverConfig.increaseSuccess(server);
    }
  }

  public void recordAttempt(String server) {
    if (serverConfig != null) {
      serverConfig.increaseTotal(server);
    }
  }

  public void updateConfig(DeviceConfig deviceConfig) {
    if (serverConfig == null) {
      serverConfig = new SocketServerConfig();
    }
    // The config object is created once, and later calls repopulate that same object.
    serverConfig.populateConfig(deviceConfig);
  }
}
