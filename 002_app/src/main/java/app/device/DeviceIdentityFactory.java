package app.device;

import android.content.Context;

import provider.InstanceProvider;

/**
 * Builds a new DeviceIdentity on every get() call, pulling the context and preferences from the
 * two providers.
 */
public final class DeviceIdentityFactory implements InstanceProvider {
    private final InstanceProvider contextProvider;
    private final InstanceProvider preferencesProvider;

    /**
     * The first provider must supply a Context and the second an AppPreferences; anything else
     * fails with ClassCastException in newInstance.
     */
    public DeviceIdentityFactory(InstanceProvider provider, InstanceProvider provider2) {
        this.contextProvider = provider;
        this.preferencesProvider = provider2;
    }

    public static DeviceIdentityFactory create(InstanceProvider provider, InstanceProvider provider2) {
        return new DeviceIdentityFactory(provider, provider2);
    }

    public static DeviceIdentity newInstance(InstanceProvider provider, InstanceProvider provider2) {
        return new DeviceIdentity((Context) provider.get(), (AppPreferences) provider2.get());
    }

    public DeviceIdentity provide() {
        return newInstance(this.contextProvider, this.preferencesProvider);
    }

    @Override
    public Object get() {
        return provide();
    }
}
