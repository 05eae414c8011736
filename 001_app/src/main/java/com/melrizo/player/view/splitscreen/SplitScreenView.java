package com.melrizo.player.view.splitscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melrizo.player.view.base.BaseViewModelFragment;
import com.melrizo.player.view.display.DisplayFragment;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.SplitScreenAsset;
import com.melrizo.player.vo.Zone;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a split screen's zones: each zone is a DisplayFragment of its asset or playlist (tagged
 * with the zone's name), in a container placed at the zone's part of this view (in percent).
 * What the split-screen fragment asks of its zones goes to each zone display whose view is up.
 */
public class SplitScreenView extends FrameLayout {
    /**
     * zones, displays and the children of this view share one index: position i in each is the
     * same zone, and onMeasure depends on that.
     */
    private final List<Zone> zones = new ArrayList<>();
    private final List<DisplayFragment> displays = new ArrayList<>();
    private FragmentManager fragmentManager;

    public SplitScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(FragmentManager fragmentManager, SplitScreenAsset asset, boolean downloading) {
        this.fragmentManager = fragmentManager;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Zone zone : asset.zones) {
            FrameLayout container = new FrameLayout(getContext());
            container.setId(View.generateViewId());
            // The container starts at size 0; onMeasure gives it its margins and size from the
            // zone's percentages.
            addView(container, new LayoutParams(0, 0));
            DisplayFragment display = DisplayFragment.newInstance(zone.getDisplayData(asset.deviceData), false, downloading);
            // The tag is the zone's name, which findZoneFragment looks up.
            transaction.add(container.getId(), display, zone.name);
            zones.add(zone);
            displays.add(display);
        }
        // commit runs later, so a display has no view until its fragment is attached; shown()
        // skips it until then.
        transaction.commit();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < zones.size(); i++) {
            Zone zone = zones.get(i);
            LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
            // Percent of this view's size, rounded: on a 1920 by 1080 view, x 25 and width 50 give
            // leftMargin 480 and width 960.
            params.leftMargin = Math.round(zone.x * width / 100f);
            params.topMargin = Math.round(zone.y * height / 100f);
            params.width = Math.round(zone.width * width / 100f);
            params.height = Math.round(zone.height * height / 100f);
        }
        // The margins and sizes must be set before super.onMeasure so the children are measured
        // with them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The displays whose fragment view exists; the calls that pass requests on to the zones use
     * only these.
     */
    private List<DisplayFragment> shown() {
        List<DisplayFragment> shown = new ArrayList<>();
        for (DisplayFragment display : displays) {
            if (display.getView() != null) shown.add(display);
        }
        return shown;
    }

    /** One line per zone: its name and what its display shows. */
    public String getSplitScreenLog() {
        StringBuilder log = new StringBuilder();
        for (int i = 0; i < zones.size(); i++) {
            DisplayFragment display = displays.get(i);
            log.append("Zone ").append(zones.get(i).name).append(": ")
                    .append(display.getView() != null ? display.getDebugInfo() : "not shown").append('\n');
        }
        return log.toString();
    }

    public boolean isPlaying() {
        for (DisplayFragment display : shown()) {
            // True when any shown zone runs; with no zone shown it is false.
            if (display.isRunning()) return true;
        }
        return false;
    }

    /** True when every zone plays. */
    public boolean isCompleted() {
        // Checks every display, shown or not; with no zones it is true.
        for (DisplayFragment display : displays) {
            if (!display.isRunning()) return false;
        }
        return true;
    }

    public void updateConfig(AppConfig config) {
        for (DisplayFragment display : shown()) display.applyConfig(config);
    }

    public void reset() {
        for (DisplayFragment display : shown()) display.reset();
    }

    /** Each zone moves on to its next slide (showing its control bar unless silent); true when one moved. */
    public boolean playNext(boolean isSilent, boolean nextCycle) {
        boolean moved = false;
        // |= instead of || so that every shown zone is dispatched, even after one has moved.
        for (DisplayFragment display : shown()) moved |= display.dispatchEvent(false, !isSilent);
        return moved;
    }

    public void skipNext(boolean isSilent, boolean nextCycle) {
        // Same as playNext, with the same flags.
        playNext(isSilent, nextCycle);
    }

    public void updateZoneItems(int zoneIndex, List zoneItems) {
        for (DisplayFragment display : shown()) display.forwardZoneItems(zoneIndex, zoneItems);
    }

    public void updateZones(int current, int available, List playlists) {
        for (DisplayFragment display : shown()) display.forwardZones(current, available, playlists);
    }

    public boolean hasZone(int zoneIndex) {
        for (DisplayFragment display : shown()) {
            if (display.hasZone(zoneIndex)) return true;
        }
        return false;
    }

    /** The display of the zone with that name, or null. */
    public BaseViewModelFragment findZoneFragment(String name) {
        // Call after setup, which sets fragmentManager; an unknown name gives null.
        return (BaseViewModelFragment) fragmentManager.findFragmentByTag(name);
    }
}
