/*
 * Fetches the custom app's data with one GET on the customapp_data route for the given app id,
 * reading the response's application object with UserApplicationJsonParser, and keeps the result
 * for getApplication. The request runs on the io scheduler and delivers on the main thread; a
 * failure is only logged, so the data stays null.
 */
package com.telmezo.custom.data;

import com.telmezo.custom.models.UserApplication;
import com.telmezo.custom.parsers.UserApplicationJsonParser;
import com.telmezo.data.api.ApiClient;
import com.telmezo.data.api.ApiResponseEntityParser;
import com.telmezo.data.rx.DefaultObserver;
import com.telmezo.data.rx.RxSchedulers;
import com.telmezo.data.util.ObjectUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The custom app's data, requested once on creation.
 */
public class DataManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataManager.class);

    /**
     * Volatile, so a reader on another thread sees the value set by the main-thread callback.
     */
    private volatile UserApplication _application;

    public DataManager(ApiClient api, String appId) {
        api.request(new ApiClient.RequestBuilder<UserApplication>()
            .get()
            .route("customapp_data")
            .urlParams(ObjectUtil.mapStrings("app_id", appId))
            .parser(new ApiResponseEntityParser<>(UserApplicationJsonParser.PARSER, "application"))
        )
        .subscribeOn(RxSchedulers.io())
        .observeOn(RxSchedulers.mainThread())
        .subscribe(new DefaultObserver<UserApplication>() {
            @Override
            protected void _onNext(UserApplication application) {
                _application = application;
            }

            @Override
            protected void _onError(Throwable error) {
                LOGGER.warn("Unable to load the application data: " + error.getMessage());
            }
        });
    }

    /**
     * Null until the data arrives, or if it can't be had.
     */
    public UserApplication getApplication() {
        return _application;
    }
}
