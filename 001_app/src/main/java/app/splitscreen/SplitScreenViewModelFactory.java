package app.splitscreen;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.melrizo.player.view.splitscreen.SplitScreenViewModel;

import core.CoreDependencies;

/**
 * Factory that always builds SplitScreenViewModel from the stored context and core dependencies,
 * whatever class is requested. Asking for another class still returns this type.
 */
public class SplitScreenViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final Context context;
    private final CoreDependencies coreDependencies;

    public SplitScreenViewModelFactory(Context context, CoreDependencies coreDependencies) {
        this.context = context;
        this.coreDependencies = coreDependencies;
    }

    @Override
    public ViewModel create(Class modelClass) {
        return new SplitScreenViewModel(this.context, this.coreDependencies);
    }
}
