/*
 * Immutable background music options read from a device; fromDevice returns null whenever music
 * should not play.
 */
package app.backgroundmusic;

import android.text.TextUtils;

import com.melrizo.player.vo.Device;

import java.util.Objects;

public class BackgroundMusicSettings {

    public final boolean priorityBackgroundMusic;
    public final String assetId;
    /**
     * Makes the manager stop the player on settings changes, read file durations and, when the
     * total duration is positive, pick the sync-play player.
     */
    public final boolean syncPlay;
    public final boolean shuffle;
    public final boolean crossFade;
    /**
     * In milliseconds; fromDevice always sets 3000.
     */
    public final long crossFadeDuration;
    public final Boolean enableStream;

    public BackgroundMusicSettings(boolean priorityBackgroundMusic, String assetId,
                                   boolean syncPlay, boolean shuffle, boolean crossFade, long crossFadeDuration, boolean enableStream) {
        this.priorityBackgroundMusic = priorityBackgroundMusic;
        this.assetId = assetId;
        this.syncPlay = syncPlay;
        this.shuffle = shuffle;
        this.crossFade = crossFade;
        this.crossFadeDuration = crossFadeDuration;
        this.enableStream = enableStream;
    }

    /**
     * Returns null when content is not ready, the device or its feature block is missing,
     * background music is off, or the asset id is empty; a null result makes the manager reset.
     * The cross-fade length is fixed at 3000 ms.
     */
    static BackgroundMusicSettings fromDevice(Device device, boolean hasReadyContent) {
        if (!hasReadyContent) {
            return null;
        }
        return (device == null
                || device.feature == null || !device.feature.backgroundMusic || TextUtils.isEmpty(device.feature.backgroundMusicAssetId)) ? null
                : new BackgroundMusicSettings(device.priorityBackgroundMusic(), device.feature.backgroundMusicAssetId, device.syncPlay, device.feature.backgroundMusicShuffle, device.feature.backgroundMusicCrossFade, 3000L, device.feature.backgroundMusicEnableStream);
    }


    /**
     * Compares every field except enableStream, so two settings that differ only in streaming are
     * equal; hashCode uses the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BackgroundMusicSettings that = (BackgroundMusicSettings) o;
        return priorityBackgroundMusic == that.priorityBackgroundMusic &&
                syncPlay == that.syncPlay &&
                shuffle == that.shuffle &&
                crossFade == that.crossFade &&
                crossFadeDuration == that.crossFadeDuration &&
                Objects.equals(assetId, that.assetId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(priorityBackgroundMusic, assetId, syncPlay, shuffle, crossFade, crossFadeDuration);
    }

    @Override
    public String toString() {
        return "BackgroundMusicDevice{" +
                "priorityBackgroundMusic=" + priorityBackgroundMusic +
                ", assetId='" + assetId + '\'' +
                ", syncPlay=" + syncPlay +
                ", shuffle=" + shuffle +
                ", crossFade=" + crossFade +
                ", crossFadeDuration=" + crossFadeDuration +
                '}';
    }
}
