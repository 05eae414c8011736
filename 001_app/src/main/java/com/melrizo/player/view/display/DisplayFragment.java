/*
 * Shows one display's content inside the player: a DisplayController drives the slides, while a
 * DisplayViewModel loads them and reports status, download progress and player events. Arguments
 * from newInstance are read in createComponent, the injected dependencies and those arguments
 * build the view model in onCreate, initComponents builds the controller, and loadContent applies
 * the background and starts observing. Status results go to the controller and the kiosk overlay,
 * progress fills the download panel, and each player event stops playback and reloads. The
 * fragment also handles background image or colour, background music and timed kiosk display, and
 * passes zone and downloading state on to a split-screen or kiosk parent.
 */
package com.melrizo.player.view.display;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;

import com.melrizo.player.util.FileUtils;
import com.melrizo.player.util.FormatUtils;
import com.melrizo.player.view.base.BaseViewModelFragment;
import com.melrizo.player.view.kioskplayer.KioskPlayerFragment;
import com.melrizo.player.view.main.KioskView;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.view.main.MainViewModel;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.BackgroundAudioType;
import com.melrizo.player.vo.BackgroundType;
import com.melrizo.player.vo.DeviceBackground;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.KioskAsset;
import com.melrizo.player.vo.Options;
import com.melrizo.player.vo.Playlists;

import app.download.AssetDownload;
import app.slide.AssetRequest;
import app.slide.DisplaySlideData;
import app.slide.SlideProgressEvent;

import config.PlayerConfig;

import core.CoreDependencies;

import databinding.FragmentDisplayBinding;

import app.device.AppPreferences;


import player.DisplayInjector;
import player.DisplayViewModelFactory;
import player.FragmentSwitcher;
import player.SlidePlayer;
import player.SplitScreenParentFragment;
import player.ZoneProgress;

import app.splitscreen.SplitScreenFragment;

import app.update.AppUpdater;

import app.wiring.LayoutIds;
import app.wiring.StringIds;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DisplayFragment extends BaseViewModelFragment<FragmentDisplayBinding, DisplayViewModel, DisplayInjector, DisplayData> implements DisplayController.Callback, SplitScreenParentFragment {

    /**
     * Created in initComponents; only onDestroy and dispatchEvent check it for null, so every
     * other method assumes it already exists.
     */
    private DisplayController displayController;
    private DisplayViewModel viewModel;
    /**
     * Read from the arguments in createComponent and shared with both the view model factory and
     * the controller.
     */
    private DisplayData displayData;
    private boolean updated;
    private boolean downloadingStatus;
    /**
     * Pending background image request and pending kiosk timer; each cancel method disposes its
     * field and sets it to null, so a second cancel does nothing.
     */
    private Disposable backgroundDisposable;
    private Disposable kioskDisposable;
    /**
     * Filled by DisplayComponent through the generated members injector, which is why these fields
     * are not private.
     */
    AppPreferences appPreferences;
    AppUpdater appConfigRepository;
    Context context;
    CoreDependencies coreDependencies;
    MainViewModel mainViewModel;
    AppUpdater appUpdater;

    /**
     * Hands a load result to the controller, then shows the display's own kiosk asset, placing it
     * in the bottom area when the display is split screen or playback is disabled.
     */
    private void applyStatus(DisplaySlideData result) {
        displayController.applyResult(result);

        showKiosk(displayData.kioskAsset, displayData.isSplitScreen() || !displayData.deviceData.playbackEnable);
    }

    private void updateProgress(SlideProgressEvent progress) {
        // State 0 resets the panel to a preparing message with no count and no bar; every other
        // state first shows the item index and the item count.
        if (progress.state == 0) {
            binding.downloadProgress.countText.setText("");
            binding.downloadProgress.progressBar.setProgress(0);
            binding.downloadProgress.progressBar.setVisibility(View.GONE);
            binding.downloadProgress.statusText.setText(getString(StringIds.preparing_content));

        } else {
            binding.downloadProgress.countText.setText(String.format(getString(StringIds.download_count_format), progress.index, progress.count));
            binding.downloadProgress.countText.setVisibility(View.VISIBLE);

            // State 2 (metadata) and state 3 (cached content) hide the bar; state 3 also hides the
            // count.
            if (progress.state == 2) {
                binding.downloadProgress.progressBar.setVisibility(View.GONE);
                binding.downloadProgress.statusText.setText(getString(StringIds.downloading_metadata));

            } else if (progress.state == 3) {
                binding.downloadProgress.progressBar.setVisibility(View.GONE);
                binding.downloadProgress.countText.setVisibility(View.GONE);
                binding.downloadProgress.statusText.setText(getString(StringIds.loading_cached_content));

            } else {
                // Any other state is byte progress: progress is a fraction, so 0.42 becomes 42 on
                // the bar, and the text shows bytes done against total bytes.
                float contentProgress = progress.progress;
                binding.downloadProgress.progressBar.setVisibility(View.VISIBLE);
                binding.downloadProgress.progressBar.setProgress((int) (100 * contentProgress));
                binding.downloadProgress.statusText.setText(String.format(getString(StringIds.download_size_format),
                        FormatUtils.formatSize(progress.bytesDone), FormatUtils.formatSize(progress.totalBytes)));


                // Lets playback start from progress data as soon as that data is complete, without
                // waiting for the final status, but only while the controller is still waiting for
                // content.
                if (displayController.isWaitingForContent() && progress.data != null && progress.data.isComplete()) {
                    applyStatus(progress.data);
                }
            }
        }
    }

    private void observeViewModel() {
        // Status and progress observers follow the view lifecycle, so they stop delivering once
        // the view is destroyed.
        final LifecycleOwner vmLifecycle = getViewLifecycleOwner();

        viewModel.statusLiveData.observe(vmLifecycle, value -> applyStatus(value));

        viewModel.progressLiveData.observe(vmLifecycle, value -> updateProgress(value));

        // Observed with the fragment itself as owner, not the view lifecycle
        viewModel.getPlayerEvents().observe(this, value -> onPlayerEvent(value));
    }

    /**
     * MP3 audio needs a downloaded file: with type MP3 and a null file the URL branch does not
     * match either, so the player stops. URL audio streams options.backgroundAudio; no options, or
     * any other type, stops the player.
     */
    private void updateBackgroundMusic(boolean isSynced, File mp3File) {
        Options options = displayData.getBackgroundMusic();
        if (options != null) {
            if (BackgroundAudioType.MP3.getName().equals(options.backgroundAudioType)
                    && mp3File != null) {
                binding.musicPlayer.playFile(isSynced, mp3File.getAbsolutePath());

            } else if (BackgroundAudioType.URL.getName().equals(options.backgroundAudioType)) {
                binding.musicPlayer.playUrl(options.backgroundAudio);

            } else {
                binding.musicPlayer.stop();
            }

        } else {
            binding.musicPlayer.stop();
        }
    }

    private void refreshMusicPlayback() {
        if (binding.musicPlayer.isActive()) {
            binding.musicPlayer.setSuspended(isRunning());
        }
    }

    /**
     * Only a MainActivity host is told to sync its fragment state; any other host is ignored.
     */
    private void syncMainActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).syncFragmentState();
        }
    }

    /**
     * Stops the current slides before asking the view model to load again, so playback restarts
     * from a fresh result.
     */
    private void restartPlayback() {
        displayController.stopPlayback();
        viewModel.reload();
    }

    /**
     * Shows the kiosk after 1.5 seconds on the main scheduler; the field is overwritten, so
     * callers cancel any earlier timer first, as onSlideChanged does.
     */
    private void scheduleKioskAsset(KioskAsset kiosk, boolean bottomArea) {
        kioskDisposable = Single.timer(1500L, TimeUnit.MILLISECONDS)
                .observeOn(coreDependencies.mainScheduler())
                .subscribe(tick -> showKioskAsset(kiosk, bottomArea, tick));
    }

    private void cancelBackgroundLoad() {
        if (backgroundDisposable != null) {
            backgroundDisposable.dispose();
            backgroundDisposable = null;
        }
    }

    private void cancelKioskLoad() {
        if (kioskDisposable != null) {
            kioskDisposable.dispose();
            kioskDisposable = null;
        }
    }

    private void showKioskAsset(KioskAsset kiosk, boolean bottomArea, Long tick) {
        showKiosk(kiosk, bottomArea);
    }

    /**
     * Nothing is shown when the download has no file or the file is missing; otherwise Glide draws
     * it centre-cropped and the file is touched.
     */
    private void loadBackgroundImage(AssetDownload assetDownload) {
        File file = assetDownload.file;
        if (file != null && file.exists()) {
            Glide.with(this)
                    .load(file)
                    .centerCrop()
                    .into(binding.backgroundImage);

            FileUtils.touch(file);
        }
    }

    /**
     * Passed as the error consumer so a failed request is not routed to RxJava's global handler as
     * an unhandled error.
     */
    private static void onBackgroundError(Throwable error) {
        // Background image errors are ignored
    }

    private void onPlayerEvent(Void event) {
        restartPlayback();
    }

    private void applyBackground(DeviceBackground deviceBackground) {
        // Cancelling first keeps a slower earlier request from drawing its image over the new
        // background.
        cancelBackgroundLoad();

        // Null, transparent and DEFAULT-type backgrounds hide the image view completely.
        if (deviceBackground == null || deviceBackground.isTransparent()
                || BackgroundType.DEFAULT.getName().equals(deviceBackground.backgroundType)) {

            binding.backgroundImage.setVisibility(View.GONE);

        } else {
            binding.backgroundImage.setVisibility(View.VISIBLE);

            if (deviceBackground.isImage()) {
                // Image backgrounds are requested by their stored id and bucket on the io
                // scheduler and drawn on the main scheduler; any error is dropped.
                backgroundDisposable = new AssetRequest(deviceBackground.backgroundAWSS3ID,
                        deviceBackground.backgroundBucket)
                        .request()
                        .subscribeOn(coreDependencies.ioScheduler())
                        .observeOn(coreDependencies.mainScheduler())
                        .subscribe(download -> loadBackgroundImage(download), DisplayFragment::onBackgroundError);

            } else {
                // Non-image backgrounds draw the colour from getBackgroundColor() through Glide.
                Glide.with(this)
                        .load(deviceBackground.getBackgroundColor())
                        .into(binding.backgroundImage);
            }
        }
    }

    /**
     * DisplayData is stored as a Serializable, so it must be serializable; all three values are
     * read back in createComponent.
     */
    public static DisplayFragment newInstance(DisplayData displayData, boolean updated, boolean downloadingStatus) {
        Bundle args = new Bundle();
        args.putSerializable(DATA_KEY, displayData);
        args.putBoolean(UPDATED_KEY, updated);
        args.putBoolean(DOWNLOADING_STATUS_KEY, downloadingStatus);

        DisplayFragment fragment = new DisplayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The kiosk tells the screen's view model when it shows and hides.
        getKioskView().setListener(mainViewModel);
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        // The host must be a MainActivity; any other host fails here with a ClassCastException.
        PlayerConfig config = ((MainActivity) hostActivity).getPlayerConfig();
        FragmentSwitcher switcher = new FragmentSwitcher(getChildFragmentManager(), binding.contentContainer);
        displayController = new DisplayController(getContext(), appPreferences, coreDependencies,
                config, binding.contentContainer, switcher, displayData, binding.playbackNav, binding.playbackInfo, this);
    }

    @Override
    public void onSlideChanged(SlideData slideData) {
        // When the display needs play/pause checks for background music, the music flag and the
        // activity sync are refreshed on every slide change, including a null slide.
        if (displayData.needCheckPlayPauseBgMusic()) {
            refreshMusicPlayback();
            syncMainActivity();
        }

        if (slideData == null) {
            return;
        }

        // A kiosk asset fixed on the display takes precedence; only without one is each slide's
        // parent kiosk scheduled, or the kiosk hidden when the slide has no parent kiosk.
        if (displayData.kioskAsset == null) {
            cancelKioskLoad();

            KioskAsset kioskAsset = slideData.asset.parentKiosk;
            if (kioskAsset != null) {
                scheduleKioskAsset(kioskAsset, slideData.asset.isSplitScreen() ||
                        !displayData.deviceData.playbackEnable);

            } else {
                hideKiosk();
            }
        }
    }

    @Override
    public boolean onSlideTouched(SlideData slideData) {
        // Returns false, leaving the touch unhandled, only when neither the display nor the
        // slide's asset has a kiosk; otherwise kiosk activity is reported and the touch is
        // consumed.
        if (displayData.kioskAsset == null && slideData.asset.parentKiosk == null) {
            return false;
        }

        notifyKioskActivity();
        return true;
    }

    @Override
    public void updateZones(int current, int available, List playlists) {
        // Zone updates reach only a SplitScreenFragment parent; with any other parent they are
        // dropped.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof SplitScreenFragment) {
            ((SplitScreenFragment) parentFragment).updateZones(current, available, playlists);
        }
    }

    @Override
    public void onContentLoaded(DisplaySlideData result) {
        // A null result passes a null MP3 file, which stops MP3 music but still lets URL music
        // play.
        updateBackgroundMusic(displayData.deviceData.syncPlay, result != null ? result.bgMusic : null);
    }

    @Override
    public String getDebugInfo() {
        StringBuilder builder = new StringBuilder();

        // Types other than asset and playlist leave the description empty; for playlist content
        // the text reads like "Playlist Name: Lobby; Currently displaying on screen: ...".
        String currentDebug = "";
        if ("asset".equalsIgnoreCase(displayData.currentType)) {
            currentDebug = displayController.getCurrentDescription();

        } else if ("playlist".equalsIgnoreCase(displayData.currentType)) {
            Object content = viewModel.getCurrentContent();
            if (content instanceof Playlists) {
                builder.append("Playlist Name: ").append(((Playlists) content).name).append("; ");
            }
            currentDebug = displayController.getCurrentDescription();
        }

        builder.append("Currently displaying on screen: ").append(currentDebug);
        return builder.toString();
    }

    @Override
    public long getPrimaryZoneDuration() {
        // Gives the remaining time only for playlists whose primary zone lasts at least 1000: a
        // duration of 30000 with 12000 left returns 12000, while a duration of 800 or a missing
        // zone returns -1.
        if (displayData.isPlaylist()) {
            ZoneProgress zone = displayController.getZoneProgress();
            return (zone != null && zone.duration >= 1000) ? zone.remaining : -1;
        }

        return -1;
    }

    @Override
    public boolean isReady() {
        // Readiness depends only on the display having background-music options.
        return displayData.getBackgroundMusic() != null;
    }

    @Override
    public KioskView getKioskView() {
        return binding.kioskView;
    }

    @Override
    public void applyConfig(AppConfig config) {
        viewModel.setConfig(config);
    }

    @Override
    public boolean isRunning() {
        // Both conditions are needed: a resumed fragment whose controller is not playing does not
        // count as running.
        return isResumed() && displayController.isPlaying();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_display;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the slides, cancels any pending kiosk timer and suspends the music before the
        // activity is synced.
        displayController.pause();

        cancelKioskLoad();

        binding.musicPlayer.setSuspended(true);

        if (displayData.needCheckPlayPauseBgMusic()) {
            syncMainActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        displayController.resume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The music player lives in the view binding, so it is stopped together with the view.
        binding.musicPlayer.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // The background request and the controller are released in onDestroy, not onDestroyView;
        // the null check covers a fragment whose controller was never created.
        cancelBackgroundLoad();

        if (displayController != null) {
            displayController.release();
        }
    }

    @Override
    protected void loadContent() {
        super.loadContent();

        // Show background
        applyBackground(displayData.deviceData.background);

        // Allow view model to interact with binding views
        binding.setViewModel(viewModel);

        observeViewModel();
    }

    @Override
    protected DisplayInjector createComponent() {
        // Reads the arguments before the view model is created in onCreate(), which depends on them.
        displayData = (DisplayData) requireArguments().getSerializable(DATA_KEY);
        updated = requireArguments().getBoolean(UPDATED_KEY, false);
        downloadingStatus = requireArguments().getBoolean(DOWNLOADING_STATUS_KEY, false);
        // Built from the host MainActivity's activity component; the fragment is then filled with
        // the fields listed in DisplayComponent.
        return DisplayComponent.builder()
                .setActivityComponent(((MainActivity) hostActivity).getComponent())
                .build();
    }

    @Override
    protected void inject(DisplayInjector component) {
        component.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The factory needs the injected fields and the argument values; updated is passed as the
        // view model's startPlaylist flag, and ViewModelProvider returns the view model it already
        // holds for this fragment when there is one.
        viewModel = new ViewModelProvider(this, new DisplayViewModelFactory(context, coreDependencies, appUpdater, appPreferences, displayData, updated, downloadingStatus))
                .get(DisplayViewModel.class);
    }

    @Override
    protected DisplayViewModel getViewModel() {
        return viewModel;
    }

    private static final String DATA_KEY = "DATA_KEY";
    private static final String UPDATED_KEY = "UPDATED_KEY";
    private static final String DOWNLOADING_STATUS_KEY = "DOWNLOADING_STATUS_KEY";

    /**
     * Forwards zone data straight to the controller, so this must not be called before
     * initComponents has run.
     */
    public void forwardZoneItems(int zoneIndex, List zoneItems) {
        displayController.onZoneItemsChanged(zoneIndex, zoneItems);
    }

    public void forwardZones(int current, int available, List playlists) {
        displayController.onZonesChanged(current, available, playlists);
    }

    public WebView getWebView() {
        return displayController.getWebView();
    }

    @Override
    public SlidePlayer getSlidePlayer() {
        return displayController.getSlidePlayer();
    }

    @Override
    public long getElapsedTime() {
        Fragment fragment = getParentFragment();
        long elapsed = fragment instanceof SplitScreenFragment && fragment.isResumed() ? ((SplitScreenFragment) fragment).getPlaybackTime() : 0;
        // A running split-screen parent supplies elapsed time; zero or less falls back to this
        // display's own controller.
        return elapsed <= 0 ? displayController.getElapsedTime() : elapsed;
    }

    @Override
    public void reset() {
        displayController.reset();
    }

    @Override
    public void setDownloading(boolean downloading) {
        Fragment fragment = getParentFragment();
        if (fragment instanceof SplitScreenFragment) {
            ((SplitScreenFragment) fragment).setDownloading(downloading);
        }
    }

    public void refreshKioskNav() {
        Fragment fragment = getParentFragment();
        // Only a KioskPlayerFragment parent refreshes its navigation; any other parent is ignored.
        if (fragment instanceof KioskPlayerFragment) {
            ((KioskPlayerFragment) fragment).refreshNavIfNotMelrizo();
        }
    }

    @Override
    public boolean dispatchEvent(boolean isLeft, boolean showControls) {
        // Music is suspended whenever the event is a left one, before the controller sees it; with
        // no controller the event counts as not handled.
        binding.musicPlayer.setSuspended(isLeft);
        return displayController != null && displayController.dispatchEvent(isLeft, showControls);
    }

    @Override
    public boolean hasZone(int zoneIndex) {
        // No zone is reported while the kiosk covers the display.
        return !getKioskView().isKioskVisible() && displayController.hasZone(zoneIndex);
    }

    @Override
    public void setZoneItems(int zoneIndex, List items) {
        Fragment fragment = getParentFragment();
        if (fragment instanceof SplitScreenFragment) {
            ((SplitScreenFragment) fragment).updateZoneItems(zoneIndex, items);
        }
    }

    @Override
    public void updateState(boolean isStopped, boolean isVisible) {
        displayController.updateState(isStopped, isVisible);
    }

    @Override
    public void reloadPage(boolean isPause, boolean isVisible) {
        SlidePlayer slide = getSlidePlayer();
        // Does nothing when there is no active slide player.
        if (slide != null) {
            slide.setPaused(isPause, isVisible);
        }
    }

    @Override
    public void onDownloadingChanged(int position, boolean downloading) {
        // The split screen in this display passes its zones' state on; this display tells its own parent.
        setDownloading(downloading);
    }
}
