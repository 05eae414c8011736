package com.melrizo.player.util.provisioning;

import android.content.Context;
import android.text.TextUtils;

import app.device.AppPreferences;
import app.update.AppUpdater;

import com.google.gson.Gson;
import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.util.AppLog;
import com.melrizo.player.util.FileUtils;
import com.melrizo.player.vo.ProvisioningCfg;

import core.CoreDependencies;
import io.reactivex.disposables.Disposable;

import java.io.File;

/**
 * Provisions an unpaired device from storage: a "provisioning.json" file ({"id": ...}, a
 * ProvisioningCfg) at the root of a mounted storage volume (SD card, USB drive) is sent to the
 * server for this device, and the device the server answers is stored, so the screen pairs itself.
 * Each configuration id is sent once; storage is looked at again on refresh (a volume came or went).
 */
public class ProvisioningController {

    public interface Listener {
        void onRefreshView();
    }

    static final String FILE_NAME = "provisioning.json";

    private final Context context;
    private final CoreDependencies coreDependencies;
    private final AppUpdater appUpdater;
    private final RequestProxy proxy;
    private final Listener listener;
    private String deviceId;
    private boolean isPaired;
    private String sentId;
    private Disposable request;

    public ProvisioningController(Context context, CoreDependencies coreDependencies, AppPreferences settings,
                                  AppUpdater appUpdater, RequestProxy proxy, Listener listener) {
        this.context = context;
        this.coreDependencies = coreDependencies;
        this.appUpdater = appUpdater;
        this.proxy = proxy;
        this.listener = listener;
    }

    public void start(String deviceId, boolean isPaired) {
        this.deviceId = deviceId;
        this.isPaired = isPaired;
        refresh();
    }

    public void refresh() {
        // Nothing is sent without a device id, once paired, or while a request is still running.
        if (deviceId == null || isPaired || (request != null && !request.isDisposed())) return;
        ProvisioningCfg cfg = findConfig();
        // An id is sent once, even if its request failed. sentId survives stop, so a restart won't
        // send it again.
        if (cfg == null || TextUtils.isEmpty(cfg.id) || cfg.id.equals(sentId)) return;
        sentId = cfg.id;
        // Sent and saved on the io scheduler, and the listener is called on the main scheduler. An
        // error is only logged.
        request = proxy.provisionDevice(deviceId, cfg)
                .flatMap(rest -> appUpdater.saveDevice(rest.convertToDevice()))
                .subscribeOn(coreDependencies.ioScheduler())
                .observeOn(coreDependencies.mainScheduler())
                .subscribe(device -> listener.onRefreshView(),
                        e -> AppLog.info("ProvisioningController::provision failed " + e));
    }

    public void stop() {
        if (request != null) {
            request.dispose();
            request = null;
        }
        // Without a device id, refresh does nothing until start is called again.
        deviceId = null;
    }

    private ProvisioningCfg findConfig() {
        // The first volume with a readable file that parses wins. A malformed file is logged, and
        // the next volume is tried.
        for (File dir : FileUtils.getExternalStorageDirs(context, false)) {
            File file = new File(FileUtils.getMediaRoot(dir), FILE_NAME);
            String json = file.isFile() ? FileUtils.readText(file) : null;
            if (json == null) continue;
            try {
                return new Gson().fromJson(json, ProvisioningCfg.class);
            } catch (RuntimeException e) {
                AppLog.info("ProvisioningController::bad " + file + " " + e);
            }
        }
        return null;
    }
}
