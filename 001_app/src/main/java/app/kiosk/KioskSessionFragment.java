/*
 * Shows one kiosk session. Each content player in the session gets its own child FrameLayout in
 * the binding's container, and a KioskPlayerFragment lives in that layout; both are found through
 * the player's fragment tag via the playerViews map. Preloaded players are added hidden once the
 * view exists. playPlayer either launches an external activity for intent players or makes a
 * content player visible. Container visibility is the state that the timer, resume, dismiss and
 * chain-session logic all read. One shared timer, restarted on each play, calls the player
 * fragment's openSessionPlayer after the player's duration; onPause cancels it and onResume
 * restarts it for visible players.
 */
package app.kiosk;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.navigation.FragmentNavigator;

import com.melrizo.player.App;
import com.melrizo.player.R;
import com.melrizo.player.databinding.KioskSessionFragmentBinding;
import com.melrizo.player.view.kioskplayer.KioskPlayerFragment;
import com.melrizo.player.vo.KioskPlayer;
import com.melrizo.player.vo.KioskSession;
import com.melrizo.player.vo.UserExitType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class KioskSessionFragment extends Fragment {
    /**
     * Single pending timer for the whole session; every start disposes the previous one, so only
     * the most recently started player's timeout can fire.
     */
    private Disposable timerDisposable;
    private KioskSession session;
    private KioskSessionFragmentBinding binding;
    /**
     * Set by onPause so that onResume restarts timers only after a real pause, not on the first
     * resume after creation.
     */
    private boolean isPaused;
    /**
     * Wall-clock time of the last startTimer call, used by replayIfDelayElapsed to drop repeat
     * requests that arrive within 2000 ms.
     */
    private long lastPlayTime;
    // player fragment tag -> container view id
    private final Map<String, Integer> playerViews = new HashMap<>();

    /**
     * Binds the player to the session id, then creates a hidden fragment only for content players
     * flagged preload whose tag has no fragment yet, so preloading twice adds nothing.
     */
    private void preloadPlayer(String sid, KioskPlayer player) {
        player.bindData(sid);
        if (player.isContent() && player.preload) {
            //create automatically when preload==true
            String tag = player.getFragmentTag();
            if (tag != null) {
                Fragment fragment = findPlayerFragment(tag);
                if (fragment == null) {
                    addPlayerFragment(KioskPlayerFragment.newInstance(player), tag, false);
                }
            }
        }
    }

    /**
     * Session args may be null or empty, in which case nothing is preloaded.
     */
    private void preloadAll() {
        String sid = session.sid;
        if (session.args != null && !session.args.isEmpty()) {
            for (KioskPlayer player : session.args) {
                preloadPlayer(sid, player);
            }
        }
    }

    /**
     * Needs the binding's container, so it must run after onCreateView; it returns without adding
     * anything once the fragment has no context.
     */
    private void addPlayerFragment(final Fragment fragment, final String tag, boolean visible) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // A fresh view id gives each player its own container, so several player fragments can sit
        // in the same binding container without id clashes. The id is stored under the tag so that
        // findPlayerView can find it later.
        final int id = View.generateViewId();
        FrameLayout child = new FrameLayout(context);
        child.setId(id);
        child.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        binding.container.addView(child, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The child fragment goes into the new FrameLayout by its id; visible is false for
        // preloads and true when playContent creates a player on demand.
        FragmentNavigator.addFragment(getChildFragmentManager(), fragment, tag, child.getId());
        playerViews.put(tag, id);
    }

    /**
     * Returns null in every case so callers can write timerDisposable =
     * disposeTimer(timerDisposable) and drop the reference in one step.
     */
    private Disposable disposeTimer(Disposable disposable) {
        if (disposable != null) {
            disposable.dispose();
        }
        return null;
    }

    /**
     * Restarts the timer for each visible player found; because startTimer disposes the previous
     * timer, only the last visible player reached in the map's iteration order keeps a running
     * timer.
     */
    private void resumeVisiblePlayers() {
        for (Map.Entry<String, Integer> entry : playerViews.entrySet()) {
            String tag = entry.getKey();
            KioskPlayerFragment fragment = findPlayerFragment(tag);
            View view = findPlayerView(tag);
            if (fragment != null && view != null && view.getVisibility() == View.VISIBLE) {
                startTimer(fragment.getKioskPlayer());
            }
        }
    }


    public static KioskSessionFragment newInstance(KioskSession session) {
        Bundle args = new Bundle();
        args.putSerializable("KIOSK_SESSION_KEY", session);
        KioskSessionFragment fragment = new KioskSessionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when no child fragment has the tag or when the fragment found is of another
     * type.
     */
    @Nullable
    private KioskPlayerFragment findPlayerFragment(String tag) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        return fragment instanceof KioskPlayerFragment ? (KioskPlayerFragment) fragment : null;
    }

    @Nullable
    private View findPlayerView(String tag) {
        // A null tag maps to no view; otherwise the id stored by addPlayerFragment is looked up in
        // the container, which gives null once removePlayerView has dropped the tag.
        if (tag == null) {
            return null;
        }
        Integer id = playerViews.get(tag);
        return (id != null ? binding.container.findViewById(id) : null);
    }

    /**
     * Timer callback on the main thread. It hands control back to the player fragment's
     * openSessionPlayer when the duration ends; the tick value is not used, and nothing happens if
     * the fragment is gone.
     */
    private void onDelayedStop(KioskPlayer player, Long tick) {
        String tag = player.getFragmentTag();
        KioskPlayerFragment fragment = findPlayerFragment(tag);
        if (fragment != null) {
            fragment.openSessionPlayer();
        }
    }

    /**
     * Starts the package's launcher activity only when the package manager returns a launch intent
     * that resolves; duration is passed on to the user-exit record.
     */
    private void launchThirdPartyApp(String packageName, int duration) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        Intent appIntent = pm.getLaunchIntentForPackage(packageName);
        if (appIntent != null) {
            if (appIntent.resolveActivity(App.getInstance().getPackageManager()) != null) {
                startExternalActivity(appIntent, duration);
            }
        }
    }

    /**
     * Parses player.url as an intent: URI. If it resolves to an activity, that activity is
     * started; otherwise a package named in the intent is started by its launcher activity. Parse
     * failures are swallowed, so a malformed URL does nothing.
     */
    private void launchIntentUrl(KioskPlayer player) {
        if (TextUtils.isEmpty(player.url)) {
            return;
        }

        try {
            Intent intent = Intent.parseUri(player.url, Intent.URI_INTENT_SCHEME);
            if (intent != null) {
                if (intent.resolveActivity(App.getInstance().getPackageManager()) != null) {
                    startExternalActivity(intent, (int) player.duration);
                } else if (!TextUtils.isEmpty(intent.getPackage())) {
                    launchThirdPartyApp(intent.getPackage(), (int) player.duration);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void startExternalActivity(Intent intent, int duration) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The exit is recorded with its type and duration before control leaves for the other app.
        App.getInstance().userExitManager.setUserExit(UserExitType.START_3RD_PARTY, duration);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Removes the child fragment and then its FrameLayout; removePlayerView also forgets the tag,
     * so later lookups for it return null.
     */
    private void removePlayerFragment(View containerView, Fragment fragment) {
        FragmentNavigator.removeFragment(getChildFragmentManager(), fragment);
        binding.container.removeView(containerView);
    }

    private void removePlayerView(View containerView, Fragment fragment, String tag) {
        removePlayerFragment(containerView, fragment);
        playerViews.remove(tag);
    }

    /**
     * Code 0 means the player is shown. An existing preloaded fragment is made visible and its
     * kioskSession is returned so the manager can add it as a chain session; otherwise a new
     * visible fragment is added, with no session yet. Code -1 means the player has no fragment
     * tag.
     */
    private PlayResult playContent(KioskPlayer player) {
        String tag = player.getFragmentTag();
        KioskPlayerFragment fragment = findPlayerFragment(tag);
        View view = findPlayerView(tag);

        if (fragment != null && view != null) {
            view.setVisibility(View.VISIBLE);
            fragment.showPlayer(player);
            return new PlayResult(0, fragment.kioskSession);
        } else if (tag != null) {
            addPlayerFragment(KioskPlayerFragment.newInstance(player), tag, true);
            return new PlayResult(0, null);
        } else {
            return new PlayResult(-1, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any pending timeout so it cannot fire while paused; onResume restarts it for
        // visible players.
        timerDisposable = disposeTimer(timerDisposable);
        isPaused = true;
    }

    /**
     * Gives the player's fragment the new child session and reports whether the player is visible
     * right now; the manager replaces the chain session fragment only when this returns true. It
     * returns false if the player has no fragment or container here.
     */
    public boolean updateSession(KioskPlayer player, KioskSession newSession) {
        boolean launchChainPlayer = false;
        String playerTag = player.getFragmentTag();
        KioskPlayerFragment fragment = findPlayerFragment(playerTag);
        View view = findPlayerView(playerTag);
        if (fragment != null && view != null) {
            fragment.setKioskSession(newSession);
            launchChainPlayer = view.getVisibility() == View.VISIBLE;
        }
        return launchChainPlayer;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the first resume, because isPaused is true only after onPause.
        if (isPaused) {
            resumeVisiblePlayers();
        }
        isPaused = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Preloading here, after onCreateView has set binding, is what lets addPlayerFragment use
        // the container.
        preloadAll();
    }

    /**
     * Visible players are collected first and dismissed in a second loop, because dismissPlayer
     * can remove entries from playerViews, and removing from a HashMap while iterating its entry
     * set throws ConcurrentModificationException.
     */
    public void dismissVisiblePlayers() {
        List<KioskPlayer> removedPlayers = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : playerViews.entrySet()) {
            String tag = entry.getKey();
            KioskPlayerFragment fragment = findPlayerFragment(tag);
            View view = findPlayerView(tag);
            if (fragment != null && view != null && view.getVisibility() == View.VISIBLE) {
                removedPlayers.add(fragment.getKioskPlayer());
            }
        }
        for (KioskPlayer removedPlayer : removedPlayers) {
            dismissPlayer(removedPlayer);
        }
    }

    /**
     * Preloaded players are hidden and their content dismissed, so playContent can show the same
     * fragment again. Other players lose their fragment, container and map entry, so the next play
     * creates them anew.
     */
    public void dismissPlayer(KioskPlayer kioskPlayer) {
        String tag = kioskPlayer.getFragmentTag();
        KioskPlayerFragment fragment = findPlayerFragment(tag);
        View view = findPlayerView(tag);

        if (fragment != null && view != null) {
            if (kioskPlayer.preload) {
                view.setVisibility(View.INVISIBLE);
                fragment.dismissContent();
            } else {//fully remove from backstack and container view
                removePlayerView(view, fragment, tag);
            }
        }
    }

    public KioskSession getSession() {
        return session;
    }

    /**
     * Cancels the shared timer when paused and otherwise restarts it with this player's duration.
     * The manager calls this on a parent session with paused true while a chain session plays, and
     * with false when it stops.
     */
    public void setPlaybackPaused(String playerTag, boolean paused) {
        KioskPlayerFragment fragment = findPlayerFragment(playerTag);
        if (fragment != null) {
            fragment.setNavigationEnabled(paused, false);

            //clear or restart the timer
            KioskPlayer kioskPlayer = fragment.getKioskPlayer();
            if (paused) {
                timerDisposable = disposeTimer(timerDisposable);
            } else {
                startTimer(kioskPlayer);
            }
        }
    }

    public boolean isPlayerVisible(KioskPlayer kioskPlayer) {
        View view = findPlayerView(kioskPlayer.getFragmentTag());
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Example: with the timer started at 10000 ms, a call at 11500 ms is dropped (1500 < 2000),
     * while a call at 12000 ms restarts the timer.
     */
    public void replayIfDelayElapsed(KioskPlayer kioskPlayer) {
        // ignore calls within 2 seconds of the last timer start
        long now = System.currentTimeMillis();
        if (now - lastPlayTime < 2000) return;

        startTimer(kioskPlayer);
    }

    /**
     * The session's own copy of the player is looked up and bound with the session id and the
     * passed player before use. Code 1 means an intent was launched, 0 comes from playContent, and
     * -1 means the session has no such player or it is neither an intent nor a content player.
     */
    public PlayResult playPlayer(KioskPlayer kioskPlayer) {
        KioskPlayer sessionPlayer = session.getKioskPlayer(kioskPlayer);
        if (sessionPlayer != null) {
            sessionPlayer.bindData(session.sid, kioskPlayer);
            if (sessionPlayer.isIntent()) {
                launchIntentUrl(sessionPlayer);
                return new PlayResult(1, null);
            } else if (sessionPlayer.isContent()) {
                return playContent(sessionPlayer);
            }
        }
        return new PlayResult(-1, null);
    }

    /**
     * The start time is stored before the old timer is disposed, so replayIfDelayElapsed measures
     * from this call; duration is cast to int and read as seconds.
     */
    public void startTimer(KioskPlayer kioskPlayer) {
        int durationSeconds = (int) kioskPlayer.duration;
        lastPlayTime = System.currentTimeMillis();
        timerDisposable = disposeTimer(timerDisposable);
        // Fires once after durationSeconds and handles the tick on the main thread.
        timerDisposable = Single.timer(durationSeconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> onDelayedStop(kioskPlayer, tick));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        // The session is read back from the arguments filled by newInstance; requireArguments
        // throws if the fragment was created without them.
        session = (KioskSession) args.getSerializable("KIOSK_SESSION_KEY");
        isPaused = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding's container is the parent of every player FrameLayout that addPlayerFragment
        // creates.
        binding = DataBindingUtil.inflate(inflater, R.layout.kiosk_session_fragment, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        return binding.getRoot();
    }
}
