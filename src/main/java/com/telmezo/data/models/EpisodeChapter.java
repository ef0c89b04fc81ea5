/*
 * A chapter of an episode: an id fixed at construction, plus a title and time bounds set through
 * chaining setters. There is no equals override, so two chapters with the same id are still
 * different objects.
 */
package com.telmezo.data.models;

/**
 * A chapter spans [startsAt, endsAt) in milliseconds; an end of 0 is unset.
 */
public class EpisodeChapter {
    private final long _chapterId;
    private String _title;
    private long _startsAt;
    private long _endsAt;

    public EpisodeChapter(long chapterId) {
        _chapterId = chapterId;
    }

    public long getChapterId() {
        return _chapterId;
    }

    public String getTitle() {
        return _title;
    }

    public EpisodeChapter setTitle(String title) {
        _title = title;
        return this;
    }

    public long getStartsAt() {
        return _startsAt;
    }

    public EpisodeChapter setStartsAt(long startsAt) {
        _startsAt = startsAt;
        return this;
    }

    public long getEndsAt() {
        return _endsAt;
    }

    /**
     * Pass 0 to leave the end unset; EpisodeChapterJsonParser does this when ends_at is missing.
     */
    public EpisodeChapter setEndsAt(long endsAt) {
        _endsAt = endsAt;
        return this;
    }
}
