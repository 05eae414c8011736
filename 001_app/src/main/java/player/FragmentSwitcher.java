/*
 * Keeps at most one slide fragment in a container: create maps the slide's runtime type to a new
 * fragment, show swaps it in synchronously and remembers it as current, and clear removes it. Both
 * show and clear skip the transaction once the manager has saved its state, because a commit after
 * that point would throw; in that case show keeps the previous fragment as current and returns it.
 */
package player;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.slide.fragment.BlankSlideFragment;
import app.slide.fragment.ErrorSlideFragment;
import app.slide.fragment.ImageSlideFragment;
import app.slide.fragment.NativeWebSlideFragment;
import app.slide.fragment.PdfSlideFragment;
import app.slide.fragment.PlayerWebSlideFragment;
import app.slide.fragment.VideoSlideFragment;
import app.slide.fragment.VimeoSlideFragment;
import app.splitscreen.SplitScreenFragment;

import com.melrizo.player.view.slide.data.BlankSlideData;
import com.melrizo.player.view.slide.data.ErrorSlideData;
import com.melrizo.player.view.slide.data.ImageSlideData;
import com.melrizo.player.view.slide.data.NativeWebSlideData;
import com.melrizo.player.view.slide.data.PdfSlideData;
import com.melrizo.player.view.slide.data.SlideData;
import com.melrizo.player.view.slide.data.SplitScreenSlideData;
import com.melrizo.player.view.slide.data.VideoSlideData;
import com.melrizo.player.view.slide.data.VimeoSlideData;
import com.melrizo.player.view.slide.data.WebSlideData;
import com.melrizo.player.view.displaystandalone.StandaloneVideoSlideFragment;
import com.melrizo.player.view.slide.data.StandaloneVideoSlideData;
import com.melrizo.player.vo.SplitScreenAsset;

/**
 * Puts the fragment for a slide's data in the container, in place of the one before: image, PDF,
 * video (also a standalone card's), Vimeo, web (in the system WebView or the player's own), blank
 * or error slide, or a split screen (its zones still download when its files failed); another kind
 * of slide shows as an error slide naming its kind.
 */
public class FragmentSwitcher {
    private final FragmentManager fragmentManager;
    private final ViewGroup container;
    /**
     * The fragment last committed by show; null before the first show and after clear.
     */
    private Fragment current;

    public FragmentSwitcher(FragmentManager fragmentManager, ViewGroup container) {
        this.fragmentManager = fragmentManager;
        this.container = container;
    }

    /**
     * The first matching type wins, so a data object that passes two checks gets the earlier
     * fragment, and moving a check changes which fragment such a slide gets.
     */
    static Fragment create(SlideData slide, int index, int total) {
        if (slide instanceof ImageSlideData) {
            return ImageSlideFragment.newInstance((ImageSlideData) slide, index, total);
        } else if (slide instanceof PdfSlideData) {
            return PdfSlideFragment.newInstance((PdfSlideData) slide, index, total);
        } else if (slide instanceof VideoSlideData) {
            return VideoSlideFragment.newInstance((VideoSlideData) slide, index, total);
        } else if (slide instanceof VimeoSlideData) {
            return VimeoSlideFragment.newInstance((VimeoSlideData) slide, index, total);
        } else if (slide instanceof NativeWebSlideData) {
            return NativeWebSlideFragment.newInstance((NativeWebSlideData) slide, index, total);
        } else if (slide instanceof WebSlideData) {
            return PlayerWebSlideFragment.newInstance((WebSlideData) slide, index, total);
        } else if (slide instanceof StandaloneVideoSlideData) {
            return StandaloneVideoSlideFragment.newInstance((StandaloneVideoSlideData) slide, index, total);
        } else if (slide instanceof BlankSlideData) {
            return BlankSlideFragment.newInstance((BlankSlideData) slide, index, total);
        } else if (slide instanceof SplitScreenSlideData) {
            // A split screen gets an asset built from the slide's asset and device data, plus
            // whether its content failed, in place of the slide data; it gets the index but not
            // the total.
            return SplitScreenFragment.newInstance(new SplitScreenAsset(slide.asset, slide.displayData.deviceData),
                    ((SplitScreenSlideData) slide).content.hasFailed(), index);
        } else if (slide instanceof ErrorSlideData) {
            return ErrorSlideFragment.newInstance((ErrorSlideData) slide, index, total);
        }
        // Any other type falls back to an error slide whose message ends with the data's simple
        // class name.
        ErrorSlideData error = new ErrorSlideData(slide.displayData, slide.asset,
                "Unsupported slide: " + slide.getClass().getSimpleName());
        return ErrorSlideFragment.newInstance(error, index, total);
    }

    /** Shows the slide and returns its fragment. */
    public Fragment show(SlideData slide, int index, int total) {
        // The fragment is created before the state check, so when the state is already saved it is
        // built and then dropped.
        Fragment fragment = create(slide, index, total);
        if (fragmentManager.isStateSaved()) {
            return current;
        }
        // commitNow runs the replace at once, so current and the container agree when show
        // returns.
        fragmentManager.beginTransaction().replace(container.getId(), fragment).commitNow();
        current = fragment;
        return fragment;
    }

    public Fragment getCurrent() {
        return current;
    }

    /** Takes the slide off the screen. */
    public void clear() {
        // When the state is saved, the fragment stays in the container, but current is still
        // cleared, so a later clear will not try to remove it.
        if (current != null && !fragmentManager.isStateSaved()) {
            fragmentManager.beginTransaction().remove(current).commitNow();
        }
        current = null;
    }
}
