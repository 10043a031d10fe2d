/*
 * Shows a case message (link "Case", view type "4") in a white bubble.
 * inflateContentViewWidthBubble inflates chatitem_case_layout into mContainer. bindContentView
 * fills the title, name and description text and loads the cover image.
 */
package com.dianping.communication.plugins.cases;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.communication.R;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.CommonViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;

@ExtraViewHolder(linkName = "Case", viewType = "4")
public class CaseItemInChatViewHolder<MESSAGE extends BaseMessage> extends CommonViewHolder<MESSAGE> {

    private View mContainer;

    private ImageView caseCoverIv = (ImageView) mContainer.findViewById(R.id.item_coverimage);
    private TextView caseTitleTv = (TextView)mContainer.findViewById(R.id.itemtitle);
    private TextView caseNameTv = (TextView)mContainer.findViewById(R.id.item_nametv);
    private TextView caseDesTv = (TextView)mContainer.findViewById(R.id.item_destv);


    public CaseItemInChatViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
    }

    @Override
    public int bubbleColor() {
        return Color.WHITE;
    }

    @Override
    protected View inflateContentView(ViewGroup parent) {
        return null;
    }

    @Override
    protected View inflateContentViewWidthBubble(ViewGroup parent) {
        mContainer = LayoutInflater.from(bubbleLayout.getContext()).inflate(R.layout.chatitem_case_layout, parent, false);
        return mContainer;
    }

    @Override
    protected void bindContentView(MESSAGE message) {
        // The cast requires a CaseIMMessage; this holder is registered for view type 4, which the
        // case translator produces.
        CaseIMMessage caseMsg = (CaseIMMessage)message;
        caseTitleTv.setText(caseMsg.getCaseTitle());
        caseNameTv.setText(caseMsg.getCaseName());
        caseDesTv.setText(caseMsg.getCaseDes());

        String imgurl = caseMsg.getCoverImgUrl();
        // With no imageLoader, the cover stays unloaded but the text is still set.
        if (imageLoader != null) {
            // placeholder_error is passed as the placeholder for the cover URL, which may be null
            // if the record had no unit.
            imageLoader.loadImageWithPlaceholder(context, caseCoverIv, imgurl, R.drawable.placeholder_error);
        }
    }
}
