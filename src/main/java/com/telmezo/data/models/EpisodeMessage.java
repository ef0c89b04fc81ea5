package com.telmezo.data.models;

import java.util.HashMap;
import java.util.Map;

/**
 * A chat message of an episode. Messages are equal by message id; a message not yet sent has id
 * 0 and is known by its local id. Metadata holds client-side state, such as its status.
 */
public class EpisodeMessage {

    public enum Status {
        DELETING,
        DELETE_SUCCESS,
        DELETE_FAILURE,
        REPORTING,
        REPORT_SUCCESS,
        REPORT_FAILURE
    }

    private long _messageId;
    private String _localId;
    private long _episodeId;
    private String _text;
    private String _createdAt;
    private long _authorId;
    private String _authorFullname;
    private String _authorSiteUrl;
    private String _authorImageOriginalUrl;
    private boolean _authorOwner;
    private final Map<String, Object> _metadata;

    public EpisodeMessage(long messageId) {
        _messageId = messageId;
        _metadata = new HashMap<>();
    }

    public long getMessageId() {
        return _messageId;
    }

    public void setMessageId(long messageId) {
        _messageId = messageId;
    }

    public String getLocalId() {
        return _localId;
    }

    public void setLocalId(String localId) {
        _localId = localId;
    }

    public long getEpisodeId() {
        return _episodeId;
    }

    public void setEpisodeId(long episodeId) {
        _episodeId = episodeId;
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        _text = text;
    }

    public void setCreatedAt(String createdAt) {
        _createdAt = createdAt;
    }

    public long getAuthorId() {
        return _authorId;
    }

    public void setAuthorId(long authorId) {
        _authorId = authorId;
    }

    public void setAuthorFullname(String authorFullname) {
        _authorFullname = authorFullname;
    }

    public void setAuthorSiteUrl(String authorSiteUrl) {
        _authorSiteUrl = authorSiteUrl;
    }

    public void setAuthorImageOriginalUrl(String authorImageOriginalUrl) {
        _authorImageOriginalUrl = authorImageOriginalUrl;
    }

    public void setAuthorOwner(boolean authorOwner) {
        _authorOwner = authorOwner;
    }

    /**
     * The value stored under the name, or the default when there is none or it isn't of the
     * type (a primitive type accepts its wrapper).
     */
    @SuppressWarnings("unchecked")
    public <T> T getMetadata(String name, Class<T> type, T defaultValue) {
        Object value = _metadata.get(name);

        if (value == null || (! type.isPrimitive() && ! type.isInstance(value))) {
            return defaultValue;
        }

        return (T) value;
    }

    public void setMetadata(String name, Object value) {
        _metadata.put(name, value);
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof EpisodeMessage && ((EpisodeMessage) object)._messageId == _messageId;
    }

    @Override
    public int hashCode() {
        return (int) (_messageId ^ (_messageId >>> 32));
    }
}
