/*
 * Handles Firebase Cloud Messaging callbacks. A new registration token is saved in AppPreferences
 * and posted to the server with the device's ANDROID_ID and model through NetworkClient; the reply
 * is stored as the TokenUpdate flag. A data message that carries a title has its title and body
 * saved and the new-message flag set. Unless it also carries noShow, a notification that opens
 * MainActivity is then shown. The saved text stays in preferences for the app to read later.
 */
package com.vallerex.otp.utils;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.vallerex.otp.MainActivity;
import com.vallerex.otp.R;

import java.util.Objects;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements NetworkClient.ResponseListener {
    @Override
    public void onNewToken(String token) {
        // Firebase calls this when a token is first issued and whenever it rotates, so the server
        // copy is refreshed each time.
        sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppLogger.logInfo("FirebaseMsgSrv", "From: " + remoteMessage.getFrom());
        AppPreferences appPreferences = new AppPreferences(getApplicationContext());
        // Only the data payload changes state; a notification payload is just logged below.
        if (remoteMessage.getData().size() > 0) {
            AppLogger.logInfo("FirebaseMsgSrv", "Message data payload: " + remoteMessage.getData());
            if (remoteMessage.getData().containsKey("title")) {
                // Logs whether a body key exists, not the body text.
                AppLogger.logInfo("FirebaseMsgSrv", "Message Notification Body: " + remoteMessage.getData().containsKey("body"));
                appPreferences.setFcmTitle(getMessageString(remoteMessage, "title"));
                appPreferences.setFcmBody(getMessageString(remoteMessage, "body"));
                appPreferences.setNewFcmMessage(true);
                // noShow is tested by presence only, so any value, even "false", suppresses the
                // notification.
                if (!remoteMessage.getData().containsKey("noShow")) {
                    // The notification pairs the title with a fixed string resource rather than
                    // the body.
                    sendNotification(getMessageString(remoteMessage, "title"), getString(R.string.tapToView));
                }
            }
        }
        if (remoteMessage.getNotification() != null) {
            AppLogger.logInfo("FirebaseMsgSrv", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void sendNotification(String title, String body) {
        // FLAG_ONE_SHOT lets the PendingIntent fire once, and CLEAR_TOP brings an existing
        // MainActivity forward instead of stacking another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_ONE_SHOT);
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.ic_padlock).setContentTitle(title).setContentText(body).setAutoCancel(true).setSound(defaultUri).setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from API 26; creating one whose id already exists does not add a
            // second, so doing it per message is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, getString(R.string.default_notification_channel_id), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed id 0 makes each new notification replace the previous one.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private String getMessageString(RemoteMessage remoteMessage, String key) {
        try {
            // A missing key yields null, which requireNonNull turns into an exception; the
            // fallback literal "error" is then saved and shown like message text.
            return Objects.requireNonNull(remoteMessage.getData().get(key));
        } catch (Exception e) {
            AppLogger.logException("FirebaseMsgSrv", "getMessageString", e);
            return "error";
        }
    }

    @SuppressLint("HardwareIds")
    private void sendRegistrationToServer(String token) {
        NetworkClient networkClient = new NetworkClient(getApplicationContext(), this);
        AppPreferences appPreferences = new AppPreferences(getApplicationContext());
        appPreferences.setToken(token);
        // ANDROID_ID identifies the device to the server; the HardwareIds lint warning for reading
        // it is suppressed on this method.
        networkClient.addParam("did", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        networkClient.addParam("token", appPreferences.getToken());
        networkClient.addParam("model", Build.MODEL);
        networkClient.post("https://api.example/update/fcm.php");
    }

    @Override
    public void onRequestComplete(String type, String result, String url) {
        // result is the response text; only a reply exactly equal to "done" stores true, and any
        // Error string from NetworkClient stores false.
        new AppPreferences(getApplicationContext()).putBoolean(result.equals("done"), "TokenUpdate");
    }
}
