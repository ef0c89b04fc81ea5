package com.telmezo.data.rx;

import io.reactivex.observers.DisposableObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observer whose subclasses override only the callbacks they need. An error nobody handles is
 * logged.
 */
public abstract class DefaultObserver<T> extends DisposableObserver<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultObserver.class);

    @Override
    public final void onNext(T value) {
        _onNext(value);
    }

    @Override
    public final void onError(Throwable error) {
        _onError(error);
    }

    @Override
    public final void onComplete() {
        _onCompleted();
    }

    protected void _onNext(T value) {
        // nothing
    }

    protected void _onError(Throwable error) {
        LOGGER.warn("Unhandled observer error: " + error.getMessage(), error);
    }

    protected void _onCompleted() {
        // nothing
    }
}
