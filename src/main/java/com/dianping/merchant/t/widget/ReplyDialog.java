/*
 * Full-screen dialog in which a merchant writes and sends a reply to one review for
 * CommentsDetailActivity. The static show builds a ReplyDialog through Builder.create, stores it
 * in the static dialog field and shows it unless the activity is finishing. The static close
 * dismisses whatever that field holds. Builder owns the views and the request: send posts the
 * trimmed text with the review id, source and deal group id, and onRequestFinish closes the
 * dialog, shows a toast and calls the activity's onPullToRefresh. At most one reply request is
 * pending per builder, and onStop clears the static field when this dialog stops.
 */
package com.dianping.merchant.t.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.reputation.CommentsDetailActivity;

/**
 * 用户在回复点评的dialog
 */
public class ReplyDialog extends Dialog {

    public static class Builder implements View.OnClickListener, RequestHandler<MApiRequest, MApiResponse> {
        TextView tv_text_num_tip;
        EditText et_content;
        /**
         * No code here changes this field, so every dialog from create can be cancelled.
         */
        private boolean cancelable = true;
        private CommentsDetailActivity context;

        public Builder(CommentsDetailActivity context) {
            this.context = context;
        }

        private int reviewId;

        private int reviewSource;

        private String dealGroupId;

        /**
         * The request parameters are kept on the builder because send reads them from these fields
         * later.
         */
        private ReplyDialog create(int reviewId, int reviewSource, String dealGroupId) {
            this.reviewId = reviewId;
            this.reviewSource = reviewSource;
            this.dealGroupId = dealGroupId;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final ReplyDialog dialog = new ReplyDialog(context, R.style.CustomDialogTheme);
            View layout = inflater.inflate(R.layout.pop_reply, null);
            initView(layout);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        private void initView(View view) {
            tv_text_num_tip = (TextView) view.findViewById(R.id.tv_text_num_tip);
            et_content = (EditText) view.findViewById(R.id.et_content);
            view.findViewById(R.id.btn_cancel).setOnClickListener(this);
            view.findViewById(R.id.btn_send).setOnClickListener(this);
            et_content.setFilters(new InputFilter[]{
                    new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            // Counts raw characters, spaces included, less the replaced range,
                            // and rejects the whole insertion instead of trimming it. With 495
                            // characters present, pasting 6 adds nothing and keeps the replaced
                            // range. Returning null keeps the input unchanged.
                            if (dest.length() - (dend - dstart) + (end - start) > 500) {
                                Toast.makeText(context, "回应数字最多为500个字", Toast.LENGTH_SHORT).show();
                                return dest.subSequence(dstart, dend);
                            }
                            return null;
                        }
                    }
            });
            et_content.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The tip shows the trimmed length, while the filter counts raw characters, so
                    // leading and trailing spaces count toward 500 but not toward the shown count
                    // or the 15-character minimum.
                    tv_text_num_tip.setText("最少输入15个字" + s.toString().trim().length() + "/500");
                }
            });
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    close();
                    break;
                case R.id.btn_send:
                    send();
                    break;
            }
        }

        /**
         * Holds the pending reply request. Callbacks for any other request are ignored, and a
         * send while a request is pending is ignored.
         */
        MApiRequest replyReq;

        /**
         * 发送回复
         */
        private void send() {
            if (replyReq != null) {
                return;
            }
            // The minimum is 15 characters after trimming; 14 letters padded with spaces shows the
            // toast and sends nothing.
            if (et_content.getText().toString().trim().length() < 15) {
                Toast.makeText(context, "回应字数最少为15个字", Toast.LENGTH_SHORT).show();
            } else {
                // The trimmed text is sent, the numeric ids go as strings, and dealGroupId is
                // passed as given.
                replyReq = context.mapiPost("http://api.merchant.example/shopmanage/app/addmerchantreply.mp", this,
                        "replybody", et_content.getText().toString().trim(),
                        "reviewsource", "" + reviewSource,
                        "reviewid", "" + reviewId,
                        "dealgroupid", dealGroupId);
                // exec runs the request with this builder as handler, so the callbacks below
                // receive it and compare it against replyReq.
                context.mapiService().exec(replyReq, this);
            }
        }

        @Override
        public void onRequestStart(MApiRequest req) {

        }

        @Override
        public void onRequestProgress(MApiRequest req, int count, int total) {

        }

        @Override
        public void onRequestFinish(MApiRequest req, MApiResponse resp) {
            if (req == replyReq) {
                // The pending request is cleared before closing, so a later send is no longer
                // blocked.
                replyReq = null;
                close();
                context.showShortToast("回复成功");
                context.onPullToRefresh();
            }
        }

        @Override
        public void onRequestFailed(MApiRequest req, MApiResponse resp) {
            if (req == replyReq) {
                // On failure the dialog stays open with its text and replyReq is cleared, so the
                // user can press send again; the toast shows resp.message().
                replyReq = null;
                context.showShortToast(resp.message().content());
            }
        }
    }

    /**
     * Holds the last dialog built by the static show and is shared by all callers, so a second
     * show replaces the reference and close only reaches the newest dialog.
     */
    private static Dialog dialog;


    @Override
    public void show() {
        super.show();
        // Setting width and height to MATCH_PARENT after super.show makes the dialog window fill
        // the screen instead of wrapping the layout.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The field is cleared only while it still points at this dialog, so a newer dialog stored
        // by a later show is kept.
        if (dialog == this) {
            dialog = null;
        }
    }

    public static void show(CommentsDetailActivity context, int reviewId, int reviewSource, String dealGroupId) {
        Builder builder = new Builder(context);
        // The field is assigned even when the dialog is not shown; close then finds it not showing
        // and does nothing.
        dialog = builder.create(reviewId, reviewSource, dealGroupId);
        //避免dialog add window会在activity结束时报错
        if (!(context instanceof Activity) || !context.isFinishing()) {
            dialog.show();
        }
    }

    public static void close() {
        // Does nothing when no dialog was created or it is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    private ReplyDialog(Context context, int theme) {
        super(context, theme);
    }

    private ReplyDialog(Context context) {
        super(context);
    }
}
