/*
 * Shows a radio list of five server configurations numbered 0 to 4 and pre-checks the one stored
 * in AppPreferences. When the user picks one, the stored preferences are cleared except for the
 * UUID, the new mode and three flags are written back, the listener is told the mode, and the
 * dialog closes. Close only dismisses and changes nothing.
 */
package app.dialog;

import app.databinding.DialogConfigBinding;
import app.device.AppPreferences;
import app.wiring.LayoutIds;
import app.wiring.ViewIds;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.melrizo.player.util.FontUtils;

public class ConfigDialog extends BaseDialog<DialogConfigBinding> {

  private final ConfigListener listener;
  private final AppPreferences settings;

  public interface ConfigListener {
    void onConfigSelected(int mode);
  }

  public ConfigDialog(Context context, ConfigListener listener, AppPreferences settings) {
    super(context);
    this.settings = settings;
    this.listener = listener;
  }

  @Override
  protected int getLayoutId() {
    return LayoutIds.dialogConfig;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final String familyName = settings.getFontFamily();
    FontUtils.applyFont(binding.container, familyName);
    // The mode is read once here and reused by the change listener below. A stored value outside
    // 0..4 leaves every button unchecked.
    int mode = settings.getServerConfigType();
    binding.rbProduction.setText("Production Config");
    binding.rbProduction.setChecked(mode == 0);
    binding.rbDevelop.setText("Develop Config");
    binding.rbDevelop.setChecked(mode == 1);
    binding.rbBeta.setText("Beta Config");
    binding.rbBeta.setChecked(mode == 2);
    binding.rbQa.setText("QA Config");
    binding.rbQa.setChecked(mode == 3);
    binding.rbSandbox.setText("Sandbox Config");
    binding.rbSandbox.setChecked(mode == 4);

    // The listener is attached after the initial setChecked calls, so pre-checking the stored mode
    // does not run onModeChanged and does not reset preferences.
    binding.rgConfig.setOnCheckedChangeListener((group, checkedId) -> onModeChecked(mode, group, checkedId));
    binding.btnClose.setOnClickListener(this::onCloseClicked);
  }

  /**
   * Runs on every checked change in rgConfig and maps the button id to a mode, for example rbQa to
   * 3. The reset always runs, even if the user picks the mode that is already stored.
   */
  private void onModeChecked(int configMode, RadioGroup group, int checkedId) {
    int selectedMode;
    if (checkedId == ViewIds.rbProduction) { //production
      selectedMode = 0;
    } else if (checkedId == ViewIds.rbDevelop) { //development
      selectedMode = 1;
    } else if (checkedId == ViewIds.rbBeta) { //beta
      selectedMode = 2;
    } else if (checkedId == ViewIds.rbQa) { //qa
      selectedMode = 3;
    } else if (checkedId == ViewIds.rbSandbox) { //sandbox
      selectedMode = 4;
    } else {
      // An unrecognised id keeps the mode read at creation time, so clearPreferencesExceptUuid() still runs but the
      // mode is unchanged.
      selectedMode = configMode;
    }

      // These three flags are read before clearPreferencesExceptUuid() so they survive the reset; any other preference
      // is lost.
      boolean logging = settings.isLoggingEnabled();
      boolean cwc = settings.isCwcEnabled();
      boolean tls12 = settings.isTls12Enabled();

      settings.clearPreferencesExceptUuid();
      // Set after clearPreferencesExceptUuid(), otherwise the new mode would be wiped with everything else.
      settings.setServerConfigType(selectedMode);

      settings.setLoggingEnabled(logging);
      settings.setCwcEnabled(cwc);
      settings.setTls12Enabled(tls12);

      // The listener is told only after the preferences are rewritten, so it reads the new mode.
      listener.onConfigSelected(selectedMode);
      dismiss();
  }

  private void onCloseClicked(View view){
    dismiss();
  }
}
