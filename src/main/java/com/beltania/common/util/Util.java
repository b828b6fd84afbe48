/*
 * Gathers static helpers that read StaticHolder's context or work on views. httpPost encodes a
 * HttpPostObject's params as a form body, sends it on a shared thread pool, and hands the body and
 * status back on the main thread, so the callback may touch views. hasConnection reads the current
 * network state; the remaining two are one-line view helpers.
 */
package com.beltania.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.beltania.common.app.StaticHolder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small helpers of the SDK: network state, form posts, and switching views.
 */
public class Util {
    /**
     * One pool for all posts: threads are made as needed and reused, so posts run side by side and
     * their callbacks may arrive in any order.
     */
    private static final ExecutorService sHttpExecutor = Executors.newCachedThreadPool();

    /**
     * True when a network is connected or connecting.
     */
    public static boolean hasConnection() {
        ConnectivityManager cm = (ConnectivityManager) StaticHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is up, which counts as no connection.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Sends the post on a background thread; the callback runs on the main thread.
     */
    public static void httpPost(final HttpPostObject post) {
        // Bound to the main looper, not the caller's, so httpPost can be called from any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        sHttpExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                int status = -1;
                HttpURLConnection connection = null;
                try {
                    // Fields follow putParam order; with a="x y" and b=null the body is
                    // "a=x+y&b=".
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> param : post.mParams.entrySet()) {
                        if (form.length() > 0) form.append('&');
                        form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
                        if (param.getValue() != null) form.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    }
                    connection = (HttpURLConnection) new URL(post.mUrl).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    status = connection.getResponseCode();
                    // Only answers below 400 have their body read; for 4xx and 5xx the result
                    // stays null while status still carries the code.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    if (status < 400 && in != null) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        // Reads 4096-byte chunks until read returns -1 at the end of the stream.
                        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                        in.close();
                        result = body.toString("UTF-8");
                    }
                } catch (Exception e) {
                    // Any failure leaves result null; status stays -1 if it came before the
                    // response code was read, or keeps that code if it came after.
                    Console.e("post to " + post.mUrl + " failed: " + e);
                } finally {
                    if (connection != null) connection.disconnect();
                }
                // Copied into finals because the inner Runnable can only capture effectively final
                // locals.
                final String answer = result;
                final int code = status;
                // Without a callback the post is still sent, and its answer is dropped.
                if (post.mCallback != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            post.mCallback.onHttpResponse(post, answer, code);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the first view and hides the second.
     */
    public static void switchView(View show, View hide) {
        show.setVisibility(View.VISIBLE);
        hide.setVisibility(View.GONE);
    }

    public static String getStringFromEditText(EditText editText) {
        return editText.getText().toString();
    }
}
