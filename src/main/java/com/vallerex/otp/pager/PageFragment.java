/*
 * One tab page of the two-page pager: page 1 passes the message and key through cipher.encrypt,
 * and page 2 passes them through cipher.decrypt. The output is recomputed on each valid keystroke.
 * onCreate reads the section number from the arguments and stores it in the PageViewModel.
 * onCreateView then wires the text watchers and buttons, whose copy, share, send and upload
 * handlers each pass hasOutput and then validateInputs first. Network requests go through
 * NetworkClient with this fragment as listener, and onRequestComplete branches on the request URL.
 * The key is shared between pages through ValueHolder.SHARED_INSTANCE and restored in onResume.
 */
package com.vallerex.otp.pager;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.vallerex.otp.R;
import com.vallerex.otp.TextCipher;
import com.vallerex.otp.ValueHolder;
import com.vallerex.otp.utils.AppLogger;
import com.vallerex.otp.utils.AppPreferences;
import com.vallerex.otp.utils.NetworkClient;

import java.util.Locale;
import java.util.Objects;

/**
 * Implements ResponseListener so that every NetworkClient created here with this as listener
 * reports back through onRequestComplete.
 */
public class PageFragment extends Fragment implements NetworkClient.ResponseListener {

    private PageViewModel pageViewModel;
    private AppLogger logger;
    /**
     * Kept as fields so onRequestComplete can clear both inputs after a successful send, outside
     * onCreateView's local scope.
     */
    private TextView keyInput;
    private TextView messageInput;
    private AppPreferences prefs;
    private TextView introView;
    /**
     * 1 selects the encrypt page and 2 the decrypt page, matching position + 1 from
     * TabPagerAdapter.
     */
    private int sectionNumber;
    /**
     * Stays null until onCreateView runs; onResume checks for that, while hasOutput and
     * validateInputs are only reached from click handlers on this view.
     */
    private View rootView = null;
    private TextCipher cipher;

    /**
     * The "section_number" key must match the one read back in onCreate.
     */
    static PageFragment newInstance(int index) {
        PageFragment fragment = new PageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("section_number", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Context context = getContext();
        // Created before the try block so the catch below can log through it.
        logger = new AppLogger(context);

        try {
            AppLogger.logInfo("otp_PlaceholderFragment", "onCreate");
            super.onCreate(savedInstanceState);
            // Passing this as owner scopes the model to this fragment, so each page keeps its own
            // section number.
            pageViewModel = (new ViewModelProvider(this)).get(PageViewModel.class);
            // Section 1 stays in force when getArguments() returns no arguments.
            sectionNumber = 1;
            // Built from the application context so the preferences object does not hold the
            // activity.
            prefs = new AppPreferences(Objects.requireNonNull(requireActivity().getApplicationContext()));
            if (getArguments() != null) {
                sectionNumber = getArguments().getInt("section_number");
            }
            // processText and onResume read the section from the view model, not from the field.
            pageViewModel.setSectionNumber(sectionNumber);
        } catch (Exception e) {
            logger.logError("otp_PlaceholderFragment", "onCreate", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the pager attaches the returned view to its container
        // itself.
        View root = inflater.inflate(R.layout.fragment_main, container, false);
        AppLogger.logInfo("otp_PlaceholderFragment", "onCreateView");
        // Kept so that onResume, hasOutput and validateInputs can look up views after creation.
        rootView = root;
        // A new cipher is created each time the view is created.
        cipher = new TextCipher(getContext());

        final TextInputEditText messageText = root.findViewById(R.id.inputText);
        final TextInputLayout messageTextlayout = root.findViewById(R.id.inputTextParent);
        final TextInputEditText keyText = root.findViewById(R.id.inputKey);
        keyInput = keyText;
        messageInput =  messageText;
        final TextInputLayout keyTextlayout = root.findViewById(R.id.inputKeyParent);
        final TextView outputText = root.findViewById(R.id.outputText);
        ImageView copyButton = root.findViewById(R.id.copyOutput);
        ImageView pasteKeyText = root.findViewById(R.id.pasteKey);
        ImageView pasteMessageText = root.findViewById(R.id.pasteMessage);
        ImageView shareButton = root.findViewById(R.id.shareOutput);
        ImageView sendButton = root.findViewById(R.id.sendOutput);
        ImageView uploadButton = root.findViewById(R.id.uploadOutput);

        introView = root.findViewById(R.id.intro);
        // With a non-empty account id, the intro text is replaced by the version that names it;
        // otherwise the layout's default text stays.
        if (!prefs.getAccountId().equals("")) {
            introView.setText(getString(R.string.intro2, prefs.getAccountId()));
        }

        // AllCaps uppercases typed and pasted text before the watchers see it, so the A-Z patterns
        // in matchesAllowedChars can accept lowercase input. setFilters replaces any filters
        // already set on the field.
        messageText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        keyText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        try {
            // Runs before the watcher is attached, so clearing the key here triggers no validation
            // or output update.
            keyText.setText("");
        } catch (Exception e) {
            logger.logError("otp_PlaceholderFragment", "onCreateView", e);
        }
        keyText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The key is checked with the section-1 pattern on both pages: spaces are allowed
                // and hyphens are not. For example, "AB CD" passes and "AB-CD" gets the error.
                if(matchesAllowedChars(s, 1)) {
                    keyText.setError(null);
                    // Each valid key change recomputes the output with offset 0. processText
                    // returns "" when the key is blank or shorter than the message, which empties
                    // the output.
                    outputText.setText(processText(keyText, messageText, outputText, 0));
                    // The hint and its length count are updated only while the input is valid;
                    // invalid text leaves the previous hint.
                    updateHint(keyTextlayout, keyText, getString(R.string.key));
                } else {
                    keyText.setError(getString(R.string.errorMessage));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shared between tabs. onResume writes this value back into the key field, so both pages
                // use the same key.
                ValueHolder.SHARED_INSTANCE.setValue(s.toString());
            }
        });
        messageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The message uses this page's pattern. "AB-12" passes on page 2 but fails on page
                // 1, and "AB 12" passes on page 1 but fails on page 2.
                if (matchesAllowedChars(s, sectionNumber)) {
                    messageText.setError(null);
                    outputText.setText(processText(keyText, messageText, outputText, 0));
                    updateHint(messageTextlayout, messageText, getString(R.string.message));
                } else {
                    messageText.setError(getString(R.string.errorMessage));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        copyButton.setOnClickListener(
                v -> {
                    // hasOutput runs first and shows its own dialog, so an empty output never also
                    // produces the invalid-input dialog.
                    if(hasOutput()) {
                        if (validateInputs()) {
                            if (copyToClipboard(outputText.getText().toString())) {
                                Toast.makeText(
                                        getContext(),
                                        getString(R.string.copied),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Toast.makeText(
                                        getContext(),
                                        getString(R.string.notCopied),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                }
        );

        // setText fires the key watcher, so pasted text is validated and processed like typed
        // text. On a clipboard failure, pasteFromClipboard returns "" and the field is cleared.
        pasteKeyText.setOnClickListener(v -> keyText.setText(pasteFromClipboard()));

        pasteMessageText.setOnClickListener(v -> messageText.setText(pasteFromClipboard()));

        shareButton.setOnClickListener(
                v -> {
                    if (hasOutput()) {
                        if (validateInputs()) {
                            shareMessage(outputText.getText().toString());
                        }
                    }
                }
        );

        sendButton.setOnClickListener(
                v -> {
                    if (hasOutput()) {
                        if (validateInputs()) {
                            // Sending needs an account id because sendMessage puts it in the
                            // title. Without one, the user is prompted and OK leads to
                            // showUsernameDialog.
                            if ((prefs.getAccountId() != null) && (!prefs.getAccountId().equals(""))) {
                                prefs.vibrate(75);
                                // A one-element array gives the dialog lambda a holder it can
                                // write to while the variable itself stays effectively final.
                                final String[] user = new String[1];
                                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                                builder.setTitle(getString(R.string.sendToWhom));
                                final EditText input = new EditText(getContext());
                                input.setInputType(InputType.TYPE_CLASS_TEXT);
                                builder.setView(input);
                                builder.setPositiveButton(getString(R.string.send), (di, which) -> {
                                    user[0] = input.getText().toString();
                                    AppLogger.logInfo("otp_PlaceholderFragment", "Send was selected" + user[0]);
                                    // true makes sendMessage post to sendMessage.php.
                                    sendMessage(user[0], outputText.getText().toString(), true);
                                });

                                builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                                builder.show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                                builder.setTitle(getString(R.string.usernameNotSet))
                                        .setMessage(getString(R.string.setUsername))
                                        .setCancelable(false)
                                        .setPositiveButton(
                                                getString(R.string.ok),
                                                (dialog, id) -> showUsernameDialog());
                                builder.show();
                            }
                        }
                    }
                }
        );

        // Unlike send, upload does not require an account id.
        uploadButton.setOnClickListener(
                v -> {
                    if (hasOutput()) {
                        if (validateInputs()) {
                            prefs.vibrate(75);
                            final String[] user = new String[1];
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                            builder.setTitle(getString(R.string.sendToWhom));
                            final EditText input = new EditText(getContext());
                            input.setInputType(InputType.TYPE_CLASS_TEXT);
                            builder.setView(input);
                            builder.setPositiveButton(getString(R.string.send), (dialog, which) -> {
                                user[0] = input.getText().toString();
                                AppLogger.logInfo("otp_PlaceholderFragment", "Upload was selected" + user[0]);
                                // false makes sendMessage post to uploadMessage.php.
                                sendMessage(user[0], outputText.getText().toString(), false);
                            });
                            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                            builder.show();
                        }
                    }
                }
        );

        // The decrypt page hides send, share and upload but keeps copy. INVISIBLE rather than GONE
        // keeps their layout space.
        if (sectionNumber == 2) {
            sendButton.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
            uploadButton.setVisibility(View.INVISIBLE);
        } else {
            sendButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            uploadButton.setVisibility(View.VISIBLE);
        }
        return root;
    }

    @Override
    public void onResume() { //called when fragment is seen by user
        // Under the adapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, this runs when the page
        // becomes the current tab, so a key typed on the other page is copied in here.
        super.onResume();

        AppLogger.logInfo("otp_PlaceholderFragment", "setUserVisibleHint");
        try {
            if (rootView != null) {
                ValueHolder holder = ValueHolder.SHARED_INSTANCE;
                // Setting the key text fires its watcher, which recomputes this page's output with
                // the shared key.
                if (holder.getValue() != null) {
                    ((TextInputEditText) rootView.findViewById(R.id.inputKey)).setText(holder.getValue().toString());
                }
                // A stored FCM message is placed only into the decrypt page's message field. The
                // flags and body are then reset, so it is not inserted again until a new one is
                // stored.
                if (prefs.isShowFcmMessage() && (pageViewModel.getSectionNumber() == 2)) {
                    ((TextInputEditText) rootView.findViewById(R.id.inputText)).setText(prefs.getFcmBody());
                    prefs.setShowFcmMessage(false);
                    prefs.setFcmBody("");
                    prefs.setNewFcmMessage(false);
                }
            }
            AppLogger.logInfo("otp_PlaceholderFragment", "exit set User Visible");
        } catch (Exception e){
            logger.logError("otp_PlaceholderFragment", "SetuserVisibleHInt", e);
        }
    }

    @Override
    public void onRequestComplete(String reason, String result, String url) {
        // An analytics event carrying the URL is logged for every response, before the result is
        // examined.
        final Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "sendData");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "sendData" + "Result: " + url);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "action");
        logger.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        AppLogger.logInfo("otp_PlaceholderFragment", "Webresult: " + result);
        try {
            // The branch is chosen by a substring of the URL that was posted. Responses for
            // fcm.php match none of the branches and show nothing.
            if (url.contains("sendMessage.php")) {
                if (result.equals("sent")) {
                    Toast.makeText(getContext(), getString(R.string.sent), Toast.LENGTH_SHORT).show();
                    // When the preference asks for it, both fields are cleared. This fires their
                    // watchers, so the key shows the blank-key error and the output becomes "".
                    if (prefs.shouldDeleteKey()) {
                        messageInput.setText("");
                        keyInput.setText("");
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.errorSending), Toast.LENGTH_SHORT).show();
                }
            } else if (url.contains("username.php")) {
                if (result.equals("UsernameUpdate")) {
                    Toast.makeText(getContext(), getString(R.string.changeUpdated), Toast.LENGTH_SHORT).show();
                    // The pending name from showUsernameDialog becomes the account id only on the
                    // "UsernameUpdate" reply.
                    prefs.setAccountId(prefs.getAccountIdTemp());
                    introView.setText(getString(R.string.intro2, prefs.getAccountId()));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    // A reply containing "Duplicate entry" gets the username-taken dialog, and any
                    // other failure gets a general error. Both offer a retry through
                    // showUsernameDialog.
                    if (result.contains("Duplicate entry")) {
                        builder.setTitle(getString(R.string.usernameTaken))
                                .setMessage(getString(R.string.tryAgain))
                                .setCancelable(true)
                                .setPositiveButton(
                                        getString(R.string.yes),
                                        (dialog, id) -> showUsernameDialog())
                                .setNegativeButton(getString(R.string.no),(dialog, id) -> {});
                        builder.show();
                    } else {
                        builder.setTitle(getString(R.string.changeUsernameError))
                                .setMessage(getString(R.string.tryAgain))
                                .setCancelable(true)
                                .setPositiveButton(
                                        getString(R.string.yes),
                                        (dialog, id) -> showUsernameDialog())
                                .setNegativeButton(getString(R.string.no), (dialog, id) -> {});
                        builder.show();

                    }
                }
            } else if (url.contains("uploadMessage.php")) {
                // "done" and "invalid" are the two recognised replies; anything else is treated as
                // an upload error.
                if (result.equals("done")) {
                    Toast.makeText(getContext(), getString(R.string.uploaded), Toast.LENGTH_SHORT).show();
                } else if (result.equals("invalid")) {
                    Toast.makeText(getContext(), getString(R.string.invalidUploading), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getString(R.string.errorUploading), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // getString and requireActivity throw if the response arrives after the fragment is
            // detached; such exceptions end here.
            logger.logError("otp_PlaceholderFragment", "sendData", e);
        }
    }

    /**
     * Section 2 allows uppercase letters, digits and hyphens. Any other section allows uppercase
     * letters, digits and whitespace.
     */
    private boolean matchesAllowedChars(CharSequence sequence, int section) {
        String allowed;
        if (section == 2) { //decode
            allowed =  "^[-A-Z0-9]*$";
        } else {
            allowed =  "^[\\sA-Z0-9]*$";
        }

        // matches tests the whole string, and both patterns use *, so an empty sequence is
        // accepted.
        return sequence.toString().matches(allowed);
    }

    /**
     * Returns false and shows a non-cancelable dialog with a long vibration when the output view
     * is empty; otherwise it returns true with no side effects.
     */
    private boolean hasOutput() {
        boolean hasOutput = true;

        if (((TextView) rootView.findViewById(R.id.outputText)).length() <= 0) {
            hasOutput = false;

            try {
                prefs.vibrate(200);
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setTitle(getString(R.string.emtpyTitle))
                        .setMessage(getString(R.string.empty))
                        .setCancelable(false)
                        .setPositiveButton(
                                getString(R.string.ok),
                                (dialog, id) -> {

                                });
                builder.show();
            } catch (NullPointerException e) {
                AppLogger.logException("otp_PlaceholderFragment", "lengthCheck", e);
            }
        }
        return hasOutput;
    }

    /**
     * Relies on error state set elsewhere: the watchers set character errors, and processText sets
     * blank-key and short-key errors on the key field. For example, a 5-character message with a
     * 3-character key leaves the short-key error, so this returns false.
     */
    private boolean validateInputs() {
        boolean validated = true;
        TextInputEditText keyText = rootView.findViewById(R.id.inputKey);
        TextInputEditText messageText = rootView.findViewById(R.id.inputText);

        if (keyText.getError() != null) {
            validated = false;
        }

        if (messageText.getError() != null) {
            validated = false;
        }

        if (!validated) {
            prefs.vibrate(200);

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setTitle(getString(R.string.errorCopySendTitle))
                        .setMessage(getString(R.string.errorCopySend))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> {});
                builder.show();
            } catch (NullPointerException e) {
                AppLogger.logException("otp_PlaceholderFragment", "lengthCheck", e);
            }
        }

        return validated;
    }

    /**
     * Returns true only if the clip was set. Any exception, such as the fragment being detached,
     * yields false and the caller shows the not-copied toast.
     */
    private boolean copyToClipboard(String output) {
        boolean outputCopied = false;
        try{
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "copyToClipBoard");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "copyToClipBoard");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "action");
            logger.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Source Text", output);
            // requireNonNull turns a missing clipboard service into an exception that the catch
            // turns into false.
            Objects.requireNonNull(clipboard).setPrimaryClip(clip);
            prefs.vibrate(100);
            outputCopied = true;
        } catch (Exception e){
            logger.logError("otp_PlaceholderFragment", "copyToClipBoard", e);
            cipher.logEvent("click", "button", "copyToClipBoard");
        }

        return outputCopied;
    }

    /**
     * Opens the system chooser with a null title for a plain-text ACTION_SEND of the output.
     */
    private void shareMessage(String output) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "shareMessage");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "shareMessage");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "action");
        logger.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, output);
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, null);
        startActivity(shareIntent);

        cipher.logEvent("click", "button", "shareMessage");
    }

    /**
     * Posts user, title and message. download selects sendMessage.php when true and
     * uploadMessage.php when false, and the reply comes back to onRequestComplete.
     */
    private void sendMessage(String username, String message, boolean download) {
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "sendMessage");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "sendMessage");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "action");
            logger.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

            NetworkClient webclient = new NetworkClient(getContext(), this);

            webclient.addParam("user", username);
            // The title is the newMessage string, a space, then the sender's account id; Locale.US
            // keeps the formatting independent of the device locale.
            webclient.addParam("title", String.format(
                    Locale.US, "%s %s", getString(R.string.newMessage), prefs.getAccountId()));
            webclient.addParam("message", message);

            String url = download
                    ? webclient.getBaseUrl() + "/share/sendMessage.php"
                    : webclient.getBaseUrl() + "/share/uploadMessage.php";
            webclient.post(url);
            // Each send or upload also requests a fresh FCM token, which onFcmTokenResult
            // registers with the server.
            sendFcmToken();
        } catch (Exception e) {
            logger.logError("otp_PlaceholderFragment", "sendMessage: " + download, e);
        }
        // Outside the try, so this event is logged even when the request setup threw.
        cipher.logEvent("click", "button", "sendMessage");
    }

    @SuppressLint("HardwareIds")
    private void sendFcmToken() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "sendToken");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "sendToken");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "action");
        logger.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        logger.logDebug("otp_PlaceholderFragment", "Enter FCM_token");
        try {
            // getToken completes asynchronously; the result is handled later in onFcmTokenResult,
            // after this method has returned.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this::onFcmTokenResult);
        } catch (Exception e) {
            logger.logError("otp_PlaceholderFragment", "FCM_Token", e);
        }

        logger.logDebug("otp_PlaceholderFragment", "Exit FCM_token");
    }

    /**
     * Returns "" unless the key is non-empty and at least as long as the message. In that case it
     * clears the errors and returns the cipher result for uppercased text. The view-model section
     * picks the operation: 1 encrypts and any other value decrypts, including 0 when unset.
     */
    private String processText(
            TextInputEditText keyText,
            TextInputEditText messageText,
            TextView outputText,
            int offset) {
        String returned = "";
        try {
            if (keyText.length() <= 0) {
                // Only the key gets the blank error; the output keeps whatever error it had.
                keyText.setError(getString(R.string.blankKey));
            } else if ((messageText.length()) > keyText.length()) {
                keyText.setError(getString(R.string.shortKey));
                outputText.setError(getString(R.string.shortMessage));
            } else {
                outputText.setError(null);
                keyText.setError(null);
                if(pageViewModel.getSectionNumber() == 1) {
                    returned = cipher.encrypt(
                            Objects.requireNonNull(messageText.getText()).toString().toUpperCase(),
                            Objects.requireNonNull(keyText.getText()).toString().toUpperCase(), offset);
                } else {
                    returned = cipher.decrypt(
                            Objects.requireNonNull(messageText.getText()).toString().toUpperCase(),
                            Objects.requireNonNull(keyText.getText()).toString().toUpperCase(), offset);
                }
            }

        } catch (NullPointerException e) {
            logger.logError("otp_PlaceholderFragment", "magic", e);
        }
        return returned;
    }

    /**
     * On save, the chosen name is stored as a temporary id and posted with the FCM token and the
     * device's ANDROID_ID. onRequestComplete promotes it to the account id only if the server
     * confirms.
     */
    @SuppressLint("HardwareIds")
    private void showUsernameDialog() {
        prefs.vibrate(75);
        final String[] user = new String[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(getString(R.string.selectUsername));
        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);
        builder.setPositiveButton(getString(R.string.save), (dialog, which) -> {
            user[0] = input.getText().toString();
            AppLogger.logInfo("otp_PlaceholderFragment", "Username" + user[0]);

            // Stored before posting because onRequestComplete reads the pending name back from the
            // preferences.
            prefs.setAccountIdTemp(user[0]);
            NetworkClient webclient = new NetworkClient(getContext(), this);
            webclient.addParam("user", prefs.getAccountIdTemp());
            webclient.addParam("token", prefs.getToken());
            webclient.addParam("did", Settings.Secure.getString(requireActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
            webclient.post(webclient.getBaseUrl() + "/update/username.php");
            sendFcmToken();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        builder.show();
        // Logged when the dialog is shown, not when a name is saved.
        cipher.logEvent("required", "input", "setUsername");
    }

    /**
     * Completion callback for getToken in sendFcmToken: it stores the token and posts it to the
     * server with the device id and model.
     */
    private void onFcmTokenResult(Task<String> task) {
        // When isSuccessful() is false, the stored token is left unchanged.
        if (!task.isSuccessful()) {
            logger.logDebug("otp_PlaceholderFragment", "Couldn't get token");
            return;
        }

        // Get new FCM registration token
        String token = task.getResult();
        // A successful task with a null result throws here, and the token is not stored.
        prefs.setToken(Objects.requireNonNull(token));
        // Uses the application context rather than the fragment's context.
        NetworkClient webclient = new NetworkClient(requireActivity().getApplicationContext(), this);
        try {
            webclient.addParam("did", Settings.Secure.getString(requireActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            webclient.addParam("token", prefs.getToken());
            webclient.addParam("model", Build.MODEL);
            webclient.post(webclient.getBaseUrl() + "update/fcm.php");
            logger.logDebug("otp_PlaceholderFragment", "FCM Update Request");
        } catch (Exception e) {
            logger.logError("otp_PlaceholderFragment", "FCM_Token", e);
        }
    }

    /**
     * Returns the text of the first clipboard item, or "" on any failure. An empty clipboard fails
     * at requireNonNull, and an item without text fails at getText; both end in the catch.
     */
    private String pasteFromClipboard() {
        String output = "";
        try{
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "pasteFromClipboard");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "pasteFromClipboard");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "action");
            logger.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = Objects.requireNonNull(clipboard).getPrimaryClip();
            ClipData.Item item = Objects.requireNonNull(clip).getItemAt(0);
            // The vibration happens before the text is read, so it also fires when the item has no
            // text.
            prefs.vibrate(100);
            // Gets the clipboard as text.
            output = item.getText().toString();
        } catch (Exception e){
            logger.logError("otp_PlaceholderFragment", "pasteFromClipboard", e);
            cipher.logEvent("click", "button", "pasteFromClipboard");
        }

        return output;
    }

    /**
     * Appends the current length to the base hint. A 12-character key shows the key hint, the
     * length label and 12, separated by spaces; an empty field shows only the base hint.
     */
    private void updateHint(TextInputLayout textLayout, TextInputEditText input, String baseHint) {
        if (input.length() > 0) {
            textLayout.setHint(String.format(Locale.US, "%s %s %d", baseHint, getString(R.string.length), input.length()));
        } else {
            textLayout.setHint(baseHint);
        }
    }
}
