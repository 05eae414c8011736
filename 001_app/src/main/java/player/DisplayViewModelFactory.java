/*
 * Holds everything a display view model needs, captured at construction, and hands it to a new
 * view model each time the provider asks, whatever class is requested.
 */
package player;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.device.AppPreferences;
import app.update.AppUpdater;

import com.melrizo.player.view.display.DisplayViewModel;
import com.melrizo.player.vo.DisplayData;

import core.CoreDependencies;

/** Makes the display's view model with its content and flags. */
public class DisplayViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final Context context;
    private final CoreDependencies coreDependencies;
    private final AppUpdater appUpdater;
    private final AppPreferences appPreferences;
    private final DisplayData displayData;
    private final boolean updated;
    private final boolean downloadingStatus;

    /**
     * The two flags, updated and downloadingStatus, pass unchanged to each view model this factory
     * creates, so every view model from one factory starts with the same values.
     */
    public DisplayViewModelFactory(Context context, CoreDependencies coreDependencies, AppUpdater appUpdater,
                                   AppPreferences appPreferences, DisplayData displayData, boolean updated, boolean downloadingStatus) {
        this.context = context;
        this.coreDependencies = coreDependencies;
        this.appUpdater = appUpdater;
        this.appPreferences = appPreferences;
        this.displayData = displayData;
        this.updated = updated;
        this.downloadingStatus = downloadingStatus;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The requested class is not consulted: a display view model is always returned, so this
        // factory serves only that type.
        return (T) new DisplayViewModel(context, coreDependencies, appUpdater, appPreferences, displayData, updated, downloadingStatus);
    }
}
