package scheduler;

import io.reactivex.Scheduler;

import io.reactivex.internal.schedulers.ExecutorScheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Static access points to the shared schedulers. Each default instance is built by a supplier and
 * passed through the g6.a_2 hooks.
 */
public abstract class Schedulers {

    /**
     * The suppliers read holder classes, so each scheduler is built on first call to its supplier,
     * not when this class loads.
     */
    static final Scheduler singleScheduler = io.reactivex.plugins.RxJavaPlugins.initSingleScheduler(new SingleSupplier());
    static final Scheduler computationScheduler = io.reactivex.plugins.RxJavaPlugins.initComputationScheduler(new ComputationSupplier());

    static final Scheduler ioScheduler = io.reactivex.plugins.RxJavaPlugins.initIoScheduler(new IoSupplier());

    static final Scheduler mainThreadScheduler = io.reactivex.internal.schedulers.TrampolineScheduler.instance();

    static final Scheduler newThreadScheduler = io.reactivex.plugins.RxJavaPlugins.initNewThreadScheduler(new NewThreadSupplier());

    /**
     * The instance is passed through g6.a_2.q on each call rather than returned directly.
     */
    public static Scheduler computation() {
        return io.reactivex.plugins.RxJavaPlugins.onComputationScheduler(computationScheduler);
    }

    /**
     * Builds a new scheduler on every call, backed by the given executor.
     */
    public static Scheduler fromExecutor(final Executor executor) {
        return new ExecutorScheduler(executor, false);
    }

    public static Scheduler io() {
        return io.reactivex.plugins.RxJavaPlugins.onIoScheduler(ioScheduler);
    }

    public static Scheduler single() {
        return io.reactivex.plugins.RxJavaPlugins.onSingleScheduler(singleScheduler);
    }

    static final class SingleSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return SingleHolder.SINGLE;
        }
    }

    static final class ComputationSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return ComputationHolder.COMPUTATION;
        }
    }

    static final class NewThreadSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return NewThreadHolder.NEW_THREAD;
        }
    }

    static final class IoSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return IoHolder.IO;
        }
    }

    /**
     * Holder classes use the JVM's lazy, thread-safe class initialisation, so each instance is
     * made once.
     */
    abstract static class SingleHolder {
        static final Scheduler SINGLE = new io.reactivex.internal.schedulers.SingleScheduler();
    }

    abstract static class ComputationHolder {
        static final Scheduler COMPUTATION = new io.reactivex.internal.schedulers.ComputationScheduler();
    }

    abstract static class IoHolder {
        static final Scheduler IO = new io.reactivex.internal.schedulers.IoScheduler();
    }

    abstract static class NewThreadHolder {
        static final Scheduler NEW_THREAD = new io.reactivex.internal.schedulers.NewThreadScheduler();
    }
}
