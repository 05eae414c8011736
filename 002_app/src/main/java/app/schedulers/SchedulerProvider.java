package app.schedulers;

import io.reactivex.Scheduler;

/**
 * Gives the scheduler timed work is observed on (e.g. the socket's reconnect timer).
 */
public interface SchedulerProvider {
  /**
   * All timed work uses this one scheduler, so swapping it moves that work.
   */
  Scheduler getScheduler();
}
