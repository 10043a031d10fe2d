/*
 * Builds the chat input bar from a layout and wires its text box, send button, plus, quick-reply
 * and emotion buttons and bottom panels together. Each text change flows through onTextChanged,
 * which enforces the length limit and swaps the plus button for the send button with a
 * shrink-then-grow animation. Sending goes through the ChatPresenter set by setPresenter, either
 * from the send button (text) or from the emotion panel callback (sticker or image).
 * initEmotionKeyboard must be called with the host activity before the BellKeyboard returned by
 * getKeyBoard exists, and setDisable locks the bar so a later releaseBtn cannot re-enable the plus
 * button.
 */
package com.dianping.parrot.kit.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.models.QuickReplyDo;
import com.dianping.parrot.kit.R;
import com.dianping.parrot.kit.commons.BellEmotionKit;
import com.dianping.parrot.kit.commons.BellKeyboard;
import com.dianping.parrot.kit.commons.EmojiManager;
import com.dianping.parrot.kit.commons.callback.IEFSelectedListener;
import com.dianping.parrot.kit.commons.style.CommonChatInputStyle;
import com.dianping.parrot.kit.mvp.ChatPresenter;
import com.dianping.parrot.kit.mvp.translator.ImageMessageTranslate;
import com.dianping.parrot.kit.mvp.translator.StickerTextMessageTranslate;
import com.dianping.parrot.kit.mvp.translator.TextMessageTranslate;
import com.dianping.parrot.kit.widget.function.EmotionLayout;
import com.dianping.parrot.kit.widget.function.FunctionLayout;
import com.dianping.parrot.kit.widget.function.QuickLayout;

import java.util.List;

public class ChatInputView extends LinearLayout implements TextWatcher, IEFSelectedListener, View.OnClickListener {

    /**
     * Null until initEmotionKeyboard runs.
     */
    BellKeyboard bellKeyboard;

    private Context mContext;

    private CommonChatInputStyle mStyle;

    private EditText mChatInput;

    private TextView sendBtn;

    private FrameLayout funcLayout;

    private EmotionLayout emotionLayout;

    private FunctionLayout functionLayout;

    private QuickLayout quickLayout;

    private ImageView quickBtn;

    private ImageView emotionBtn;

    LinearLayout editeLayout;

    /**
     * Last text seen by onTextChanged, overwritten on every change, including the nested change
     * caused by trimming over-long input.
     */
    CharSequence mInput;

    // 最大输入长度
    int maxLen = 1250;
    private ImageView plusButton;

    /**
     * Not null-checked before sticker sends, so it should be set before the emotion panel can be
     * used.
     */
    ChatPresenter presenter;

    public void setPresenter(ChatPresenter presenter){
        this.presenter = presenter;
    }

    /**
     * This constructor skips the attribute-based init, so no CommonChatInputStyle is parsed and
     * mStyle stays null.
     */
    public ChatInputView(Context context) {
        super(context);
        init(context);
    }

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChatInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Inflates the layout into this view and looks up all child views; every other method relies
     * on these fields, so it must run before anything else.
     */
    private void init(Context context) {
        mContext = context;
        inflate(context, R.layout.view_chatinput, this);
        mChatInput = (EditText) findViewById(R.id.bell_et_chat_input);
        editeLayout = (LinearLayout) findViewById(R.id.bell_ll_input_container);
        sendBtn = (TextView) findViewById(R.id.bell_menuitem_ib_send);
        sendBtn.setOnClickListener(this);
        plusButton = (ImageView) findViewById(R.id.bell_menuitem_ib_plus);
        // The plus button starts disabled and is only enabled later by releaseBtn.
        plusButton.setEnabled(false);
        quickBtn = (ImageView) findViewById(R.id.parrot_menuitem_ib_quick);
        emotionBtn = (ImageView) findViewById(R.id.bell_menuitem_ib_emotion);
        funcLayout = (FrameLayout) findViewById(R.id.bell_fl_menu_container);
        emotionLayout = (EmotionLayout) findViewById(R.id.bell_bottom_emotion);
        functionLayout = (FunctionLayout) findViewById(R.id.bell_bottom_function);
        quickLayout = (QuickLayout) findViewById(R.id.parrot_bottom_quick);

        // The emotion panel writes selected emoji into this same EditText.
        emotionLayout.attachEditText(mChatInput);// 绑定表情到输入框
        // 对EditText的事件进行监听
        mChatInput.addTextChangedListener(this);
        emotionLayout.setIEFSelectedListener(this);
    }

    public View getPlusButton() {
        return plusButton;
    }

    /**
     * Enables the plus button and refreshes the function panel, but only while setDisable has not
     * been called.
     */
    public void releaseBtn() {
        if (!isDisable) {
            if (plusButton != null)
                plusButton.setEnabled(true);
            if(functionLayout!= null ){
                functionLayout.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hands the input views, panels and buttons to a BellKeyboard built for the given activity and
     * message area; the plus button is what it receives as the send button.
     */
    public void initEmotionKeyboard(Activity activity, View messageView) {
        bellKeyboard = BellKeyboard.with(activity)
                .setEFLayout(funcLayout)
                .bindToEditText(mChatInput)
                .bindToContent(messageView)
                .bindToEmotionButton(emotionBtn)
                .setEmotionLayout(emotionLayout)
                .setFunctionLayout(functionLayout)
                .bindToSendBtn(plusButton)
                .setQuickLayout(quickLayout)
                .bindToQuickBtn(quickBtn)
                .build();
    }

    public BellKeyboard getKeyBoard(){
        return bellKeyboard;
    }

    public EditText getEditView() {
        return mChatInput;
    }

    /**
     * Once true it is never reset here, so disabling is permanent for this view.
     */
    boolean isDisable = false;

    /**
     * INVISIBLE, unlike GONE, keeps the input's space in the layout while it is hidden.
     */
    public void setDisable() {
        isDisable = true;
        mChatInput.setVisibility(View.INVISIBLE);
        sendBtn.setEnabled(false);
        quickBtn.setEnabled(false);
        plusButton.setEnabled(false);
        emotionBtn.setEnabled(false);
    }

    /**
     * Runs the basic init first so the EditText exists before style attributes are applied to it.
     */
    private void init(Context context, AttributeSet attrs) {
        init(context);

        mStyle = CommonChatInputStyle.parse(context, attrs);

        mChatInput.setMaxLines(mStyle.getInputMaxLines());
        mChatInput.setHint(mStyle.getInputHint());

        // Since the text watcher is already attached, a non-empty style text reaches onTextChanged
        // here and can start the send-button animation.
        mChatInput.setText(mStyle.getInputText());
        mChatInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, mStyle.getInputTextSize());
        mChatInput.setTextColor(mStyle.getInputTextColor());
        mChatInput.setHintTextColor(mStyle.getInputHintColor());
        mChatInput.setBackgroundResource(mStyle.getInputEditTextBg());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 删除或者增加字符都会调用该方法，记录当前输入内容
        mInput = s;

        Editable editable = mChatInput.getText();
        int len = editable.length();
        // Over the limit, the just-inserted range is cut out again; e.g. with 1250 characters,
        // pasting 10 at offset 5 gives 1260, so characters 5 to 14 are removed and the cursor
        // moves from 15 to 5.
        if (len > maxLen) {
            int selEndIndex = Selection.getSelectionEnd(editable) - count;
            // 去掉本次新增内容后的字符串
            String str = mInput.subSequence(0, start).toString()
                    + mInput.subSequence(start + count, mInput.length()).toString();
            // This setText re-enters onTextChanged with start 0 and before equal to the old
            // length, so neither animation branch fires in that nested call.
            mChatInput.setText(str);
            editable = mChatInput.getText();
            int newLen = editable.length();
            // Clamps the cursor into the shortened text so setSelection is never handed an index
            // outside it.
            if (selEndIndex > newLen) {
                selEndIndex = editable.length();
            } else if (selEndIndex < 0) {
                selEndIndex = 0;
            }
            //设置新光标所在的位置
            Selection.setSelection(editable, selEndIndex);
            Toast.makeText(mContext, "您输入的文字太多了，无法发送", Toast.LENGTH_SHORT).show();
            return;
        }

        // Fires when text is inserted at offset 0 with nothing replaced, as when typing the first
        // character into an empty box; the second branch fires when an edit leaves the box empty.
        if (mInput.length() >= 1 && start == 0 && before == 0) {
            triggerSendButtonAnimation(plusButton, sendBtn, true);
        } else if (mInput.length() == 0 && before >= 1) {
            triggerSendButtonAnimation(plusButton, sendBtn, false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Only plusButton is scaled: it shrinks to 0.6 over 100 ms, the two buttons swap visibility,
     * then it grows back to 1.0 over 100 ms.
     */
    private void triggerSendButtonAnimation(final ImageView plusButton, final TextView sendButton, final boolean isSend) {
        // 1. 定义分别执行缩小，放大动画
        // 1.1 缩小动画
        // x轴缩小到 0.6倍
        float[] zoomOut = {0.6f};
        ObjectAnimator zoomOutAnimatorX = ObjectAnimator.ofFloat(plusButton, "scaleX", zoomOut);
        // y轴缩小到 0.6 倍
        ObjectAnimator zoomOutAnimatorY = ObjectAnimator.ofFloat(plusButton, "scaleY", zoomOut);

        // 将x和y 轴的动画添加到集合中
        final AnimatorSet zoomOutAnimatorSet = new AnimatorSet();
        zoomOutAnimatorSet.playTogether(zoomOutAnimatorX,zoomOutAnimatorY);
        // 2. 放大动画
        float[] zoomIn = {1.0f};
        ObjectAnimator zoomInAnimatorX = ObjectAnimator.ofFloat(plusButton, "scaleX", zoomIn);
        // y轴
        ObjectAnimator zoomInAnimatorY = ObjectAnimator.ofFloat(plusButton, "scaleY", zoomIn);
        final AnimatorSet zoomInAnimatorSet = new AnimatorSet();
        zoomInAnimatorSet.playTogether(zoomInAnimatorX,zoomInAnimatorY);
        // 3. 动画执行时间
        zoomOutAnimatorSet.setDuration(100);//播放动画的时间
        zoomInAnimatorSet.setDuration(100);//播放动画的时间
        // 3.1 为 动画集合对象 添加 动画监听
        zoomInAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // On API 19 and below the view is re-laid out and redrawn after the grow animation
                // ends.
                if(android.os.Build.VERSION.SDK_INT<=android.os.Build.VERSION_CODES.KITKAT) {
                    requestLayout();
                    invalidate();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // 3.2 为 动画集合对象 添加 缩小 动画监听
        zoomOutAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The swap happens at the end of the shrink, so the change is hidden while the
                // button is small.
                if (isSend) {
                    plusButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    plusButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
                // 缩小动画完毕，执行 放大动画
                zoomInAnimatorSet.start();

            }
            @Override
            public void onAnimationCancel(Animator animation) {

            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });
        // 4. 开始播放动画 缩小 --> 放大 --> 回到原大小
        zoomOutAnimatorSet.start();
    }

    @Override
    public void onEmojiSelected(String key) {

    }

    @Override
    public void onStickerSelected(String category, String name, String path) {
        // Sticker names in the "MTsticker" category are sent as text messages, using the tag
        // looked up by image name with its "[MT" prefix changed to "["; other stickers are sent as
        // image messages from their file path at 60 dp by 60 dp.
        if ("MTsticker".equals(category)) {
            presenter.sendMessage(StickerTextMessageTranslate.getInstance().translate(EmojiManager.getTagByImageName(name).replace("[MT", "[")));

        } else {
            presenter.sendMessage(ImageMessageTranslate.getInstance().translate(path,
                    BellEmotionKit.dip2px(60f), BellEmotionKit.dip2px(60f)));
        }
    }

    @Override
    public void onClick(View v) {
        // Trims before the empty check, so input of only spaces counts as empty.
        String str = mChatInput.getText().toString().trim();
        // 检查编辑框中的文字是否为空
        if (presenter != null&&!TextUtils.isEmpty(str)) {
            presenter.sendMessage(TextMessageTranslate.getInstance().translate(str));
            // Clearing after sending triggers the onTextChanged branch that animates back to the
            // plus button.
            mChatInput.setText("");
        } else {
            showDialog();
        }
    }

    /**
     * 显示提示信息
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("提示");
        builder.setMessage("不能发送空字符");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears any whitespace-only text left in the box.
                mChatInput.setText("");
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public View getEditLayout() {
        return editeLayout;
    }

    public void setQuickDatas(List<QuickReplyDo> datas){
        quickLayout.setDatas(datas);
    }

    /**
     * Returns the function panel height plus the input row height, or 0 unless the panel is
     * VISIBLE and isShown, which also requires every ancestor to be visible.
     */
    public int getFunctionLayoutHeight(){
        if (functionLayout != null && functionLayout.getVisibility() == View.VISIBLE && functionLayout.isShown()){
            return functionLayout.getLayoutHeight() + editeLayout.getHeight();
        }else{
            return 0;
        }

    }
}
