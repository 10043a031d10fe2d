/*
 * Chat message bubble base view: a RelativeLayout that picks a left, middle or right frame from
 * style, fills the frame's content stub with the subclass layout and keeps references to the
 * avatar, nickname, failure tip and status text. Style, avatar shape and nickname and timestamp
 * visibility come first from Config, then from XML attributes. After construction a caller runs
 * initBaseView once, assigns message, and then the deal* methods and update* setters read message
 * to render the avatar, nick, time, send state and read receipts. The time row, send-state row and
 * receipt footer are ViewStubs inflated on first need and only shown or hidden after that. Clicks
 * are forwarded to listener interfaces with this view as argument, and an optional Customizing
 * object can take avatar or name rendering away from this class.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.Config;
import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.util.PicLoadUtils;
import com.sankuai.xm.chatkit.util.UiUtils;
import com.sankuai.xm.chatkit.widget.RoundImageView;

/**
 * 消息气泡基类
 */
public abstract class BaseChatMsgView<C extends BaseChatMsgView.Customizing> extends RelativeLayout {

    /**
     * Style values compared in the switch statements below; any value other than left or middle
     * takes the right-style branch through default.
     */
    public static final int CHAT_MSG_STYLE_LEFT = 0;
    public static final int CHAT_MSG_STYLE_RIGHT = 4;
    public static final int CHAT_MSG_STYLE_MIDDLE = 8;
    public Context mContext;
    public RoundImageView mImgPortrait; //头像
    public TextView mTvPortrait; //定制头像标题
    public RelativeLayout mRlTime; //定制当前时间时间
    public ViewGroup rlContent; //定制内容
    public TextView mTvMsgFailTip; //定制消息发送失败Tip
    public TextView mTvTime;
    public TextView mStatusText;
    public ImageView mImgMsgFailed; //定制消息发送失败框
    public ProgressBar mProgressBar; //定制正在发送框
    /**
     * Corner radius for a non-round avatar, seeded from Config, overridable by XML and by
     * setRectRadius.
     */
    public float mRectRadius; //头像半径
    /**
     * Holds a View visibility constant; GONE by default, so no time row is inflated until this
     * becomes VISIBLE.
     */
    public int mStampVisibility = GONE; //时间状态
    /**
     * Read by initBaseView and setContentPaddings; changing it after initBaseView does not
     * re-inflate the frame.
     */
    public int style = CHAT_MSG_STYLE_RIGHT;
    public boolean mRoundPortrait; //是否为圆形头像
    /**
     * Returned from onInterceptTouchEvent; true makes this view take every touch before its
     * children see it.
     */
    public boolean mInterrupted = false;
    public RelativeLayout bottomView;
    public ChatKitMessage message;
    public int messageContentResId;
    public CheckBox mFowardCheckBox;
    OnAvatarClickListener mOnAvatarClickListener;
    OnMsgClickListener onMsgClickListener;
    OnMsgLongClickListener onMsgLongClickListener;
    OnAvatarLongClickListener mOnAvatarLongClickListener;
    OnSendFailedBtnClickListener onSendFailedBtnClickListener;
    OnReceiptStatusBtnClickListener onReceiptStatusBtnClickListener;
    protected ChatKitMessage.ChatType chatType;
    /**
     * Default avatar chosen per style in initBaseView and passed to the loader as both placeholder
     * and error image.
     */
    private Drawable mImgPortraitResource;
    /**
     * Applied only to the left style in initBaseView; right and middle always hide the nickname
     * there.
     */
    private int mNickVisibility = VISIBLE; //默认是可见的
    /**
     * Last avatar URL handed to the loader, used by dealVCard to skip reloading the same image;
     * empty means nothing loaded yet.
     */
    private String mAvatarUrl = null;
    /**
     * Null means dealVCard manages both the avatar and the name itself.
     */
    private C mCustomizingConfig;

    public BaseChatMsgView(Context context) {
        this(context, null);
    }

    public BaseChatMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Config values are set first so initParams can use them as fallbacks; the XML pass is skipped
     * in layout preview (edit mode).
     */
    public BaseChatMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mRectRadius = Config.get().getAvatarConfig().getRectRadius();
        mRoundPortrait = Config.get().getAvatarConfig().isRoundPortrait();
        if (!isInEditMode()) {
            initParams(attrs);
        }
    }

    /**
     * Each attribute falls back to the current field value, so an attribute absent from XML keeps
     * the Config or field default; the TypedArray is recycled after the last read.
     */
    private void initParams(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray mTypedArray = mContext
                    .obtainStyledAttributes(attrs, R.styleable.ChatMsgView);
            mRectRadius = mTypedArray.getFloat(R.styleable.ChatMsgView_chatkit_msgView_rectRadius,
                    mRectRadius);
            mRoundPortrait = mTypedArray
                    .getBoolean(R.styleable.ChatMsgView_chatkit_msgView_roundPortrait,
                            mRoundPortrait);
            mNickVisibility = mTypedArray
                    .getInt(R.styleable.ChatMsgView_chatkit_msgView_nickVisibility, mNickVisibility);
            mStampVisibility = mTypedArray
                    .getInt(R.styleable.ChatMsgView_chatkit_msgView_stampVisibility,
                            mStampVisibility);
            // The XML style integer is expected to be 0, 4 or 8; other values behave as the right
            // style.
            style = mTypedArray
                    .getInt(R.styleable.ChatMsgView_chatkit_msgView_style, style);
            mTypedArray.recycle();
        }
    }

    /**
     * Chooses the full or normal padding pair, then puts the corner padding on the side where the
     * frame is anchored: left style gives (corner, p, p, p), every other style gives (p, p,
     * corner, p). Needs rlContent, so it must run after initBaseView.
     */
    public void setContentPaddings(boolean full) {
        int padding;
        if (full) {
            padding = getResources().getDimensionPixelOffset(R.dimen.xmui_chat_msg_full_content_padding);
        } else {
            padding = getResources().getDimensionPixelOffset(R.dimen.xmui_chat_msg_content_padding);
        }

        int paddingCorner;
        if (full) {
            paddingCorner =
                    getResources().getDimensionPixelOffset(R.dimen.xmui_chat_msg_full_content_padding_corner);
        } else {
            paddingCorner =
                    getResources().getDimensionPixelOffset(R.dimen.xmui_chat_msg_content_padding_corner);
        }

        switch (style) {

            case CHAT_MSG_STYLE_LEFT:
                rlContent.setPadding(paddingCorner, padding, padding, padding);
                break;
            case CHAT_MSG_STYLE_RIGHT:
            case CHAT_MSG_STYLE_MIDDLE:
            default:
                rlContent.setPadding(padding, padding, paddingCorner, padding);
                break;
        }

    }

    /**
     * 子类实现内容布局
     */
    public abstract int getContentLayoutResource();

    protected View getContentView() {
        return null;
    }

    /**
     * Must be called once, after style is final and before any deal* method; each call inflates
     * and adds another frame. The frame is inflated detached, its content stub filled, then added
     * to this view.
     */
    public void initBaseView() {
        RelativeLayout relativeLayout = null;
        switch (style) {
            case CHAT_MSG_STYLE_LEFT:
                relativeLayout = (RelativeLayout) LayoutInflater.from(mContext)
                        .inflate(R.layout.xmui_chatmsg_frame_left, null);
                mImgPortraitResource = getResources().getDrawable(
                        Config.get().getAvatarConfig().getDefaultAvatarResourceLeft());
                break;
            case CHAT_MSG_STYLE_MIDDLE:
                relativeLayout = (RelativeLayout) LayoutInflater.from(mContext)
                        .inflate(R.layout.xmui_chatmsg_frame_middle, null);
                // The middle style shares the right-side default avatar.
                mImgPortraitResource = getResources()
                        .getDrawable(Config.get().getAvatarConfig().getDefaultAvatarResourceRight());
                break;
            case CHAT_MSG_STYLE_RIGHT:
            default:
                relativeLayout = (RelativeLayout) LayoutInflater.from(mContext)
                        .inflate(R.layout.xmui_chatmsg_frame_right, null);
                mImgPortraitResource = getResources()
                        .getDrawable(Config.get().getAvatarConfig().getDefaultAvatarResourceRight());
                break;
        }

        // 内容布局
        ViewStub contentViewStub = (ViewStub) relativeLayout
                .findViewById(R.id.xmui_rl_chatmsg_content);

        // Zero means the subclass has no content layout; the stub then gets R.layout.empty so
        // inflate still yields a ViewGroup for rlContent.
        int contentLayoutRes = getContentLayoutResource();
        if (contentLayoutRes == 0) {
            contentViewStub.setLayoutResource(R.layout.empty);
        } else {
            contentViewStub.setLayoutResource(contentLayoutRes);
        }
        // inflate replaces the stub with the layout's root and returns it, so that root must be a
        // ViewGroup for this cast.
        rlContent = (ViewGroup) contentViewStub.inflate();
        mFowardCheckBox = (CheckBox) relativeLayout.findViewById(R.id.cb_forward_checkbox);
        // The findViewById calls below search this view's own tree, so they only find the frame's
        // children once it has been added here.
        addView(relativeLayout);

        mImgPortrait = (RoundImageView) findViewById(R.id.xmui_img_chat_msg_portrait);
        // A round avatar uses half the portrait size as radius; for a 40px portrait that is 20,
        // which turns a square image into a circle.
        if (mRoundPortrait) {
            mImgPortrait
                    .setRectAdius(getResources().getDimensionPixelSize(R.dimen.xmui_chat_msg_portrait_size)
                            / 2);
        } else {
            mImgPortrait.setRectAdius(mRectRadius);
        }
        mTvPortrait = (TextView) findViewById(R.id.xmui_tv_chat_msg_nick);
        // The nickname follows mNickVisibility only for the left style; right, middle and unknown
        // styles hide it.
        switch (style) {
            case CHAT_MSG_STYLE_LEFT:
                mTvPortrait.setVisibility(mNickVisibility);
                break;
            case CHAT_MSG_STYLE_RIGHT:
            case CHAT_MSG_STYLE_MIDDLE:
            default:
                mTvPortrait.setVisibility(GONE);
                break;
        }
        mTvMsgFailTip = (TextView) findViewById(R.id.xmui_chat_message_fail_tip_text);
        mStatusText = (TextView) findViewById(R.id.xmui_status_text);
    }

    /**
     * Avatar and name are each handled only when no Customizing is set or its matching flag is
     * true. With no URL cached, message.avatarUrl is loaded even if empty so the default drawable
     * shows; once a URL is cached, a reload happens only for a non-empty, different URL. Example:
     * cached A, new empty keeps A; new B loads B and caches it.
     */
    protected void dealVCard() {
        if (getCustomizingConfig() == null || getCustomizingConfig().isAvatarManageIn()) {
            if (mImgPortrait != null) {
                if (message != null) {
                    if (TextUtils.isEmpty(mAvatarUrl)) {
                        PicLoadUtils
                                .loadPicWithPlaceHolderAndError(mContext, message.avatarUrl,
                                        mImgPortraitResource, mImgPortraitResource, mImgPortrait);
                        mAvatarUrl = message.avatarUrl;
                    } else if (!TextUtils.isEmpty(message.avatarUrl) && !TextUtils
                            .equals(mAvatarUrl, message.avatarUrl)) {
                        PicLoadUtils
                                .loadPicWithPlaceHolderAndError(mContext, message.avatarUrl,
                                        mImgPortraitResource, mImgPortraitResource, mImgPortrait);
                        mAvatarUrl = message.avatarUrl;
                    }
                }
                // Listeners are re-set on each call but read the listener fields at click time, so
                // listeners registered later still receive clicks.
                mImgPortrait.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnAvatarClickListener != null) {
                            mOnAvatarClickListener.avatarClick(BaseChatMsgView.this);
                        }
                    }
                });
                mImgPortrait.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mOnAvatarLongClickListener != null) {
                            mOnAvatarLongClickListener.avatarLongClick(BaseChatMsgView.this);
                        }
                        // Returns true even with no listener, so the long press is consumed and no
                        // click follows it.
                        return true;
                    }
                });
            }
        }

        if (getCustomizingConfig() == null || getCustomizingConfig().isNameManageIn()) {
            if (mTvPortrait != null) {
                // Falls back to the sender id as text when the nick is empty, and to blank text
                // when there is no message.
                if (message != null && !TextUtils.isEmpty(message.fromNick)) {
                    mTvPortrait.setText(message.fromNick);
                } else if (message != null) {
                    mTvPortrait.setText(String.valueOf(message.sender));
                } else {
                    mTvPortrait.setText("");
                }
            }
        }
    }

    /**
     * Needs the frame from initBaseView for the stub lookup. The time row is inflated on the first
     * visible request with a message; later calls only toggle it and reset the formatted stamp.
     */
    protected void dealTime() {
        if (mStampVisibility == View.VISIBLE && message != null) {
            if (mRlTime == null) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.xmui_chat_msg_time_viewstub);
                mRlTime = (RelativeLayout) viewStub.inflate();
                mTvTime = (TextView) mRlTime.findViewById(R.id.xmui_tv_chat_msg_time);
            }
            mRlTime.setVisibility(mStampVisibility);
            String data = UiUtils.getDateFormat(message.stamp);
            mTvTime.setText(data);
        } else if (mRlTime != null) {
            mRlTime.setVisibility(mStampVisibility);
        }
    }

    /**
     * Acts only for receipt messages, so message must not be null here. The right style is treated
     * as the sending side; left and middle take the receiving branch. On the sending side text
     * shows only after a successful send and depends on unReceiptCount: below zero is the initial
     * state, zero means read, above zero means unread.
     */
    protected void dealReceiptState() {
        if (mStatusText != null && message.receipt) {
            if (style == CHAT_MSG_STYLE_RIGHT) {
                //发送方，如果 msgstatus!=0,不显示
                if (message.msgStatus != ChatKitMessage.MsgStatus.MSG_STATUS_SUCCEED) {
                    mStatusText.setVisibility(View.INVISIBLE);
                } else {
                    // Blue is set once here for every sending-side case below.
                    mStatusText.setTextColor(getResources().getColor(R.color.xmui_main_blue));
                    // Initial state: one-to-one chats show a clickable unread label, other chat
                    // types hide the status.
                    if (message.unReceiptCount < 0) {
                        //初始状态
                        if (message.chatType == ChatKitMessage.ChatType.Chat) {
                            mStatusText.setVisibility(View.VISIBLE);
                            mStatusText.setText(R.string.xmui_chat_receipt_status_unread);
                            mStatusText.setEnabled(true);
                            mStatusText.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (onReceiptStatusBtnClickListener != null) {
                                        onReceiptStatusBtnClickListener
                                                .onReceiptStatusBtnClick(BaseChatMsgView.this);
                                    }
                                }
                            });
                        } else {
                            mStatusText.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // Zero unread shows read for one-to-one chats and all read for other
                        // types, still clickable.
                        if (message.unReceiptCount == 0) {
                            mStatusText.setVisibility(View.VISIBLE);
                            mStatusText.setEnabled(true);
                            mStatusText.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (onReceiptStatusBtnClickListener != null) {
                                        onReceiptStatusBtnClickListener
                                                .onReceiptStatusBtnClick(BaseChatMsgView.this);
                                    }
                                }
                            });
                            if (message.chatType == ChatKitMessage.ChatType.Chat) {
                                mStatusText.setText(R.string.xmui_chat_receipt_status_read);
                            } else {
                                mStatusText.setText(R.string.xmui_chat_receipt_status_all_read);
                            }
                        } else {
                            //有未读的
                            mStatusText.setVisibility(View.VISIBLE);
                            mStatusText.setEnabled(true);
                            mStatusText.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (onReceiptStatusBtnClickListener != null) {
                                        onReceiptStatusBtnClickListener
                                                .onReceiptStatusBtnClick(BaseChatMsgView.this);
                                    }
                                }
                            });
                            if (message.chatType == ChatKitMessage.ChatType.Chat) {
                                mStatusText.setText(R.string.xmui_chat_receipt_status_unread);
                            } else {
                                // For group-type chats the count is formatted into the resource
                                // string, e.g. 3 unread readers gives that string filled with 3.
                                String text = getResources()
                                        .getString(R.string.xmui_chat_receipt_status_unread_with_count,
                                                message.unReceiptCount);
                                mStatusText.setText(text);
                            }
                        }
                    }
                }
            } else {
                //接收方
                mStatusText.setEnabled(false);
                mStatusText.setVisibility(View.VISIBLE);
                mStatusText.setTextColor(getResources().getColor(R.color.xmui_text_color_gray));
                if (message.msgStatus == ChatKitMessage.MsgStatus.MSG_STATUS_RECEIPTED) {
                    mStatusText.setText(R.string.xmui_chat_receipt_status_read);
                } else {
                    mStatusText.setText("");
                }
            }
        }
    }

    /**
     * A ViewStub can be inflated only once and is gone from the tree afterwards, which is why
     * callers check the cached fields for null before calling this.
     */
    private void initMsgStatusView() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.xmui_chat_msg_status);
        RelativeLayout layout = (RelativeLayout) viewStub.inflate();
        mImgMsgFailed = (ImageView) layout.findViewById(R.id.xmui_img_chat_msg_send_failed);
        mProgressBar = (ProgressBar) layout.findViewById(R.id.xmui_progress_chat_msg_sendding);

        // Tapping the failed icon forwards to the resend-style listener with this view.
        mImgMsgFailed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSendFailedBtnClickListener != null) {
                    onSendFailedBtnClickListener.onSendFailedBtnClick(BaseChatMsgView.this);
                }
            }
        });
    }

    /**
     * Needs a non-null message and the frame from initBaseView. It sets the send indicators by
     * status, then the cancel-failed status text, then calls dealReceiptState, which can override
     * mStatusText for receipt messages, then shows or hides the receipt footer.
     */
    protected void dealMessageStatues() {
        if (mContext == null) {
            return;
        }
        switch (message.msgStatus) {
            // Canceling and sending share the spinner; the send-state row is inflated on first
            // use.
            case ChatKitMessage.MsgStatus.MSG_STATUS_CANCELING:
            case ChatKitMessage.MsgStatus.MSG_STATUS_SENDING:
                if (mTvMsgFailTip != null) {
                    mTvMsgFailTip.setVisibility(GONE);
                }
                if (mImgMsgFailed == null || mProgressBar == null) {
                    initMsgStatusView();
                }
                mImgMsgFailed.setVisibility(GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            case ChatKitMessage.MsgStatus.MSG_STATUS_FORBIDEN:
                if (mTvMsgFailTip != null) {
                    mTvMsgFailTip.setVisibility(VISIBLE);
                }
                // 继续执行 case 1
            case ChatKitMessage.MsgStatus.MSG_STATUS_FAILED:
                if (mImgMsgFailed == null || mProgressBar == null) {
                    initMsgStatusView();
                }
                mImgMsgFailed.setVisibility(VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                break;
            // Cancel failure hides every indicator without inflating the row; the status text
            // below carries the state instead.
            case ChatKitMessage.MsgStatus.MSG_STATUS_CANCEL_FAILED:
                if (mTvMsgFailTip != null) {
                    mTvMsgFailTip.setVisibility(GONE);
                }
                if (mImgMsgFailed != null) {
                    mImgMsgFailed.setVisibility(View.GONE);
                }
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
                break;
            // Any other status, e.g. succeeded, hides only the indicators that already exist.
            default:
                if (mImgMsgFailed != null) {
                    mImgMsgFailed.setVisibility(View.GONE);
                }
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
                if (mTvMsgFailTip != null) {
                    mTvMsgFailTip.setVisibility(GONE);
                }
                break;
        }
        // INVISIBLE rather than GONE keeps the status text's space in the layout.
        if (mStatusText != null) {
            if (message.msgStatus == ChatKitMessage.MsgStatus.MSG_STATUS_CANCEL_FAILED) {
                mStatusText.setVisibility(VISIBLE);
                mStatusText.setTextColor(getResources().getColor(R.color.xmui_text_color_red_light));
                mStatusText.setText("撤回失败");
                mStatusText.setEnabled(false);
            } else {
                mStatusText.setVisibility(INVISIBLE);
            }
        }
        dealReceiptState();
        // The footer stub is inflated once for receipt messages and reused; non-receipt messages
        // hide it if it exists.
        if (message.receipt) {
            if (bottomView == null) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.xmui_chat_msg_status_below);
                bottomView = (RelativeLayout) viewStub.inflate();
            }
            bottomView.setVisibility(View.VISIBLE);
            TextView tv = (TextView) bottomView.findViewById(R.id.xmui_tv_chat_msg_below_text);
            tv.setText(R.string.xmui_chat_receipt_text);
        } else {
            if (bottomView != null) {
                bottomView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新消息发送状态
     */
    public void updateStatus(int msgStatus) {
        // Writes the status into the shared message object and re-renders; ignored when no message
        // is set.
        if (message != null) {
            message.msgStatus = msgStatus;
            dealMessageStatues();
        }
    }

    /**
     * 更新未读数
     *
     * @param unreadCount -1 表示初始状态
     */
    public void updateReceiptStatus(int unreadCount) {
        // Ignored for non-receipt messages; only the receipt text is refreshed, not the send
        // indicators.
        if (message != null && message.receipt) {
            message.unReceiptCount = unreadCount;
            dealReceiptState();
        }
    }

    /**
     * 设置需要显示的昵称和头像url
     */
    public void setSenderInfo(String fromNick, String avatarUrl) {
        // The nick is always stored, but dealVCard re-renders only when the avatar URL changed, so
        // a nick-only change shows at the next dealVCard call.
        if (message != null) {
            message.fromNick = fromNick;
            if (!TextUtils.equals(message.avatarUrl, avatarUrl)) {
                message.avatarUrl = avatarUrl;
                Log.d("zxc", "setSenderInfo, message = " + message.avatarUrl + ",message. msgUuid= " + message.msgUUid);
                dealVCard();
            }
        }
    }

    /**
     * 设置头像半径
     */
    public void setRectRadius(float radius) {
        // Always stored; applied right away only when the avatar is not round, and otherwise used
        // once round is turned off.
        mRectRadius = radius;
        if (mImgPortrait != null && !mRoundPortrait) {
            mImgPortrait.setRectAdius(mRectRadius);
        }
    }

    /**
     * 设置是否启用圆形头像
     */
    public void setRoundPortrait(boolean roundPortrait) {
        // Reapplies the radius immediately when the avatar view exists, using the same half-size
        // rule as initBaseView.
        mRoundPortrait = roundPortrait;
        if (mImgPortrait != null) {
            if (mRoundPortrait) {
                mImgPortrait.setRectAdius(
                        getResources().getDimensionPixelSize(R.dimen.xmui_chat_msg_portrait_size) / 2);
            } else {
                mImgPortrait.setRectAdius(mRectRadius);
            }
        }
    }

    /**
     * 设置显示昵称
     */
    public void setNickVisibility(int visibility) {
        // Values other than the three View constants are ignored. Unlike initBaseView, this
        // applies to any style, so it can show the nickname on a right-style bubble.
        if (visibility == VISIBLE || visibility == INVISIBLE || visibility == GONE) {
            if (mTvPortrait != null) {
                mTvPortrait.setVisibility(visibility);
            }
            mNickVisibility = visibility;
        }
    }

    /**
     * 设置显示时间戳
     */
    public void setStampVisibility(int visibility) {
        // Invalid values are ignored; valid ones re-run dealTime, which may inflate the time row.
        if (visibility == VISIBLE || visibility == INVISIBLE || visibility == GONE) {
            mStampVisibility = visibility;
            dealTime();
        }
    }

    public void setOnAvatarClickListener(OnAvatarClickListener listener) {
        mOnAvatarClickListener = listener;
    }

    public void setOnAvatarLongClickListener(OnAvatarLongClickListener listener) {
        mOnAvatarLongClickListener = listener;
    }

    public void setOnSendFailedBtnClickListener(OnSendFailedBtnClickListener listener) {
        onSendFailedBtnClickListener = listener;
    }

    public void setOnReceiptStatusBtnClickListener(OnReceiptStatusBtnClickListener listener) {
        onReceiptStatusBtnClickListener = listener;
    }

    public void setOnMsgClickListener(OnMsgClickListener onMsgClickListener) {
        this.onMsgClickListener = onMsgClickListener;
    }

    public void setOnMsgLongClickListener(OnMsgLongClickListener onMsgClickListener) {
        this.onMsgLongClickListener = onMsgClickListener;
    }

    public ImageView getAvatarView() {
        return mImgPortrait;
    }

    public TextView getNameView() {
        return mTvPortrait;
    }

    public C getCustomizingConfig() {
        return mCustomizingConfig;
    }

    public void setCustomizingConfig(C customizing) {
        this.mCustomizingConfig = customizing;
    }

    /**
     * Returns mInterrupted as is, so while it is true no child gets touch events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mInterrupted;
    }

    /**
     * Each callback below receives this message view as the view that was touched.
     */
    public interface OnAvatarClickListener {

        void avatarClick(View messageView);
    }

    public interface OnMsgClickListener {

        void onMsgClick(View messageView);
    }

    public interface OnAvatarLongClickListener {

        void avatarLongClick(View messageView);
    }

    public interface OnMsgLongClickListener {

        void onMsgLongClick(View messageView);
    }

    public interface OnSendFailedBtnClickListener {

        void onSendFailedBtnClick(View messageView);
    }

    public interface OnReceiptStatusBtnClickListener {

        void onReceiptStatusBtnClick(View messageView);
    }

    /**
     * Both flags default to false, so setting a Customizing without calling its setters stops
     * dealVCard from touching the avatar and the name; the setters return this for chaining.
     */
    public static class Customizing {

        private boolean avatarManageIn;
        private boolean nameManageIn;

        public Customizing setAvatarManage(boolean manageIn) {
            avatarManageIn = manageIn;
            return this;
        }

        public boolean isAvatarManageIn() {
            return avatarManageIn;
        }

        public Customizing setNameManage(boolean manageIn) {
            nameManageIn = manageIn;
            return this;
        }

        public boolean isNameManageIn() {
            return nameManageIn;
        }
    }

}
