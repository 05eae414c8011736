package app.slide;

import com.melrizo.player.App;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.Playlists;

import io.reactivex.Scheduler;
import io.reactivex.Single;

/**
 * Preloads a playlist: fetches each file its assets use that is not in storage yet (AssetRequest),
 * and gives true when every file is then present.
 */
public class PlaylistRequest implements RequestSingle<Boolean> {
    private final Playlists playlist;
    private final StorageManager storage;

    public PlaylistRequest(Playlists playlist) {
        this(playlist, App.getInstance().storageManager);
    }

    /**
     * Lets the storage be handed in rather than taken from the App.
     */
    PlaylistRequest(Playlists playlist, StorageManager storage) {
        this.playlist = playlist;
        this.storage = storage;
    }

    /** Where requests run: the app's I/O scheduler. */
    public static Scheduler subscribeScheduler() {
        return App.getInstance().coreDependencies.ioScheduler();
    }

    /** Where their results are taken: the main thread. */
    public static Scheduler observeScheduler() {
        return App.getInstance().coreDependencies.mainScheduler();
    }

    @Override
    public Single<Boolean> request() {
        // Nothing runs until subscribed, and then on the subscriber's scheduler.
        return Single.fromCallable(this::fetchMissingFiles);
    }

    private boolean fetchMissingFiles() {
        // With no playlist or no assets there is nothing to fetch, which counts as complete.
        if (playlist == null || playlist.assets == null) return true;
        for (Assets asset : playlist.assets) {
            if (asset == null) continue;
            for (String fileName : asset.getFileUsingList()) {
                // Stored files are skipped; blockingGet waits for each download, so files come one
                // at a time.
                if (storage.findFile(fileName) == null
                        && new AssetRequest(fileName, asset.bucket).request().blockingGet().hasFailed()) {
                    // Stops at the first failure; later files are not tried.
                    return false;
                }
            }
        }
        return true;
    }
}
