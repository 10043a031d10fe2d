/*
 * Keeps one in-memory list of strings that both backs the list view's adapter and mirrors a single
 * preference key, chosen by the fragment's type argument. onCreateView reads the type, builds the
 * list view and loads the items through updateInfo; every later change edits the list, writes the
 * whole list back through save and then notifies the adapter. Modules are added by the hosting
 * activity, which must implement PicassoListInteraction; white board entries are added through a
 * two-field dialog and read back as pairs by getWhiteBoardInfos.
 */
package com.dianping.picassomodule.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Playground settings: the modules shown (type 2) or the white board entries set (type 1), kept
 * comma-separated in the playground's preferences. Adding a module opens the module list; adding
 * an entry asks for its key and value. A long press removes an item.
 */
public class PMSettingFragment extends Fragment {

    /** Opens the list of modules to add to the playground. */
    public interface PicassoListInteraction {
        void gotoPicassoList();
    }

    /** One white board entry, stored as "key/value". */
    public static class WhiteBoardInfo {
        public String key;
        public String value;

        public WhiteBoardInfo(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Passed to newInstance; any value other than TYPE_WHITEBOARD reads and writes the modules
     * key.
     */
    public static final int TYPE_WHITEBOARD = 1;
    public static final int TYPE_MODULES = 2;
    private static final String PREFS = "com.dianping.picassomodule.settings";
    private static final String KEY_WHITEBOARD = "picasso_modules_playground_whiteboard";
    private static final String KEY_MODULES = "picasso_modules_playground_modules";

    private int type;
    /**
     * Shared by the adapter and save, so each change to it should be followed by a save and an
     * adapter notify.
     */
    private final List<String> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static PMSettingFragment newInstance(int type) {
        PMSettingFragment fragment = new PMSettingFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing argument bundle or type falls back to the modules list.
        type = getArguments() == null ? TYPE_MODULES : getArguments().getInt("type", TYPE_MODULES);
        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(0xFFFFFFFF);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Removes the pressed row, stores the shorter list and redraws; returning true
                // keeps a plain click from following.
                items.remove(position);
                save();
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        updateInfo();
        return listView;
    }

    private SharedPreferences prefs() {
        return getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String key() {
        return type == TYPE_WHITEBOARD ? KEY_WHITEBOARD : KEY_MODULES;
    }

    /** Reloads the items from the preferences. */
    public void updateInfo() {
        // Does nothing until onCreateView has made the adapter, so calls before the view exists
        // are dropped.
        if (getActivity() == null || adapter == null) {
            return;
        }
        items.clear();
        String stored = prefs().getString(key(), "");
        if (!TextUtils.isEmpty(stored)) {
            // Empty pieces are skipped: "a,,b" yields the two items a and b, and a leading comma
            // adds nothing.
            for (String item : Arrays.asList(stored.split(","))) {
                if (!TextUtils.isEmpty(item)) {
                    items.add(item);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void save() {
        // Rewrites the whole key each time; an empty list stores an empty string, which updateInfo
        // reads back as no items.
        prefs().edit().putString(key(), TextUtils.join(",", items)).apply();
    }

    /** The white board entries, parsed from the stored pairs. */
    public List<WhiteBoardInfo> getWhiteBoardInfos() {
        List<WhiteBoardInfo> infos = new ArrayList<>();
        if (type == TYPE_WHITEBOARD) {
            for (String item : items) {
                // Only a single slash yields an entry: "k/v" gives key k and value v, while
                // "k/v/w" and "k/" are left out.
                String[] pair = item.split("/");
                if (pair.length == 2) {
                    infos.add(new WhiteBoardInfo(pair[0], pair[1]));
                }
            }
        }
        // Always empty for the modules type.
        return infos;
    }

    public void addNewItem() {
        if (type == TYPE_MODULES) {
            // With an activity that lacks the interface, adding a module does nothing.
            if (getActivity() instanceof PicassoListInteraction) {
                ((PicassoListInteraction) getActivity()).gotoPicassoList();
            }
            return;
        }
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText keyView = new EditText(getActivity());
        keyView.setHint("key");
        final EditText valueView = new EditText(getActivity());
        valueView.setHint("value");
        form.addView(keyView);
        form.addView(valueView);
        new AlertDialog.Builder(getActivity())
                .setTitle("WhiteBoard")
                .setView(form)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String key = keyView.getText().toString().trim();
                        String value = valueView.getText().toString().trim();
                        // "/" and "," separate the stored pairs, so they can't be part of one.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)
                                && !(key + value).contains("/") && !(key + value).contains(",")) {
                            // Stored in the same "key/value" form that getWhiteBoardInfos splits.
                            items.add(key + "/" + value);
                            save();
                            adapter.notifyDataSetChanged();
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
