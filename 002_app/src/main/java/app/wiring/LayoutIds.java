package app.wiring;

/**
 * Resource id constants, named by value.
 */
public abstract class LayoutIds {
    /**
     * Each field name repeats its own value. If a value is ever changed, rename the field too, or
     * the name will point to the wrong id.
     */
    public static int layout2130903040 = 2130903040;
    public static int layout2130903041 = 2130903041;
    public static int layout2130903042 = 2130903042;
    public static int layout2130903044 = 2130903044;
}
