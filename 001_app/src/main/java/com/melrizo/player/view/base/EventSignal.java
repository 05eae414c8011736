package com.melrizo.player.view.base;

import androidx.lifecycle.MutableLiveData;

/** A signal with no value: observers hear each call(), on the main thread. */
public class EventSignal extends MutableLiveData<Void> {

    public void call() {
        // Must be called on the main thread. Each call notifies active observers, though the value
        // stays null.
        setValue(null);
    }
}
