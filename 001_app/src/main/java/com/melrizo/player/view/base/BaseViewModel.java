package com.melrizo.player.view.base;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import core.CoreDependencies;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * A view model with its view, the app's schedulers and the subscriptions it holds until it is
 * destroyed. The lifecycle methods are the screen's own; subclasses extend them.
 */
public abstract class BaseViewModel<V> extends ViewModel {

    protected final Context context;
    protected final CoreDependencies coreDependencies;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private V view;

    public BaseViewModel(Context context, CoreDependencies coreDependencies) {
        this.context = context;
        this.coreDependencies = coreDependencies;
    }

    public void attachView(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void create() {
    }

    public void start() {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void stop() {
    }

    /**
     * Protected: only the owning fragment frees what the view model kept for the fragment's whole
     * life.
     */
    protected void release() {
    }

    public void destroy() {
        // clear, not dispose: the view model can add subscriptions again once a new view is
        // attached.
        disposables.clear();
        // Drops the view, so the view model keeps no destroyed view.
        view = null;
    }

    @Override
    protected void onCleared() {
        // After dispose, any later addDisposable disposes its subscription at once.
        disposables.dispose();
    }
}
