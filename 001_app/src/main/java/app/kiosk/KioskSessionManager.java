/*
 * Coordinates kiosk session fragments inside one FrameLayout, tagging each KioskSessionFragment
 * with its session id. A session without a parent is a root session. A chain session records its
 * parent's sid and player tag, and is added or replaced when the parent player plays or is
 * visible. Playing a player pauses what lies beneath it: the parent session's timer for a chain
 * session, or the main player fragment and background music for a root session; stopping reverses
 * this. playerTags records the last played player id, keyed by session id.
 */
package app.kiosk;

import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melrizo.player.view.base.BaseViewModelFragment;
import com.melrizo.player.vo.KioskPlayer;
import com.melrizo.player.vo.KioskSession;

import app.backgroundmusic.BackgroundMusicManager;
import app.navigation.FragmentNavigator;

import java.util.HashMap;

public class KioskSessionManager {
    private final FrameLayout container;
    private final FragmentManager fragmentManager;
    private final BackgroundMusicManager backgroundMusicManager;
    private final HashMap<String, String> playerTags = new HashMap<>();

    public KioskSessionManager(@NonNull BackgroundMusicManager backgroundMusicManager, @NonNull FragmentManager fragmentManager, FrameLayout container) {
        this.backgroundMusicManager = backgroundMusicManager;
        this.fragmentManager = fragmentManager;
        this.container = container;
    }

    /**
     * Adds a session fragment only when none has the sid tag yet, so a chain session returned by
     * repeated plays is added only once.
     */
    private void addSessionFragment(KioskSession session) {
        KioskSessionFragment fragment = findFragment(session.sid);
        if (fragment == null) {
            fragment = KioskSessionFragment.newInstance(session);
            FragmentNavigator.addFragment(fragmentManager, fragment, session.sid, container.getId());
        }
    }

    /**
     * Only KioskSessionFragment instances are removed; other fragments in the manager, such as the
     * one tagged MainPlayerTag, stay.
     */
    private void removeAllFragments() {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof KioskSessionFragment) {
                FragmentNavigator.removeFragment(fragmentManager, fragment);
            }
        }
    }

    @Nullable
    private KioskSessionFragment findFragment(String sid) {
        if (sid != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(sid);
            return fragment instanceof KioskSessionFragment ? (KioskSessionFragment) fragment : null;
        } else {
            return null;
        }
    }

    /**
     * For a chain session, playing true pauses the parent session's timer and false restarts it.
     * For a root session or null, the fragment tagged MainPlayerTag gets the state and background
     * music is suspended while playing; for example, stopAll passes null and false, which
     * un-suspends the music.
     */
    private void applyPlayingState(KioskSession session, boolean playing) {
        if (session != null && session.parentSid != null && session.parentPlayerTag != null) {
            KioskSessionFragment fragment = findFragment(session.parentSid);
            if (fragment != null) {
                fragment.setPlaybackPaused(session.parentPlayerTag, playing);
            }
        } else {
            Fragment fragment = fragmentManager.findFragmentByTag("MainPlayerTag");
            if (fragment instanceof BaseViewModelFragment) {
                ((BaseViewModelFragment) fragment).updateState(playing, false);
            }

            backgroundMusicManager.setSuspended(playing);
        }
    }


    /**
     * Without a parent, any existing fragment for the sid is replaced by a new one. With a parent,
     * the session is linked to the parent's sid and player tag, and its fragment is replaced only
     * when the parent player is visible; otherwise the parent fragment just keeps the new session
     * for a later play. Empty sids are ignored.
     */
    public void showSession(@Nullable KioskPlayer parent, @NonNull KioskSession session) {
        String childSid = session.sid;
        if (TextUtils.isEmpty(childSid)) return;
        if (parent == null) {
            removeSessionFragment(session);
            FragmentNavigator.addFragment(fragmentManager, KioskSessionFragment.newInstance(session), childSid, container.getId());
        } else {
            String parentSid = parent.sid;
            session.parentSid = parentSid;
            session.parentPlayerTag = parent.getFragmentTag();

            KioskSessionFragment parentFragment = findFragment(parentSid);
            boolean launchChainPlayer = false;
            if (parentFragment != null) {
                launchChainPlayer = parentFragment.updateSession(parent, session);
            }
            if(launchChainPlayer) {
                //launch a new chain player and replace the existing one
                removeSessionFragment(session);
                FragmentNavigator.addFragment(fragmentManager, KioskSessionFragment.newInstance(session), childSid, container.getId());
            }
        }
    }

    /**
     * Dismisses the player in the session with this sid, releases whatever that session paused,
     * and removes the given chain session's fragment if one is passed.
     */
    public void stopPlayer(String sid, KioskPlayer player, KioskSession session) {
        KioskSessionFragment fragment = findFragment(sid);
        if (fragment != null) {
            fragment.dismissPlayer(player);
            applyPlayingState(fragment.getSession(), false);
        }
        if (session != null) {
            removeSessionFragment(session);
        }
    }

    public String getPlayerTag(String sid) {
        return playerTags.get(sid);
    }

    /**
     * Chain sessions (those with a parentSid) are removed, while root sessions only dismiss their
     * visible players so their preloaded fragments stay; the main player state and music are
     * released at the end.
     */
    public void stopAll() {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof KioskSessionFragment) {
                KioskSessionFragment sessionFragment = (KioskSessionFragment) fragment;
                if (sessionFragment.getSession().parentSid != null) {
                    FragmentNavigator.removeFragment(fragmentManager, fragment);
                } else {
                    sessionFragment.dismissVisiblePlayers();
                }
            }
        }

        applyPlayingState(null, false);
    }

    public void removeSessionFragment(KioskSession session) {
        KioskSessionFragment fragment = findFragment(session.sid);
        if (fragment != null) {
            FragmentNavigator.removeFragment(fragmentManager, fragment);
        }
    }

    /**
     * Only code 0 marks the session as playing; an intent launch (1) or a failure (-1) leaves the
     * playing state alone. A session returned by the fragment is added as its own fragment, and it
     * is not added twice if it already exists.
     */
    public void playPlayer(String sid, KioskPlayer kioskPlayer) {
        KioskSessionFragment fragment = findFragment(sid);
        if (fragment != null) {
            PlayResult result = fragment.playPlayer(kioskPlayer);
            if (result.code == 0) {
                KioskSession session = fragment.getSession();
                if (session != null) {
                    playerTags.put(session.id, kioskPlayer.id);
                }
                applyPlayingState(session, true);
            }

            if (result.session != null) {
                addSessionFragment(result.session);
            }
        }
    }

    /**
     * Removes every session fragment and forgets the recorded player ids.
     */
    public void clear() {
        removeAllFragments();
        playerTags.clear();
    }
}
