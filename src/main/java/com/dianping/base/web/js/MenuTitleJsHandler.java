/*
 * Replaces the page's title bar with a menu title that opens a drop-down list for switching titles
 * when JS supplies more than one option. exec installs a MenuTitleBar, and parseArgs shows
 * selectedTitle and wires the click handler. showDialog builds the list dialog on first use and
 * reuses it afterwards. Picking an entry closes the dialog, shows that entry's title and sends its
 * index to JS. The bar's arrow image turns to 180 when the list opens and back to 0 in
 * MyFilterDialog.closeDialog.
 */
package com.dianping.base.web.js;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.adapter.BasicAdapter;
import com.dianping.app.DPActivity;
import com.dianping.base.web.ui.MenuTitleBar;
import com.dianping.base.widget.dialogfilter.FilterDialog;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.webbase.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuTitleJsHandler extends BaseJsHandler {
    private MenuTitleBar menuTitleBar;
    private MyFilterDialog filterDialog;
    private String mTitle;
    private JSONArray options;
    private TitleInfoAdapter titleInfoAdapter;

    @Override public void exec() {
        menuTitleBar = new MenuTitleBar(getActivity());
        jsHost().replaceTitleBar(menuTitleBar);
        parseArgs();
    }

    private void parseArgs() {
        mTitle = jsBean().argsJson.optString("selectedTitle");
        options = jsBean().argsJson.optJSONArray("list");
        jsHost().getTitleBarHost().setWebTitle(mTitle);
        // With zero or one option the bar gets no listener and no adapter, so showDialog is never
        // reached.
        if (options != null && options.length() > 1) {
            menuTitleBar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    showDialog();
                    menuTitleBar.getImageView().setRotation(180);
                }
            });
            titleInfoAdapter = new TitleInfoAdapter(options);
        }

    }

    private void showDialog() {
        // The list and dialog are built once; later taps show the same instance again.
        if (filterDialog == null) {
            ListView listView = new ListView(getActivity());
            listView.setAdapter(titleInfoAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Closing first also resets the arrow rotation through MyFilterDialog.
                    filterDialog.closeDialog();
                    jsHost().getTitleBarHost().setWebTitle(titleInfoAdapter.getTitle(position));
                    try {
                        JSONObject json = new JSONObject();
                        // Sends the entry's own index value rather than its list position; an
                        // entry without index gives 0 from optInt.
                        json.put("index", titleInfoAdapter.getIndex(position));
                        jsCallback(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            listView.setLayoutParams(layoutParam);
            filterDialog = new MyFilterDialog(getActivity());
            filterDialog.setFilterView(listView);
        }
        filterDialog.show(menuTitleBar);
    }

    /**
     * Overrides closeDialog so closing the list also turns the arrow back to 0.
     */
    class MyFilterDialog extends FilterDialog {
        public MyFilterDialog(Activity activity) {
            super(activity);
        }

        @Override public void closeDialog() {
            super.closeDialog();
            menuTitleBar.getImageView().setRotation(0);
        }
    }

    class TitleInfoAdapter extends BasicAdapter {
        JSONArray titleInfoList;

        @Override public int getCount() {
            // titleInfoList is assigned only for non-null data, and parseArgs builds this adapter
            // only with a non-null array.
            return titleInfoList.length();
        }

        public TitleInfoAdapter(JSONArray data) {
            if (data != null) {
                titleInfoList = data;
                notifyDataSetChanged();
            }
        }

        @Override public JSONObject getItem(int position) {
            JSONObject object;
            try {
                // If get throws JSONException the empty fallback object yields an empty title and
                // index 0.
                object = (JSONObject) titleInfoList.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
                object = new JSONObject();
            }
            return object;
        }

        @Override public long getItemId(int position) {
            return position;
        }

        public String getTitle(int position) {
            return getItem(position).optString("title");
        }

        public int getIndex(int position) {
            return getItem(position).optInt("index");
        }

        @Override public View getView(final int position, View convertView, ViewGroup parent) {
            // Each row is inflated fresh from the simple list item layout and centered.
            TextView textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_list_item, parent, false);
            textView.setGravity(Gravity.CENTER);
            textView.setText(getTitle(position));
            return textView;
        }
    }

    /**
     * Requires the host context to be a DPActivity, since it is cast directly.
     */
    DPActivity getActivity() {
        return ((DPActivity) jsHost().getContext());
    }

}
