/*
 * Renders a set-meal card for view type "-2", using one layout for both sent and received
 * messages. The constructor sets up the row and caches six views, including two price fields.
 * onBind casts the message to TaoCanIMMessage and fills in a fixed header, name, description and
 * both prices. The original price is drawn with spans so it reads as a struck-through, smaller,
 * grey figure.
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
import com.dianping.communication.plugins.taocan.TaoCanIMMessage;
import com.dianping.communication.ui.DoubleTypePriceToSting;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.BaseMessageViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.utils.PXUtils;

@ExtraViewHolder(viewType = "-2", linkName = "TipTaoCan"
        ,sendLayoutIdToString = "R.layout.chatitem_taocan_layout"
        ,receiveLayoutIdToString = "R.layout.chatitem_taocan_layout")
public class SendTaoCanUnitViewHolder<MESSAGE extends BaseMessage> extends BaseMessageViewHolder<MESSAGE> {
private TextView typeTitle;
private ImageView taocanCoverIv;
private TextView taocanNameTv;
private TextView taocanDescriptionTv;
private TextView marketPriceTv;
private TextView originPriceTv;
public SendTaoCanUnitViewHolder(View itemView,boolean isSender){
        super(itemView,isSender);
        itemView.setBackgroundColor(Color.WHITE);
        // The row must already carry RecyclerView.LayoutParams for the margin cast below to
        // succeed.
        itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        ((RecyclerView.LayoutParams)itemView.getLayoutParams()).setMargins(0,PXUtils.dip2px(itemView.getContext(),10.0F),0,PXUtils.dip2px(itemView.getContext(),10.0F));
        typeTitle = (TextView)itemView.findViewById(R.id.itemtitle);
        taocanCoverIv = (ImageView)itemView.findViewById(R.id.item_coverimage);
        taocanNameTv = (TextView)itemView.findViewById(R.id.item_nametv);
        taocanDescriptionTv = (TextView)itemView.findViewById(R.id.item_destv);
        marketPriceTv = (TextView)itemView.findViewById(R.id.item_maketPricetv);
        originPriceTv = (TextView)itemView.findViewById(R.id.item_originprice);

        }

@Override
public void onBind(MESSAGE message) {
        // Any message that is not a TaoCanIMMessage throws here, so this holder relies on the
        // view-type mapping to receive only set-meal messages.
        TaoCanIMMessage taocanMsg = (TaoCanIMMessage)message;
        typeTitle.setText("套餐信息");
        taocanNameTv.setText(taocanMsg.getTaocanName());
        taocanDescriptionTv.setText(taocanMsg.getTaocanDes());
        String imgurl = taocanMsg.getCoverImgUrl();
        // The current price is shown with the currency sign directly against the digits, with no
        // spans applied.
        marketPriceTv.setText("¥"+DoubleTypePriceToSting.convertDoublePriceToString(taocanMsg.getMaketPrice()));
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // A space follows the sign so the strike can start after it. If the converter returns
        // "88", the text is "¥ 88" with length 4, and the strikethrough at index 1 covers " 88"
        // but leaves "¥" unstruck.
        SpannableString ss = new SpannableString("¥ "+DoubleTypePriceToSting.convertDoublePriceToString(taocanMsg.getOriginPrice()));
        ss.setSpan(new StrikethroughSpan(),1,ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The hint text size and the light grey colour cover the whole string, sign included, from
        // index 0 to its length.
        ss.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.text_size_hint)),
        0,ss.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
        R.color.light_gray)), 0, ss.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(ss);
        // The TextView is given the spanned string itself, so all three spans show.
        originPriceTv.setText(ss);
        // Without a loader the cover ImageView is left untouched and may still show a previous
        // message's image after recycling.
        if(imageLoader!=null){
        imageLoader.loadImageWithPlaceholder(context,taocanCoverIv,imgurl,R.drawable.placeholder_error);
        }
        }
        }
