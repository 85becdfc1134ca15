/*
 * Sends app diagnostics to Firebase. Tag-and-message lines go to the Crashlytics log, exceptions
 * go to Crashlytics as non-fatal reports, and named events with a Bundle go to Analytics. The
 * static methods need no instance. The instance methods also tag both services with the stored
 * account id and gate Logcat output.
 */
package com.vallerex.otp.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AppLogger {
    private final AppPreferences prefs;
    private final FirebaseCrashlytics crashlytics;
    private final FirebaseAnalytics analytics;

    public AppLogger(Context context) {
        prefs = new AppPreferences(context);
        crashlytics = FirebaseCrashlytics.getInstance();
        analytics = FirebaseAnalytics.getInstance(context);
        // The account id is read once here, so a later change only reaches Firebase through
        // another setUser call.
        setUser();

    }

    public static void logInfo(String tag, String message) {
        FirebaseCrashlytics.getInstance().log(tag + " : " + message);
    }

    public static void logMessage(String tag, String message) {
        FirebaseCrashlytics.getInstance().log(tag + " : " + message);
    }

    /**
     * Only the exception is sent; tag and message are dropped, and a null exception records
     * nothing.
     */
    public static void logException(String tag, String message, Exception e) {
        if (e != null) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public void logDebug(String tag, String message) {
        if (isDebugLogging()) {
            Log.d(tag, message);
        }
        FirebaseCrashlytics.getInstance().log(tag + " : " + message);
    }

    public void logEvent(String type, Bundle bundle) {
        analytics.logEvent(type, bundle);
    }

    public void logError(String tag, String reason, Exception e) {
        if (e != null) {
            FirebaseCrashlytics.getInstance().recordException(e);
            if (isDebugLogging()) {
                Log.e(tag, e.toString());
            }
        }
    }

    public void setUser() {
        analytics.setUserId(prefs.getAccountId());
        crashlytics.setUserId(prefs.getAccountId());
    }

    /**
     * Returns false, so Log.d and Log.e stay off and output goes only to Crashlytics.
     */
    private boolean isDebugLogging() {
        return false;
    }

}
