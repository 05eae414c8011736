// Stand-in for the androidx data-binding runtime (not served by the registry here): only the
// members the program calls, working the same way.
package androidx.databinding;

/** A value that tells its callbacks when set to a different one (compared by identity). */
public class ObservableField<T> extends BaseObservable {
    private T value;

    public ObservableField() {
    }

    public ObservableField(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
