/*
 * Shows a bottom action sheet built from the JS call's arguments and reports which entry the user
 * tapped. exec goes on only when argsJson exists. showCustomerPhoneDialog then inflates a layout
 * and fills its content container with a top divider, one red row per selection each followed by a
 * divider, and a black cancel row. It opens everything as a full-width dialog anchored at the
 * bottom. Tapping a selection sends {selectedIndex: i} through jsCallback and then dismisses the
 * dialog, while cancel only dismisses, so JS gets no callback in that case.
 */
package com.dianping.base.web.js;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.utils.PXUtils;
import com.dianping.webbase.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetActionSheetJsHandler extends BaseJsHandler{
    /**
     * Assigned near the end of showCustomerPhoneDialog, after the click listeners are created; the
     * listeners read this field only when tapped, so they dismiss whichever dialog was created
     * last.
     */
    private Dialog dialog = null;
    /**
     * Container in the inflated layout that receives the dividers and rows in display order.
     */
    private LinearLayout content;
    private Context context;//上下文
    @Override
    public void exec() {
        // Without arguments nothing is shown and no callback is sent.
        if(this.jsBean().argsJson != null){
            context = jsHost().getContext();
            showCustomerPhoneDialog(context);
        }

    }

    public void showCustomerPhoneDialog(Context context){

        JSONObject argsJson = this.jsBean().argsJson;
        String mTitle = argsJson.optString("title");//描述
        // optString gives an empty string for a missing key, so without cancelButton the cancel
        // row is still added, just blank.
        String cancleButton = argsJson.optString("cancelButton");
        JSONArray jsonArray = argsJson.optJSONArray("selections");

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_sheet, null, false);
        content = (LinearLayout)contentView.findViewById(R.id.content);

        // One-pixel gray divider above the first selection.
        TextView line1 = new TextView(context);
        line1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        line1.setBackgroundColor(Color.GRAY);
        content.addView(line1);

        // An empty or missing title hides the title view instead of leaving a blank strip.
        if(TextUtils.isEmpty(mTitle)){
            ((TextView)contentView.findViewById(R.id.title)).setVisibility(View.GONE);
        }else{
            ((TextView)contentView.findViewById(R.id.title)).setText(mTitle);
        }

        if(jsonArray != null){
            for(int i = 0; i < jsonArray.length(); i++){
                // An entry getString cannot read throws JSONException, which skips only that row
                // and its divider; later rows keep their original indices.
                try {
                    final String selections = jsonArray.getString(i);
                    TextView textView = new TextView(context);
                    textView.setText(selections);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PXUtils.dip2px(context, 50));
                    textView.setLayoutParams(layoutParams);
                    textView.setBackgroundColor(Color.WHITE);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(18f);
                    textView.setTextColor(Color.RED);
                    // Copied into a final local so each anonymous listener captures its own
                    // position; tapping the third entry reports selectedIndex 2, with skipped
                    // entries still counted.
                    final int finalI = i;
                    textView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        try{
                                                            JSONObject json = new JSONObject();
                                                            json.put("selectedIndex", finalI);
                                                            // The callback is sent before the dialog is
                                                            // dismissed.
                                                            jsCallback(json);
                                                            dialog.dismiss();
                                                        }catch(JSONException e){
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                });
                    content.addView(textView);

                    TextView line = new TextView(context);
                    line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    line.setBackgroundColor(Color.GRAY);
                    content.addView(line);

                }catch(JSONException e){
                    e.printStackTrace();
                }


            }
        }

        // Cancel row sits 10dp below the last divider because of its top margin, and it sends
        // nothing to JS.
        TextView textView = new TextView(context);
        textView.setText(cancleButton);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PXUtils.dip2px(context, 50));
        layoutParams.setMargins(0, PXUtils.dip2px(context, 10), 0, 0);
        textView.setLayoutParams(layoutParams);
        textView.setBackgroundColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18f);
        textView.setTextColor(Color.BLACK);
        textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try{
                                                dialog.dismiss();
                                            }catch(Exception e){
                                                e.printStackTrace();
                                            }

                                        }
                                    });
        content.addView(textView);


        // The dialog is created only after all rows exist; the listeners read the field on click,
        // by which time it is set.
        dialog = new Dialog(context, R.style.DialogTheme_Pop);
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The window is widened to the default display's full width so the sheet spans the screen
        // edge to edge.
        Display d = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        p.width = d.getWidth();
        dialogWindow.setAttributes(p);
        dialog.show();
    }
}
