// Stand-in for Firebase Crashlytics, a Google service that is not to be had here: it logs the
// breadcrumbs, exceptions and user ID that it is given.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i("Crashlytics", message);
    }

    public void recordException(Throwable throwable) {
        Log.w("Crashlytics", "recorded", throwable);
    }

    public void setUserId(String id) {
        Log.i("Crashlytics", "user: " + id);
    }
}
