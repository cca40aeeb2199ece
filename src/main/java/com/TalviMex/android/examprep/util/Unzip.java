package com.TalviMex.android.examprep.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip archive into a target directory. Entry names are joined to the location by plain
 * string concatenation, so the location needs a trailing separator for files to land inside it.
 */
public class Unzip {
    private final String _zipFile;
    private final String _location;

    public Unzip(String zipFile,  String location) {
        _zipFile = zipFile;
        _location = location;

        // The target directory is created here, at construction, before unzip() is ever called.
        _dirChecker(location);
    }


    public void unzip() {
        ZipInputStream zin = null;
        BufferedOutputStream bufOut = null;
        try  {
            FileInputStream fin = new FileInputStream(_zipFile);
            BufferedInputStream bufIn = new BufferedInputStream(fin);
            zin = new ZipInputStream(bufIn);
            ZipEntry ze = null;
            // The trailing separator keeps a sibling such as "out2" from passing the prefix check
            // for the root "out".
            String locationRoot = new File(_location).getCanonicalPath() + File.separator;
            while ((ze = zin.getNextEntry()) != null) {
                // Skip entries whose path would escape the target directory
                if (!new File(_location + ze.getName()).getCanonicalPath().startsWith(locationRoot)) {
                    continue;
                }
                // Zip entry names use "/" as separator. The last segment is the file name, so the
                // loop stops at length-1. For example, "a/b/c.png" creates "a" and then "a/b".
                splitString = ze.getName().split(("/"));
                // Create every parent directory of the entry, one level at a time
                String dirPath = _location;
                for (int i = 0; i < splitString.length-1; i++) {
                    if(i==0)
                        dirPath += splitString[i];
                    else
                        dirPath += "/"+splitString[i];
                    _dirChecker(dirPath);
                }


                // Directory entries write no file.
                if (!ze.isDirectory()) {
                    FileOutputStream fout = new FileOutputStream(_location + ze.getName());
                    byte[] buffer = new byte[2048];
                    bufOut = new BufferedOutputStream(fout, 2048);
                    int count;

                    while ((count = zin.read(buffer, 0, 2048)) != -1) {
                        bufOut.write(buffer, 0, count);
                    }

                    bufOut.flush();
                    bufOut.close();
                }
            }

            fin.close();
            bufIn.close();
            zin.close();
            zin.close();

        } catch(Exception e) {
            // Any failure is only printed: the caller gets no signal, and entries after the
            // failing one are not extracted.
            e.printStackTrace();
        } finally {
            // Closing zin also closes bufIn and fin.
            Compress.closeQuietly(bufOut);
            Compress.closeQuietly(zin);
        }

    }

    String[] splitString;

    /**
     * mkdirs() also creates missing parents, and its result is ignored.
     */
    private static void _dirChecker(String dir) {
        File f = new File(dir);
        if(!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
