/*
 * Shows a "powered by" logo image pinned to a corner of this layout. bindSigns creates the image
 * view from the size, opacity and position settings and then fills it, either straight from the
 * cache or by downloading the asset in the background. The default logo is shown when there is no
 * file id or the download fails. clearView and detachment cancel any pending download.
 */
package com.melrizo.player.view.main;

import app.slide.AssetRequest;
import app.slide.RequestSingle;

import app.wiring.DrawableIds;

import app.download.AssetDownload;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melrizo.player.App;
import com.bumptech.glide.Glide;
import com.melrizo.player.util.ScreenUtils;
import com.melrizo.player.vo.PowerByMelriZo;
import com.melrizo.player.vo.PowerByMelriZoPosType;

import core.CoreDependencies;
import io.reactivex.disposables.Disposable;

public class PowerByMelrizoView extends FrameLayout {
    private ImageView logoView;
    private Disposable loadSubscription;

    public PowerByMelrizoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The width comes from the settings for this asset and the height wraps; adjustViewBounds
     * keeps the image's aspect ratio at that width.
     */
    private ImageView addLogoView(String assetId, PowerByMelriZo signs) {
        ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setAlpha(signs.getOpacity());
        int width = signs.getWidth(assetId);
        PowerByMelriZoPosType posType = signs.getPosType(assetId);
        LayoutParams layoutParams;
        // Types 1, 2 and 3 are top-left, top-right and bottom-left, and any other value is
        // bottom-right. Padding becomes margins on the two edges of that corner. Example: type 2
        // with paddingX 20 and paddingY 10 sits 10 px from the top and 20 px from the right.
        if (posType.type == 1) {
            layoutParams = new LayoutParams(
                    width,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.LEFT | Gravity.TOP);
            layoutParams.setMargins(posType.paddingX, posType.paddingY, 0, 0);
        } else if (posType.type == 2) {
            layoutParams = new LayoutParams(
                    width,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.RIGHT | Gravity.TOP);
            layoutParams.setMargins(0, posType.paddingY, posType.paddingX, 0);
        } else if (posType.type == 3) {
            layoutParams = new LayoutParams(
                    width,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.LEFT | Gravity.BOTTOM);
            layoutParams.setMargins(posType.paddingX, 0, 0, posType.paddingY);
        } else {
            layoutParams = new LayoutParams(
                    width,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.RIGHT | Gravity.BOTTOM);
            layoutParams.setMargins(0, 0, posType.paddingX, posType.paddingY);
        }
        addView(imageView, layoutParams);
        return imageView;
    }

    private void cancelLoad() {
        if (loadSubscription != null) {
            loadSubscription.dispose();
            loadSubscription = null;
        }
    }

    private void loadImage(String assetId) {
        // Starting a new load cancels any earlier one, so only the latest result reaches the view.
        cancelLoad();

        final CoreDependencies dependencies = App.getInstance().coreDependencies;
        final RequestSingle<AssetDownload> request = new AssetRequest(assetId, null);
        loadSubscription = request.request()
                .subscribeOn(dependencies.ioScheduler())
                .observeOn(dependencies.mainScheduler())
                .subscribe(downloaded -> onImageLoaded(downloaded), t -> onImageError(t));
    }

    private void onImageLoaded(AssetDownload downloaded) {
        // A result that arrives after clearView or detachment is dropped instead of loading into a
        // removed view.
        if (getContext() == null || logoView == null || !logoView.isAttachedToWindow()) {
            // View has been destroyed, ignore.
            return;
        }
        loadInto(downloaded.file, logoView);
    }

    private void onImageError(@SuppressWarnings("unused") Throwable t) {
        if (getContext() == null || logoView == null || !logoView.isAttachedToWindow()) {
            // View has been destroyed, ignore.
            return;
        }
        showDefaultLogo(logoView);
    }

    private void showFromSigns(PowerByMelriZo signs) {
        // fileURL is used as the asset id: a cached id is handed straight to Glide, and otherwise
        // the asset is downloaded first.
        String cachedId = signs.fileURL;
        if (!TextUtils.isEmpty(cachedId)) {
            if (ScreenUtils.isCached(cachedId)) {
                loadInto(cachedId, logoView);
            } else {
                loadImage(cachedId);
            }
        } else {
            showDefaultLogo(logoView);
        }
    }

    private void showDefaultLogo(ImageView imageView) {
        loadInto(null, imageView);
    }

    private void loadInto(Object source, ImageView imageView) {
        final int defLogo = DrawableIds.poweredByLogo;
        Glide.with(this)
                .load(source != null ? source : defLogo)
                .placeholder(defLogo)
                .error(defLogo)
                .into(imageView);
    }

    /* Public API. */

    public void bindSigns(PowerByMelriZo signs, String poweredByAssetId) {
        // Null settings add no view, so later callbacks find logoView null and do nothing.
        if (signs != null) {
            logoView = addLogoView(poweredByAssetId, signs);
            showFromSigns(signs);
        }
    }

    public void clearView() {
        cancelLoad();
        removeAllViews();
        logoView = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detachment cancels a pending download, and the null and attachment checks in the
        // callbacks also cover late results.
        cancelLoad();
    }
}
