/*
 * Shows a physician card inside a white chat bubble: a round cover image, a title, a name and a
 * description. The super constructor calls inflateContentViewWidthBubble, which stores the
 * inflated card in mContainer, and this constructor then finds the child views inside it.
 * bindContentView copies the PhysicianMessage fields into those views and loads the cover with
 * Glide.
 */
package com.dianping.communication.plugins.physician;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dianping.communication.R;
import com.dianping.communication.utils.GlideCircleTransform;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.CommonViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;

@ExtraViewHolder(viewType = "7", linkName = "Physician")
public class PhysicianChatViewHolder<MESSAGE extends BaseMessage> extends CommonViewHolder<MESSAGE> {

    /**
     * Has no initialiser on purpose. An explicit "= null" would run after the super constructor
     * and wipe out the view set during it.
     */
    private View mContainer;
    private ImageView physicianCoverIv;
    private TextView physicianTitleTv, physicianNameTv, physicianDesTv;

    public PhysicianChatViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        // mContainer is set by inflateContentViewWidthBubble during the super constructor
        physicianCoverIv = (ImageView) mContainer.findViewById(R.id.item_coverimage);
        physicianTitleTv = (TextView) mContainer.findViewById(R.id.itemtitle);
        physicianNameTv = (TextView) mContainer.findViewById(R.id.item_nametv);
        physicianDesTv = (TextView) mContainer.findViewById(R.id.item_destv);
    }

    @Override
    public int bubbleColor() {
        return Color.WHITE;
    }

    /**
     * Supplies no plain content view, because this holder builds its layout in
     * inflateContentViewWidthBubble.
     */
    @Override
    protected View inflateContentView(ViewGroup parent) {
        return null;
    }

    @Override
    protected View inflateContentViewWidthBubble(ViewGroup parent) {
        // Passing false inflates with the parent's layout params but leaves attaching the view to
        // the caller.
        mContainer = LayoutInflater.from(bubbleLayout.getContext()).inflate(R.layout.chatitem_physician_layout, parent, false);
        return mContainer;
    }

    @Override
    protected void bindContentView(BaseMessage message) {
        // The cast throws if a message of another class is bound to this view type.
        PhysicianMessage physicianMessage = (PhysicianMessage) message;
        physicianTitleTv.setText(physicianMessage.getPhysicianTitle());
        physicianNameTv.setText(physicianMessage.getPhysicianName());
        physicianDesTv.setText(physicianMessage.getPhysicianDes());
        String imgUrl = physicianMessage.getCoverImgUrl();

        // Shows the default avatar while loading, and if the URL is null, then crops the image to
        // fill the view and clips it to a circle.
        Glide.with(context).load(imgUrl)
                .placeholder(R.drawable.chatplug_def_avatar)
                .centerCrop()
                .bitmapTransform(new GlideCircleTransform(context))
                .into(physicianCoverIv);
    }
}
