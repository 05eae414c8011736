package app.splitscreen;

import android.content.Context;

import androidx.lifecycle.A;
import androidx.lifecycle.z;

import com.melrizo.player.view.splitscreen.SplitScreenViewModel;

import core.CoreDependencies;

/**
 * Factory that always builds SplitScreenViewModel from the stored context and data source,
 * whatever class is requested. Asking for another class still returns this type.
 */
public class SplitScreenViewModelFactory extends A.c {
    private final Context context;
    private final CoreDependencies dataSource;

    public SplitScreenViewModelFactory(Context context, CoreDependencies dataSource) {
        this.context = context;
        this.dataSource = dataSource;
    }

    @Override
    public z a(Class modelClass) {
        return new SplitScreenViewModel(this.context, this.dataSource);
    }
}
