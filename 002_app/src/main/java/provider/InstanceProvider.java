package provider;

/**
 * Supplies an instance on demand, as the factories that build the app's parts expect.
 */
public interface InstanceProvider {
    Object get();
}
