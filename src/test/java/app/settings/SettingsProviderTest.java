/*
 * Builds an anonymous SettingsProvider over one SettingsCache and one SettingsController, then
 * checks that repeated getCache calls give the same instance and getSettingsClient gives the
 * controller it was built with.
 */
package app.settings;

import static org.junit.Assert.assertSame;

import cache.SettingsCache;
import com.google.firebase.crashlytics.internal.settings.SettingsController;
import org.junit.Test;

public class SettingsProviderTest {
  @Test
  public void providerHandsOutOneCacheAndTheCrashlyticsSettingsClient() {
    SettingsCache cache = new SettingsCache();
    SettingsController client = new SettingsController();
    SettingsProvider provider = new SettingsProvider() {
      @Override public SettingsCache getCache() { return cache; }
      @Override public SettingsController getSettingsClient() { return client; }
    };
    assertSame(provider.getCache(), provider.getCache());
    assertSame(client, provider.getSettingsClient());
  }
}
