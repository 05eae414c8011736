package di;

import android.content.Context;

import app.device.AppPreferences;
import app.update.AppUpdater;

import com.melrizo.player.view.main.MainActivity;
import com.melrizo.player.view.main.MainViewModel;

import core.CoreDependencies;

/**
 * The parts a screen's component gives: the application's, the main view model and injection
 * into MainActivity.
 */
public interface ActivityComponent {
    Context context();

    CoreDependencies coreDependencies();

    AppUpdater appUpdater();

    AppPreferences appPreferences();

    /**
     * Fills MainActivity's injected fields from this component's parts.
     */
    void inject(MainActivity activity);

    /**
     * The main view model, built from the application's parts.
     */
    MainViewModel viewModel();
}
