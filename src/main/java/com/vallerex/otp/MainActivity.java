/*
 * Main tabbed screen. On start it uploads the FCM token if that is not yet done, offers to open a
 * pending message, and handles a deep link by storing its last path segment as the message body
 * and switching to tab 2. Username changes and token uploads are posted through NetworkClient.
 * Replies return to onRequestComplete, which routes them by URL to set flags, show toasts or
 * reopen the username dialog.
 */
package com.vallerex.otp;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.vallerex.otp.pager.TabPagerAdapter;
import com.vallerex.otp.utils.AppLogger;
import com.vallerex.otp.utils.AppPreferences;
import com.vallerex.otp.utils.NetworkClient;

import java.util.Objects;

/**
 * Each NetworkClient is built with this activity as listener, so every reply arrives in
 * onRequestComplete.
 */
public class MainActivity extends AppCompatActivity implements NetworkClient.ResponseListener {
    /**
     * prefs and logger are assigned in onCreate, so the dialog, menu and reply handlers work only
     * after onCreate has run.
     */
    private AppPreferences prefs;
    private AppLogger logger;

    /**
     * The dialog cannot be cancelled by tapping outside, so the user must answer. Yes leads to
     * onLoadMessageConfirmed; No just closes it.
     */
    private void promptLoadMessage(ViewPager pager) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "messageAsk");
        bundle.putString("item_name", "help");
        bundle.putString("content_type", "Notification");

        logger.logEvent("select_content", bundle);

        prefs.vibrate(75);
        new AlertDialog.Builder(this).setTitle(getString(R.string.loadMessageTitle)).setMessage(getString(R.string.loadMessage)).setCancelable(false)
                .setPositiveButton(getString(R.string.yes), (dialog, id) -> onLoadMessageConfirmed(pager, dialog, id))
                .setNegativeButton(getString(R.string.no), (dialog, id) -> dialog.cancel()).show();
    }

    private void onLoadMessageConfirmed(ViewPager pager, DialogInterface dialog, int id) {
        prefs.setShowFcmMessage(true);
        // Index 2 is the third page, the same tab the deep link opens.
        pager.setCurrentItem(2);
    }

    /**
     * If the task failed, nothing is stored or posted. The upload flag then stays unset, and
     * onCreate tries again on the next start.
     */
    private void onFcmTokenReceived(Task<String> task) {
        if (!task.isSuccessful()) {
            logger.logDebug("otp_MainActivity", "Couldn't get token");
            return;
        }

        String token = task.getResult();
        // This check sits outside the try, so a null token throws from here instead of being
        // logged.
        Objects.requireNonNull(token);
        prefs.setToken(token);
        NetworkClient net = new NetworkClient(this.getApplicationContext(), this);
        //Register the Token so the server has it.

        try {
            net.addParam("did", Settings.Secure.getString(this.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            // Sends the token just saved to prefs, alongside ANDROID_ID and the device model.
            net.addParam("token", prefs.getToken());
            net.addParam("model", Build.MODEL);
            // onRequestComplete recognises this reply by the "fcm.php" substring of the URL.
            String url = net.getBaseUrl() + "update/fcm.php";
            net.post(url);
            logger.logDebug("otp_MainActivity", "FCM Update Request");
        } catch (Exception ex) {
            logger.logError("otp_MainActivity", "FCM_Token", ex);
        }
    }

    private void onUsernameSaved(final String[] accountId, final EditText input,
                                 DialogInterface dialog, int which) {
        // The one-element array lets this lambda-called method write back a value visible to the
        // dialog code that created it.
        accountId[0] = input.getText().toString();
        AppLogger.logInfo("otp_MainActivity", "Username: " + accountId[0]);
        prefs.setAccountId(accountId[0]);
        NetworkClient net = new NetworkClient(MainActivity.this, MainActivity.this);
        net.addParam("user", accountId[0]);
        net.addParam("token", prefs.getToken());
        net.addParam("did", Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        net.post(net.getBaseUrl() + "update/username.php");
        // The token is re-sent right after the username post, without waiting for the username
        // reply.
        sendFcmToken();
    }

    @SuppressLint("HardwareIds")
    private void sendFcmToken() {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "sendToken");
        bundle.putString("item_name", "sendToken");
        bundle.putString("content_type", "action");
        logger.logEvent("select_content", bundle);

        logger.logDebug("otp_MainActivity", "Enter FCM_token");
        try {
            // The token arrives later through the task listener. This catch only covers errors
            // thrown while starting the request; a failed fetch is detected by isSuccessful in
            // onFcmTokenReceived.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onFcmTokenReceived(task));
        } catch (Exception ex) {
            logger.logError("otp_MainActivity", "FCM_Token", ex);
        }

        logger.logDebug("otp_MainActivity", "Exit FCM_token");
    }

    @SuppressLint("HardwareIds")
    private void showUsernameDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "setUsername");
        bundle.putString("item_name", "setUsername");
        bundle.putString("content_type", "action");
        logger.logEvent("select_content", bundle);

        final String[] accountId = new String[1];

        prefs.vibrate(75);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.selectUsername));

        // Setup an EditText view to get user input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // Pre-filled with the stored account id. After a rejected name that id has just been set
        // to empty.
        input.setText(prefs.getAccountId());
        builder.setView(input);
        builder.setPositiveButton(getString(R.string.save), (dialog, which) -> onUsernameSaved(accountId, input, dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.cancel());
        builder.show();
    }

    /**
     * Replies are matched exactly: "LoggedFCM" sets the upload flag, and "UsernameUpdate" confirms
     * the change. Any username reply containing "Duplicate entry" clears the id and reopens the
     * dialog, and any other username reply clears the id and shows an error. Replies for other
     * URLs are ignored. A null url or result throws inside the try and is only logged.
     */
    @Override public void onRequestComplete(String tag, String result, String url) {
        logger.logDebug("otp_MainActivity", "Enter sendData: " + result);

        try {
            if (url.contains("fcm.php")) {
                logger.logDebug("otp_MainActivity", "FCM Update");

                if (result.equals("LoggedFCM")) {
                    logger.logDebug("otp_MainActivity", "FCM Update Good");
                    prefs.setFcmUploadFlag(true);
                } else {
                    logger.logDebug("otp_MainActivity", "FCM Update Error");
                }
            } else if (url.contains("username.php")) {
                if (result.equals("UsernameUpdate")) {
                    Toast.makeText(MainActivity.this, getString(R.string.changeUpdated), Toast.LENGTH_SHORT).show();
                } else if (result.contains("Duplicate entry")) {
                    Toast.makeText(MainActivity.this, getString(R.string.usernameTaken),
                            Toast.LENGTH_SHORT).show();
                    prefs.setAccountId("");
                    // Reopening lets the user pick another name right away. This can repeat for as
                    // long as the server reports duplicates.
                    showUsernameDialog();
                } else {
                    prefs.setAccountId("");
                    Toast.makeText(MainActivity.this, getString(R.string.changeUsernameError), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            logger.logError("otp_MainActivity", "sendData", ex);
        }

        logger.logDebug("otp_MainActivity", "Exit sendData");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // logger is still null here, which is why the static logInfo is used instead of the
        // instance logger.
        AppLogger.logInfo("otp_MainActivity", "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TabPagerAdapter tabsAdapter =
                new TabPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(tabsAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        // Created before any call below that uses them; moving these lines later would cause
        // NullPointerExceptions.
        logger = new AppLogger(this);
        prefs = new AppPreferences(this);
        logger.logDebug("otp_MainActivity", "Startup");

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        // Upload the FCM token if it hasn't been sent yet
        if (!prefs.hasFcmUpload()) {
            logger.logDebug("otp_MainActivity", "Need to upload FCM");

            sendFcmToken();
        }

        if (prefs.hasNewFcmMessage()) {
            promptLoadMessage(viewPager);
        }

        // Deep link: the last path segment is the code
        Uri link = getIntent().getData();

        // Opaque URIs such as "mailto:x" are skipped. Only hierarchical links are split into path
        // segments.
        if (link != null && link.isHierarchical()) {
            String uri = getIntent().getDataString();
            String[] parts = uri.split("/");
            String code = parts[parts.length - 1];

            viewPager.setCurrentItem(2);
            // The code is stored as the message body and the show flag is set, the same state
            // onLoadMessageConfirmed sets.
            prefs.setFcmBody(code);
            prefs.setShowFcmMessage(true);
            logger.logDebug("otp_MainActivity", "Deep link clicked " + uri + " Code: " + code);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @SuppressLint("HardwareIds")
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.vibrationtoggle) {
            // This is a separate if, so after toggling, control still reaches super below. The new
            // state shows in the title the next time onPrepareOptionsMenu runs.
            prefs.setVibrationAllowed(!prefs.isVibrationAllowed());
        }

        if (id == R.id.action_about_app) {
            Intent i = new Intent(this, About.class);
            startActivity(i);

            // Only the About item reports the event as handled. The username and delete-key items
            // fall through to super.
            return true;
        } else if (id == R.id.action_change_username) {
            showUsernameDialog();
        } else if (id == R.id.deleteKey) {
            prefs.setDeleteKey(!prefs.shouldDeleteKey());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both items must be in the inflated menu, since findItem returns null otherwise and the
        // calls below would throw.
        MenuItem tMenu = menu.findItem(R.id.vibrationtoggle);
        MenuItem delMenu = menu.findItem(R.id.deleteKey);

        // The title names the action the tap will take: "turn off" while vibration is allowed.
        if (prefs.isVibrationAllowed()) {
            tMenu.setTitle(getString(R.string.turnOffVib));
        } else {
            tMenu.setTitle(getString(R.string.turnOnVib));
        }

        delMenu.setChecked(prefs.shouldDeleteKey());

        return super.onPrepareOptionsMenu(menu);
    }
}
