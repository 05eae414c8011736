/*
 * Looks up the standalone screen's content container and error text from the inflated layout.
 * setViewModel registers one callback on both showError and errorMessage, so a change to either
 * one rewrites the text and sets its visibility from showError.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.Observable;

import com.melrizo.player.R;
import com.melrizo.player.view.displaystandalone.DisplayStandaloneViewModel;

/**
 * The views of res/layout/fragment_display_standalone.xml, bound by hand: the error text shows the
 * view model's errorMessage while its showError is set.
 */
public class FragmentDisplayStandaloneBinding {
    public final View root;
    public final ViewGroup contentContainer;
    public final TextView errorText;

    private FragmentDisplayStandaloneBinding(View root) {
        this.root = root;
        contentContainer = root.findViewById(R.id.content_container);
        errorText = root.findViewById(R.id.error_text);
    }

    public static FragmentDisplayStandaloneBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new FragmentDisplayStandaloneBinding(inflater.inflate(R.layout.fragment_display_standalone, parent, attach));
    }

    public View getRoot() {
        return root;
    }

    public void setViewModel(DisplayStandaloneViewModel viewModel) {
        // The callback reads both fields each time, so the text and its visibility match the
        // model's current values whichever one changed; the view stays as laid out until one of
        // them fires.
        Observable.OnPropertyChangedCallback onError = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                errorText.setText((String) viewModel.errorMessage.get());
                errorText.setVisibility(viewModel.showError.get() ? View.VISIBLE : View.GONE);
            }
        };
        viewModel.showError.addOnPropertyChangedCallback(onError);
        viewModel.errorMessage.addOnPropertyChangedCallback(onError);
    }
}
