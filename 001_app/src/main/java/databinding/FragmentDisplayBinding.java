/*
 * Looks up the display screen's views once from the inflated layout and keeps them as fields, with
 * the download panel's own views in a nested binding. setViewModel ties the panel's visibility to
 * the view model's loading LiveData: true shows the panel, and false or null hides it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.backgroundmusic.DisplayMusicPlayer;

import com.melrizo.player.R;
import com.melrizo.player.view.display.DisplayViewModel;
import com.melrizo.player.view.display.PlaybackControlNavView;
import com.melrizo.player.view.main.KioskView;

/**
 * The views of res/layout/fragment_display.xml, bound by hand.
 */
public class FragmentDisplayBinding {
    public final View root;
    public final ImageView backgroundImage;
    public final ViewGroup contentContainer;
    public final KioskView kioskView;
    public final DisplayMusicPlayer musicPlayer;
    public final PlaybackControlNavView playbackNav;
    public final TextView playbackInfo;
    public final DownloadProgressBinding downloadProgress;
    private DisplayViewModel viewModel;

    /**
     * Held in one field so removeObserver gets the same instance that observeForever added; a
     * fresh method reference would be a different object and would stay registered.
     */
    private final androidx.lifecycle.Observer<Boolean> onLoading = this::showLoading;

    private FragmentDisplayBinding(View root) {
        this.root = root;
        backgroundImage = root.findViewById(R.id.background_image);
        contentContainer = root.findViewById(R.id.content_container);
        kioskView = root.findViewById(R.id.kiosk_view);
        musicPlayer = root.findViewById(R.id.music_player);
        playbackNav = root.findViewById(R.id.playback_nav);
        playbackInfo = root.findViewById(R.id.playback_info);
        // The layout must contain download_progress; its child views are looked up inside that
        // panel.
        downloadProgress = new DownloadProgressBinding(root.findViewById(R.id.download_progress));
    }

    public static FragmentDisplayBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new FragmentDisplayBinding(inflater.inflate(R.layout.fragment_display, parent, attach));
    }

    public View getRoot() {
        return root;
    }

    /** The download progress panel shows while the view model loads. */
    public void setViewModel(DisplayViewModel viewModel) {
        // observeForever is not tied to a lifecycle, so the previous model's observer is removed
        // first, or that model's loading changes would keep toggling the panel.
        if (this.viewModel != null) {
            this.viewModel.loadingLiveData.removeObserver(onLoading);
        }
        this.viewModel = viewModel;
        viewModel.loadingLiveData.observeForever(onLoading);
    }

    private void showLoading(Boolean loading) {
        // Boolean.TRUE.equals treats a null value as not loading, so the panel hides.
        downloadProgress.root.setVisibility(Boolean.TRUE.equals(loading) ? View.VISIBLE : View.GONE);
    }

    /** The download progress panel. */
    public static class DownloadProgressBinding {
        public final View root;
        public final TextView countText;
        public final ProgressBar progressBar;
        public final TextView statusText;

        DownloadProgressBinding(View root) {
            this.root = root;
            countText = root.findViewById(R.id.count_text);
            progressBar = root.findViewById(R.id.progress_bar);
            statusText = root.findViewById(R.id.status_text);
        }
    }
}
