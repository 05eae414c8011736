package com.melrizo.player.view.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.Observable;

import app.device.AppPreferences;
import app.network.ProfileRepository;
import app.update.AppUpdater;

import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.util.AppLog;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.view.display.DisplayFragment;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceBackground;
import com.melrizo.player.vo.DeviceData;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.ErrorObject;
import com.melrizo.player.vo.PlayerData;
import com.melrizo.player.vo.PowerByMelriZo;

import common.Analytics;
import config.PlayerConfig;
import core.CoreDependencies;
import di.ActivityComponent;
import injection.ViewModelModule;
import mainview.MainEventListener;

/**
 * The player's one screen: its component injects the main view model, which it drives through the
 * activity's lifecycle, and it shows each state the view model gives: loading, the pairing code,
 * errors and the content area.
 */
public class MainActivity extends AppCompatActivity implements MainEventListener {

    Analytics eventSink;
    ProfileRepository tracker;
    AppUpdater navigator;
    AppPreferences session;
    MainViewModel viewModel;
    CoreDependencies logger;

    private ActivityComponent component;
    private TextView statusText;
    private TextView pairingCode;
    private TextView pairingUrl;
    private TextView errorText;
    private View pairingPanel;
    private View loading;

    private final Observable.OnPropertyChangedCallback onStateChanged = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            render();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        statusText = findViewById(R.id.status_text);
        pairingCode = findViewById(R.id.pairing_code);
        pairingUrl = findViewById(R.id.pairing_url);
        errorText = findViewById(R.id.error_text);
        pairingPanel = findViewById(R.id.pairing_panel);
        loading = findViewById(R.id.loading);

        component = MainActivityComponent.builder()
                .appComponent(App.getInstance())
                .viewModelModule(new ViewModelModule())
                .build();
        component.inject(this);

        for (Observable state : new Observable[]{viewModel.pairingCode, viewModel.autoPairingUrl, viewModel.isPaired,
                viewModel.hasError, viewModel.errorObject, viewModel.isContentShown}) {
            state.addOnPropertyChangedCallback(onStateChanged);
        }
        viewModel.attachView(this);
        viewModel.setLaunchReason(getIntent().getStringExtra("launch_reason"));
        viewModel.create();
    }

    public ActivityComponent getComponent() {
        return component;
    }

    @Override
    protected void onStart() {
        super.onStart();
        viewModel.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.resume();
    }

    @Override
    protected void onPause() {
        viewModel.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        viewModel.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        viewModel.destroy();
        super.onDestroy();
    }

    /** The pairing panel while unpaired with a code, and the error bar while there is an error. */
    private void render() {
        String code = (String) viewModel.pairingCode.get();
        boolean showPairing = !viewModel.isPaired.get() && !TextUtils.isEmpty(code);
        pairingPanel.setVisibility(showPairing ? View.VISIBLE : View.GONE);
        pairingCode.setText(code);
        pairingUrl.setText((String) viewModel.autoPairingUrl.get());
        if (showPairing) {
            statusText.setVisibility(View.GONE);
            AppLog.info("MainActivity::pairing code " + code);
        }

        ErrorObject error = (ErrorObject) viewModel.errorObject.get();
        errorText.setVisibility(error != null ? View.VISIBLE : View.GONE);
        if (error != null) {
            errorText.setText(errorMessage(error));
            AppLog.info("MainActivity::error " + errorText.getText());
        }
    }

    private String errorMessage(ErrorObject error) {
        switch (error.type) {
            case TEXT:
                return error.text;
            case ADMIN_CONNECTED:
                return getString(R.string.admin_connected, error.adminCount);
            default:
                return getString(R.string.no_network_connection);
        }
    }

    private void showStatus(String text) {
        statusText.setText(text);
        statusText.setVisibility(View.VISIBLE);
        AppLog.info("MainActivity::status " + text);
    }

    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void showContent(boolean isCurrentFragment, PlayerData data, PowerByMelriZo poweredBy) {
        pairingPanel.setVisibility(View.GONE);
        showStatus(getString(R.string.content_assigned, data.currentType));
        if ("asset".equalsIgnoreCase(data.currentType) || "playlist".equalsIgnoreCase(data.currentType)) {
            statusText.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                    DisplayFragment.newInstance(toDisplayData(data), false, session.isDownloadingStatusEnabled())).commitNow();
        }
    }

    /** The display of the assigned content on this device: its id, tags, sync play, scale and background. */
    private DisplayData toDisplayData(PlayerData data) {
        Device device = viewModel.getDevice();
        DisplayData display = new DisplayData();
        display.currentType = data.currentType;
        display.asset = data.asset;
        display.playlist = data.playlist;
        display.deviceData = new DeviceData();
        if (device != null) {
            display.currentAssetId = device.currentAssetId;
            display.currentPlaylistId = device.currentPlaylistId;
            display.scale = device.scale;
            display.deviceData.deviceId = device._id;
            display.deviceData.tags = device.tags;
            display.deviceData.syncPlay = device.syncPlay;
            display.deviceData.background = new DeviceBackground(device);
        }
        return display;
    }

    /** The playback-control settings of the device's feature block. */
    public PlayerConfig getPlayerConfig() {
        Device device = viewModel.getDevice();
        return PlayerConfig.from(device != null ? device.feature : null);
    }

    /** A display's playback changed (e.g. its music); the screen's state is drawn again. */
    public void syncFragmentState() {
        render();
    }

    @Override
    public void showAccountExpired() {
        pairingPanel.setVisibility(View.GONE);
        showStatus(getString(R.string.account_expired));
    }

    @Override
    public void showPlaceholder(String deviceName, boolean isOffline, int placeholder) {
        pairingPanel.setVisibility(View.GONE);
        showStatus(deviceName + "\n" + getString(placeholder));
    }

    @Override
    public void showNoContent() {
        if (viewModel.isPaired.get()) {
            showStatus(getString(R.string.no_content));
        }
    }

    @Override
    public void showVersionMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAppConfigUpdated(AppConfig config) {
        AppLog.info("MainActivity::app config updated");
    }

    @Override
    public void onDeviceUpdated(Device device) {
        AppLog.info("MainActivity::device " + device.deviceName + " paired " + device.isPaired());
    }

    /** The server's orientation in degrees: 90 and 270 turn the screen to portrait. */
    @Override
    public void setOrientation(String orientation) {
        switch (orientation) {
            case "90":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case "180":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case "270":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void setDownloadingStatusEnabled(boolean enabled) {
        AppLog.info("MainActivity::downloading status " + enabled);
    }

    @Override
    public void setOfflineIndicatorEnabled(boolean enabled) {
        AppLog.info("MainActivity::offline indicator " + enabled);
    }

    @Override
    public void showDisplayTitle(String title) {
        Toast.makeText(this, title, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUserIdSaved() {
        Toast.makeText(this, R.string.user_saved, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openUrl(String url, boolean autoPlay) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void showScreenShare(String url) {
        AppLog.info("MainActivity::screen share " + url);
    }

    @Override
    public void hideScreenShare() {
        AppLog.info("MainActivity::screen share hidden");
    }

    @Override
    public void refreshView() {
        render();
    }

    @Override
    public void resetView() {
        render();
    }
}
