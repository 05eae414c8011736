/*
 * Plays the standalone slideshow. The view model's slide list arrives through slideLiveData, and
 * each new list restarts from the first slide. A main-thread handler advances by posting showNext
 * after each slide's duration. play and showNext share the list and index, and onDestroyView
 * cancels the pending advance before destroying the view model.
 */
package com.melrizo.player.view.displaystandalone;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melrizo.player.App;
import com.melrizo.player.util.AppLog;
import com.melrizo.player.view.slide.data.SlideData;

import databinding.FragmentDisplayStandaloneBinding;

import java.util.List;

import player.FragmentSwitcher;

/**
 * The standalone (SD-card) slideshow: the card's slides in turn, each for its duration (a video
 * with no max duration until its end), looping; while the card gives an error, its message.
 */
public class DisplayStandaloneFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in one field so removeCallbacks(next) cancels the same Runnable instance that
     * postDelayed queued.
     */
    private final Runnable next = this::showNext;
    private DisplayStandaloneViewModel viewModel;
    private FragmentSwitcher switcher;
    private List<SlideData> slides;
    private int index;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentDisplayStandaloneBinding binding = FragmentDisplayStandaloneBinding.inflate(inflater, container, false);
        switcher = new FragmentSwitcher(getChildFragmentManager(), binding.contentContainer);
        viewModel = new DisplayStandaloneViewModel(requireContext(), App.getInstance().coreDependencies);
        binding.setViewModel(viewModel);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observing with the view's lifecycle owner stops list delivery once the view is
        // destroyed.
        viewModel.slideLiveData.observe(getViewLifecycleOwner(), this::play);
        viewModel.create();
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(next);
        viewModel.destroy();
        super.onDestroyView();
    }

    private void play(List<SlideData> slides) {
        this.slides = slides;
        // Starts at -1 so the first showNext lands on 0: (-1 + 1) % size = 0.
        index = -1;
        showNext();
    }

    /** Shows the next slide (after the last, the first); a slide with no duration shows until it ends. */
    void showNext() {
        // Cancels any pending advance first, so a new list arriving mid-slide cannot leave two
        // timers running.
        handler.removeCallbacks(next);
        // Wraps around: with 3 slides, index 2 gives (2 + 1) % 3 = 0.
        index = (index + 1) % slides.size();
        SlideData slide = slides.get(index);
        AppLog.info("DisplayStandaloneFragment::slide " + (index + 1) + "/" + slides.size() + " " + slide.getName());
        switcher.show(slide, index, slides.size());
        // A zero or negative duration posts no timer, so nothing here advances past that slide.
        if (slide.getDuration() > 0) {
            handler.postDelayed(next, slide.getDuration());
        }
    }
}
