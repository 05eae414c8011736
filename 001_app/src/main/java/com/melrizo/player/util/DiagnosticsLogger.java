/*
 * Writes pairing diagnostics to the app log, each message prefixed with the caller's package name:
 * logDevice reports the device's name, type, orientation and the given offset, and
 * logDeviceRequest reports the request id, pairing code and both paired flags.
 */
package com.melrizo.player.util;

import android.content.Context;

import com.melrizo.player.vo.Device;
import com.melrizo.player.vo.DeviceRequest;

/**
 * Logs the device's pairing state for diagnostics.
 */
public final class DiagnosticsLogger {

    private DiagnosticsLogger() {
    }

    public static void logPaired(Context context, boolean paired) {
        AppLog.info("DiagnosticsLogger[" + context.getPackageName() + "] paired: " + paired);
    }

    public static void logDevice(Context context, DeviceRequest request, Device device, int offset) {
        AppLog.info("DiagnosticsLogger[" + context.getPackageName() + "] device " + request.UUID + " " + device.deviceName
                + " type " + device.currentType + " orientation " + device.orientation + " offset " + offset);
    }

    /**
     * The two paired flags print as request/device, e.g. "paired true/false"; request and device
     * must be non-null, since both are read.
     */
    public static void logDeviceRequest(Context context, DeviceRequest request, Device device) {
        AppLog.info("DiagnosticsLogger[" + context.getPackageName() + "] request " + request._id + " code " + request.pairingCode
                + " paired " + request.isPaired() + "/" + device.isPaired());
    }
}
