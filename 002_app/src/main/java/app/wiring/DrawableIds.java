/*
 * Gathers drawable resource ids in two forms: literal ints fixed in source and fields copied from
 * R.drawable when the class initializes. All are public and not final, so any caller can reassign
 * one, and later readers see the change.
 */
package app.wiring;

import com.melrizo.player.R;

/**
 * Resource id constants, named by value.
 */
public abstract class DrawableIds {
    /**
     * These first five literals are the largest values and come before smaller ones, so file order
     * does not follow the numbers.
     */
    public static int drawable2131231198 = 2131231198;
    public static int drawable2131231207 = 2131231207;
    public static int drawable2131231208 = 2131231208;
    public static int drawable2131231312 = 2131231312;
    public static int drawable2131231316 = 2131231316;
    public static int drawable2131230846 = 2131230846;
    public static int drawable2131230972 = 2131230972;
    public static int drawable2131230976 = 2131230976;
    public static int drawable2131230989 = 2131230989;
    public static int drawable2131230993 = 2131230993;
    /**
     * From drawable2131231173 to drawable2131231189 the values are consecutive; the field after
     * that skips to 2131231191.
     */
    public static int drawable2131231173 = 2131231173;
    public static int drawable2131231174 = 2131231174;
    public static int drawable2131231175 = 2131231175;
    public static int drawable2131231176 = 2131231176;
    public static int drawable2131231177 = 2131231177;
    public static int drawable2131231178 = 2131231178;
    public static int drawable2131231179 = 2131231179;
    public static int drawable2131231180 = 2131231180;
    public static int drawable2131231181 = 2131231181;
    public static int drawable2131231182 = 2131231182;
    public static int drawable2131231183 = 2131231183;
    public static int drawable2131231184 = 2131231184;
    public static int drawable2131231185 = 2131231185;
    public static int drawable2131231186 = 2131231186;
    public static int drawable2131231187 = 2131231187;
    public static int drawable2131231188 = 2131231188;
    public static int drawable2131231189 = 2131231189;
    public static int drawable2131231191 = 2131231191;
    public static int drawable2131231192 = 2131231192;
    public static int drawable2131231193 = 2131231193;
    public static int drawable2131231194 = 2131231194;

    /**
     * Named drawables.
     */
    public static int offline_image = R.drawable.offline_image;
    public static int offline_background = R.drawable.offline_background;
    public static int control_button_background = R.drawable.control_button_background;
    public static int ic_previous = R.drawable.ic_previous;
    public static int ic_next = R.drawable.ic_next;
    public static int ic_play = R.drawable.ic_play;
    public static int ic_pause = R.drawable.ic_pause;
    /**
     * The field name differs from the resource name: poweredByLogo reads
     * R.drawable.powered_by_logo and kioskTouchIcon below reads kiosk_touch_icon, so a text search
     * for one name does not find the other.
     */
    public static int poweredByLogo = R.drawable.powered_by_logo;
    public static int kioskTouchIcon = R.drawable.kiosk_touch_icon;
}
