package app.factory;

import app.asset.AssetHandle;
import app.asset.AssetProgressListener;
import app.asset.UrlAsset;

import com.melrizo.player.App;
import com.melrizo.player.view.slide.data.ErrorSlideData;
import com.melrizo.player.view.slide.data.NativeWebSlideData;
import com.melrizo.player.view.slide.data.VideoSlideData;
import com.melrizo.player.view.slide.data.VimeoSlideData;
import com.melrizo.player.view.slide.data.ImageSlideData;
import com.melrizo.player.view.slide.data.PdfSlideData;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.view.slide.data.SplitScreenSlideData;
import com.melrizo.player.view.slide.data.WebSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import io.reactivex.SingleEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes an asset's slide, fetching its files into storage first (a stored copy is used):
 * "image" its image, "pdf" the document and its page images, "video" its video file, "vimeo" and
 * "web" nothing, "splitScreen" the files of its zones' content (each zone then plays them in its own
 * display). Another type gives an
 * error slide. A file that cannot be had leaves the slide failed, with the error.
 */
public class AssetSlideFactory {
    private final DisplayData displayData;

    public AssetSlideFactory(DisplayData displayData) {
        this.displayData = displayData;
    }

    /**
     * preferLocal reuses a stored copy; the returned handle holds the file or the error.
     */
    private static AssetHandle fetch(String key, String bucket, SingleEmitter<?> emitter, AssetProgressListener listener) {
        return new UrlAsset.UrlAssetBuilder(key, emitter)
                .setBucket(bucket)
                .setPreferLocal(true)
                .setListener(listener)
                .build().load();
    }

    private SlideData createPdf(Assets asset, SingleEmitter<?> emitter, AssetProgressListener listener) {
        AssetHandle document = fetch(asset.AWSS3ID, asset.bucket, emitter, listener);
        // The document's error, if any, wins over any page's error.
        Exception error = document.error;
        List<File> pages = new ArrayList<>();
        if (asset.pages != null) {
            for (String page : asset.pages) {
                AssetHandle handle = fetch(page, asset.bucket, emitter, listener);
                // Only the first error is kept; later pages are still fetched.
                if (handle.isFailed() && error == null) error = handle.error;
                // A failed page is still added, so list positions follow asset.pages.
                pages.add(handle.file);
            }
        }
        return new PdfSlideData(displayData, asset, document.file, pages, error);
    }

    /**
     * Blocks while the asset's files are fetched; the listener hears onLoaded once, whatever the
     * outcome.
     */
    public SlideBundle create(Assets asset, SingleEmitter<?> emitter, AssetProgressListener listener) {
        // Sets parentKiosk on the content asset itself, so the shared asset object is changed.
        if (asset.isInteractiveKiosk() && asset.kioskAsset != null) {
            // An interactive kiosk in a playlist plays its content asset, with its kiosk over it.
            asset.kioskAsset.parentKiosk = asset;
            return create(asset.kioskAsset, emitter, listener);
        }
        SlideData slide;
        if ("image".equals(asset.type)) {
            AssetHandle image = fetch(asset.AWSS3ID, asset.bucket, emitter, listener);
            slide = new ImageSlideData(displayData, asset, image.file, image.error);
        } else if ("pdf".equals(asset.type)) {
            slide = createPdf(asset, emitter, listener);
        } else if ("video".equals(asset.type)) {
            AssetHandle video = fetch(asset.AWSS3ID, asset.bucket, emitter, listener);
            slide = new VideoSlideData(displayData, asset, video.file, video.error);
        } else if ("vimeo".equals(asset.type)) {
            slide = new VimeoSlideData(displayData, asset);
        } else if (asset.isSplitScreen()) {
            Exception error = null;
            // Files are fetched only to put them in storage; the slide keeps just the first error.
            for (String key : asset.getFileUsingList()) {
                AssetHandle file = fetch(key, asset.bucket, emitter, listener);
                if (file.isFailed() && error == null) error = file.error;
            }
            slide = new SplitScreenSlideData(displayData, asset, error);
        } else if (asset.isWeb()) {
            // The experimental-WebView setting shows pages in the player's own WebView.
            slide = App.getInstance().appPreferences.isWebviewExperimental()
                    ? new WebSlideData(displayData, asset) : new NativeWebSlideData(displayData, asset);
        } else {
            // An unknown type still gets a slide, so the display has something to show.
            slide = new ErrorSlideData(displayData, asset, "Unsupported asset type: " + asset.type);
        }
        // Also reached for failed and error slides.
        if (listener != null) {
            listener.onLoaded();
        }
        return new SlideBundle(slide);
    }
}
