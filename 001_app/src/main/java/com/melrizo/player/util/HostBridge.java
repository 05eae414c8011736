package com.melrizo.player.util;

import com.melrizo.player.vo.KioskSession;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import json.JsonMap;

/**
 * The host side of the web pages' bridge: data a page sends for the sensor or COM port, kiosk
 * media a page loads and plays, and host messages posted to the pages that listen.
 */
public class HostBridge {
    public interface Listener {
        void postHostMessage(String message);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Posts a message to each listening page. */
    public void postHostMessage(String message) {
        for (Listener listener : listeners) {
            listener.postHostMessage(message);
        }
    }

    /** Data for the sensor ("sendDataToSensor") or the COM port ("sendDataToCom"). */
    public void sendData(String type, JsonMap data) {
        AppLog.info("HostBridge::sendData " + type + " " + data);
    }

    /** Opens a kiosk session for the medias a page (sourceId) loads. */
    public KioskSession loadMedias(String sourceId, JsonMap payload) {
        AppLog.info("HostBridge::loadMedias " + sourceId + " " + payload);
        KioskSession session = new KioskSession();
        session.sid = sourceId;
        return session;
    }

    public void playMedia(KioskSession session, JsonMap payload) {
        AppLog.info("HostBridge::playMedia " + session + " " + payload);
    }

    public void closeSession(KioskSession session) {
        AppLog.info("HostBridge::closeSession " + session);
    }
}
