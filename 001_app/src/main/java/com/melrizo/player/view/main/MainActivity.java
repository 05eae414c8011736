/*
 * Runs the player's single screen between the main view model and its views. onCreate finds the
 * views, builds and applies the component, creates the kiosk session manager for the host bridge,
 * subscribes render to seven observable states, attaches itself as the view model's listener and
 * starts a 30-second watchdog. Lifecycle callbacks are passed on to the view model, which calls
 * back through the MainEventListener methods to put a fragment or a status text in the content
 * area. A settings list, opened by the menu key or a long press on the content area, opens dialogs
 * whose results go to the view model or the preference stores.
 */
package com.melrizo.player.view.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.Observable;
import androidx.fragment.app.Fragment;

import app.device.AppPreferences;
import app.dialog.AutoUpdateDialog;
import app.dialog.ConfigDialog;
import app.dialog.ConfirmDialog;
import app.dialog.DailyTimeDialog;
import app.dialog.DelayDialog;
import app.dialog.HostDialog;
import app.dialog.HourDialog;
import app.dialog.InputDialog;
import app.dialog.IntervalDialog;
import app.dialog.MessageDialog;
import app.dialog.InfoDialog;
import app.dialog.ModeDialog;
import app.dialog.ScheduleDialog;
import app.dialog.SelectionDialog;
import app.dialog.StorageDialog;
import app.dialog.TextInputDialog;
import app.kiosk.KioskSessionManager;
import app.network.ProfileRepository;
import app.update.AppUpdater;

import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.util.AppLog;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.util.NameUtils;
import com.melrizo.player.util.synctime.client.Host;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.AutoUpdate;
import com.melrizo.player.view.base.BaseActivity;
import com.melrizo.player.view.display.DisplayFragment;
import com.melrizo.player.view.displaystandalone.DisplayStandaloneFragment;
import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceBackground;
import com.melrizo.player.vo.DeviceData;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.DisplayStandaloneData;
import com.melrizo.player.vo.ErrorObject;
import com.melrizo.player.vo.PlayerData;
import com.melrizo.player.vo.PowerByMelriZo;

import common.Analytics;
import config.PlayerConfig;
import core.CoreDependencies;
import di.ActivityComponent;
import injection.ViewModelModule;
import mainview.MainEventListener;

import java.util.function.Consumer;

/**
 * The player's one screen: its component injects the main view model, which it drives through the
 * activity's lifecycle, and it shows each state the view model gives: loading, the pairing code,
 * errors, the content area (the inactive-account video when the account expired), the powered-by
 * logo and the offline indicator.
 */
public class MainActivity extends BaseActivity implements MainEventListener {

    /**
     * Set by component.inject(this) in onCreate; nothing may use these before that call.
     */
    Analytics analytics;
    ProfileRepository profileRepository;
    AppUpdater preferenceStore;
    AppPreferences appPreferences;
    MainViewModel viewModel;
    CoreDependencies coreDependencies;

    /**
     * Built in onCreate and returned by getComponent; it is null before onCreate.
     */
    private ActivityComponent component;
    private TextView statusText;
    private TextView pairingCode;
    private TextView pairingUrl;
    private TextView errorText;
    private View pairingPanel;
    private View loading;
    private View offlineIndicator;
    private PowerByMelrizoView poweredByView;

    /** The watchdog: every 30 s the view model checks its work and, with no content shown, the content. */
    private final Handler watchdogHandler = new Handler(Looper.getMainLooper());
    /**
     * The runnable posts itself again after each run, so the single post in onCreate keeps one
     * chain going until onDestroy removes it.
     */
    private final Runnable watchdog = new Runnable() {
        @Override
        public void run() {
            // The flag is true when the content frame holds no fragment, as after showPlaceholder
            // or showNoContent emptied it, so the view model can tell an empty screen from one
            // that shows content.
            viewModel.checkAndRecoverAppWorking(getSupportFragmentManager().findFragmentById(R.id.content_frame) == null);
            watchdogHandler.postDelayed(this, 30000);
        }
    };

    /**
     * A single callback shared by all seven observed fields: any change redraws the whole screen
     * through render, so which property changed (propertyId) is not looked at.
     */
    private final Observable.OnPropertyChangedCallback onStateChanged = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            render();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // nothing.
        setContentView(R.layout.activity_main);
        statusText = findViewById(R.id.status_text);
        pairingCode = findViewById(R.id.pairing_code);
        pairingUrl = findViewById(R.id.pairing_url);
        errorText = findViewById(R.id.error_text);
        pairingPanel = findViewById(R.id.pairing_panel);
        loading = findViewById(R.id.loading);
        offlineIndicator = findViewById(R.id.offline_indicator);
        poweredByView = findViewById(R.id.powered_by);
        // showSettings returns true, so the long press counts as handled.
        findViewById(R.id.content_frame).setOnLongClickListener(v -> showSettings());

        component = MainActivityComponent.builder()
                .appComponent(App.getInstance())
                .viewModelModule(new ViewModelModule())
                .build();
        // Injection comes before every use of viewModel, preferenceStore and appPreferences below.
        component.inject(this);
        // The manager is built from the view model's background music manager and the kiosk
        // container, and must exist before the host bridge is given it.
        kioskController = new KioskSessionManager(viewModel.backgroundMusicManager, getSupportFragmentManager(), findViewById(R.id.kiosk_container));
        hostBridge.setKioskController(kioskController);
        // A stored orientation is applied at start; an empty one leaves the requested orientation
        // unchanged.
        if (!TextUtils.isEmpty(preferenceStore.getOrientation())) setOrientation(preferenceStore.getOrientation());

        // The callbacks are registered before attachView and create, so a change made during those
        // calls still reaches render.
        for (Observable state : new Observable[]{viewModel.pairingCode, viewModel.autoPairingUrl, viewModel.isPaired,
                viewModel.hasError, viewModel.errorObject, viewModel.isContentShown, viewModel.isOffline}) {
            state.addOnPropertyChangedCallback(onStateChanged);
        }
        // Attached before create, so any listener call made while creating already reaches this
        // activity.
        viewModel.attachView(this);
        // Without the extra, getStringExtra gives null.
        viewModel.setLaunchReason(getIntent().getStringExtra("launch_reason"));
        viewModel.create();
        // The first watchdog check runs 30 s after creation; later ones follow every 30 s from run
        // itself.
        watchdogHandler.postDelayed(watchdog, 30000);
    }

    /** The bridge between web pages and the host (sensor, COM port, kiosk media, host messages). */
    public final com.melrizo.player.util.HostBridge hostBridge = new com.melrizo.player.util.HostBridge();

    /** The kiosk sessions pages open, played over the content (the display tagged "MainPlayerTag"). */
    public KioskSessionManager kioskController;

    /** Prints the page a web slide shows, through the system print service. */
    public void printWebView(android.webkit.WebView webView) {
        // If the print service is not available, getSystemService gives null and nothing is
        // printed.
        android.print.PrintManager printManager = (android.print.PrintManager) getSystemService(PRINT_SERVICE);
        if (printManager != null) {
            // Null attributes leave the page size and other print settings to the system print
            // dialog.
            printManager.print("Web page", webView.createPrintDocumentAdapter("Web page"), null);
        }
    }

    public ActivityComponent getComponent() {
        return component;
    }

    @Override
    protected void onStart() {
        super.onStart();
        viewModel.start();
    }

    /** True from onPause to onResume: the activity's fragments (a web slide) see why they pause. */
    public boolean isPaused;

    @Override
    protected void onResume() {
        // Cleared before super.onResume, so fragments resumed inside it already see false.
        isPaused = false;
        super.onResume();
        viewModel.resume();
    }

    @Override
    protected void onPause() {
        // Set before the view model pauses and before super.onPause, so fragments pausing inside
        // it already see true.
        isPaused = true;
        viewModel.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The view model stops before the activity does, mirroring onStart, where it starts after.
        viewModel.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The watchdog is removed first, so it cannot call the view model after destroy.
        watchdogHandler.removeCallbacks(watchdog);
        viewModel.destroy();
        super.onDestroy();
    }

    /**
     * The pairing panel while unpaired with a code, the error bar while there is an error, and the
     * offline indicator while offline.
     */
    private void render() {
        offlineIndicator.setVisibility(viewModel.isOffline.get() ? View.VISIBLE : View.GONE);
        String code = viewModel.pairingCode.get();
        // Both conditions are needed: a paired device or an empty code hides the panel. For
        // example, isPaired false with code "" gives GONE.
        boolean showPairing = !viewModel.isPaired.get() && !TextUtils.isEmpty(code);
        pairingPanel.setVisibility(showPairing ? View.VISIBLE : View.GONE);
        // The texts are set even while the panel is hidden, so it shows current values when it
        // appears.
        pairingCode.setText(code);
        pairingUrl.setText(viewModel.autoPairingUrl.get());
        if (showPairing) {
            // The status text is hidden only while pairing shows; otherwise it keeps whatever
            // showStatus last set.
            statusText.setVisibility(View.GONE);
            // This logs on every render while pairing shows, including renders caused by other
            // changes such as isOffline.
            AppLog.info("MainActivity::pairing code " + code);
        }

        ErrorObject error = viewModel.errorObject.get();
        // Only errorObject decides the error bar; hasError is observed but not read here.
        errorText.setVisibility(error != null ? View.VISIBLE : View.GONE);
        if (error != null) {
            errorText.setText(errorMessage(error));
            AppLog.info("MainActivity::error " + errorText.getText());
        }
    }

    private String errorMessage(ErrorObject error) {
        // Any type other than TEXT or ADMIN_CONNECTED shows the no-network message.
        switch (error.type) {
            case TEXT:
                return error.text;
            case ADMIN_CONNECTED:
                // The count of connected admins is formatted into the string.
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
        if (data instanceof DisplayStandaloneData) {
            // The card's slideshow goes on through device updates, which show it again.
            statusText.setVisibility(View.GONE);
            // A standalone fragment already in place is kept, so repeated calls from device
            // updates do not restart its slideshow.
            if (!(getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DisplayStandaloneFragment)) {
                showInContentFrame(new DisplayStandaloneFragment());
            }
            return;
        }
        // Every other kind of content first empties the frame, which also clears the logo; the
        // logo is then bound again for the current asset.
        showInContentFrame(null);
        Device device = viewModel.getDevice();
        // With no device, the logo is bound with a null asset id.
        poweredByView.bindSigns(poweredBy, device != null ? device.currentAssetId : null);
        // The status always names the type; for an asset or playlist it is hidden again and the
        // display fragment takes the frame, while any other type leaves only this text.
        showStatus(getString(R.string.content_assigned, data.currentType));
        if ("asset".equalsIgnoreCase(data.currentType) || "playlist".equalsIgnoreCase(data.currentType)) {
            statusText.setVisibility(View.GONE);
            // The tag "MainPlayerTag" is how the kiosk sessions find the display they play over.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                    DisplayFragment.newInstance(toDisplayData(data), isCurrentFragment, appPreferences.isDownloadingStatusEnabled()), "MainPlayerTag").commitNow();
        }
    }

    /** The display of the assigned content on this device: its id, tags, sync play, scale and background. */
    private DisplayData toDisplayData(PlayerData data) {
        Device device = viewModel.getDevice();
        DisplayData display = new DisplayData();
        display.currentType = data.currentType;
        display.asset = data.asset;
        display.playlist = data.playlist;
        // deviceData is never null, even without a device: it is then left with its default
        // fields.
        display.deviceData = new DeviceData();
        display.size = DeviceUtils.getScreenSize();
        // With no device, only type, asset, playlist, size and the empty deviceData are filled.
        if (device != null) {
            display.currentAssetId = device.currentAssetId;
            display.currentPlaylistId = device.currentPlaylistId;
            display.scale = device.scale;
            display.deviceData.deviceId = device._id;
            display.deviceData.tags = device.tags;
            display.deviceData.contentTagRule = device.contentTagRule;
            // Seconds become milliseconds, as a kiosk player's document duration does.
            if (!TextUtils.isEmpty(device.documentDuration)) display.documentDuration = (long) (Float.parseFloat(device.documentDuration) * 1000f);
            display.deviceData.syncPlay = device.syncPlay;
            display.deviceData.background = new DeviceBackground(device);
        }
        // The kiosk asset itself is kept in kioskAsset, while type, asset and playlist are
        // replaced by what it plays, overriding the values copied above.
        if (data.asset != null && data.asset.isInteractiveKiosk()) {
            // An interactive kiosk plays its content (an asset or a playlist) under its kiosk page.
            display.kioskAsset = data.asset;
            display.currentType = data.asset.kioskPlayBackType;
            display.asset = data.asset.kioskAsset;
            display.playlist = data.asset.kioskPlaylist;
        }
        return display;
    }

    /** The playback-control settings of the device's feature block. */
    public PlayerConfig getPlayerConfig() {
        Device device = viewModel.getDevice();
        // With no device, PlayerConfig.from receives null.
        return PlayerConfig.from(device != null ? device.feature : null);
    }

    /** A display's playback changed (e.g. its music); the screen's state is drawn again. */
    public void syncFragmentState() {
        render();
    }

    @Override
    public void showAccountExpired() {
        pairingPanel.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        // The expired video already shown is kept, so repeated calls do not restart it.
        if (!(getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof VideoFragment)) {
            showInContentFrame(new VideoFragment());
        }
        AppLog.info("MainActivity::account expired");
    }

    /** Puts the fragment in the content area (none: empties it) and takes the logo off. */
    private void showInContentFrame(Fragment fragment) {
        // The logo is cleared on every call, even when the frame does not change.
        poweredByView.clearView();
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null) {
            // The state-loss commit lets the content change after the activity state was saved;
            // such a change is not kept when the state is restored.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNowAllowingStateLoss();
        } else if (current != null) {
            getSupportFragmentManager().beginTransaction().remove(current).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void showPlaceholder(String deviceName, boolean isOffline, int placeholder) {
        pairingPanel.setVisibility(View.GONE);
        showInContentFrame(null);
        // The device name and the placeholder text are shown on two lines.
        showStatus(deviceName + "\n" + getString(placeholder));
    }

    @Override
    public void showNoContent() {
        showInContentFrame(null);
        // An unpaired device gets an empty frame and no status, which leaves the screen to the
        // pairing panel drawn by render.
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
        // A logo on screen takes the new config's; the config may offer a newer app version.
        if (poweredByView.getChildCount() > 0) {
            poweredByView.clearView();
            poweredByView.bindSigns(viewModel.getPowerByMelriZo(), viewModel.getDevice().currentAssetId);
        }
        viewModel.checkAppVersion();
    }

    @Override
    public void onDeviceUpdated(Device device) {
        AppLog.info("MainActivity::device " + device.deviceName + " paired " + device.isPaired());
    }

    /** The server's orientation in degrees: 90 and 270 turn the screen to portrait. */
    @Override
    public void setOrientation(String orientation) {
        // For example, "90" gives portrait and "180" reverse landscape; "0" or any other value
        // gives landscape.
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
        // Drawn again so the offline indicator follows the new setting.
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

    // ---- The settings list: each entry opens its settings dialog or asks for its value, and hands
    // what the user picks to the view model or the store.

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens the settings list and consumes the event; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) return showSettings();
        return super.onKeyDown(keyCode, event);
    }

    /** The plain settings list (R.array.settings_items), on the menu key or a long press. */
    public boolean showSettings() {
        // The index of the picked row is passed on to onSettingPicked.
        new AlertDialog.Builder(this).setTitle(R.string.settings_title)
                .setItems(R.array.settings_items, (list, which) -> onSettingPicked(which)).show();
        return true;
    }

    private void onSettingPicked(int item) {
        // The picked row's own text, used below as the title of its switch or dialog.
        String label = getResources().getStringArray(R.array.settings_items)[item];
        // The cases must match the order of R.array.settings_items; an index with no case does
        // nothing.
        switch (item) {
            case 0: new AutoUpdateDialog(this, preferenceStore, this::onAutoUpdatePicked).show(); break;
            case 1: askSwitch(label, viewModel::setDownloadingStatusEnabled); break;
            case 2: askSwitch(label, viewModel::setOfflineIndicatorEnabled); break;
            // The orientation string at the picked index is passed to the view model, which
            // handles the update.
            case 3: new AlertDialog.Builder(this).setTitle(label).setItems(R.array.orientations, (list, which) ->
                    viewModel.updateOrientation(getResources().getStringArray(R.array.orientations)[which])).show(); break;
            case 4: askApiSettings(); break;
            case 5: showDelay(); break;
            case 6: askSwitch(label, viewModel::setScreenOn); break;
            case 7: new ConfigDialog(this, mode -> viewModel.changeServer(), appPreferences).show(); break;
            case 8: new ConfirmDialog(this, false, new ConfirmDialog.ConfirmListener() {
                        @Override public void onAccepted() { viewModel.clearAndRestart(); }
                        @Override public void onRejected() { }
                    }, appPreferences.getFontFamily()).show(); break;
            case 9: viewModel.loadDisplayTitle(); break;
            // The standalone flag is stored in the preferences before the view model is told.
            case 10: askSwitch(label, standalone -> {
                        appPreferences.setStandaloneMode(standalone);
                        viewModel.updateDisplayFlag(standalone);
                    }); break;
            case 11: new ModeDialog(this, experimental -> viewModel.refreshDisplay(), appPreferences).show(); break;
            case 12: new HostDialog(this, new HostDialog.HostListener() {
                        @Override public void onHostSelected(Host host) { viewModel.setSyncHost(host); }
                        @Override public void onModeChanged(int mode) { AppLog.info("MainActivity::sync host mode " + mode); }
                    }, appPreferences).show(); break;
            case 13: new InputDialog(this, appPreferences.getFontFamily(), code -> {
                        // A blank code is ignored and the code is sent trimmed: " 1234 " becomes
                        // "1234".
                        if (!TextUtils.isEmpty(code.trim())) viewModel.pairWithCode(code.trim());
                    }).show(); break;
            // The stored user id is decoded before it is offered for editing.
            case 14: new TextInputDialog(this, label, NameUtils.decode(appPreferences.getUserId()), viewModel::saveUser).show(); break;
            case 15: new IntervalDialog(this, () -> AppLog.info("MainActivity::interval real time "
                        + appPreferences.isIntervalRealTime() + ", minutes " + appPreferences.getIntervalMinutes())).show(); break;
            // The schedule dialog stores nothing and no setting takes its values yet: they are logged.
            case 16: new ScheduleDialog(this, label, 30, 4, new ScheduleDialog.ScheduleListener() {
                        @Override public void onCancelled() { }
                        @Override public void onConfirmed(int duration, int interval) {
                            AppLog.info("MainActivity::schedule duration " + duration + ", interval " + interval);
                        }
                    }).show(); break;
            case 17: new StorageDialog(this).show(); break;
            case 18: new SelectionDialog(this, viewModel.audioOutputManager, appPreferences).show(); break;
        }
    }

    /** Hourly and daily updates take their hours or time first; those dialogs store the choice. */
    private void onAutoUpdatePicked(AutoUpdate update) {
        // Hourly and daily updates open a second dialog that calls setAutoUpdate when done; every
        // other type is set at once.
        if (update.type == AutoUpdate.TYPE_EVERY_HOUR) {
            new HourDialog(this, preferenceStore, update, viewModel::setAutoUpdate).show();
        } else if (update.type == AutoUpdate.TYPE_EVERY_DAY) {
            new DailyTimeDialog(this, preferenceStore, update, viewModel::setAutoUpdate).show();
        } else {
            viewModel.setAutoUpdate(update);
        }
    }

    /** On or Off for a switch; closing the question changes nothing. */
    private void askSwitch(String label, Consumer<Boolean> set) {
        new MessageDialog(this, label, getString(R.string.setting_on), getString(R.string.setting_off),
                new MessageDialog.MessageListener() {
                    @Override public void onPositive() { set.accept(true); }
                    @Override public void onNegative() { set.accept(false); }
                }).show();
    }

    /** The delay dialog stores the delay itself; a changed one goes to the server too. */
    private void showDelay() {
        // The delay before the dialog, to compare on dismiss: for example, 5 then 5 sends nothing,
        // while 5 then 10 sends updateDelay(10).
        int before = appPreferences.getDelay();
        DelayDialog dialog = new DelayDialog(this);
        dialog.setOnDismissListener(d -> {
            // The listener also runs when the dialog is cancelled; an unchanged delay is not sent.
            if (appPreferences.getDelay() != before) viewModel.updateDelay(appPreferences.getDelay());
        });
        dialog.show();
    }

    /** The API timeout, then the retry count; each must be a whole number above 0. */
    private void askApiSettings() {
        // The retry dialog opens only after a timeout is entered; both are checked together at the
        // end, so a bad timeout is reported only after the retry is given.
        new TextInputDialog(this, getString(R.string.api_timeout), String.valueOf(viewModel.getApiTimeout()), timeout ->
                new TextInputDialog(this, getString(R.string.api_retry), String.valueOf(viewModel.getApiRetry()), retry -> {
                    // positive gives 0 for anything that is not a whole number above 0, so a zero
                    // from either value shows the error instead: " 15 " and "3" are sent, "-3" or
                    // "abc" are not.
                    int apiTimeout = positive(timeout), apiRetry = positive(retry);
                    if (apiTimeout > 0 && apiRetry > 0) {
                        viewModel.updateApiSettings(apiTimeout, apiRetry);
                    } else {
                        new InfoDialog(this, getString(R.string.api_settings_error)).show();
                    }
                }).show()).show();
    }

    private static int positive(String text) {
        try {
            // Integer.parseInt also throws NumberFormatException on a value out of int range, so
            // "99999999999" becomes 0; negative numbers are clamped to 0.
            return Math.max(0, Integer.parseInt(text.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
