/*
 * Asks the user a yes/no question with two labelled buttons and sends the answer to a
 * ConfirmListener. The dialog has no timer of its own: the countdown shown on the positive button
 * changes only when the caller calls updateCountdown. Either button reports to the listener and
 * then dismisses.
 */
package app.dialog;

import app.wiring.LayoutIds;
import app.wiring.StringIds;

import app.databinding.DialogConfirmBinding;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.melrizo.player.util.FontUtils;

public class ConfirmDialog extends BaseDialog<DialogConfirmBinding> {

  private ConfirmListener listener;
  private Context context;
  private String fontFamily;
  private boolean skipMode;

  public interface ConfirmListener {
    void onAccepted();
    void onRejected();
  }

  /**
   * skipMode chooses the OK/SKIP labels; otherwise YES/NO with the confirm string.
   */
  public ConfirmDialog(Context context, boolean skipMode, ConfirmListener listener, String fontFamily) {
    super(context);
    this.skipMode = skipMode;
    this.listener = listener;
    this.context = context;
    this.fontFamily = fontFamily;
  }

  @Override
  protected int getLayoutId() {
    return LayoutIds.dialogConfirm;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FontUtils.applyFont(binding.container, fontFamily);

    // In both modes the positive button takes focus, so a key press with no navigation chooses it.
    if (skipMode) {
      binding.btnNegative.setText("OK");
      binding.btnPositive.setText("SKIP (15s)");
      binding.tvMessage.setText("Learn how to get started ?");

      binding.btnPositive.setFocusableInTouchMode(true);
      binding.btnPositive.requestFocus();
    } else {
      binding.btnNegative.setText("NO");
      binding.btnPositive.setText("YES (45s)");
      binding.tvMessage.setText(context.getString(StringIds.confirmMessage));

      binding.btnPositive.setFocusableInTouchMode(true);
      binding.btnPositive.requestFocus();
    }
    binding.btnNegative.setOnClickListener(this::onNegativeClicked);
    binding.btnPositive.setOnClickListener(this::onPositiveClicked);
  }

  /**
   * Call this only after onCreate, because binding is null before then. For example, counter 10
   * gives "SKIP (10s)" in skip mode and "YES (10s)" otherwise.
   */
  public void updateCountdown(int counter) {
    if (skipMode) {
      binding.btnPositive.setText(String.format("SKIP (%ss)", counter));
    } else {
      binding.btnPositive.setText(String.format("YES (%ss)", counter));
    }
  }

  /**
   * The listener runs before dismiss, so it is called while the dialog is still showing.
   */
  private void onPositiveClicked(View view) {
    listener.onAccepted();
    dismiss();
  }

  private void onNegativeClicked(View view) {
    listener.onRejected();
    dismiss();
  }
}
