/*
 * Opens a bottom reply box whose hint names the person being answered and returns the typed text
 * to JS. exec stores the context and the name argument in fields. showDialog then builds a
 * full-width bottom dialog, focuses the input and raises the keyboard. Pressing send returns
 * {reply: text}, hides the keyboard and dismisses the dialog.
 */
package com.dianping.base.web.js;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.KeyboardUtils;
import com.dianping.webbase.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GetReplyLayoutJsHandler extends BaseJsHandler{
    private Dialog dialog = null;
    private Context context;//上下文
    private String name;//回复昵称
    private EditText et_content;

    @Override
    public void exec() {
        // Without arguments no dialog opens and no callback is sent; a missing name leaves the
        // hint as just the prefix.
        if(this.jsBean().argsJson != null){
            context = jsHost().getContext();
            name = this.jsBean().argsJson.optString("name");

            showDialog();
        }

    }

    public void showDialog(){

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.reply_layout, null, false);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.DialogTheme_Pop);
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The window starts with the keyboard hidden, but ADJUST_RESIZE lets the dialog shrink so
        // the input stays above the keyboard once popupKeyboard shows it.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = d.getWidth();   //宽度设置屏幕宽度
        dialogWindow.setAttributes(p);

        et_content = (EditText)contentView.findViewById(R.id.reply_text);
        et_content.setHint("回复:" + name);
        et_content.setFocusable(true);
        et_content.setFocusableInTouchMode(true);
        // Focus is requested before popupKeyboard so the keyboard attaches to this input.
        et_content.requestFocus();
        KeyboardUtils.popupKeyboard(et_content);
        contentView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                JSONObject json = new JSONObject();

                try{
                    // Empty text is still sent, as an empty string.
                    json.put("reply", et_content.getText().toString());
                    jsCallback(json);
                    KeyboardUtils.hideKeyboard(et_content);
                }catch(JSONException e){
                    e.printStackTrace();
                }

                // Dismissal sits outside the try, so the dialog closes even when building the JSON
                // fails.
                dialog.dismiss();
            }

        });
        dialog.show();
    }
}
