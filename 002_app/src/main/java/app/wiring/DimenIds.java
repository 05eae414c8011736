/*
 * Keeps dimension resource ids as literal, non-final static ints with no link to R, so each value
 * names a dimension only while the build keeps assigning that number.
 */
package app.wiring;

/**
 * Resource id constants, named by value.
 */
public abstract class DimenIds {
    public static int dimen2131034114 = 2131034114;
    public static int dimen2131034115 = 2131034115;
    public static int dimen2131034116 = 2131034116;
    public static int dimen2131034117 = 2131034117;
    public static int dimen2131034118 = 2131034118;
    public static int dimen2131034119 = 2131034119;
    /**
     * Values jump from 2131034119 to 2131034124 here and from 2131034132 to 2131034135 below;
     * numbers in those gaps have no field in this class.
     */
    public static int dimen2131034124 = 2131034124;
    public static int dimen2131034125 = 2131034125;
    public static int dimen2131034126 = 2131034126;
    public static int dimen2131034127 = 2131034127;
    public static int dimen2131034128 = 2131034128;
    public static int dimen2131034129 = 2131034129;
    public static int dimen2131034130 = 2131034130;
    public static int dimen2131034131 = 2131034131;
    public static int dimen2131034132 = 2131034132;
    public static int dimen2131034135 = 2131034135;
    public static int dimen2131034136 = 2131034136;
    public static int dimen2131034137 = 2131034137;
    public static int dimen2131034138 = 2131034138;
    public static int dimen2131034139 = 2131034139;
    public static int dimen2131034140 = 2131034140;
    public static int dimen2131034141 = 2131034141;
    public static int dimen2131034142 = 2131034142;
    public static int dimen2131034143 = 2131034143;
}
