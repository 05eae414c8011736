package app.socket;

/**
 * Receives the result of a socket command a listener carried out; it becomes the command's ack.
 */
public interface ResultCallback<T> {
  /**
   * The value passed here is what the command's ack carries.
   */
  void onResult(T result);
}
