/*
 * Looks up the kiosk player's views from the inflated layout and shows the loading view while the
 * bound view model's loading flag is set. setViewModel moves the one callback from the old model
 * to the new one and sets the view right away, because the callback only fires on later changes.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.Observable;

import com.melrizo.player.R;
import com.melrizo.player.view.kioskplayer.KioskNavLayout;
import com.melrizo.player.view.kioskplayer.KioskPlayerViewModel;

/**
 * The views of res/layout/fragment_kiosk_player.xml, bound by hand; the loading indicator shows
 * while the view model loads.
 */
public class KioskPlayerBinding {
    public final View root;
    public final View contentContainer;
    public final View touchOverlay;
    public final View navContainer;
    public final KioskNavLayout navLayout;
    public final View loading;
    private KioskPlayerViewModel viewModel;

    /**
     * Kept in a field so the same instance can be removed when another view model is bound.
     */
    private final Observable.OnPropertyChangedCallback onLoading = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // The view model may change it off the main thread; the view changes on it, as data
            // binding's rebinds do.
            root.post(() -> showLoading());
        }
    };

    private KioskPlayerBinding(View root) {
        this.root = root;
        contentContainer = root.findViewById(R.id.content_container);
        touchOverlay = root.findViewById(R.id.touch_overlay);
        navContainer = root.findViewById(R.id.nav_container);
        navLayout = root.findViewById(R.id.nav_layout);
        loading = root.findViewById(R.id.loading);
    }

    public static KioskPlayerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new KioskPlayerBinding(inflater.inflate(R.layout.fragment_kiosk_player, parent, attach));
    }

    public View getRoot() {
        return root;
    }

    public void setViewModel(KioskPlayerViewModel viewModel) {
        if (this.viewModel != null) {
            this.viewModel.loading.removeOnPropertyChangedCallback(onLoading);
        }
        this.viewModel = viewModel;
        viewModel.loading.addOnPropertyChangedCallback(onLoading);
        // Without this call the view would keep its layout default until loading next changes.
        showLoading();
    }

    private void showLoading() {
        // Reads the flag when the post runs, so a posted update shows the latest value and not the
        // one that fired it.
        loading.setVisibility(viewModel.loading.get() ? View.VISIBLE : View.GONE);
    }
}
