package cache;

/**
 * The settings cache a SettingsProvider hands out. Nothing in the program reads from it yet, so it
 * has no members.
 */
public class SettingsCache {
}
