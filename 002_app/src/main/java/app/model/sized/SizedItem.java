/*
 * A single-method contract for anything that reports an int size.
 */
package app.model.sized;

public interface SizedItem {
  int size();
}
