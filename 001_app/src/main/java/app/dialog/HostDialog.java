/*
 * Lets the user choose how a sync host is found: auto (0), a list of discovered hosts (1), the
 * device's own addresses (2), or off (3). applyMode rebuilds the whole content from the stored
 * host mode and from HostService. It runs at creation and again on each service state change while
 * the dialog is started; onStart and onStop add and remove the dialog as a listener. Picking a
 * different mode or a different host saves it, tells HostListener, and dismisses.
 */
package app.dialog;

import app.device.AppPreferences;
import app.wiring.LayoutIds;
import app.wiring.ViewIds;
import app.wiring.StringIds;

import app.databinding.DialogHostBinding;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.melrizo.player.App;
import com.melrizo.player.util.FontUtils;
import com.melrizo.player.util.NetworkUtils;
import com.melrizo.player.util.ScreenUtils;
import com.melrizo.player.util.synctime.client.Host;

import java.util.List;

import app.synctime.HostService;
import app.synctime.HostServiceListener;

public class HostDialog extends BaseDialog<DialogHostBinding> implements HostServiceListener {
  private final HostService hostService;
  private final HostListener listener;
  private final AppPreferences settings;
  /**
   * Maps each generated radio view id to its Host, so onHostChanged can find the host from the
   * checked id. clearOptions empties it on each rebuild.
   */
  private final SparseArray<Host> hostsById = new SparseArray<>();
  /**
   * Mirrors the stored host mode. onModeChanged compares against it so that a repeated mode is
   * neither saved nor reported.
   */
  private int mode;
  private Host selectedHost;

  public interface HostListener {
    void onHostSelected(Host host);
    void onModeChanged(int mode);
  }

  public HostDialog(Context context, HostListener listener, AppPreferences settings) {
    super(context);
    this.settings = settings;
    this.listener = listener;
    hostService = App.getInstance().hostService;
  }

  @Override
  protected int getLayoutId() {
    return LayoutIds.dialogHost;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getWindow() != null) {
      // The window width is set to 80% of the screen, for example 1536 px on a 1920 px screen, and
      // the height wraps the content.
      getWindow().setLayout((int)(ScreenUtils.getScreenWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    final String familyName = settings.getFontFamily();
    FontUtils.applyFont(binding.container, familyName);
    // These listeners are attached before applyMode checks a mode button. Because mode is read
    // from settings first, a check here that maps back to the same value is ignored by
    // onModeChanged.
    binding.rgMode.setOnCheckedChangeListener(this::onModeChanged);
    binding.rgHosts.setOnCheckedChangeListener((group, checkedId) -> onHostChanged(group, checkedId));
    binding.cbAutoSync.setOnCheckedChangeListener((buttonView, isChecked) -> onAutoSyncChanged(buttonView, isChecked));
    binding.btnClose.setOnClickListener(this::onCloseClicked);
    applyMode();
  }

  @Override
  protected void onStart() {
    super.onStart();
    hostService.addListener(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    hostService.removeListener(this);
  }

  @Override
  public void onStateChanged(int oldState, int newState) {
    applyMode();
  }

  /**
   * The default branch covers mode 0 and any value other than 1, 2 or 3, which are all shown as
   * auto.
   */
  private void applyMode() {
    clearOptions();
    mode = settings.getHostMode();
    selectedHost = null;
    switch (mode) {
      default:
        binding.rbAuto.setChecked(true);
        binding.rbAuto.requestFocus();
        updateHostTitle();
        break;
      case 1:
        binding.rbList.setChecked(true);
        binding.rbList.requestFocus();
        showHosts();
        break;
      case 2:
        binding.rbIp.setChecked(true);
        binding.rbIp.requestFocus();
        showAddresses();
        break;
      case 3:
        binding.rbOff.setChecked(true);
        binding.rbOff.requestFocus();
        break;
    }
  }

  private void clearOptions() {
    hostsById.clear();
    binding.rgHosts.removeAllViews();
    binding.tvAddresses.setVisibility(View.GONE);
    binding.tvAddresses.setText("");
    binding.cbAutoSync.setVisibility(View.GONE);
  }

  /**
   * The auto-sync checkbox is visible only in list mode. Each discovered host gets a fresh view
   * id, and the host whose address matches the service's selected host is pre-checked and labelled
   * " (connected)".
   */
  private void showHosts() {
        final boolean autoSync = settings.isAutoSync();
    binding.cbAutoSync.setVisibility(View.VISIBLE);
    binding.cbAutoSync.setChecked(autoSync);
    final List<Host> hosts = hostService.getHosts();
    selectedHost = hostService.getSelectedHost();
    // draw all hosts
    if (hosts != null && !hosts.isEmpty()) {
      for (Host host : hosts) {
        final String hostAddress = host.address.getHostAddress();
                final int id = View.generateViewId();
        hostsById.append(id, host);
        final AppCompatRadioButton hostRadio = new AppCompatRadioButton(getContext());
        hostRadio.setId(id);
        String text = NetworkUtils.formatAddress(hostAddress);
        // onHostChanged ignores a host whose address equals selectedHost's address. So the
        // pre-checked connected host is never selected again or saved again.
        if (hostAddress != null && selectedHost != null && hostAddress.equals(selectedHost.address.getHostAddress())) {
          hostRadio.setChecked(true);
          text += " (connected)";
        }
        hostRadio.setText(text);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        binding.rgHosts.addView(hostRadio, params);
      }
    }
  }

  /**
   * Builds the auto label as the hostAuto string followed by the formatted selected address in
   * parentheses, or by the hostNone string when no host is selected.
   */
  private void updateHostTitle() {
        String staticTitle = getContext().getString(StringIds.hostAuto);
    Host host = hostService.getSelectedHost();
        String title = (host != null) ?
        ((staticTitle + " (") + NetworkUtils.formatAddress(host.address.getHostAddress())) + ")"
        : ((staticTitle + " (") + getContext().getString(StringIds.hostNone)) + ")";
    binding.rbAuto.setText(title);
  }

  /**
   * Joins the formatted addresses with ", ". For example, two addresses give "a, b". When the list
   * is null or empty the view stays hidden, as clearOptions left it.
   */
  private void showAddresses() {
        final List<String> allAddr = hostService.getAddresses();
    if (allAddr != null && !allAddr.isEmpty()) {
      final StringBuilder text = new StringBuilder();
      for (String addr : allAddr) {
        if (text.length() > 0) {
          text.append(", ").append(NetworkUtils.formatAddress(addr));
        } else {
          text.append(NetworkUtils.formatAddress(addr));
        }
      }
      binding.tvAddresses.setVisibility(View.VISIBLE);
      binding.tvAddresses.setText(text);
    }
  }

  /**
   * Any id other than the list, IP and off buttons maps to mode 0. The mode is saved, reported and
   * the dialog dismissed only when it differs from the current one.
   */
  private void onModeChanged(RadioGroup group, int checkedId) {
    int selectedMode = 0;
    if (checkedId == ViewIds.rbHostList) {
      selectedMode = 1;
    } else if (checkedId == ViewIds.rbHostIp) {
      selectedMode = 2;
    } else if (checkedId == ViewIds.rbHostOff) {
      selectedMode = 3;
    }
    if (mode != selectedMode) {
      mode = selectedMode;
      settings.setHostMode(mode);
      listener.onModeChanged(mode);
      dismiss();
    }
  }

  /**
   * An id that is not in hostsById gives null and is ignored. A host with a null address, or the
   * same address as selectedHost, is also ignored.
   */
  private void onHostChanged(RadioGroup group, int id) {
        final Host host = hostsById.get(id);
    if (host != null && host.address.getHostAddress() != null
        && (selectedHost == null || !host.address.getHostAddress().equals(selectedHost.address.getHostAddress()))) {
      selectedHost = host;
      settings.setSyncPlayServer(selectedHost.address.getHostAddress());
      listener.onHostSelected(host);
      dismiss();
    }
  }

  /**
   * Saved at once, without dismissing and without telling the listener.
   */
  private void onAutoSyncChanged(CompoundButton buttonView, boolean isChecked) {
    settings.setAutoSync(isChecked);
  }

  private void onCloseClicked(View view) {
    dismiss();
  }

  @Override
  public void onRefresh() {
  }
}
