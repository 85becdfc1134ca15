/*
 * Sends form-encoded HTTPS POST requests on an AsyncTask and reports the response text to a
 * listener. Callers build the body with addParam, then call post, which opens the bundled
 * certificate resource and hands URL, body and stream to a PostTask. The task trusts only
 * certificates from that resource, writes the body and reads the whole reply. Back on the main
 * thread it passes the reply to the listener; failures arrive as strings starting with "Error".
 * The listener is static, so all instances share it.
 */
package com.vallerex.otp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.vallerex.otp.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Objects;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class NetworkClient {
    /**
     * Each new NetworkClient overwrites this, so a request started earlier reports to whichever
     * listener was set most recently.
     */
    private static ResponseListener listener;
    private final Context context;
    private final StringBuilder params;
    private String contentType = "application/x-www-form-urlencoded";
    private boolean customContentType = false;

    public NetworkClient(Context context, ResponseListener listener) {
        this.context = context;
        NetworkClient.listener = listener;
        params = new StringBuilder();
    }

    /**
     * Called from onPostExecute on the main thread; with no listener the result is dropped.
     */
    private static void notifyListener(String responseType, String result, String url) {
        if (listener != null) {
            listener.onRequestComplete(responseType, result, url);
        }
    }

    public void addParam(String name, String param) {
        try {
            if (param != null) {
                // Every pair starts with '&', so the body starts with one. For example,
                // addParam("did","a b") then addParam("model","X") gives "&did=a+b&model=X". Only
                // the value is URL-encoded; the name goes in as given.
                params.append(String.format("&%s=%s", name, URLEncoder.encode(param, "UTF-8")));
            } else {
                // A null value adds nothing to the body and only leaves a log line.
                AppLogger.logMessage("otp_networkUtils", "addParam " + name + " was empty");
            }
        } catch (Exception e) {
            AppLogger.logException("otp_networkUtils", "addPrams", e);
        }
    }

    public String getBaseUrl() {
        return "https://api.example/";
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = Objects.requireNonNull(connectivityManager).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which reads here as
        // unavailable.
        return info != null && info.isConnected();
    }

    public void post(String url) {
        // The check only logs; the request is sent either way.
        if (!isNetworkAvailable()) {
            AppLogger.logInfo("otp_networkUtils", "Network is reported at not Available this might fail");
        }
        // The raw resource stream is opened per request and closed in the task's finally block.
        // The body is taken as a String now, so later addParam calls cannot change this request.
        PostTask task = new PostTask(url, context.getResources().openRawResource(R.raw.ssl), params.toString());
        if (customContentType) {
            task.setContentType(contentType);
        }
        AppLogger.logInfo("otp_networkUtils", "POST: " + url);
        // Output must be enabled for getOutputStream to accept the POST body.
        task.setOutputEnabled(true);
        // An AsyncTask can execute only once, which is why each post builds a new PostTask.
        task.execute();
    }

    /**
     * Static nested, so it holds no reference to the NetworkClient and reaches the listener only
     * through the static notifyListener.
     */
    private static class PostTask extends AsyncTask<Void, Void, String> {
        private final String url;
        private final String body;
        private final InputStream certStream;
        private String contentType;
        private HttpsURLConnection connection;
        private boolean outputEnabled;
        /**
         * Starts empty and ends holding either the response text or an Error string; sendRequest
         * returns it and onPostExecute reads it.
         */
        private String result;

        PostTask(String url, InputStream certStream, String body) {
            this.result = "";
            this.contentType = "application/x-www-form-urlencoded";
            this.url = url;
            this.body = body;
            this.certStream = certStream;
        }

        void setContentType(String customContentType) {
            contentType = customContentType;
        }

        void setOutputEnabled(boolean flag) {
            outputEnabled = flag;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Times the whole request as a Firebase Performance trace.
            Trace networkCall = FirebasePerformance.startTrace("networkCall");
            String s = sendRequest(voids);
            networkCall.stop();
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            // The parameter and this.result are the same string, since sendRequest returns the
            // field; the type is "done" even when the string is an error.
            NetworkClient.notifyListener("done", this.result, url);
        }

        protected String sendRequest(Void... voids) {
            Trace networkCall = FirebasePerformance.startTrace("networkCall");
            try {

                try {
                    // Trust only the certificates bundled in res/raw/ssl
                    KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
                    // A null password loads the keystore without an integrity check; the resource
                    // must be in the platform's default keystore format or load throws into the
                    // security catch.
                    trusted.load(certStream, null);

                    TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    trustFactory.init(trusted);

                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // No key managers means no client certificate is sent. Trust comes only from
                    // the bundled keystore, so a server chain that does not lead to it fails the
                    // handshake.
                    sslContext.init(null, trustFactory.getTrustManagers(), null);

                    URL url = new URL(this.url);
                    // instrument wraps the connection for network metrics; the cast holds only for
                    // https URLs, and any other scheme throws into the general catch.
                    connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setSSLSocketFactory(sslContext.getSocketFactory());

                    connection.setDoOutput(outputEnabled);
                    connection.setRequestMethod("POST");
                    // getBytes uses the default charset, the same one PrintWriter writes with, so
                    // the declared length matches the bytes sent.
                    connection.setFixedLengthStreamingMode(body.getBytes().length);
                    connection.setRequestProperty("Content-Type", contentType);

                    PrintWriter out = new PrintWriter(this.connection.getOutputStream());
                    out.print(body);
                    out.close();

                    StringBuilder builder = new StringBuilder();
                    Scanner s = new Scanner(this.connection.getInputStream());
                    // Line breaks are dropped, so a multi-line reply arrives as one joined string.
                    while (s.hasNextLine()) {
                        builder.append(s.nextLine());
                    }
                    result = builder.toString();
                    s.close();

                } catch (UnknownHostException e) {
                    // Thrown when the host name cannot be resolved, for example while offline.
                    result = "Error=UnknownHost";
                    AppLogger.logException("otp_networkUtils", "POST Known: ", e);

                }
                catch (NoSuchAlgorithmException | CertificateException | KeyManagementException | KeyStoreException e) {
                    AppLogger.logException("otp_networkUtils", "POST Known: ", e);
                    // Reports the underlying cause when there is one, such as the parse failure
                    // behind a CertificateException.
                    result = "Error=" + (e.getCause() != null ? e.getCause() : e);
                }
                catch (IOException e) {
                    AppLogger.logException("otp_networkUtils", "Certificate/IO Error POST: ", e);
                    result = "Error = IOException";
                }
                catch (Exception e) {
                    AppLogger.logException("otp_networkUtils", "Certificate/IO Error POST: ", e);
                    result = "Error = General Error";
                }

            }
            finally
            {
                if (connection != null)
                {
                    // Runs on every path, releasing the connection even after a failure.
                    connection.disconnect();
                }
                try
                {
                    certStream.close();
                }
                catch (IOException ignored)
                {
                    // The stream was only read; a failed close loses nothing.
                }
                // Ends this trace on every path, including after exceptions.
                networkCall.stop();
            }

            return result;
        }
    }
    public interface ResponseListener {
        void onRequestComplete(String type, String result, String url);
    }

}
