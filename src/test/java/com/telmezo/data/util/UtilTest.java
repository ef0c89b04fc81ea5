/*
 * Pins down edge-case behaviour of the data.util helpers, one test per class, mostly as several
 * inputs with expected outputs joined into a single assertion. Robolectric supplies the
 * application context, resources and toast shadow that NotificationUtil needs. ThreadUtil and
 * NotificationUtil are also driven from helper threads, to check the result when the calling
 * thread differs.
 */
package com.telmezo.data.util;

import static com.telmezo.data.util.ObjectUtil.mapStrings;
import static org.junit.Assert.*;

import com.telmezo.custom.prod.app_c_48231.R;

import java.util.*;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void urlUtilFillsPathTokensAndQueries() {
        // A string that isn't a URL gives null.
        assertNull(UrlUtil.buildUrl("no url", null));
        // Each :token: in the path is replaced by its URL-encoded value, so a value containing
        // :limit: is not expanded again; a token with no value stays as is; a value the path
        // doesn't use (limit) is appended to the existing query.
        assertEquals("http://api.test/shows/a%2F%3Alimit%3A/:missing:?a=1&limit=10", UrlUtil.buildUrl(
            "http://api.test/shows/:show_id:/:missing:?a=1", mapStrings("show_id", "a/:limit:", "limit", 10)));
        // Spaces in a path value encode as %20.
        assertEquals("http://api.test/shows/morning%20news", UrlUtil.buildUrl("http://api.test/shows/:slug:", mapStrings("slug", "morning news")));
    }

    @Test
    public void jsonUtilKeepsWhatItCanConvert() throws Exception {
        // Keys pass through the mapper, here uppercased; null, array and object values are
        // dropped, keeping only 1 and "x".
        assertEquals(mapStrings("A", 1, "B", "x"), JsonUtil.toPlainHashMap(new JSONObject("{a:1,b:'x',c:null,d:[1],e:{}}"), String::toUpperCase));
        // Only elements the converter maps to non-null are kept: 5 is not an object and {} has no
        // v, so both are dropped.
        assertEquals(Arrays.asList("x"), JsonUtil.fromJSONArray(new JSONArray("[{v:'x'},5,{}]"), o -> o.optString("v", null)));
    }

    @Test
    public void listUtilTrimsTheHeadDownToTheMinimumPastTheMaximum() {
        List<Integer> list = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6));
        // Size 6 does not exceed a maximum of 6, so nothing changes; with maximum 5 the head is
        // removed down to the minimum 2, leaving [5, 6]; a minimum above the maximum throws.
        ListUtil.trimList(list, 2, 6);
        assertEquals(6, list.size());
        ListUtil.trimList(list, 2, 5);
        assertEquals(Arrays.asList(5, 6), list);
        assertThrows(IllegalArgumentException.class, () -> ListUtil.trimList(list, 3, 2));
    }

    @Test
    public void mathUtilParsesSafelyAndPicksFromASortedSet() {
        int[] set = { 1, 4, 8 };
        // "1x" is not a whole number, so it parses to 0.
        assertEquals(0, MathUtil.safeParseInt("1x"));
        // Gives the smallest element not below the value, or the largest when none is: 4 gives 4,
        // 5 gives 8, 20 gives 8.
        assertEquals(Arrays.asList(4, 8, 8), Arrays.asList(MathUtil.atLeastOrHigher(4, set), MathUtil.atLeastOrHigher(5, set), MathUtil.atLeastOrHigher(20, set)));
        // 6 lies 2 from both 4 and 8 and the tie gives the lower, 4; 7 gives 8; an empty set
        // returns the value itself, 7.
        assertEquals(Arrays.asList(4, 8, 7), Arrays.asList(MathUtil.closest(6, set), MathUtil.closest(7, set), MathUtil.closest(7, new int[0])));
    }

    @Test
    public void objectUtilMergesInOrderAndPairsUp() {
        // Maps merge left to right with later keys winning, so b=2 becomes 3, and a null map is
        // skipped.
        assertEquals("{a=1, b=3, c=4}", ObjectUtil.merge(mapStrings("a", 1, "b", 2), null, mapStrings("b", 3, "c", 4)).toString());
        // Arguments pair up as key and value; a null value drops its pair, and a trailing key with
        // no value is ignored.
        assertEquals("{a=1}", mapStrings("a", 1, "b", null, "c").toString());
    }

    @Test
    public void sqlUtilBuildsOnePlaceholderPerIdOrNothing() {
        // One placeholder per id, joined by commas and prefixed by the connector; null ids give an
        // empty string.
        assertEquals("AND id IN (?,?) |", SqlUtil.generateSqlInCondition("id", "AND", new int[] { 4, 7 }) + "|" + SqlUtil.generateSqlInCondition("id", "AND", null));
    }

    @Test
    public void stringUtilTreatsBlankAsEmptyAndImplodes() {
        // Whitespace-only counts as empty and as equivalent to null, while " a" still differs from
        // "a", as does null from "a".
        assertEquals(Arrays.asList(true, true, false, false), Arrays.asList(StringUtil.isEmpty(" \n"), StringUtil.areEquivalentsStrings(null, " "),
            StringUtil.areEquivalentsStrings("a", " a"), StringUtil.areEquivalentsStrings("a", null)));
        // A list and an array join the same way; an empty array gives an empty string.
        assertEquals("a, b|1,b|", StringUtil.implode(Arrays.asList("a", "b"), ", ") + "|" + StringUtil.implode(new Object[] { 1, "b" }, ",")
            + "|" + StringUtil.implode(new String[0], ","));
        // é loses its accent and ø is dropped, while both spaces stay.
        assertEquals("Cafe  ", StringUtil.toAscii("Café ø "));
    }

    @Test
    public void serializationUtilGivesNullForWhatItCannotSerialize() {
        // An object that can't be serialized gives null rather than throwing.
        assertNull(SerializationUtil.serializeBase64(new Object()));
    }

    @Test
    public void threadUtilMakesNumberedNormalThreadsWhoeverAsks() throws Exception {
        ThreadUtil.DefaultThreadFactory factory = new ThreadUtil.DefaultThreadFactory("tag");
        Thread[] made = new Thread[2];
        // The creator thread is a daemon at minimum priority, yet the threads it makes are named
        // tag-1 and tag-2 in order, are not daemons and run at normal priority 5.
        Thread creator = new Thread(() -> { made[0] = factory.newThread(() -> { }); made[1] = factory.newThread(() -> { }); });
        creator.setDaemon(true);
        creator.setPriority(Thread.MIN_PRIORITY);
        creator.start();
        creator.join();
        assertEquals("tag-1 tag-2 false 5", made[0].getName() + " " + made[1].getName() + " " + made[1].isDaemon() + " " + made[1].getPriority());
    }

    @Test
    public void notificationUtilToastsAndSwallowsFailures() throws Exception {
        // On the main thread the toast shows the action_play string, asserted as "Play".
        NotificationUtil.notify(RuntimeEnvironment.getApplication(), R.string.action_play);
        // No Looper on this thread: the toast fails quietly
        Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> NotificationUtil.notify(RuntimeEnvironment.getApplication(), "lost"));
        thread.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        thread.start();
        thread.join();
        // Only the main-thread toast was shown, and the off-looper call threw nothing uncaught, so
        // failure stays null.
        assertEquals("Play 1 null", ShadowToast.getTextOfLatestToast() + " " + ShadowToast.shownToastCount() + " " + failure[0]);
    }
}
