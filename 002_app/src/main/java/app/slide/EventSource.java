/*
 * Bridges a PublishSubject to one listener, moving each event onto the given scheduler.
 */
package app.slide;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

/**
 * Carries a loader's progress events to a listener on the given scheduler, until released.
 */
public class EventSource {

    public interface Listener {
        void onProgress(SlideProgressEvent event);
    }

    private final PublishSubject<SlideProgressEvent> events = PublishSubject.create();
    private final Disposable subscription;

    public EventSource(Scheduler scheduler, Listener listener) {
        // Subscribed in the constructor, so nothing pushed afterwards is missed.
        subscription = events.observeOn(scheduler).subscribe(listener::onProgress);
    }

    public PublishSubject getEvents() {
        return events;
    }

    public void release() {
        // After this, events pushed into the subject reach no listener.
        subscription.dispose();
    }
}
