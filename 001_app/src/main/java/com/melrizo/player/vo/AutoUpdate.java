package com.melrizo.player.vo;

/**
 * When the app checks for its own update: every few hours (type 0), once a day at a time (type 1),
 * or never (type 2).
 */
public class AutoUpdate {
    public static final int TYPE_EVERY_HOUR = 0;
    public static final int TYPE_EVERY_DAY = 1;
    public static final int TYPE_OFF = 2;

    public int type;
    public int everyHour;
    public int everydayHour;
    public int everydayMinute;

    private AutoUpdate(int type, int everyHour, int everydayHour, int everydayMinute) {
        this.type = type;
        this.everyHour = everyHour;
        this.everydayHour = everydayHour;
        this.everydayMinute = everydayMinute;
    }

    public static AutoUpdate autoUpdateEvery() {
        // Every everyHour hours, here 1; the daily time of 3:00 is kept for the other choices.
        return new AutoUpdate(TYPE_EVERY_HOUR, 1, 3, 0);
    }

    /** Once a day at 3:00, the time the settings dialog shows for the other choices. */
    public static AutoUpdate autoUpdateEveryDay() {
        return new AutoUpdate(TYPE_EVERY_DAY, 1, 3, 0);
    }

    public static AutoUpdate autoUpdateOff() {
        // Off still carries the same 1 hour and 3:00 as the other choices.
        return new AutoUpdate(TYPE_OFF, 1, 3, 0);
    }

    public static AutoUpdate autoUpdateDefault() {
        // The default is once a day at 3:00.
        return autoUpdateEveryDay();
    }

    public boolean isOff() {
        return type == TYPE_OFF;
    }
}
