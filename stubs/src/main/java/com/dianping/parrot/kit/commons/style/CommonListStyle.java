// Stand-in for the chat kit's styles: the message list look.
package com.dianping.parrot.kit.commons.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

/**
 * Look of the message list rows: bubble text and paddings of sent and received messages, date
 * text, avatar size, image backgrounds and the bubble's widest share of the window. Sizes are in
 * pixels, text sizes in sp.
 */
public class CommonListStyle {

    private int windowWidth;
    private float bubbleMaxWidth = 0.7f;
    private int sendBubbleTextColor = Color.WHITE;
    private float sendBubbleTextSize = 15;
    private int sendBubblePaddingLeft, sendBubblePaddingTop, sendBubblePaddingRight, sendBubblePaddingBottom;
    private int receiveBubbleTextColor = 0xFF333333;
    private float receiveBubbleTextSize = 15;
    private int receiveBubblePaddingLeft, receiveBubblePaddingTop, receiveBubblePaddingRight, receiveBubblePaddingBottom;
    private int dateTextColor = 0xFF999999;
    private float dateTextSize = 12;
    private int avatarWidth, avatarHeight;
    private Drawable sendPhotoMsgBg;
    private Drawable receivePhotoMsgBg;
    private Drawable sendingProgressDrawable;
    private Drawable sendingIndeterminateDrawable;

    public static CommonListStyle parse(Context context, AttributeSet attrs) {
        CommonListStyle style = new CommonListStyle();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        style.windowWidth = dm.widthPixels;
        int horizontal = (int) (12 * density + 0.5f);
        int vertical = (int) (8 * density + 0.5f);
        style.sendBubblePaddingLeft = horizontal;
        style.sendBubblePaddingRight = horizontal;
        style.sendBubblePaddingTop = vertical;
        style.sendBubblePaddingBottom = vertical;
        style.receiveBubblePaddingLeft = horizontal;
        style.receiveBubblePaddingRight = horizontal;
        style.receiveBubblePaddingTop = vertical;
        style.receiveBubblePaddingBottom = vertical;
        style.avatarWidth = (int) (40 * density + 0.5f);
        style.avatarHeight = style.avatarWidth;
        style.sendPhotoMsgBg = new ColorDrawable(Color.TRANSPARENT);
        style.receivePhotoMsgBg = new ColorDrawable(Color.TRANSPARENT);
        return style;
    }

    public int getWindowWidth() {
        return windowWidth;
    }

    public float getBubbleMaxWidth() {
        return bubbleMaxWidth;
    }

    public int getSendBubbleTextColor() {
        return sendBubbleTextColor;
    }

    public float getSendBubbleTextSize() {
        return sendBubbleTextSize;
    }

    public int getSendBubblePaddingLeft() {
        return sendBubblePaddingLeft;
    }

    public int getSendBubblePaddingTop() {
        return sendBubblePaddingTop;
    }

    public int getSendBubblePaddingRight() {
        return sendBubblePaddingRight;
    }

    public int getSendBubblePaddingBottom() {
        return sendBubblePaddingBottom;
    }

    public int getReceiveBubbleTextColor() {
        return receiveBubbleTextColor;
    }

    public float getReceiveBubbleTextSize() {
        return receiveBubbleTextSize;
    }

    public int getReceiveBubblePaddingLeft() {
        return receiveBubblePaddingLeft;
    }

    public int getReceiveBubblePaddingTop() {
        return receiveBubblePaddingTop;
    }

    public int getReceiveBubblePaddingRight() {
        return receiveBubblePaddingRight;
    }

    public int getReceiveBubblePaddingBottom() {
        return receiveBubblePaddingBottom;
    }

    public int getDateTextColor() {
        return dateTextColor;
    }

    public float getDateTextSize() {
        return dateTextSize;
    }

    public int getAvatarWidth() {
        return avatarWidth;
    }

    public int getAvatarHeight() {
        return avatarHeight;
    }

    public Drawable getSendPhotoMsgBg() {
        return sendPhotoMsgBg;
    }

    public Drawable getReceivePhotoMsgBg() {
        return receivePhotoMsgBg;
    }

    public Drawable getSendingProgressDrawable() {
        return sendingProgressDrawable;
    }

    public Drawable getSendingIndeterminateDrawable() {
        return sendingIndeterminateDrawable;
    }
}
