/*
 * Opens file streams and deletes files by path. A file that can't be opened comes back as null
 * instead of raising the checked not-found error, so callers test the result for null.
 */
package com.dianping.video.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * File streams for the audio mixing; null when the file can't be opened.
 */
public class FileUtil {

    public static FileInputStream getFileInputStreamFromFile(String path) {
        try {
            return new FileInputStream(path);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public static FileOutputStream getFileOutputStreamFromFile(String path) {
        try {
            File file = new File(path);
            // Missing parent folders are created first, so an output file in a new folder can
            // still be opened. A failed mkdirs is not checked here; the open below then fails and
            // returns null.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public static boolean deleteFile(String path) {
        // A null path returns false without touching the file system.
        return path != null && new File(path).delete();
    }
}
