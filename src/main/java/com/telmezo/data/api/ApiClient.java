/*
 * Wraps HttpClient for the main API. Callers describe a call with RequestBuilder, and request
 * copies its fields into an HttpClient.RequestBuilder. The error parser defaults to
 * ApiErrorJsonParser, and a composite of four hooks is attached. The hooks add the interaction,
 * app id, culture and bearer-token headers, and the OAuth hook publishes an auth-invalidation
 * event on unauthenticated errors. The shared token from setApiToken and the locale's culture are
 * read when request builds the call.
 */
package com.telmezo.data.api;

import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.AuthInvalidationEvent;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.http.HttpClient;
import com.telmezo.data.http.HttpError;
import com.telmezo.data.http.HttpErrorParser;
import com.telmezo.data.http.HttpRequestCompositeHook;
import com.telmezo.data.http.HttpRequestHook;
import com.telmezo.data.http.HttpResponseParser;
import com.telmezo.data.locale.LocaleService;
import com.telmezo.data.parsers.ApiErrorJsonParser;
import com.telmezo.data.util.ObjectUtil;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiClient {

    private static Logger LOGGER = LoggerFactory.getLogger(ApiClient.class);

    /**
     * A plain holder whose fields request reads directly. Unset fields stay null, and background
     * stays false. The method has no default, so a call with none set passes a null method on.
     */
    public static class RequestBuilder<T> {
        private String _method;
        private String _route;
        private Map<String, String> _urlParams;
        private Map<String, String> _bodyParams;
        private HttpResponseParser<T> _parser;
        private ApiToken _token;
        private HttpErrorParser _errorParser;
        private boolean _background;

        /**
         * A token given here takes precedence over the client's shared token for this one request.
         */
        public RequestBuilder<T> auth(ApiToken token) {
            _token = token;
            return this;
        }

        public RequestBuilder<T> get() {
            _method = "GET";
            return this;
        }

        public RequestBuilder<T> post() {
            _method = "POST";
            return this;
        }

        public RequestBuilder<T> put() {
            _method = "PUT";
            return this;
        }

        public RequestBuilder<T> delete() {
            _method = "DELETE";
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

        public RequestBuilder<T> background(boolean background) {
            _background = background;
            return this;
        }
    }

    private final HttpClient _http;
    private final String _apiAppId;
    private final ApiRouting _routing;
    private final LocaleService _locale;
    private final EventBus _bus;
    /**
     * Mutable shared token, replaced by setApiToken. Each request captures its current value at
     * build time, so later changes do not affect requests already built.
     */
    private ApiToken _apiToken;

    public ApiClient(OkHttpClient http, String baseUrl, String userAgent, String apiAppId, LocaleService locale, EventBus bus) {
        _routing = new ApiRouting(baseUrl);
        _http = new HttpClient(http, _routing, userAgent);
        _bus = bus;
        _apiAppId = apiAppId;
        _locale = locale;
    }

    public void setApiToken(ApiToken token) {
        _apiToken = token;
    }

    public String route(String name, Map<String, String> params) {
        return _routing.route(name, params);
    }

    /**
     * The culture is taken from LocaleService here, at build time. ApiErrorJsonParser is used
     * whenever the builder has no error parser.
     */
    public <T> Observable<T> request(RequestBuilder<T> req) {
        return _http.request(new HttpClient.RequestBuilder<T>()
            .method(req._method)
            .route(req._route)
            .urlParams(req._urlParams)
            .bodyParams(req._bodyParams)
            .parser(req._parser)
            .errorParser(req._errorParser != null ? req._errorParser : ApiErrorJsonParser.PARSER)
            .hook(new HttpRequestCompositeHook(
                new ApiBackgroundCallHook(req._background),
                new ApiAppIdHook(_apiAppId),
                new ApiCultureHook(_locale.getCulture()),
                new ApiOAuthHook(req._token != null ? req._token : _apiToken)
            ))
        );
    }

    private class ApiOAuthHook implements HttpRequestHook {
        private final ApiToken _token;
        public ApiOAuthHook(ApiToken token) {
            _token = token;
        }

        @Override
        public void onPreExecute(Request.Builder request) {
            // No Authorization header is added when there is no token or the token has no access
            // token.
            if (_token == null || _token.getAccessToken() == null) {
                return;
            }
            request.addHeader("Authorization", "Bearer " + _token.getAccessToken());
        }

        @Override
        public void onHttpError(HttpError error) {
            // Mark as invalid the auth token on unauthenticated error
            if (error.isUnauthenticatedError() && ObjectUtil.safeEquals(_token, _apiToken)) {
                _bus.publish(EventQueues.AUTH_INVALIDATION, AuthInvalidationEvent.create());
            }
        }
    }

    private class ApiAppIdHook implements HttpRequestHook {
        private final String _appId;

        public ApiAppIdHook(String appId) {
            _appId = appId;
        }

        @Override
        public void onPreExecute(Request.Builder request) {
            // A null app id means no X-Telmezo-App header.
            if (_appId == null) {
                return;
            }
            request.addHeader("X-Telmezo-App", _appId);
        }

        @Override
        public void onHttpError(HttpError error) {
            // nothing
        }
    }

    private class ApiCultureHook implements HttpRequestHook {
        private final String _culture;

        public ApiCultureHook(String culture) {
            _culture = culture;
        }

        @Override
        public void onPreExecute(Request.Builder request) {
            // A null culture means no X-Telmezo-Culture header.
            if (_culture == null) {
                return;
            }
            request.addHeader("X-Telmezo-Culture", _culture);
        }

        @Override
        public void onHttpError(HttpError error) {
            // nothing
        }
    }

    private class ApiBackgroundCallHook implements HttpRequestHook {
        private final boolean _isBackground;

        public ApiBackgroundCallHook(boolean isBackground) {
            _isBackground = isBackground;
        }

        @Override
        public void onPreExecute(Request.Builder request) {
            // Always sent, as "interaction=bg" for background calls and "interaction=fg"
            // otherwise.
            request.addHeader("X-Telmezo-Client", "interaction=" + (_isBackground ? "bg" : "fg"));
        }

        @Override
        public void onHttpError(HttpError error) {
            // nothing
        }
    }
}
