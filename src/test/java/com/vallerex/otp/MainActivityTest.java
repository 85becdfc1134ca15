/*
 * Checks the two cipher tabs without the server: the layout at start, encryption and decryption as
 * text changes, errors that block output, the key carried across tabs, the clipboard, sharing and
 * the toolbar menu. Output is read right after setText with no click, which shows the app
 * recomputes on each text change. The pair used throughout is message "AB 1" with key "BBBB",
 * giving "CDB3".
 */
package com.vallerex.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTheToolbarTwoTabsAndTheIntro() {
        start();
        assertEquals("Security", ((Toolbar) activity.findViewById(R.id.main_toolbar)).getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Encrypt", tabs.getTabAt(0).getText());
        assertEquals("Decrypt", tabs.getTabAt(1).getText());
        assertEquals(activity.getString(R.string.intro), view(1, R.id.intro).getText().toString());
        // Send is visible only on the encrypt page; on the decrypt page it stays laid out but
        // invisible.
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.sendOutput).getVisibility());
        assertEquals(View.INVISIBLE, page(2).findViewById(R.id.sendOutput).getVisibility());
    }

    @Test
    public void introNamesTheUser() {
        prefs.setAccountId("alice");
        start();
        assertTrue(view(1, R.id.intro).getText().toString().contains("alice"));
    }

    @Test
    public void encryptTabEncrypts() {
        start();
        type(1, "bbbb", "ab 1");
        // Lowercase key and message are accepted and give the same uppercase output as "BBBB" and
        // "AB 1", with no key error.
        assertEquals("CDB3", view(1, R.id.outputText).getText().toString());
        assertNull(view(1, R.id.inputKey).getError());
        // From an offset, the key must still reach past the message's end.
        assertTrue(new TextCipher(activity).encrypt("AB", "BBB", 2).startsWith("Input Longer"));
    }

    @Test
    public void decryptTabDecryptsWithHyphens() {
        start();
        selectTab(1);
        // The trailing hyphen raises no input error and takes a key character: five input
        // characters give the five-character "AB 18".
        type(2, "BBBBB", "CDB3-");
        assertNull(view(2, R.id.inputText).getError());
        assertEquals("AB 18", view(2, R.id.outputText).getText().toString());
        // At offset 0, four key characters are too few for the same five-character input.
        assertTrue(new TextCipher(activity).decrypt("CDB3-", "BBBB", 0).startsWith("Input Longer"));
    }

    @Test
    public void theKeyFollowsToTheOtherTab() {
        start();
        view(1, R.id.inputKey).setText("SECRET");
        selectTab(1);
        // A key typed on the encrypt page is expected on the decrypt page once the second tab is
        // selected.
        assertEquals("SECRET", view(2, R.id.inputKey).getText().toString());
    }

    @Test
    public void copyAndPaste() {
        start();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        type(1, "BBBB", "AB 1");
        // Copy puts the output on the primary clip and confirms with a toast.
        click(1, R.id.copyOutput);
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
        assertEquals("CDB3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Each paste button reads the current primary clip, so each clip is set just before its
        // click.
        clipboard.setPrimaryClip(ClipData.newPlainText("key", "ZZZZ"));
        click(1, R.id.pasteKey);
        clipboard.setPrimaryClip(ClipData.newPlainText("message", "HI"));
        click(1, R.id.pasteMessage);
        assertEquals("ZZZZ", view(1, R.id.inputKey).getText().toString());
        assertEquals("HI", view(1, R.id.inputText).getText().toString());
    }

    @Test
    public void shareSendsTheOutputToAChooser() {
        start();
        type(1, "BBBB", "AB 1");
        click(1, R.id.shareOutput);
        // Share starts a chooser that wraps an ACTION_SEND carrying the output as EXTRA_TEXT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("CDB3", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void menuTogglesVibrationAndDeleteKeyAndOpensAbout() {
        start();
        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        Menu menu = toolbar.getMenu();
        // Vibration starts off, so the item offers to turn it on. One toggle sets the preference,
        // and the title then offers to turn it off.
        assertEquals("Turn vibration on", menu.findItem(R.id.vibrationtoggle).getTitle().toString());
        menu.performIdentifierAction(R.id.vibrationtoggle, 0);
        openOverflow(toolbar);
        assertTrue(prefs.isVibrationAllowed());
        assertEquals("Turn vibration off", menu.findItem(R.id.vibrationtoggle).getTitle().toString());

        // Delete-key is toggled twice, on and then off, and both the check mark and the preference
        // are checked after each toggle.
        menu.performIdentifierAction(R.id.deleteKey, 0);
        openOverflow(toolbar);
        assertTrue(menu.findItem(R.id.deleteKey).isChecked());
        menu.performIdentifierAction(R.id.deleteKey, 0);
        openOverflow(toolbar);
        assertFalse(prefs.shouldDeleteKey());
        assertFalse(menu.findItem(R.id.deleteKey).isChecked());

        // About is started with an explicit component, and building it on its own shows the
        // version text its screen renders.
        menu.performIdentifierAction(R.id.action_about_app, 0);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(About.class.getName(), about.getComponent().getClassName());
        TextView version = Robolectric.buildActivity(About.class, about).setup().get().findViewById(R.id.versioninfo);
        assertEquals("Version: 1.1 Build: 2", version.getText().toString());
    }

    /** As the user opens the overflow menu again, which prepares it. */
    private static void openOverflow(Toolbar toolbar) {
        toolbar.hideOverflowMenu();
        toolbar.showOverflowMenu();
        idle();
    }

    @Test
    public void inputErrorsShowAndBlockTheOutput() {
        start();
        // A blank key gives the blankKey error and empty output, even though the message itself is
        // valid.
        type(1, "", "AB");
        assertEquals(activity.getString(R.string.blankKey), view(1, R.id.inputKey).getError().toString());
        assertEquals("", view(1, R.id.outputText).getText().toString());

        // A two-character key for a three-character message gives the shortKey error and blocks
        // output.
        type(1, "AB", "ABC");
        assertEquals(activity.getString(R.string.shortKey), view(1, R.id.inputKey).getError().toString());
        assertEquals("", view(1, R.id.outputText).getText().toString());

        selectTab(1);
        // A space inside decrypt input gives errorMessage, while encrypt input such as "AB 1"
        // accepts spaces.
        view(2, R.id.inputText).setText("A B");
        assertEquals(activity.getString(R.string.errorMessage), view(2, R.id.inputText).getError().toString());
    }

    @Test
    public void copyWithoutOutputOrWithAnInputErrorShowsADialog() {
        start();
        // With no output yet, copy opens a dialog instead of copying.
        click(1, R.id.copyOutput);
        assertEquals("Nothing to use", dialogTitle());

        type(1, "AB", "A");
        // After "A-", the message shows an error but the output still reads "B". Copy then reports
        // invalid input, so it looks at the error and not just at the output.
        view(1, R.id.inputText).setText("A-");
        assertEquals(activity.getString(R.string.errorMessage), view(1, R.id.inputText).getError().toString());
        assertEquals("B", view(1, R.id.outputText).getText().toString());
        click(1, R.id.copyOutput);
        assertEquals("Invalid input", dialogTitle());
    }
}
