/*
 * Adds page context to the picture-monitor JSON that PicMonitorTask builds: the current page name
 * and a short history of shown URIs taken from SchemaHelper.listSchemaAll. When the inherited
 * viewContext is a GAActivityInfo, it looks for the first "show" entry whose dianping URI host
 * equals the page name, and the history starts at that index. Otherwise the history starts at
 * index 0. Entries are space-separated strings, and the second field is the shown URI.
 */
package com.dianping.imagemanager.utils.monitor;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.judas.interfaces.GAActivityInfo;
import com.dianping.util.SchemaHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DPPicMonitorTask extends PicMonitorTask {
    public DPPicMonitorTask(PicMonitorMetaData picMonitorMetaData) {
        super(picMonitorMetaData);
    }

    @Override
    protected JSONObject buildJson() {
        JSONObject task = super.buildJson();
        try {
            // Stays 0 when no entry matches or the context is not a GAActivityInfo, so the history
            // then starts at the beginning of the list.
            int oldestSchemeIndex = 0;
            if (viewContext instanceof GAActivityInfo) {
                String currentScheme = ((GAActivityInfo) viewContext).getPageName();
                if (!TextUtils.isEmpty(currentScheme)) {
                    String item;
                    for (int i = 0; i < SchemaHelper.listSchemaAll.size(); i++) {
                        item = SchemaHelper.listSchemaAll.get(i);
                        if (!TextUtils.isEmpty(item)) {
                            String[] strs = item.split(" ");
                            // Only entries with exactly four space-separated fields whose first
                            // field starts with "show" count, in both this loop and the history
                            // loop.
                            if (strs.length == 4 && strs[0].startsWith("show")) {
                                Uri uri = Uri.parse(strs[1]);
                                if ("dianping".equals(uri.getScheme())) {
                                    String host = uri.getHost();
                                    if (currentScheme.equals(host)) {
                                        oldestSchemeIndex = i;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Written only for GAActivityInfo contexts, even when the page name is empty.
                task.put("scheme", currentScheme);
            }

            StringBuilder builder = new StringBuilder();
            int count = 0;
            String last = null;
            for (int i = oldestSchemeIndex; i < SchemaHelper.listSchemaAll.size(); i++) {
                String item = SchemaHelper.listSchemaAll.get(i);
                if (!TextUtils.isEmpty(item)) {
                    String[] strs = item.split(" ");
                    if (strs.length == 4 && strs[0].startsWith("show")) {
                        String item2 = strs[1];
                        if (!TextUtils.isEmpty(item2)) {
                            // Only consecutive duplicates are collapsed: the sequence A, A, B, A
                            // yields the lines A, B, A.
                            if (!item2.equals(last)) {
                                last = item2;
                                // Comparison with last uses the untruncated URI; only the stored
                                // text is cut to its first 250 characters.
                                if (item2.length() > 250) {
                                    item2 = item2.substring(0, 250);
                                }
                                builder.append(item2).append("\n");
                                // Stops after four lines are written, so schemeHistory holds at
                                // most four newline-terminated URIs, or "" when nothing qualifies.
                                if (++count >= 4) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            task.put("schemeHistory", builder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return task;
    }
}
