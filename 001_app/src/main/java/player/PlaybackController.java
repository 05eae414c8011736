package player;

import android.os.Handler;
import android.os.Looper;

import androidx.databinding.ObservableFloat;

import com.melrizo.player.R;
import com.melrizo.player.util.ComManager;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.Device;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import core.CoreDependencies;

/**
 * Decides what the main screen does with the device's assigned content and holds the content
 * scale:
 * <ul>
 * <li>{@link #CONTENT_PLAY}: the content plays;</li>
 * <li>{@link #CONTENT_OFFLINE}: a web asset while offline, which cannot load, so a placeholder
 * shows instead;</li>
 * <li>{@link #CONTENT_NO_SCHEDULE}: a schedule is assigned, and none of its items (updateSchedule)
 * is active now by its recurrence rule and time window, so a placeholder shows.</li>
 * </ul>
 * The listener hears when that choice or the active schedule item changes (a schedule is checked
 * again each minute), when whether content plays changes (the audio state, for background music)
 * and when the scale changes (the view lays out again).
 */
public class PlaybackController {

    public interface Listener {
        void onContentChanged();

        void onPlaybackChanged();

        void onRefreshView();
    }

    public static final int CONTENT_PLAY = 0;
    public static final int CONTENT_OFFLINE = 1;
    public static final int CONTENT_NO_SCHEDULE = 2;

    private final ObservableFloat scale;
    private final Listener listener;

    private Device device;
    private boolean online;
    private int contentType = CONTENT_PLAY;
    private boolean playing;
    private List<? extends Assets> scheduleItems = Collections.emptyList();
    private String activeItemId;
    /**
     * Main looper, so the minute recheck always runs on the main thread, whatever thread built the
     * controller.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so that removeCallbacks can find and cancel the pending recheck.
     */
    private final Runnable recheck = this::apply;

    /**
     * The dependencies, wake lock, COM port and sync-play flag are taken as the main screen passes
     * them; the rules above need none of them yet.
     */
    public PlaybackController(CoreDependencies coreDependencies, WakeLockManager wakeLockManager, ComManager comManager,
                              ObservableFloat scale, boolean hasSyncPlay, Listener listener) {
        this.scale = scale;
        this.listener = listener;
    }

    /** The app config is accepted as the main screen passes it; no rule reads it yet. */
    public void update(Device device, AppConfig appConfig, boolean online) {
        this.device = device;
        this.online = online;
        apply();
    }

    /** The items of the assigned schedule; the one active now plays. */
    public void updateSchedule(List<? extends Assets> items) {
        // A null list means no items, so a device on a schedule then shows the no-schedule
        // placeholder.
        this.scheduleItems = items != null ? items : Collections.<Assets>emptyList();
        apply();
    }

    /** The schedule item active now, or null. */
    public Assets getActiveScheduleItem() {
        // Reads the clock afresh, so the result can differ from the item that apply last chose.
        return findActive(scheduleItems, System.currentTimeMillis());
    }

    /** Applies the last device again and has the view refresh, e.g. after the screen changed. */
    public void refresh() {
        apply();
        listener.onRefreshView();
    }

    public int getContentType() {
        return contentType;
    }

    /** The string resource of the placeholder message for the current content type; 0 while content plays. */
    public int getPlaceholder() {
        switch (contentType) {
            case CONTENT_OFFLINE:
                return R.string.placeholder_offline;
            case CONTENT_NO_SCHEDULE:
                return R.string.placeholder_no_schedule;
            default:
                return 0;
        }
    }

    /** True while the assigned content plays (background music waits for it). */
    public boolean getAudioState() {
        return playing;
    }

    /** "idle" without a device, else "play", "offline" or "no-schedule". */
    public String getStatus() {
        if (device == null) return "idle";
        switch (contentType) {
            case CONTENT_OFFLINE:
                return "offline";
            case CONTENT_NO_SCHEDULE:
                return "no-schedule";
            default:
                return "play";
        }
    }

    /** Forgets the device; the next update starts afresh. */
    public void stop() {
        device = null;
        contentType = CONTENT_PLAY;
        playing = false;
        activeItemId = null;
        // Cancels the pending minute recheck, so nothing runs again until the next update or
        // refresh.
        handler.removeCallbacks(recheck);
    }

    /**
     * Records the previous values first, then recomputes type, active item, playing and scale. The
     * listener hears only about what changed.
     */
    private void apply() {
        boolean wasPlaying = playing;
        int previousType = contentType;
        float previousScale = scale.get();
        String previousItemId = activeItemId;
        // currentType is compared as an exact string, so any other value, or null, is not a
        // schedule.
        boolean isSchedule = device != null && "schedule".equals(device.currentType);

        contentType = chooseContentType(device, online, scheduleItems, System.currentTimeMillis());
        Assets activeItem = isSchedule ? getActiveScheduleItem() : null;
        activeItemId = activeItem != null ? activeItem._id : null;
        // Any pending recheck is dropped first, so at most one is queued. A schedule gets a new
        // one a minute later, and other content gets none.
        handler.removeCallbacks(recheck);
        if (isSchedule) handler.postDelayed(recheck, 60_000L);
        // Plays only for an assignment whose type is play, so an offline web asset or a schedule
        // with no active item never counts as playing.
        playing = device != null && device.isAssignment() && contentType == CONTENT_PLAY;
        scale.set(parseScale(device));

        // A change of active item alone, such as one schedule item ending as the next starts, also
        // counts as a content change.
        if (contentType != previousType || !Objects.equals(activeItemId, previousItemId)) listener.onContentChanged();
        if (playing != wasPlaying) listener.onPlaybackChanged();
        // ObservableFloat notifies its own observers only when the value differs, and the listener
        // gets onRefreshView under the same condition.
        if (scale.get() != previousScale) listener.onRefreshView();
    }

    static int chooseContentType(Device device, boolean online, List<? extends Assets> items, long now) {
        // No device counts as play here, and getStatus reports that case as idle.
        if (device == null) return CONTENT_PLAY;
        if ("schedule".equals(device.currentType)) {
            // A schedule plays whenever any item is active, even offline. The offline rule below
            // applies only to a single asset.
            return findActive(items, now) != null ? CONTENT_PLAY : CONTENT_NO_SCHEDULE;
        }
        // Only a single web asset needs the network, so other assets still play offline.
        if (!online && "asset".equals(device.currentType) && device.asset != null && device.asset.isWeb()) {
            return CONTENT_OFFLINE;
        }
        return CONTENT_PLAY;
    }

    /** The first item active at now, or null. */
    static Assets findActive(List<? extends Assets> items, long now) {
        for (Assets item : items) {
            // Null items are skipped. When items overlap, the earliest one in the list wins.
            if (item != null && item.isActiveAt(now)) return item;
        }
        return null;
    }

    /** The device's scale as a number; 1 when unset or not a positive number. */
    static float parseScale(Device device) {
        if (device == null || device.scale == null) return 1f;
        try {
            // Surrounding spaces are trimmed, so " 1.5 " gives 1.5, while "0", "-2" and "abc" all
            // give 1.
            float value = Float.parseFloat(device.scale.trim());
            return value > 0 ? value : 1f;
        } catch (NumberFormatException e) {
            return 1f;
        }
    }
}
