/*
 * Builds the slides for a display and emits them once through an RxJava Single. The source is
 * either one asset or a playlist, chosen by the display's current type. Each asset first passes
 * shouldSkipAsset, which checks offline web permission, orientation, device targeting and content
 * tag rules. The slide factory then builds the slide, sending progress events to an optional
 * subject. Regular slides are collected with their summed duration and play-every slides are kept
 * apart. Playlists whose slides carry uids go through PlayEveryBuilder, and a playlist's
 * background music is loaded after its slides. Disposal is checked between assets and before
 * emitting, so a cancelled load stops early and emits nothing.
 */
package app.slide;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import app.asset.AssetHandle;
import app.asset.AssetProgressListener;
import app.asset.ProgressListener;
import app.asset.UrlAsset;

import app.factory.AssetSlideFactory;
import app.factory.SlideBundle;

import android.text.TextUtils;

import com.melrizo.player.App;
import com.melrizo.player.util.DeviceUtils;
import com.melrizo.player.view.slide.data.BlankSlideData;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.vo.ApplyToData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DeviceData;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.Options;
import com.melrizo.player.vo.PlayEveryData;
import com.melrizo.player.vo.PlaylistMetaData;
import com.melrizo.player.vo.Playlists;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DisplaySlideLoader extends SlideLoaderBase {

    private final DisplayData displayData;
    protected final boolean preview;
    /**
     * Null when no event source is given. Every emission checks for null first, so progress
     * reporting is optional.
     */
    protected final PublishSubject events;
    private final AssetSlideFactory slideFactory;

    public DisplaySlideLoader(DisplayData displayData, boolean preview, EventSource eventSource){
        this.displayData = displayData;
        this.events = eventSource == null ? null: eventSource.getEvents(); // Nullable!
        this.preview = preview;
        this.slideFactory = new AssetSlideFactory(displayData);
    }

    @Override
    protected boolean hasUsableFiles() {
        return checkFiles(displayData.getFileUsingList());
    }

    /**
     * Reports an empty load as a default progress event with state 0 and no slide data.
     */
    @Override
    protected void emitEmpty() {
        if (events != null) {
            events.onNext(new SlideProgressEvent());
        }
    }

    /**
     * Chooses device targeting and tags one field at a time. The asset's own values win, then the
     * playlist metadata for the asset's uid, then the playlist options and tags. Targeting counts
     * as missing when it is null or its currentApplyTo is empty; tags count as missing only when
     * null. Without playlist options, the asset's values are used unchanged, even if null.
     */
    private TagRuleFilter resolveRules(Playlists playlist, Assets asset){
        ApplyToData applyToData = asset.applyToData;
        List tags = asset.targetTags;

        if (playlist.options != null) {
            // Use Asset override to Playlist.
            PlaylistMetaData meta = findPlaylistMeta(playlist, asset);
            if (meta != null) {
                // Use Asset override more than Playlist.
                if(applyToData == null || TextUtils.isEmpty(applyToData.currentApplyTo)) {
                    applyToData = meta.applyToData;
                }
                if (tags == null){
                    tags = meta.targetTags;
                }
            }

            // Fall back to the Playlist settings.
            if(applyToData == null || TextUtils.isEmpty(applyToData.currentApplyTo)) {
                applyToData = playlist.options.applyToData;
            }
            if (tags == null){
                tags = playlist.targetTags;
            }
        }

        return new TagRuleFilter(applyToData, tags);
    }

    /**
     * Returns true to drop the asset. Web assets need canOffline unless this is a preview.
     * Orientation and targeting are only checked inside a playlist. Example: the device reads as
     * portrait, the asset is landscape, and the playlist options set any orientation, so the asset
     * is skipped. An asset with no orientation value is never skipped for orientation.
     */
    private boolean shouldSkipAsset(Assets asset, Playlists playlist) {
        // Skip WebPages that are not allowed offline in normal mode.
        if ("web".equals(asset.type)) {
            // Allowed when preview.
            if (!preview) {
                if (!asset.canOffline) {
                    return true;
                }
            }
        }

        if (playlist != null){
            // Orientation and tags are only checked within a playlist.
            if (displayData.size != null && playlist.options != null && playlist.options.orientation != null) {
                // Only assets with an orientation are checked.
                if ("landscape".equals(asset.orientation)
                        || "portrait".equals(asset.orientation)) {
                    String rotation = App.getInstance().appPreferences.getRotation();
                    boolean isDeviceVertical = DeviceUtils.isPortrait(rotation, displayData.size);
                    boolean isAssetVertical = "portrait".equals(asset.orientation);
                    if (isAssetVertical != isDeviceVertical) {
                        return true; // Skip
                    }
                }
            }

            // Skip slides targeted to different device.
            TagRuleFilter tagRuleFilter = resolveRules(playlist, asset);
            DeviceData deviceData = displayData.deviceData;
            // Device targeting is checked before the content tag rule, and failing either one
            // skips the asset.
            if (!tagRuleFilter.isDeviceTargeted(deviceData.deviceId, deviceData.tags)) {
                return true;
            }
            if (!tagRuleFilter.allowsRule(displayData.deviceData.contentTagRule)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs playlist.options to be non-null; resolveRules only calls this inside its options
     * check. An asset without a uid gets no metadata.
     */
    private PlaylistMetaData findPlaylistMeta(Playlists playlist, Assets asset) {
        if (asset.uid != null) {
            return playlist.options.findMetaData(asset.uid);
        }
        return null;
    }

    /**
     * Both callbacks wrap the loader's live slide list and the total as it stood when this asset
     * began. Each event therefore shows the slides built before this asset. The asset's index is
     * its position in the input list, and count is the number of input assets. Events stop once
     * the emitter is disposed or when there is no subject.
     */
    private SlideBundle buildAssetSlide(SingleEmitter emitter, List slides, long totalTime, int slideCount, int assetIndex, Assets asset){
        return slideFactory.create(asset, emitter, new AssetProgressListener() {
            @Override
            public void onProgress(float progress, long current, long total) {
                if (!emitter.isDisposed() && events != null) {
                    events.onNext(new SlideProgressEvent(assetIndex, slideCount, progress, current, total, DisplaySlideData.createSynced(totalTime, slides)));
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onLoaded() {
                if (!emitter.isDisposed() && events != null) {
                    // State 2 marks an asset as loaded; onComplete sends nothing.
                    events.onNext(new SlideProgressEvent(assetIndex, slideCount, DisplaySlideData.createSynced(totalTime, slides), 2));
                }
            }
        });
    }

    /**
     * Returns slides for the given assets and never returns null. The index counts every asset,
     * skipped ones included, so slide ids and progress indexes keep each asset's position in the
     * input list. A null asset list gives an empty result.
     */
    private DisplaySlideData buildSlides(SingleEmitter emitter, String processUid, List assets){
        DisplaySlideData result;
        List dataList = new ArrayList();
        PlayEveryData playEveryData = null;
        long totalDataTimes = 0;

        if (assets != null) {
            Playlists playlist = displayData.playlist;

            boolean hasSlideUid = false;
            boolean hasPlayEveryUid = false;
            List playEverySlides = null; // play-every slides are kept apart from the regular slides.

            final int slideCount = assets.size();
            for (int index = 0; index < slideCount; index++) {

                if (emitter.isDisposed()){
                    break;
                }

                Assets asset = (Assets)assets.get(index);
                if (shouldSkipAsset(asset, playlist)){
                    continue;
                }

                SlideBundle bundle = buildAssetSlide(emitter, dataList, totalDataTimes, slideCount, index, asset);
                if (bundle != null) {
                    SlideData slideData = bundle.getSlideData();
                    // Ids join the load's uid and the asset index: uid 123 and index 4 give 123_4.
                    slideData.id = processUid + "_" + index;
                    // Play-every slides are dropped unless the display supports them and the slide
                    // allows it. They add no duration and never enter dataList.
                    if (slideData.isPlayEvery()) {
                        if (displayData.isSupportPlayEvery() && slideData.canPlayEvery()) {
                            if (playEverySlides == null) {
                                playEverySlides = new ArrayList();
                            }
                            playEverySlides.add(slideData);
                            if (!TextUtils.isEmpty(asset.uid)) {
                                // Play-every slides with a uid go through the builder.
                                hasPlayEveryUid = true;
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(asset.uid)) {
                            hasSlideUid = true;
                        }
                        // One asset can contribute several slides through getSlides, but its
                        // duration is added only once.
                        totalDataTimes += slideData.getDuration();
                        dataList.addAll(slideData.getSlides());
                    }
                }
            }

            if (playEverySlides != null) {
                // With uids, the builder may return no slides, which leaves playEveryData null.
                // Without uids, the collected list is used as it is.
                if (hasPlayEveryUid) {
                    PlayEveryBuilder builder = new PlayEveryBuilder(displayData, playlist);
                    PlayEveryBuilder.PlayEveryResult buildResult = builder.build(playEverySlides);
                    if (!buildResult.slides.isEmpty()) {
                        playEveryData = new PlayEveryData(buildResult.slides, buildResult.map);
                    }
                } else {
                    playEveryData = new PlayEveryData(playEverySlides, null);
                }

                // A blank slide is added when there are only play-every slides.
                if (dataList.isEmpty()) {
                    // Keeps dataList non-empty so the result can play while only play-every
                    // content exists.
                    dataList.add(new BlankSlideData(displayData));
                }
            }

            // The sync path needs a regular slide with a uid, a playlist, and at least two slides.
            // Otherwise the plain list and its summed duration are used.
            if (hasSlideUid && playlist != null && dataList.size() > 1) {
                // Synced slides go through the sync builder.
                result = buildSyncedPlaylist(playlist, dataList, playEveryData);
            } else {
                result = DisplaySlideData.create(totalDataTimes, dataList, null, playEveryData);
            }
        } else {
            result = DisplaySlideData.create(totalDataTimes, dataList, null, playEveryData);
        }

        return result;
    }

    /**
     * Background music is loaded after the slides. A failed download marks the whole result
     * failed, but its file is still attached.
     */
    private DisplaySlideData loadPlaylist(SingleEmitter emitter, String processUid, Playlists playlist) {
        DisplaySlideData result = buildSlides(emitter, processUid, playlist.assets);

        AssetHandle bgAudio = loadBackgroundMusic(emitter, result, playlist.options);
        if (bgAudio != null) {
            if (bgAudio.isFailed()) {
                result.hasFailed = true;
            }
            result.bgMusic = bgAudio.file;
        }

        return result;
    }

    private DisplaySlideData loadAssetSlides(SingleEmitter emitter, String processUid, Assets asset) {
        return buildSlides(emitter, processUid, Collections.singletonList(asset));
    }

    /**
     * Returns null unless the options ask for a background MP3. The URL asset prefers a local
     * copy. Its completion sends a state 3 event carrying the slide data, and its byte progress is
     * not reported.
     */
    private AssetHandle loadBackgroundMusic(SingleEmitter emitter, DisplaySlideData data, Options options) {
        AssetHandle result = null;

        if (options != null && options.isBgMp3()) {
            result = new UrlAsset.UrlAssetBuilder(options.backgroundAudioAWSS3ID, emitter)
                    .setBucket(options.bucket)
                    .setPreferLocal(true)
                    .setListener(new ProgressListener() {
                        @Override
                        public void onProgress(float progress, long current, long total) {
                        }

                        @Override
                        public void onComplete() {
                            if (events != null) {
                                events.onNext(new SlideProgressEvent(data, 3));
                            }
                        }
                    }).build().load();
        }

        return result;
    }

    /**
     * Replaces the built slides with the builder's output, merged with its group map when
     * mergeSlides returns a list. The total stays 0 unless the device plays in sync. In that case
     * the total is the sum of the final slides' durations, not the total computed during the scan.
     */
    private DisplaySlideData buildSyncedPlaylist(Playlists playlist, List dataList, PlayEveryData playEveryData){
        PlayEveryBuilder builder = new PlayEveryBuilder(displayData, playlist);
        PlayEveryBuilder.PlayEveryResult buildResult = builder.build(dataList);
        List slides = PlayEveryBuilder.mergeSlides(buildResult.map, buildResult.slides);
        if (slides == null) {
            slides = buildResult.slides;
        }

        long totalDataTimes = 0;
        if (displayData.deviceData.syncPlay) {
            // Durations are only summed for synced playback.
            for (SlideData data : (List<SlideData>) slides) {
                totalDataTimes += data.getDuration();
            }
        }
        return DisplaySlideData.create(totalDataTimes, slides, buildResult.map, playEveryData);
    }

    @Override
    protected Single createSource() {
        return Single.create(this::loadSlides);
    }

    /**
     * The uid is the current time in milliseconds and is shared by every slide id from this load.
     * Types are matched ignoring case. An unknown type, or a missing asset or playlist, gives an
     * empty result.
     */
    private void loadSlides(SingleEmitter emitter) {
        DisplaySlideData data = null;

        String processUid = String.valueOf(System.currentTimeMillis());

        // Asset mode.
        String currentType = displayData.currentType;
        if ("asset".equalsIgnoreCase(currentType)) {
            final Assets asset = displayData.asset;
            if (asset != null) {
                data = loadAssetSlides(emitter, processUid, asset);
            }
        } else if ("playlist".equalsIgnoreCase(currentType)) {
            Playlists playlist = displayData.playlist;
            if (playlist != null) {
                data = loadPlaylist(emitter, processUid, playlist);
            }
        }

        if (data == null) {
            data = DisplaySlideData.createEmpty();
        }
        // A disposed subscriber gets nothing, even after all the loading work is done.
        if(!emitter.isDisposed()) {
            emitter.onSuccess(data);
        }
    }
}
