/*
 * Collects one line of text. Confirm passes the text to an optional InputListener and closes;
 * Cancel just closes. The keyboard is hidden whenever the input field loses focus.
 */
package app.dialog;

import app.wiring.LayoutIds;

import app.databinding.DialogInputBinding;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melrizo.player.util.FontUtils;
import com.melrizo.player.util.ScreenUtils;

public class InputDialog extends BaseDialog<DialogInputBinding> implements View.OnFocusChangeListener {

  private final InputListener listener;
  private final String fontFamily;

  public interface InputListener {
    void onTextEntered(String text);
  }

  public InputDialog(Context context, String fontFamily, InputListener listener) {
    super(context);
    this.fontFamily = fontFamily;
    this.listener = listener;
  }

  @Override
  protected int getLayoutId() {
    return LayoutIds.dialogInput;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FontUtils.applyFont(binding.container, fontFamily);
    binding.etInput.setOnFocusChangeListener(this);
    binding.btnCancel.setOnClickListener(this::onCancelClicked);
    binding.btnConfirm.setOnClickListener(this::onConfirmClicked);
  }

  private void onConfirmClicked(View view) {
    // A null editor text becomes "", so the listener always gets a non-null string.
    String text = binding.etInput.getText() != null ? binding.etInput.getText().toString() : "";
    // With no listener, the entered text is dropped but the dialog still closes.
    if (listener != null) {
      listener.onTextEntered(text);
    }
    dismiss();
  }

  private void onCancelClicked(View view) {
    dismiss();
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    if (!hasFocus) {
      ScreenUtils.hideKeyboard(view);
    }
  }
}
