package com.melrizo.player.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.melrizo.player.App;
import com.melrizo.player.vo.AppConfig;
import com.melrizo.player.vo.Device;

import java.io.File;
import java.util.Locale;

/**
 * Screen, view and colour helpers, plus the app relaunch.
 */
public final class ScreenUtils {

    /** Intent extra that carries the launch reason (a LaunchReason value) to the relaunched activity. */
    private static final String EXTRA_LAUNCH_REASON = "launch_reason";

    private ScreenUtils() {
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 hide the keyboard however it was opened.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Screen width in pixels. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** Screen height in pixels. */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Restarts the app: the launch activity is scheduled 1 s ahead with the reason as an extra,
     * then this process ends. Check {@link LaunchUtils#canRelaunch} first.
     */
    public static void relaunch(Context context, String reason) {
        // Apps without a launcher activity have no launch intent, and nothing is scheduled.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) return;
        AppLog.info("ScreenUtils::relaunch " + reason);
        // NEW_TASK lets a non-activity context start it. CLEAR_TASK starts it with no old
        // activities on the stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(EXTRA_LAUNCH_REASON, reason);
        // CANCEL_CURRENT replaces an earlier pending relaunch, so the new reason extra is the one
        // delivered.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, flags);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Elapsed realtime does not move when the wall clock is changed, so the 1 s delay holds.
        alarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000L, pending);
        // Ends this process at once; no code after this call runs.
        Process.killProcess(Process.myPid());
    }

    /**
     * A colour such as "#ff0000" or "red"; null when the text is empty or not a colour.
     */
    public static Integer parseColor(String color) {
        if (TextUtils.isEmpty(color)) return null;
        try {
            // Surrounding blanks are trimmed, so " red " is read as red.
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The colour with its alpha replaced by the given opacity (0 to 1, clamped).
     */
    public static int applyAlpha(int color, float alpha) {
        // Example: 0.5 gives round(127.5) = 128, so alpha byte 0x80. Values below 0 or above 1 are
        // clamped first.
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f);
        return (color & 0x00ffffff) | (a << 24);
    }

    /** True for an http:// or https:// URL (any case). */
    public static boolean isHttpOrHttps(String url) {
        if (url == null) return false;
        // Locale.ROOT makes lower-casing the same on every device locale.
        String lower = url.trim().toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * Compares dotted versions part by part as numbers ("5.9" is lower than "5.19"); a missing or
     * non-numeric part counts as 0. Returns -1, 0 or 1.
     */
    public static int compareVersions(String version, String other) {
        String[] a = version == null ? new String[0] : version.trim().split("\\.");
        String[] b = other == null ? new String[0] : other.trim().split("\\.");
        // Missing parts count as 0, so "1.0" equals "1", and a null version equals "0".
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? leadingNumber(a[i]) : 0;
            long y = i < b.length ? leadingNumber(b[i]) : 0;
            // Example: "5.9" against "5.19" compares 9 with 19 and gives -1.
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) end++;
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }

    /**
     * True when the value names a file already on this device (a path or a file:// URI), which
     * can then be loaded without a download.
     */
    public static boolean isCached(String pathOrUri) {
        if (TextUtils.isEmpty(pathOrUri)) return false;
        String path = pathOrUri.startsWith("file://") ? pathOrUri.substring("file://".length()) : pathOrUri;
        if (!path.startsWith("/")) return false;
        return new File(path).isFile();
    }

    /** Clears what a WebView shows by loading a blank page (replaces the removed WebView.clearView). */
    public static void clearView(WebView webView) {
        // Stopping first keeps a page that is still loading from replacing the blank page.
        webView.stopLoading();
        webView.loadUrl("about:blank");
    }

    /** Full screen over the view: status and navigation bars hidden, immersive. */
    public static void applyFullMode(View view) {
        // The layout flags keep content laid out under the bars, so it does not jump when they
        // show. Sticky immersive hides bars a swipe reveals again.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Partly full screen: the navigation bar stays; the status bar is hidden when asked. */
    public static void applyPartialMode(View view, boolean hideStatusBar) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (hideStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        view.setSystemUiVisibility(flags);
    }

    /** Seconds a server call may take: the app config's value, else 30. */
    public static int getApiTimeout(Device device, AppConfig config) {
        return config != null && config.apiTimeout > 0 ? config.apiTimeout : 30;
    }

    /** How often a failed server call is tried again: the app config's value, else 3. */
    public static int getApiRetry(AppConfig config) {
        return config != null && config.apiRetry > 0 ? config.apiRetry : 3;
    }

    /** How many content files are kept: the app config's value, else 0 (no limit). */
    public static int getCacheSize(Device device, AppConfig config) {
        // A negative value is clamped to 0, which means no limit.
        return config != null ? Math.max(0, config.cacheSize) : 0;
    }

    /** True when the app config says content is played from the server without keeping files. */
    public static boolean isNotCache(Device device, AppConfig config) {
        return config != null && config.notCache;
    }

    /** The settings are locked while a master password is set. */
    public static boolean isSettingsLocked() {
        App app = App.getInstance();
        // Each part is checked for null, so this also works before the app has set up its
        // preferences.
        return app != null && app.appPreferences != null && !TextUtils.isEmpty(app.appPreferences.getMasterPassword());
    }
}
