// Stand-in for the androidx data-binding runtime (not served by the registry here): only the
// members the program calls, working the same way.
package androidx.databinding;

/** A boolean that tells its callbacks when set to a different value. */
public class ObservableBoolean extends BaseObservable {
    private boolean value;

    public ObservableBoolean() {
    }

    public ObservableBoolean(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
