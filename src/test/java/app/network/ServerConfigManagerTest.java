/*
 * Drives ServerConfigManager with real AppPreferences and AppUpdater on a Robolectric context,
 * checking which domain getDomain returns before and after applyConfig and as failures are
 * reported.
 */
package app.network;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.device.AppPreferences;
import app.update.AppUpdater;

import com.melrizo.player.vo.DeviceConfig;
import com.melrizo.player.vo.ServerConfig;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The REST domain: the setting default_domain until the server's config names domains, then one
 * of those with the fewest failures.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigManagerTest {

  @Test
  public void domainIsTheDefaultUntilTheConfigNamesDomainsThenAWorkingOne() {
    Context context = RuntimeEnvironment.getApplication();
    ServerConfigManager manager =
        new ServerConfigManager(new AppPreferences(context), new AppUpdater(context));
    // No config has been applied yet, so the default_domain setting's value comes back.
    assertEquals("http://127.0.0.1:8085", manager.getDomain());

    DeviceConfig config = new DeviceConfig();
    config.serverConfig = new ServerConfig();
    config.serverConfig.domains = Arrays.asList("http://a.test", "http://b.test");
    manager.applyConfig(config);
    // After one failure on a.test, b.test has fewer failures and is chosen.
    manager.reportFailure("http://a.test");
    assertEquals("http://b.test", manager.getDomain());
    manager.reportFailure("http://b.test");
    manager.reportFailure("http://b.test");
    // The counts are now a=1 and b=2, so a.test has the fewest and is chosen again.
    assertEquals("http://a.test", manager.getDomain());
  }
}
