/*
 * Shows one web page inside a kiosk player. The URL comes from the arguments; a PlayerWebView is
 * created in onViewCreated, added to the binding's container and loaded, then destroyed in
 * onDestroyView. When kiosk mode is enabled, a JavaScript bridge named Android is added. After
 * each page finishes loading, window.print is then replaced so that page calls open the activity's
 * print dialog on the main thread. Web view creation and removal are reported to the app's
 * webViewMonitor, and history updates ask a parent KioskPlayerFragment to refresh its navigation.
 */
package app.kiosk;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.webview.WebViewHelper;

import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.databinding.WebPageFragmentBinding;
import com.melrizo.player.util.ThreadUtils;
import com.melrizo.player.view.base.BaseWebChromeClient;
import com.melrizo.player.view.base.BaseWebViewClient;
import com.melrizo.player.view.base.PlayerWebView;
import com.melrizo.player.view.kioskplayer.KioskPlayerFragment;
import com.melrizo.player.view.main.MainActivity;

public class WebPageFragment extends Fragment {
    private WebPageFragmentBinding binding;
    private WebView webView;
    private String url;
    /**
     * Read once in onCreate from the kiosk preference; it controls both the bridge and the print
     * override, so a change only takes effect in a new fragment.
     */
    private boolean javascriptEnabled;

    /**
     * JavaScript interface methods run on a WebView background thread, so print moves to the main
     * thread before it touches the activity or the web view.
     */
    private class PrintBridge {
        @JavascriptInterface
        public void print() {
            ThreadUtils.runOnMainThread(() -> openPrintDialog());
        }

        /**
         * Does nothing if the activity is not a MainActivity or if the web view was destroyed in
         * the meantime.
         */
        private void openPrintDialog() {
            Activity activity = getActivity();
            if (activity instanceof MainActivity && webView != null) {
                ((MainActivity) activity).printWebView(webView);
            }
        }
    }

    public static WebPageFragment newInstance(String link) {
        Bundle args = new Bundle();
        args.putString("LINK_KEY", link);
        WebPageFragment fragment = new WebPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns early when detached; binding is already set here because this runs from
     * onViewCreated.
     */
    private void setupWebView() {
        if (getContext() == null) {
            return;
        }
        webView = new PlayerWebView(getContext());

        //setup js bridges
        if (javascriptEnabled) {
            webView.addJavascriptInterface(new PrintBridge(), "Android");
        }

        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public void onCrashed() {
                // A crashed renderer leaves the view unusable, so it is destroyed with the
                // immediate flag set.
                destroyWebViewOf(WebPageFragment.this, true);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                final Fragment fragment = getParentFragment();
                if (fragment instanceof KioskPlayerFragment) {
                    ((KioskPlayerFragment) fragment).refreshNavIfNotMelrizo();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The webView field is cleared on destroy, so callbacks that arrive after that are
                // ignored.
                if (getWebViewOf(WebPageFragment.this) == null) return;

                if(javascriptEnabled) {
                    // The override is injected again after every load, because each new page
                    // starts with its own window.print.
                    printPage(WebPageFragment.this);
                }
            }
        });
        webView.setWebChromeClient(new BaseWebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest permissionRequest) {
                // Ignores requests after destroy, and passes the others on only when the activity
                // is a MainActivity.
                if (getWebViewOf(WebPageFragment.this) == null) return;
                Activity activity = getActivity();
                if (activity instanceof MainActivity) {
                    handlePermissionRequest((MainActivity) activity, permissionRequest);
                }
            }
        });
        binding.container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);
        // Paired with onWebViewRemoved in destroyWebView, which runs only when a view exists, so
        // the two monitor calls stay matched.
        App.getInstance().webViewMonitor.onWebViewAdded();
    }

    private void destroyWebView(boolean immediate) {
        if (webView != null) {
            // The field is cleared before destruction, so any callback during or after it sees
            // null and returns.
            WebView temp = webView;
            webView = null;
            WebViewHelper.destroy(temp, immediate);
            App.getInstance().webViewMonitor.onWebViewRemoved();
        }
    }

    private static WebView getWebViewOf(WebPageFragment self) {
        return self.webView;
    }

    private static void destroyWebViewOf(WebPageFragment self, boolean immediate) {
        self.destroyWebView(immediate);
    }

    private static void printPage(WebPageFragment self) {
        self.injectPrintOverride();
    }

    private void injectPrintOverride() {
        if (webView != null) {
            webView.evaluateJavascript("javascript:(function() {" +
                    "window.print = function() { Android.print(); };" +
                    "})()", null);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupWebView();
    }

    /**
     * Only clearHistory triggers anything: history is cleared and the original URL is loaded
     * again; with clearHistory false the call does nothing.
     */
    public void reloadPage(boolean reloadCache, boolean clearHistory) {
        if (clearHistory && webView != null) {
            webView.clearHistory();
            webView.loadUrl(url);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        url = args.getString("LINK_KEY");
        javascriptEnabled = App.getInstance().appPreferences.isKioskEnabled();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.web_page_fragment, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs when the view goes away, so a recreated view gets a new web view from
        // onViewCreated.
        destroyWebView(false);
    }
}
