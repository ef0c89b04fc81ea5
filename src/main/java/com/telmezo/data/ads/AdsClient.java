package com.telmezo.data.ads;

import com.telmezo.data.http.HttpClient;
import com.telmezo.data.http.HttpResponseParser;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Client of the Telmezo Ads APIs. Routes are resolved by AdsRouting; a URL given as the route
 * (as tracking events do) is requested as it is.
 */
public class AdsClient {

    public static class RequestBuilder<T> {
        private String _method;
        private String _route;
        private Map<String, String> _urlParams;
        private HttpResponseParser<T> _parser;

        public RequestBuilder<T> get() {
            _method = "GET";
            return this;
        }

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

        public RequestBuilder<T> parser(HttpResponseParser<T> parser) {
            _parser = parser;
            return this;
        }
    }

    private final HttpClient _http;

    public AdsClient(OkHttpClient http, String baseUrl, String userAgent) {
        _http = new HttpClient(http, new AdsRouting(baseUrl), userAgent);
    }

    /**
     * The caller's type wins: a builder typed wider than the result, as a diamond with no target
     * gives, is read as T. Its parser must then produce a T, or be absent.
     */
    @SuppressWarnings("unchecked")
    public <T> Observable<T> request(RequestBuilder<? super T> req) {
        return _http.request(new HttpClient.RequestBuilder<T>()
            .method(req._method)
            .route(req._route)
            .urlParams(req._urlParams)
            .parser((HttpResponseParser<T>) req._parser)
        );
    }
}
