/*
 * Renders one chat bubble and, for a message written locally, sends it to the server itself.
 * setData binds a ChatItemEntity and, if its local flag is set, calls sendMessage, which issues a
 * GET with the shop id, user id and encoded text and shows a spinner. onRequestFinish then records
 * the server id and hands the entity to the owning adapter, and onRequestFinish or onRequestFailed
 * shows a fail icon whose click retries the send. Because of this, setShopId, setUserId and
 * setAdapter must be called before setData on a local entity.
 */
package com.dianping.merchant.wed.message.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.wedmer.base.WedMerchantActivity;
import com.dianping.merchant.wed.message.activity.UserChatActivity;
import com.dianping.merchant.wed.message.entity.ChatItemEntity;
import com.dianping.widget.NetworkImageView;

public class ChatItemLayout extends LinearLayout implements
		RequestHandler<MApiRequest, MApiResponse>, OnClickListener {

	private NetworkImageView avatar;

	private TextView message;

	private TextView time;

	private MApiRequest sendRequest;

	private ProgressBar loading;

	private ImageView fail;

	private BaseAdapter adapter;

	private ChatItemEntity data;

	private int shopId;

	private int userId;

	/**
	 * Blocks a second request while one is in flight; both completion callbacks reset it.
	 */
	private boolean sending = false;

	public ChatItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Children are not yet attached while the constructor runs during inflation, so these
		// lookups may find nothing; the repeat call in onFinishInflate binds them.
		initViews();
	}

	private void initViews() {
		avatar = (NetworkImageView) findViewById(R.id.avatar);
		message = (TextView) findViewById(R.id.message);
		time = (TextView) findViewById(R.id.time);

		loading = (ProgressBar) findViewById(R.id.loading);

		fail = (ImageView) findViewById(R.id.fail);

		// The fail icon is optional in the layout; when it is present, tapping it retries the
		// send.
		if (fail != null) {
			fail.setOnClickListener(this);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public void setMessage(String msg) {
		message.setText(msg);
	}

	public void setData(ChatItemEntity entity) {
		this.data = entity;
		if (data.avatar != null) {
			avatar.setImage(entity.avatar);
		}
		message.setText(data.message);

		if (data.local) {
			sendMessage();
		}
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	private void enableLoading(boolean able) {
		if (loading != null) {
			if (able) {
				loading.setVisibility(View.VISIBLE);
				if (fail != null) {
					fail.setVisibility(View.GONE);
				}
			} else {
				loading.setVisibility(View.GONE);
			}
		}
	}

	private void enableFail(boolean able) {
		if (fail != null) {
			if (able) {
				fail.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
			} else {
				fail.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fail:
			enableFail(false);
			sendMessage();
			break;
		default:
			break;
		}
	}

	public void sendMessage() {
		// Builds, for example, ...?shopid=12&userid=34&message=hi%20there; Uri.encode escapes the
		// text so that spaces or ampersands in it cannot break the query.
		if (!sending) {
			sending = true;
			StringBuffer url = new StringBuffer();
			url.append(
					"http://m.api.dianping.com/dpwedmer/sendmessagetouseraction.bin?")
					.append("shopid=").append(shopId).append("&userid=")
					.append(userId).append("&message=")
					.append(Uri.encode(data.message));
			// The view's context must be a WedMerchantActivity, whose mapi helpers build the
			// request with caching disabled so the reply is never served from cache.
			WedMerchantActivity activity = (WedMerchantActivity) getContext();
			sendRequest = activity.mapiGet(url.toString(), this,
					CacheType.DISABLED);
			activity.mapiService().exec(sendRequest, this);
			enableLoading(true);
		}
	}

	@Override
	public void onRequestStart(MApiRequest request) {

	}

	@Override
	public void onRequestProgress(MApiRequest request, int arg1, int arg2) {

	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		// Only the tracked send request is handled; any other request reported to this handler is
		// ignored.
		if (request == sendRequest) {
			sendRequest = null;

			sending = false;
			enableLoading(false);

			DPObject object = (DPObject) response.result();

			// A finished request with no result object still counts as a failure.
			if (object == null) {
				enableFail(true);
			} else {
				// the server returns the new message id in the Title field
				String msgIdStr = object.getString("Title");
				data.id = Integer.valueOf(msgIdStr);
				// Clearing local stops a later setData from sending the message again;
				// uniqueMessage needs the adapter given to setAdapter to be a
				// UserChatActivity.ListAdepter.
				data.local = false;
				UserChatActivity.ListAdepter mAdapter = (UserChatActivity.ListAdepter) adapter;
				mAdapter.uniqueMessage(data);
			}
		}

	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		if (request == sendRequest) {
			sendRequest = null;

			sending = false;

			enableFail(true);
		}
	}
}
