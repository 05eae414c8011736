package scheduler;

import M5.Scheduler;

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
    static final Scheduler singleScheduler = g6.a_2.h(new SingleSupplier());
    static final Scheduler computationScheduler = g6.a_2.e(new ComputationSupplier());

    static final Scheduler ioScheduler = g6.a_2.f(new IoSupplier());

    static final Scheduler mainThreadScheduler = c6.f.e();

    static final Scheduler newThreadScheduler = g6.a_2.g(new NewThreadSupplier());

    /**
     * The instance is passed through g6.a_2.q on each call rather than returned directly.
     */
    public static Scheduler computation() {
        return g6.a_2.q(computationScheduler);
    }

    /**
     * Builds a new scheduler on every call, backed by the given executor.
     */
    public static Scheduler fromExecutor(final Executor executor) {
        return new ExecutorScheduler(executor, false);
    }

    public static Scheduler io() {
        return g6.a_2.s(ioScheduler);
    }

    public static Scheduler single() {
        return g6.a_2.u(singleScheduler);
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
        static final Scheduler SINGLE = new io.reactivex.internal.schedulers.d();
    }

    abstract static class ComputationHolder {
        static final Scheduler COMPUTATION = new c6.a_2();
    }

    abstract static class IoHolder {
        static final Scheduler IO = new c6.b();
    }

    abstract static class NewThreadHolder {
        static final Scheduler NEW_THREAD = new c6.c();
    }
}
