/*
 * Bottom-anchored dialog with cascading wheel pickers fed by a JSON tree whose items carry value,
 * text and an optional children array. Changing wheel 0 refills wheel 1 from the chosen item's
 * children, and changing wheel 1 refills wheel 2. Lower levels get a prompt entry with value "-1"
 * at the top. getSelectValue gathers value and text from each wheel and skips prompt entries.
 */
package com.dianping.base.web.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dianping.base.widget.wheel.adapter.AbstractWheelTextAdapter;
import com.dianping.base.widget.wheel.widget.OnWheelChangedListener;
import com.dianping.base.widget.wheel.widget.WheelView;
import com.dianping.webbase.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultilevelDialog extends Dialog {

    private Context mContext;
    private View rootLayout;
    private View buttonLayout;
    private WheelView[] wheels;

    /**
     * Prompt entry placed first on lower wheels; its value "-1" marks it as "no choice" in
     * getSelectValue.
     */
    private final JSONObject nullJson;
    private JSONArray jsonDatas;
    private JSONArray defaultValues;
    private Button cancelButton;
    private Button confirmButton;

    public MultilevelDialog(Context context) {
        super(context, R.style.DialogTheme_Pop);
        mContext = context;

        nullJson = new JSONObject();
        try {
            nullJson.put("value", "-1");
            nullJson.put("text", "请选择");
        } catch (JSONException e) {
            //ignored
        }

        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = inflater.inflate(R.layout.cascade_pop_layout, null);

        // The large minimum width makes the content as wide as the window allows.
        rootLayout.setMinimumWidth(10000);
        buttonLayout = rootLayout.findViewById(R.id.buttons_layout);
        cancelButton = (Button) buttonLayout.findViewById(R.id.cancel);
        confirmButton = (Button) buttonLayout.findViewById(R.id.confirm);

        wheels = new WheelView[3];
        wheels[0] = (WheelView) rootLayout.findViewById(R.id.wheel1);
        wheels[1] = (WheelView) rootLayout.findViewById(R.id.wheel2);
        wheels[2] = (WheelView) rootLayout.findViewById(R.id.wheel3);

        wheels[0].addChangingListener(new WheelChangedListener());
        wheels[1].addChangingListener(new WheelChangedListener());
        wheels[2].addChangingListener(new WheelChangedListener());
        // The third wheel starts hidden; it still gets an adapter when wheel 1 changes.
        wheels[2].setVisibility(View.GONE);

        setContentView(rootLayout);
    }

    /**
     * Defaults are stored before initWheel(0) runs, because initWheel reads defaultValues. Example
     * defaults: ["10","101"] for levels 0 and 1.
     */
    public MultilevelDialog setData(JSONArray array, JSONArray defaultValues) {
        jsonDatas = array;
        this.defaultValues = defaultValues;
        initWheel(0, jsonDatas);
        return this;
    }

    public void initWheel(int index, JSONArray array) {
        // Levels 1 and 2 get the prompt prepended unless the first item already has value "-1";
        // e.g. [A, B] becomes [prompt, A, B]. Level 0 is never given a prompt.
        if (array != null && array.length() > 0 && index != 0) {
            try {
                JSONObject temp = array.optJSONObject(0);
                if (temp != null && !"-1".equals(temp.optString("value"))) {
                    JSONArray tmp = new JSONArray();
                    tmp.put(0, nullJson);
                    for (int i = 0; i < array.length(); i++) {
                        tmp.put(i + 1, array.optJSONObject(i));
                    }
                    array = tmp;
                }
            } catch (JSONException e) {
                // ignored
            }
        }

        wheels[index].setViewAdapter(new Adapter(mContext, array));

        boolean defaultFlag = false;

        // The default for this level is compared with each item's value and the first match is
        // selected, else item 0. Example: default "101" against [prompt, "100", "101"] selects
        // index 2.
        if (array != null && defaultValues != null && defaultValues.length() > index) {
            for (int i = 0; i < array.length(); i++) {
                if (defaultValues.optString(index).equals(array.optJSONObject(i).optString("value"))) {
                    defaultFlag = true;
                    wheels[index].setCurrentItem(i);
                    break;
                }
            }
        }

        if (!defaultFlag) {
            wheels[index].setCurrentItem(0);
        }
    }

    public MultilevelDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        // A button and the button bar appear only for non-empty text; a null listener keeps any
        // listener already set.
        if (!TextUtils.isEmpty(text)) {
            confirmButton.setText(text);
            confirmButton.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);

            if (listener != null) {
                confirmButton.setOnClickListener(listener);
            }
        }

        return this;
    }

    public MultilevelDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            cancelButton.setText(text);
            cancelButton.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);

            if (listener != null) {
                cancelButton.setOnClickListener(listener);
            }
        }

        return this;
    }

    @Override
    public void show() {
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();

        // The window is pinned to the bottom, and tapping outside cancels the dialog.
        lp.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(lp);
        setCanceledOnTouchOutside(true);
        super.show();
    }

    public JSONArray getSelectValue() {
        JSONArray values = new JSONArray();

        // All three wheels are read, hidden ones included; a wheel without an adapter, a prompt
        // entry, or an item that throws adds nothing.
        for (WheelView v : wheels) {
            if (v.getViewAdapter() != null) {
                try {
                    JSONObject tmp = ((Adapter) v.getViewAdapter()).getItem(v.getCurrentItem());
                    if (tmp != null && !"-1".equals(tmp.opt("value"))) {
                        values.put(new JSONObject().put("value", tmp.optString("value"))
                                .put("text", tmp.optString("text")));
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
        }
        return values;
    }

    class WheelChangedListener implements OnWheelChangedListener {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Choosing the prompt passes null children to initWheel, so the next wheel gets an
            // empty adapter.
            if (wheel == wheels[0]) {
                JSONArray array = ((Adapter) wheels[0].getViewAdapter()).getItem(newValue).optJSONArray("children");
                initWheel(1, array);
            } else if (wheel == wheels[1]) {
                JSONArray array = ((Adapter) wheels[1].getViewAdapter()).getItem(newValue).optJSONArray("children");
                initWheel(2, array);
            }
        }
    }

    class Adapter extends AbstractWheelTextAdapter {

        JSONArray data;

        public Adapter(Context context, JSONArray array) {
            super(context, R.layout.cascade_text, android.R.id.text1);
            this.data = array;
        }

        @Override
        public int getItemsCount() {
            // Null data counts as zero items, so a level with no children shows an empty wheel.
            return data != null ? data.length() : 0;
        }

        public JSONObject getItem(int index) {
            // optJSONObject returns null for an index outside the array.
            return data.optJSONObject(index);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return data.optJSONObject(index).optString("text");
        }
    }
}
