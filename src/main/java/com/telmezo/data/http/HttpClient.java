package com.telmezo.data.http;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

import java.util.HashMap;
import java.util.Map;

import com.telmezo.data.util.UrlUtil;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

/**
 * Runs one HTTP request per subscription, on the subscribing thread, and emits the parsed body.
 */
public class HttpClient {

    /**
     * Unset fields stay null; a null method means GET.
     */
    public static class RequestBuilder<T> {
        private String _method;
        private String _route;
        private Map<String, String> _urlParams;
        private Map<String, String> _bodyParams;
        private HttpResponseParser<T> _parser;
        private HttpErrorParser _errorParser;
        private HttpRequestHook _hook;

        public RequestBuilder<T> method(String method) {
            _method = method;
            return this;
        }

        public RequestBuilder<T> route(String route) {
            _route = route;
            return this;
        }

        public RequestBuilder<T> urlParams(Map<String, String> params) {
            _urlParams = params;
            return this;
        }

        public RequestBuilder<T> bodyParams(Map<String, String> params) {
            _bodyParams = params;
            return this;
        }

        public RequestBuilder<T> parser(HttpResponseParser<T> parser) {
            _parser = parser;
            return this;
        }

        public RequestBuilder<T> errorParser(HttpErrorParser parser) {
            _errorParser = parser;
            return this;
        }

        public RequestBuilder<T> hook(HttpRequestHook hook) {
            _hook = hook;
            return this;
        }
    }

    private final OkHttpClient _http;
    private final HttpRouting _routing;
    private final String _userAgent;

    public HttpClient(OkHttpClient http, HttpRouting routing, String userAgent) {
        _http = http;
        _routing = routing;
        _userAgent = userAgent;
    }

    /**
     * The URL comes from the routing; a route name the routing doesn't know is taken as the URL
     * itself (next page and tracking URLs). Without a parser the request completes without a
     * value, and so does a parser that gives null. An error status is built by the error parser,
     * handed to the hook, then to the subscriber.
     */
    public <T> Observable<T> request(final RequestBuilder<T> req) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) {
                // tryOnError: a request cancelled by its disposal fails with nobody to tell.
                try {
                    _execute(req, emitter);
                } catch (Exception e) {
                    emitter.tryOnError(e);
                }
            }
        });
    }

    private <T> void _execute(RequestBuilder<T> req, ObservableEmitter<T> emitter) throws Exception {
        // UrlUtil removes the path params from the map, so it works on a copy.
        Map<String, String> params = req._urlParams != null ? new HashMap<>(req._urlParams) : null;
        String url = _routing.route(req._route, params);
        if (url == null) {
            url = UrlUtil.buildUrl(req._route, params);
        }
        if (url == null) {
            throw new IllegalArgumentException("Invalid route: " + req._route);
        }

        String method = req._method != null ? req._method : "GET";
        RequestBody body = null;

        if (req._bodyParams != null || HttpMethod.requiresRequestBody(method)) {
            FormBody.Builder form = new FormBody.Builder();
            if (req._bodyParams != null) {
                for (Map.Entry<String, String> param : req._bodyParams.entrySet()) {
                    if (param.getValue() != null) {
                        form.add(param.getKey(), param.getValue());
                    }
                }
            }
            body = form.build();
        }

        Request.Builder builder = new Request.Builder()
            .url(url)
            .method(method, body)
            .header("User-Agent", _userAgent);

        if (req._hook != null) {
            req._hook.onPreExecute(builder);
        }

        final Call call = _http.newCall(builder.build());
        emitter.setCancellable(new Cancellable() {
            @Override
            public void cancel() {
                call.cancel();
            }
        });

        Response response = call.execute();
        String text;
        try {
            text = response.body().string();
        } finally {
            response.close();
        }

        if (! response.isSuccessful()) {
            HttpError error = req._errorParser != null
                ? req._errorParser.parse(response.code(), response.headers(), text)
                : new HttpError(response.code(), response.message());

            if (req._hook != null) {
                req._hook.onHttpError(error);
            }
            throw error;
        }

        if (req._parser != null) {
            T value = req._parser.parse(response.headers(), text);
            if (value != null) {
                emitter.onNext(value);
            }
        }

        emitter.onComplete();
    }
}
