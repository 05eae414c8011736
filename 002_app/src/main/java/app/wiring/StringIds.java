package app.wiring;

/**
 * Resource id constants, named by value.
 */
public abstract class StringIds {
    /**
     * Not final, so not usable where Java needs a constant expression, such as a case label or an
     * annotation value.
     */
    public static int string2131099682 = 2131099682;
    public static int string2131099705 = 2131099705;
    public static int string2131099710 = 2131099710;
    public static int string2131099777 = 2131099777;
    /**
     * 2131100462 through 2131100470 form a run of nine consecutive values. The first four fields
     * stand apart from it.
     */
    public static int string2131100462 = 2131100462;
    public static int string2131100463 = 2131100463;
    public static int string2131100464 = 2131100464;
    public static int string2131100465 = 2131100465;
    public static int string2131100466 = 2131100466;
    public static int string2131100467 = 2131100467;
    public static int string2131100468 = 2131100468;
    public static int string2131100469 = 2131100469;
    public static int string2131100470 = 2131100470;
    public static int string2131100486 = 2131100486;
}
