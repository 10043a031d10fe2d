package com.sankuai.xm.file.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The answer to a part upload init: the server path the parts of this file go under (cfp), and
 * the numbers of the parts the server already holds, so an interrupted upload sends only the rest.
 */
public class UploadPartFileInfo {
    private String mCfpPath = "";
    private Set<Integer> mUploadedParts = new HashSet<>();

    public void deserializeJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        mCfpPath = object.optString("cfp", "");
        mUploadedParts.clear();
        JSONArray parts = object.optJSONArray("parts");
        if (parts != null) {
            for (int i = 0; i < parts.length(); i++) {
                mUploadedParts.add(parts.getInt(i));
            }
        }
    }

    public String getCfpPath() {
        return mCfpPath;
    }

    public boolean isPartUploaded(int part) {
        return mUploadedParts.contains(part);
    }
}
