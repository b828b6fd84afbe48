/*
 * Sends blocking GET or POST requests through HttpURLConnection and reads the whole reply into
 * memory. downloadString decodes the reply bytes as UTF-8, and postBytes returns them unchanged.
 * Both go through one private request method, which turns any exception or non-200 status into
 * null.
 */
package fun.logic.common.util.io;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking HTTP calls that answer null on any failure.
 */
public class Http {

    /**
     * In milliseconds; it is used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 10000;

    /**
     * @return the body of a GET, or null
     */
    public static String downloadString(String url) {
        byte[] data = request(url, null);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * @return the raw reply to a POST of the bytes, or null
     */
    public static byte[] postBytes(String url, byte[] body) {
        return request(url, body);
    }

    private static byte[] request(String url, byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // A null body means GET; any non-null body, even an empty one, makes the request a
            // POST.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                // The output stream is closed before the response code is read, so the full body
                // is sent first.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // Only 200 counts as success; a 204 or a redirect left unfollowed also gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (Exception e) {
            // Bad URLs, timeouts and I/O errors all end up here as null.
            return null;
        } finally {
            if (connection != null) {
                // Runs on both success and failure, so the connection is always released.
                connection.disconnect();
            }
        }
    }
}
