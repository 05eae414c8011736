package app.navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Adds, replaces and removes fragments; each change is carried out on the main thread's next turn,
 * after the caller has noted what it changed (a player's container view, a session's sid).
 */
public final class FragmentNavigator {

    private FragmentNavigator() {
    }

    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, String tag, int containerId) {
        // commitAllowingStateLoss lets the change go ahead after the state is saved, at the risk
        // of its loss on restore.
        fragmentManager.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }

    public static void replace(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        // Removes every fragment in that container before adding this one.
        fragmentManager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    public static void removeFragment(FragmentManager fragmentManager, Fragment fragment) {
        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }
}
