/*
 * Shows a date-time picker dialog and returns the chosen value to JS. The dialog is built only
 * when there are JS arguments and a context, and the activity is either absent or not finishing.
 * The arguments reach the dialog through setData.
 */
package com.dianping.base.web.js;

import android.view.View;

import com.dianping.base.widget.DateTimePickerDialog;
import com.dianping.titans.js.jshandler.BaseJsHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class DatePickerJsHandler extends BaseJsHandler {

    @Override
    public void exec() {

        // The activity check keeps show from running on a finishing activity, whose window is
        // going away.
        if(jsBean().argsJson != null && jsHost().getContext()!=null && (jsHost().getActivity() == null || !jsHost().getActivity().isFinishing())) {
            final DateTimePickerDialog dialog = new DateTimePickerDialog(jsHost().getContext());
            dialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The dialog is dismissed before the value is read, and the value goes
                        // back as {"value": ...}. The cancel button closes the dialog without any
                        // callback.
                        dialog.dismiss();
                        String datetime = dialog.getValue();
                        JSONObject json = new JSONObject();
                        json.put("value", datetime);
                        jsCallback(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).setData(jsBean().argsJson);
            dialog.show();
        }

    }
}
