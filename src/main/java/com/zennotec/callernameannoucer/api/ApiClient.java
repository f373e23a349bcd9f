/*
 * Sends one blocking HTTP request and reports its status and body through a two-method callback.
 * request builds the URL from AppConfig.baseUrl, writes the form body when post is true, picks the
 * success or error stream by status, reads it with read, and disconnects in finally before calling
 * the callback. The callback therefore runs on the caller's own thread, after the connection is
 * already closed.
 */
package com.zennotec.callernameannoucer.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous HTTP to the catalogue server; callers run it off the main thread.
 */
public class ApiClient {

    /**
     * A normal return from request has called exactly one of these two methods.
     */
    public interface ApiCallback {
        void onSuccess(int code, String response);

        void onFailure(int code, String response);
    }

    /**
     * GETs AppConfig.baseUrl + endpoint, or POSTs params there when post is true. A 2xx answer goes
     * to onSuccess, any other to onFailure; a network error gives onFailure(0, message).
     */
    public static void request(String params, String endpoint, boolean post, ApiCallback callback) {
        HttpURLConnection connection = null;
        int code;
        String body;
        try {
            connection = (HttpURLConnection) new URL(AppConfig.baseUrl + endpoint).openConnection();
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            code = connection.getResponseCode();
            // Servers send a non-2xx body on the error stream, and getErrorStream can return null
            // when there is none, so a null stream becomes an empty body rather than a failure.
            InputStream in = code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream();
            body = in == null ? "" : read(in);
        } catch (IOException e) {
            // Code 0 means no HTTP status was received at all. The message from the exception may
            // itself be null.
            callback.onFailure(0, e.getMessage());
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // This runs after finally, so a slow callback does not keep the connection open.
        if (code >= 200 && code < 300) {
            callback.onSuccess(code, body);
        } else {
            callback.onFailure(code, body);
        }
    }

    /**
     * The whole stream is collected as bytes in 4096-byte chunks and decoded once, so a UTF-8
     * character split across two chunks still decodes correctly.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
