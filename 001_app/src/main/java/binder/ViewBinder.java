package binder;

/**
 * Binds the main view; its listener hears when the view was reset and must be set up again.
 */
public class ViewBinder {

    public interface Listener {
        /**
         * Called after the main view was reset; set the view up again here.
         */
        void onViewReset();
    }
}
