// Stand-in for the app's backend at https://api.example/ (PHP endpoints that are not to be had
// here): an HTTPS server on 127.0.0.1:443 with the key pair in stubs/api.example.p12, whose
// certificate res/raw/ssl trusts. The JVM finds api.example through stubs/hosts
// (-Djdk.net.hosts.file). It keeps devices, tokens, usernames and messages in memory and answers
// with the strings that the app compares against.
package example.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiServer {
    private static ApiServer running;
    /** Device id to its push token. */
    private final Map<String, String> tokens = new HashMap<>();
    /** Username to the device id that holds it. */
    private final Map<String, String> users = new HashMap<>();
    /** Push token to the messages kept for it, each "title: message". */
    private final Map<String, List<String>> inbox = new HashMap<>();

    /** Starts the server once in this JVM and gives it back. */
    public static synchronized ApiServer start() throws Exception {
        if (running == null) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("stubs/api.example.p12")) {
                keys.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyFactory.init(keys, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keyFactory.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            ApiServer api = new ApiServer();
            server.createContext("/", api::handle);
            server.start();
            running = api;
        }
        return running;
    }

    public synchronized String token(String deviceId) {
        return tokens.get(deviceId);
    }

    public synchronized List<String> inbox(String token) {
        return new ArrayList<>(inbox.getOrDefault(token, new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        // Read whole: a path with a doubled slash would parse as an authority.
        String path = exchange.getRequestURI().toString().replaceAll("/+", "/");
        byte[] answer = answer(path, form).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private synchronized String answer(String path, Map<String, String> form) {
        String user = form.get("user");
        switch (path) {
            case "/update/fcm.php":
                tokens.put(form.get("did"), form.get("token"));
                return "LoggedFCM";
            case "/update/username.php":
                String holder = users.get(user);
                if (holder != null && !holder.equals(form.get("did"))) {
                    return "Duplicate entry '" + user + "' for key 'user'";
                }
                users.values().remove(form.get("did"));
                users.put(user, form.get("did"));
                tokens.put(form.get("did"), form.get("token"));
                return "UsernameUpdate";
            case "/share/sendMessage.php":
            case "/share/uploadMessage.php":
                boolean send = path.endsWith("sendMessage.php");
                if (!users.containsKey(user)) {
                    return send ? "Error: no user " + user : "invalid";
                }
                inbox.computeIfAbsent(Objects.toString(tokens.get(users.get(user))), t -> new ArrayList<>())
                        .add(form.get("title") + ": " + form.get("message"));
                return send ? "sent" : "done";
            default:
                return "Error: no such page " + path;
        }
    }
}
