package com.melrizo.player.view.slide.data;

import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;
import com.melrizo.player.vo.Size;

/**
 * A web slide: the asset's page, loaded when shown; nothing is downloaded ahead. Shown in the
 * player's own WebView; {@link NativeWebSlideData} shows it in the system WebView.
 */
public class WebSlideData extends SlideData {
    public final String url;
    public final String script;
    public final Assets assets;
    public final String twoFASecret;
    public final String touchMode;
    public final boolean hostMessaging;
    public final boolean fitToWidth;
    public final int scriptMaxRuns;
    public final String sourceId;
    /** The page's width and height in percent of the screen. */
    public final Size size;
    public final String playerUrl;
    public final boolean signed;
    public final String signingKey;
    public final String scale;
    public final boolean fullMode;
    public final boolean partialMode;
    public final String appType;
    public final int refreshInterval;
    public final boolean reloadOnRefresh;
    /**
     * Private, unlike the other fields; read through isTransparent.
     */
    private final boolean transparent;

    public WebSlideData(DisplayData displayData, Assets asset) {
        super(displayData, asset);
        // The asset must not be null; its fields are read once here, while assets keeps the asset
        // itself.
        this.url = asset.url;
        this.script = asset.script;
        this.assets = asset;
        this.twoFASecret = asset.twoFASecret;
        this.touchMode = asset.touchMode;
        this.hostMessaging = asset.hostMessaging;
        this.fitToWidth = asset.fitToWidth;
        this.scriptMaxRuns = asset.scriptMaxRuns;
        this.sourceId = asset._id;
        // Without a display or its percent size, the page takes the full screen, 100 by 100.
        this.size = displayData != null && displayData.percentSize != null ? displayData.percentSize : new Size(100f, 100f);
        this.playerUrl = asset.playerUrl;
        this.signed = asset.signed;
        this.signingKey = asset.signingKey;
        this.scale = asset.scale;
        this.fullMode = asset.fullMode;
        this.partialMode = asset.partialMode;
        this.appType = asset.mAppType;
        this.refreshInterval = asset.refreshInterval;
        this.reloadOnRefresh = asset.reloadOnRefresh;
        this.transparent = asset.transparent;
    }

    /** The page talks to the host through the bridge: it has a script to run. */
    public boolean usesBridge() {
        // An empty script counts as none, as an empty player URL or scale does.
        return script != null && !script.isEmpty();
    }

    /** The initial scale follows the page width when the page is narrower than the screen. */
    public boolean useInitialScale() {
        // Example: a width of 80 turns it on; 100, 0 or a negative width do not.
        return size.width > 0 && size.width < 100;
    }

    public boolean usesPlayerUrl() {
        return playerUrl != null && !playerUrl.isEmpty();
    }

    public boolean isScaleEnabled() {
        return scale != null && !scale.isEmpty();
    }

    public boolean isTransparent() {
        return transparent;
    }

    /** Milliseconds the slide is prepared before it shows; slides here show when made, so 0. */
    public long getLeadMillis() {
        return 0;
    }
}
