package com.telmezo.data.queues.jobs;

import com.telmezo.data.http.HttpError;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

/**
 * A unit of work for the jobs queue, kept as its name, key and payload until it succeeds.
 */
public abstract class Job {
    /**
     * Both null for a job not yet queued.
     */
    protected final Long _id;
    protected final Date _createdAt;

    public Job(Long id, Date createdAt) {
        _id = id;
        _createdAt = createdAt;
    }

    public abstract Observable execute();

    /**
     * Takes back what execute did.
     */
    public abstract Observable undo();

    public abstract boolean shouldRetry(Throwable e);

    public abstract String getName();

    /**
     * Jobs with the same key act on the same thing.
     */
    public abstract String getKey();

    /**
     * The name of the job that cancels this one, or null.
     */
    public abstract String getOppositeName();

    public abstract JSONObject toPayload();

    /**
     * Network failures and server errors (5xx) may pass; other HTTP errors will not.
     */
    protected boolean _isApiRecoverableError(Throwable e) {
        if (e instanceof HttpError) {
            return ((HttpError) e).getStatus() >= 500;
        }

        return e instanceof IOException;
    }
}
