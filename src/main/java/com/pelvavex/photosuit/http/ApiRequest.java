/*
 * Runs one HTTP GET on a new thread and reports the result to a RequestCallback. execute calls
 * onStart on the caller's thread, and send then does the blocking work: it sets timeouts, the user
 * agent and the headers, reads the body from the normal or the error stream, and flattens the
 * response headers into Records. The outcome is posted to the main looper as either onSuccess or
 * onFailure, each followed by onFinish. The setters change instance fields that the worker thread
 * reads, so they must be called before execute.
 */
package com.pelvavex.photosuit.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelvavex.photosuit.store.Record;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One GET request on a background thread, with a timeout, the user agent, and one retry after an
 * I/O failure when retries are enabled.
 */
public class ApiRequest {

    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private int timeout = 30000;
    private boolean retryEnabled = false;
    /**
     * Sent as given, even when it is empty.
     */
    private String userAgent = "";

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Only onStart runs on the calling thread; every later callback is posted to the main looper.
     */
    public void execute(Context context, final String url, final RequestHeaders headers, final RequestCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only an IOException from send causes another try. A response with a non-2xx
                // status returns on the first pass and is never retried.
                int attempts = retryEnabled ? 2 : 1;
                IOException error = null;
                for (int i = 0; i < attempts; i++) {
                    try {
                        final Response response = send(url, headers);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The 2xx range goes to onSuccess. Any other status goes to
                                // onFailure with the body and an IOException naming the status.
                                if (response.status >= 200 && response.status < 300) {
                                    callback.onSuccess(response.status, response.headers, response.body);
                                } else {
                                    callback.onFailure(response.status, response.headers, response.body,
                                            new IOException("HTTP " + response.status));
                                }
                                callback.onFinish();
                            }
                        });
                        // Leaves the worker as soon as one response has been handed off, so the
                        // failure post below never runs.
                        return;
                    } catch (IOException e) {
                        error = e;
                    }
                }
                // Keeps the exception from the last try, and copies it into a final variable so
                // the posted Runnable can use it.
                final IOException failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A transport failure reports status 0, an empty header array and a null
                        // body.
                        callback.onFailure(0, new Record[0], null, failure);
                        callback.onFinish();
                    }
                });
            }
        }).start();
    }

    private Response send(String url, RequestHeaders headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestProperty("User-Agent", userAgent);
            for (Map.Entry<String, String> header : headers.values.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            Response response = new Response();
            response.status = connection.getResponseCode();
            // getInputStream throws for statuses of 400 and above, so the body is read from the
            // error stream for those. The error stream may be null.
            InputStream in = response.status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A null stream gives an empty body rather than a null one.
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            response.body = out.toByteArray();
            List<Record> records = new ArrayList<Record>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                // The status line appears under a null key, so it is skipped.
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        // Each value becomes its own Record, so a header that repeats appears once
                        // per value.
                        records.add(new Record(field.getKey(), value));
                    }
                }
            }
            response.headers = records.toArray(new Record[0]);
            return response;
        } finally {
            // Disconnects in the finally block, even when reading throws.
            connection.disconnect();
        }
    }

    private static class Response {
        int status;
        Record[] headers;
        byte[] body;
    }
}
