package app.remote;

/**
 * One argument of a reflective call made through ReflectionUtils: its declared parameter type and
 * its value.
 */
public final class ReflectionArg {
    /**
     * The parameter type is kept apart from the value, since the value may be null or a subclass.
     */
    final Class type;
    final Object value;

    public ReflectionArg(Class type, Object value) {
        this.type = type;
        this.value = value;
    }
}
