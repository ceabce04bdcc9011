/*
 * File helpers over java.io: existence and delete checks on a path string, unpacking a zip stream
 * into a directory, and copying a stream into a file. unzip and copyToFile both push bytes through
 * the private write loop and close their input stream when they finish, whether or not they
 * succeed; write closes only the file it opened.
 */
package com.ss.union.gamecommon.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
    /**
     * A null or empty path gives false without touching the file system; delete below follows the
     * same rule.
     */
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean delete(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    /** Unpacks the zip stream into dir; entry names in the given charset, UTF-8 if null. Closes in. */
    public static void unzip(InputStream in, String dir, Charset charset) throws IOException {
        // A null charset falls back to UTF-8, which decides how non-ASCII entry names are read.
        ZipInputStream zip = new ZipInputStream(in, charset != null ? charset : Charset.forName("UTF-8"));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent folders are made for every file entry, because a zip may list a file
                    // before its folder entry or without one.
                    file.getParentFile().mkdirs();
                    // Reading from the ZipInputStream returns -1 at the end of the current entry,
                    // so write copies exactly one entry and the loop then moves on to the next.
                    write(zip, file);
                }
            }
        } finally {
            zip.close();
        }
    }

    /** Writes the stream to dir/name. Closes in. */
    public static void copyToFile(InputStream in, String dir, String name) throws IOException {
        try {
            File folder = new File(dir);
            // An existing folder is fine here; if the folder can't be made, opening the file in
            // write throws IOException.
            folder.mkdirs();
            write(in, new File(folder, name));
        } finally {
            in.close();
        }
    }

    private static void write(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            // A read may fill less than the whole 8192-byte buffer, so only the first n bytes are
            // written each round.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            // The output is closed even when reading or writing fails; the input stream is left to
            // the caller.
            out.close();
        }
    }
}
