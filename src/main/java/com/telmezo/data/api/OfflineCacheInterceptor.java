package com.telmezo.data.api;

import com.jakewharton.disklrucache.DiskLruCache;
import com.telmezo.data.util.MD5Util;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.StatusLine;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves successful GET responses from api.* hosts to disk. The saved copy is replayed when the
 * server answers 5xx or the call fails with an IOException.
 */
public class OfflineCacheInterceptor implements Interceptor
{
    private static final Logger LOGGER = LoggerFactory.getLogger(OfflineCacheInterceptor.class);
    private DiskLruCache _cache;

    public OfflineCacheInterceptor(File cacheFolder)
    {
        try {
            // App version 1 with two values per entry: index 0 holds the status line, content type
            // and headers, and index 1 holds the body. The size limit is 10 MB. Changing the
            // version or the value count makes existing entries unusable.
            _cache = DiskLruCache.open(cacheFolder, 1, 2, /* 10Mb */10 * 1024 * 1024);
            LOGGER.debug("Initialized offline cache in: " + cacheFolder);
        } catch (IOException e) {
            LOGGER.error("Unable to initialize offline cache: " + e.getMessage());
            // A null cache turns off both reading and saving; requests still pass through
            // unchanged.
            _cache = null;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request request = chain.request();

        // Taken before proceed, so the reported offline time includes the failed network attempt.
        long startTime = System.currentTimeMillis();
        Response response = null;

        try {
            response = chain.proceed(request);

            // 5xx error. Server is offline
            if (_isServerError(response)) {
                // If response is in the offline cache, load from there
                Response cachedResponse = null;
                // If the server returns 5xx and no cached copy exists, the original 5xx response
                // is returned.
                if (_canReadFromCache(request)) {
                    cachedResponse = _getResponseFromCache(request, startTime);
                }

                // No offline cache: keep received response
                if (cachedResponse != null) {
                    response.body().close();
                    response = cachedResponse;
                }
            }
            // Cache this response if it's good :-)
            else if (_canSaveToCache(request, response)) {
                response = _cache(request, response);
            }

            return response;
        }
        // IOException (timeout, no internet, ...)
        catch (IOException e) {
            // When no cached copy can be served, the original IOException is rethrown so callers
            // still see the failure.
            if (_canReadFromCache(request)) {
                response = _getResponseFromCache(request, startTime);
            }
            else {
                response = null;
            }

            // In case we don't have the offline cache needed, propagate the exception
            // to be managed ad upper scope
            if (response == null) {
                throw e;
            }
        }

        return response;
    }

    protected boolean _canSaveToCache(Request request, Response response)
    {
        // Uses the same host and path rules as _canReadFromCache, plus a requirement of status
        // 200. The two methods must change together, or entries would be written that are never
        // read, or read that should never be written.
        return this._cache != null &&
               request.method().equals("GET") &&
               request.url().host().startsWith("api.") &&
               !request.url().encodedPath().startsWith("/v2/sync/") &&
               !request.url().encodedPath().startsWith("/v2/channels/")&&
               response.code() == HttpURLConnection.HTTP_OK;
    }

    protected boolean _canReadFromCache(Request request)
    {
        return this._cache != null &&
               request.method().equals("GET") &&
               request.url().host().startsWith("api.") &&
               !request.url().encodedPath().startsWith("/v2/sync/") &&
               !request.url().encodedPath().startsWith("/v2/channels/");
    }

    protected boolean _isServerError(Response response)
    {
        return response.code() >= 500 && response.code() <= 599;
    }

    protected String _buildCacheKey(Request request)
    {
        // Includes the Authorization header so different users never share an entry. A request
        // without the header adds the text "null". The result is hashed before it is used as the
        // cache key.
        String cacheKey = "method|" + request.method() + "|url|" + request.url() + "|auth|" + request.header("Authorization");
        cacheKey = MD5Util.generateHash(cacheKey);
        return cacheKey;
    }

    protected Response _cache(Request request, Response response) throws IOException
    {
        Headers responseHeaders = response.headers();
        // string() consumes the body, which can be read only once. The response is therefore
        // rebuilt with a fresh body holding the same text.
        String responseBody = response.body().string();

        // Save instance
        response = response.newBuilder()
                           .body(ResponseBody.create(response.body().contentType(), responseBody))
                           .build();

        // Build cache key
        String cacheKey = _buildCacheKey(request);

        // perform write operations immediately
        BufferedSink sink = null;
        try {
            DiskLruCache.Editor editor = null;
            try {
                // Null means another edit of this key is in progress. Saving is skipped, but the
                // rebuilt response is still returned.
                editor = this._cache.edit(cacheKey);
                if (editor == null) {
                    return response;
                }

                //Initialize buffered writer
                sink = Okio.buffer(Okio.sink(editor.newOutputStream(0)));

                //Write the status line
                sink.writeUtf8(new StatusLine(response.protocol(), response.code(), response.message()).toString());
                sink.writeByte('\n');

                //Write ResponseBody mime type, an empty line when there is none
                sink.writeUtf8(response.body().contentType() != null ? response.body().contentType().toString() : "");
                sink.writeByte('\n');

                //Write the number of headers
                sink.writeDecimalLong(responseHeaders.size());
                sink.writeByte('\n');

                //Write the headers
                for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                    sink.writeUtf8(responseHeaders.name(i));
                    sink.writeUtf8(": ");
                    sink.writeUtf8(responseHeaders.value(i));
                    sink.writeByte('\n');
                }

                //Write the response body
                editor.set(1, responseBody);

                //Flush the buffered headers, then commit editor
                sink.close();
                editor.commit();
            }
            catch (IOException e) {
                LOGGER.warn(String.format("HTTP[%s] Unable to save to offline cache: %s", request.tag(), e.getMessage()));
                if (editor != null) {
                    // Discards the partly written entry so a truncated one is never read.
                    editor.abort();
                }
            }
        }
        finally {
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException e) {
                    /* noop */
                }
            }
        }

        return response;
    }

    protected Response _getResponseFromCache(Request request, long startTime)
    {
        // Build the cache key
        String cacheKey = _buildCacheKey(request);

        // Init temp vars
        DiskLruCache.Snapshot snapshot = null;
        BufferedSource source = null;
        Response response = null;

        try {
            // Get the snapshot of the response from the cache.
            // The snapshot can be null if the cache doesn't contain a response stored with the key
            snapshot = this._cache.get(cacheKey);
            if (snapshot == null) {
                return null;
            }

            //Init new response builder
            Response.Builder responseBuilder = new Response.Builder().request(request);

            //Init the cache source reader
            source = Okio.buffer(Okio.source(snapshot.getInputStream(0)));

            //Read the status line
            StatusLine statusLine = StatusLine.parse(source.readUtf8LineStrict());
            // Fields are read in the same order _cache wrote them: status line, content type,
            // header count, then headers.
            responseBuilder.code(statusLine.code).protocol(statusLine.protocol).message(statusLine.message);

            //Read ReponseBody content type
            String contentType = source.readUtf8LineStrict();

            //Read the number of headers
            Headers.Builder headersBuilder = new Headers.Builder();
            // readDecimalLong stops before the newline, which the next call consumes.
            int numHeaders = (int)source.readDecimalLong();
            /* skip over the newline on the line with the number of headers */ source.readUtf8LineStrict();

            for (int i = 0; i < numHeaders; i++) {
                // Each stored line has the form "Name: value", as written by _cache.
                headersBuilder.add(source.readUtf8LineStrict());
            }

            //Add the headers to the response
            responseBuilder.headers(headersBuilder.build());

            //Add information for analytics
            responseBuilder.addHeader("X-Telmezo-OfflineCache-Performance", "" + (System.currentTimeMillis() - startTime));

            //Add the response body to the response builder
            responseBuilder.body(ResponseBody.create(MediaType.parse(contentType), snapshot.getString(1)));

            //Build the offline response
            response = responseBuilder.build();
        }
        catch (InterruptedIOException e) {
            /* noop */
        }
        catch (IOException e) {
            LOGGER.warn(String.format("API [%s] Unable to read response from cache: %s", request.tag(), e.getMessage()));
        }
        catch (Exception e) {
            LOGGER.error(String.format("API [%s] Unable to read response from cache: %s", request.tag(), e.getMessage()));
        }
        finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    /* noop */
                }
            }

            if (snapshot != null) {
                // Closing the snapshot releases its open streams on the entry.
                snapshot.close();
            }
        }

        return response;
    }
}
