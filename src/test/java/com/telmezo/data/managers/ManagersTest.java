/*
 * Tests how PreferencesManager persists playback state and how SupportManager builds its support
 * e-mail intent, under Robolectric. A second PreferencesManager over the same SharedPreferences
 * stands for a restart, and raw writes to the preference keys check that bad stored values read as
 * null and get cleared. The support tests write files into a logs directory under the app's files
 * dir, build the intent with createSupportEmailIntent, and inspect its text, its attached stream
 * and the zip written to the cache dir.
 */
package com.telmezo.data.managers;

import static org.junit.Assert.*;

import android.content.*;

import com.telmezo.data.bus.EventBus;
import com.telmezo.data.config.AppConfig;
import com.telmezo.data.config.AppEnvironment;
import com.telmezo.data.models.Episode;
import com.telmezo.data.models.User;
import com.telmezo.data.util.SerializationUtil;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {
    private final Context _context = RuntimeEnvironment.getApplication();
    private final SharedPreferences _shared = _context.getSharedPreferences("p", Context.MODE_PRIVATE);
    private final PreferencesManager _preferences = new PreferencesManager(new EventBus(), _shared);
    /**
     * The directory is created only by the test that needs log files, so the other support test
     * finds no logs.
     */
    private final File _logs = new File(_context.getFilesDir(), "logs");
    private final UserManager _users = new UserManager();
    private final SupportManager _support = new SupportManager(_context, AppEnvironment.PRODUCTION,
        new AppConfig("Telmezo", "1.2", 34, "2024-05-01", _context.getPackageName()), _users, _logs);

    @Test
    public void theLastPlayedEpisodeAndContainerAreKept() {
        Episode episode = new Episode(3).setTitle("Third");
        _preferences.setPlaybackLastEpisode(episode);
        _preferences.setPlaybackLastContainer(Arrays.asList(new Episode(2), episode));

        // A new instance reading the same store shows what survives a restart.
        PreferencesManager restarted = new PreferencesManager(new EventBus(), _shared);
        assertEquals("Third", restarted.getPlaybackLastEpisode().getTitle());
        // The container must come back with equal elements in the same order.
        assertEquals(Arrays.asList(new Episode(2), episode), restarted.getPlaybackLastContainer());
    }

    @Test
    public void wrongOrBrokenPreferencesGiveNullAndAreReset() {
        // Three unusable values: the episode key holds a serialized String rather than an Episode,
        // the container key holds an arbitrary string, and the ad config is not valid JSON.
        _shared.edit().putString("spPlaybackPersistencyEpisode", SerializationUtil.serializeBase64("text"))
            .putString("spPlaybackPersistencyContainer", "unreadable").putString("spAdsConfig", "{broken").commit();

        assertNull(_preferences.getPlaybackLastEpisode());
        assertNull(_preferences.getPlaybackLastContainer());
        assertNull(_preferences.getAdConfig());
        // Reading each broken value removed its key, leaving the store empty.
        assertTrue(_shared.getAll().isEmpty());
    }

    @Test
    public void theSupportEmailCarriesDetailsAndZippedLogsNewestFirst() throws Exception {
        _logs.mkdirs();
        // Two dated log files and one file outside the log naming; the zip is expected to hold
        // only the two logs, newest date first.
        Files.write(_logs.toPath().resolve("log.2024-05-01.txt"), "older\n".getBytes());
        Files.write(_logs.toPath().resolve("log.2024-05-02.txt"), "newer\n".getBytes());
        Files.write(_logs.toPath().resolve("other.txt"), "not a log\n".getBytes());
        _users.setLoggedUser(new User(5).setVerified(true).setPro(true));

        Intent intent = _support.createSupportEmailIntent().blockingFirst();
        assertEquals("message/rfc822 support.android@helpdesk.example Example Telmezo Support", intent.getType() + " "
            + intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + " " + intent.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        // User 5, verified, appears as "5 - VERIFIED", pro gives the PRO line, and finding logs
        // leaves out the Error section.
        assertTrue(text, text.contains("(34) released 2024-05-01\nEnv:      PRODUCTION\nUser:     5 - VERIFIED\n"));
        assertTrue(text, text.contains("Premium:  PRO\n") && !text.contains("Error"));

        // The app's FileProvider serves the cache directory as "logs"
        assertEquals("content://com.telmezo.custom.prod.app_c_48231.fileprovider/logs/logs.txt.zip", intent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The flags are exactly the read grant, letting the receiver open the attached content
        // URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(_context.getCacheDir(), "logs.txt.zip")))) {
            assertEquals("logs.txt", zip.getNextEntry().getName());
            // The "\\A" delimiter reads the whole entry as one token, which must hold the newer
            // file's lines before the older's.
            assertEquals("newer\nolder\n", new Scanner(zip).useDelimiter("\\A").next());
        }
    }

    @Test
    public void withoutLogsTheSupportEmailCarriesTheError() {
        // blockingFirst waits for the first intent the observable emits.
        Intent intent = _support.createSupportEmailIntent().blockingFirst();
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);

        // No logged user gives N/A and no Premium line; no logs give an Error section naming the
        // logs path and no attachment.
        assertTrue(text, text.contains("User:     N/A\n") && !text.contains("Premium"));
        assertTrue(text, text.contains("--- Error: do NOT touch please ---\n") && text.contains("No log files found in " + _logs.getAbsolutePath()));
        assertNull(intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
