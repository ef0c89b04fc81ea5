/*
 * Parses one chapter object from the API into an EpisodeChapter.
 */
package com.telmezo.data.parsers;

import com.telmezo.data.api.ApiResponseJsonParser;
import com.telmezo.data.models.EpisodeChapter;

import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeChapterJsonParser extends ApiResponseJsonParser<EpisodeChapter> {

    public static final EpisodeChapterJsonParser PARSER = new EpisodeChapterJsonParser();

    /**
     * Times in milliseconds; a missing end is 0 (unset).
     */
    @Override
    public EpisodeChapter parse(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        // A missing id or starts_at makes getLong throw JSONException. A missing or JSON null
        // title becomes null. A missing ends_at becomes 0.
        return new EpisodeChapter(json.getLong("id"))
            .setTitle(! json.isNull("title") ? json.getString("title") : null)
            .setStartsAt(json.getLong("starts_at"))
            .setEndsAt(json.optLong("ends_at", 0));
    }
}
