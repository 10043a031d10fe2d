/*
 * Pops a full-screen dialog where a merchant types a reply to a review and posts it. The static
 * show builds a fresh Builder, which inflates the view and wires the buttons, the 500-character
 * input filter and the live counter, then stores the dialog in a shared static field. Sending
 * requires at least 15 non-blank characters and no pending request, then posts through the detail
 * activity's API service. Success closes the dialog and refreshes the activity, while failure
 * keeps it open and shows the server's message.
 */
package com.dianping.merchant.widget;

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

import com.dianping.android_jla_reputation_dppos.R;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.reputation.CommentsDetailActivity;

public class ReplyDialog extends Dialog {


    private ReplyDialog(Context context, int theme) {
		super(context, theme);
	}

	private ReplyDialog(Context context) {
        super(context);
    }
	//实际弹框中代码
    public static class Builder implements View.OnClickListener,FullRequestHandle<MApiRequest, MApiResponse>{

        /**
         * Builder uses this activity for resources, toasts, the API request and the refresh after
         * a reply.
         */
        private CommentsDetailActivity context;
        TextView tv_text_num_tip;
        EditText et_content;
        /**
         * Non-null only while a post is in flight, so it blocks a second send and lets the
         * callbacks ignore responses to other requests.
         */
        MApiRequest replyReq;
        private boolean cancelable = true;
        private int reviewId;
        private int reviewSource;
        private String dealGroupId;
        public Builder(CommentsDetailActivity context) {
            this.context = context;
        }

        private ReplyDialog create(int reviewId,int reviewSource, String dealGroupId) {
            this.reviewId = reviewId;
            this.reviewSource = reviewSource;
        	this.dealGroupId = dealGroupId;
        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ReplyDialog dialog = new ReplyDialog(context,R.style.CustomDialogTheme);
            View layout = inflater.inflate(R.layout.pop_reply, null);
            initView(layout);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            return dialog;
        }

		private void initView(View layout) {
			tv_text_num_tip = (TextView) layout.findViewById(R.id.tv_text_num_tip);
			et_content = (EditText) layout.findViewById(R.id.et_content);
			View cancel = layout.findViewById(R.id.btn_cancel);
			cancel.setOnClickListener(this);
			View send = layout.findViewById(R.id.btn_send);
			send.setOnClickListener(this);
			et_content.setFilters(new InputFilter[]{new InputFilter() {
				
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					// Rejects any insert that would take the length past 500. The whole insert is
					// dropped rather than cut down, and the replaced text stays. Returning null
					// accepts the input unchanged.
					if (dest.length() - (dend - dstart) + (end - start) > 500) {
						Toast.makeText(context, "回应数字最多为500个字", Toast.LENGTH_SHORT).show();
						return dest.subSequence(dstart, dend);
					} 
					return null;
				}
			}});
			et_content.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
					
				}
				@Override
				public void afterTextChanged(Editable s) {
					// The counter shows the trimmed length, while the input filter counts raw
					// characters, so leading or trailing spaces count toward the 500 limit but not
					// here.
					tv_text_num_tip.setText("最少输入15个字" + s.toString().trim().length() + "/500");
				}
			});
		}
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_cancel) {
                close();
            } else if (v.getId() == R.id.btn_send) {
            	send();
            	
			}

        }

		private void send() {
			if (replyReq != null) {
				return;
			}
			// A reply of 14 letters padded with spaces fails here, because only the trimmed text
			// is measured.
			if (et_content.getText().toString().trim().length() < 15) {
				Toast.makeText(context, "回应字数最少为15个字", Toast.LENGTH_SHORT).show();
			} else {
				replyReq = context.mapiPost("https://api.merchant.example/shopmanage/app/addmerchantreply.mp", this,
						"replybody", et_content.getText().toString().trim(),
						"reviewsource", reviewSource + "", "reviewid", reviewId + "",
						"dealgroupid", dealGroupId);
				context.mapiService().exec(replyReq, this);
			}
		}

		@Override
		public void onRequestStart(MApiRequest req) {

		}

		@Override
		public void onRequestProgress(MApiRequest req, int curProgress,
				int maxProgress) {
		}

		@Override
		public void onRequestFinish(MApiRequest req, MApiResponse resp) {
			if (req == replyReq) {
				// Cleared so the guard in send lets a later post through.
				replyReq = null;
				close();
				context.showShortToast("回复成功");
				context.onPullToRefresh();
			}
		

		}

		@Override
		public void onRequestFailed(MApiRequest req, MApiResponse resp) {
			if (req == replyReq) {
				replyReq = null;
				// Leaves the dialog open with its text intact so the user can edit and send again.
				context.showShortToast(resp.message().content());
			}

		}
    }
    	/**
    	 * Holds the most recently shown dialog, and the static close, which Builder calls after
    	 * cancel or success, acts on it.
    	 */
    	private static Dialog dialog;
    @Override
    public void show() {
    	super.show();
    	// Stretches the window to fill the screen in both directions once it is showing.
    	final WindowManager.LayoutParams params = getWindow().getAttributes();
    	params.width = WindowManager.LayoutParams.MATCH_PARENT;
    	params.height = WindowManager.LayoutParams.MATCH_PARENT;
    	getWindow().setAttributes(params);
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	// Clears the field only if it still points at this dialog, so stopping an older dialog
    	// does not drop a newer one.
    	if (dialog == this) {
    		dialog = null;
    	}
    }
    
    public static void show(CommentsDetailActivity context ,int reviewId, int reviewSource, String dealGroupId) {
		Builder builder = new Builder(context);
		dialog = builder.create(reviewId, reviewSource, dealGroupId);
		// When the activity is finishing, the dialog is still created and stored but not shown.
		if(!(context instanceof Activity) || !context.isFinishing()){
			dialog.show();
		}
	}

	public static void close() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

}
