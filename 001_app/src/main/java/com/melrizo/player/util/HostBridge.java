package com.melrizo.player.util;

import app.kiosk.KioskSessionManager;

import com.google.gson.Gson;
import com.melrizo.player.vo.KioskPlayer;
import com.melrizo.player.vo.KioskSession;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The host side of the web pages' bridge: data a page sends for the sensor or COM port, kiosk
 * media a page loads and plays, and host messages posted to the pages that listen.
 */
public class HostBridge {
    public interface Listener {
        void postHostMessage(String message);
    }

    /**
     * Copy-on-write lets a listener remove itself while a message is being posted, and lets
     * another thread add one, with no error. Each post goes over a snapshot.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private KioskSessionManager kioskController;

    /** The host's kiosk sessions, which the pages' kiosk media open, play and close. */
    public void setKioskController(KioskSessionManager kioskController) {
        this.kioskController = kioskController;
    }

    public void addListener(Listener listener) {
        // A listener is held only once, so each page gets each message once.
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
    public void sendData(String type, JSONObject data) {
        AppLog.info("HostBridge::sendData " + type + " " + data);
    }

    /**
     * Opens a kiosk session for the medias a page (sourceId) loads: the payload is the session, its
     * id and its players (args); the page's session has the page's id as its sid.
     */
    public KioskSession loadMedias(String sourceId, JSONObject payload) {
        AppLog.info("HostBridge::loadMedias " + sourceId + " " + payload);
        // setKioskController must come first, or kioskController is null here.
        KioskSession session = new Gson().fromJson(payload.toString(), KioskSession.class);
        // The sid is the page's id, so the page's later play and close calls find this session.
        session.sid = sourceId;
        kioskController.showSession(null, session);
        return session;
    }

    /** Plays the session's player the payload names (its id, with its time and bar style). */
    public void playMedia(KioskSession session, JSONObject payload) {
        AppLog.info("HostBridge::playMedia " + session + " " + payload);
        // A page that loaded no medias has no session; its play requests are ignored.
        if (session != null) {
            kioskController.playPlayer(session.sid, new Gson().fromJson(payload.toString(), KioskPlayer.class));
        }
    }

    /** The page is gone: the players playing stop, and its session closes. */
    public void closeSession(KioskSession session) {
        AppLog.info("HostBridge::closeSession " + session);
        // Players are stopped before the session's fragment is removed.
        kioskController.stopAll();
        kioskController.removeSessionFragment(session);
    }
}
