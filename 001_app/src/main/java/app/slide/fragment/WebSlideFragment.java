/*
 * Shows a web page as a slide in a WebView, loading a URL that loadPage builds from the slide
 * data. After each page finishes, PageEventClient injects a viewport meta tag, a page-to-host
 * bridge and a kiosk print override, and starts timers that run the slide's script, set a 2FA code
 * and simulate a tap. Page JavaScript reaches JsBridge through the "Android" interface, and each
 * call is moved to the main thread and routed to the HostBridge or to player actions. Host
 * messages return through postHostMessage, and releaseWebView closes the kiosk session,
 * unregisters the listener and cancels every timer.
 */
package app.slide.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.melrizo.player.App;
import com.melrizo.player.util.HostBridge;
import com.melrizo.player.util.AppLog;
import com.melrizo.player.util.ScreenUtils;
import com.melrizo.player.util.SignatureUtil;
import com.melrizo.player.util.ThreadUtils;
import com.melrizo.player.util.ToastUtils;
import com.melrizo.player.util.otp.HMACAlgorithm;
import com.melrizo.player.view.base.BaseWebChromeClient;
import com.melrizo.player.view.base.BaseWebViewClient;
import com.melrizo.player.view.display.DisplayFragment;
import com.melrizo.player.view.slide.data.WebSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.KioskSession;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import otp.OtpGenerator;

public abstract class WebSlideFragment<DATA extends WebSlideData, WEBVIEW extends WebView>
    extends WebViewSlideFragment<DATA, WEBVIEW> implements HostBridge.Listener {

  protected class PageEventClient extends BaseWebViewClient {
    private final String tag = WebSlideFragment.this.getClass().getSimpleName();

    /**
     * Re-applies the viewport 5 seconds after load, for pages that reset their meta tag while
     * still setting up. Each new schedule disposes the earlier one, so at most one refresh is
     * pending.
     */
    private void scheduleViewportRefresh() {
      if (viewportSubscription != null) {
        viewportSubscription.dispose();
      }

      viewportSubscription =
          io.reactivex.Single.timer(5000L, TimeUnit.MILLISECONDS)
              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                  .subscribe(this::onViewportTimer);
    }

    private void scheduleJavascript() {
      if (javascriptSubscription != null) {
        javascriptSubscription.dispose();
      }

      // The script delay is given in seconds, with a 5000 ms default: javascriptDelayExecute 3
      // gives 3000 ms, and 0 or less gives 5000 ms. The 2FA timer is scheduled only when there is
      // both a script and a secret.
      if (!TextUtils.isEmpty(slideData.script)) {
        final int delay =
            slideData.assets.javascriptDelayExecute > 0 ? slideData.assets.javascriptDelayExecute * 1000 : 5000;

        javascriptSubscription =
            io.reactivex.Single.timer(delay, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::onScriptTimer);

        if (!TextUtils.isEmpty(slideData.twoFASecret)) {
          scheduleTwoFA();
        }
      }
    }

    private void scheduleTwoFA() {
      if (twoFASubscription != null) {
        twoFASubscription.dispose();
      }

      // The default is 10000 ms, later than the script's 5000 ms default, so window.recordTwoFA is
      // set after the script has had a chance to run.
      final int delay =
          slideData.assets.javascriptDelay2FAExecute > 0 ? slideData.assets.javascriptDelay2FAExecute * 1000 : 10000;
      twoFASubscription =
          io.reactivex.Single.timer(delay, TimeUnit.MILLISECONDS)
              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                  .subscribe(this::onTwoFATimer);
    }

    private String computeTwoFACode() {
      final Assets assets = slideData.assets;
      final String secret = slideData.twoFASecret;

      // Returns null unless both assets and secret are present. The secret's bytes feed the
      // generator, and digit count and algorithm override its defaults only when they are set.
      if ((assets != null) && (secret != null)) {
        final OtpGenerator.Builder builder = new OtpGenerator.Builder(secret.getBytes());

        if (assets.digitsTwoFA > 0) {
          builder.digits(assets.digitsTwoFA);
        }
        if (!TextUtils.isEmpty(assets.algorithmTwoFA)) {
          builder.algorithm(HMACAlgorithm.fromName(assets.algorithmTwoFA));
        }

        return builder.build().generate();
      } else {
        return null;
      }
    }

    private void onViewportTimer(final Long ref) {
      if (webView != null) {
        injectViewport();
      }
    }

    private void onScriptTimer(final Long ref) {
      runScript();
    }

    private void onTwoFATimer(final Long ref) {
      if (webView != null) {
        final String twoFACode = computeTwoFACode();

        // Exposes the code to the page as the global window.recordTwoFA, and only when a non-empty
        // code was produced.
        if (!TextUtils.isEmpty(twoFACode)) {
          runJavascript(
              "javascript: (function() { window.recordTwoFA = '" + twoFACode + "'; })();");
        }
      }
    }

    private void onTapTimer(final Long ref) {
      if (webView != null) {
        simulateTap(webView);
      }
    }

    private void scheduleTap() {
      final String touch = slideData.touchMode;
      // A non-empty touchMode decides on its own, and only "1" (any case) turns the tap on. An
      // empty touchMode falls back to the simulate-touch preference.
      final boolean fakeTouch =
          !TextUtils.isEmpty(touch) ? touch.equalsIgnoreCase("1") : config.isSimulateTouch();

      if (fakeTouch) {
        if (tapSubscription != null) {
          tapSubscription.dispose();
        }

        // Fires once, 3 seconds after the page finishes, and taps the centre of the WebView.
        tapSubscription =
            io.reactivex.Observable.timer(3L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::onTapTimer);
      }
    }

    private void injectMessageBridge() {
      // Defines window.sendMessageToHost, which forwards to the "Android" interface.
      // configureWebView adds that interface under the same conditions, so the injected function
      // always has a target. onHostReady is called only for host-messaging slides.
      if (webView != null && (slideData.hostMessaging || slideData.usesBridge())) {
        final String script =
            "javascript:(function() {"
                + "window.sendMessageToHost = function (msg) {\n"
                + "Android.receiveMessage(msg);\n"
                + "};"
                + (slideData.hostMessaging ? "window.onHostReady && window.onHostReady();" : "")
                + "})()";
        runJavascript(script);
      }
    }

    private void injectPrintOverride() {
      if (webView != null) {
        final String script =
            "javascript:(function() {" + "window.print = function() { Android.print(); };" + "})()";
        runJavascript(script);
      }
    }

    private void injectViewport() {
      runJavascript(buildViewportScript());
    }

    private void runScript() {
      if (webView != null) {
        String script = slideData.script;

        // A scriptMaxRuns of 0 means no limit. Otherwise runCount, which is reset on each
        // loadPage, caps the runs: with a limit of 2, later page finishes after the second run do
        // nothing until the next loadPage.
        if (!TextUtils.isEmpty(script)
            && (slideData.scriptMaxRuns == 0 || runCount < slideData.scriptMaxRuns)) {
          final Assets assets = slideData.assets;
          // Put the current 2FA code in place of the record template name
          if (!TextUtils.isEmpty(assets.recordTwoFA) && !TextUtils.isEmpty(slideData.twoFASecret)) {
            final String twoFACode = computeTwoFACode();
            if (!TextUtils.isEmpty(twoFACode)) {
              // Every occurrence of the recordTwoFA text in the script is replaced by the current
              // code. If the code is empty, the template text stays as it is.
              script = script.replace(assets.recordTwoFA, twoFACode);
            }
          }

          runJavascript(script);

          ++runCount;

          if (config.isDebugMode()) {
            ToastUtils.showToast(WebSlideFragment.this.getContext(), "Run scripting");
          }
        }
      }
    }

    @Override
    public void onCrashed() {
      if (webView != null) {
        AppLog.info(tag + "::onCrashed");

        // Drops the crashed WebView and builds a new one, since a crashed renderer cannot be
        // reused.
        removeWebView(true);
        reloadWebView();
      }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
      final Fragment slideHost = WebSlideFragment.this.getParentFragment();

      // A navigation inside the page lets the display refresh its kiosk navigation.
      if (slideHost instanceof DisplayFragment) {
        ((DisplayFragment) slideHost).refreshKioskNav();
      }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      if (webView != null) {
        // Marks the page as loaded as soon as loading starts, not when it finishes.
        markPageLoaded();
      }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      if (webView != null) {
        // Injects the viewport right away and again after the delay, so both early and late
        // changes to the page's meta tag are covered.
        if (slideData.fitToWidth) {
          injectViewport();
          scheduleViewportRefresh();
        }

        injectMessageBridge();
        scheduleJavascript();
        scheduleTap();

        if (kioskEnabled) {
          injectPrintOverride();
        }
      }
    }

    @Override
    public void onReceivedError(
        WebView view, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(
        WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
      super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
    }
  }

  private class ChromeClient extends BaseWebChromeClient {
    @Override
    public void onPermissionRequest(final PermissionRequest request) {
      // Permission requests are handled only while both the WebView and the activity exist, and
      // get no answer otherwise.
      if ((webView != null) && (activity != null)) {
        handlePermissionRequest(activity, request);
      }
    }
  }

  /**
   * Methods called from page JavaScript under the name "Android". WebView runs interface methods
   * on its own thread, so each one posts its work to the main thread before touching views.
   */
  protected class JsBridge {
    private void dispatchCommand(final JSONObject msg, final String name) {
      final JSONObject payload = msg.optJSONObject("payload");

      // Requires a payload object. A session from loadMedias replaces the stored one only when it
      // is non-null, and playMedia uses whatever session is stored at that moment, which can be
      // null if none was loaded.
      if ((payload != null) && (hostBridge != null)) {
        if ("loadMedias".equals(name)) {
          final KioskSession session =
              hostBridge.loadMedias(slideData.sourceId, payload);

          if (session != null) {
            kioskSession = session;
          }
        } else if ("playMedia".equals(name)) {
          hostBridge.playMedia(kioskSession, payload);
        }
      }
    }

    private void handleSkipMedia(final JSONObject obj) {
      final JSONObject payload = obj.optJSONObject("payload");

      // Only a payload with a "value" key counts. A true value asks the display to skip, while
      // false does nothing, because skipMedia acts only on true.
      if ((payload != null) && payload.has("value")) {
        final boolean value = payload.optBoolean("value", false);
        skipMedia(value);
      }
    }

    private void handleMessage(final String data) {
      if (webView == null) {
        return;
      }

      try {
        // The expected form is {"event": ..., "data": {...}}, for example
        // {"event":"sendDataToPlayer","data":{"command":"ASK_TOUCH"}}, which taps the page centre.
        // Messages without a data object are ignored.
        final JSONObject json = new JSONObject(data);
        final String type = json.optString("event");
        final JSONObject message = json.optJSONObject("data");

        if (message == null) {
          return;
        }

        if ("sendDataToSensor".equals(type) || "sendDataToCom".equals(type)) {
          if (hostBridge != null) {
            hostBridge.sendData(type, message);
          }
        } else if ("sendDataToPlayer".equals(type)) {
          final String command = message.optString("command");
          if ("ASK_TOUCH".equals(command)) {
            simulateTap(webView);
          } else if ("skipMedia".equals(command)) {
            handleSkipMedia(message);
          } else {
            // Any other player command, such as loadMedias or playMedia, goes to dispatchCommand
            // with the whole data object.
            dispatchCommand(message, command);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    private void printWebView() {
      if (activity != null && webView != null) {
        activity.printWebView(webView);
      }
    }

    private void onMessage(final String data) {
      handleMessage(data);
    }

    @JavascriptInterface
    public void print() {
      ThreadUtils.runOnMainThread(this::printWebView);
    }

    @JavascriptInterface
    public void receiveMessage(final String data) {
      ThreadUtils.runOnMainThread(() -> onMessage(data));
    }
  }

  /**
   * Read once in onCreate. It decides whether the print override is injected and whether the
   * "Android" interface is added.
   */
  private boolean kioskEnabled;
  /**
   * Opened by loadMedias, used by playMedia, and closed through the host bridge in releaseWebView.
   */
  private KioskSession kioskSession;
  private io.reactivex.disposables.Disposable viewportSubscription;
  private io.reactivex.disposables.Disposable javascriptSubscription;
  private io.reactivex.disposables.Disposable twoFASubscription;
  private io.reactivex.disposables.Disposable tapSubscription;
  /**
   * How many times the slide script has run since the last loadPage.
   */
  private int runCount;
  private HostBridge hostBridge;

  private String buildViewportScript() {
    final float screenWidth =
        isPortrait() ? 1080 : 1920;
    final float pageWidth = (slideData.size.width * screenWidth / 100.0F);
    // size.width is a percentage of the reference width. In portrait, 50 gives 540, which is used
    // as is. Values of 0, 100 or more give a result that is not strictly between 0 and the
    // reference width, so the full 1080 is used. The float prints as, for example, "540.0" in the
    // script.
    final float scaleWidth = (pageWidth > 0 && pageWidth < screenWidth) ? pageWidth : screenWidth;
    return "javascript:(function() {"
        + "var meta = document.querySelector('meta[name=viewport]');"
        + "var scale = window.outerWidth / "
        + scaleWidth
        + ";"
        + "var content = 'width="
        + scaleWidth
        + (slideData.useInitialScale() ? ", initial-scale=' + scale" : "'")
        + ";"
        + "if (meta) {"
        + "  meta.setAttribute('content', content);"
        + "} else {"
        + "  meta = document.createElement('meta');"
        + "  meta.name = 'viewport';"
        + "  meta.content = content;"
        + "  document.head.appendChild(meta);"
        + "}"
        + "})()";
  }

  private String buildPageUrl() {
    String src = slideData.url;
    String url = null;

    // A player URL gets the muted flag: "&muted=1" when isMuted is true, else "&muted=0".
    if (slideData.usesPlayerUrl() && !TextUtils.isEmpty(slideData.playerUrl)) {
      url =
          slideData.playerUrl + "&muted=" + (isMuted() ? "1"
              : "0");
    }

    if (slideData.signed) {
      String key = slideData.signingKey;
      // Only the part after the first "---" is used as the key: "abc---xyz" signs with "xyz", and
      // a key without "---" is used whole. The signed source URL replaces any player URL built
      // above.
      int sepIdx = key.indexOf("---");

      if (sepIdx > -1) {
        key = key.substring(sepIdx + "---".length());
      }

      url = SignatureUtil.signUrl(src, key);
    }

    // With neither a player URL nor a signature, the plain slide url is loaded.
    if (url == null || url.isEmpty()) {
      url = src;
    }

    if (url != null) {
      if (canResume()) {
        // Each extra flag is appended with "&", after whichever URL was chosen.
        url = url + "&resumeOnNextPlay=true";
      }
    }

    if (slideData.isScaleEnabled() && !TextUtils.isEmpty(slideData.scale)) {
      url += "&scale=" + slideData.scale;
    }

    return url;
  }

  private void runJavascript(final String script) {
    // No result callback, so script errors and return values are not seen here. Callers check
    // webView first.
    webView.evaluateJavascript(script, null);
  }

  // Simulate a touch event
  private void simulateTap(final View view) {
    view.requestFocus();

    long downTime = SystemClock.uptimeMillis();
    // The up event is stamped 100 ms after the down event, but both are dispatched at once. A
    // 1080x1920 view is tapped at (540, 960).
    long upTime = SystemClock.uptimeMillis() + 100;
    float x = (float) view.getWidth() / 2;
    float y = (float) view.getHeight() / 2;

    MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
    MotionEvent upEvent = MotionEvent.obtain(downTime, upTime, MotionEvent.ACTION_UP, x, y, 0);

    view.dispatchTouchEvent(downEvent);
    view.dispatchTouchEvent(upEvent);
  }

  @Override
  protected boolean canResume() {
    // Needs both the slide's own canResumeOnNextPlay flag and the base class rule.
    return slideData.assets.canResumeOnNextPlay && super.canResume();
  }

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);

    // Takes the bridge from the MainActivity that super.onAttach stored in activity.
    hostBridge = activity.hostBridge;
  }

  @Override
  public void onDetach() {
    super.onDetach();

    hostBridge = null;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    kioskEnabled = App.getInstance().appPreferences.isKioskEnabled();
  }

  @Override
  public boolean shouldIntercept() {
    return false;
  }

  @Override
  protected void onSlideReady() {
    if (webView != null) {
      // Resumes the WebView's timers and JavaScript once the slide is ready to show.
      webView.onResume();
    }
  }

  @Override
  protected void releaseWebView() {
    // Unregisters and closes the session before hostBridge can be cleared in onDetach, then
    // disposes all four timers so none fires on a released WebView.
    if (hostBridge != null) {
      hostBridge.removeListener(this);
    }

    if (kioskSession != null) {
      if (hostBridge != null) {
        hostBridge.closeSession(kioskSession);
      }
      kioskSession = null;
    }

    if (tapSubscription != null) {
      tapSubscription.dispose();
      tapSubscription = null;
    }

    if (viewportSubscription != null) {
      viewportSubscription.dispose();
      viewportSubscription = null;
    }

    if (javascriptSubscription != null) {
      javascriptSubscription.dispose();
      javascriptSubscription = null;
    }

    if (twoFASubscription != null) {
      twoFASubscription.dispose();
      twoFASubscription = null;
    }
  }

  @Override
  protected void loadPage(boolean isVisible) {
    if (webView != null) {
      // Resets the script run limit before each load, so every loadPage can run the script again.
      runCount = 0;
      webView.loadUrl(buildPageUrl());
    }
  }

  @Override
  protected void configureWebView(final WebView webView) {
    super.configureWebView(webView);

    final boolean mediaPlaybackRequiresGesture =
        !TextUtils.isEmpty(slideData.touchMode) ? slideData.touchMode.equalsIgnoreCase("1") : config.isRequireGesture();

    if (slideData.fullMode) {
      ScreenUtils.applyFullMode(webView);
    } else if (slideData.partialMode) {
      ScreenUtils.applyPartialMode(webView, true);
    }
    // Must be set before any load so that onPageFinished starts the injections and timers.
    webView.setWebViewClient(new PageEventClient());

    final WebSettings settings = webView.getSettings();

    settings.setMediaPlaybackRequiresUserGesture(mediaPlaybackRequiresGesture);
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);

    // Wide viewport and overview mode let the injected viewport width apply and zoom out to fit.
    if (slideData.fitToWidth) {
      settings.setUseWideViewPort(true);
      settings.setLoadWithOverviewMode(true);
    }

    webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

    if (slideData.hostMessaging || slideData.usesBridge() || kioskEnabled) {
      // Registered as "Android", the name the injected bridge and print scripts call.
      webView.addJavascriptInterface(new JsBridge(), "Android");

      // Only host-messaging slides receive postHostMessage, and releaseWebView removes the
      // listener again.
      if (slideData.hostMessaging && hostBridge != null) {
        hostBridge.addListener(this);
      }
    }

    webView.setWebChromeClient(new ChromeClient());
  }

  @Override
  public void postHostMessage(final String message) {
    if (webView != null && slideData.hostMessaging) {
      // The message is passed as a quoted JS string literal
      runJavascript("javascript:(function() {"
          + "window.onHostMessage && window.onHostMessage("
          + JSONObject.quote(message)
          + ");})()");
    }
  }

  @Override
  public boolean setPaused(boolean isPause, boolean isVisible) {
    // Only a pause while the slide still shows reloads the start page with history cleared; the
    // slide keeps no timing of its own.
    if (isVisible && isPause && webView != null) {
      webView.clearHistory();
      loadPage(true);
    }
    return false;
  }

  @Override
  protected void refreshPage() {
    if (webView != null) {
      // Reloads the current page, which may differ from the start URL after navigation, unlike
      // loadPage.
      webView.reload();
    }
  }

  public WebView getWebView() {
    return webView;
  }
}
