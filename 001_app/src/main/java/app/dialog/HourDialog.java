/*
 * Edits the hour count of an hourly AutoUpdate. The field is seeded from the passed object and
 * limited by an input filter to whole numbers from 1 to 24. Confirm parses the text into the
 * object. Both confirm and cancel go through save, which stores the object, notifies the listener
 * and dismisses.
 */
package app.dialog;

import app.wiring.LayoutIds;

import app.binding.HourBinding;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.melrizo.player.util.ScreenUtils;
import com.melrizo.player.util.ViewUtils;
import com.melrizo.player.vo.AutoUpdate;

import app.update.AppUpdater;

import java.util.Objects;

public class HourDialog extends BaseDialog<HourBinding> implements View.OnFocusChangeListener {
    private   final AppUpdater    store;
    private   final HourListener  listener;
    /**
     * This is the caller's object and is changed in place on confirm.
     */
    private   final AutoUpdate    update;

    public interface HourListener {
        void onHourUpdated(AutoUpdate update);
    }

    public HourDialog(Context context, AppUpdater store, AutoUpdate update, HourListener listener) {
        super(context);
        this.store    = store;
        this.update   = update;
        this.listener = listener;
    }

    @Override protected int getLayoutId() {
        return LayoutIds.hour_update;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.setTitle(binding.tvTitle, store.getDialogTitle());
        binding.ddHour.setText(String.valueOf(update.everyHour));
        // The filter bounds are passed as strings and parsed once in the filter constructor.
        binding.ddHour.setFilters(new InputFilter[]{new HourRangeFilter("1","24")});
        binding.ddHour.setOnFocusChangeListener(this);

        binding.viewCancel.setOnClickListener(v -> onCancelClicked(v));
        binding.viewConfirm.setOnClickListener(v -> onOkClicked(v));

    }

    /**
     * Cancel also saves and notifies. On this path everyHour is unchanged, so the stored value is
     * written back as it was.
     */
    private void onCancelClicked(View v) {
        save();
    }

    private void onOkClicked(View v) {
        try {
            String hour = Objects.requireNonNull(binding.ddHour.getText()).toString();
            // Empty text skips saving, so the dialog stays open. Any parse failure is swallowed
            // with the same result.
            if(!TextUtils.isEmpty(hour)){
                update.everyHour = Integer.parseInt(hour);
                save();
            }
        }catch (Exception ignored){ }
    }

    private void save(){
        store.saveAutoUpdate(update);
        if (listener != null) listener.onHourUpdated(update);
        dismiss();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus){
            ScreenUtils.hideKeyboard(v);
        }
    }

    private static class HourRangeFilter implements InputFilter {
        private final int min;
        private final int max;
        public HourRangeFilter(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        /**
         * Accepts bounds in either order. For 1 and 24, the value 24 passes and 25 fails.
         */
        private boolean isInRange(int from, int to, int value) {
            return to > from ? value >= from && value <= to : value >= to && value <= from;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The text the edit would leave: dest with dstart..dend replaced by the new text, so
                // an edit anywhere is checked where it lands; e.g. "5" typed over a selected "12"
                // gives 5, and "1" typed before "5" gives 15.
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                int input = Integer.parseInt(result);
                // Returning null keeps the edit as typed. Returning the empty string below
                // replaces the inserted text with nothing, dropping the keystroke: for example,
                // "0" alone, or "3" typed after "2" (giving 32), is dropped. For a deletion the
                // inserted text is already empty, so deleting is never blocked, even down to an
                // empty field that does not parse.
                if (isInRange(min, max, input)) return null;
            } catch (NumberFormatException ignored) { }
            return "";
        }
    }
}
