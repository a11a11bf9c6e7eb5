package com.pelvavex.photosuit.http;

import com.pelvavex.photosuit.store.Record;

/**
 * What an ApiRequest reports, always on the main looper: onStart, then onSuccess for a 2xx answer
 * or onFailure, then onFinish.
 */
public abstract class RequestCallback {

    public void onStart() {
    }

    public abstract void onSuccess(int statusCode, Record[] headers, byte[] body);

    public abstract void onFailure(int statusCode, Record[] headers, byte[] body, Throwable error);

    public void onFinish() {
    }
}
