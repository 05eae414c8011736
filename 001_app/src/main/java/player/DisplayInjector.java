package player;

import com.melrizo.player.view.display.DisplayFragment;

/** Fills a display fragment's dependencies. */
public interface DisplayInjector {
    void inject(DisplayFragment fragment);
}
