/*
 * Songs to play, plus the playback options derived from settings. Each song is one of three kinds
 * that turn into an ExoPlayer MediaItem: a downloaded file, a plain URL, or a URL signed at
 * conversion time.
 */
package app.backgroundmusic;

import com.google.android.exoplayer2.MediaItem;
import com.melrizo.player.util.SignatureUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Playlist {

    final boolean shuffle;
    final boolean crossFade;
    final long crossFadeDuration;
    /**
     * The build start time from buildPlaylist, shared by the early and final playlists of one
     * build.
     */
    final long playlistId;
    final List<PlaylistItem> items;
    long totalDuration;
    boolean downloadFailed;

    protected Playlist(BackgroundMusicSettings settings, long playlistId, List<PlaylistItem> items, long totalDuration) {
        this(settings, playlistId, items, totalDuration, false);
    }

    /**
     * Shuffle needs more than two songs and crossFade at least two, decided from the songs present
     * now; addItem does not change either flag later. The list is copied, so the caller's list can
     * keep growing.
     */
    protected Playlist(BackgroundMusicSettings settings, long playlistId, List<PlaylistItem> items, long totalDuration, boolean downloadFailed) {
        this.shuffle = (items.size() > 2 && settings.shuffle);
        this.crossFade = (items.size() >= 2 && settings.crossFade);
        this.crossFadeDuration = settings.crossFadeDuration;
        this.playlistId = playlistId;
        this.items = new ArrayList<>(items);
        this.totalDuration = totalDuration;
        this.downloadFailed = downloadFailed;
    }

    /**
     * Keeps totalDuration equal to the sum of the song durations when appendItem adds a song.
     */
    void addItem(PlaylistItem item) {
        this.totalDuration += item.duration;
        items.add(item);
    }

    boolean hasItems() {
        return ! items.isEmpty();
    }

    /**
     * Compares only the id and the song count, so a final playlist whose count matches the
     * appended one counts as the same.
     */
    boolean differsFrom(Playlist other) {
        return this.playlistId != other.playlistId || this.items.size() != other.items.size();
    }

    public static abstract class PlaylistItem {

        final long duration;

        PlaylistItem(long duration) {
            this.duration = duration;
        }

        abstract MediaItem toMediaItem();
    }

    public static class FileItem extends PlaylistItem {

        final File file;

        FileItem(long duration, File file) {
            super(duration);
            this.file = file;
        }

        @Override
        MediaItem toMediaItem() {
            return MediaItem.fromUri(file.getAbsolutePath());
        }
    }

    public static class UrlItem extends PlaylistItem {

        final String url;

        UrlItem(long duration, String url) {
            super(duration);
            this.url = url;
        }

        @Override
        MediaItem toMediaItem() {
            return MediaItem.fromUri(url);
        }
    }

    public static class SignedUrlItem extends PlaylistItem {

        final String url;

        SignedUrlItem(long duration, String url) {
            super(duration);
            this.url = url;
        }

        /**
         * Signs the URL on every conversion and plays the unsigned URL if signing throws.
         */
        @Override
        MediaItem toMediaItem() {
            try {
                return MediaItem.fromUri(SignatureUtil.signUrl(url, false, false));
            } catch (Exception err) {
                return MediaItem.fromUri(url);
            }
        }
    }

    @Override
    public String toString() {
        return "BackgroundMusicAssetData{" +
                "isShuffle=" + shuffle +
                ", isCrossFade=" + crossFade +
                ", crossFadeDuration=" + crossFadeDuration +
                ", sid=" + playlistId +
                ", items=" + items.size() +
                ", totalDuration=" + totalDuration +
                ", hasDownloadFailed=" + downloadFailed +
                '}';
    }
}
