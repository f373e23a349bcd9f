/*
 * Registers a device token with a remote server on a background thread. The token and
 * AppConfig.appId are sent as form fields in an HTTP POST, the status code is kept in
 * responseCode, and the body is parsed into responseJson. A failure while sending logs the error,
 * shuts down the connection manager and returns early. Reading and parsing run in a second block
 * whose finally shuts the connection manager down. onPostExecute only forwards to handleResult,
 * which subclasses can override to act on the stored fields.
 */
package com.zennotec.callernameannoucer.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zennotec.callernameannoucer.api.AppConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TokenRegistrationTask extends AsyncTask<String, Void, Void> {
    private String serverUrl = "http://registration.example/service/storeGCM/app";

    Context context;

    public TokenRegistrationTask(Context context) {
        this.context = context;
    }

    JSONObject responseJson;
    int responseCode;
    InputStream responseStream;

    /**
     * The token must be params[0]; executing with no arguments throws before any request is made.
     */
    @Override
    protected Void doInBackground(String... params) {

        // Device token to register with the server
        String token = params[0];
        Log.i("Token", "registering device token");
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(serverUrl);
        HttpResponse response;

        try {
            List<NameValuePair> urlParameters = new ArrayList<>();
            // Concatenating with the empty string turns appId into its string form, whatever its
            // type.
            urlParameters.add(new BasicNameValuePair("app_id", "" + AppConfig.appId));
            urlParameters.add(new BasicNameValuePair("device_token", token));
            post.setEntity(new UrlEncodedFormEntity(urlParameters));
            response = httpClient.execute(post);
            // Any status code is recorded, and the body is still read and parsed for error
            // statuses.
            responseCode = response.getStatusLine().getStatusCode();

        } catch (Exception e) {
            Log.e("Fail 1", e.toString());
            httpClient.getConnectionManager().shutdown();
            return null;
        }

        try {
            responseStream = response.getEntity().getContent();
            // The body is decoded as UTF-8 through an 8-character buffer. Lines are joined
            // without separators before parsing.
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(responseStream, "UTF-8"), 8);
            StringBuilder responseBody = new StringBuilder();
            String line = null;
            while ((line = br.readLine()) != null) {
                responseBody.append(line);

                // Prints the whole accumulated body after each line, not just the new line.
                System.out.println(responseBody);
            }
            responseStream.close();
            // If the body is not a JSON object, the exception is logged and responseJson stays
            // null.
            responseJson = new JSONObject(responseBody.toString());
        } catch (Exception e) {
            Log.e("Fail 2", e.toString());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }

    protected void handleResult(Void result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onPostExecute(Void result) {
        handleResult(result);
    }

}
