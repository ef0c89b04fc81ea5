/*
 * Exercises EpisodeManager through EpisodeFixture: posting, deleting and reporting messages
 * against queued MockWebServer responses, and the realtime streams fed from the relay's episode_42
 * channel. Each test collects bus events or stream items in thread-safe lists, acts on the
 * manager, then uses await until the expected count arrives before checking order and contents.
 * The realtime test also checks how the logged user decides whether an incoming message keeps its
 * local_id.
 */
package com.telmezo.data.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.telmezo.data.events.EpisodeMessageSendStateChangeEvent;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.http.HttpError;
import com.telmezo.data.models.Episode;
import com.telmezo.data.models.EpisodeMessage;
import com.telmezo.data.models.User;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpisodeManagerTest extends EpisodeFixture {

    @Test
    public void postSendsThenKeepsTheServerIdOrFailsAndDoesNothingWithoutALoggedUser() throws Exception {
        // CopyOnWriteArrayList lets events be added from other threads while the test thread polls
        // the sizes.
        List<EpisodeMessageSendStateChangeEvent> sends = new CopyOnWriteArrayList<>();
        List<Object> others = new CopyOnWriteArrayList<>();
        _bus.queue(EventQueues.EPISODE_MESSAGE_SEND_STATE_CHANGE).subscribe(sends::add);
        _bus.queue(EventQueues.EPISODE_MESSAGE_DELETE_STATE_CHANGE).subscribe(others::add);
        _bus.queue(EventQueues.EPISODE_MESSAGE_REPORT_STATE_CHANGE).subscribe(others::add);
        EpisodeMessage posted = new EpisodeMessage(7);
        // No user is logged in yet, so post, delete and report are expected to publish nothing,
        // set no status and send no request.
        _episodes.postMessage(new Episode(42), "nobody");
        _episodes.deleteMessage(posted);
        _episodes.reportMessage(posted);
        assertTrue(sends.isEmpty() && others.isEmpty());
        assertNull(posted.getMetadata("status", EpisodeMessage.Status.class, null));

        _users.setLoggedUser(new User(5).setFullname("Ann"));
        // The first response accepts the post with server id 901 and author 5; the 500 is served
        // to the next post.
        _server.enqueue(new MockResponse().setBody("{\"response\":{\"message\":" + message(901, 5, "server") + "}}"));
        _server.enqueue(new MockResponse().setResponseCode(500));
        _episodes.postMessage(new Episode(42), "hello");
        // A successful post yields two events, SENDING then SENT.
        await(() -> sends.size() == 2);
        EpisodeMessage sent = sends.get(0).getMessage();
        RecordedRequest request = _server.takeRequest();
        assertEquals("POST /v2/episodes/42/messages", request.getMethod() + " " + request.getPath());
        // The form-encoded body carries the local id the manager generated for the new message.
        assertEquals("text=hello&local_id=" + sent.getLocalId(), request.getBody().readUtf8());
        assertEquals(EpisodeMessageSendStateChangeEvent.State.SENDING, sends.get(0).getState());
        assertEquals(EpisodeMessageSendStateChangeEvent.State.SENT, sends.get(1).getState());
        // The SENT event carries the same message object, updated in place with the server's id.
        assertSame(sent, sends.get(1).getMessage());
        assertEquals(901, sent.getMessageId());
        assertNotNull(sent.getLocalId());
        assertEquals(5, sent.getAuthorId());

        _episodes.postMessage(new Episode(42), "again");
        await(() -> sends.size() == 4);
        assertEquals(EpisodeMessageSendStateChangeEvent.State.SEND_FAILURE, sends.get(3).getState());
        assertEquals(500, ((HttpError) sends.get(3).getError()).getStatus());
        // The failed message keeps id 0, and a total of 2 requests shows that the three calls made
        // without a user sent nothing.
        assertEquals(0, sends.get(3).getMessage().getMessageId());
        assertEquals(2, _server.getRequestCount());
    }

    @Test
    public void deleteAndReportSetTheStatusBeforeEachEventOnSuccessAndFailure() throws Exception {
        List<String> log = new CopyOnWriteArrayList<>();
        // Each entry pairs an event's state with the message's status metadata at delivery, which
        // shows that the status is set before the event goes out.
        _bus.queue(EventQueues.EPISODE_MESSAGE_DELETE_STATE_CHANGE).subscribe(e -> log.add(e.getState() + "/" + status(e.getMessage())));
        _bus.queue(EventQueues.EPISODE_MESSAGE_REPORT_STATE_CHANGE).subscribe(e -> log.add(e.getState() + "/" + status(e.getMessage())));
        _users.setLoggedUser(new User(5));
        EpisodeMessage msg = new EpisodeMessage(901);
        msg.setEpisodeId(42);
        // Responses are used in order: the delete succeeds with 204, the next delete fails with
        // 500, the report succeeds with 200 and the next report fails with 403.
        for (int code : new int[] { 204, 500, 200, 403 }) {
            _server.enqueue(new MockResponse().setResponseCode(code));
        }

        _episodes.deleteMessage(msg);
        // Each call is awaited before the next, so each takes the next response in queue order.
        await(() -> log.size() == 2);
        _episodes.deleteMessage(msg);
        await(() -> log.size() == 4);
        _episodes.reportMessage(msg);
        await(() -> log.size() == 6);
        _episodes.reportMessage(msg);
        await(() -> log.size() == 8);
        assertEquals(Arrays.asList("DELETING/DELETING", "DELETED/DELETE_SUCCESS", "DELETING/DELETING", "DELETE_FAILURE/DELETE_FAILURE",
            "REPORTING/REPORTING", "REPORTED/REPORT_SUCCESS", "REPORTING/REPORTING", "REPORT_FAILURE/REPORT_FAILURE"), log);
        RecordedRequest delete = _server.takeRequest();
        // The second request, the failed delete, is skipped.
        _server.takeRequest();
        RecordedRequest report = _server.takeRequest();
        assertEquals("DELETE /v2/episodes/42/messages/901", delete.getMethod() + " " + delete.getPath());
        assertEquals("POST /v2/episodes/42/messages/901/report-abuse", report.getMethod() + " " + report.getPath());
    }

    @Test
    public void realtimeEventsOfTheEpisodeChannelReachTheStreamsSkippingBadPayloads() throws Exception {
        Episode episode = new Episode(42);
        List<EpisodeMessage> added = new CopyOnWriteArrayList<>();
        List<EpisodeMessage> deleted = new CopyOnWriteArrayList<>();
        List<User> banned = new CopyOnWriteArrayList<>();
        List<User> unbanned = new CopyOnWriteArrayList<>();
        _episodes.observeRealtimeMessageAdded(episode).subscribe(added::add);
        _episodes.observeRealtimeMessageDeleted(episode).subscribe(deleted::add);
        _episodes.observeRealtimeBlockedUser(episode).subscribe(banned::add);
        _episodes.observeRealtimeUnblockedUser(episode).subscribe(unbanned::add);
        _users.setLoggedUser(new User(5));

        // A malformed payload ("not json", "{") must not end a stream; a message_added from author
        // 5, the logged user, keeps local_id "mine", while author 9's loses it; "user_sbanned"
        // feeds the unblocked stream.
        trigger("episode_42", "message_added", message(1, 5, "mine"));
        trigger("episode_42", "message_added", "not json");
        trigger("episode_42", "message_added", message(2, 9, "theirs"));
        trigger("episode_42", "message_deleted", message(1, 5, "mine"));
        trigger("episode_42", "user_banned", "{");
        trigger("episode_42", "user_banned", "{\"id\":9}");
        trigger("episode_42", "user_sbanned", "{\"id\":7}");
        // Waiting on all four streams shows that the bad payloads were skipped without stopping
        // later events.
        await(() -> added.size() == 2 && deleted.size() == 1 && banned.size() == 1 && unbanned.size() == 1);
        assertEquals("mine", added.get(0).getLocalId());
        assertEquals(2, added.get(1).getMessageId());
        assertNull(added.get(1).getLocalId());
        assertEquals(1, deleted.get(0).getMessageId());
        assertEquals(9, banned.get(0).getUserId());
        assertEquals(7, unbanned.get(0).getUserId());

        // With no logged user, even author 5's message arrives without its local_id.
        _users.setLoggedUser(null);
        trigger("episode_42", "message_added", message(3, 5, "mine"));
        await(() -> added.size() == 3);
        assertNull(added.get(2).getLocalId());
    }

    /**
     * Returns the status metadata, or null when none has been set.
     */
    private static Object status(EpisodeMessage message) {
        return message.getMetadata("status", EpisodeMessage.Status.class, null);
    }
}
