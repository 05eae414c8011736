package app.slide;

import com.melrizo.player.App;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.Playlists;

import io.reactivex.Single;

/**
 * Preloads a playlist: gives true once every file its assets use is in storage. Downloading the
 * missing files is not done here yet; until it is, the result only tells whether they are all
 * present.
 */
public class PlaylistRequest implements RequestSingle<Boolean> {
    private final Playlists playlist;
    private final StorageManager storage;

    public PlaylistRequest(Playlists playlist) {
        this(playlist, App.getInstance().storageManager);
    }

    PlaylistRequest(Playlists playlist, StorageManager storage) {
        this.playlist = playlist;
        this.storage = storage;
    }

    @Override
    public Single<Boolean> request() {
        return Single.fromCallable(this::allFilesPresent);
    }

    private boolean allFilesPresent() {
        if (playlist == null || playlist.assets == null) return true;
        for (Assets asset : playlist.assets) {
            if (asset == null) continue;
            for (String fileName : asset.getFileUsingList()) {
                if (storage.findFile(fileName) == null) return false;
            }
        }
        return true;
    }
}
