package com.dalnetra.screenshotcapture.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Blocking client for the app catalog server at AppConfig.baseUrl. Callers run it on their own
 * thread.
 */
public class ApiClient {

    public interface ResponseCallback {
        void onSuccess(int code, String response);

        void onFailure(int code, String response);
    }

    /**
     * GET baseUrl + path, or POST of body when post is true. A 2xx answer goes to onSuccess; any
     * other answer, or code 0 when the server can't be reached, goes to onFailure.
     */
    public static void sendRequest(String body, String path, boolean post, ResponseCallback callback) {
        int code = 0;
        String response = "";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.baseUrl + path).openConnection();
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                response = scanner.hasNext() ? scanner.next() : "";
                scanner.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (code >= 200 && code < 300) {
            callback.onSuccess(code, response);
        } else {
            callback.onFailure(code, response);
        }
    }
}
