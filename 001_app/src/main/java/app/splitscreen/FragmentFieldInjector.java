/*
 * Static setters that assign the three injected fields of a SplitScreenFragment, so the injector
 * in this package can fill them; SplitScreenInjectorImpl null-checks each value before calling
 * these.
 */
package app.splitscreen;

import android.content.Context;

import core.CoreDependencies;

import csv.PlaybackTracker;

public abstract class FragmentFieldInjector {
    public static void setContext(SplitScreenFragment fragment, Context context) {
        fragment.context = context;
    }

    public static void setCoreDependencies(SplitScreenFragment fragment, CoreDependencies coreDependencies) {
        fragment.coreDependencies = coreDependencies;
    }

    public static void setPlaybackTracker(SplitScreenFragment fragment, PlaybackTracker playbackTracker) {
        fragment.playbackTracker = playbackTracker;
    }
}
