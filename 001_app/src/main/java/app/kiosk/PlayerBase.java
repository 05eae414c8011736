/*
 * Abstract base type that has no members and adds no behavior.
 */
package app.kiosk;

public abstract class PlayerBase {
}
