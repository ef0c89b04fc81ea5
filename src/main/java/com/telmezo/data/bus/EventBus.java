package com.telmezo.data.bus;

import com.telmezo.data.events.EventQueues;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.HashMap;
import java.util.Map;

/**
 * Application wide event bus. Each queue has its own subject, created on first use, so an event
 * reaches only the subscribers of the queue it was published on, and only those subscribed at
 * that time.
 */
public class EventBus {

    private final Map<EventQueues.Queue<?>, Subject<Object>> _subjects;

    public EventBus() {
        _subjects = new HashMap<>();
    }

    /**
     * Observe the events published on a queue.
     */
    @SuppressWarnings("unchecked")
    public <T> Observable<T> queue(EventQueues.Queue<T> queue) {
        return (Observable<T>) _getSubject(queue);
    }

    /**
     * Publish an event on a queue. Subscribers are called on the publishing thread.
     */
    public <T> void publish(EventQueues.Queue<T> queue, T event) {
        _getSubject(queue).onNext(event);
    }

    private synchronized Subject<Object> _getSubject(EventQueues.Queue<?> queue) {
        Subject<Object> subject = _subjects.get(queue);

        if (subject == null) {
            // Serialized, since events may be published from several threads.
            subject = PublishSubject.create().toSerialized();
            _subjects.put(queue, subject);
        }

        return subject;
    }
}
