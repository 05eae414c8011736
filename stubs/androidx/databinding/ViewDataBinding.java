// Stand-in for the androidx data-binding runtime (not served by the registry here): only the
// members the program calls, working the same way.
package androidx.databinding;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

/** A layout's views, found once; the hand-written binding classes extend it. */
public abstract class ViewDataBinding {
    private final View root;
    private LifecycleOwner lifecycleOwner;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    /** The owner whose lifecycle the binding's observed data follows. */
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // Only stored here; androidx also observes the owner's lifecycle.
        this.lifecycleOwner = lifecycleOwner;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }
}
