package app.task;

/**
 * The application's task runner (AppWiring.setTaskRunner); no part reads it yet.
 */
public class TaskRunner {
}
