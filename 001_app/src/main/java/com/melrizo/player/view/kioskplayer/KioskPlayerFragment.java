/*
 * Hosts one kiosk player inside a kiosk session and shows the view model's content in a child
 * fragment. The player comes from the fragment arguments, and onCreate builds a
 * KioskPlayerViewModel from fields injected beforehand. Display data goes into a DisplayFragment
 * and a URL into a WebPageFragment. Whether the parent KioskSessionFragment reports this player
 * visible decides what is attached and whether its timer starts. Back, forward and home go either
 * to the host MainActivity's kiosk controller, for the app's own content, or to the embedded
 * WebView's history.
 */
package com.melrizo.player.view.kioskplayer;

import app.kiosk.KioskPlayerViewModelFactory;
import app.kiosk.KioskSessionFragment;
import app.kiosk.KioskInjector;
import app.kiosk.WebPageFragment;

import app.wiring.LayoutIds;

import app.navigation.FragmentNavigator;

import databinding.KioskPlayerBinding;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.data.local.room.CacheDatabase;
import com.melrizo.player.view.base.BaseActivity;
import com.melrizo.player.view.base.BaseFragment;
import com.melrizo.player.view.base.BaseViewModelFragment;
import com.melrizo.player.view.display.DisplayFragment;
import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.vo.KioskPlayer;
import com.melrizo.player.vo.KioskSession;

import core.CoreDependencies;

import app.update.AppUpdater;

public class KioskPlayerFragment extends BaseFragment<KioskPlayerBinding, KioskPlayerViewModel, KioskInjector> implements KioskNavLayout.KioskNavListener, KioskNavLayout.KioskNavController {

    /**
     * Null until setKioskSession is called; while it is null, player lookup and forward navigation
     * do nothing.
     */
    public KioskSession kioskSession;

    /**
     * Package-private so KioskPlayerInjector can set these; onCreate reads them once when it
     * builds the factory.
     */
    Context appContext;
    AppUpdater deviceRepository;
    RequestProxy requestProxy;
    CacheDatabase cacheDatabase;
    CoreDependencies coreDependencies;

    private KioskPlayerViewModel viewModel;

    /**
     * An iconPos of "none" hides the bar and skips the button refresh; any other value, including
     * null, shows it and rebuilds the icons.
     */
    private void updateNavigation(KioskPlayer kioskPlayer) {
        KioskNavLayout navLayout = binding.navLayout;
        if ("none".equals(kioskPlayer.iconPos)) {
            navLayout.setVisibility(View.GONE);
        } else {
            navLayout.setVisibility(View.VISIBLE);
            navLayout.setup(KioskNavLayout.KioskNavIcons.from(kioskPlayer), binding.navContainer);
            refreshNavButtons();
        }
    }

    /**
     * For the app's own content, back is always enabled and forward only when the controller has a
     * player tagged for this session. For web content, both follow the WebView history and stay
     * false when no WebView is found. Nothing is updated when navigation is not shown.
     */
    private void refreshNavButtons() {
        KioskPlayer kioskPlayer = this.viewModel.kioskPlayer;
        if (kioskPlayer.isShowNavigation()) {
            boolean canGoBack = false;
            boolean canGoForward = false;

            if (kioskPlayer.isMelrizoApp()) {
                canGoBack = true;
                canGoForward = resolveSessionPlayer() != null;
            } else {
                WebView webView = findWebView();
                if (webView != null) {
                    canGoBack = webView.canGoBack();
                    canGoForward = webView.canGoForward();
                }
            }

            binding.navLayout.setNavState(canGoBack, canGoForward);
        }
    }
    
    public static KioskPlayerFragment newInstance(KioskPlayer kioskPlayer) {
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate.
        args.putSerializable("KIOSK_PLAYER_KEY", kioskPlayer);
        KioskPlayerFragment fragment = new KioskPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null if the host is not a MainActivity, there is no session, or the controller holds
     * no player id for the session.
     */
    private KioskPlayer resolveSessionPlayer() {
        KioskPlayer kioskPlayer = null;
        if ((hostActivity instanceof MainActivity) && kioskSession != null) {
            String kioskPlayerId = ((MainActivity) hostActivity)
                    .kioskController
                    .getPlayerTag(kioskSession.id);
            if (kioskPlayerId != null) {
                kioskPlayer = this.kioskSession.getKioskPlayerById(kioskPlayerId);
            }
        }
        return kioskPlayer;
    }

    /**
     * Only the two known content fragment types expose a WebView; an empty container or any other
     * fragment gives null.
     */
    private WebView findWebView() {
        Fragment fragment = getChildFragmentManager().findFragmentById(binding.contentContainer.getId());
        if (fragment instanceof DisplayFragment) {
            return ((DisplayFragment) fragment).getWebView();
        }
        if (fragment instanceof WebPageFragment) {
            return ((WebPageFragment) fragment).getWebView();
        }
        return null;
    }

    /**
     * Content needing a WebView is attached even when the player is hidden, but the parent's timer
     * starts only for a visible player. For example, a hidden player with a URL gets its
     * WebPageFragment and no startTimer call.
     */
    private void handleContent(KioskPlayerViewModel.PlayerContent content) {
        boolean isPlayerAccepted = isPlayerAccepted();
        boolean requiresWebView = content.requiresWebView();
        if (isPlayerAccepted || requiresWebView) {
            showContentFragment(content);
            if (isPlayerAccepted) {
                notifyFragmentShown();
            }
        }
    }

    /**
     * False when there is no player or the parent is not a KioskSessionFragment.
     */
    private boolean isPlayerAccepted() {
        KioskPlayer player = viewModel.kioskPlayer;
        if (player != null) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof KioskSessionFragment) {
                KioskSessionFragment sessionFragment = (KioskSessionFragment) parentFragment;
                return sessionFragment.isPlayerVisible(player);
            }
        }
        return false;
    }

    // Lets the touch through only once content has been published
    private boolean onTouchPlayer(View view, MotionEvent event) {
        // Returning true consumes the event, which blocks touches to the content until the view
        // model has published a value. After that, the parent is notified and the event passes
        // through.
        if (viewModel.content.getValue() != null) {
            notifyPlayerChanged();
            return false;
        }
        return true;
    }

    private void notifyPlayerChanged() {
        Fragment parent = getParentFragment();
        if (parent instanceof KioskSessionFragment) {
            ((KioskSessionFragment) parent).replayIfDelayElapsed(viewModel.kioskPlayer);
        }
    }

    /**
     * Display data takes priority over a URL; content with neither leaves the container unchanged.
     */
    private void showContentFragment(KioskPlayerViewModel.PlayerContent content) {
        if (content.displayData != null) {
            FragmentNavigator.replace(getChildFragmentManager(), DisplayFragment.newInstance(content.displayData, false, false), binding.contentContainer.getId());
        } else if (content.webUrl != null) {
            FragmentNavigator.replace(getChildFragmentManager(), WebPageFragment.newInstance(content.webUrl), binding.contentContainer.getId());
        }
    }

    private void notifyFragmentShown() {
        Fragment parent = this.getParentFragment();
        if (parent instanceof KioskSessionFragment) {
            ((KioskSessionFragment) parent).startTimer(this.viewModel.kioskPlayer);
        }
    }

    @Override
    public void onNavShown() {
    }

    @Override
    public void onBackClick() {
        // For the app's own content, back stops this player through the controller and skips the
        // parent notification.
        if (getKioskPlayer().isMelrizoApp()) {
            openSessionPlayer();
            return;
        }
        notifyPlayerChanged();
        WebView webView = findWebView();
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    protected void observeData() {
        // Bound to the view lifecycle, so a recreated view receives the latest value again and
        // shows it.
        viewModel.content.observe(getViewLifecycleOwner(), value -> handleContent(value));
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentKioskPlayer;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        binding.setViewModel(viewModel);

        binding.touchOverlay.setOnTouchListener((view, event) -> {
            return this.onTouchPlayer(view, event);
        });
        // Runs after the view model is bound because the button refresh reads
        // viewModel.kioskPlayer.
        updateNavigation(viewModel.kioskPlayer);
        binding.navLayout.setListeners(this, this);
    }

    @Override
    public void onNavHidden() {
    }

    /**
     * stopPlayer is given the player's sid, the player and the current session, which may still be
     * null.
     */
    public void openSessionPlayer() {
        if (hostActivity instanceof MainActivity) {
            KioskPlayer player = this.viewModel.kioskPlayer;
            ((MainActivity) hostActivity).kioskController.stopPlayer(player.sid, player, this.kioskSession);
        }
    }

    @Override
    protected KioskInjector createComponent() {
        // The host activity is cast to BaseActivity, so any other host type throws
        // ClassCastException.
        return KioskComponent.builder()
                .setAppComponent(((BaseActivity) this.hostActivity).getApp().getAppComponent())
                .build();
    }

    public KioskPlayer getKioskPlayer() {
        return this.viewModel.kioskPlayer;
    }

    @Override
    protected KioskPlayerViewModel getViewModel() {
        return viewModel;
    }

    public void stopSession() {
        if (hostActivity instanceof MainActivity) {
            ((MainActivity)hostActivity).kioskController.stopAll();
        }
    }

    /**
     * Passes the flags to the content fragment's reloadPage when it is a BaseViewModelFragment or
     * a WebPageFragment, then recomputes the nav buttons in every case.
     */
    public void setNavigationEnabled(boolean canGoBack, boolean canGoForward) {
        Fragment content = this.getChildFragmentManager().findFragmentById(this.binding.contentContainer.getId());
        if (content instanceof BaseViewModelFragment) {
            ((BaseViewModelFragment)content).reloadPage(canGoBack, canGoForward);
        } else if (content instanceof WebPageFragment) {
            ((WebPageFragment)content).reloadPage(canGoBack, canGoForward);
        }
        this.refreshNavButtons();
    }

    /**
     * Web content is kept and reloaded, with back enabled and forward enabled only when there is
     * no session. Any other content is removed, so showPlayer later rebuilds it from the view
     * model's last value.
     */
    public void dismissContent() {
        KioskPlayerViewModel.PlayerContent content = this.viewModel.content.getValue();
        if (content != null && content.requiresWebView()) {
            this.setNavigationEnabled(true, this.kioskSession == null);
        } else {
            Fragment fragment = this.getChildFragmentManager().findFragmentById(this.binding.contentContainer.getId());
            if (fragment != null) {
                FragmentNavigator.removeFragment(this.getChildFragmentManager(), fragment);
            }
        }
    }

    public void refreshNavIfNotMelrizo() {
        if (!this.getKioskPlayer().isMelrizoApp()) {
            this.refreshNavButtons();
        }
    }

    @Override
    protected void inject(KioskInjector component) {
        component.inject(this);
    }

    @Override
    public void onHomeClick() {
        // Home stops the whole session for the app's own content; for other content it stops only
        // this player.
        if (this.getKioskPlayer().isMelrizoApp()) {
            this.stopSession();
            return;
        }
        this.openSessionPlayer();
    }

    public void setKioskSession(KioskSession session) {
        this.kioskSession = session;
        // Refreshed because forward availability depends on the session.
        this.refreshNavButtons();
    }

    /**
     * With an empty container, the last published content is shown and the timer started; if
     * nothing has been published yet, neither happens. With content present, it is reloaded with
     * navigation off and the timer starts. The nav bar is rebuilt for the given player in both
     * cases.
     */
    public void showPlayer(KioskPlayer kioskPlayer) {
        Fragment content = this.getChildFragmentManager().findFragmentById(this.binding.contentContainer.getId());
        if (content == null) {
            KioskPlayerViewModel.PlayerContent playerContent = this.viewModel.content.getValue();
            if (playerContent != null) {
                this.showContentFragment(playerContent);
                this.notifyFragmentShown();
            }
        } else {
            this.setNavigationEnabled(false, false);
            this.notifyFragmentShown();
        }
        this.updateNavigation(kioskPlayer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KioskPlayer kioskPlayer = (KioskPlayer) this.requireArguments().getSerializable("KIOSK_PLAYER_KEY");
        // The injected fields must already be set here. ViewModelProvider returns the existing
        // view model when one was kept for this fragment, so the argument player is only used when
        // it is first created.
        this.viewModel = new ViewModelProvider(this, new KioskPlayerViewModelFactory(this.appContext, this.coreDependencies, this.deviceRepository, this.requestProxy, this.cacheDatabase, kioskPlayer)).get(KioskPlayerViewModel.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onForwardClick() {
        // Unlike onBackClick, the parent is notified before either branch.
        notifyPlayerChanged();
        if (getKioskPlayer().isMelrizoApp()) {
            // Forward plays the player tagged for this session; with no tagged player or no
            // session it does nothing.
            KioskPlayer kioskPlayer = resolveSessionPlayer();
            if (kioskPlayer != null && this.kioskSession != null) {
                ((MainActivity) this.hostActivity).kioskController.playPlayer(this.kioskSession.sid, kioskPlayer);
                return;
            }
            return;
        }
        WebView webView = findWebView();
        if (webView != null && webView.canGoForward()) {
            webView.goForward();
        }
    }
}
