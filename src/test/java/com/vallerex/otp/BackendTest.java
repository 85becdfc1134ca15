/*
 * Drives the app's server-backed features end to end: token upload on the first start and on
 * rotation, choosing a username, and sending or uploading an encrypted message to another user.
 * Each register call sets a new ANDROID_ID and starts the app again, so one test can play several
 * users in turn against the same server; the last one registered is the current user. A nanoTime
 * suffix on each name keeps it from colliding with names registered earlier.
 */
package com.vallerex.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.vallerex.otp.utils.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BackendTest extends AppTest {
    private static final int YES = DialogInterface.BUTTON_POSITIVE;

    private static String unique(String name) {
        return name + System.nanoTime();
    }

    private void menu(int id) {
        // Fires the item through the toolbar's menu by id, as a tap would, and idles so that any
        // dialog it opens is showing.
        Menu menu = ((Toolbar) activity.findViewById(R.id.main_toolbar)).getMenu();
        menu.performIdentifierAction(id, 0);
        idle();
    }

    /** A new device starts the app and takes the name from the menu. */
    private void register(String name) {
        setDeviceId(unique("device"));
        start();
        // Right after a fresh start, the name dialog is reached from the menu and not by way of a
        // send.
        menu(R.id.action_change_username);
        answer(name, YES);
    }

    @Test
    public void firstStartRegistersTheTokenOnce() {
        setDeviceId("first");
        start();
        // On the first start the stored token is expected to be the one the server holds for this
        // ANDROID_ID, and the upload flag is set.
        assertEquals(prefs.getToken(), server.token("first"));
        assertTrue(prefs.hasFcmUpload());

        // The upload flag kept from the first start stops a second upload, so the server has no
        // token for the second id.
        setDeviceId("second");
        start();
        assertNull(server.token("second"));
    }

    @Test
    public void aNewTokenIsPostedByTheService() {
        setDeviceId("rotating");
        // The service is built by Robolectric and called as the host would call it on a token
        // change. The new token must reach the server under the current ANDROID_ID and also
        // replace the stored one.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("rotated");
        idle();
        assertEquals("rotated", server.token("rotating"));
        assertEquals("rotated", prefs.getToken());
    }

    @Test
    public void usernameFromTheMenu() {
        String name = unique("alice");
        register(name);
        // The toast reports the server's answer, and the preference holds the name that was
        // accepted.
        assertEquals("Username updated", ShadowToast.getTextOfLatestToast());
        assertEquals(name, prefs.getAccountId());
    }

    @Test
    public void sendWithoutUsernameAsksForOneAndTheServerConfirmsIt() {
        start();
        // With key "BBBB", "AB 1" encrypts to "CDB3", the text that the inbox check in the send
        // test looks for.
        type(1, "BBBB", "AB 1");
        click(1, R.id.sendOutput);
        // With no account id set, send first asks a yes/no question and then opens the name
        // dialog. Once the name is accepted, the intro on page 1 names the user.
        assertEquals("Username not set", dialogTitle());
        answer(null, YES);
        assertEquals("Choose a username", dialogTitle());
        String name = unique("dave");
        answer(name, YES);
        assertEquals("Username updated", ShadowToast.getTextOfLatestToast());
        assertEquals(name, prefs.getAccountId());
        assertTrue(view(1, R.id.intro).getText().toString().contains(name));
    }

    @Test
    public void sendToAUserClearsTheInputsWhenAsked() {
        String bob = unique("bob");
        register(bob);
        register(unique("alice"));
        // With delete-key on, a successful send is expected to empty both inputs.
        prefs.setDeleteKey(true);
        type(1, "BBBB", "AB 1");
        click(1, R.id.sendOutput);
        assertEquals("Send to which user?", dialogTitle());
        answer(bob, YES);
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
        assertEquals("", view(1, R.id.inputKey).getText().toString());
        assertEquals("", view(1, R.id.inputText).getText().toString());
        // Both users come from this one install and so share its single FirebaseMessaging token.
        // Bob's message is therefore read from the current token's inbox, prefixed with the
        // sender's name.
        assertTrue(server.inbox(prefs.getToken()).contains("New message from " + prefs.getAccountId() + ": CDB3"));
    }

    @Test
    public void uploadForAUser() {
        String bob = unique("bob");
        register(bob);
        type(1, "BBBB", "AB 1");
        click(1, R.id.uploadOutput);
        answer(bob, YES);
        assertEquals("Message uploaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownUsersAndTakenNamesAreRefused() {
        String carol = unique("carol");
        register(carol);
        type(1, "BBBB", "AB 1");
        click(1, R.id.sendOutput);
        answer(unique("nobody"), YES);
        // An unknown recipient gets one toast on send and a different one on upload.
        assertEquals("The message could not be sent", ShadowToast.getTextOfLatestToast());
        click(1, R.id.uploadOutput);
        answer(unique("nobody"), YES);
        assertEquals("No such user", ShadowToast.getTextOfLatestToast());

        // Under a new ANDROID_ID, claiming a taken name is refused. The test then expects an empty
        // account id and the name dialog shown again.
        setDeviceId(unique("device"));
        menu(R.id.action_change_username);
        answer(carol, YES);
        assertEquals("That username is taken", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getAccountId());
        assertEquals("Choose a username", dialogTitle());

        // On the send path the refusal appears as the dialog title, not as a toast, and the
        // account id stays empty.
        click(1, R.id.sendOutput);
        answer(null, YES);
        answer(carol, YES);
        assertEquals("That username is taken", dialogTitle());
        assertEquals("", prefs.getAccountId());
    }
}
