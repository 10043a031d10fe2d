/*
 * Renders a package message as a white card. The card shows a title, name, description and cover
 * image, the current price, and the original price struck through. Content is inflated inside the
 * bubble by inflateContentViewWidthBubble. bindContentView then copies the fields of
 * TaoCanIMMessage into the card's views.
 */
package com.dianping.communication.plugins.taocan;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.communication.R;
import com.dianping.communication.ui.DoubleTypePriceToSting;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.CommonViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;

/**
 * viewType "3" matches TaoCanFuntionItem.getType() and the BellKit type used by TaoCanIMMessage.
 */
@ExtraViewHolder(linkName = "TaoCan", viewType = "3")
public class TaoCanItemInChatViewHolder<MESSAGE extends BaseMessage> extends CommonViewHolder<MESSAGE> {

	private View mContainer;
	private TextView typeTitle = (TextView)mContainer.findViewById(R.id.itemtitle);
	private ImageView taocanCoverIv = (ImageView)mContainer.findViewById(R.id.item_coverimage);
	private TextView taocanNameTv = (TextView)mContainer.findViewById(R.id.item_nametv);
	private TextView taocanDescriptionTv = (TextView)mContainer.findViewById(R.id.item_destv);
	private TextView marketPriceTv = (TextView)mContainer.findViewById(R.id.item_maketPricetv);
	private TextView originPriceTv = (TextView)mContainer.findViewById(R.id.item_originprice);


	public TaoCanItemInChatViewHolder(View itemView, boolean isSender) {
		super(itemView, isSender);
	}

	@Override
	public int bubbleColor() {
		return Color.WHITE;
	}


	@Override
	protected View inflateContentView(ViewGroup parent) {
		// Returns null because the card is built inside the bubble by
		// inflateContentViewWidthBubble.
		return null;
	}

	@Override
	protected View inflateContentViewWidthBubble(ViewGroup parent) {
		mContainer = LayoutInflater.from(bubbleLayout.getContext()).inflate(R.layout.chatitem_taocan_layout, parent, false);
		return mContainer;
	}

	@Override protected void bindContentView(MESSAGE message) {
		// The unchecked cast assumes only TaoCanIMMessage instances are bound to viewType 3.
		TaoCanIMMessage taocanMsg = (TaoCanIMMessage)message;
		typeTitle.setText(taocanMsg.getTaocanTitle());

		taocanNameTv.setText(taocanMsg.getTaocanName());
		taocanDescriptionTv.setText(taocanMsg.getTaocanDes());

		String imgurl = taocanMsg.getCoverImgUrl();
		// The current price comes from maketPrice, which holds the sale price; the text is "¥"
		// followed directly by the converted amount.
		marketPriceTv.setText("¥" + DoubleTypePriceToSting.convertDoublePriceToString(taocanMsg.getMaketPrice()));

		SpannableStringBuilder sb = new SpannableStringBuilder();
		// A space follows the symbol here. Because the strikethrough starts at index 1, for "¥
		// 128" it covers " 128" while the size and gray spans cover all five characters.
		SpannableString ss = new SpannableString("¥ " + DoubleTypePriceToSting.convertDoublePriceToString(taocanMsg.getOriginPrice()));
		ss.setSpan(new StrikethroughSpan(),1 ,ss.length() ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.text_size_hint)),0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.light_gray)),0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(ss);
		originPriceTv.setText(ss);


		// The cover image is loaded only when a loader has been supplied; a failed load shows the
		// placeholder_error drawable.
		if (imageLoader != null) {
			imageLoader.loadImageWithPlaceholder(context, taocanCoverIv, imgurl, R.drawable.placeholder_error);
		}
	}
}
