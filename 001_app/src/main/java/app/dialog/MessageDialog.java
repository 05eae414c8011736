/*
 * Shows a title and two buttons whose labels come from the caller, and reports which button was
 * pressed to an optional MessageListener. The font comes from the app-wide preferences in App, not
 * from a constructor argument.
 */
package app.dialog;

import app.device.AppPreferences;
import app.wiring.LayoutIds;

import app.databinding.DialogMessageBinding;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.melrizo.player.App;
import com.melrizo.player.util.FontUtils;

public class MessageDialog extends BaseDialog<DialogMessageBinding> {

  private final String positiveLabel;
  private final String negativeLabel;
  private final MessageListener listener;
  private final String title;

  public interface MessageListener {
    void onPositive();
    void onNegative();
  }

  public MessageDialog(Context context, String title, String positiveLabel, String negativeLabel, MessageListener listener) {
    super(context);
    this.title = title;
    this.positiveLabel = positiveLabel;
    this.negativeLabel = negativeLabel;
    this.listener = listener;
  }

  @Override
  protected int getLayoutId() {
    return LayoutIds.dialogMessage;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final AppPreferences settings = App.getInstance().appPreferences();
    final String familyName = settings.getFontFamily();
    FontUtils.applyFont(binding.container, familyName);
    binding.tvTitle.setText(title);
    binding.btnPositive.setText(positiveLabel);
    binding.btnPositive.setOnClickListener(this::onPositiveClicked);
    binding.btnNegative.setText(negativeLabel);
    binding.btnNegative.setOnClickListener(this::onNegativeClicked);
  }

  /**
   * The dialog is dismissed before the listener runs, so the listener's code runs with this dialog
   * already closing. A null listener only dismisses.
   */
  private void onPositiveClicked(View view) {
    dismiss();
    if (listener != null) {
      listener.onPositive();
    }
  }

  /**
   * Same order as the positive path: dismiss first, then notify if a listener is set.
   */
  private void onNegativeClicked(View view) {
    dismiss();
    if (listener != null) {
      listener.onNegative();
    }
  }
}
