/*
 * Time picker for the daily update time, built on the platform TimePickerDialog with no set
 * listener and a 12-hour view. The picked hour and minute are tracked in fields as the wheel moves
 * and are copied into the shared AutoUpdate only on the positive button. Both buttons then save it
 * through the AppUpdater, notify the listener and cancel the dialog.
 */
package app.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

import com.melrizo.player.vo.AutoUpdate;

import app.update.AppUpdater;

public class DailyTimeDialog extends TimePickerDialog {
    private   final AppUpdater   store;
    private   final TimeListener listener;
    /**
     * This is the caller's object and is changed in place on confirm, so the caller sees the new
     * time even before the listener runs.
     */
    private   final AutoUpdate   update;

    private   int hour,minute;

    public interface TimeListener {
        void onTimeUpdated(AutoUpdate update);
    }

    public DailyTimeDialog(Context context, AppUpdater store, AutoUpdate update, TimeListener listener) {
        super(context,null
                ,update.everydayHour
                ,update.everydayMinute
                ,false);
        this.hour       = update.everydayHour;
        this.minute     = update.everydayMinute;

        this.store      = store;
        this.update     = update;
        this.listener   = listener;
    }

    /**
     * Replaces the base click handling, so these button actions are the only ones run. The
     * negative button still saves and notifies, but with the time as it was passed in.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                update.everydayHour     = hour;
                update.everydayMinute   = minute;

                store.saveAutoUpdate(update);
                if(listener != null) listener.onTimeUpdated(update);
                cancel();
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE: {
                store.saveAutoUpdate(update);
                if(listener != null) listener.onTimeUpdated(update);
                cancel();
                break;
            }
        }
    }

    /**
     * Overrides the base callback to keep the latest wheel values. Until the wheel moves, they
     * equal the starting time set in the constructor.
     */
    @Override public void onTimeChanged(TimePicker view, int hourOfDay, int minuteOfHour){
        hour    = hourOfDay;
        minute  = minuteOfHour;
    }
}
