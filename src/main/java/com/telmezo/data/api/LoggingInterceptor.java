/*
 * OkHttp interceptor that times each call down the chain and logs one line per response. The line
 * carries the request tag, method, URL, status and elapsed milliseconds. Responses below 400 are
 * logged at info, 4xx at warn, and everything else at error. The response is returned unchanged.
 */
package com.telmezo.data.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingInterceptor implements Interceptor
{
    private static final Logger LOGGER = LoggerFactory.getLogger(LoggingInterceptor.class);

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request request = chain.request();

        long startTime = System.currentTimeMillis();
        // The timing covers only proceed. If it throws, nothing is logged and the exception
        // propagates.
        Response response = chain.proceed(chain.request());
        long endTime = System.currentTimeMillis();

        int responseCode = response.code();

        //Print logs
        String message = "HTTP[" + request.tag() + "] " + request.method() + " " + request.url() + " " + "status: " + responseCode + " time: " + (endTime - startTime) + "ms";

        // The offline cache interceptor sets this header. A value of "12" appends " offline:
        // 12ms", and a non-numeric value is silently skipped.
        String offlineCachePerformance = response.header("X-Telmezo-OfflineCache-Performance");
        if (offlineCachePerformance != null) {
            try {
                message += " offline: " + Long.parseLong(offlineCachePerformance) + "ms";
            }
            catch (NumberFormatException e) {
                // noop
            }
        }

        if (responseCode < 400) {
            LOGGER.info(message);
        }
        else if (responseCode < 500) {
            LOGGER.warn(message);
        }
        else {
            LOGGER.error(message);
        }

        return response;
    }
}
