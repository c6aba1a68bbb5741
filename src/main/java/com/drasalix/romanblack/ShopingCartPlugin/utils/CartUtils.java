/*
 * Performs a blocking HTTP GET and returns the open response stream on success, logging and
 * swallowing any exception instead of throwing.
 */
package com.drasalix.romanblack.ShopingCartPlugin.utils;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CartUtils {

    private static final String TAG = "com.drasalix.romanblack.ShopingCartPlugin.utils.CartUtils";

    /**
     * Sends an HTTP GET to url.
     *
     * @return the body of a 200 answer, or null on any failure.
     */
    public static InputStream downloadHTMLInputStream(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any other status, 404 included, ends in disconnect and null, so callers cannot tell
            // a missing resource from a network failure.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return connection.getInputStream();
            }
            connection.disconnect();
        } catch (Exception e) {
            Log.e(TAG, "downloadHTMLInputStream() ERROR", e);
        }
        return null;
    }
}
