/*
 * Builds full request URLs from fixed routing keys by joining the base URL given at construction
 * with a path template looked up by key. The template table is filled once in a static block and
 * shared by every instance, so instances differ only in their base URL. route returns null for an
 * unknown key; otherwise it hands the joined string and the caller's params to UrlUtil.buildUrl.
 * Path templates mark their variable segments with colon-wrapped names such as :user_id:.
 */
package com.telmezo.data.api;

import com.telmezo.data.http.HttpRouting;
import com.telmezo.data.util.UrlUtil;

import java.util.HashMap;
import java.util.Map;

public class ApiRouting implements HttpRouting
{
    /**
     * Filled once during class initialization and only read afterwards in this class, so the
     * unsynchronized HashMap is shared across all instances. Callers must pass keys that match
     * these literals exactly.
     */
    private final static Map<String, String> ROUTES;
    /**
     * Prepended by plain string concatenation. Every template starts with "/", so a base of "B"
     * with key "me" yields "B/v2/me".
     */
    private final String _baseUrl;

    static {
        ROUTES = new HashMap<String, String>();
        //Account
        ROUTES.put("me", "/v2/me");
        //Account users
        ROUTES.put("user", "/v2/users/:user_id:");
        ROUTES.put("user_followings", "/v2/users/:user_id:/followings");
        ROUTES.put("user_followers", "/v2/users/:user_id:/followers");
        ROUTES.put("user_shows", "/v2/users/:user_id:/shows");
        ROUTES.put("user_favorites", "/v2/users/:user_id:/favorites");
        // Two distinct placeholders name both users, so params must supply both follower_id and
        // followed_id.
        ROUTES.put("user_follow", "/v2/users/:follower_id:/followings/:followed_id:");
        //Shows
        ROUTES.put("show", "/v2/shows/:show_id:");
        ROUTES.put("show_episodes", "/v2/shows/:show_id:/episodes");
        //Episodes
        ROUTES.put("episode", "/v2/episodes/:episode_id:");
        // Identifies an episode by two permalink segments instead of a numeric id.
        ROUTES.put("episode_permalink", "/v2/episodes/:user_permalink:/:episode_permalink:");
        //Favorites
        ROUTES.put("favorite_shows_sync", "/v2/sync/users/:user_id:/favorites");
        ROUTES.put("favorite_show", "/v2/users/:user_id:/favorites/:show_id:");
        //Bookmarks
        ROUTES.put("bookmark_episodes_sync", "/v2/sync/users/:user_id:/bookmarks");
        ROUTES.put("bookmark_episode", "/v2/users/:user_id:/bookmarks/:episode_id:");
        //Likes
        ROUTES.put("like_episodes_sync", "/v2/sync/users/:user_id:/likes");
        ROUTES.put("like_episode", "/v2/users/:user_id:/likes/:episode_id:");
        //Plays
        ROUTES.put("plays_episodes_sync", "/v2/sync/users/:user_id:/plays");
        ROUTES.put("plays_episode", "/v2/users/:user_id:/plays/:episode_id:");
        //Episode likes
        ROUTES.put("episode_likes", "/v2/episodes/:episode_id:/likes");
        //Episode messages
        ROUTES.put("episode_messages", "/v2/episodes/:episode_id:/messages");
        ROUTES.put("episode_message", "/v2/episodes/:episode_id:/messages/:message_id:");
        ROUTES.put("report_episode_message", "/v2/episodes/:episode_id:/messages/:message_id:/report-abuse");
        //Episode chapters
        ROUTES.put("episode_chapters", "/v2/episodes/:episode_id:/chapters");
        //Blocked users
        ROUTES.put("blocked_user", "/v2/users/:user_id:/blocks/:blocked_id:");
        ROUTES.put("blocked_users", "/v2/users/:user_id:/blocks");
        //oAuth routes
        ROUTES.put("oauth_token", "/oauth2/token");
        //SSO authentication redirect
        ROUTES.put("oauth_redirect", "/v2/auth/sso");
        //Deeplinks
        ROUTES.put("deeplink", "/v2/deeplink");
        //Search
        ROUTES.put("search", "/v2/search");
        //Sync channels
        ROUTES.put("channels_sync", "/v2/sync/channels");
        ROUTES.put("channel_episodes", "/v2/channels/:channel_id:/items");
        //Statistics
        ROUTES.put("statistics_plays", "/v2/statistics/plays");
        ROUTES.put("statistics_stops", "/v2/statistics/stops");
        //Explore list
        ROUTES.put("explore_lists", "/v2/explore/lists");
        ROUTES.put("explore_list", "/v2/explore/lists/:list_id:");
        ROUTES.put("explore_list_items", "/v2/explore/lists/:list_id:/items");
        //Newsfeed
        ROUTES.put("newsfeed", "/v2/users/:user_id:/newsfeed");
        //Notifications
        ROUTES.put("notifications_sync", "/v2/sync/users/:user_id:/notifications");
        ROUTES.put("notifications_mark_read", "/v2/users/:user_id:/notifications/read");
        //Push notifications
        ROUTES.put("push_notifications_sync", "/v2/sync/users/:user_id:/push-notifications");
        //Custom app data
        ROUTES.put("customapp_data", "/v2/store/applications/:app_id:/data");
    }

    /**
     * Stores the base URL as given, with no check or trimming.
     */
    public ApiRouting(String baseUrl)
    {
        _baseUrl = baseUrl;
    }

    @Override
    public String route(String routingKey, Map<String, String> params)
    {
        if (!ROUTES.containsKey(routingKey)) {
            return null;
        }

        // The containsKey guard above matters here. Without it, a missing key would make get
        // return null, and the concatenation would produce a URL ending in the text "null" instead
        // of returning null.
        return UrlUtil.buildUrl(_baseUrl + ROUTES.get(routingKey), params);
    }
}
