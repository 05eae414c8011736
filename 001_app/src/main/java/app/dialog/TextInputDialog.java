/*
 * Free-text prompt: the label becomes the title and the field starts with the given value. Confirm
 * passes the current text to the listener before dismissing, while cancel only dismisses.
 */
package app.dialog;

import app.wiring.LayoutIds;

import app.binding.TextBinding;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.melrizo.player.util.ScreenUtils;
import com.melrizo.player.util.ViewUtils;

public class TextInputDialog extends BaseDialog<TextBinding> implements View.OnFocusChangeListener{
    private   final String       value, label;
    private   final TextListener listener;

    public TextInputDialog(Context context, String label, String value, TextListener listener) {
        super(context);

        this.label     = label;
        this.value     = value;
        this.listener   = listener;
    }

    public interface TextListener {
        void onTextConfirmed(String text);
    }

    @Override protected int getLayoutId() {
        return LayoutIds.text_input;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.setTitle(binding.tvTitle, label);
        // Hides the soft keyboard once focus leaves the field.
        binding.ddText.setOnFocusChangeListener(this);

        binding.ddText.setText(value);

        binding.viewCancel.setOnClickListener(v -> onCancelClicked(v));
        binding.viewConfirm.setOnClickListener(v -> onOkClicked(v));
    }

    @Override public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus){
            ScreenUtils.hideKeyboard(v);
        }
    }

    // event handler
    private void onCancelClicked(View v) {
        dismiss();
    }

    private void onOkClicked(View v) {
        String text = "";
        // A null Editable yields an empty string, so the listener never gets null. The text is
        // passed untrimmed and may be empty.
        if(binding.ddText.getText() != null){
            text = binding.ddText.getText().toString();
        }
        if(listener != null) listener.onTextConfirmed(text);
        dismiss();
    }
}
