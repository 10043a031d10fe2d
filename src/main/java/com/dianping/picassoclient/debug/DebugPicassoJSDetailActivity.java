/*
 * Shows the details of one cached JS file or group, chosen by the "type" ("file" or "group") and
 * "name" extras that the two static launchers put into the Intent. For a file it shows the version
 * hash and content; for a group it shows the file names the cache lists for it. The update button
 * asks PicassoClient to fetch that file or group again on an IO thread, and on success shows the
 * cache entry again on the UI thread. The delete button removes the entry from PicassoCache, sends
 * a "delete_js" broadcast so the list screen drops the name, and then closes this screen.
 */
package com.dianping.picassoclient.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.picassocache.PicassoCache;
import com.dianping.picassocache.PicassoJsModel;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.picassoclient.R;
import com.dianping.picassoclient.model.PicassoCdnDo;
import com.dianping.picassoclient.model.PicassoRequestParameter;

import java.util.Arrays;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DebugPicassoJSDetailActivity extends Activity {

    private TextView textView;
    private Button deleteButton;
    private Button updateButton;

    /**
     * Opens the detail screen for one JS file by passing type "file" and the file name.
     */
    public static void searchJsFileInfo(Context context, String name) {
        Intent intent = new Intent(context, DebugPicassoJSDetailActivity.class);
        intent.putExtra("type", "file");
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    /**
     * Opens the detail screen for one group by passing type "group" and the group name.
     */
    public static void searchJsGroupInfo(Context context, String name) {
        Intent intent = new Intent(context, DebugPicassoJSDetailActivity.class);
        intent.putExtra("type", "group");
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picasso_cache_debug_js_info);

        String type = getIntent().getStringExtra("type");
        final String name = getIntent().getStringExtra("name");
        // Without a type the screen stays on its bare layout: no views are looked up and no
        // listeners are set.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        textView = (TextView) findViewById(R.id.picassocache_js_info_tv);
        deleteButton = (Button) findViewById(R.id.picassocache_delete);
        updateButton = (Button) findViewById(R.id.picassocache_update);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The request names a single file through jsList or a whole group through
                // groupName, depending on the type this screen was opened with.
                PicassoRequestParameter parameter = new PicassoRequestParameter();
                if (TextUtils.equals(type, "file")) {
                    parameter.jsList = Arrays.asList(name);
                } else if (TextUtils.equals(type, "group")) {
                    parameter.groupName = name;
                }
                // subscribeOn(Schedulers.io()) moves the query off the main thread, so both
                // callbacks may run on a background thread.
                PicassoClient.instance().queryJs(Arrays.asList(parameter), 
                        false).subscribeOn(Schedulers.io()).subscribe(new Action1<PicassoCdnDo>() {
                    @Override
                    public void call(PicassoCdnDo picassoCdnDo) {
                        // Posting to the clicked view runs the toast and the refresh on the UI
                        // thread, where views may be changed.
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(v.getContext(), "更新成功", Toast.LENGTH_LONG).show();
                                if (TextUtils.equals(type, "file")) {
                                    showJS(name);
                                } else if (TextUtils.equals(type, "group")) {
                                    showGroup(name);
                                }
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(v.getContext(), "更新失败", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                
            }
        });
        if (TextUtils.equals(type, "file")) {
            showJS(name);
        } else if (TextUtils.equals(type, "group")) {
            showGroup(name);
        }

    }

    /**
     * Shows the cached model for a JS file, or a not-cached message, and shows the delete button
     * only when there is something to delete. It runs again after each successful update, and each
     * run replaces the delete listener with one bound to the model just read.
     */
    private void showJS(final String name) {
        StringBuilder builder = new StringBuilder();
        builder.append("Js Name:").append(name).append("\n");
        final PicassoJsModel jsModel = PicassoCache.INSTANCE.getJsModel(name);
        if (jsModel == null) {
            builder.append("不存在该js的缓存");
            deleteButton.setVisibility(View.GONE);
        } else {
            // The model's hashCode field is shown as the version and is also passed to
            // deleteJsModel together with the name.
            builder.append("Version:").append(jsModel.hashCode).append("\n");
            builder.append("Content:").append(jsModel.content);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PicassoCache.INSTANCE.deleteJsModel(jsModel.name, jsModel.hashCode);
                    Intent intent = new Intent();
                    intent.setAction("delete_js");
                    intent.putExtra("name", jsModel.name);
                    // The type must be "js" for the list screen to update its JS section; any
                    // other value makes it update the group section.
                    intent.putExtra("type", "js");
                    sendBroadcast(intent);
                    Context context = v.getContext();
                    // The view's context is normally this activity, so this closes the detail
                    // screen and returns to the list.
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        activity.finish();
                    }
                }
            });
        }

        textView.setText(builder.toString());

    }

    /**
     * Shows the file names that the cache lists for a group; a null array from the cache means the
     * group is not cached, and the delete button is hidden.
     */
    private void showGroup(final String name) {
        StringBuilder builder = new StringBuilder();
        builder.append("Group Name:").append(name).append("\n");
        String[] groups = PicassoCache.INSTANCE.getJsNameArrayForGroup(name);
        if (groups == null) {
            deleteButton.setVisibility(View.GONE);
            builder.append("不存在该group的缓存");
        } else {
            builder.append("Files:").append(Arrays.toString(groups));
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PicassoCache.INSTANCE.deleteGroup(name);
                    Intent intent = new Intent();
                    intent.setAction("delete_js");
                    intent.putExtra("name", name);
                    // Type "group" sends the list screen to its group section, which removes this
                    // name from the group list.
                    intent.putExtra("type", "group");
                    sendBroadcast(intent);
                    Context context = view.getContext();
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        activity.finish();
                    }
                }
            });
        }
        textView.setText(builder.toString());
    }
}
