/*
 * Declares an empty abstract base class with no fields or methods.
 */
package app.splitscreen;

public abstract class ComponentBase {
}
