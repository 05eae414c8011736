package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

import androidx.annotation.LayoutRes;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Inflates the subclass layout through data binding; after super.onCreate, binding holds its
 * views as the subclass's own generated type, BINDING.
 */
public abstract class BaseDialog<BINDING extends ViewDataBinding> extends Dialog {
  protected BINDING binding;

  public BaseDialog(Context context) {
    super(context);
  }

  @Override
  public void dismiss() {
    super.dismiss();
    // Drops the cancel listener on dismiss so a later cancel cannot call back into code that
    // already handled closing.
    setOnCancelListener(null);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before setContentView below, since window features cannot be requested once content
    // is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // transparent background behind the dialog content
    if (getWindow() != null)
      getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Inflated with no parent, so root layout params come from the window; binding is null until
    // this runs.
    binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), getLayoutId(), null, false);
    setContentView(binding.getRoot());
  }

  @LayoutRes
  abstract protected int getLayoutId();
}
