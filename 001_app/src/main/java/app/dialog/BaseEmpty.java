/*
 * Declares an empty abstract class with no members or behavior.
 */
package app.dialog;

public abstract class BaseEmpty  {
}
