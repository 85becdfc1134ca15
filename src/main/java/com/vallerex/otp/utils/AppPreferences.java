/*
 * Wraps the app's default SharedPreferences as typed getters and setters for account ids, the FCM
 * token, FCM message text and flags, and vibration consent. Every setter goes through putString or
 * putBoolean, which write through the editor made in the constructor and commit at once. A value
 * is therefore on disk when the setter returns. Keys never written read as an empty string or
 * false. vibrate checks the stored vibration flag before using the device vibrator.
 */
package com.vallerex.otp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.util.Objects;

public class AppPreferences {
    private final String tag = "otp_Data";
    private final SharedPreferences.Editor editor;
    private final SharedPreferences prefs;
    private final Context context;

    public AppPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Only vibrate uses this context; the preferences themselves are bound to the application
        // context.
        this.context = context;
        // This editor is kept for the object's life and reused by every put call; this apply has
        // no pending edits to write.
        editor = prefs.edit();
        editor.apply();
    }

    public String getAccountId() {
        return getString("accountID");
    }

    public void setAccountId(String value) {
        putString(value, "accountID");
    }

    public String getAccountIdTemp() {
        return getString("accountIDTemp");
    }

    public void setAccountIdTemp(String value) {
        putString(value, "accountIDTemp");
    }

    public boolean isVibrationAllowed() {
        return getBoolean("allowVib");
    }

    public void setVibrationAllowed(boolean allow) {
        putBoolean(allow, "allowVib");
    }

    public boolean shouldDeleteKey() {
        return getBoolean("deleteKey");
    }

    public void setDeleteKey(boolean flag) {
        putBoolean(flag, "deleteKey");
    }

    public String getToken() {
        return getString("token");
    }

    public void setToken(String value) {
        putString(value, "token");
    }

    public boolean hasFcmUpload() {
        return getBoolean("fcmUpload1");
    }

    public void setFcmUploadFlag(boolean flag) {
        putBoolean(flag, "fcmUpload1");
    }

    public String getFcmBody() {
        return getString("fcmBody");
    }

    public void setFcmBody(String value) {
        putString(value, "fcmBody");
    }

    public void setFcmTitle(String value) {
        putString(value, "fcmTitle");
    }

    public boolean hasNewFcmMessage() {
        return getBoolean("newFCMmessage");
    }

    public void setNewFcmMessage(boolean newMsg) {
        putBoolean(newMsg, "newFCMmessage");
    }

    public void setShowFcmMessage(boolean showMsg) {
        putBoolean(showMsg, "showFCMmessage");
    }

    public boolean isShowFcmMessage() {
        return getBoolean("showFCMmessage");
    }

    public void putString(String str, String key) {
        editor.putString(key, str);
        // commit blocks until the value is written, so a read made right after sees it; the
        // following apply finds nothing left to write.
        editor.commit();
        editor.apply();
    }

    public void putBoolean(boolean pref, String key) {
        try {
            editor.putBoolean(key, pref);
            editor.commit();
            editor.apply();
        } catch (Exception e) {
            AppLogger.logInfo("otp_Data", "setBool: " + e.toString());
        }
    }

    public boolean getBoolean(String key) {
        try {
            return prefs.getBoolean(key, false);
        } catch (Exception e) {
            putBoolean(false, key);
            return false;
        }
    }

    public String getString(String key) {
        // Unlike getBoolean there is no catch, so a non-string value under the key throws to the
        // caller.
        return prefs.getString(key, "");
    }

    public void vibrate(int milliseconds) {
        // Does nothing unless allowVib is true, and that flag reads false until it is set.
        if (isVibrationAllowed()) {
            try {
                // VibrationEffect exists from API 26; older devices take the vibrate(long)
                // overload with the same duration.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    Objects.requireNonNull(v).vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    Objects.requireNonNull(v).vibrate(milliseconds);
                }
            } catch (Exception e) {
                // A missing vibrator service makes requireNonNull throw, which ends here and is
                // only logged.
                AppLogger.logInfo("otp_Data", "shakeItBaby: " + e.toString());
            }
        }
    }
}
