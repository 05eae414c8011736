package com.melrizo.player.vo;

import android.graphics.Point;

import java.util.Random;

/** Where a kiosk's touch icon goes when its location is "random". */
public final class KioskTouchLocation {
    private static final Random RANDOM = new Random();

    private KioskTouchLocation() {
    }

    /** A top-left corner that keeps an icon of the given size inside a view of viewW x viewH. */
    public static Point getRandom(int size, int viewW, int viewH) {
        // Math.max keeps the bound at least 1, since nextInt rejects 0 or less. An icon wider or
        // taller than the view lands at 0 on that axis.
        return new Point(RANDOM.nextInt(Math.max(1, viewW - size)), RANDOM.nextInt(Math.max(1, viewH - size)));
    }
}
