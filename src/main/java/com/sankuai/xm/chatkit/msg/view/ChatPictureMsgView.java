/*
 * Shows an image chat message. dealView refreshes time, card and status and then runs dealPicture,
 * which sizes pic and loads the local file into it with Glide. The displayed size comes, in this
 * order, from picSize given through setPicSize, from wrap-content when pic has no drawable yet, or
 * from the file's decoded bounds scaled by Customizing or getPicSize and raised to at least 100dp.
 * setPicSize stores its size and reruns dealPicture; setPicPath writes into the current message
 * body and does nothing before setMessage. initView builds the bubble, gives it a message shape
 * when the content is a ShapeLayout, and wires click and long-click to the base listeners.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.msg.entity.ChatKitImageInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.util.UiUtils;
import com.sankuai.xm.chatkit.widget.RoundImageView;
import com.sankuai.xm.chatkit.widget.shape.MessageShape;
import com.sankuai.xm.chatkit.widget.shape.ShapeLayout;

import java.io.File;

/**
 * 图片消息
 */

public class ChatPictureMsgView extends BaseChatMsgView<ChatPictureMsgView.Customizing> {
    /**
     * 图片展示控件
     */
    public RoundImageView pic = null;

    /**
     * Width at index 0 and height at index 1. dealPicture replaces it with the fitted size the
     * first time it uses it, so later calls start from the fitted values.
     */
    public int[] picSize;

    public ImageView mRightGifFlag = null;
    public ImageView mLeftGifFlag = null;
    public ImageView mGifFlag = null;

    private boolean isAutoPlay = false;

    public ChatPictureMsgView(final Context context, final int style) {
        super(context);
        this.style = style;
        initView();
    }

    public ChatPictureMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ChatPictureMsgView(Context context) {
        this(context, null);
    }

    public ChatPictureMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 根据取到的Message调整界面
     */
    private void dealView() {
        dealTime();
        dealVCard();
        dealMessageStatues();
        dealPicture();
    }

    /**
     * 设置图片的尺寸
     *
     * @param picSize 图片原始宽高
     */
    public void setPicSize(int[] picSize) {
        this.picSize = picSize;
        dealPicture();
    }

    /**
     * 设置图片路径并刷新图片显示
     *
     * @param path 图片本地路径
     */
    public void setPicPath(String path) {
        // Writes the path into the message body itself, so it stays on that message object. Before
        // setMessage, or with a body that is not an image, nothing happens.
        if(message != null && message.body instanceof ChatKitImageInfo) {
            ChatKitImageInfo imageBody = (ChatKitImageInfo)message.body;
            imageBody.picPath = path;
            dealPicture();
        }
    }

    /**
     * 根据message来处理图片显示的内容
     */
    private void dealPicture() {
        if(message != null && message.body instanceof ChatKitImageInfo) {
            ChatKitImageInfo imageBody = (ChatKitImageInfo)message.body;
            // No path yet: the default image is shown at its natural size.
            if (TextUtils.isEmpty(imageBody.picPath)) {
                ViewGroup.LayoutParams layoutParams = pic.getLayoutParams();
                layoutParams.width = LayoutParams.WRAP_CONTENT;
                layoutParams.height = LayoutParams.WRAP_CONTENT;
                pic.setLayoutParams(layoutParams);
                pic.setImageResource(R.drawable.xmui_img_default);
            } else {
                File picFile = new File(imageBody.picPath);
                if (picFile.exists()) {
                    // An explicit size is used only when it has exactly two non-zero entries. It
                    // is fitted with getPicSize and, unlike the decode branch below, not raised to
                    // the 100dp minimum.
                    if (picSize != null && picSize.length == 2 && picSize[0] != 0 && picSize[1] != 0) {
                        ViewGroup.LayoutParams layoutParams = pic.getLayoutParams();
                        picSize = getPicSize(picSize[0], picSize[1]);
                        layoutParams.width = picSize[0];
                        layoutParams.height = picSize[1];
                        pic.setLayoutParams(layoutParams);
                    } else if(pic.getDrawable() == null) {//图片为空时，使用自适应尺寸
                        ViewGroup.LayoutParams layoutParams = pic.getLayoutParams();
                        layoutParams.width = LayoutParams.WRAP_CONTENT;
                        layoutParams.height = LayoutParams.WRAP_CONTENT;
                        pic.setLayoutParams(layoutParams);
                        pic.forceLayout();
                        pic.invalidate();
                    } else {
                        int resHeight = 0;
                        int resWidth = 0;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        // 只解码边界，尺寸从options中读取
                        BitmapFactory.decodeFile(picFile.getAbsolutePath(), options);
                        // If decoding yields no positive bounds, the size falls back to the
                        // intrinsic size of the drawable already in pic.
                        if (options.outWidth > 0 && options.outHeight > 0) {
                            resWidth = options.outWidth;
                            resHeight = options.outHeight;
                        } else {
                            resWidth = pic.getDrawable().getIntrinsicWidth();
                            resHeight = pic.getDrawable().getIntrinsicHeight();
                        }
                        // A local array that shadows the field, so this branch leaves the stored
                        // picSize unchanged.
                        int[] picSize;
                        if (getCustomizingConfig() != null
                                && (getCustomizingConfig().getDestPicWidth() > 0 || getCustomizingConfig().getDestPicHeight() > 0)) {
                            // Custom target sizes are used only with positive source bounds,
                            // because getDestSize divides by them; otherwise the default 130dp fit
                            // applies.
                            if (resWidth > 0 && resHeight > 0 && (getCustomizingConfig().getDestPicWidth() > 0 || getCustomizingConfig().getDestPicHeight() > 0)) {
                                picSize = getCustomizingConfig().getDestSize(resWidth, resHeight);
                            } else {
                                picSize = getPicSize(resWidth, resHeight);
                            }
                        } else {
                            picSize = getPicSize(resWidth, resHeight);
                        }
                        // Each side is raised to at least 100dp on its own, so the ratio can
                        // change: a fitted 130 by 40 dp becomes 130 by 100 dp, and the centerCrop
                        // below trims the overflow.
                        int minSize = UiUtils.dp2px(mContext, 100);
                        picSize[0] = picSize[0] < minSize ? minSize : picSize[0];
                        picSize[1] = picSize[1] < minSize ? minSize : picSize[1];
                        ViewGroup.LayoutParams layoutParams = pic.getLayoutParams();
                        layoutParams.width = picSize[0];
                        layoutParams.height = picSize[1];
                        pic.setLayoutParams(layoutParams);
                    }
                    // WRAP_CONTENT is negative, so after the wrap-content branch the image loads
                    // at the xmui_chat_image_max_size square instead of at the view's size.
                    if (pic.getLayoutParams().width > 0 && pic.getLayoutParams().height > 0) {
                        Glide.with(mContext.getApplicationContext()).load(picFile).centerCrop()
                                .error(R.drawable.xmui_img_default)
                                .override(pic.getLayoutParams().width, pic.getLayoutParams().height)
                                .into(pic);
                    } else {
                        Glide.with(mContext.getApplicationContext()).load(picFile).centerCrop()
                                .error(R.drawable.xmui_img_default)
                                .override((int) mContext.getResources().getDimension(R.dimen.xmui_chat_image_max_size),
                                        (int) mContext.getResources().getDimension(R.dimen.xmui_chat_image_max_size))
                                .into(pic);
                    }
                } else {
                    // Path set but file missing: the default image is shown at its natural size
                    // and no load is attempted.
                    ViewGroup.LayoutParams layoutParams = pic.getLayoutParams();
                    layoutParams.width = LayoutParams.WRAP_CONTENT;
                    layoutParams.height = LayoutParams.WRAP_CONTENT;
                    pic.setLayoutParams(layoutParams);
                    pic.setImageResource(R.drawable.xmui_img_default);
                }
            }
        }
    }

    /**
     * 计算消息的长宽
     *
     * <pre>
     * 按原始比例缩放图片，使宽高都不超过130dp
     * </pre>
     *
     * @param resWidth  原始宽
     * @param resHeight 原始高
     * @return 缩放后的图片尺寸
     */
    public int[] getPicSize(int resWidth, int resHeight) {
        // Example: with gcSize at 390 px and a 1000 by 500 image, scale is min(0.39, 0.78) = 0.39,
        // giving 390 by 195. Small images are enlarged the same way because scale can exceed 1, so
        // 100 by 50 also gives 390 by 195.
        int gcSize = UiUtils.dp2px(mContext, 130);
        float scale = Math.min((float) gcSize / resWidth, (float) gcSize / resHeight);
        int gcWidth = (int) (resWidth * scale);
        int gcHeight = (int) (resHeight * scale);
        return new int[]{gcWidth, gcHeight};
    }


    /**
     * Optional target size for dealPicture; a side with a non-positive value is not fixed.
     */
    public static class Customizing extends BaseChatMsgView.Customizing {
        /**
         * 希望显示图片的宽度，<=0表示不做调整
         */
        private int mDestPicWidth;
        /**
         * 希望显示图片的高度，<=0表示不做调整
         */
        private int mDestPicHeight;

        public int getDestPicWidth() {
            return mDestPicWidth;
        }

        /**
         * 设置希望显示图片的宽度，<= 0表示不做调整
         *
         * @param destPicWidth <= 0表示不做调整(显示时会做适当缩放)
         */
        public Customizing setDestPicWidth(int destPicWidth) {
            this.mDestPicWidth = destPicWidth;
            return this;
        }

        public int getDestPicHeight() {
            return mDestPicHeight;
        }

        /**
         * 设置希望显示图片的高度，<= 0表示不做调整
         *
         * @param destPicHeight <= 0表示不做调整(显示时会做适当缩放)
         */
        public Customizing setDestPicHeight(int destPicHeight) {
            this.mDestPicHeight = destPicHeight;
            return this;
        }

        /**
         * 返回经过调整的图片尺寸
         *
         * @param resWidth  图片原始宽度
         * @param resHeight 图片原始高度
         * @return 调整后的宽高
         */
        public int[] getDestSize(int resWidth, int resHeight) {
            int gcWidth;
            int gcHeight;
            // dealPicture calls this only when at least one target side and both source sides are
            // positive. With no height set, the width is fixed and the height follows the ratio
            // with integer division: a target width of 200 for a 400 by 300 image gives 200 by
            // 150.
            if (mDestPicHeight <= 0) {
                gcHeight = resHeight * mDestPicWidth / resWidth;
                gcWidth = mDestPicWidth;
            } else if (mDestPicWidth <= 0) {
                gcWidth = resWidth * mDestPicHeight / resHeight;
                gcHeight = mDestPicHeight;
            } else {
                // With both sides set, the image fits inside the box and keeps its ratio: a 200 by
                // 200 box and a 400 by 100 image give a scale of 0.5 and a size of 200 by 50.
                float scale = Math.min((float) mDestPicWidth / resWidth, (float) mDestPicHeight / resHeight);
                gcWidth = (int) (resWidth * scale);
                gcHeight = (int) (resHeight * scale);
            }
            return new int[]{gcWidth, gcHeight};
        }
    }

    public void autoplayGif(boolean play) {
        this.isAutoPlay = play;
    }

    @Override
    public int getContentLayoutResource() {
        return R.layout.xmui_chatmsg_pic_content;
    }

    /**
     * style must be set before this runs, because it picks the shape's orientation and border
     * colour.
     */
    private void initView() {
        super.initBaseView();
        if (rlContent instanceof ShapeLayout) {
            MessageShape shape = new MessageShape();
            MessageShape.ShapeStyle shapeStyle = new MessageShape.ShapeStyle();
            shapeStyle.offsetY = getContext().getResources().getInteger(R.integer.xmui_chat_msg_custom_shape_offset_y);
            shapeStyle.borderWidth = getContext().getResources().getDimension(R.dimen.xmui_chat_msg_custom_shape_border_width);
            shapeStyle.cornerRadius = getContext().getResources().getDimension(R.dimen.xmui_chat_msg_custom_shape_corner_radius);
            // The left style mirrors the shape and uses the left border colour; any other style
            // keeps the shape unmirrored with the right colour.
            if (style == CHAT_MSG_STYLE_LEFT) {
                shape.inverseOrientation(true);
                shapeStyle.borderColor = getContext().getResources().getColor(R.color.xmui_chat_msg_custom_shape_border_color_left);
            } else {
                shapeStyle.borderColor = getContext().getResources().getColor(R.color.xmui_chat_msg_custom_shape_border_color_right);
            }
            shape.applyStyle(shapeStyle);
            ((ShapeLayout) rlContent).setShape(shape);
        }
        pic = (RoundImageView) rlContent.findViewById(R.id.xmui_img_chat_pic);
        // Rounds pic with the same dimension the shape uses for cornerRadius, so the image corners
        // follow the bubble.
        pic.setRectAdius(getResources().getDimensionPixelSize(R.dimen.xmui_chat_msg_custom_shape_corner_radius));

        mLeftGifFlag = (ImageView) rlContent.findViewById(R.id.xmui_left_gif_icon);
        mRightGifFlag = (ImageView) rlContent.findViewById(R.id.xmui_right_gif_icon);

        rlContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMsgClickListener != null) {
                    onMsgClickListener.onMsgClick(ChatPictureMsgView.this);
                }
            }
        });
        rlContent.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onMsgLongClickListener != null) {
                    onMsgLongClickListener.onMsgLongClick(ChatPictureMsgView.this);
                    return true;
                }
                // Without a long-click listener the long press is left unconsumed, so the click
                // listener may also run on release.
                return false;
            }
        });
    }

    /**
     * 设置消息显示类型
     *
     * @param type 消息显示类型
     */
    public void setStyle(int type) {
        // Only 0 or 4 is accepted. The children are cleared so that initView rebuilds the bubble
        // and finds pic and the gif flags again.
        if (type == 0 || type == 4) {
            this.style = type;
            removeAllViewsInLayout();
            initView();
        }
    }

    public void setMessage(ChatKitMessage message) {
        // A null message is ignored and the previous message stays shown.
        if (null != message) {
            this.message = message;
            dealView();
        }
    }
}
