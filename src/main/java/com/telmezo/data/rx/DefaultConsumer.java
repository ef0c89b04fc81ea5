/*
 * Adapts RxJava's Consumer so subclasses write _accept; accept hands each value straight to it.
 */
package com.telmezo.data.rx;

import io.reactivex.functions.Consumer;

/**
 * Consumer whose subclasses implement _accept.
 */
public abstract class DefaultConsumer<T> implements Consumer<T> {

    @Override
    public void accept(T value) {
        _accept(value);
    }

    protected abstract void _accept(T value);
}
