/*
 * Blocking HTTP GET helper. It opens the connection, rejects error statuses, copies the whole body
 * into memory through an 8 KB buffer and decodes it. Every failure ends as an empty string,
 * including a malformed URL, and the connection is disconnected on every path.
 */
package com.synolix.xciptv.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpFetcher {

    /**
     * GETs the URL and gives the body as text; an empty string when the request fails.
     */
    public String fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Eight-second limits for connecting and for reads, so a stalled server gives ""
            // rather than blocking indefinitely.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            // Any status from 400 up returns "" without reading the body; a caller cannot tell
            // this from an empty body.
            if (connection.getResponseCode() >= 400) {
                return "";
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // Decodes as UTF-8 whatever charset the server declares.
            return body.toString(StandardCharsets.UTF_8.name());
        } catch (IOException | RuntimeException e) {
            return "";
        } finally {
            if (connection != null) {
                // Runs after every return, including the early "" ones.
                connection.disconnect();
            }
        }
    }
}
