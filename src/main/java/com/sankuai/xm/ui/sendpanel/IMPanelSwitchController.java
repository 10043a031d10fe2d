/*
 * Drives the chat input panel: its height, the reaction to each panel operation, and sending typed
 * text. The constructor sets a 210 dp minimum and default height and restores the last height
 * saved in preferences. It registers itself both as the superclass callback and as an
 * application-wide activity lifecycle listener, which onDestroy removes. onPanelOperationTrigger
 * sends on SEND, offers quick picture sending when plugins open, and otherwise scrolls the message
 * list to the bottom. Text goes to the SessionFragment in R.id.list; a text the fragment rejects
 * with 10002 is written to a cache file and sent as a file message instead.
 */
package com.sankuai.xm.ui.sendpanel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.Toast;

import com.sankuai.xm.base.ElephantSharedPreference;
import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.chatkit.panel.InputPanel;
import com.sankuai.xm.chatkit.panel.controller.AdjustHeightPanelSwitchController;
import com.sankuai.xm.chatkit.util.UiUtils;
import com.sankuai.xm.chatkit.widget.SoftMonitorLayout;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.processors.SmileyParser;
import com.sankuai.xm.ui.sendpanel.plugins.PluginsManager;
import com.sankuai.xm.ui.session.SessionActivity;
import com.sankuai.xm.ui.session.SessionFragment;
import com.sankuai.xm.ui.util.FileMimeType;
import com.sankuai.xm.ui.util.IMKitMessageUtils;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Panel切换器实现类
 */
public class IMPanelSwitchController extends AdjustHeightPanelSwitchController implements AdjustHeightPanelSwitchController.Callback, Application.ActivityLifecycleCallbacks {

    private static final String TAG = "DxPanelSwitchController";
    private static final String INPUT_HEIGHT = "input_height";

    /**
     * Computed once from 210 dp in the constructor, so its pixel value depends on screen density.
     */
    private final int DEFAULT_HEIGHT;

    private SessionActivity mActivity;

    private Pattern mLinkTextPattern;

    private PictureQuickSendManager mPictureQuickSendManager;

    /**
     * Character limits for the description (200) and the file-name prefix (10) of a long text sent
     * as a file. describeSize and nameSize start at these values, are reset before each such send,
     * and are then lowered by process and the smiley parser.
     */
    int LONG_TEXT_SHOW_SIZE = 200;
    int LONG_TEXT_NAME_SIZE = 10;

    int describeSize = LONG_TEXT_SHOW_SIZE;
    int nameSize = LONG_TEXT_NAME_SIZE;

    private short channel = 0;

    public IMPanelSwitchController(short channel, SessionActivity activity, SoftMonitorLayout monitorLayout) {
        super(activity);
        mActivity = activity;
        this.channel = channel;
        DEFAULT_HEIGHT = UiUtils.dp2px(getContext(), 210);

        // Matches "[title|target]" where neither part contains '[', '|' or ']'; process keeps only
        // the title, so "[Docs|page]" becomes "Docs".
        mLinkTextPattern = Pattern.compile("\\[[^\\[|\\]]+\\|[^\\[|\\]]+\\]");

        mPictureQuickSendManager = new PictureQuickSendManager(activity);
        bindSoftMonitorLayout(monitorLayout);
        setMinHeight(DEFAULT_HEIGHT);
        /** 设置缺省输入窗口高度，不保存高度**/
        setDefaultHeight(DEFAULT_HEIGHT);
        /** 读取上次保存的输入窗口高度 **/
        setInputHeight(getInputHeight());
        setCallback(this);

        ((Application) mActivity.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((Application) mActivity.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onGetInputHeiht(AdjustHeightPanelSwitchController adjustHeightPanelSwitchController, int inputHeiht) {
        /** 保存输入窗口高度 **/
        saveInputHeight(inputHeiht);

    }

    @Override
    public void onPanelStateChanged(AdjustHeightPanelSwitchController controller, InputPanel.State newState) {

    }

    @Override
    public void onPanelOperationTrigger(AdjustHeightPanelSwitchController adjustHeightPanelSwitchController, InputPanel.Operation operation) {
        switch (operation) {
            case SEND:
                sendMessage();
                break;
            case OPEN_SMILEYS:
            case CLOSE_SMILEYS:
                setMessageListScrollBottom();
                break;
            case SWITCH_VOICE:
                setMessageListScrollBottom();
                break;
            case OPEN_PLUGINS:
                if (supportQuickSendPicture()) {
                    mPictureQuickSendManager.showWindowIfNeed(getSendPanel());
                }
                setMessageListScrollBottom();
                break;
            case CLOSE_PLUGINS:
            case SWITCH_TEXT:
            case FOCUS_EDIT:
                setMessageListScrollBottom();
                break;
            default:
                break;
        }
    }

    private int getInputHeight() {
        // Falls back to the default height when none has been saved yet.
        return ElephantSharedPreference.getInstance().getInt(INPUT_HEIGHT, DEFAULT_HEIGHT);
    }

    private void saveInputHeight(int inputHeight) {
        ElephantSharedPreference.getInstance().edit().putInt(INPUT_HEIGHT, inputHeight).apply();
    }

    private void sendMessage() {
        final InputPanel.EditView editView = getSendPanel().getInputPanel().getEditView();
        final String message = editView.getText().toString();
        // Whitespace is stripped only for the emptiness test; the original message, spaces
        // included, is what gets sent.
        String msgNoBlank = message.replaceAll("\\s", "");
        if (TextUtils.isEmpty(msgNoBlank)) {
            Toast.makeText(mActivity, R.string.tips_empty_message, Toast.LENGTH_LONG).show();
            // Clears whitespace-only input so it is not left in the box.
            editView.setText(null);
        } else {
            IMMessage textMessage = IMKitMessageUtils.createTextMessage(message);
            SessionFragment sessionFragment = (SessionFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.list);
            if (sessionFragment != null) {
                final int error = sessionFragment.sendMessage(textMessage, false);
                // Only 0 clears the input here; for 10002 the text goes out as a file, and any
                // other code leaves the text in the box untouched.
                if (error == 10002) {
                    /** 超过单条最大长度限制，则转文本消息 **/
                    Toast.makeText(mActivity, "消息过长，已转为文本文件发送", Toast.LENGTH_LONG).show();
                    sendTextAsFile(message, editView);
                    sessionFragment.showErrorNotify(error);
                } else if (error == 0) {
                    editView.setText(null);
                }
            }
        }
    }

    private void setMessageListScrollBottom() {
        if (mActivity != null) {
            SessionFragment sessionFragment = mActivity.getSessionFragment();
            if (sessionFragment != null) {
                sessionFragment.setListViewSelectionLast();
            }
        }
    }

    private void sendTextAsFile(String message, final InputPanel.EditView editView) {
        if (message != null) {
            // Takes the first 250 characters of the trimmed message as the raw description.
            CharSequence descriptionString = message.trim().substring(0, 250);
            // Reset because process and the smiley parser lower these fields, which would
            // otherwise carry over from an earlier send.
            describeSize = LONG_TEXT_SHOW_SIZE;
            nameSize = LONG_TEXT_NAME_SIZE;
            descriptionString = process(descriptionString);
            final SmileyParser smileyParser = SmileyParser.getInstance(mActivity);
            // The parser's return value becomes the new limit, which then truncates the
            // description; the name limit is derived the same way from the first 20 characters.
            describeSize = smileyParser.addSmileySpans(descriptionString, describeSize);
            if (descriptionString.length() > describeSize) {
                descriptionString = descriptionString.subSequence(0, describeSize);
            }
            nameSize = smileyParser.addSmileySpans(descriptionString.subSequence(0, 20), nameSize);
            // The file is named after the trimmed message's hash, so two identical messages map
            // to the same file name.
            File textFile = new File(mActivity.getCacheDir(), message.trim().hashCode() + ".txt");
            FileUtils.writeFile(textFile, message.trim(), false);
            JSONObject jo = new JSONObject();
            try {
                jo.put("style", "text");
                // Records how many characters of the full message lie beyond the description; for
                // example, a 1000-character message with describeSize 200 gives 800.
                jo.put("length", message.length() - describeSize);
                jo.put("description", descriptionString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The display name is the first nameSize characters of the description plus ".txt";
            // the MIME type is taken from the file path via FileMimeType.
            IMMessage fileMessage = IMKitMessageUtils.createFileMessage(textFile.getPath(), descriptionString.subSequence(0, nameSize) + ".txt", FileMimeType.getMIMEType(textFile.getPath()));
            fileMessage.setExtension(jo.toString());
            SessionFragment sessionFragment = (SessionFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.list);
            if (sessionFragment != null) {
                int error = sessionFragment.sendMessage(fileMessage, false);
                if (error == 0) {
                    // The input is cleared only when the file message is accepted.
                    editView.setText(null);
                }
            }
        }
    }

    /**
     * Replaces each link token with its title. offset holds the total number of characters removed
     * so far, because matcher positions refer to the original text while the replacements shrink
     * processed. Example: in "ab[Hi|url]cd[Yo|x]" the first match spans 2–10 and becomes "Hi", so
     * offset grows by 6 and the second match at 12–18 maps to 6–12. A token that starts at or
     * before position 200 (or 10) and ends past it pulls describeSize (or nameSize) back to its
     * start, so the cut does not fall inside the token.
     */
    private CharSequence process(CharSequence text) {
        SpannableStringBuilder processed = new SpannableStringBuilder(text);
        Matcher matcher = mLinkTextPattern.matcher(text);
        int start = 0;
        int end = 0;
        int offset = 0;
        while (matcher.find()) {
            start = matcher.start() - offset;
            end = matcher.end() - offset;
            String linkText = matcher.group().trim();
            String title;
            int sepratorIndex = linkText.indexOf('|');

            title = linkText.substring(1, sepratorIndex);

            int titleLength = title.length();

            processed.replace(start, end, title);
            offset += end - start - titleLength;
            if (start <= LONG_TEXT_SHOW_SIZE && end > LONG_TEXT_SHOW_SIZE) {
                describeSize = start;
            }
            if (start <= LONG_TEXT_NAME_SIZE && end > LONG_TEXT_NAME_SIZE) {
                nameSize = start;
            }

        }
        return processed;
    }

    private boolean supportQuickSendPicture() {
        // True only when the channel's plugin types include type 5; a null list counts as
        // unsupported.
        List<Integer> pluginList = PluginsManager.getInstance(mActivity).getPluginTypes(channel);
        if (pluginList != null)
            return pluginList.contains(5);
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Lifecycle callbacks arrive for every activity in the application, so only this
        // controller's own activity triggers the check.
        if (mActivity == activity) {
            mPictureQuickSendManager.checkState();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
