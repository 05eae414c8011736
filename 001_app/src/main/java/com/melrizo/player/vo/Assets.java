package com.melrizo.player.vo;

import com.melrizo.player.util.RecurrenceUtils;
import com.melrizo.player.util.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An asset from the server. Kiosk, sensor/ai and split-screen assets name further content that
 * RequestProxy fetches and sets into kioskAsset/kioskPlaylist, the trigger rules and the zones.
 * An interactive kiosk asset carries its kiosk settings (KioskAsset's fields) too. An item of a
 * schedule is an asset with its recurrence (rrule, dtstart, range), or names a playlist inline.
 */
public class Assets extends KioskAsset implements Serializable {
    public String _id;
    public String name;
    public String mAppType;
    public String currentAssetId;
    public String currentPlaylistId;
    public Assets kioskAsset;
    public Playlists kioskPlaylist;
    /** The interactive kiosk this asset plays under in a playlist; set by the slide factory. */
    public transient KioskAsset parentKiosk;
    public List<TriggerRule> triggerRules;
    public List<Zone> screenZones;
    /** The asset kind, e.g. "image", "video", "pdf", "web", "splitScreen". */
    public String type;
    /** The S3 key of the asset's file; the file is stored under this name. */
    public String AWSS3ID;
    /** The S3 bucket of the asset's files; null for the default one. */
    public String bucket;
    /** A PDF's pages, stored as image files: their S3 keys in page order. */
    public List<String> pages;
    /** The web page of a "web" asset. */
    public String url;
    /** Seconds the slide shows (for a PDF, each page, unless the display sets a page time). */
    public long duration;
    /** "landscape" or "portrait" when the asset is made for one orientation. */
    public String orientation;
    /** A web asset that may show without a connection. */
    public boolean canOffline;
    /** The asset's id within its playlist, for the playlist's metadata and sync play. */
    public String uid;
    public ApplyToData applyToData;
    public List<String> targetTags;
    /** Web page settings: a script run on the page after javascriptDelayExecute seconds, at most scriptMaxRuns times (0: no limit). */
    public String script;
    public int javascriptDelayExecute;
    public int scriptMaxRuns;
    /** The 2FA secret, code length and HMAC name; the code replaces recordTwoFA in the script and reaches the page after javascriptDelay2FAExecute seconds. */
    public String twoFASecret;
    public int javascriptDelay2FAExecute;
    public int digitsTwoFA;
    public String algorithmTwoFA;
    public String recordTwoFA;
    /** "1" taps the page after load and lets media play without a gesture. */
    public String touchMode;
    /** The page and the host exchange messages (window.sendMessageToHost / onHostMessage). */
    public boolean hostMessaging;
    public boolean fitToWidth;
    public String playerUrl;
    public boolean signed;
    public String signingKey;
    public String scale;
    public boolean fullMode;
    public boolean partialMode;
    public boolean transparent;
    /** Seconds between page refreshes (0: none); reloadOnRefresh reloads the page, else the WebView reloads itself. */
    public int refreshInterval;
    public boolean reloadOnRefresh;
    public boolean canResumeOnNextPlay;
    /** A split screen follows the timing of its zone named primaryZone. */
    public boolean respectPrimaryZoneTiming;
    public String primaryZone;
    /** Played apart from the regular slides of its playlist: in turn, after each of them. */
    public boolean playEvery;
    /** As a schedule item: "RRULE:FREQ=...", as RecurrenceUtils reads it. */
    public String rrule;
    /** As a schedule item: "DTSTART:yyyyMMddTHHmmssZ"; when missing, the range's start is the first occurrence. */
    public String dtstart;
    /** As a schedule item: the time window of each occurrence (its time of day counts). */
    public Range range;
    /** As a schedule item: the playlist it plays, inline; none: it plays itself. */
    public Playlists playlist;

    public boolean isInteractiveKiosk() {
        // Tests mAppType, not type; the match is exact and case-sensitive.
        return "interactiveKiosk".equals(mAppType);
    }

    public boolean isWeb() {
        // Exact match on type: "Web" is not a web asset.
        return "web".equals(type);
    }

    public boolean isSplitScreen() {
        return "splitScreen".equals(type);
    }

    /** As a schedule item: true when an occurrence of its rule is on when's day and when is inside its time window. */
    public boolean isActiveAt(long when) {
        // With no rule or no time window, the item is never active.
        if (rrule == null || range == null) return false;
        // When there is no dtstart, or it does not parse, the range's start date is the first
        // occurrence.
        Date start = dtstart != null ? RecurrenceUtils.parseDtStart(dtstart) : null;
        return RecurrenceUtils.isActiveAt(rrule, start != null ? start.getTime() : TimeUtils.parseMillis(range.startDate), when, range);
    }

    /** As a schedule item: what the screen plays while it is active, its playlist or itself. */
    public PlayerData getPlayerData() {
        // An inline playlist wins over the item itself.
        return playlist != null ? new PlayerData("playlist", null, playlist) : new PlayerData("asset", this, null);
    }

    /**
     * The names of the files this asset needs in storage: its own file and page images, and those
     * of the content its split-screen zones and its kiosk name.
     */
    public List<String> getFileUsingList() {
        List<String> files = new ArrayList<>();
        // An empty key adds nothing. Names are not de-duplicated, so a file that two zones use is
        // listed twice.
        if (AWSS3ID != null && !AWSS3ID.isEmpty()) files.add(AWSS3ID);
        if (pages != null) files.addAll(pages);
        if (screenZones != null) {
            for (Zone zone : screenZones) {
                // Null entries in the zone list are skipped.
                if (zone == null) continue;
                addFiles(files, zone.asset, zone.playlist);
            }
        }
        // The kiosk's content is added after the zones' content.
        addFiles(files, kioskAsset, kioskPlaylist);
        return files;
    }

    private static void addFiles(List<String> files, Assets asset, Playlists playlist) {
        // Recurses through getFileUsingList, so the zones and kiosk content of a nested asset add
        // their files as well.
        if (asset != null) files.addAll(asset.getFileUsingList());
        if (playlist != null && playlist.assets != null) {
            for (Assets item : playlist.assets) {
                // Null items in the playlist are skipped.
                if (item != null) files.addAll(item.getFileUsingList());
            }
        }
    }
}
