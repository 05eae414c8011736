package app.splitscreen;

import android.content.Context;

import core.CoreDependencies;

import csv.PlaybackTracker;

/**
 * Static setters for package-visible fields, used by SplitScreenInjectorImpl. They assign without
 * any null checks.
 */
public abstract class FragmentFieldInjector {
    public static void setContext(SplitScreenFragment fragment, Context context) {
        fragment.context = context;
    }

    public static void setDataSource(SplitScreenFragment fragment, CoreDependencies dataSource) {
        fragment.dataSource = dataSource;
    }

    public static void setAnalyticsTracker(SplitScreenFragment fragment, PlaybackTracker analyticsTracker) {
        fragment.playbackTracker = analyticsTracker;
    }
}
