/*
 * Shows a searchable list of module names from PicassoModuleDebug. When one is tapped, its full
 * name is appended to a comma-separated module list in shared preferences. The adapter reads the
 * listSelectModules field on every call. Filtering therefore works by swapping that field between
 * the full list and a filtered copy and then calling notifyDataSetChanged. The search box drives
 * this through afterTextChanged and updateByKey. The saved value uses the same preferences file
 * and key that PMPlaygroundFragment.initModules reads to build its agents.
 */
package com.dianping.picassomodule.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.picassomodule.R;
import com.dianping.picassomodule.utils.PicassoModuleDebug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PMModuleListFragment extends Fragment {

    /**
     * Created in onCreate before any view exists, so onCreateView can attach it to the list
     * directly.
     */
    ModuleSelectAdapter moduleSelectAdapter;
    /**
     * Rows currently shown: either the very same list object as picassoModules or a newly built
     * filtered list.
     */
    List<String> listSelectModules;
    List<String> picassoModules;

    EditText mSearchEditText;
    ImageView btnClear;

    public static PMModuleListFragment newInstance() {
        return new PMModuleListFragment();
    }

    public PMModuleListFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moduleSelectAdapter = new ModuleSelectAdapter(getActivity());
        picassoModules = PicassoModuleDebug.getInstance().getPicassoModules();
        // Starts unfiltered by pointing at the full list itself rather than at a copy.
        listSelectModules = picassoModules;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pm_module_list_fragment, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.pm_black6));
        mSearchEditText = (EditText) view.findViewById(R.id.module_search);
        btnClear = (ImageView) view.findViewById(R.id.search_clear);
        // Clearing the text fires afterTextChanged with an empty key, which hides this button and
        // restores the full list.
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEditText.setText("");
            }
        });
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Surrounding spaces are trimmed, so a query of only spaces counts as empty.
                String key = s.toString().trim();
                if (TextUtils.isEmpty(key)) {
                    btnClear.setVisibility(View.INVISIBLE);
                } else {
                    btnClear.setVisibility(View.VISIBLE);
                }
                updateByKey(key);
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.module_list);
        listView.setAdapter(moduleSelectAdapter);
        return view;
    }

    /**
     * The adapter only sees the new field value after notifyDataSetChanged makes the list ask it
     * for rows again.
     */
    private void updateByKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            listSelectModules = filterBySearchKey(key);
        } else {
            listSelectModules = picassoModules;
        }
        moduleSelectAdapter.notifyDataSetChanged();
    }

    /**
     * Case-sensitive substring match that keeps source order, e.g. key "Demo" keeps "x/Demo1" but
     * drops "x/demo1". It returns an empty list when there are no modules.
     */
    private List<String> filterBySearchKey(String key) {
        List<String> listModules = new ArrayList<>();
        if (picassoModules == null || picassoModules.size() == 0) {
            return listModules;
        }
        for (String module : picassoModules) {
            if (module.contains(key)) {
                listModules.add(module);
            }
        }
        return listModules;
    }

    // 点击一个module后，将其写入 shareprefs，然后返回上一页。
    class ModuleSelectAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        public ModuleSelectAdapter(Context context) {
            mInflater =
                    (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return listSelectModules.size();
        }

        @Override
        public Object getItem(int position) {
            return listSelectModules.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so the same module gets a different id when the filter
            // changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ModuleViewHolder holder;
            // Recycled rows reuse the holder stored in the view tag, avoiding repeated
            // findViewById calls.
            if (null == convertView) {
                holder = new ModuleViewHolder();
                convertView = mInflater.inflate(R.layout.pm_module_select_item, null);
                holder.textModule = (TextView) convertView.findViewById(R.id.module_name);
                convertView.setTag(holder);
            } else {
                holder = (ModuleViewHolder) convertView.getTag();
            }
            // Only the part after the first slash is shown, e.g.
            // "PicassoModuleDemo/picasso_module_demo_welcome_module" shows
            // "picasso_module_demo_welcome_module". Names without a slash show unchanged.
            if (listSelectModules.get(position).contains("/")){
                holder.textModule.setText(listSelectModules.get(position).split("/")[1]);
            }else{
                holder.textModule.setText(listSelectModules.get(position));
            }

            // A new listener is set on each bind, so a recycled row saves the module now at its
            // position. The full name is saved, not the shortened label.
            holder.textModule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addNewModule(((String)getItem(position)));
                    getActivity().onBackPressed();
                }
            });
            return convertView;
        }

    }

    class ModuleViewHolder {
        public TextView textModule;
    }

    /**
     * Example: with "A/x" stored, tapping "B/y" writes "A/x,B/y", while tapping "A/x" again
     * rewrites the same value. commit writes synchronously, so the value is saved before the
     * caller goes on to onBackPressed.
     */
    public void addNewModule(String moduleName) {
        SharedPreferences prefs = getActivity().getSharedPreferences("com.dianping.picassomodule.settings", Context.MODE_PRIVATE);
        String moduleStr = prefs.getString("picasso_modules_playground_modules", "");
        List<String> listModules = new ArrayList<>();
        if (!TextUtils.isEmpty(moduleStr)) {
            // An empty stored string is skipped so it does not become an empty module name.
            listModules.addAll(Arrays.asList(moduleStr.split(",")));
        }
        if (!listModules.contains(moduleName)) {
            listModules.add(moduleName);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("picasso_modules_playground_modules", listToString(listModules, ','));
        editor.commit();

    }

    /**
     * Joins with a trailing separator and then drops the last character, e.g. ["a","b"] becomes
     * "a,b," and then "a,b". A null or empty list gives "".
     */
    private String listToString(List<String> list, char separator) {
        String s = "";
        if (null != list && !list.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String t : list) {
                sb.append(t).append(separator);
            }
            s = sb.toString().substring(0, sb.toString().length() - 1);
        }
        return s;
    }
}
