// Stand-in for the androidx data-binding runtime (not served by the registry here): only the
// members the program calls, working the same way.
package androidx.databinding;

/** A float that tells its callbacks when set to a different value. */
public class ObservableFloat extends BaseObservable {
    private float value;

    public ObservableFloat() {
    }

    public ObservableFloat(float value) {
        this.value = value;
    }

    public float get() {
        return value;
    }

    public void set(float value) {
        // NaN to NaN is silent and 0 to -0 notifies here; androidx compares with !=.
        if (Float.compare(value, this.value) != 0) {
            this.value = value;
            notifyChange();
        }
    }
}
