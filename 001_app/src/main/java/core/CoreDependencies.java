package core;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The schedulers the program's parts run their work on: background I/O and the main thread.
 */
public class CoreDependencies {

    /**
     * Schedulers.io is for blocking work; mainScheduler runs on the Android UI thread.
     */
    public Scheduler ioScheduler() {
        return Schedulers.io();
    }

    public Scheduler mainScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
