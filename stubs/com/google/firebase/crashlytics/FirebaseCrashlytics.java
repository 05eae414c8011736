// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), an outside crash
// report service. It has only the members the app calls, with the real class and member names;
// a recorded exception goes to the log instead of to the service.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    /**
     * Needs no FirebaseApp; the real one throws when Firebase is not initialized.
     */
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w("Crashlytics", "recordException", throwable);
    }
}
