/*
 * Holds the active ServerConfig and chooses request domains from it. Construction clears the
 * stored server config in preferences, then populates a new ServerConfig from the updater's device
 * config; applyConfig later repopulates that same instance. Callers report per-domain totals,
 * successes and failures back into it. getDomain falls back to the default_domain string when the
 * config yields nothing.
 */
package app.network;

import app.device.AppPreferences;
import app.wiring.TextIds;

import app.update.AppUpdater;

import android.content.Context;
import android.text.TextUtils;

import com.melrizo.player.App;
import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.ServerConfig;

import java.security.SecureRandom;
import java.util.List;

public class ServerConfigManager {
  private final AppPreferences prefs;
  private ServerConfig serverConfig;
  /**
   * Passed to each getDomain call, so all domain picks draw from one shared random source.
   */
  private final SecureRandom random = new SecureRandom();

  public ServerConfigManager(AppPreferences prefs, AppUpdater appUpdater) {
    this.prefs = prefs;

    // Runs on every construction, before the updater's config is applied.
    prefs.clearServerConfig();
    applyConfig(appUpdater.getDeviceConfig());
  }

  public String getDomain() {
    String domain = (serverConfig != null)
      ? serverConfig.getDomain(this.random)
      : null;

    // isEmpty is true for both null and "", so either case falls back to the default domain.
    if (TextUtils.isEmpty(domain)) {
      domain = App.getInstance().getString(TextIds.default_domain);
    }

    return domain;
  }

  public String getNextDomain(List<String> blockedDomains) {
    // Returns null when there is no config; otherwise the choice and the handling of blocked
    // domains are left to ServerConfig.
    if (serverConfig != null) {
      return serverConfig.getNextDomain(blockedDomains);
    }
    return null;
  }

  public String getFileCdnUrl() {
    if (serverConfig != null) {
      return serverConfig.fileCdnURL;
    }
    return null;
  }

  /**
   * Server types 2, 3 and 4 get a matching endpoint; any other type returns null.
   */
  public ServerEndpoint createServerEndpoint() {
    Context context = App.getInstance().getApplicationContext();
    // Reads the same preference that DeviceRepositoryImpl uses to pick its platform.
    int serverType = prefs.getServerConfigType();
    if (serverType == 2) {
      return ServerEndpoint.forServerType2(context);
    } else if (serverType == 3) {
      return ServerEndpoint.forServerType3(context);
    } else if (serverType == 4) {
      return ServerEndpoint.forServerType4(context);
    }
    return null;
  }

  /**
   * Each report method is a no-op while serverConfig is null.
   */
  public void reportFailure(String domain) {
    if (serverConfig != null) {
      serverConfig.increaseFailed(domain);
    }
  }

  public void reportSuccess(String domain) {
    if (serverConfig != null) {
      serverConfig.increaseSuccess(domain);
    }
  }

  public void reportTotal(String domain) {
    if (serverConfig != null) {
      serverConfig.increaseTotal(domain);
    }
  }

  public void applyConfig(DeviceConfig config) {
    // Creates the ServerConfig on the first call only; later calls repopulate the existing
    // instance.
    if (serverConfig == null) {
      serverConfig = new ServerConfig();
    }
    serverConfig.populateConfig(config);
  }
}
