package com.telmezo.data.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.LoggerFactory;

public class FileUtil {
    /**
     * Append the content of src at the end of dest, creating dest if missing.
     *
     * @return False if it failed
     */
    public static boolean appendFile(File dest, File src) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest, true)) {
            _copy(in, out);
            return true;
        } catch (IOException e) {
            LoggerFactory.getLogger(FileUtil.class).error("Unable to append " + src + " to " + dest + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Write a zip file holding src as its one entry, under entryName.
     *
     * @return False if it failed
     */
    public static boolean compressFile(File zip, File src, String entryName) {
        try (InputStream in = new FileInputStream(src); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entryName));
            _copy(in, out);
            out.closeEntry();
            return true;
        } catch (IOException e) {
            LoggerFactory.getLogger(FileUtil.class).error("Unable to compress " + src + " to " + zip + ": " + e.getMessage());
            return false;
        }
    }

    private static void _copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
