/*
 * Edits one numeric delay setting held in AppPreferences. The title and current delay are read
 * from preferences when the dialog is built and shown in the edit field. Confirm validates the
 * typed number and only writes it and closes when it is in range; otherwise it shows a toast and
 * stays open.
 */
package app.dialog;

import app.device.AppPreferences;
import app.wiring.LayoutIds;
import app.wiring.StringIds;

import app.binding.TimeWindowBinding;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melrizo.player.App;
import com.melrizo.player.util.ScreenUtils;
import com.melrizo.player.util.ViewUtils;

public class DelayDialog extends BaseDialog<TimeWindowBinding> implements View.OnFocusChangeListener {
  /**
   * Taken from the App singleton at construction, so the delay shown is the one read then, not
   * when the dialog is shown.
   */
  AppPreferences                    settings;
  private final String              title;
  private final int                 delay;

  public DelayDialog(Context context) {
    super(context);

    this.settings = App.getInstance().appPreferences();
    this.title    = settings.getDialogTitle();
    this.delay = settings.getDelay();
  }

  @Override
  protected int getLayoutId() {
    return LayoutIds.time_window;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ViewUtils.setTitle(binding.tvTitle, title);

    final EditText editText = binding.ddVal;
    editText.setText(String.valueOf(delay));
    editText.setOnFocusChangeListener(this);

    binding.viewCancel.setOnClickListener(v -> onCancelClicked(v));
    binding.viewConfirm.setOnClickListener(v -> onOkClicked(editText, v));
  }

  private void onCancelClicked(View v) {
    dismiss();
  }

  private void onOkClicked(EditText editText, View v) {
    // Empty or non-numeric text leaves 0, which the range check below rejects like any too-small
    // number. For example, "abc" gives 0 and a toast, while "30" is saved.
    int val = 0;
    if (editText.getText() != null && editText.getText().toString().length() > 0) {
      try {
        val = Integer.parseInt(editText.getText().toString());
      } catch (Exception ignored) {
      }
    }
    // The accepted range is 2 to 86400 inclusive. On failure the dialog stays open so the value
    // can be corrected.
    if (val < 2 || val > 86400) {
      Toast.makeText(getContext(), getContext().getString(StringIds.errorDelay), Toast.LENGTH_LONG).show();
    } else {
      settings.setDelay(val);
      dismiss();
    }
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // Hides the soft keyboard once focus leaves the field, for example when it moves to the
    // buttons.
    if (!hasFocus) {
      ScreenUtils.hideKeyboard(v);
    }
  }
}
