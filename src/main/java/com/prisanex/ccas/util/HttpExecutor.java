package com.prisanex.ccas.util;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the app's requests to the wallpaper server: a JSON body by POST, a JSON object back.
 */
public class HttpExecutor {

    public static final String TAG = "HttpExecutor";

    private static final int TIMEOUT = 30 * 1000;

    /**
     * POSTs request as UTF-8 JSON and returns the reply body parsed as one JSON object. A status
     * other than 200, a network failure or a body that is not a JSON object throws.
     */
    public static JSONObject executeJsonPostRequest(String url, JSONObject request) throws Exception {
        // Encoded once up front, so the exact byte count is known for fixed-length streaming.
        byte[] body = request.toString().getBytes("UTF-8");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Sends a Content-Length header and streams the body without buffering it a second time.
        conn.setFixedLengthStreamingMode(body.length);

        try {
            OutputStream outputStream = conn.getOutputStream();
            try {
                outputStream.write(body);
            } finally {
                outputStream.close();
            }

            // Any status but 200 throws, other 2xx codes such as 204 included.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Http Status Code Error: " + conn.getResponseCode());
            }

            InputStream inputStream = conn.getInputStream();
            try {
                // A JSON array or a body that is not JSON throws JSONException.
                return new JSONObject(com.zz.sdk.framework.utils.FileUtils.inputStream2String(inputStream));
            } finally {
                inputStream.close();
            }
        } finally {
            // Runs even when the write, the status check or the parse throws.
            conn.disconnect();
        }
    }
}
