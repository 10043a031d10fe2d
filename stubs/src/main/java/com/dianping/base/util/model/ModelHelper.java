// Stand-in for the model helper library: archives to JSON, keyed by member hash since the archive holds no names.
package com.dianping.base.util.model;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Unarchiver;

import org.json.JSONObject;

import java.util.Map;

public class ModelHelper {

    /**
     * The object as JSON: each member under its hash, nested objects and arrays included. A
     * broken archive gives "{}".
     */
    @SuppressWarnings("unchecked")
    public static String dpObj2JSON(DPObject object) {
        try {
            return new JSONObject((Map<String, Object>) new Unarchiver(object.toByteArray()).readAnyObject()).toString();
        } catch (ArchiveException e) {
            return "{}";
        }
    }
}
