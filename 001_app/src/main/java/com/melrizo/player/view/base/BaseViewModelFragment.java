package com.melrizo.player.view.base;

import com.melrizo.player.view.main.KioskView;
import com.melrizo.player.vo.KioskAsset;

/**
 * A BaseFragment whose view model (a BaseViewModel) follows the view: its views are set up by
 * initViews(), bindViews() then initComponents(), before loadContent() creates the view model; the
 * view model is destroyed with the view and released with the fragment. D is the fragment's data.
 * Its view has a kiosk overlay (getKioskView).
 */
public abstract class BaseViewModelFragment<B, VM extends BaseViewModel<?>, C, D> extends BaseFragment<B, VM, C> {

    @Override
    protected void setupViews() {
        // Base setup first, then initViews, bindViews and initComponents in that order, so views
        // exist before they are bound.
        super.setupViews();
        initViews();
        bindViews();
        initComponents();
    }

    /** Sets up the views themselves (the kiosk), first. */
    protected void initViews() {
    }

    /** Hands the views what they show. */
    protected void bindViews() {
    }

    /** Sets up what the view needs before content loads. */
    protected void initComponents() {
    }

    @Override
    public void onDestroyView() {
        // Runs before super, while the view still exists, so the view model can let go of what
        // refers to it.
        getViewModel().destroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release comes only with the fragment, not with each view, so it runs once at the end.
        getViewModel().release();
    }

    public abstract KioskView getKioskView();

    /**
     * The content stops (it holds where it is, e.g. under a kiosk player) or goes on; isVisible: it
     * still shows. A fragment that plays nothing of its own has nothing to stop.
     */
    public void updateState(boolean isStopped, boolean isVisible) {
    }

    /**
     * A kiosk player hides or shows this content again: handed to the content's page, which pauses
     * (isPause) or resumes, and starts over with its history cleared when both are set.
     */
    public void reloadPage(boolean isPause, boolean isVisible) {
    }

    /**
     * Sets the kiosk over the content (null: none). Over the whole view it takes the taps itself;
     * in the bottom area (split screen, playback off) taps reach the content, whose touches show it.
     */
    protected void showKiosk(KioskAsset kiosk, boolean bottomArea) {
        // The flag is true when the kiosk covers the whole view and takes the taps itself.
        getKioskView().applyAsset(kiosk, !bottomArea);
    }

    protected void hideKiosk() {
        // A null asset removes the kiosk.
        showKiosk(null, false);
    }

    /** Content with a kiosk was touched: the kiosk page shows. */
    protected void notifyKioskActivity() {
        getKioskView().showKiosk();
    }
}
