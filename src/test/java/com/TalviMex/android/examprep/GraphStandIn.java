// Test-only stand-in for the Facebook Graph service (https graph.* hosts, not reachable here); not the real service.
package com.TalviMex.android.examprep;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers the Facebook SDK's Graph {@code /me} request with the profile a test gave for the request's access token;
 * any other Graph request gets a Graph error. Every host other than graph.* goes to the JDK's own https handler.
 */
public final class GraphStandIn {
    private static final Map<String, String> PROFILES = new ConcurrentHashMap<>();
    private static URL jdkHttps; // made before the factory is set, so it carries the JDK's https handler
    private static boolean installed; // URL takes a factory once per JVM

    private GraphStandIn() {
    }

    /** Graph's /me answers this profile (a JSON object) for this access token from now on. */
    public static synchronized void profile(String token, String json) {
        if (!installed) {
            try {
                jdkHttps = new URL("https://localhost/");
            } catch (MalformedURLException e) {
                throw new AssertionError(e);
            }
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler() : null);
            installed = true;
        }
        PROFILES.put(token, json);
    }

    private static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return u.getHost().startsWith("graph.") ? new Answer(u) : new URL(jdkHttps, u.toExternalForm()).openConnection();
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            return u.getHost().startsWith("graph.") ? new Answer(u) : new URL(jdkHttps, u.toExternalForm()).openConnection(p);
        }
    }

    /** One Graph answer, computed from the request's path and access token. */
    private static final class Answer extends HttpURLConnection {
        private byte[] body;

        Answer(URL url) {
            super(url);
        }

        @Override
        public void connect() {
            if (connected) return;
            String path = url.getPath().replaceFirst("^/v[0-9.]+", ""), token = "";
            for (String pair : String.valueOf(url.getQuery()).split("&"))
                if (pair.startsWith("access_token=")) token = URLDecoder.decode(pair.substring(13), StandardCharsets.UTF_8);
            String profile = PROFILES.get(token);
            if (path.equals("/me") && profile != null) {
                responseCode = HTTP_OK;
                body = profile.getBytes(StandardCharsets.UTF_8);
            } else {
                responseCode = HTTP_BAD_REQUEST;
                String message = path.equals("/me") ? "Invalid OAuth access token." : "Unsupported request: " + path;
                body = ("{\"error\":{\"message\":\"" + message + "\",\"type\":\"OAuthException\",\"code\":" + (path.equals("/me") ? 190 : 100) + "}}").getBytes(StandardCharsets.UTF_8);
            }
            connected = true;
        }

        @Override
        public int getResponseCode() {
            connect();
            return responseCode;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            if (responseCode >= HTTP_BAD_REQUEST) throw new IOException("Graph answered " + responseCode);
            return new ByteArrayInputStream(body);
        }

        @Override
        public InputStream getErrorStream() {
            connect();
            return responseCode >= HTTP_BAD_REQUEST ? new ByteArrayInputStream(body) : null;
        }

        @Override
        public OutputStream getOutputStream() {
            return new ByteArrayOutputStream(); // a POST's form: no Graph request of the app's jobs needs it read
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
