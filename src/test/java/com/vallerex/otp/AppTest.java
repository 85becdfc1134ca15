/*
 * Shared base for the app tests: before each test it starts an ApiServer, clears the shared value
 * and sets a new ANDROID_ID, and then a test starts MainActivity with the launcher intent or one
 * of its own. AsyncTask bodies run inline and main-looper work runs on idle, so each helper that
 * acts on the UI idles afterwards, and the next assertion sees settled state. Pages are found by
 * their fragment's section_number argument, 1 or 2, while tabs are selected by position from 0.
 */
package com.vallerex.otp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.vallerex.otp.utils.AppPreferences;

import example.api.ApiServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as Android does and drives it as a user would, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer server;
    protected AppPreferences prefs;
    protected MainActivity activity;

    @Before
    public void setUpDevice() throws Exception {
        // Subclasses query this server, for example for tokens and inboxes, to see what the app
        // sent.
        server = ApiServer.start();
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // ValueHolder.SHARED_INSTANCE is reached through the class and so outlives each test.
        // Clearing it stops one test's value from showing up in the next.
        ValueHolder.SHARED_INSTANCE.setValue(null);
        // AsyncTask bodies run on the calling thread, so a task started by a click is done when
        // the click returns. Anything it posts to the main looper still waits for idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A nanoTime suffix gives each test its own device id, and BackendTest shows the server
        // keys tokens by this id.
        setDeviceId("device-" + System.nanoTime());
    }

    protected void setDeviceId(String id) {
        // Writes Settings.Secure.ANDROID_ID through the content resolver, where the app reads it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    protected MainActivity start() {
        // The package manager's launch intent makes the start match a tap on the launcher icon.
        return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.vallerex.otp"));
    }

    protected MainActivity start(Intent intent) {
        // Robolectric's setup runs create, start, post-create, resume and visible, and idle then
        // runs the work those steps posted.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void selectTab(int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        idle();
    }

    /** The view of the page for section 1 (encrypt) or 2 (decrypt). */
    protected View page(int section) {
        // The first attached fragment whose section_number matches is returned; if none matches,
        // the test fails with an AssertionError.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("section_number") == section) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + section);
    }

    protected TextView view(int section, int id) {
        return page(section).findViewById(id);
    }

    protected void type(int section, String key, String message) {
        view(section, R.id.inputKey).setText(key);
        view(section, R.id.inputText).setText(message);
    }

    protected void click(int section, int id) {
        page(section).findViewById(id).performClick();
        idle();
    }

    protected static AlertDialog dialog() {
        // Returns the latest dialog shown by the app, cast because the app builds its dialogs with
        // AppCompat's AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String dialogTitle() {
        // The title view's id comes from AppCompat's resources, not from the app's.
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Types into the dialog's text field, when it has one, and presses the button. */
    protected static void answer(String text, int button) {
        AlertDialog dialog = dialog();
        if (text != null) {
            // The text field is found by searching the dialog's whole window tree.
            editText(dialog.getWindow().getDecorView()).setText(text);
        }
        // Button is one of the DialogInterface constants, such as BUTTON_POSITIVE or
        // BUTTON_NEGATIVE.
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Searches depth-first, children in order, and returns null when the tree holds no EditText.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
