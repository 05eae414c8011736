/*
 * Holds the outcome of one slide load: the regular slides, their total duration, an optional group
 * map, play-every data, and flags for failure and error. The private constructor sets hasFailed by
 * scanning the slide list. It sets hasError by scanning the slides, then the map's groups, then
 * the play-every slides. The static factories decide the map, play-every data and fromSync values.
 * hasFailed and bgMusic stay writable so a loader can record a background-music failure and file
 * after construction.
 */
package app.slide;

import com.melrizo.player.data.SlideGroup;
import com.melrizo.player.view.slide.data.FileSlideData;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.view.slide.data.SplitScreenSlideData;
import com.melrizo.player.vo.PlayEveryData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DisplaySlideData {
    public final long totalDataTimes;
    public final List dataList;
    public boolean hasFailed;
    public boolean hasError; // set when a slide reports an error
    public final Map map;
    public File bgMusic;
    public final PlayEveryData playEvery;
    public final boolean fromSync;

    /** True when there are slides and none of them failed, so playback can start with them. */
    public boolean isComplete() {
        return !dataList.isEmpty() && !hasFailed;
    }

    /**
     * The threshold is fixed at three. A list of two slides returns false and a list of three
     * returns true.
     */
    public boolean hasEnoughSlides() {
        return dataList.size() >= 3;
    }

    private DisplaySlideData(long totalDataTimes, List dataList, Map map, PlayEveryData playEveryData, boolean fromSync) {
        this.totalDataTimes = totalDataTimes;
        this.dataList = dataList;
        // Computed before updateErrorState. A null list gives false here, but updateErrorState
        // reads dataList.size(), so every factory passes a non-null list.
        this.hasFailed = hasFailedSlide(dataList);
        this.map = map;
        this.playEvery = playEveryData;
        this.fromSync = fromSync;
        updateErrorState();
    }

    /**
     * Stops at the first file slide whose file failed, or at the first split-screen slide whose
     * content failed. Other slide types never count as failed. Each element is cast to SlideData,
     * so the list must hold only slides.
     */
    private boolean hasFailedSlide(List dataList) {
        boolean failed = false;
        if (dataList != null) {
            for (Object o : dataList) {
                SlideData slideData = (SlideData) o;
                if (slideData instanceof FileSlideData) {
                    if (((FileSlideData) slideData).hasFailed()) {
                        failed = true;
                        break;
                    }
                }
                if (slideData instanceof SplitScreenSlideData) {
                    SplitScreenSlideData splitScreenSlideData = (SplitScreenSlideData) slideData;
                    if (splitScreenSlideData.content.hasFailed()) {
                        failed = true;
                        break;
                    }
                }
            }
        }

        return failed;
    }

    /**
     * Checks in three stages, each running only when no earlier stage found an error. First the
     * top-level slides, then each map group's own error and its slides, then the play-every list.
     * Only whether an exception exists matters; the exception itself is not kept.
     */
    private void updateErrorState() {
        for (int i = 0; i < dataList.size(); i++) {
            SlideData slideData = (SlideData) dataList.get(i);
            if (hasError) {
                break;
            }
            Exception e = slideData.getError();
            if (e != null && !hasError) {
                hasError = true;
                break;
            }

        }

        if (!hasError && map != null && map.size() > 0) {
            for (Object value : map.values()) {
                SlideGroup group = (SlideGroup) value;
                if (group.error != null) {
                    hasError = true;
                    break;
                }
                for (Object o : group.slides) {
                    SlideData subSlideData = (SlideData) o;
                    Exception e = subSlideData.getError();
                    if (e != null) {
                        hasError = true;
                        break;
                    }
                }

                // Carries the inner loop's break out to the loop over groups.
                if (hasError) {
                    break;
                }
            }
        }

        if (!hasError && playEvery != null) {
            for (int i = 0; i < playEvery.dataList.size(); i++) {
                SlideData slideData = (SlideData) playEvery.dataList.get(i);
                if (hasError) {
                    break;
                }
                Exception e = slideData.getError();
                if (e != null && !hasError) {
                    hasError = true;
                    break;
                }
            }
        }
    }

    /**
     * Used for plain results and for synced playlists built with a group map; fromSync is false
     * either way.
     */
    public static DisplaySlideData create(long totalDataTimes, List dataList, Map map, PlayEveryData playEvery){
        return new DisplaySlideData(totalDataTimes, dataList, map, playEvery, false);
    }

    /**
     * Used for progress snapshots while slides are still loading. It has no map and no play-every
     * data, and fromSync is true.
     */
    public static DisplaySlideData createSynced(long totalDataTimes, List dataList){
        return new DisplaySlideData(totalDataTimes, dataList, null, null, true);
    }

    /**
     * The empty list makes isComplete false, and neither failure nor error is set.
     */
    public static DisplaySlideData createEmpty() {

        return new DisplaySlideData(0, new ArrayList(), null, null, false);
    }

    /**
     * Leaves out the map, the play-every data and the error flag.
     */
    @Override
    public String toString() {
        return "DisplaySlideData{" +
                "totalDataTimes=" + totalDataTimes +
                ", dataList=" + dataList +
                ", hasFailed=" + hasFailed +
                ", bgMusic=" + bgMusic +
                '}';
    }
}
