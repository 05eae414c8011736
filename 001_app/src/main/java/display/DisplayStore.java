/*
 * Holds the latest info display text, empty at first; volatile so every thread reads the last
 * save.
 */
package display;

import core.CoreDependencies;

/** Keeps the latest info display text. */
public class DisplayStore {
    private volatile String text = "";

    public DisplayStore(CoreDependencies coreDependencies) {
    }

    public void save(String text) {
        this.text = text;
    }

    public String get() {
        return text;
    }
}
