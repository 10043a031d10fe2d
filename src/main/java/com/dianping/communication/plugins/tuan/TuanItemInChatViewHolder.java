/*
 * Shows a group-deal message as a white chat bubble for view type "6". The parent constructor
 * calls inflateContentViewWidthBubble, which inflates the deal layout and stores it in mContainer.
 * After that, this constructor looks up the child views inside mContainer. bindContentView then
 * fills in the deal's own title, name, prices and cover for each message.
 */
package com.dianping.communication.plugins.tuan;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

@ExtraViewHolder(viewType = "6",
                 linkName = "Tuan")
public class TuanItemInChatViewHolder<MESSAGE extends BaseMessage> extends CommonViewHolder<MESSAGE> {

    // set during the super constructor via inflateContentViewWidthBubble
    private View mContainer;
    private TextView typeTitle;
    private ImageView tuanCoverIv;
    private TextView tuanTitleTv;
    private TextView marketPriceTv;
    private TextView originPriceTv;
    /**
     * mContainer is declared without an initializer, and that matters here. An explicit "= null"
     * would run after super() returns and erase the view that super() just stored, and the lookups
     * below would then throw.
     */
    public TuanItemInChatViewHolder(View itemView, boolean isSender) {

        super(itemView, isSender);
        typeTitle = (TextView)mContainer.findViewById(R.id.itemtitle);
        tuanCoverIv = (ImageView)mContainer.findViewById(R.id.item_coverimage);
        tuanTitleTv =  (TextView)mContainer.findViewById(R.id.item_nametv);
        marketPriceTv =  (TextView)mContainer.findViewById(R.id.item_maketPricetv);
        originPriceTv = (TextView)mContainer.findViewById(R.id.item_originprice);
    }

    @Override
    public int bubbleColor() {
        return Color.WHITE;
    }

    @Override
    protected View inflateContentView(ViewGroup parent) {
        // This returns null because this holder supplies its content through the bubble variant
        // below.
        return null;
    }

    @Override
    protected View inflateContentViewWidthBubble(ViewGroup parent) {
        // The layout is inflated with attachToRoot false, so the parent can add it into the bubble
        // itself.
        mContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.chatitem_tuan_layout,parent,false);
        return mContainer;
    }

    @Override
    protected void bindContentView(MESSAGE message) {
        TuanIMMessage tuanMsg = (TuanIMMessage)message;
        // Unlike the tip holder's fixed header, the header here comes from the message, which the
        // translator fills from unitName.
        typeTitle.setText(tuanMsg.getTuanTitle());
        tuanTitleTv.setText(tuanMsg.getTuanName());
        marketPriceTv.setText("¥"+DoubleTypePriceToSting.convertDoublePriceToString(tuanMsg.getMaketPrice()));
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // With a converted price of "99", the text "¥ 99" gets the strike on indices 1 to 4, so
        // the sign stays unstruck while size and colour apply to the whole string.
        SpannableString ss = new SpannableString("¥ "+DoubleTypePriceToSting.convertDoublePriceToString(tuanMsg.getOriginPrice()));
        ss.setSpan(new StrikethroughSpan(),1,ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.text_size_hint)),
                0,ss.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
                R.color.light_gray)), 0, ss.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(ss);
        originPriceTv.setText(ss);
        String imgurl = tuanMsg.getCoverImgUrl();
        // With no loader, the cover is left as it was, possibly an image from an earlier bind of
        // this recycled holder.
        if(imageLoader!=null){
          imageLoader.loadImageWithPlaceholder(context,tuanCoverIv,imgurl,R.drawable.placeholder_error);
        }
    }
}
