package com.telmezo.data.http;

import okhttp3.Request;

public interface HttpRequestHook {
    /**
     * Called before the request is built and sent.
     */
    void onPreExecute(Request.Builder request);

    /**
     * Called when the server answers with an error status.
     */
    void onHttpError(HttpError error);
}
