/*
 * Edits the interval settings: a choice between real-time and timer modes, and a timer length in
 * minutes. Preferences are fetched in onCreate, and loadSettings and saveSettings both depend on
 * that, so neither may run before creation. Confirm saves, dismisses and then calls the callback.
 */
package app.dialog;

import app.device.AppPreferences;
import app.wiring.LayoutIds;
import app.wiring.StringIds;

import app.binding.IntervalBinding;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melrizo.player.App;
import com.melrizo.player.util.ScreenUtils;
import com.melrizo.player.util.ViewUtils;

public class IntervalDialog extends BaseDialog<IntervalBinding> implements View.OnFocusChangeListener {
  /**
   * Null until onCreate assigns it.
   */
  private AppPreferences settings;
  private final Callback callback;

  public IntervalDialog(Context context, Callback callback) {
    super(context);
    this.callback = callback;
  }

  private void loadSettings() {
    boolean isRealTime = settings.isIntervalRealTime();
    binding.viewTimer.setChecked(!isRealTime);
    binding.rbRealTime.setChecked(isRealTime);

    int minutes = settings.getIntervalMinutes();
    // A value of zero or less leaves the field as the layout has it, rather than showing 0.
    if (minutes > 0) {
      binding.ddValue.setText(String.valueOf(minutes));
    }
  }

  /**
   * The callback runs even when the minutes were rejected, so it must not assume the value
   * changed.
   */
  private void onOkClicked(View v) {
    saveSettings();
    dismiss();
    callback.onSettingsSaved();
  }

  private void onCancelClicked(View v) {
    dismiss();
  }

  private void saveSettings() {
    // The mode is always written first, whatever happens with the minutes.
    boolean isRealTime = binding.rbRealTime.isChecked();
    settings.setIntervalRealTime(isRealTime);
    EditText editText = binding.ddValue;
    Editable text = editText.getText();

    int minutes = 0;
    // Blank text stores 0. Text that fails to parse also gives 0, which is then out of range.
    if (text != null && editText.getText().toString().trim().length() > 0) {
      try {
        minutes = Integer.parseInt(editText.getText().toString().trim());
      } catch (Exception ignored) { }

      // The allowed range is 15 to 1440 minutes. Outside it only a toast is shown and the previous
      // minutes stay stored; for example, "10" keeps the old value while the mode change is still
      // saved.
      if (minutes < 15 || minutes > 1440) {
        String errorMessage = getContext().getString(StringIds.interval_timer_error);
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
      } else {
        settings.setIntervalMinutes(minutes);
      }
    } else {
        settings.setIntervalMinutes(0);
    }
  }

  @Override
  protected int getLayoutId() {
    return LayoutIds.interval;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Sized once the window is attached, to 80% of the screen width and 90% of the screen height,
    // truncated to whole pixels.
    getWindow().setLayout(
        (int) (ScreenUtils.getScreenWidth() * 0.8),
        (int) (ScreenUtils.getScreenHeight() * 0.9));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.settings = App.getInstance().appPreferences();

    ViewUtils.setTitle(binding.tvTitle, settings.getDialogTitle());

    // hide keyboard when loses focus
    binding.ddValue.setOnFocusChangeListener(this);

    binding.viewConfirm.setOnClickListener(v -> onOkClicked(v));
    binding.viewCancel.setOnClickListener(v -> onCancelClicked(v));

    loadSettings();
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    if (!hasFocus) {
      ScreenUtils.hideKeyboard(v);
    }
  }

  public interface Callback {
    void onSettingsSaved();
  }
}
