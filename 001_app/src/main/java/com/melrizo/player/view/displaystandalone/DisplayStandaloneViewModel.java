package com.melrizo.player.view.displaystandalone;

import M5.r;

import wiring.StringIds;

import P5.b;

import app.slide.PlaylistRequest;
import app.slide.SlideDataRequest;

import android.content.Context;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.lifecycle.q;

import com.melrizo.player.view.base.BaseViewModel;
import com.melrizo.player.view.base.ViewModelContract;

import core.CoreDependencies;

import java.util.concurrent.TimeUnit;

/**
 * Loads standalone slide data and, while the load reports an error, keeps retrying on a fixed
 * delay until the view model is destroyed.
 */
public class DisplayStandaloneViewModel extends BaseViewModel<ViewModelContract> {

    public final q slideLiveData = new q();
    public final ObservableBoolean showError = new ObservableBoolean();
    public final ObservableField errorMessage = new ObservableField();

    private b timerSubscription;
    private b slideSubscription;
    /**
     * Set by E() and cleared by create(); callbacks that arrive after E() check it and drop their
     * results.
     */
    private boolean isDestroyed;

    public DisplayStandaloneViewModel(Context context, CoreDependencies coreDependencies) {
        super(context, coreDependencies);
    }

    private void applySlideData(DisplayStandaloneSlideData slideData) {
        // An error takes precedence over a slide. When both are null, nothing changes and no retry
        // is scheduled.
        if (slideData.error != null) {
            showError.i(true);

            Exception error = slideData.error;
            if (error instanceof DisplayStandaloneSlideData.NoSDCard) {
                errorMessage.i(context.getString(StringIds.noSdCard));
            } else if (error instanceof DisplayStandaloneSlideData.MultipleSDCard) {
                errorMessage.i(context.getString(StringIds.multipleSdCards));
            } else if (error instanceof DisplayStandaloneSlideData.FileNotFound) {
                errorMessage.i(context.getString(StringIds.fileNotFound));
            } else {
                // Error types not listed here still show the error state, with an empty message.
                errorMessage.i("");
            }
            // Only errors schedule a retry; a successful slide stops the retry loop.
            scheduleTimer();
        } else if (slideData.slide != null) {
            showError.i(false);
            slideLiveData.l(slideData.slide);
        }
    }

    private void handleSlideData(DisplayStandaloneSlideData slideData) {
        if (!isDestroyed) {
            applySlideData(slideData);
        }
    }

    private void onRefreshTick(Long tick) {
        if (!isDestroyed) {
            loadSlideData();
        }
    }

    private void loadSlideData() {
        // Cancelling first means only one load or retry chain is active at a time, so a late
        // result from an older load cannot overwrite a newer one.
        cancelSubscriptions();
        slideSubscription = new SlideDataRequest().load()
                .F(PlaylistRequest.subscribeScheduler())
                .v(PlaylistRequest.observeScheduler())
                .C(slideData -> handleSlideData((DisplayStandaloneSlideData) slideData));
    }

    // Retries loading the slide data after a short delay
    private void scheduleTimer() {
        // Any pending timer is disposed first, so repeated errors never stack up parallel retries.
        b disposable = timerSubscription;
        if (disposable != null) {
            disposable.h();
        }
        // Each retry waits 4000 ms, then calls loadSlideData, which again cancels both
        // subscriptions before it loads.
        timerSubscription = r.I(4000L, TimeUnit.MILLISECONDS)
                .v(PlaylistRequest.observeScheduler())
                .C(tick -> onRefreshTick((Long) tick));
    }

    private void cancelSubscriptions() {
        b disposable = slideSubscription;
        if (disposable != null) {
            disposable.h();
            slideSubscription = null;
        }
        b disposable2 = timerSubscription;
        if (disposable2 != null) {
            disposable2.h();
            timerSubscription = null;
        }
    }

    @Override
    protected void E() {
        super.E();
        // The flag is set before disposal so that a callback already queued on the observe
        // scheduler is ignored.
        isDestroyed = true;
        cancelSubscriptions();
    }

    public void reload() {
        loadSlideData();
    }

    @Override
    public void create() {
        super.create();
        isDestroyed = false;
        loadSlideData();
    }
}
