package app.timer;

/**
 * The application's timer service (AppWiring.setTimerService); no part reads it yet.
 */
public class TimerService {
}
