/*
 * Packs a list of files into a single zip archive at a given path, storing each file under the
 * part of its path after the last slash. zip streams each file through an 80000-byte buffer and
 * reports success as a boolean instead of throwing. closeQuietly closes the streams in the finally
 * block, whether or not zip failed.
 */
package com.TalviMex.android.examprep.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Compress {
    /**
     * Size of both the read chunk and the input stream's buffer.
     */
    private static final int BUFFER = 80000;
    private final String[] _files;
    private final String _zipFile;

    public Compress(String[] files, String zipFile) {
        _files = files;
        _zipFile = zipFile;
    }

    /**
     * Writes each input file into one archive. Returns false when any failure stopped it, so the
     * caller does not use an archive that may be left incomplete.
     */
    public boolean zip() {
        BufferedInputStream origin = null;
        ZipOutputStream out = null;
        try {
            FileOutputStream dest = new FileOutputStream(_zipFile);
            out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[BUFFER];

            // An empty file list still yields an archive with no entries, and zip returns true.
            for (int i = 0; i < _files.length; i++) {
                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, BUFFER);

                // For example, "/data/logs/a.txt" becomes entry "a.txt", and a path without a
                // slash gives index -1 + 1 = 0, the whole path. Two inputs with the same base name
                // make putNextEntry throw a ZipException, so zip returns false.
                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                // Each input is closed before the next one opens; if a failure hits mid-file, the
                // finally block closes the one still open.
                origin.close();
            }

            // Closing writes the archive's central directory; before this, the file is not a
            // readable zip.
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(origin);
            closeQuietly(out);
        }

    }

    /**
     * A null stream is ignored, and an IOException on close is printed rather than rethrown, so
     * cleanup cannot replace the result of zip.
     */
    static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
