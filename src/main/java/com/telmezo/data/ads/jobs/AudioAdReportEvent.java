/*
 * A queue job that reports one audio-ad tracking event through AdsRepository.trackEvent. toPayload
 * stores the identifier and the encoded event as JSON, and fromPayload rebuilds the job from that
 * payload. undo emits nothing and there is no opposite job. The key joins the identifier to an MD5
 * hash of the tracking URL, so jobs with the same identifier and URL share a key.
 */
package com.telmezo.data.ads.jobs;

import com.telmezo.data.ads.AdsRepository;
import com.telmezo.data.models.AudioAdEventTracking;
import com.telmezo.data.parsers.AudioAdEventTrackingJsonParser;
import com.telmezo.data.queues.jobs.Job;
import com.telmezo.data.util.MD5Util;

import io.reactivex.Observable;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job to report an Audio Ad event
 *
 */

public class AudioAdReportEvent extends Job {
    private static final Logger LOGGER = LoggerFactory.getLogger(AudioAdReportEvent.class);

    private final AdsRepository _repository;
    private final String _identifier;
    private final AudioAdEventTracking _event;

    /**
     * Class constructor
     *
     * @param repository Ads repository
     * @param identifier Job identifier
     * @param event Tracking event
     */
    public AudioAdReportEvent(AdsRepository repository, String identifier, AudioAdEventTracking event) {
        super(null, null);
        _repository = repository;
        _identifier = identifier;
        _event = event;
    }

    @Override
    public Observable execute() {
        return _repository.trackEvent(_event);
    }

    @Override
    public Observable undo() {
        return Observable.empty();
    }

    @Override
    public boolean shouldRetry(Throwable e) {
        // Retries only when the inherited _isApiRecoverableError check accepts the failure.
        return _isApiRecoverableError(e);
    }

    @Override
    public String getName() {
        return "event";
    }

    @Override
    public String getKey() {
        // For example, identifier "ad1" gives "ad1_" followed by the MD5 hash of the event URL.
        // The URL must be non-null to be hashed.
        return _identifier + "_" + MD5Util.generateHash(_event.getUrl());
    }

    @Override
    public String getOppositeName() {
        return null;
    }

    @Override
    public JSONObject toPayload() {
        JSONObject payload = null;

        try {
            payload = new JSONObject();
            payload.put("identifier", _identifier);
            payload.put("event", AudioAdEventTrackingJsonParser.ENCODER.encode(_event));

        } catch (JSONException e) {
            // If encoding fails, the job returns a null payload, so callers must be ready for
            // null.
            LOGGER.error("Error while saving to json payload: " + e.getMessage(), e);
            payload = null;
        }

        return payload;
    }

    /**
     * Returns null when the identifier or the event is missing or malformed, because getString and
     * getJSONObject throw JSONException for absent keys.
     */
    public static AudioAdReportEvent fromPayload(AdsRepository repository, JSONObject payload) {
        AudioAdReportEvent job = null;

        try {
            job = new AudioAdReportEvent(
                repository,
                payload.getString("identifier"),
                AudioAdEventTrackingJsonParser.DECODER.decode(payload.getJSONObject("event"))
            );

        } catch (JSONException e) {
            LOGGER.error("Error while creating from json payload: " + e.getMessage(), e);

        }

        return job;
    }
}
