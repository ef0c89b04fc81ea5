/*
 * Parses one chat message from the API into an EpisodeMessage, flattening its nested author object
 * into the message's author fields. The metadata starts empty, and setAuthorOwner is not called
 * here, so the owner flag keeps its default of false.
 */
package com.telmezo.data.parsers;

import com.telmezo.data.api.ApiResponseJsonParser;
import com.telmezo.data.models.EpisodeMessage;
import com.telmezo.data.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeMessageJsonParser extends ApiResponseJsonParser<EpisodeMessage> {

    public static final EpisodeMessageJsonParser PARSER = new EpisodeMessageJsonParser();

    /**
     * The id, episode id and author are required; the local id is there only on messages that
     * were posted with one.
     */
    @Override
    public EpisodeMessage parse(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        // A missing id or episode_id makes getLong throw JSONException before any object is
        // returned.
        EpisodeMessage message = new EpisodeMessage(json.getLong("id"));
        message.setLocalId(! json.isNull("local_id") ? json.getString("local_id") : null);
        message.setEpisodeId(json.getLong("episode_id"));
        message.setText(! json.isNull("text") ? json.getString("text") : null);
        message.setCreatedAt(! json.isNull("created_at") ? json.getString("created_at") : null);

        // getJSONObject throws when author is missing or is not an object, so UserJsonParser never
        // receives null here and author is never null.
        User author = UserJsonParser.PARSER.parse(json.getJSONObject("author"));
        // Only these four user fields are copied; the author's verified, pro, gender and birthday
        // values are dropped.
        message.setAuthorId(author.getUserId());
        message.setAuthorFullname(author.getFullname());
        message.setAuthorSiteUrl(author.getSiteUrl());
        message.setAuthorImageOriginalUrl(author.getImageOriginalUrl());

        return message;
    }
}
