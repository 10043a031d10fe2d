/*
 * Renders a case card in the chat list for the annotated view type "-3", using the same layout
 * whether the message was sent or received. The constructor runs once per inflated row: it paints
 * the row white, stretches it to full width, adds 10dp top and bottom margins and caches the four
 * child views. onBind then reuses those cached views for each message, so it needs no lookups per
 * bind.
 */
package com.dianping.communication.plugins.tip;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.communication.R;
import com.dianping.communication.plugins.cases.CaseIMMessage;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.BaseMessageViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.utils.PXUtils;

@ExtraViewHolder(viewType = "-3", linkName = "TipCase"
        ,sendLayoutIdToString = "R.layout.chatitem_case_layout"
        ,receiveLayoutIdToString = "R.layout.chatitem_case_layout")
public class SendCaseUnitViewHolder<MESSAGE extends BaseMessage> extends BaseMessageViewHolder<MESSAGE> {

private TextView caseTitleTv;
private TextView caseNameTv;
private ImageView caseCoverIv;
private TextView caseDesTv;
public SendCaseUnitViewHolder(View itemView,boolean isSender){
        super(itemView,isSender);
        itemView.setBackgroundColor(Color.WHITE);
        // This needs the row's layout params to already exist and to be RecyclerView.LayoutParams,
        // which holds when the row is inflated against a RecyclerView parent; otherwise the next
        // two lines throw.
        itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        ((RecyclerView.LayoutParams)itemView.getLayoutParams()).setMargins(0,PXUtils.dip2px(itemView.getContext(),10.0F),0,PXUtils.dip2px(itemView.getContext(),10.0F));
        caseCoverIv = (ImageView)itemView.findViewById(R.id.item_coverimage);
        caseTitleTv = (TextView)itemView.findViewById(R.id.itemtitle);
        caseNameTv = (TextView)itemView.findViewById(R.id.item_nametv);
        caseDesTv = (TextView)itemView.findViewById(R.id.item_destv);
        }


@Override
public void onBind(MESSAGE message) {
        // The registry is expected to route only CaseIMMessage instances to this view type; any
        // other message type fails here with a ClassCastException.
        CaseIMMessage caseMsg = (CaseIMMessage)message;
        caseTitleTv.setText("案例信息");
        caseNameTv.setText(caseMsg.getCaseName());
        caseDesTv.setText(caseMsg.getCaseDes());
        String imgurl = caseMsg.getCoverImgUrl();
        // When no image loader is set, a recycled row keeps the cover image from whatever message
        // it showed before.
        if(imageLoader!=null){
        imageLoader.loadImageWithPlaceholder(context,caseCoverIv,imgurl,R.drawable.placeholder_error);
        }
        }
        }
