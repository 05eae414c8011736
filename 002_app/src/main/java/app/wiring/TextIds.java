/*
 * Keeps a large set of string resource ids as literal ints, plus three fields copied from R.string
 * at class initialization. The literals are laid out in rows of up to three, and each position in
 * a row follows its own ascending run, so neighbours in the file are rarely neighbours in value.
 * All fields are public and not final, which keeps them out of switch case labels and lets any
 * code reassign them.
 */
package app.wiring;

import com.melrizo.player.R;

/**
 * Resource id constants, named by value.
 */
public abstract class TextIds {
    /**
     * Reading the first field of each row gives 2131886157, 2131886158, 2131886159, 2131886164 and
     * so on; the second gives 2131886475, 2131886485, 2131886487; the third gives 2131886556,
     * 2131886557, 2131886561.
     */
    public static int text2131886157 = 2131886157;
    public static int text2131886475 = 2131886475;
    public static int text2131886556 = 2131886556;
    public static int text2131886158 = 2131886158;
    public static int text2131886485 = 2131886485;
    public static int text2131886557 = 2131886557;
    public static int text2131886159 = 2131886159;
    public static int text2131886487 = 2131886487;
    public static int text2131886561 = 2131886561;
    public static int text2131886164 = 2131886164;
    public static int text2131886488 = 2131886488;
    public static int text2131886564 = 2131886564;
    public static int text2131886165 = 2131886165;
    public static int text2131886489 = 2131886489;
    public static int text2131886565 = 2131886565;
    public static int text2131886170 = 2131886170;
    public static int text2131886490 = 2131886490;
    public static int text2131886566 = 2131886566;
    public static int text2131886171 = 2131886171;
    public static int text2131886491 = 2131886491;
    public static int text2131886572 = 2131886572;
    /**
     * In the first run text2131886194 follows text2131886171, a jump of 23, while in the second
     * run the value moves by one, from 2131886491 to 2131886492.
     */
    public static int text2131886194 = 2131886194;
    public static int text2131886492 = 2131886492;
    public static int text2131886574 = 2131886574;
    public static int text2131886195 = 2131886195;
    public static int text2131886493 = 2131886493;
    public static int text2131886575 = 2131886575;
    public static int text2131886197 = 2131886197;
    public static int text2131886494 = 2131886494;
    public static int text2131886577 = 2131886577;
    public static int text2131886198 = 2131886198;
    public static int text2131886495 = 2131886495;
    public static int text2131886578 = 2131886578;
    /**
     * The runs keep climbing separately: text2131886201 is followed by text2131886496 and
     * text2131886579, and then text2131886202 begins the next row.
     */
    public static int text2131886201 = 2131886201;
    public static int text2131886496 = 2131886496;
    public static int text2131886579 = 2131886579;
    public static int text2131886202 = 2131886202;
    public static int text2131886497 = 2131886497;
    public static int text2131886580 = 2131886580;
    public static int text2131886205 = 2131886205;
    public static int text2131886498 = 2131886498;
    public static int text2131886582 = 2131886582;
    public static int text2131886209 = 2131886209;
    public static int text2131886499 = 2131886499;
    public static int text2131886583 = 2131886583;
    public static int text2131886210 = 2131886210;
    public static int text2131886500 = 2131886500;
    public static int text2131886584 = 2131886584;
    public static int text2131886211 = 2131886211;
    public static int text2131886502 = 2131886502;
    public static int text2131886590 = 2131886590;
    public static int text2131886212 = 2131886212;
    public static int text2131886503 = 2131886503;
    public static int text2131886594 = 2131886594;
    public static int text2131886213 = 2131886213;
    public static int text2131886505 = 2131886505;
    public static int text2131886596 = 2131886596;
    public static int text2131886214 = 2131886214;
    public static int text2131886507 = 2131886507;
    public static int text2131886598 = 2131886598;
    /**
     * The third run ends with text2131886599 two lines below; after that, rows hold two values
     * instead of three.
     */
    public static int text2131886216 = 2131886216;
    public static int text2131886510 = 2131886510;
    public static int text2131886599 = 2131886599;
    /**
     * Rows of two alternate text2131886217, text2131886219, text2131886220, text2131886278 and
     * text2131886289 with text2131886511 through text2131886516, continuing the first and second
     * runs.
     */
    public static int text2131886217 = 2131886217;
    public static int text2131886511 = 2131886511;
    public static int text2131886219 = 2131886219;
    public static int text2131886513 = 2131886513;
    public static int text2131886220 = 2131886220;
    public static int text2131886514 = 2131886514;
    public static int text2131886278 = 2131886278;
    public static int text2131886515 = 2131886515;
    public static int text2131886289 = 2131886289;
    public static int text2131886516 = 2131886516;
    /**
     * A new three-way layout starts here with text2131886108, the smallest value in the class,
     * next to text2131886292 and text2131886517; sorted by value, this first run comes before the
     * 2131886157 run at the top.
     */
    public static int text2131886108 = 2131886108;
    public static int text2131886292 = 2131886292;
    public static int text2131886517 = 2131886517;
    public static int text2131886109 = 2131886109;
    public static int text2131886296 = 2131886296;
    public static int text2131886518 = 2131886518;
    public static int text2131886111 = 2131886111;
    public static int text2131886299 = 2131886299;
    public static int text2131886519 = 2131886519;
    public static int text2131886112 = 2131886112;
    public static int text2131886300 = 2131886300;
    public static int text2131886520 = 2131886520;
    public static int text2131886113 = 2131886113;
    public static int text2131886301 = 2131886301;
    public static int text2131886521 = 2131886521;
    public static int text2131886114 = 2131886114;
    public static int text2131886302 = 2131886302;
    public static int text2131886531 = 2131886531;
    public static int text2131886115 = 2131886115;
    public static int text2131886303 = 2131886303;
    public static int text2131886532 = 2131886532;
    public static int text2131886117 = 2131886117;
    public static int text2131886305 = 2131886305;
    public static int text2131886533 = 2131886533;
    public static int text2131886119 = 2131886119;
    public static int text2131886306 = 2131886306;
    public static int text2131886534 = 2131886534;
    public static int text2131886120 = 2131886120;
    public static int text2131886307 = 2131886307;
    public static int text2131886535 = 2131886535;
    public static int text2131886121 = 2131886121;
    public static int text2131886308 = 2131886308;
    public static int text2131886536 = 2131886536;
    public static int text2131886122 = 2131886122;
    public static int text2131886309 = 2131886309;
    public static int text2131886537 = 2131886537;
    public static int text2131886123 = 2131886123;
    public static int text2131886313 = 2131886313;
    public static int text2131886538 = 2131886538;
    /**
     * Gaps inside runs are common: the middle run jumps from text2131886313 to text2131886331 and
     * then to text2131886354, so a number between two neighbours has no field.
     */
    public static int text2131886125 = 2131886125;
    public static int text2131886331 = 2131886331;
    public static int text2131886539 = 2131886539;
    public static int text2131886126 = 2131886126;
    public static int text2131886354 = 2131886354;
    public static int text2131886540 = 2131886540;
    public static int text2131886127 = 2131886127;
    public static int text2131886355 = 2131886355;
    public static int text2131886541 = 2131886541;
    public static int text2131886128 = 2131886128;
    public static int text2131886358 = 2131886358;
    public static int text2131886542 = 2131886542;
    public static int text2131886129 = 2131886129;
    public static int text2131886393 = 2131886393;
    public static int text2131886544 = 2131886544;
    public static int text2131886130 = 2131886130;
    public static int text2131886456 = 2131886456;
    public static int text2131886545 = 2131886545;
    public static int text2131886133 = 2131886133;
    public static int text2131886457 = 2131886457;
    public static int text2131886547 = 2131886547;
    public static int text2131886136 = 2131886136;
    public static int text2131886459 = 2131886459;
    public static int text2131886548 = 2131886548;
    public static int text2131886137 = 2131886137;
    public static int text2131886460 = 2131886460;
    public static int text2131886550 = 2131886550;
    public static int text2131886138 = 2131886138;
    public static int text2131886463 = 2131886463;
    public static int text2131886551 = 2131886551;
    public static int text2131886139 = 2131886139;
    public static int text2131886471 = 2131886471;
    public static int text2131886552 = 2131886552;
    public static int text2131886140 = 2131886140;
    public static int text2131886472 = 2131886472;
    public static int text2131886553 = 2131886553;
    /**
     * The last row closes all three runs: text2131886147 ends the first, text2131886473 the second
     * and text2131886555 the third, and 2131886555 sits just below 2131886556, the third field of
     * the class.
     */
    public static int text2131886147 = 2131886147;
    public static int text2131886473 = 2131886473;
    public static int text2131886555 = 2131886555;

    /**
     * Named strings.
     */
    public static int default_domain = R.string.default_domain;
    /**
     * These copied values follow R whenever it is rebuilt, unlike the literals above;
     * default_domain, defaultSocketUrl and build_type all read R.string, the same type as the
     * named fields in StringIds, so a string id may live in either class.
     */
    public static int defaultSocketUrl = R.string.defaultSocketUrl;
    /**
     * The field keeps the resource name build_type exactly; what text it resolves to is set by the
     * build's resources, not by this class.
     */
    public static int build_type = R.string.build_type;
}
