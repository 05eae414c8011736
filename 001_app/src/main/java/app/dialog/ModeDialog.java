/*
 * Chooses between a standard and an experimental web view mode. The radio buttons are set from
 * preferences. The first change of selection writes the flag, tells the listener and closes, so
 * there is no confirm step; cancel only closes.
 */
package app.dialog;

import app.device.AppPreferences;
import app.wiring.LayoutIds;
import app.wiring.ViewIds;

import app.binding.ModeBinding;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.melrizo.player.util.ViewUtils;

public class ModeDialog extends BaseDialog<ModeBinding> {
  /**
   * Called without a null check, so a listener must be supplied.
   */
  private final ModeListener      listener;
  private final AppPreferences    settings;

  public interface ModeListener {
    void onModeChanged(boolean isExperimental);
  }

  public ModeDialog(Context context, ModeListener listener, AppPreferences settings) {
    super(context);
    this.settings = settings;
    this.listener = listener;
  }

  private void onModeChecked(RadioGroup group, int checkedId) {
    // Any id other than the experimental button, including the standard one, means standard.
    boolean experimental = (checkedId == ViewIds.experimental);
    settings.setWebviewExperimental(experimental);
    listener.onModeChanged(experimental);
    dismiss();
  }
  private void onCancelClicked(View v) {
    dismiss();
  }

  @Override
  protected int getLayoutId() {
    return LayoutIds.player_mode;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ViewUtils.setTitle(binding.tvTitle, settings.getDialogTitle());

    boolean isExperimental = settings.isWebviewExperimental();
    binding.rbStandard.setText("Standard");
    // The buttons are checked before the change listener is attached below, so loading the stored
    // mode does not count as a choice. Focus goes to the button for the current mode.
    binding.rbStandard.setChecked(!isExperimental);

    binding.rbExperimental.setText("Experimental");
    binding.rbExperimental.setChecked(isExperimental);
    if (isExperimental) {
      binding.rbExperimental.requestFocus();
    } else {
      binding.rbStandard.requestFocus();
    }

    binding.rgMode.setOnCheckedChangeListener((rg, id) -> onModeChecked(rg, id));
    binding.viewCancel.setOnClickListener(v -> onCancelClicked(v));
  }
}
