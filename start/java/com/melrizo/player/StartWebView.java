/*
 * Replaces Robolectric's WebView behaviour so pages actually run. loadUrl fetches an http page,
 * builds a Rhino global scope for it and runs its inline scripts in document order.
 * evaluateJavascript runs later scripts in that same scope. The page field is the shared state:
 * loadUrl and destroy clear it, run ignores scripts while it is null, and timers stop once it no
 * longer holds their scope. Interfaces must be added before loadUrl, because open copies them into
 * the page only once.
 */
package com.melrizo.player;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The WebView's page engine in the start runner (Robolectric's WebView loads no page): a page is
 * fetched and its inline scripts run in Rhino, in a small window (location, setTimeout/setInterval,
 * document.getElementById(id).textContent, which prints "start: page #id: text"), with the
 * WebView's JavaScript interfaces (their @JavascriptInterface methods); the scripts the app
 * evaluates run in the same page. Then the page's load callbacks reach the app, as in a browser.
 */
@Implements(WebView.class)
public class StartWebView extends ShadowWebView {
    /**
     * The lazy group with DOTALL matches multi-line bodies one script tag at a time; a tag with a
     * src attribute has an empty body, and nothing else is fetched for it.
     */
    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*>(.*?)</script>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    /**
     * Makes window the global object and gives document.getElementById elements whose textContent
     * setter prints through startPrint. The closure keeps startPrint and then deletes it from the
     * global scope; reading textContent gives undefined.
     */
    private static final String WINDOW = "var window = this; var document = (function (print) {"
            + "  return { getElementById: function (id) { var element = {};"
            + "    Object.defineProperty(element, 'textContent', { set: function (text) { print(id, String(text)); } });"
            + "    return element; } }; })(startPrint); delete startPrint;";
    /**
     * Read by open when a page opens, so an interface added later only reaches the next page.
     */
    private final Map<String, Object> interfaces = new HashMap<>();
    /**
     * Timers are posted to the main looper, so they run only as that looper is idled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScriptableObject page;

    @Implementation
    protected void addJavascriptInterface(Object object, String name) {
        // super keeps Robolectric's own record of the interface as well.
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
    }

    @Implementation
    protected void loadUrl(String url) {
        // Cleared first so the previous page's timers stop at their next tick, and scripts
        // evaluated before the new page opens are dropped.
        page = null;
        performSuccessfulPageLoadClientCallbacks();
        // Other URLs get no script engine, and page stays null.
        if (url.startsWith("http")) {
            try (InputStream in = new URL(url).openStream()) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("start: page " + url);
                // The scope exists before any script runs, so scripts see location, timers and
                // interfaces; later scripts also see the globals set by earlier ones.
                open(new URL(url));
                for (Matcher script = SCRIPT.matcher(html); script.find(); ) run(script.group(1));
            } catch (java.io.IOException e) {
                System.out.println("start: page " + url + " failed: " + e);
            }
        }
        super.loadUrl(url);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        // Strips a leading javascript: scheme; the Rhino result is not passed to the callback,
        // which goes only to super.
        run(script.replaceFirst("^javascript:", ""));
    }

    @Implementation
    protected void destroy() {
        super.destroy();
        // Clearing page stops pending timers from running or rescheduling.
        page = null;
    }

    private void open(URL url) {
        Context cx = Context.enter();
        try {
            // -1 runs scripts in Rhino's interpreter instead of compiling them to classes.
            cx.setOptimizationLevel(-1);
            cx.setLanguageVersion(Context.VERSION_ES6);
            // A fresh standard scope for each page, so no globals carry over between pages.
            ScriptableObject window = cx.initStandardObjects();
            ScriptableObject location = (ScriptableObject) cx.newObject(window);
            location.put("href", location, url.toString());
            // Like a browser, search is "" without a query, otherwise the query prefixed with "?",
            // e.g. "?id=5".
            location.put("search", location, url.getQuery() == null ? "" : "?" + url.getQuery());
            window.put("location", window, location);
            window.put("startPrint", window, function(args -> {
                System.out.println("start: page #" + args[0] + ": " + args[1]);
                return null;
            }));
            window.put("setTimeout", window, function(args -> later(window, args, false)));
            window.put("setInterval", window, function(args -> later(window, args, true)));
            // Each interface becomes an object on window under its registered name, with one
            // function per public @JavascriptInterface method, inherited ones included.
            for (Map.Entry<String, Object> entry : interfaces.entrySet()) {
                ScriptableObject bridge = (ScriptableObject) cx.newObject(window);
                for (Method method : entry.getValue().getClass().getMethods()) {
                    if (!method.isAnnotationPresent(JavascriptInterface.class)) continue;
                    method.setAccessible(true);
                    bridge.put(method.getName(), bridge, function(args -> {
                        Object[] in = new Object[method.getParameterCount()];
                        // Every argument becomes a JavaScript string, parameters without an
                        // argument stay null, and extra arguments are dropped; f('a') on a
                        // two-parameter method passes ('a', null).
                        for (int i = 0; i < in.length && i < args.length; i++) in[i] = Context.toString(args[i]);
                        return method.invoke(entry.getValue(), in);
                    }));
                }
                window.put(entry.getKey(), window, bridge);
            }
            // Runs after startPrint is on window, so the closure can capture it before deleting
            // it.
            cx.evaluateString(window, WINDOW, "window", 1, null);
            page = window;
        } finally {
            Context.exit();
        }
    }

    private void run(String script) {
        // With no open page, scripts are ignored.
        if (page == null) return;
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            cx.setLanguageVersion(Context.VERSION_ES6);
            cx.evaluateString(page, script, "page", 1, null);
        } catch (RhinoException e) {
            System.out.println("start: page script error: " + e.getMessage());
        } finally {
            Context.exit();
        }
    }

    /** Calls the function args[0] after args[1] ms (again every args[1] ms when repeat) while the page is open. */
    private Object later(ScriptableObject window, Object[] args, boolean repeat) {
        Function fn = (Function) args[0];
        // The delay is the second argument truncated to whole ms, and 0 when it is missing: "250"
        // gives 250.
        long ms = args.length > 1 ? (long) Context.toNumber(args[1]) : 0;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A timer whose page was replaced or destroyed returns here without running or
                // rescheduling.
                if (page != window) return;
                Context cx = Context.enter();
                try {
                    cx.setOptimizationLevel(-1);
                    fn.call(cx, window, window, new Object[0]);
                } catch (RhinoException e) {
                    System.out.println("start: page script error: " + e.getMessage());
                } finally {
                    Context.exit();
                }
                // The next run is posted after the call ends, so the period counts from the end of
                // each call.
                if (repeat) handler.postDelayed(this, ms);
            }
        }, ms);
        // Null becomes undefined in JavaScript; no timer id is returned.
        return null;
    }

    /**
     * Lets the lambdas throw checked exceptions, such as those from reflective invoke.
     */
    private interface Body {
        Object call(Object[] args) throws Exception;
    }

    /**
     * A null result becomes JavaScript undefined; any exception is rethrown wrapped in an
     * IllegalStateException.
     */
    private static BaseFunction function(Body body) {
        return new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                try {
                    Object out = body.call(args);
                    return out == null ? Context.getUndefinedValue() : out;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }
}
