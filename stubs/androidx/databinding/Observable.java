// Stand-in for the androidx data-binding runtime (not served by the registry here): only the
// members the program calls, working the same way.
package androidx.databinding;

/** Something whose properties can be watched. */
public interface Observable {

    void addOnPropertyChangedCallback(OnPropertyChangedCallback callback);

    void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback);

    abstract class OnPropertyChangedCallback {
        public abstract void onPropertyChanged(Observable sender, int propertyId);
    }
}
