/*
 * Opens an HTTP connection to one URL with 30-second connect and read timeouts and returns the raw
 * reply body; no XML is read here. Any IOException, including one for a malformed URL, ends in an
 * empty stream.
 */
package ru.pelraro.android.optimum.logic.gps.routing;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.pelraro.android.optimum.logic.log.Logger;

/**
 * Fetches the reply of the routing service for a request URL.
 */
public class XMLParser {
    private static final String TAG = "XMLParser";
    private static final int TIMEOUT_MS = 30000;

    private final String _url;

    public XMLParser(String url) {
        _url = url;
    }

    /**
     * The reply's body; when the request fails the body is empty, so parsing it fails too.
     */
    public InputStream getInputStream() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(_url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // HttpURLConnection throws here for error status codes such as 404, so those also end
            // in the empty stream. The caller must close the returned stream.
            return connection.getInputStream();
        } catch (IOException e) {
            Logger.error(TAG, "Request failed: " + _url, e);
            return new ByteArrayInputStream(new byte[0]);
        }
    }
}
