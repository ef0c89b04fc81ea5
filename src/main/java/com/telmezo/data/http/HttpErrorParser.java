package com.telmezo.data.http;

import okhttp3.Headers;

public interface HttpErrorParser {
    /**
     * Builds the error of a response with an error status. Never null.
     */
    HttpError parse(int status, Headers headers, String response);
}
