/*
 * Lists color resource ids as public, non-final static ints written as literals rather than read
 * from R. A literal stays the same when the resource table is rebuilt, so it refers to a given
 * color only while the build keeps assigning that number. With no R reference in the class,
 * nothing here ties a field to a named color resource.
 */
package app.wiring;

/**
 * Resource id constants, named by value.
 */
public abstract class ColorIds {
    /**
     * Not final, so none of these can serve as a switch case label; compare the int with == in
     * if/else instead.
     */
    public static int color2131558471 = 2131558471;
    public static int color2131558472 = 2131558472;
    public static int color2131558484 = 2131558484;
    public static int color2131558485 = 2131558485;
    public static int color2131558486 = 2131558486;
    public static int color2131558487 = 2131558487;
    public static int color2131558488 = 2131558488;
    public static int color2131558489 = 2131558489;
    public static int color2131558490 = 2131558490;
    public static int color2131558491 = 2131558491;
    public static int color2131558492 = 2131558492;
    public static int color2131558495 = 2131558495;
    public static int color2131558499 = 2131558499;
    public static int color2131558502 = 2131558502;
    public static int color2131558503 = 2131558503;
    public static int color2131558585 = 2131558585;
    public static int color2131558591 = 2131558591;
    public static int color2131558593 = 2131558593;
    public static int color2131558594 = 2131558594;
    public static int color2131558595 = 2131558595;
    public static int color2131558596 = 2131558596;
    public static int color2131558597 = 2131558597;
    public static int color2131558598 = 2131558598;
    public static int color2131558599 = 2131558599;
    public static int color2131558600 = 2131558600;
    public static int color2131558601 = 2131558601;
    /**
     * File order is not numeric: from here color2131558429 through color2131558437 alternate with
     * the 2131558602 to 2131558610 run, so color2131558429 sits between color2131558601 and
     * color2131558602.
     */
    public static int color2131558429 = 2131558429;
    public static int color2131558602 = 2131558602;
    public static int color2131558430 = 2131558430;
    public static int color2131558603 = 2131558603;
    public static int color2131558431 = 2131558431;
    public static int color2131558604 = 2131558604;
    public static int color2131558432 = 2131558432;
    public static int color2131558605 = 2131558605;
    public static int color2131558433 = 2131558433;
    public static int color2131558607 = 2131558607;
    public static int color2131558434 = 2131558434;
    public static int color2131558608 = 2131558608;
    public static int color2131558435 = 2131558435;
    public static int color2131558609 = 2131558609;
    public static int color2131558437 = 2131558437;
    public static int color2131558610 = 2131558610;
    /**
     * The run from 2131558453 to 2131558470 is consecutive, and its next numbers, 2131558471 and
     * 2131558472, are the first two fields of the class; search by value rather than by position.
     */
    public static int color2131558453 = 2131558453;
    public static int color2131558454 = 2131558454;
    public static int color2131558455 = 2131558455;
    public static int color2131558456 = 2131558456;
    public static int color2131558457 = 2131558457;
    public static int color2131558458 = 2131558458;
    public static int color2131558459 = 2131558459;
    public static int color2131558460 = 2131558460;
    public static int color2131558461 = 2131558461;
    public static int color2131558462 = 2131558462;
    public static int color2131558463 = 2131558463;
    public static int color2131558464 = 2131558464;
    public static int color2131558465 = 2131558465;
    public static int color2131558466 = 2131558466;
    public static int color2131558467 = 2131558467;
    public static int color2131558468 = 2131558468;
    public static int color2131558469 = 2131558469;
    public static int color2131558470 = 2131558470;
}
