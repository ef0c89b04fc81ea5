package com.telmezo.data.rx;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {

    /**
     * The Android main thread.
     */
    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    /**
     * The shared pool for blocking I/O.
     */
    public static Scheduler io() {
        return Schedulers.io();
    }
}
