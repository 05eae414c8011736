package app.splitscreen;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.melrizo.player.view.splitscreen.SplitScreenViewModel;

import core.CoreDependencies;

/**
 * Factory that always builds SplitScreenViewModel from the stored context and data source,
 * whatever class is requested. Asking for another class still returns this type.
 */
public class SplitScreenViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final Context context;
    private final CoreDependencies dataSource;

    public SplitScreenViewModelFactory(Context context, CoreDependencies dataSource) {
        this.context = context;
        this.dataSource = dataSource;
    }

    @Override
    public ViewModel create(Class modelClass) {
        return new SplitScreenViewModel(this.context, this.dataSource);
    }
}
