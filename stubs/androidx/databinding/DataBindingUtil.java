// Stand-in for the androidx data-binding runtime (not served by the registry here): only the
// members the program calls, working the same way.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates a layout and binds its views. The real runtime finds the binding class through the
 * generated mapper from the layout's tag; here the layout's root view names its binding class in
 * android:tag, and the class's static bind(View) makes it.
 */
public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        View root = attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : view;
        Object tag = root.getTag();
        if (!(tag instanceof String)) {
            throw new IllegalArgumentException("layout " + layoutId + " names no binding class in its root tag");
        }
        try {
            return (T) Class.forName((String) tag).getMethod("bind", View.class).invoke(null, root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot bind layout " + layoutId + " with " + tag, e);
        }
    }
}
