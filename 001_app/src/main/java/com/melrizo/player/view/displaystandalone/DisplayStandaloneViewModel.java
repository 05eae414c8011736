/*
 * Loads standalone slides off the main thread and either publishes them to slideLiveData or shows
 * a localized error and retries. create() starts the first load, and reload() can start one at any
 * time. Each load first disposes any pending load and retry timer, so at most one of each is live.
 * An error result turns on showError, picks a message by error subclass and arms a 4000 ms timer
 * whose tick loads again. A result with slides clears the error flag and posts the list.
 */
package com.melrizo.player.view.displaystandalone;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import app.slide.StandaloneSlideLoader;

import android.content.Context;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;

import com.melrizo.player.R;

import com.melrizo.player.view.base.BaseViewModel;
import com.melrizo.player.view.base.ViewModelContract;
import com.melrizo.player.view.slide.data.SlideData;

import core.CoreDependencies;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DisplayStandaloneViewModel extends BaseViewModel<ViewModelContract> {

    public final MutableLiveData<List<SlideData>> slideLiveData = new MutableLiveData<>();
    public final ObservableBoolean showError = new ObservableBoolean();
    public final ObservableField errorMessage = new ObservableField();

    private Disposable timerSubscription;
    private Disposable slideSubscription;
    /**
     * Set by destroy() and cleared by create(); callbacks that arrive after destroy() check it and drop their
     * results.
     */
    private boolean isDestroyed;

    public DisplayStandaloneViewModel(Context context, CoreDependencies coreDependencies) {
        super(context, coreDependencies);
    }

    /**
     * The error is checked first, so a result carrying both an error and slides only shows the
     * error. A result with neither changes nothing and schedules no retry, so loading stops until
     * reload() or create().
     */
    private void applySlideData(DisplayStandaloneSlideData slideData) {
        if (slideData.error != null) {
            showError.set(true);

            Exception error = slideData.error;
            if (error instanceof DisplayStandaloneSlideData.NoSDCard) {
                errorMessage.set(context.getString(R.string.standalone_no_sd_card));
            } else if (error instanceof DisplayStandaloneSlideData.MultipleSDCard) {
                errorMessage.set(context.getString(R.string.standalone_multiple_sd_cards));
            } else if (error instanceof DisplayStandaloneSlideData.FileNotFound) {
                errorMessage.set(context.getString(R.string.standalone_file_not_found));
            } else {
                // Any other error type still shows the error state, but with an empty message.
                errorMessage.set("");
            }
            // Only failures schedule a retry; a successful load is never refreshed by the timer.
            scheduleTimer();
        } else if (slideData.slides != null) {
            showError.set(false);
            slideLiveData.setValue(slideData.slides);
        }
    }

    private void handleSlideData(DisplayStandaloneSlideData slideData) {
        if (!isDestroyed) {
            applySlideData(slideData);
        }
    }

    /**
     * The tick value is ignored; it only triggers a new load unless destroy() has run.
     */
    private void onRefreshTick(Long tick) {
        if (!isDestroyed) {
            loadSlideData();
        }
    }

    private void loadSlideData() {
        // Disposing here stops a reload() made during the 4 s wait from overlapping with the
        // timer-driven load.
        cancelSubscriptions();
        // The loader runs on the io scheduler and delivers on the main scheduler, where
        // LiveData.setValue must be called.
        slideSubscription = new StandaloneSlideLoader().createSource()
                .subscribeOn(coreDependencies.ioScheduler())
                .observeOn(coreDependencies.mainScheduler())
                .subscribe(this::handleSlideData);
    }

    // Retries loading the slide data after a short delay
    private void scheduleTimer() {
        // Keeps a single retry pending when errors arrive back to back.
        if (timerSubscription != null) {
            timerSubscription.dispose();
        }
        timerSubscription = Single.timer(4000L, TimeUnit.MILLISECONDS)
                .observeOn(coreDependencies.mainScheduler())
                .subscribe(this::onRefreshTick);
    }

    private void cancelSubscriptions() {
        if (slideSubscription != null) {
            slideSubscription.dispose();
            slideSubscription = null;
        }
        if (timerSubscription != null) {
            timerSubscription.dispose();
            timerSubscription = null;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        isDestroyed = true;
        cancelSubscriptions();
    }

    public void reload() {
        loadSlideData();
    }

    @Override
    public void create() {
        super.create();
        // Cleared before loading so a view model created again after destroy() accepts results.
        isDestroyed = false;
        loadSlideData();
    }
}
