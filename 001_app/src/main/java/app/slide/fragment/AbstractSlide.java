package app.slide.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.device.AppPreferences;
import app.schedulers.SchedulerProvider;

import com.melrizo.player.App;
import com.melrizo.player.view.main.MainActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;

import player.SlidePlayer;
import player.SplitScreenParentFragment;

/**
 * One slide on screen: its data and place in the list come as arguments, its layout is inflated
 * into {@link #container}, and its display (the parent fragment) says whether playback runs.
 */
public abstract class AbstractSlide<DATA> extends Fragment implements SlidePlayer {
    private static final String DATA_KEY = "SLIDE_DATA";
    private static final String INDEX_KEY = "SLIDE_INDEX";
    private static final String TOTAL_KEY = "SLIDE_TOTAL";

    protected DATA slideData;
    protected int slideIndex;
    protected int totalSlides;
    protected ViewGroup container;
    /** True from onResume to onPause: the slide is the one on screen. */
    protected boolean isSlideActive;
    protected final SchedulerProvider schedulerProvider = AndroidSchedulers::mainThread;
    /** The app's settings (debug mode, simulated touch, gestures for media ...). */
    protected final AppPreferences config = App.getInstance().appPreferences;
    /** The activity the slide is shown in, while attached to it. */
    protected MainActivity activity;

    protected static Bundle createArguments(Object slideData, int slideIndex, int totalSlides) {
        Bundle args = new Bundle();
        args.putSerializable(DATA_KEY, (Serializable) slideData);
        args.putInt(INDEX_KEY, slideIndex);
        args.putInt(TOTAL_KEY, totalSlides);
        return args;
    }

    protected abstract int getLayoutId();

    protected abstract void bindViews(View parent);

    public abstract boolean shouldIntercept();

    public DATA getSlideData() {
        return slideData;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slideData = (DATA) requireArguments().getSerializable(DATA_KEY);
        slideIndex = requireArguments().getInt(INDEX_KEY);
        totalSlides = requireArguments().getInt(TOTAL_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = (ViewGroup) inflater.inflate(getLayoutId(), parent, false);
        bindViews(container);
        return container;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = context instanceof MainActivity ? (MainActivity) context : null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        isSlideActive = true;
    }

    @Override
    public void onPause() {
        isSlideActive = false;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        container = null;
    }

    /** The slide (isSlideVisible) or its display (isVisible) was shown or hidden. */
    public void onVisibilityChanged(boolean isVisible, boolean isSlideVisible) {
    }

    /** Milliseconds before the slide shows; the switcher shows each slide when it makes it, so 0. */
    protected long getElapsedMillis() {
        return 0;
    }

    protected boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** Called before the slide's content is (re)applied; nothing to prepare by default. */
    protected void prepareContent() {
    }

    /** Milliseconds of the slide played so far, when the slide keeps its own time; else null. */
    protected Long getPlaybackMillis() {
        return null;
    }

    /** True while the display plays (not paused); a slide outside a display always plays. */
    protected boolean isPlaybackActive() {
        Fragment parent = getParentFragment();
        return !(parent instanceof SplitScreenParentFragment) || ((SplitScreenParentFragment) parent).isRunning();
    }

    /** The slide may go on from where it was when it plays next; by default it may. */
    protected boolean canResume() {
        return true;
    }

    /** The slide plays its media without sound; slides play theirs. */
    protected boolean isMuted() {
        return false;
    }

    /** The slide asks its display to skip to the next slide (skip true). */
    protected void skipMedia(boolean skip) {
        Fragment parent = getParentFragment();
        if (skip && parent instanceof SplitScreenParentFragment) {
            ((SplitScreenParentFragment) parent).dispatchEvent(false, false);
        }
    }

    /**
     * The display pauses (isPause) or resumes the slide. True when the slide keeps its own timing
     * and has handled it; by default a slide has none.
     */
    @Override
    public boolean setPaused(boolean isPause, boolean isVisible) {
        return false;
    }
}
