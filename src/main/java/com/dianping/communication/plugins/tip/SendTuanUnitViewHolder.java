/*
 * Renders a group-deal card for view type "-4", using the same layout for sent and received
 * messages. The constructor fixes the row's width and margins and caches five views; this card has
 * no description field. onBind casts the message to TuanIMMessage and sets a fixed header and the
 * deal name. It then shows the sale price plainly and the original price with strike, size and
 * colour spans.
 */
package com.dianping.communication.plugins.tip;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.communication.R;
import com.dianping.communication.plugins.tuan.TuanIMMessage;
import com.dianping.communication.ui.DoubleTypePriceToSting;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.BaseMessageViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.utils.PXUtils;

@ExtraViewHolder(viewType = "-4", linkName = "TipTuan"
        ,sendLayoutIdToString = "R.layout.chatitem_tuan_layout"
        ,receiveLayoutIdToString = "R.layout.chatitem_tuan_layout")
public class SendTuanUnitViewHolder<MESSAGE extends BaseMessage>  extends BaseMessageViewHolder<MESSAGE> {
private TextView typeTitle;
private ImageView tuanCoverIv;
private TextView tuanTitleTv;
private TextView marketPriceTv;
private TextView originPriceTv;
public SendTuanUnitViewHolder(View itemView,boolean isSender){
        super(itemView,isSender);
        itemView.setBackgroundColor(Color.WHITE);
        // The row's layout params must be RecyclerView.LayoutParams or the margin cast below
        // throws.
        itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        ((RecyclerView.LayoutParams)itemView.getLayoutParams()).setMargins(0,PXUtils.dip2px(itemView.getContext(),10.0F),0,PXUtils.dip2px(itemView.getContext(),10.0F));
        typeTitle = (TextView)itemView.findViewById(R.id.itemtitle);
        tuanCoverIv = (ImageView)itemView.findViewById(R.id.item_coverimage);
        tuanTitleTv = (TextView)itemView.findViewById(R.id.item_nametv);
        marketPriceTv = (TextView)itemView.findViewById(R.id.item_maketPricetv);
        originPriceTv = (TextView)itemView.findViewById(R.id.item_originprice);

        }

@Override
public void onBind(MESSAGE message) {
        // Messages of any other class throw a ClassCastException, so this holder depends on only
        // tuan messages being mapped to "-4".
        TuanIMMessage tuanMsg = (TuanIMMessage)message;
        typeTitle.setText("团购信息");
        tuanTitleTv.setText(tuanMsg.getTuanName());
        // getMaketPrice holds the sale price; TuanMessageTranslator fills it from salePrice.
        marketPriceTv.setText("¥"+DoubleTypePriceToSting.convertDoublePriceToString(tuanMsg.getMaketPrice()));
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // The space after "¥" matters: with a converted value of "120", the text "¥ 120" has
        // length 5, and the strike over indices 1 to 5 leaves the sign itself plain.
        SpannableString ss = new SpannableString("¥ "+DoubleTypePriceToSting.convertDoublePriceToString(tuanMsg.getOriginPrice()));
        ss.setSpan(new StrikethroughSpan(),1,ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The size and colour spans run from index 0, so unlike the strike they also cover the
        // currency sign.
        ss.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.text_size_hint)),
        0,ss.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
        R.color.light_gray)), 0, ss.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(ss);
        originPriceTv.setText(ss);
        String imgurl = tuanMsg.getCoverImgUrl();
        // A null loader leaves the cover unchanged, which on a recycled row can be a stale image.
        if(imageLoader!=null){
        imageLoader.loadImageWithPlaceholder(context,tuanCoverIv,imgurl,R.drawable.placeholder_error);
        }
        }
        }
