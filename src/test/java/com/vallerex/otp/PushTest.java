/*
 * Covers messages that arrive through the messaging service and through links. A data message with
 * a title and body posts a notification and marks a pending message in preferences; the next start
 * asks about it and, on yes, opens the decrypt tab with the body loaded. A view intent for the
 * app's link path opens the same tab with the code from the link, and the noShow flag and an
 * untitled body take other paths.
 */
package com.vallerex.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.vallerex.otp.utils.MyFirebaseMessagingService;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {

    /** As the host delivers a data message to the app's messaging service. */
    private static void deliver(String... pairs) {
        // "from" is set because RemoteMessage.getData drops that key. The arguments are key/value
        // pairs, so an odd count makes the last key read past the array's end.
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        // A fresh service is set up for each message and called directly, as the host would call
        // it.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    private static List<Notification> notifications() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Robolectric's shadow keeps every notification posted during the test.
        return shadowOf(manager).getAllNotifications();
    }

    private int currentTab() {
        return ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem();
    }

    @Test
    public void aReceivedMessageLoadsIntoTheDecryptTab() {
        // Title and body arrive as data fields, not as a notification payload. The posted
        // notification shows the title, a fixed prompt as its text, and a content intent aimed at
        // MainActivity.
        deliver("title", "New message from bob", "body", "CDB3");
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("New message from bob", shadowOf(notification).getContentTitle());
        assertEquals("Tap to view the message", shadowOf(notification).getContentText());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        start();
        // Answering yes switches to tab 1, fills the decrypt input and clears the pending flag.
        // The key typed afterwards shows the body decrypts to "AB 1".
        assertEquals("New message", dialogTitle());
        answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, currentTab());
        assertEquals("CDB3", view(2, R.id.inputText).getText().toString());
        view(2, R.id.inputKey).setText("BBBB");
        assertEquals("AB 1", view(2, R.id.outputText).getText().toString());
        assertFalse(prefs.hasNewFcmMessage());
    }

    @Test
    public void aLinkOpensTheDecryptTabWithItsCode() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.example/m/CDB3"));
        // Resolving the intent first checks that the manifest routes this link to MainActivity.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        start(link);
        assertEquals(1, currentTab());
        assertEquals("CDB3", view(2, R.id.inputText).getText().toString());
    }

    @Test
    public void silentUntitledAndDeclinedMessages() {
        // With no title and the body UNTITLED, no pending message is stored.
        deliver("body", "UNTITLED");
        assertFalse(prefs.hasNewFcmMessage());

        // noShow suppresses the notification, but the pending message is still stored.
        deliver("title", "quiet", "body", "CDB3", "noShow", "1");
        assertTrue(notifications().isEmpty());
        assertTrue(prefs.hasNewFcmMessage());

        start();
        // Declining leaves the decrypt input empty and keeps the pending flag set.
        answer(null, DialogInterface.BUTTON_NEGATIVE);
        selectTab(1);
        assertEquals("", view(2, R.id.inputText).getText().toString());
        assertTrue(prefs.hasNewFcmMessage());
    }
}
