/*
 * Stand-in for the host's HTTP helper: sends a request without a body and answers the reply body,
 * or null when the call fails.
 */
package kd.bos.util;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpUtils {

    private static final int TIMEOUT = 30 * 1000;

    public static String request(String url, String method, Map<String, String> header, boolean followRedirects) {
        try {
            java.net.HttpURLConnection connection = HttpClientUtils.open(url, method, header, TIMEOUT, TIMEOUT);
            connection.setInstanceFollowRedirects(followRedirects);
            return HttpClientUtils.read(connection);
        } catch (IOException e) {
            Logger.getLogger(HttpUtils.class.getName()).log(Level.SEVERE, "request failed: " + url, e);
            return null;
        }
    }
}
