/*
 * Shows one split-screen asset as a fragment and forwards most playback control to the bound
 * split-screen view. newInstance packs the asset, the downloading flag and the position into
 * arguments. createComponent reads them back and builds the injector that sets context, core
 * dependencies and the playback tracker, which onCreate then needs to obtain the view model. Each
 * resume-to-pause interval is reported to the tracker when tracking is enabled. The downloading
 * state and the elapsed time go through a parent fragment only when the parent is a
 * SplitScreenParentFragment.
 */
package app.splitscreen;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.melrizo.player.view.base.BaseActivity;
import com.melrizo.player.view.base.BaseViewModelFragment;
import com.melrizo.player.view.display.DisplayFragment;
import com.melrizo.player.view.main.KioskView;
import com.melrizo.player.view.splitscreen.SplitScreenViewModel;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.SplitScreenAsset;

import core.CoreDependencies;

import csv.PlaybackRecord;
import csv.PlaybackTracker;

import databinding.SplitScreenBinding;

import java.util.Date;
import java.util.List;

import app.wiring.LayoutIds;

import zone.SplitScreenController;
import player.SplitScreenParentFragment;

public class SplitScreenFragment extends BaseViewModelFragment<SplitScreenBinding, SplitScreenViewModel, SplitScreenInjector, SplitScreenAsset> implements SplitScreenController {

    /**
     * Package-private so FragmentFieldInjector can assign it; it stays null until injection.
     */
    Context context;

    CoreDependencies coreDependencies;

    /**
     * Both markStart and recordPlayback check isEnabled on this before touching startTime.
     */
    PlaybackTracker playbackTracker;

    /**
     * Set from arguments in createComponent; initViews, bindViews, getLogInfo, getDuration and
     * recordPlayback all dereference it.
     */
    private SplitScreenAsset asset;

    /**
     * The downloading flag from creation time, handed to the split-screen view in bindViews; it is
     * separate from the downloading field that setDownloading changes later.
     */
    private boolean initialDownloading;

    /**
     * Index reported to the parent in setDownloading; it is 0 when the argument is absent.
     */
    private int position;

    private SplitScreenViewModel viewModel;

    /**
     * Epoch milliseconds of the last markStart; 0 means no open interval, so a second pause
     * without a resume records nothing.
     */
    private long startTime;

    private boolean downloading;

    private void markStart() {
        if (this.playbackTracker.isEnabled()) {
            this.startTime = new Date().getTime();
        }
    }

    /**
     * Example: startTime 1000 and now 6000 build a record for the asset id spanning 1000 to 6000
     * with its scheduleDuration; startTime returns to 0 even when the record is invalid and
     * dropped.
     */
    private void recordPlayback() {
        if (this.playbackTracker.isEnabled() && this.startTime > 0L) {
            long time = new Date().getTime();
            PlaybackRecord playbackRecord = new PlaybackRecord(this.asset.id, this.startTime, time, this.asset.scheduleDuration);
            if (playbackRecord.isValid()) {
                this.playbackTracker.record(playbackRecord);
            }
            this.startTime = 0L;
        }
    }

    /**
     * The three keys must match the ones createComponent reads; the asset travels through
     * putSerializable.
     */
    public static SplitScreenFragment newInstance(SplitScreenAsset asset, boolean downloadingStatus, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("SPLIT_SCREEN_ASSET_KEY", asset);
        bundle.putBoolean("DOWNLOADING_STATUS_KEY", downloadingStatus);
        bundle.putInt("POSITION_KEY", position);
        SplitScreenFragment instance = new SplitScreenFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the interval opened in onResume after the superclass handling.
        recordPlayback();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_split_screen;
    }

    @Override
    protected void initViews() {
        super.initViews();
        showKiosk(this.asset.kioskAsset, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        markStart();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // The view receives the child fragment manager and the creation-time flag, not the later
        // downloading field.
        this.binding.splitScreenView.setup(getChildFragmentManager(), this.asset, this.initialDownloading);
    }

    @Override
    protected SplitScreenViewModel getViewModel() {
        // Null until onCreate has run.
        return this.viewModel;
    }

    @Override
    protected SplitScreenInjector createComponent() {
        // requireArguments throws IllegalStateException when no arguments were set, so instances
        // should come from newInstance.
        this.asset = (SplitScreenAsset) requireArguments().getSerializable("SPLIT_SCREEN_ASSET_KEY");
        this.initialDownloading = requireArguments().getBoolean("DOWNLOADING_STATUS_KEY", false);
        this.position = requireArguments().getInt("POSITION_KEY", 0);
        // The host must be a BaseActivity, or the cast throws ClassCastException.
        return SplitScreenInjectorImpl.builder().appComponent(((BaseActivity) this.hostActivity).getApp().getAppComponent()).build();
    }

    @Override
    protected void inject(SplitScreenInjector injector) {
        injector.inject(this);
    }

    @Override
    public KioskView getKioskView() {
        return this.binding.kioskView;
    }

    @Override
    public String getLogInfo() {
        // The asset name line comes first, followed by the view's own log text.
        return "SplitScreen Name: " + this.asset.originalFileName + "\n" + this.binding.splitScreenView.getSplitScreenLog();
    }

    @Override
    public boolean isPlaying() {
        return this.binding.splitScreenView.isPlaying();
    }

    @Override
    public void updateConfig(AppConfig config) {
        this.binding.splitScreenView.updateConfig(config);
    }

    @Override
    public void reset() {
        this.binding.splitScreenView.reset();
    }

    @Override
    public boolean playNext(boolean isSilent, boolean nextCycle) {
        return this.binding.splitScreenView.playNext(isSilent, nextCycle);
    }

    @Override
    public void skipNext(boolean isSilent, boolean nextCycle) {
        this.binding.splitScreenView.skipNext(isSilent, nextCycle);
    }

    public long getPlaybackTime() {
        // Returns 0 with no parent or a parent of another type, since instanceof is false for
        // null.
        Fragment parent = getParentFragment();
        if (parent instanceof SplitScreenParentFragment) {
            return ((SplitScreenParentFragment) parent).getElapsedTime();
        }
        return 0L;
    }

    @Override
    public boolean isDisplay() {
        // Always false for a split screen.
        return false;
    }

    @Override
    public boolean isDownloading() {
        return this.downloading;
    }

    /**
     * The field is stored first, then the parent is told this fragment's position and the new
     * state; without a matching parent, only the field changes.
     */
    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
        Fragment parent = getParentFragment();
        if (parent instanceof SplitScreenParentFragment) {
            ((SplitScreenParentFragment) parent).onDownloadingChanged(this.position, downloading);
        }
    }

    public void updateZoneItems(int zoneIndex, List zoneItems) {
        this.binding.splitScreenView.updateZoneItems(zoneIndex, zoneItems);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Needs context and coreDependencies, so injection must finish before this runs.
        this.viewModel = new ViewModelProvider(this, new SplitScreenViewModelFactory(this.context, this.coreDependencies)).get(SplitScreenViewModel.class);
    }

    @Override
    public boolean hasZone(int zoneIndex) {
        return this.binding.splitScreenView.hasZone(zoneIndex);
    }

    public void updateZones(int current, int available, List playlists) {
        this.binding.splitScreenView.updateZones(current, available, playlists);
    }

    @Override
    public boolean isCompleted() {
        return this.binding.splitScreenView.isCompleted();
    }

    @Override
    public long getDuration() {
        // A result of -1 means no fixed duration. A concrete value only comes from a primary zone
        // that is a DisplayFragment.
        // Follow the primary zone's timing when it is a display zone
        if (this.asset.respectPrimaryZoneTiming && !TextUtils.isEmpty(this.asset.primaryZone)) {
            // Looks up the zone fragment by the asset's primaryZone name.
            BaseViewModelFragment zoneFragment = this.binding.splitScreenView.findZoneFragment(this.asset.primaryZone);
            if (zoneFragment instanceof DisplayFragment) {
                return ((DisplayFragment) zoneFragment).getPrimaryZoneDuration();
            }
        }
        // Example: respectPrimaryZoneTiming false, an empty or null primaryZone, or a primary zone
        // that is not a DisplayFragment all end here.
        return -1L;
    }
}
