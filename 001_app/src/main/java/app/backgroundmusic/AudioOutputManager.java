/*
 * Keeps a current list of audio outputs and applies the user's saved choice. Each rebuild merges
 * the wired or USB devices reported by AudioManager with the MediaRouter routes into an
 * AudioOutputData, then switches to the output whose id is stored in preferences. start builds the
 * first snapshot and watches device add and remove events; these are debounced, rebuilt and
 * announced to listeners on the main scheduler. stop ends the watching. setOutput stores the new
 * id before it switches, so later rebuilds keep the choice.
 */
package app.backgroundmusic;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouter;

import com.melrizo.player.App;

import io.reactivex.subjects.PublishSubject;

import io.reactivex.disposables.Disposable;

import app.device.AppPreferences;

import core.CoreDependencies;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AudioOutputManager {

    /**
     * Told after a debounced rebuild or a setOutput call, but not after start.
     */
    public interface AudioOutputListener {
        void onAudioOutputsChanged();
    }

    private final AudioManager audioManager;

    private final MediaRouter mediaRouter;

    /**
     * Both are read from the application instance when the manager is created.
     */
    private final CoreDependencies schedulers =  App.getInstance().coreDependencies;
    private final AppPreferences preferences =   App.getInstance().appPreferences;

    /**
     * Null until start runs; until then the getters fall back to an empty list or null.
     */
    private AudioOutputData currentData;

    private Disposable refreshSubscription;

    private final List<AudioOutputListener> listeners = new ArrayList<>();

    /**
     * Each device add or remove event pushes a value; only its timing matters to the debounce.
     */
    private final PublishSubject<Boolean> deviceChanges = PublishSubject.create();

    private AudioDeviceCallback deviceCallback;

    public AudioOutputManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mediaRouter = MediaRouter.getInstance(context);
    }



    //<editor-fold desc="Audio Output Settings">
    public List<AudioOutput> getOutputs() {
        // A fresh empty list before start, so callers need no null check.
        return currentData != null ? currentData.getOutputs() : new ArrayList<>();
    }

    public AudioOutput getCurrentOutput() {
        return  currentData != null ? currentData.getCurrentOutput() : null;
    }

    public String getCurrentOutputName() {
        return  currentData != null ? currentData.getCurrentOutput().getDisplayName() : "";
    }

    public void start() {
        // Calling start again drops the old subscription, so events are not handled twice.
        if (refreshSubscription != null) {
            refreshSubscription.dispose();
        }
        // debounce with a 2-second argument limits bursts of add and remove events to a single rebuild.
        refreshSubscription = deviceChanges
                .debounce(2, TimeUnit.SECONDS)
                .observeOn(schedulers.mainScheduler())
                .subscribe(this::onDevicesChanged);
        // Device callbacks exist from API 23; on older systems only the snapshot that start builds
        // is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A second start replaces the callback of the first, so it is unregistered first.
            if (deviceCallback != null) audioManager.unregisterAudioDeviceCallback(deviceCallback);
            deviceCallback = new AudioDeviceCallback() {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                    deviceChanges.onNext(true);
                }

                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    deviceChanges.onNext(true);
                }
            };
            // Callbacks arrive on the main thread through a Handler bound to its looper.
            audioManager.registerAudioDeviceCallback(deviceCallback, new Handler(Looper.getMainLooper()));
        }
        // Normal mode with the speakerphone off is set before the first snapshot is built.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);

        // Builds the snapshot and applies the saved choice without notifying listeners.
        restoreSavedOutput();
    }

    public void stop() {
        // currentData is kept, so the getters go on returning the last snapshot.
        if (refreshSubscription != null) {
            refreshSubscription.dispose();
            refreshSubscription = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && deviceCallback != null) {
            audioManager.unregisterAudioDeviceCallback(deviceCallback);
            deviceCallback = null;
        }
    }

    public void setOutput(AudioOutput newOutput) {
        // Saved even before start, so the first rebuild selects it.
        preferences.setAudioOutput(newOutput.getDeviceId());
        if (currentData != null) {
            currentData.switchOutput(audioManager, newOutput);
            notifyListeners();
        }
    }

    public void addListener(AudioOutputListener listener) {
        // A null listener and one that is already added are both ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AudioOutputListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Possible Audio Output States">
    public AudioOutputData buildOutputData() {
        // Builds a fresh snapshot without switching anything. The current output is the wired
        // device if one is found, else the default route, unless a non-default route reports
        // itself selected.
        final MediaRouter.RouteInfo defaultRoute = mediaRouter.getDefaultRoute();
        final List<MediaRouter.RouteInfo> availableRoutes = mediaRouter.getRoutes();
        boolean isHdmi = false;
        DeviceOutput wiredHeadset = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Each matching device overwrites wiredHeadset, so the last wired, headphone or USB
            // headset in the list wins.
            for (AudioDeviceInfo audioDevice : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                int deviceType = audioDevice.getType();
                if (deviceType == AudioDeviceInfo.TYPE_HDMI) {
                    isHdmi = true;
                }
                if (deviceType == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    // Wired outputs wrap the default route and are told apart by the device type
                    // in their id.
                    wiredHeadset = new WiredHeadsetOutput(defaultRoute, String.valueOf(audioDevice.getProductName()));
                } else if (deviceType == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                    wiredHeadset = new WiredHeadphonesOutput(defaultRoute, String.valueOf(audioDevice.getProductName()));
                } else if (deviceType == AudioDeviceInfo.TYPE_USB_HEADSET) {
                    wiredHeadset = new UsbHeadsetOutput(defaultRoute, String.valueOf(audioDevice.getProductName()));
                }
            }
        }
        List<AudioOutput> outputs = new ArrayList<>();
        AudioOutput currentOutput;
        if (wiredHeadset != null) {
            // The HDMI flag lets the display name switch to the device's product name.
            wiredHeadset.setHdmiConnected(isHdmi);
            currentOutput =  wiredHeadset;
        } else {
            currentOutput =  new DefaultOutput(defaultRoute);
        }
        outputs.add(currentOutput);

        for (MediaRouter.RouteInfo route : availableRoutes) {
            // The default route is already listed as the default or wired output above, so it is skipped.
            if (route.isDefault()) {
                continue;
            }
            MediaRouteOutput output = new MediaRouteOutput(route);
            // A selected route replaces the current choice, and with several selected the last one
            // wins. For example, headphones plus a selected route give the list [headphones,
            // route] with the route current.
            if (route.isSelected()) {
                currentOutput = output;
            }
            outputs.add(output);
        }

        // The saved preference is not applied here; restoreSavedOutput does that.
        return new AudioOutputData(isHdmi, wiredHeadset != null, outputs, currentOutput);
    }

    //</editor-fold>

    //<editor-fold desc="Event Handling">
    private void onDevicesChanged(Boolean event) {
        // The emitted value carries nothing; each debounced burst triggers one rebuild.
        refreshOutput();
    }

    private void notifyListeners() {
        for (AudioOutputListener listener : listeners) {
            listener.onAudioOutputsChanged();
        }
    }

    private void refreshOutput() {
        // The rebuild comes first, so listeners read the new snapshot.
        restoreSavedOutput();
        notifyListeners();
    }

    private void restoreSavedOutput() {
        // An id no longer present leaves the built default in place but stays stored, so the
        // choice comes back when the device returns.
        String preferredOutputId = preferences.getAudioOutput();
        currentData = buildOutputData();
        currentData.selectOutputById(audioManager, preferredOutputId);
    }
    //</editor-fold>
}
