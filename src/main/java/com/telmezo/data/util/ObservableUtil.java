package com.telmezo.data.util;

import com.telmezo.data.api.ApiClient;
import com.telmezo.data.api.ApiResponseJsonParser;
import com.telmezo.data.api.ApiResponsePagerParser;
import com.telmezo.data.models.ApiPager;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;

public class ObservableUtil {

    /**
     * Helper method which follows the pagination of an ApiPager result and
     * keeps fetching the next pages automatically.
     *
     * @param source The ApiPager observable
     * @param apiClient The api client instance used to fetch the next pages
     * @param parser The JSON parser for the items within the ApiPager
     * @param <T> The type of items within the ApiPager
     * @return An ApiPager observable which emits, for each source pager, a single ApiPager holding the items of all its pages
     */
    public static <T> Observable<ApiPager<T>> navigatePager(
        Observable<ApiPager<T>> source,
        final ApiClient apiClient,
        final ApiResponseJsonParser<T> parser
    ) {
        // Each source pager is expanded by recursively fetching next pages. Only the final, fully
        // joined pager is emitted. For example, three pages of 20 items emit one pager with 60
        // items.
        return source.flatMap(iterateOnNextPage(apiClient, parser));
    }

    private static <T> Function<ApiPager<T>, Observable<ApiPager<T>>> iterateOnNextPage(
        final ApiClient apiClient,
        final ApiResponseJsonParser<T> parser
    ) {
        return new Function<ApiPager<T>, Observable<ApiPager<T>>>() {
            @Override
            public Observable<ApiPager<T>> apply(final ApiPager<T> pager) {
                // This is the end of the recursion. With no further page, the pager holding
                // everything accumulated so far is emitted.
                if (pager.getNextUrl() == null) {
                    return Observable.just(pager);
                }

                // An error on any page request ends the stream with that error, and the items
                // gathered so far are lost.
                return apiClient
                    .request(new ApiClient.RequestBuilder<ApiPager<T>>()
                    .get()
                    .route(pager.getNextUrl())
                    .parser(new ApiResponsePagerParser<>(parser))
                )
                .map(new Function<ApiPager<T>, ApiPager<T>>() {
                    @Override
                    public ApiPager<T> apply(ApiPager<T> nextPager) {
                        // Wrap the next pager into a combined pager which joins
                        // the items of the current pager with the ones of the next one
                        ApiPager<T> combinedPager = new ApiPager<>();
                        // Only nextUrl and items are carried over. Other fields of the fetched
                        // pagers are not copied.
                        combinedPager.setNextUrl(nextPager.getNextUrl());

                        ArrayList<T> items = new ArrayList<>();
                        items.addAll(pager.getItems());
                        items.addAll(nextPager.getItems());
                        combinedPager.setItems(items);

                        return combinedPager;
                    }
                })
                .flatMap(iterateOnNextPage(apiClient, parser));
            }
        };
    }
}
