/*
 * An episode with its display text, image URL and audio URL, identified by an id fixed at
 * construction. The other fields are set through setters that return this, so they can be chained.
 * Because equality uses only the id, List.indexOf finds an episode even when it is held as a
 * different object, and PlaybackManager depends on this to place its restored episode in its
 * restored list.
 */
package com.telmezo.data.models;

import java.io.Serializable;

/**
 * Episodes are equal by id.
 */
public class Episode implements Serializable {
    /**
     * Changing this value makes episodes serialized under the old value fail to deserialize.
     */
    static final long serialVersionUID = 1L;

    private final long _episodeId;
    private String _title;
    private String _subtitle;
    private String _imageUrl;
    private String _audioUrl;

    public Episode(long episodeId) {
        _episodeId = episodeId;
    }

    public long getEpisodeId() {
        return _episodeId;
    }

    public String getTitle() {
        return _title;
    }

    public Episode setTitle(String title) {
        _title = title;
        return this;
    }

    public String getSubtitle() {
        return _subtitle;
    }

    public Episode setSubtitle(String subtitle) {
        _subtitle = subtitle;
        return this;
    }

    public String getImageUrl() {
        return _imageUrl;
    }

    public Episode setImageUrl(String imageUrl) {
        _imageUrl = imageUrl;
        return this;
    }

    public String getAudioUrl() {
        return _audioUrl;
    }

    public Episode setAudioUrl(String audioUrl) {
        _audioUrl = audioUrl;
        return this;
    }

    @Override
    public boolean equals(Object object) {
        // Title, subtitle and URLs are ignored, so two copies that differ in text but share an id
        // are still equal.
        return object instanceof Episode && ((Episode) object)._episodeId == _episodeId;
    }

    @Override
    public int hashCode() {
        // This is the same folding of the 64-bit id that Long.hashCode uses, so it stays
        // consistent with equals; for example, id 5 gives 5.
        return (int) (_episodeId ^ (_episodeId >>> 32));
    }
}
