/*
 * Edits a pair of numbers, an interval and a duration, passed in by the caller and returned
 * through the listener rather than stored. Confirm checks both fields and collects an error line
 * for each bad one into a single toast, then stays open. Only when both pass does it report them
 * and dismiss. Cancel reports the cancel and dismisses.
 */
package app.dialog;

import app.wiring.LayoutIds;
import app.wiring.StringIds;

import app.binding.DelayBinding;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Toast;

import com.melrizo.player.util.ScreenUtils;
import com.melrizo.player.util.ViewUtils;

public class ScheduleDialog extends BaseDialog<DelayBinding> implements View.OnFocusChangeListener {

  private final String          title;
  private final int             interval;
  private final int             duration;
  private final ScheduleListener listener;

  public ScheduleDialog(Context context, String title, int interval, int duration, ScheduleListener listener) {
    super(context);
    this.title    = title;
    this.listener = listener;
    this.interval = interval;
    this.duration = duration;
  }

  @Override
  protected int getLayoutId() {
    return LayoutIds.delay;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ViewUtils.setTitle(binding.tvTitle, title);

    binding.ddInterval.setText(String.valueOf(interval));
    binding.ddDuration.setText(String.valueOf(duration));

    binding.ddDuration.setOnFocusChangeListener(this);
    binding.ddInterval.setOnFocusChangeListener(this);

    binding.viewCancel.setOnClickListener(v -> onCancelClicked(v));
    binding.viewConfirm.setOnClickListener(v -> onOkClicked(v));
  }

  private void onCancelClicked(View v) {
    if (listener != null) listener.onCancelled();
    dismiss();
  }

  private void onOkClicked(View v) {
    // This local shadows the field, which only holds the starting value shown in the field.
    int duration = 0;
    Editable text = binding.ddDuration.getText();
    if (text != null && binding.ddDuration.getText().toString().length() > 0) {
      try {
        duration = Integer.parseInt(binding.ddDuration.getText().toString());
      } catch (Exception ignored) {
      }
    }
    StringBuilder sb = new StringBuilder();
    // Duration must be 4 to 86400. Empty or non-numeric text parses to 0 and fails.
    if (duration < 4 || duration > 86400) {
      sb.append(getContext().getResources().getString(StringIds.duration_error));
    }

    int interval = 0;
    text = binding.ddInterval.getText();
    if (text != null && binding.ddInterval.getText().toString().length() > 0) {
      try {
        interval = Integer.parseInt(binding.ddInterval.getText().toString());
      } catch (Exception ignored) {
      }
    }
    // Interval must be 30 to 86400. With both bad, the toast shows the duration error, a line
    // break, then the interval error. For example, duration 2 with interval 60 shows only the
    // duration line.
    if (interval < 30 || interval > 86400) {
      if (sb.length() > 0) sb.append("\n");
      sb.append(getContext().getResources().getString(StringIds.interval_error));
    }

    if (sb.toString().length() > 0) {
      Toast.makeText(getContext(), sb.toString(), Toast.LENGTH_LONG).show();
    } else {
      // The listener gets duration first, then interval, the reverse of the constructor's order.
      if (listener != null) listener.onConfirmed(duration, interval);
      dismiss();
    }
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    if (!hasFocus) {
      ScreenUtils.hideKeyboard(v);
    }
  }

  public interface ScheduleListener {
    void onCancelled();
    void onConfirmed(int duration, int interval);
  }
}
