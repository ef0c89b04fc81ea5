/*
 * Fans each hook callback out to several hooks, so a request's single hook slot in HttpClient can
 * carry more than one hook.
 */
package com.telmezo.data.http;

import okhttp3.Request;

/**
 * Runs its hooks in the given order.
 */
public class HttpRequestCompositeHook implements HttpRequestHook {
    /**
     * Kept as passed, without copying; an empty call gives an empty array, so every callback does
     * nothing.
     */
    private final HttpRequestHook[] _hooks;

    public HttpRequestCompositeHook(HttpRequestHook... hooks) {
        _hooks = hooks;
    }

    @Override
    public void onPreExecute(Request.Builder request) {
        for (HttpRequestHook hook : _hooks) {
            hook.onPreExecute(request);
        }
    }

    @Override
    public void onHttpError(HttpError error) {
        // An exception from one hook ends the loop, so the hooks after it never see the error.
        for (HttpRequestHook hook : _hooks) {
            hook.onHttpError(error);
        }
    }
}
