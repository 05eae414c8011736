/*
 * Supplies DeviceIdentity objects through the javax.inject Provider interface. get calls provide,
 * which calls newInstance; that pulls a Context and an AppPreferences from the two providers on
 * every call.
 */
package app.device;

import android.content.Context;

import javax.inject.Provider;

public final class DeviceIdentityFactory implements Provider {
    private final Provider contextProvider;
    private final Provider preferencesProvider;

    /**
     * The first provider must supply a Context and the second an AppPreferences; anything else
     * fails with ClassCastException in newInstance.
     */
    public DeviceIdentityFactory(Provider contextProvider, Provider preferencesProvider) {
        this.contextProvider = contextProvider;
        this.preferencesProvider = preferencesProvider;
    }

    public static DeviceIdentityFactory create(Provider contextProvider, Provider preferencesProvider) {
        return new DeviceIdentityFactory(contextProvider, preferencesProvider);
    }

    /**
     * Each call builds a new object and still calls both providers. The UUID is computed only on
     * the first construction in the process, and later objects reuse it.
     */
    public static DeviceIdentity newInstance(Provider contextProvider, Provider preferencesProvider) {
        return new DeviceIdentity((Context) contextProvider.get(), (AppPreferences) preferencesProvider.get());
    }

    public DeviceIdentity provide() {
        return newInstance(this.contextProvider, this.preferencesProvider);
    }

    @Override
    public Object get() {
        return provide();
    }
}
