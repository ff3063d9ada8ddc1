/*
 * STAND-IN for the Facebook Android SDK (a sign-in service, not rebuilt here). Only the members the
 * app calls; sign-in and Graph requests are answered by the stub backend (stubs/backend) at the
 * address given to FacebookSdk.setFacebookDomain.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP to the Graph server on a worker thread; the answer is handed to the main thread.
 */
public final class GraphHttp {
    public interface Answer {
        void onAnswer(int code, String body, IOException failure);
    }

    public static void request(final String method, final String path, final String query, final Answer answer) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String body = null;
                IOException failure = null;
                try {
                    if (FacebookSdk.getFacebookDomain() == null) {
                        throw new IOException("no Graph server set");
                    }
                    String address = FacebookSdk.getFacebookDomain() + (path.startsWith("/") ? path.substring(1) : path);
                    boolean get = "GET".equals(method);
                    HttpURLConnection connection = (HttpURLConnection) new URL(get ? address + "?" + query : address).openConnection();
                    connection.setRequestMethod(method);
                    if (!get) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(query.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    body = bytes.toString("UTF-8");
                } catch (IOException e) {
                    failure = e;
                }
                final int c = code;
                final String b = body;
                final IOException f = failure;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(c, b, f);
                    }
                });
            }
        }).start();
    }
}
