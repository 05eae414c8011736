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
import androidx.fragment.app.Fragment;

import app.device.AppPreferences;
import app.network.ProfileRepository;
import app.update.AppUpdater;

import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.util.AppLog;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.ErrorObject;
import com.melrizo.player.vo.PlayerData;
import com.melrizo.player.vo.PowerByMelriZo;

import common.Analytics;
import core.CoreDependencies;
import di.ActivityComponent;
import injection.ViewModelModule;
import mainview.MainEventListener;

/**
 * The player's one screen: its component injects the main view model, which it drives through the
 * activity's lifecycle, and it shows each state the view model gives: loading, the pairing code,
 * errors, the content area (the inactive-account video when the account expired), the powered-by
 * logo and the offline indicator.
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
    private View offlineIndicator;
    private PowerByMelrizoView poweredByView;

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
        offlineIndicator = findViewById(R.id.offline_indicator);
        poweredByView = findViewById(R.id.powered_by);

        component = MainActivityComponent.builder()
                .appComponent(App.getInstance())
                .viewModelModule(new ViewModelModule())
                .build();
        component.inject(this);
        if (!TextUtils.isEmpty(navigator.getOrientation())) setOrientation(navigator.getOrientation());

        for (Observable state : new Observable[]{viewModel.pairingCode, viewModel.autoPairingUrl, viewModel.isPaired,
                viewModel.hasError, viewModel.errorObject, viewModel.isContentShown, viewModel.isOffline}) {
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

    /**
     * The pairing panel while unpaired with a code, the error bar while there is an error, and the
     * offline indicator while offline.
     */
    private void render() {
        offlineIndicator.setVisibility(viewModel.isOffline.get() ? View.VISIBLE : View.GONE);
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
        showInContentFrame(null);
        Device device = viewModel.getDevice();
        poweredByView.bindSigns(poweredBy, device != null ? device.currentAssetId : null);
        showStatus(getString(R.string.content_assigned, data.currentType));
    }

    @Override
    public void showAccountExpired() {
        pairingPanel.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        if (!(getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof VideoFragment)) {
            showInContentFrame(new VideoFragment());
        }
        AppLog.info("MainActivity::account expired");
    }

    /** Puts the fragment in the content area (none: empties it) and takes the logo off. */
    private void showInContentFrame(Fragment fragment) {
        poweredByView.clearView();
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNowAllowingStateLoss();
        } else if (current != null) {
            getSupportFragmentManager().beginTransaction().remove(current).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void showPlaceholder(String deviceName, boolean isOffline, int placeholder) {
        pairingPanel.setVisibility(View.GONE);
        showInContentFrame(null);
        showStatus(deviceName + "\n" + getString(placeholder));
    }

    @Override
    public void showNoContent() {
        showInContentFrame(null);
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
        render();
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
