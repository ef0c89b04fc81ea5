/*
 * Checks ChatManager against realtime events sent through the fixture's trigger. It covers which
 * messages the episode cache keeps, how unread counts and the new-message mark follow
 * setCanReadMessages, and how deletions and user bans remove cached messages. Messages arrive
 * asynchronously, so each batch is followed by an await on how many the added stream has emitted.
 * User 5 is logged in, so messages with that user id are the reader's own.
 */
package com.telmezo.data.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.data.managers.ChatManager.ChatUnreadChange;
import com.telmezo.data.models.Episode;
import com.telmezo.data.models.EpisodeMessage;
import com.telmezo.data.models.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest extends EpisodeFixture {
    private final Episode _one = new Episode(1);
    private final Episode _two = new Episode(2);
    /**
     * Every message the added stream emits, in order; the awaits wait on its size.
     */
    private final List<EpisodeMessage> _added = new ArrayList<>();
    private ChatManager _chat;

    @Before
    public void startChat() {
        _chat = new ChatManager(_episodes, _users);
        _chat.observeRealtimeMessageAdded().subscribe(_added::add);
        _users.setLoggedUser(new User(5));
    }

    @Test
    public void switchingKeepsOrClearsTheNewestHundredAndOnlyOthersCountAsUnreadWhileNotReading() throws Exception {
        List<ChatUnreadChange> unread = new ArrayList<>();
        _chat.observeRealtimeUnreadMessages().subscribe(unread::add);
        assertTrue(_chat.switchTo(_one).isEmpty());
        // Switching to an episode publishes its unread count.
        assertEquals(Arrays.asList(new ChatUnreadChange(_one, 0)), unread);

        for (int id = 1; id <= 101; id++) {
            // 101 messages from user 9, one more than the cache keeps.
            trigger("episode_1", "message_added", message(id, 9, "x"));
        }
        trigger("episode_1", "message_added", message(102, 5, "mine"));
        await(() -> _added.size() == 102);
        List<EpisodeMessage> cache = _chat.switchTo(_one);
        // The cache holds the newest 100, newest first: 102 down to 3, so 1 and 2 are dropped.
        assertEquals(100, cache.size());
        assertEquals(102, cache.get(0).getMessageId());
        assertEquals(3, cache.get(99).getMessageId());
        // The count is not capped at 100 and leaves out the reader's own message 102, so the 101
        // from user 9 are counted.
        assertEquals(101, _chat.getUnreadCount(_one));
        assertEquals(new ChatUnreadChange(_one, 101), unread.get(unread.size() - 1));
        assertEquals(0, _chat.getUnreadCount(_two));

        _chat.setCanReadMessages(true);
        // Allowing reading resets the count to 0 and publishes it; message 103 then adds nothing.
        assertEquals(new ChatUnreadChange(_one, 0), unread.get(unread.size() - 1));
        trigger("episode_1", "message_added", message(103, 9, "x"));
        await(() -> _added.size() == 103);
        assertEquals(0, _chat.getUnreadCount(_one));

        unread.clear();
        assertTrue(_chat.switchTo(_two).isEmpty());
        // Leaving _one publishes its count, then _two's count follows.
        assertEquals(Arrays.asList(new ChatUnreadChange(_one, 0), new ChatUnreadChange(_two, 0)), unread);
        trigger("episode_1", "message_added", message(104, 9, "x"));
        trigger("episode_2", "message_added", message(105, 9, "x"));
        // Only 104 messages reach the added stream after both triggers, and _two's cache then
        // holds just 105.
        await(() -> _added.size() == 104);
        assertEquals(Arrays.asList(new EpisodeMessage(105)), _chat.switchTo(_two));
    }

    @Test
    public void marksTheFirstMessageOfOthersAfterReadingStopsAndRemovesDeletedAndBlockedOnes() throws Exception {
        List<Object> updated = new ArrayList<>();
        List<Object> removed = new ArrayList<>();
        _chat.observeRealtimeMessageUpdated().subscribe(updated::add);
        _chat.observeRealtimeMessageDeleted().subscribe(removed::add);
        _chat.observeRealtimeBlockedUser().subscribe(removed::add);
        _chat.observeRealtimeUnblockedUser().subscribe(removed::add);
        _chat.switchTo(_one);
        _chat.setCanReadMessages(false);
        trigger("episode_1", "message_added", message(1, 5, "mine"));
        trigger("episode_1", "message_added", message(2, 9, "x"));
        trigger("episode_1", "message_added", message(3, 7, "x"));
        await(() -> _added.size() == 3);
        // With reading off, only the first message from another user (2) is marked new; the
        // reader's own (1) and the next one (3) are not.
        assertEquals(Arrays.asList(false, true, false), Arrays.asList(isNew(0), isNew(1), isNew(2)));

        _chat.setCanReadMessages(true);
        // Turning reading on clears the mark on message 2 and emits it as updated; turning it off
        // again lets the next message from others, 4, be marked.
        _chat.setCanReadMessages(false);
        assertEquals(Arrays.asList(_added.get(1)), updated);
        assertEquals(false, isNew(1));
        trigger("episode_1", "message_added", message(4, 7, "x"));
        await(() -> _added.size() == 4);
        assertEquals(true, isNew(3));

        trigger("episode_1", "message_deleted", message(1, 5, "mine"));
        trigger("episode_1", "user_banned", "{\"id\":7}");
        trigger("episode_1", "user_sbanned", "{\"id\":7}");
        // The deletion and the two ban events each emit once, and each ban emits the User with id
        // 7.
        await(() -> removed.size() == 3);
        // Message 1 was deleted and 3 and 4 came from user 7, so only 2 is left.
        assertEquals(Arrays.asList(new EpisodeMessage(2)), _chat.switchTo(_one));
        assertEquals(1, ((EpisodeMessage) removed.get(0)).getMessageId());
        assertEquals(7, ((User) removed.get(1)).getUserId());
        assertEquals(7, ((User) removed.get(2)).getUserId());
    }

    private boolean isNew(int index) {
        // Messages without this metadata count as not new.
        return _added.get(index).getMetadata("new", Boolean.class, false);
    }
}
