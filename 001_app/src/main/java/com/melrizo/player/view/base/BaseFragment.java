package com.melrizo.player.view.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A fragment with a binding (B, a class with a static inflate(LayoutInflater, ViewGroup, boolean)),
 * a view model (VM) and a component (C) that injects it: the component is made and injects in
 * onCreate, the binding is inflated in onCreateView; once the view is made, setupViews(),
 * observeData() then loadContent() run, and loadContent() creates the view model.
 */
public abstract class BaseFragment<B, VM extends BaseViewModel<?>, C> extends Fragment {
    protected B binding;
    protected FragmentActivity hostActivity;

    protected abstract C createComponent();

    protected abstract void inject(C component);

    protected abstract VM getViewModel();

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws unless the fragment is attached to a FragmentActivity.
        hostActivity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before any view callback, so injected fields are set when loadContent
        // runs.
        inject(createComponent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = inflateBinding(inflater, container);
        try {
            // getRoot is found by reflection, as B has no bound type. A binding without it fails
            // here.
            return (View) binding.getClass().getMethod("getRoot").invoke(binding);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views exist before observers attach, and observers attach before loadContent starts the
        // work they report.
        setupViews();
        observeData();
        loadContent();
    }

    /** Sets up the views. */
    protected void setupViews() {
    }

    /** Follows the view model's data. */
    protected void observeData() {
    }

    /** Starts the view model's work. */
    protected void loadContent() {
        getViewModel().create();
    }

    @SuppressWarnings("unchecked")
    private B inflateBinding(LayoutInflater inflater, ViewGroup container) {
        Type type = getClass().getGenericSuperclass();
        // Walks up past non-generic subclasses. B must be the first type argument of the nearest
        // parameterized superclass, and must be a class there, not a type variable.
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        Class<?> bindingClass = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
        try {
            // attachToParent is false: the fragment manager adds the returned root to the
            // container itself.
            return (B) bindingClass.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class)
                    .invoke(null, inflater, container, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot inflate " + bindingClass.getName(), e);
        }
    }
}
