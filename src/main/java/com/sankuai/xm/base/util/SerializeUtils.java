/*
 * Saves one object to a file in the app's private files directory with Java serialization, and
 * loads it back by the same file name; a later save under a name replaces the earlier file.
 * Failures are printed and become false or null rather than exceptions, except for a null object
 * or empty name passed to the save.
 */
package com.sankuai.xm.base.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeUtils {
    public static boolean serializeObject(final Context context, final Object object, final String name) {
        if (object == null || TextUtils.isEmpty(name)) {
            throw new NullPointerException("object or name is null/empty");
        }
        boolean result = false;
        ObjectOutputStream objectOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(new File(
                    context.getFilesDir(), name));
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(object);
            result = true;
        } catch (final IOException ex) {
            ex.printStackTrace();
        } finally {
            // Closing the ObjectOutputStream also closes the FileOutputStream under it; the else
            // branch covers the file opening but the object stream's constructor throwing.
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (final IOException e) {
                }
            } else if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (final IOException e) {
                }
            }
        }
        return result;
    }

    public static <T> T deSerializeObject(final Context context, final String name) {
        final File file = new File(context.getFilesDir(), name);
        T object = null;
        if (file.exists()) {
            ObjectInputStream objectInputStream = null;
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                objectInputStream = new ObjectInputStream(fileInputStream);
                // The cast is unchecked because of erasure, so a stored object of another type
                // does not fail here; the ClassCastException surfaces where the caller assigns the
                // result.
                object = (T) objectInputStream.readObject();
            } catch (final Exception ex) {
                // Any failure, such as a stored class that cannot be found, is printed and leaves
                // object null; a missing file also yields null, without printing.
                ex.printStackTrace();
            } finally {
                try {
                    if (objectInputStream != null) {
                        objectInputStream.close();
                    } else if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (final IOException ex) {
                }
            }
        }
        return object;
    }
}
