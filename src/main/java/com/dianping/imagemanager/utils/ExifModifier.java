/*
 * Builds a set of EXIF overrides and writes them into the file at dstPath. Setters only record tag
 * values; nothing touches disk until save. save optionally copies every non-empty tag from srcPath
 * first, then applies the recorded overrides so they win over copied values, then writes the
 * attributes back.
 */
package com.dianping.imagemanager.utils;

import android.media.ExifInterface;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ExifModifier {
    private final String dstPath;
    private String srcPath;
    /**
     * Keyed by tag name, so setting the same tag twice keeps the last value.
     */
    private HashMap<String, String> keyMap = new HashMap<>();

    public ExifModifier(String dstPath) {
        this.dstPath = dstPath;
    }

    public ExifModifier copyFrom(String srcPath) {
        this.srcPath = srcPath;
        return this;
    }

    public ExifModifier setWidth(int width) {
        keyMap.put(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
        return this;
    }

    public ExifModifier setLength(int length) {
        keyMap.put(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(length));
        return this;
    }

    public ExifModifier setOrientation(int orientation) {
        keyMap.put(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        return this;
    }

    /**
     * A null value is ignored instead of clearing the tag.
     */
    public ExifModifier setExifAttribute(String tag, String value) {
        if (value != null) {
            keyMap.put(tag, value);
        }
        return this;
    }

    @SuppressWarnings("JavaDoc")
    public void save() {
        ExifInterface newExif;
        try {
            // If the destination cannot be opened, nothing is written at all.
            newExif = new ExifInterface(dstPath);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        try {
            if (this.srcPath != null) {
                ExifInterface oldExif = new ExifInterface(this.srcPath);
                // Reflection collects every public field whose name starts with TAG_; each holds a
                // tag-name string that is read from the source and copied when non-empty. An
                // exception stops the copy partway, but the overrides are still applied and saved.
                Field[] exifs = oldExif.getClass().getFields();
                for (Field exif : exifs) {
                    if (exif.getName().startsWith("TAG_")) {
                        String tagName = exif.get(oldExif).toString();
                        String nameString = oldExif.getAttribute(tagName);
                        if (nameString != null && nameString.length() > 0) {
                            newExif.setAttribute(tagName, nameString);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (Map.Entry<String, String> stringStringEntry : keyMap.entrySet()) {
            String tag = stringStringEntry.getKey();
            String value = stringStringEntry.getValue();
            newExif.setAttribute(tag, value);
        }

        try {
            newExif.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
