/*
 * Lets the user choose how automatic updates run: every few hours, once a day, or off. On creation
 * it reads the stored AutoUpdate from the AppUpdater, checks the matching radio button and fills
 * the two summary texts. Each later radio change replaces the working AutoUpdate with a fresh one
 * from the AutoUpdate factory methods and redraws the texts. Confirm hands the working value to
 * the listener and dismisses, while cancel only dismisses.
 */
package app.dialog;

import app.wiring.LayoutIds;
import app.wiring.ViewIds;
import app.wiring.StringIds;

import app.binding.AutoUpdateBinding;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.melrizo.player.util.TimeUtils;
import com.melrizo.player.util.ViewUtils;
import com.melrizo.player.vo.AutoUpdate;

import app.update.AppUpdater;

public class AutoUpdateDialog extends BaseDialog<AutoUpdateBinding> {
    private   final AppUpdater        store;
    private   final AutoUpdateListener listener;
    /**
     * Working choice, loaded in onCreate and replaced on each radio change. Confirm reads it, so
     * it must be set before the buttons can be used.
     */
    private         AutoUpdate         update;

    public interface AutoUpdateListener {
        void onAutoUpdated(AutoUpdate update);
    }

    public AutoUpdateDialog(Context context, AppUpdater store, AutoUpdateListener listener) {
        super(context);
        this.store    = store;
        this.listener = listener;
    }

    @Override protected int getLayoutId() {
        return LayoutIds.auto_update;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.setTitle(binding.tvTitle, store.getDialogTitle());
        RadioGroup group = binding.layoutRadioGroup;

        update = store.getAutoUpdate();
        // A type matching none of the three leaves the radio group and texts at their layout
        // defaults.
        if(update.type == AutoUpdate.TYPE_EVERY_HOUR){
            showEveryHour(update.everyHour);
        }else if(update.type == AutoUpdate.TYPE_EVERY_DAY){
            showEveryDay(update.everydayHour,update.everydayMinute);
        }else if(update.type == AutoUpdate.TYPE_OFF){
            showOff();
        }

        // The change listener is attached after the initial check made while loading. That check
        // therefore fires no onTypeChecked, and the stored value is kept as loaded instead of
        // being reset to factory defaults.
        group.setOnCheckedChangeListener((g, checkedId) -> onTypeChecked(g, checkedId));
        binding.viewConfirm.setOnClickListener(v -> onOkClicked(v));
        binding.viewCancel.setOnClickListener(v -> onCancelClicked(v));
    }

    void showEveryHour(int hour){
        binding.layoutRadioGroup.check(ViewIds.every_hour);
        // The type text gets the hour count as its argument. The time text is formatted from the
        // fixed arguments 3 and 0, not from any stored time.
        CharSequence text = getContext().getResources().
                getString(StringIds.auto_update_type_text,String.valueOf(hour));
        binding.tvAutoType.setText(text);
        binding.tvAutoTime.setText(getContext().getResources().
                getString(StringIds.auto_update_time_text
                        ,TimeUtils.format(3,0)));
    }

    void showEveryDay(int hour,int minute){
        binding.layoutRadioGroup.check(ViewIds.every_day);
        // Unlike the hourly case, the type text here takes the literal 2, and the time text comes
        // from the stored daily hour and minute.
        binding.tvAutoType.setText(getContext().getResources().
                getString(StringIds.auto_update_type_text,
                        String.valueOf(2)));
        binding.tvAutoTime.setText(getContext().getResources().
                getString(StringIds.auto_update_time_text
                        ,TimeUtils.format(hour,minute)));
    }

    void showOff(){
        binding.tvAutoType.setText(getContext().getResources().
                getString(StringIds.auto_update_type_text,
                        String.valueOf(2)));
        binding.tvAutoTime.setText(getContext().getResources().
                getString(StringIds.auto_update_time_text
                        ,TimeUtils.format(3,0)));
        binding.layoutRadioGroup.check(ViewIds.layout_turn_off);

    }

    /**
     * Maps a checked radio id to a fresh AutoUpdate of that type, and an id matching none of the
     * three keeps the current value. Because the object is replaced, an hour count or daily time
     * loaded earlier gives way to the factory defaults.
     */
    void selectType(int checkedId){
        if(checkedId == ViewIds.every_hour){
            update = AutoUpdate.autoUpdateEvery();
            showEveryHour(update.everyHour);
        }else if(checkedId == ViewIds.every_day){
            update = AutoUpdate.autoUpdateEveryDay();
            showEveryDay(update.everydayHour,update.everydayMinute);
        }else if(checkedId == ViewIds.layout_turn_off){
            update = AutoUpdate.autoUpdateOff();
            showOff();
        }
    }

    // event handler
    private void onTypeChecked(RadioGroup group, int checkedId) {
        selectType(checkedId);
    }

    private void onOkClicked(View v) {
        // Only an off choice is persisted here. Hourly and daily choices are not saved by this
        // dialog and are only passed to the listener.
        if(update.type == AutoUpdate.TYPE_OFF) store.saveAutoUpdate(update);

        if (listener != null) listener.onAutoUpdated(update);
        dismiss();
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

}
