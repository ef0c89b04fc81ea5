package com.telmezo.data.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telmezo.data.config.AppConfig;
import com.telmezo.data.config.AppEnvironment;
import com.telmezo.data.models.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Scanner;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportManagerTest {
    private Context _context;
    private File _logs;
    private UserManager _users = new UserManager();
    private SupportManager _support;

    @Before
    public void setUp() {
        _context = RuntimeEnvironment.getApplication();
        _logs = new File(_context.getFilesDir(), "logs");
        _logs.mkdirs();
        _support = new SupportManager(_context, AppEnvironment.PRODUCTION,
            new AppConfig("Telmezo", "1.2", 34, "2024-05-01", "com.telmezo.custom.prod.app_c_48231"), _users, _logs);
    }

    private void _write(String name, String text) throws Exception {
        try (FileWriter writer = new FileWriter(new File(_logs, name))) {
            writer.write(text);
        }
    }

    @Test
    public void theSupportEmailCarriesTheDetailsAndTheZippedLogsNewestFirst() throws Exception {
        _write("log.2024-05-01.txt", "older\n");
        _write("log.2024-05-02.txt", "newer\n");
        _write("other.txt", "not a log\n");
        _users.setLoggedUser(new User(5).setVerified(true).setPro(true));

        Intent intent = _support.createSupportEmailIntent().blockingFirst();

        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("message/rfc822", intent.getType());
        assertArrayEquals(new String[] { "support.android@helpdesk.example" }, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Example Telmezo Support", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("App:      Telmezo 1.2 (34) released 2024-05-01\nEnv:      PRODUCTION\nUser:     5 - VERIFIED\n"));
        assertTrue(text, text.contains("Premium:  PRO\n") && !text.contains("Error"));

        Uri attachment = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.telmezo.custom.prod.app_c_48231.fileprovider/logs/logs.txt.zip", attachment.toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
        // The provider serves the cache directory as "logs"
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(_context.getCacheDir(), "logs.txt.zip")))) {
            assertEquals("logs.txt", zip.getNextEntry().getName());
            assertEquals("newer\nolder\n", new Scanner(zip).useDelimiter("\\A").next());
            assertNull(zip.getNextEntry());
        }
    }

    @Test
    public void withoutLogsTheEmailCarriesTheErrorInstead() {
        Intent intent = _support.createSupportEmailIntent().blockingFirst();

        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("User:     N/A\n") && !text.contains("Premium"));
        assertTrue(text, text.contains("--- Error: do NOT touch please ---\njava.lang.Exception: Unable to prepare compressed log file"));
        assertTrue(text, text.contains("No log files found in " + _logs.getAbsolutePath()));
        assertNull(intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(0, intent.getFlags());
    }
}
