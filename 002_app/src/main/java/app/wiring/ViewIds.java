/*
 * Holds view ids as public, non-final static ints: a long block of literals and a shorter block
 * copied from R.id at class initialization. The literals are arranged in rows of three, each
 * position following its own ascending run, and the block splits into an upper and a lower half
 * whose runs interleave in value. Being non-final, none can be a switch case label, and a
 * reassignment anywhere changes what later readers get.
 */
package app.wiring;

import com.melrizo.player.R;

/**
 * Resource id constants, named by value.
 */
public abstract class ViewIds {
    /**
     * Upper half: the first position climbs from 2131362016 to 2131362349, the second from
     * 2131362385 to 2131362451 and the third from 2131362536 to 2131362607.
     */
    public static int id2131362016 = 2131362016;
    public static int id2131362385 = 2131362385;
    public static int id2131362536 = 2131362536;
    public static int id2131362069 = 2131362069;
    public static int id2131362386 = 2131362386;
    public static int id2131362544 = 2131362544;
    public static int id2131362070 = 2131362070;
    public static int id2131362391 = 2131362391;
    public static int id2131362545 = 2131362545;
    public static int id2131362071 = 2131362071;
    public static int id2131362397 = 2131362397;
    public static int id2131362564 = 2131362564;
    public static int id2131362073 = 2131362073;
    public static int id2131362399 = 2131362399;
    public static int id2131362566 = 2131362566;
    public static int id2131362100 = 2131362100;
    public static int id2131362420 = 2131362420;
    public static int id2131362567 = 2131362567;
    public static int id2131362104 = 2131362104;
    public static int id2131362421 = 2131362421;
    public static int id2131362568 = 2131362568;
    public static int id2131362116 = 2131362116;
    public static int id2131362422 = 2131362422;
    public static int id2131362569 = 2131362569;
    public static int id2131362121 = 2131362121;
    public static int id2131362434 = 2131362434;
    public static int id2131362570 = 2131362570;
    public static int id2131362131 = 2131362131;
    public static int id2131362435 = 2131362435;
    public static int id2131362571 = 2131362571;
    public static int id2131362132 = 2131362132;
    public static int id2131362436 = 2131362436;
    public static int id2131362572 = 2131362572;
    /**
     * From this row the second run rises by one each row, 2131362437 up to 2131362451, while the
     * first still jumps, as 2131362148 to 2131362152 to 2131362187 just below.
     */
    public static int id2131362135 = 2131362135;
    public static int id2131362437 = 2131362437;
    public static int id2131362573 = 2131362573;
    public static int id2131362148 = 2131362148;
    public static int id2131362438 = 2131362438;
    public static int id2131362576 = 2131362576;
    public static int id2131362152 = 2131362152;
    public static int id2131362439 = 2131362439;
    public static int id2131362577 = 2131362577;
    public static int id2131362187 = 2131362187;
    public static int id2131362440 = 2131362440;
    public static int id2131362578 = 2131362578;
    public static int id2131362282 = 2131362282;
    public static int id2131362441 = 2131362441;
    public static int id2131362580 = 2131362580;
    public static int id2131362283 = 2131362283;
    public static int id2131362442 = 2131362442;
    public static int id2131362581 = 2131362581;
    public static int id2131362291 = 2131362291;
    public static int id2131362443 = 2131362443;
    public static int id2131362582 = 2131362582;
    public static int id2131362292 = 2131362292;
    public static int id2131362444 = 2131362444;
    public static int id2131362583 = 2131362583;
    public static int id2131362336 = 2131362336;
    public static int id2131362445 = 2131362445;
    public static int id2131362584 = 2131362584;
    public static int id2131362337 = 2131362337;
    public static int id2131362446 = 2131362446;
    public static int id2131362589 = 2131362589;
    public static int id2131362339 = 2131362339;
    public static int id2131362447 = 2131362447;
    public static int id2131362593 = 2131362593;
    public static int id2131362343 = 2131362343;
    public static int id2131362448 = 2131362448;
    public static int id2131362595 = 2131362595;
    public static int id2131362345 = 2131362345;
    public static int id2131362449 = 2131362449;
    public static int id2131362596 = 2131362596;
    public static int id2131362346 = 2131362346;
    public static int id2131362450 = 2131362450;
    public static int id2131362597 = 2131362597;
    /**
     * This row ends the upper half: id2131362349, id2131362451 and id2131362607 are the last
     * values of their runs.
     */
    public static int id2131362349 = 2131362349;
    public static int id2131362451 = 2131362451;
    public static int id2131362607 = 2131362607;
    /**
     * Lower half: the first position starts at 2131361856, the smallest value in the class, and
     * climbs to 2131362015, one below id2131362016 at the top; the second runs from 2131362351 to
     * 2131362384 and the third from 2131362452 to 2131362509.
     */
    public static int id2131361856 = 2131361856;
    public static int id2131362351 = 2131362351;
    public static int id2131362452 = 2131362452;
    public static int id2131361892 = 2131361892;
    public static int id2131362352 = 2131362352;
    public static int id2131362453 = 2131362453;
    public static int id2131361900 = 2131361900;
    public static int id2131362358 = 2131362358;
    public static int id2131362454 = 2131362454;
    public static int id2131361921 = 2131361921;
    public static int id2131362359 = 2131362359;
    public static int id2131362455 = 2131362455;
    public static int id2131361922 = 2131361922;
    public static int id2131362360 = 2131362360;
    public static int id2131362456 = 2131362456;
    public static int id2131361928 = 2131361928;
    public static int id2131362361 = 2131362361;
    public static int id2131362457 = 2131362457;
    public static int id2131361930 = 2131361930;
    public static int id2131362362 = 2131362362;
    public static int id2131362458 = 2131362458;
    public static int id2131361933 = 2131361933;
    public static int id2131362363 = 2131362363;
    public static int id2131362459 = 2131362459;
    public static int id2131361936 = 2131361936;
    public static int id2131362364 = 2131362364;
    public static int id2131362460 = 2131362460;
    public static int id2131361937 = 2131361937;
    public static int id2131362365 = 2131362365;
    public static int id2131362461 = 2131362461;
    public static int id2131361940 = 2131361940;
    public static int id2131362366 = 2131362366;
    public static int id2131362462 = 2131362462;
    /**
     * On the next row the first run skips from 2131361953 to 2131361976, while the second stays
     * consecutive, with 2131362367 after 2131362366.
     */
    public static int id2131361953 = 2131361953;
    public static int id2131362367 = 2131362367;
    public static int id2131362463 = 2131362463;
    public static int id2131361976 = 2131361976;
    public static int id2131362368 = 2131362368;
    public static int id2131362464 = 2131362464;
    public static int id2131361977 = 2131361977;
    public static int id2131362369 = 2131362369;
    public static int id2131362465 = 2131362465;
    public static int id2131361987 = 2131361987;
    public static int id2131362370 = 2131362370;
    public static int id2131362466 = 2131362466;
    public static int id2131361994 = 2131361994;
    public static int id2131362371 = 2131362371;
    public static int id2131362467 = 2131362467;
    public static int id2131361995 = 2131361995;
    public static int id2131362372 = 2131362372;
    public static int id2131362476 = 2131362476;
    public static int id2131361996 = 2131361996;
    public static int id2131362373 = 2131362373;
    public static int id2131362477 = 2131362477;
    public static int id2131361997 = 2131361997;
    public static int id2131362374 = 2131362374;
    public static int id2131362478 = 2131362478;
    public static int id2131361998 = 2131361998;
    public static int id2131362375 = 2131362375;
    public static int id2131362480 = 2131362480;
    /**
     * This row moves the first run from 2131361998 to 2131362000 and the third from 2131362480 to
     * 2131362498; gaps like these mean neighbouring numbers need not have fields.
     */
    public static int id2131362000 = 2131362000;
    public static int id2131362377 = 2131362377;
    public static int id2131362498 = 2131362498;
    public static int id2131362010 = 2131362010;
    public static int id2131362378 = 2131362378;
    public static int id2131362499 = 2131362499;
    public static int id2131362011 = 2131362011;
    public static int id2131362381 = 2131362381;
    public static int id2131362500 = 2131362500;
    public static int id2131362012 = 2131362012;
    public static int id2131362382 = 2131362382;
    public static int id2131362501 = 2131362501;
    public static int id2131362014 = 2131362014;
    public static int id2131362383 = 2131362383;
    public static int id2131362502 = 2131362502;
    /**
     * The last row holds id2131362015, id2131362384 and id2131362509, the top of each lower-half
     * run; sorted by value the halves interleave, as 2131362015, then 2131362016 up to 2131362349,
     * then 2131362351.
     */
    public static int id2131362015 = 2131362015;
    public static int id2131362384 = 2131362384;
    public static int id2131362509 = 2131362509;

    /**
     * Named views: the radio buttons of the dialog layouts, the text views of item_storage and the
     * views of the slide layouts.
     */
    public static int every_hour = R.id.every_hour;
    /**
     * Each named field carries the same name as its R.id entry, so a text search for either finds
     * both; the values come from R at class load and follow it across rebuilds.
     */
    public static int every_day = R.id.every_day;
    public static int layout_turn_off = R.id.layout_turn_off;
    /**
     * rbProduction, rbDevelop, rbBeta, rbQa and rbSandbox are five separate R.id values; since the
     * fields are not final, code telling them apart must use if/else comparisons rather than case
     * labels.
     */
    public static int rbProduction = R.id.rbProduction;
    public static int rbDevelop = R.id.rbDevelop;
    public static int rbBeta = R.id.rbBeta;
    public static int rbQa = R.id.rbQa;
    public static int rbSandbox = R.id.rbSandbox;
    /**
     * findViewById returns null for any of these ids when the searched view tree's layout does not
     * declare it.
     */
    public static int rbHostList = R.id.rbHostList;
    public static int rbHostIp = R.id.rbHostIp;
    public static int rbHostOff = R.id.rbHostOff;
    public static int experimental = R.id.experimental;
    public static int tvStorageType = R.id.tvStorageType;
    public static int tvStoragePath = R.id.tvStoragePath;
    public static int tvStorageUsed = R.id.tvStorageUsed;
    public static int tvStorageAvailable = R.id.tvStorageAvailable;
    /**
     * The same id may be declared in several layouts, so an id here does not by itself say which
     * slide layout a view comes from.
     */
    public static int image_view = R.id.image_view;
    public static int placeholder_container = R.id.placeholder_container;
    public static int placeholder_text = R.id.placeholder_text;
    public static int pdf_image_view = R.id.pdf_image_view;
    /**
     * Static initializers run in textual order when ViewIds is first used, so error_text is the
     * last field set, and reading any one field triggers the copy of all the R.id values.
     */
    public static int error_text = R.id.error_text;
}
