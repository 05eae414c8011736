/*
 * An abstract class with no members, so subclasses inherit nothing from it.
 */
package app.slide.fragment;

public abstract class BaseSlide {
}
