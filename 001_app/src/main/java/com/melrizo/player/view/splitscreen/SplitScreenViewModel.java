package com.melrizo.player.view.splitscreen;

import android.content.Context;

import com.melrizo.player.view.base.BaseViewModel;
import com.melrizo.player.view.base.ViewModelContract;

import core.CoreDependencies;

/** The split-screen fragment's view model; its zones load and play in their own displays. */
public class SplitScreenViewModel extends BaseViewModel<ViewModelContract> {
    /**
     * Adds nothing to BaseViewModel; the context and dependencies go to it unchanged.
     */
    public SplitScreenViewModel(Context context, CoreDependencies coreDependencies) {
        super(context, coreDependencies);
    }
}
