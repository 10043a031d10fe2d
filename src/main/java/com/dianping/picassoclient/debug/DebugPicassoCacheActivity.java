/*
 * Lists the names of every cached JS file and every cached group in one sectioned list, narrows
 * both sections by substring as the user types, and opens a detail screen for a tapped name. Two
 * master lists copied from PicassoCache hold the full name sets, while each section's ArrayAdapter
 * holds its own copy of the names currently shown, so filtering and clearing an adapter never
 * loses the master data. Deletions made on the detail screen come back as a "delete_js" broadcast,
 * which removes the name from the matching master list and rebuilds that section. The clear button
 * empties the whole cache after a confirmation dialog.
 */
package com.dianping.picassoclient.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dianping.picassocache.PicassoCache;
import com.dianping.picassoclient.R;

import java.util.ArrayList;

public class DebugPicassoCacheActivity extends Activity implements View.OnClickListener {

    /**
     * Keys under which the two sections are stored in the SectionListAdapter; the filter, receiver
     * and clear handlers use them to fetch the same adapters back.
     */
    private static final String JS_ADAPTER_KEY    = "JS";
    private static final String GROUP_ADAPTER_KEY = "Group";

    /**
     * Full name sets read once from the cache in onCreate; they are the source that filtering,
     * deletion and clearing work from.
     */
    ArrayList<String> cacheJSNames;
    ArrayList<String> cacheGroupNames;

    EditText inputView;
    ListView listView;

    private BroadcastReceiver broadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picasso_cache_debug);

        cacheJSNames = PicassoCache.INSTANCE.getAllJSNames();
        cacheGroupNames = PicassoCache.INSTANCE.getAllGroupNames();

        SectionListAdapter sectionListAdapter = new SectionListAdapter(this);
        // Each section gets a copy of the master list, because an ArrayAdapter built on a list
        // uses that list as its storage, and the clear() calls below would otherwise empty the
        // master list too.
        sectionListAdapter.addSection(JS_ADAPTER_KEY, new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>
                (cacheJSNames)));
        sectionListAdapter.addSection(GROUP_ADAPTER_KEY, new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new
                ArrayList<String>(cacheGroupNames)));

        inputView = (EditText) findViewById(R.id.picassocache_js_file_et);
        inputView.addTextChangedListener(inputWatcher);
        listView = (ListView) findViewById(R.id.picassocache_js_list_view);
        listView.setAdapter(sectionListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SectionListAdapter adapter = (SectionListAdapter) listView.getAdapter();
                String name = (String) adapter.getItem(position);
                // The section is chosen by looking the name up in the JS master list, so a name
                // present in both lists opens as a JS file.
                if (cacheJSNames.contains(name)) {
                    DebugPicassoJSDetailActivity.searchJsFileInfo(parent.getContext(), name);
                } else {
                    DebugPicassoJSDetailActivity.searchJsGroupInfo(parent.getContext(), name);
                }

            }
        });

        findViewById(R.id.picassocache_clear_bt).setOnClickListener(this);

        // Listens for the deletion broadcast sent by the detail screen; "type" is "js" for a
        // single file and anything else is treated as a group.
        broadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("notify", "onReceive: " + intent.getStringExtra("name"));
                String name = intent.getStringExtra("name");
                String type = intent.getStringExtra("type");
                SectionListAdapter adapter = (SectionListAdapter) listView.getAdapter();
                if (type.equals("js")) {
                    ArrayAdapter<String> js = (ArrayAdapter<String>) adapter
                            .sections.get(JS_ADAPTER_KEY);
                    // The name is removed from the master list first so that later filtering no
                    // longer shows it; the section is then refilled from the whole master list, so
                    // any filter text typed is no longer applied to that section.
                    cacheJSNames.remove(name);
                    js.clear();
                    js.addAll(new ArrayList(cacheJSNames));
                } else {
                    ArrayAdapter<String> group = (ArrayAdapter<String>) adapter
                            .sections.get(GROUP_ADAPTER_KEY);
                    cacheGroupNames.remove(name);
                    group.clear();
                    group.addAll(new ArrayList(cacheGroupNames));
                }

                adapter.notifyDataSetChanged();
            }
        };
        // The receiver is registered here and unregistered in onDestroy, so deletions are only
        // reflected while this screen exists.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("delete_js");
        registerReceiver(broadcast, intentFilter);
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String target = inputView.getText().toString();
            SectionListAdapter sectionListAdapter = (SectionListAdapter) listView.getAdapter();
            ArrayAdapter<String> js = (ArrayAdapter<String>) sectionListAdapter
                    .sections.get(JS_ADAPTER_KEY);
            ArrayAdapter<String> group = (ArrayAdapter<String>) sectionListAdapter
                    .sections.get(GROUP_ADAPTER_KEY);
            ArrayList<String> filterJSNames = filterNames(cacheJSNames, target);
            Log.i("textChange", "onTextChanged: " + filterJSNames);
            js.clear();
            js.addAll(filterNames(cacheJSNames, target));
            group.clear();
            group.addAll(filterNames(cacheGroupNames, target));
            sectionListAdapter.notifyDataSetChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Returns a new list of the names containing condition as a case-sensitive substring, in their
     * original order; for names ["home", "homepage", "mine"] and condition "home" the result is
     * ["home", "homepage"]. A null list or condition gives an empty list.
     */
    private ArrayList<String> filterNames(ArrayList<String> names, String condition) {
        ArrayList<String> result = new ArrayList<>();
        if (names == null || condition == null) {
            return result;
        }
        for (int i = 0, j = names.size(); i < j; i++) {
            String name = names.get(i);
            if (name.contains(condition)) {
                result.add(name);
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.picassocache_clear_bt) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("清空？");

            alert.setMessage("清空所有 Picasso Cache");

            alert.setPositiveButton("清空", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // After the cache is cleared, the master lists and both sections are emptied
                    // as well, so the screen shows no entries without reloading from the cache.
                    PicassoCache.INSTANCE.clearCache();
                    Toast.makeText(alert.getContext(), "清除成功", Toast.LENGTH_SHORT).show();
                    cacheJSNames.clear();
                    cacheGroupNames.clear();
                    SectionListAdapter adapter = (SectionListAdapter) listView.getAdapter();
                    ArrayAdapter<String> js = (ArrayAdapter<String>)adapter.sections.get(JS_ADAPTER_KEY);
                    ArrayAdapter<String> group = (ArrayAdapter<String>)adapter.sections.get
                            (GROUP_ADAPTER_KEY);
                    js.clear();
                    group.clear();
                    adapter.notifyDataSetChanged();
                }
            });

            alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Log.i("dialog", "onClick: cancel");
                }
            });

            alert.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcast);
    }
}
