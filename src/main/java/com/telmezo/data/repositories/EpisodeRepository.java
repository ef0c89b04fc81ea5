/*
 * Builds episode API calls on ApiClient: each method fills a RequestBuilder with an HTTP verb, a
 * route name, URL parameters taken from the episode or message, optional body parameters and a
 * parser, and returns the Observable that _api.request gives. Chapters pass through
 * ObservableUtil.navigatePager, posting reads the stored message out of the response, and deleting
 * and reporting set no parser, so their Observables are typed Void.
 */
package com.telmezo.data.repositories;

import com.telmezo.data.api.ApiClient;
import com.telmezo.data.api.ApiResponseEntityParser;
import com.telmezo.data.api.ApiResponsePagerParser;
import com.telmezo.data.models.ApiPager;
import com.telmezo.data.models.Episode;
import com.telmezo.data.models.EpisodeChapter;
import com.telmezo.data.models.EpisodeMessage;
import com.telmezo.data.parsers.EpisodeChapterJsonParser;
import com.telmezo.data.parsers.EpisodeMessageJsonParser;
import com.telmezo.data.util.ObjectUtil;
import com.telmezo.data.util.ObservableUtil;

import io.reactivex.Observable;

/**
 * Repository of episode-related operations
 */
public class EpisodeRepository {
    private final ApiClient _api;

    public EpisodeRepository(ApiClient api) {
        _api = api;
    }

    /**
     * All the chapters of an episode, every page joined in one pager.
     */
    public Observable<ApiPager<EpisodeChapter>> getEpisodeChapters(long episodeId) {
        // The request for the first page goes in together with _api and the same chapter parser
        // that the pager parser wraps, which is what navigatePager is given to reach and join the
        // further pages.
        return ObservableUtil.navigatePager(
            _api.request(new ApiClient.RequestBuilder<ApiPager<EpisodeChapter>>()
                .get()
                .route("episode_chapters")
                .urlParams(ObjectUtil.mapStrings("episode_id", episodeId))
                .parser(new ApiResponsePagerParser<>(EpisodeChapterJsonParser.PARSER))
            ),
            _api,
            EpisodeChapterJsonParser.PARSER);
    }

    /**
     * The posted message as the server stored it, read from the "message" entity.
     */
    public Observable<EpisodeMessage> postEpisodeMessage(Episode episode, String text, String localId) {
        // The caller's localId is sent in the body beside the text, and the episode's id fills the
        // route's episode_id.
        return _api.request(new ApiClient.RequestBuilder<EpisodeMessage>()
            .post()
            .route("episode_messages")
            .urlParams(ObjectUtil.mapStrings("episode_id", episode.getEpisodeId()))
            .bodyParams(ObjectUtil.mapStrings("text", text, "local_id", localId))
            .parser(new ApiResponseEntityParser<>(EpisodeMessageJsonParser.PARSER, "message"))
        );
    }

    public Observable<Void> deleteEpisodeMessage(EpisodeMessage message) {
        // Both URL parameters come from the message itself, so the caller needs no Episode; with
        // no parser set, nothing is read back.
        return _api.request(new ApiClient.RequestBuilder<Void>()
            .delete()
            .route("episode_message")
            .urlParams(ObjectUtil.mapStrings("episode_id", message.getEpisodeId(), "message_id", message.getMessageId()))
        );
    }

    public Observable<Void> reportEpisodeMessage(EpisodeMessage message) {
        // Same route parameters as deleting, but sent as a POST to the report route.
        return _api.request(new ApiClient.RequestBuilder<Void>()
            .post()
            .route("report_episode_message")
            .urlParams(ObjectUtil.mapStrings("episode_id", message.getEpisodeId(), "message_id", message.getMessageId()))
        );
    }
}
