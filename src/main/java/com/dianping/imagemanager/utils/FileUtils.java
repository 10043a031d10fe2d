/*
 * Stores byte arrays and Parcelables in files and reads them back. A Parcelable is marshalled to
 * bytes and written with the byte-array put; getParcelable reads the whole file, unmarshalls it
 * into a Parcel rewound to the start and hands it to the caller's Creator.
 */
package com.dianping.imagemanager.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {

    public static boolean put(File file, byte[] value) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(value);
            out.flush();
            // Returns true only after write and flush succeed; any exception yields false, and the
            // stream is closed either way.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static boolean put(File file, Parcelable value) {
        // Flags 0; the parcel is recycled once its bytes are taken.
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return put(file, bytes);
    }

    public static byte[] getBytes(File file) {
        RandomAccessFile rf = null;
        try {
            rf = new RandomAccessFile(file, "r");
            // Sizes the buffer from the file length; any failure returns null.
            byte[] bytes = new byte[(int) rf.length()];
            rf.read(bytes);
            return bytes;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (rf != null) {
                try {
                    rf.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return null;
    }

    public static <T> T getParcelable(File file, Parcelable.Creator<T> creator) {
        byte[] bytes = getBytes(file);
        // An unreadable file gives null, without calling the creator.
        if (bytes == null) {
            return null;
        }
        Parcel parcel = unmarshall(bytes);
        T target = creator.createFromParcel(parcel);
        parcel.recycle();
        return target;
    }

    public static Parcel unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // Rewinds after unmarshall so reading starts at the first byte; the caller owns the
        // returned Parcel and must recycle it.
        parcel.setDataPosition(0);
        return parcel;
    }
}
