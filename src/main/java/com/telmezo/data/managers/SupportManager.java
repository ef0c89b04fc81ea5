package com.telmezo.data.managers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.telmezo.data.config.AppConfig;
import com.telmezo.data.config.AppEnvironment;
import com.telmezo.data.models.User;
import com.telmezo.data.util.FileUtil;
import com.telmezo.data.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FileFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the support email intent, including device and user details and the app's log files
 * zipped into the cache directory.
 */
public class SupportManager {
    protected final AppEnvironment _env;
    protected final AppConfig _config;
    protected final Context _context;
    protected final UserManager _userManager;
    protected final File _logsDir;
    protected final File _exportDir;
    protected final Logger _logger;

    public SupportManager(Context context, AppEnvironment env, AppConfig config, UserManager userManager, File logsDir) {
        _context = context;
        _userManager = userManager;
        _env = env;
        _config = config;
        _logsDir = logsDir;
        // Exported log files are written to the app cache directory under fixed names, so every
        // export overwrites the previous one.
        _exportDir = context.getCacheDir();
        _logger = LoggerFactory.getLogger(SupportManager.class);
    }

    /**
     * Create and return an email intent for support.
     */
    public Observable<Intent> createSupportEmailIntent() {
        // All the work, including reading and zipping logs, runs when subscribed and on the
        // subscribing thread. A null intent becomes an error instead of an empty stream.
        return Observable.create(new ObservableOnSubscribe<Intent>() {
            @Override
            public void subscribe(ObservableEmitter<Intent> emitter) {
                Intent intent = _getSupportEmailIntent();

                if (intent != null) {
                    emitter.onNext(intent);
                    emitter.onComplete();
                }
                // Else notify about the error
                else {
                    emitter.onError(new Exception("Unable to build support email intent."));
                }
            }
        });
    }

    /**
     * Concatenate log file(s) to a single file and return it. You have to remember to delete the returned file when reading completed.
     */
    public File getUncompressedLogs() throws Exception {
        File uncompressed = new File(_exportDir, "logs.txt");

        try {
            // List the log files in the logs directory
            File[] files = this._logsDir.listFiles(new LogFileFilter());

            // Fail if no log file was found
            if (files == null || files.length == 0) {
                throw new Exception("No log files found in " + _logsDir.getAbsolutePath() + " (exists: " + _logsDir.exists() + " writable: " + _logsDir.canWrite() + " contains: " + StringUtil.implode(_logsDir.list(), " ") + ")");
            }

            // Sort log files
            Arrays.sort(files, new LogFileSorter());

            // Unlink the uncompressed file (if exists)
            uncompressed.delete();

            // Concatenate log file
            for (int i = files.length - 1; i >= 0; i--) {
                if (!FileUtil.appendFile(uncompressed, files[i])) {
                    throw new Exception("unable to concat log files");
                }
            }

            // Set readable
            uncompressed.setReadable(true, false);

        } catch (Exception err) {
            throw new Exception("Unable to prepare uncompressed log file " + uncompressed.getAbsolutePath(), err);
        }

        return uncompressed;
    }

    /**
     * Return a compressed log file. You have to remember to delete the returned file when reading completed.
     */
    public File getCompressedLogs() throws Exception {
        File uncompressed = null;
        // Inside the zip, the single entry is named "logs.txt".
        File compressed = new File(_exportDir, "logs.txt.zip");

        try {
            // Compute the uncompressed files
            uncompressed = getUncompressedLogs();
            if (uncompressed == null) {
                return null;
            }

            // Unlink the compressed file (if exists)
            if (compressed.exists()) {
                compressed.delete();
            }

            // Compress the file
            if (!FileUtil.compressFile(compressed, uncompressed, "logs.txt")) {
                throw new Exception("unable to compress log file");
            }

            // Set readable
            compressed.setReadable(true, false);

        } catch (Exception err) {
            throw new Exception("Unable to prepare compressed log file", err);

        } finally {
            // Unlink the uncompressed file
            if (uncompressed != null) {
                uncompressed.delete();
            }
        }

        return compressed;
    }

    /**
     * Return support details related to the user and the system.
     */
    public String getSupportDetails() {
        User user = _userManager.getLoggedUser();
        DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
        Runtime runtime = Runtime.getRuntime();

        // Memory is shown in whole megabytes; for example, 268435456 bytes gives 256MB. A missing
        // config, env or user prints "N/A", and the premium line appears only for PRO users.
        return "--- Info: do NOT touch please ---\n" +

                "App:      " + (_config != null ? _config.getAppCodename() + " " + _config.getAppVersion() + " (" + _config.getAppBuildNumber() + ") released " + _config.getAppReleaseDate() : "N/A") + "\n" +

                "Env:      " + (_env != null ? _env.name() : "N/A") + "\n" +

                "User:     " + (user != null ? user.getUserId() + (user.isVerified() ? " - VERIFIED" : " - NOT VERIFIED") : "N/A") + "\n" +

                "Device:   " + "brand = " + Build.BRAND + ", model = " + Build.MODEL + ", product = " + Build.PRODUCT + "\n" +

                "Screen:   " + "size = " + metrics.widthPixels + "x" + metrics.heightPixels + ", density dpi = " + metrics.densityDpi + "\n" +

                "Mem:      " + "max = " + runtime.maxMemory() / 1024 / 1024 + "MB\n" +

                "Arch:     " + Build.CPU_ABI + " / " + Build.CPU_ABI2 + "\n" +

                "OS:       " + "API level " + Build.VERSION.SDK_INT + ", version " + Build.VERSION.RELEASE + "\n" +

                "Locale:   " + Locale.getDefault().toString() + "\n" +

                "Timezone: " + TimeZone.getDefault().getID() + "\n" +

                (user != null && user.isPro() ? "Premium:  PRO\n" : "") +

                "---------------------------------";
    }

    /**
     * Return the compressed log file and the optional error in string format.
     */
    private Pair<File, String> _getCompressedLogsWithError() {
        // Never throws. On failure the file is null and the string holds the stack trace; on
        // success the string is empty.
        File logs = null;
        StringWriter sw = new StringWriter();

        try {
            logs = getCompressedLogs();
        } catch (Exception err) {
            err.printStackTrace(new PrintWriter(sw));
        }

        return new Pair<>(logs, sw.toString());
    }

    /**
     * Build the support email intent.
     */
    private Intent _getSupportEmailIntent() {
        // Resolve the email address
        String email = _getSupportEmailAddress();
        // A null address makes the whole intent null, which createSupportEmailIntent reports as an
        // error.
        if (email == null) {
            return null;
        }

        // Build the default message
        String emailMessage = "How can we help you?\n\n\n\n\n\n\n" + getSupportDetails();

        // Get compressed logs and error
        Pair<File, String> logsWithError = _getCompressedLogsWithError();

        // Add error information (if any)
        if (logsWithError.second != null && !logsWithError.second.isEmpty()) {
            emailMessage += "\n\n--- Error: do NOT touch please ---\n" + logsWithError.second + "----------------------------------\n";
        }

        // Add an extra padding
        emailMessage += "\n\n\n";

        // Prepare intent
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, _getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, emailMessage);

        // Attach logs
        if (logsWithError.first != null) {
            try {
                // Get the attachment URI
                Uri attachment = FileProvider.getUriForFile(this._context, _config.getAppPackageName() + ".fileprovider", logsWithError.first);

                // Attach the file
                intent.putExtra(Intent.EXTRA_STREAM, attachment);
                // setFlags replaces any existing flags. The read grant lets the receiving mail app
                // open the content URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            } catch (Exception err) {
                _logger.warn("Unable to attach zipped log file: " + err.getMessage());
            }
        }

        return intent;
    }

    /**
     * Return the support email address (if available).
     */
    protected String _getSupportEmailAddress() {
        return "support.android@helpdesk.example";
    }

    /**
     * Return the support email subject.
     */
    protected String _getSubject() {
        // Protected so subclasses can provide their own subject and address.
        return "Example " + _config.getAppCodename() + " Support";
    }

    /**
     * Accept log files only.
     */
    private static class LogFileFilter implements FileFilter {
        public boolean accept(File candidate) {
            // A null candidate counts as an empty name and is rejected. Plain "log.txt" is
            // accepted too, since it starts with "log." and ends with ".txt".
            String name = ((candidate != null) ? candidate.getName() : "");
            return name.startsWith("log.") && name.endsWith(".txt");
        }
    }

    /**
     * Sort log files.
     */
    private static class LogFileSorter implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }
    }
}
