package app.remote;

/**
 * One argument of a reflective call made through ReflectionUtils.
 */
public final class ReflectionArg {
}
