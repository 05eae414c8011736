package com.melrizo.player.view.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * A BaseFragment whose view model (a BaseViewModel) follows the view: once the view is made,
 * initComponents() then loadContent() run, and loadContent() creates the view model; the view
 * model is destroyed with the view and released with the fragment. D is the fragment's data.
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
        initComponents();
        loadContent();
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
}
