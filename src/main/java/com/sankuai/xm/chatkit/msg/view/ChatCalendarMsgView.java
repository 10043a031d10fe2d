/*
 * Renders a calendar-event chat message as a card. Each constructor ends in initView, which builds
 * the base layout, picks a left or right bubble background from style, looks up the child views
 * and forwards bubble clicks and long-clicks to the base listeners. setMessage stores the message
 * and runs dealView, which fills title, location, formatted start and end times, participants,
 * remark and sender from a ChatKitCalendarInfo body, hiding rows whose value is empty. setStyle
 * rebuilds the children but does not call dealView, so the card is refilled only by the next
 * setMessage.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.msg.entity.ChatKitCalendarInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

/**
 * 类的功能 日历消息UI
 */
public class ChatCalendarMsgView extends BaseChatMsgView<BaseChatMsgView.Customizing> {

    /**
     * 显示标题
     */
    public TextView tvTitle = null;

    /**
     * 显示地点
     */
    public TextView tvLocation = null;

    /**
     * 显示开始时间
     */
    public TextView tvBegin = null;

    /**
     * 显示结束时间
     */
    public TextView tvEnd = null;

    /**
     * 显示备注
     */
    public TextView tvRemark = null;

    /**
     * 显示发起人
     */
    public TextView tvSenderName = null;

    /**
     * 显示添加日历按钮
     */
    public TextView addCalendarView = null;

    /**
     * 显示参与人
     */
    public TextView tvParticipant = null;

    /**
     * 参与人title
     */
    public TextView tvParticipantTitle = null;

    /**
     * 备注title
     */
    public TextView tvRemarkTitle = null;

    /**
     * 底部分割线
     */
    public View viewSeparator = null;

    /**
     * 消息类型标示
     */
    public View bottomTypeView = null;

    /**
     * Read inside the add button's click handler at click time, so it can be set before or after
     * setMessage and still take effect.
     */
    private OnCalendarAddBtnClickListener onCalendarAddBtnClickListener;

    /**
     * Style is assigned before initView because initView chooses the bubble background from it.
     */
    public ChatCalendarMsgView(Context context, int style) {
        super(context);
        this.style = style;
        initView();
    }

    /**
     * Style is not assigned here, so initView chooses the background from whatever value style
     * already holds.
     */
    public ChatCalendarMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ChatCalendarMsgView(Context context) {
        this(context, null);
    }

    public ChatCalendarMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Time, avatar and status are refreshed before the body check, so a non-calendar body still
     * updates those while every card field keeps its previous text.
     */
    private void dealView() {
        dealTime();
        dealVCard();
        dealMessageStatues();
        if (message == null || !(message.body instanceof ChatKitCalendarInfo)) {
            return;
        }
        ChatKitCalendarInfo uiCalendarInfo = (ChatKitCalendarInfo) message.body;
        // Only the left style shows the add button and separator; the right style shows the type
        // marker instead. The calendar info is stored as the button's tag, while the listener
        // receives this whole view rather than the button.
        if (style == CHAT_MSG_STYLE_LEFT) {
            addCalendarView.setTag(uiCalendarInfo);
            addCalendarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCalendarAddBtnClickListener != null) {
                        onCalendarAddBtnClickListener.onAddBtnClick(ChatCalendarMsgView.this);
                    }
                }
            });

            addCalendarView.setVisibility(VISIBLE);
            viewSeparator.setVisibility(VISIBLE);
            bottomTypeView.setVisibility(GONE);
        } else {
            addCalendarView.setVisibility(GONE);
            viewSeparator.setVisibility(GONE);
            bottomTypeView.setVisibility(VISIBLE);
        }
        tvTitle.setText(uiCalendarInfo.summary);
        tvLocation.setText(uiCalendarInfo.location);
        tvBegin.setText(millsec2date(uiCalendarInfo.dtstart));
        tvEnd.setText(millsec2date(uiCalendarInfo.dtend));

        // With participants the remark title is anchored below the members row, otherwise below
        // the end-time label, so the remark moves up into the space of the hidden rows. addRule
        // replaces the earlier BELOW anchor on the same params, so rebinding the view switches the
        // anchor cleanly.
        if (!TextUtils.isEmpty(uiCalendarInfo.participant)) {
            tvParticipant.setText(parseMembers(uiCalendarInfo.participant));
            tvParticipant.setVisibility(VISIBLE);
            tvParticipantTitle.setVisibility(VISIBLE);
            RelativeLayout.LayoutParams params_remarkTitle = (RelativeLayout.LayoutParams)tvRemarkTitle.getLayoutParams();
            params_remarkTitle.addRule(RelativeLayout.BELOW, R.id.xmui_tv_chat_calendar_members);
        } else {
            tvParticipant.setVisibility(GONE);
            tvParticipantTitle.setVisibility(GONE);
            RelativeLayout.LayoutParams params_remarkTitle = (RelativeLayout.LayoutParams)tvRemarkTitle.getLayoutParams();
            params_remarkTitle.addRule(RelativeLayout.BELOW, R.id.xmui_tv_chat_calendar_end_label);
        }

        if (!TextUtils.isEmpty(uiCalendarInfo.remark)) {
            tvRemark.setText(uiCalendarInfo.remark);
            tvRemark.setVisibility(VISIBLE);
            tvRemarkTitle.setVisibility(VISIBLE);
        } else {
            tvRemarkTitle.setVisibility(GONE);
            tvRemark.setVisibility(GONE);
        }

        // The sender label is looked up on this view rather than on rlContent and is shown or
        // hidden together with the name.
        if (!TextUtils.isEmpty(uiCalendarInfo.senderName)) {
            tvSenderName.setVisibility(VISIBLE);
            tvSenderName.setText(uiCalendarInfo.senderName);
            findViewById(R.id.xmui_tv_chat_calendar_sender_label).setVisibility(VISIBLE);
        } else {
            tvSenderName.setVisibility(GONE);
            findViewById(R.id.xmui_tv_chat_calendar_sender_label).setVisibility(GONE);
        }
    }

    /**
     * Formats epoch milliseconds as "yyyy/MM/dd HH:mm" in the default time zone, followed by a
     * space and a weekday name. The name is taken from a resource array at DAY_OF_WEEK minus one,
     * so Sunday (1) reads index 0 and Wednesday (4) reads index 3. If the array is missing or too
     * short, the name is empty and the result ends with a trailing space.
     */
    private String millsec2date(long dateline) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dateline);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date date = new Date(dateline);
        String str = sf.format(date);
        int n = c.get(Calendar.DAY_OF_WEEK);
        String week = "";
        String[] weeks = getResources().getStringArray(R.array.xmui_calendar_msg_weeks);
        if (weeks != null && n <= weeks.length && n > 0) {
            week = weeks[n - 1];
        }
        return str + " " + week;
    }

    /**
     * Parses a JSON array and joins its elements with single spaces, so ["A","B","C"] becomes "A B
     * C". Empty input returns "". Because result is assigned only after the loop finishes, any
     * parse or read failure prints the stack trace and also returns "".
     */
    private String parseMembers(String memberString) {
        String result = "";
        if (TextUtils.isEmpty(memberString)) {
            return result;
        }
        try {
            StringBuilder stringBuilder = new StringBuilder("");
            JSONArray jsonArray = new JSONArray(memberString);

            for (int i = 0; i < jsonArray.length(); i++) {
                String member = jsonArray.getString(i);
                stringBuilder.append(member);
                // Skipping the separator after the last element keeps a trailing space off the
                // joined text.
                if (i == jsonArray.length() - 1) {
                    continue;
                }
                stringBuilder.append(" ");
            }
            result = stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Both sides use one layout here; only the background set in initView tells them apart.
     */
    @Override
    public int getContentLayoutResource() {
        return R.layout.xmui_chatmsg_calendar_content;
    }

    private void initView() {
        super.initBaseView();
        // Style 0 selects the left background; every other value falls to the right background.
        switch (style) {
            case 0:
                rlContent.setBackgroundResource(R.drawable.xmui_selector_chat_calendar_msg_bg_left);
                break;
            default:
                rlContent.setBackgroundResource(R.drawable.xmui_selector_chat_calendar_msg_bg_right);
                break;
        }

        tvTitle = (TextView)rlContent.findViewById(R.id.xmui_tv_chat_calendar_title);
        tvLocation = (TextView)rlContent.findViewById(R.id.xmui_tv_chat_calendar_location);
        tvBegin = (TextView)rlContent.findViewById(R.id.xmui_tv_chat_calendar_begin);
        tvEnd = (TextView)rlContent.findViewById(R.id.xmui_tv_chat_calendar_end);
        tvRemark = (TextView)rlContent.findViewById(R.id.xmui_tv_chat_calendar_remind);
        tvSenderName = (TextView)rlContent.findViewById(R.id.xmui_tv_chat_calendar_sender);
        tvParticipant = (TextView)rlContent.findViewById(R.id.xmui_tv_chat_calendar_members);
        addCalendarView = (TextView)rlContent.findViewById(R.id.xmui_tv_chat_calendar_extra);
        tvParticipantTitle = (TextView)rlContent.findViewById(R.id.xmui_tv_chat_calendar_members_label);
        tvRemarkTitle = (TextView) rlContent.findViewById(R.id.xmui_tv_chat_calendar_remind_label);
        viewSeparator = rlContent.findViewById(R.id.xmui_view_chat_calendar_bottom_separator);
        bottomTypeView = rlContent.findViewById(R.id.xmui_chat_msg_calendar_typeView);

        // A tap anywhere on the bubble passes this whole view to the message click listener.
        rlContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMsgClickListener != null) {
                    onMsgClickListener.onMsgClick(ChatCalendarMsgView.this);
                }
            }
        });

        // Consumes the long press only when a listener exists; returning false otherwise lets the
        // event continue to other handlers.
        rlContent.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (onMsgLongClickListener != null) {
                    onMsgLongClickListener.onMsgLongClick(ChatCalendarMsgView.this);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 设置自定义的边距
     */
    public void setContentPaddings() {
        // Three dimension resources are read: left style puts the corner padding on the left,
        // other styles put it on the right, and every style uses the full padding at the bottom.
        int padding = getResources().getDimensionPixelOffset(R.dimen.xmui_chat_msg_content_padding);
        int fullPadding = getResources().getDimensionPixelOffset(R.dimen.xmui_chat_msg_full_content_padding);
        int cornerPadding = getResources().getDimensionPixelOffset(R.dimen.xmui_chat_msg_content_padding_corner);
        switch (style) {
            case 0:
                // 左侧
                rlContent.setPadding(cornerPadding, padding, padding, fullPadding);
                break;
            default:
                // 右侧
                rlContent.setPadding(padding, padding, cornerPadding, fullPadding);
                break;
        }
    }

    /**
     * Values other than the two known styles are ignored. The children are removed without
     * requesting layout, then initView rebuilds them; listener fields remain set.
     */
    public void setStyle(int style) {
        if (style == CHAT_MSG_STYLE_LEFT || style == CHAT_MSG_STYLE_RIGHT) {
            this.style = style;
            removeAllViewsInLayout();
            initView();
        }
    }

    /**
     * A null message is ignored, so the previous content stays on screen.
     */
    public void setMessage(ChatKitMessage msg) {
        if (msg != null) {
            this.message = msg;
            dealView();
        }
    }

    public void setOnCalendarAddBtnClickListener(OnCalendarAddBtnClickListener onCalendarAddBtnClickListener) {
        this.onCalendarAddBtnClickListener = onCalendarAddBtnClickListener;
    }

    /**
     * Callback for the add-to-calendar button; it receives the whole message view.
     */
    public interface OnCalendarAddBtnClickListener {
        void onAddBtnClick(View v);
    }
}
