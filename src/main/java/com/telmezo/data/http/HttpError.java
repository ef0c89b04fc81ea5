package com.telmezo.data.http;

/**
 * An error status returned by the server, handed to the subscribers of the request.
 */
public class HttpError extends Exception {
    private final int _status;

    public HttpError(int status, String message) {
        super(message);
        _status = status;
    }

    public int getStatus() {
        return _status;
    }

    public boolean isUnauthenticatedError() {
        return _status == 401;
    }
}
