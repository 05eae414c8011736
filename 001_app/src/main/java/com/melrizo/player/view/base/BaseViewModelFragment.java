package com.melrizo.player.view.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.melrizo.player.view.main.KioskView;
import com.melrizo.player.vo.KioskAsset;

/**
 * A BaseFragment whose view model (a BaseViewModel) follows the view: once the view is made,
 * initViews(), bindViews(), initComponents() then loadContent() run, and loadContent() creates the
 * view model; the view model is destroyed with the view and released with the fragment. D is the
 * fragment's data.
 * Its view has a kiosk overlay (getKioskView).
 */
public abstract class BaseViewModelFragment<B, VM extends BaseViewModel<?>, C, D> extends BaseFragment<B, VM, C> {
    protected FragmentActivity hostActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (FragmentActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        bindViews();
        initComponents();
        loadContent();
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

    /** Starts the view model's work. */
    protected void loadContent() {
        getViewModel().create();
    }

    @Override
    public void onDestroyView() {
        getViewModel().destroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getViewModel().release();
    }

    public abstract KioskView getKioskView();

    /**
     * Sets the kiosk over the content (null: none). Over the whole view it takes the taps itself;
     * in the bottom area (split screen, playback off) taps reach the content, whose touches show it.
     */
    protected void showKiosk(KioskAsset kiosk, boolean bottomArea) {
        getKioskView().applyAsset(kiosk, !bottomArea);
    }

    protected void hideKiosk() {
        showKiosk(null, false);
    }

    /** Content with a kiosk was touched: the kiosk page shows. */
    protected void notifyKioskActivity() {
        getKioskView().showKiosk();
    }
}
