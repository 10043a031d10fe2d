/*
 * Chat input bar that keeps one State value and moves between text, voice, plugins, smileys, idle
 * and forbidden modes. Clicks and the public methods call notifyOperationTrigger first. That call
 * changes visibility, focus and the keyboard, then reports the Operation. Where the mode changes,
 * notifyStateChanged follows; it updates icon levels and reports the new State, but only if it
 * differs. The nested EditView and RecordView wrap the text field and the voice record label and
 * are handed to external controllers. Config decides the initial state, the smiley icon, and which
 * of the plugins, smileys and send buttons appear as text is typed.
 */
package com.sankuai.xm.chatkit.panel;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.Config;
import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.util.UiUtils;

public class InputPanel extends LinearLayout {

    // Input State
    private State mState = State.IDEL;

    /**
     * Looked up by id in init. switchIcon sets image level 1 on the plugins button for PLUGINS, on
     * the smileys button for SMILEYS and on the mode button for VOICE.
     */
    private ImageView mOpenPluginsBtn;
    private ImageView mOpenSmileysBtn;
    private ImageView mChangeModeBtn;
    private ImageView mSwitchBtn;
    private TextView mForbiddenTv;
    /**
     * mInputPanelLl holds the normal input row and mInputPanelForbiddenFl the forbidden notice;
     * notifyOperationTrigger swaps between them.
     */
    private LinearLayout mInputPanelLl;
    private FrameLayout mInputPanelForbiddenFl;
    private Button mSendBtn;

    /**
     * Wrappers created in init around the record tips label and the edit field; controllers attach
     * to them through setRecordController and setEditController.
     */
    private RecordView mRecordView;
    private EditView mEditView;

    /**
     * Optional; when null, operations and state changes still update the views but are not
     * reported.
     */
    private InputPanelListener mInputPanelListener;

    public InputPanel(Context context) {
        super(context);
        init();
    }

    public InputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InputPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setInputPanelListener(InputPanelListener inputPanelListener) {
        this.mInputPanelListener = inputPanelListener;
    }

    /**
     * Shows or hides the switch button and its separator together.
     */
    public void setSwitchVisible(boolean isVisible) {
        mSwitchBtn.setVisibility(isVisible ? VISIBLE : GONE);
        findViewById(R.id.text_to_menu_separator).setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * Ignores a repeated state: icons and the listener change only when the state differs, so
     * calling it twice with TEXT reports once.
     */
    public void notifyStateChanged(final State state) {
        if (mState != state) {
            mState = state;
            switchIcon(state);
            if (mInputPanelListener != null) {
                mInputPanelListener.onStateChanged(state);
            }
        }
    }

    /**
     * Hands this panel's RecordView to the controller, which must be non-null.
     */
    public void setRecordController(RecordAudioController recordAudioController) {
        recordAudioController.attach(mRecordView);
    }

    public void setEditController(EditController editController) {
        editController.attach(mEditView);
    }

    /**
     * Returns to text entry: the input row is shown, the edit field is focused with the keyboard,
     * and then the state becomes TEXT.
     */
    public void resumeDefaultState() {
        notifyOperationTrigger(Operation.SWITCH_TEXT);
        notifyStateChanged(State.TEXT);
    }

    /**
     * Applies the configured initial state through the same operation-then-state pair that a
     * button click uses; any other configured value leaves the current state unchanged.
     */
    public void initState() {
        switch (Config.get().getChatKitSendPanelConfig().getInitialState()) {
            case PLUGINS: {
                notifyOperationTrigger(Operation.OPEN_PLUGINS);
                notifyStateChanged(State.PLUGINS);
                break;
            }
            case VOICE: {
                notifyOperationTrigger(Operation.SWITCH_VOICE);
                notifyStateChanged(State.VOICE);
                break;
            }
            case SMILEYS: {
                notifyOperationTrigger(Operation.OPEN_SMILEYS);
                notifyStateChanged(State.SMILEYS);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * The notice text is updated on every call. The mode changes only when the flag disagrees with
     * the current state, and lifting a forbid lands in TEXT rather than in the state held before.
     */
    public void forbidden(boolean isForbidden, String text) {
        mForbiddenTv.setText(text);
        if (isForbidden && mState != State.FORBIDDEN) {
            notifyOperationTrigger(Operation.FORBIDDEN);
            notifyStateChanged(State.FORBIDDEN);
        } else if (!isForbidden && mState == State.FORBIDDEN) {
            notifyOperationTrigger(Operation.SWITCH_TEXT);
            notifyStateChanged(State.TEXT);
        }
    }

    public State getState() {
        return mState;
    }

    /**
     * Runs from every constructor. The click handlers reach mInputPanelLl, mInputPanelForbiddenFl
     * and mRecordView, which are assigned further down, so those assignments must stay inside
     * init.
     */
    private void init() {
        setMinimumHeight(UiUtils.dp2px(getContext(), 50.0F));
        setOrientation(LinearLayout.VERTICAL);

        final LayoutInflater inflater = LayoutInflater.from(getContext());

            inflater.inflate(R.layout.xmui_input_panel_layout_reverse, this, true);

        mSwitchBtn = (ImageView) findViewById(R.id.text_to_menu_switcher);
        mSwitchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The operation is reported from any state, but only TEXT, PLUGINS and SMILEYS
                // drop to IDEL; VOICE and FORBIDDEN keep their state.
                notifyOperationTrigger(Operation.CHANGE_PANEL);
                if (mState == State.TEXT || mState == State.PLUGINS || mState == State.SMILEYS) {
                    notifyStateChanged(State.IDEL);
                }
            }
        });

        mOpenPluginsBtn = (ImageView) findViewById(R.id.open_plugins);
        mOpenPluginsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles: a second tap while plugins are open goes back to text with the
                // keyboard.
                if (mState == State.PLUGINS) {
                    notifyOperationTrigger(Operation.SWITCH_TEXT);
                    notifyStateChanged(State.TEXT);
                } else {
                    notifyOperationTrigger(Operation.OPEN_PLUGINS);
                    notifyStateChanged(State.PLUGINS);
                }
            }
        });

        mOpenSmileysBtn = (ImageView) findViewById(R.id.open_smiley);
        // Uses the configured smiley tab icon when a SMILEY tab detail exists; otherwise the
        // layout's icon stays.
        if (Config.get().getChatKitSendPanelConfig().getTabHostDetail(TabHostDetail.TabType.SMILEY) != null) {
            mOpenSmileysBtn.setImageResource(Config.get().getChatKitSendPanelConfig().getTabHostDetail(TabHostDetail.TabType.SMILEY).getTabIconResourceId());
        }
        mOpenSmileysBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the plugins button, here between SMILEYS and TEXT.
                if (mState == State.SMILEYS) {
                    notifyOperationTrigger(Operation.SWITCH_TEXT);
                    notifyStateChanged(State.TEXT);
                } else {
                    notifyOperationTrigger(Operation.OPEN_SMILEYS);
                    notifyStateChanged(State.SMILEYS);
                }
            }
        });

        mSendBtn = (Button) findViewById(R.id.send);
        mSendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the operation is reported; no state change happens here, and the panel does
                // not clear the text itself.
                notifyOperationTrigger(Operation.SEND);
            }
        });

        mChangeModeBtn = (ImageView) findViewById(R.id.change_input_mode);
        mChangeModeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between VOICE and TEXT; entering voice clears the typed text in
                // notifyOperationTrigger.
                if (mState == State.VOICE) {
                    notifyOperationTrigger(Operation.SWITCH_TEXT);
                    notifyStateChanged(State.TEXT);
                } else {
                    notifyOperationTrigger(Operation.SWITCH_VOICE);
                    notifyStateChanged(State.VOICE);
                }
            }
        });

        // The EditView constructor installs the tap handler that switches to TEXT.
        mEditView = new EditView(this, (EditText) findViewById(R.id.edit));
        mEditView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Empty text hides send and brings back the buttons it displaced. Non-empty text shows
            // send in place of plugins under PSEV, or in place of smileys under SEV. The
            // visibility guards turn further edits on the same side into no-ops.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    if (mSendBtn.getVisibility() != GONE) {
                        mSendBtn.setVisibility(GONE);
                        if (Config.get().getChatKitSendPanelConfig().getInputPanelStyle() == InputPanelStyle.PSEV) {
                            mOpenSmileysBtn.setVisibility(VISIBLE);
                            mOpenPluginsBtn.setVisibility(VISIBLE);
                        } else if (Config.get().getChatKitSendPanelConfig().getInputPanelStyle() == InputPanelStyle.SEV) {
                            mOpenSmileysBtn.setVisibility(VISIBLE);
                        }

                    }
                } else {
                    if (mSendBtn.getVisibility() != VISIBLE) {
                        mSendBtn.setVisibility(VISIBLE);
                        if (Config.get().getChatKitSendPanelConfig().getInputPanelStyle() == InputPanelStyle.PSEV) {
                            mOpenSmileysBtn.setVisibility(VISIBLE);
                            mOpenPluginsBtn.setVisibility(GONE);
                        } else if (Config.get().getChatKitSendPanelConfig().getInputPanelStyle() == InputPanelStyle.SEV) {
                            mOpenSmileysBtn.setVisibility(GONE);
                        }
                    }
                }
            }
        });

        // Starting visibility of the plugins button for the configured style; under any other
        // style the layout's setting stays.
        if (Config.get().getChatKitSendPanelConfig().getInputPanelStyle() == InputPanelStyle.PSEV) {
            mOpenPluginsBtn.setVisibility(VISIBLE);
        } else if (Config.get().getChatKitSendPanelConfig().getInputPanelStyle() == InputPanelStyle.SEV) {
            mOpenPluginsBtn.setVisibility(GONE);
        }
        mForbiddenTv = (TextView) findViewById(R.id.input_panel_forbidden_tv);
        mInputPanelLl = (LinearLayout) findViewById(R.id.input_panel);
        mInputPanelForbiddenFl = (FrameLayout) findViewById(R.id.input_panel_forbidden);

        mRecordView = new RecordView(this, (TextView) findViewById(R.id.tips));

        // Starting look: text-mode icon, record label hidden, edit area shown.
        mChangeModeBtn.setImageLevel(0);
        mRecordView.setVisible(false);
        mEditView.setVisible(true);
    }

    public EditView getEditView() {
        return mEditView;
    }

    public RecordView getRecordView() {
        return mRecordView;
    }

    /**
     * Applies the view changes for one operation, then reports it to the listener if one is set.
     * Callers invoke it before notifyStateChanged, so the listener sees onOperationTrigger before
     * onStateChanged.
     */
    private void notifyOperationTrigger(final Operation operation) {

        // Any operation other than FORBIDDEN first brings back the input row and hides the
        // forbidden notice; this is how leaving the forbidden state restores normal input.
        if (operation != Operation.FORBIDDEN && mInputPanelLl.getVisibility() != VISIBLE) {
            mInputPanelLl.setVisibility(VISIBLE);
            mInputPanelForbiddenFl.setVisibility(GONE);
        }

        switch (operation) {
            case OPEN_PLUGINS:
            // Plugins and smileys keep the edit area shown and focused, but hide the keyboard.
            case OPEN_SMILEYS: {
                mRecordView.setVisible(false);
                mEditView.setVisible(true);
                mEditView.getEditText().requestFocus();

                UiUtils.hideKeyBoard(getActivity());
                break;
            }
            case SWITCH_TEXT:
            // Text entry and a tap on the field show the edit area and open the keyboard on it.
            case FOCUS_EDIT: {
                mRecordView.setVisible(false);
                mEditView.setVisible(true);
                mEditView.getEditText().requestFocus();

                UiUtils.showKeyBoard(getActivity(), mEditView.getEditText(), 0);
                break;
            }

            // Restores the same buttons the watcher shows for empty text. Because send is now
            // GONE, a later clearing of the text skips the watcher's empty branch.
            case SEND:
                mSendBtn.setVisibility(GONE);
                if (Config.get().getChatKitSendPanelConfig().getInputPanelStyle() == InputPanelStyle.PSEV) {
                    mOpenPluginsBtn.setVisibility(VISIBLE);
                } else if (Config.get().getChatKitSendPanelConfig().getInputPanelStyle() == InputPanelStyle.SEV) {
                    mOpenSmileysBtn.setVisibility(VISIBLE);
                }
                break;
            // Swaps the input row for the forbidden notice; the guard above skips this case, so
            // the row stays hidden.
            case FORBIDDEN:
                mInputPanelLl.setVisibility(GONE);
                mInputPanelForbiddenFl.setVisibility(VISIBLE);
                break;
            // Hides the keyboard, swaps the edit area for the record label and clears the text;
            // clearing runs the text watcher, which hides send again.
            case SWITCH_VOICE: {
                UiUtils.hideKeyBoard(getActivity());
                mEditView.setVisible(false);
                mRecordView.setVisible(true);
                mEditView.setText(null);
                break;
            }
            default:
                break;
        }
        if (mInputPanelListener != null) {
            mInputPanelListener.onOperationTrigger(operation);
        }
    }

    /**
     * Level 1 goes only to the button matching the active mode, and all others get 0. IDEL and
     * FORBIDDEN leave the mode button's level as it was.
     */
    private void switchIcon(final State state) {
        switch (state) {
            case TEXT:
                mChangeModeBtn.setImageLevel(0);
                mOpenPluginsBtn.setImageLevel(0);
                mOpenSmileysBtn.setImageLevel(0);
                break;
            case IDEL:
            case FORBIDDEN:
                mOpenPluginsBtn.setImageLevel(0);
                mOpenSmileysBtn.setImageLevel(0);
                break;
            case PLUGINS:
                mChangeModeBtn.setImageLevel(0);
                mOpenPluginsBtn.setImageLevel(1);
                mOpenSmileysBtn.setImageLevel(0);
                break;
            case VOICE:
                mChangeModeBtn.setImageLevel(1);
                mOpenPluginsBtn.setImageLevel(0);
                mOpenSmileysBtn.setImageLevel(0);
                break;
            case SMILEYS:
                mChangeModeBtn.setImageLevel(0);
                mOpenPluginsBtn.setImageLevel(0);
                mOpenSmileysBtn.setImageLevel(1);
                break;
            default:
                break;
        }
    }

    /**
     * Returns null when the context is not itself an Activity; that value is passed on to the
     * keyboard helpers.
     */
    private Activity getActivity() {
        return getContext() instanceof Activity ? (Activity) getContext() : null;
    }

    /**
     * Wraps the panel's EditText; only InputPanel creates one, since the constructor is private.
     */
    public static class EditView {

        private EditText mEditText;

        private InputPanel mPanel;

        /**
         * The default tap handler is a field initializer, which runs before this body, so it is
         * already set when assigned here.
         */
        private EditView(final InputPanel panel, final EditText editText) {
            mEditText = editText;
            mPanel = panel;
            mEditText.setOnClickListener(mEditClickListener);
        }

        /**
         * Tapping the field reports FOCUS_EDIT and enters TEXT.
         */
        private View.OnClickListener mEditClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPanel.notifyOperationTrigger(Operation.FOCUS_EDIT);
                mPanel.notifyStateChanged(State.TEXT);
            }
        };

        public EditText getEditText() {
            return mEditText;
        }

        public InputPanel getPanel() {
            return mPanel;
        }

        /**
         * Toggles the whole input_area container in the panel, not just the EditText.
         */
        public void setVisible(boolean isVisible) {
            mPanel.findViewById(R.id.input_area).setVisibility(isVisible ? VISIBLE : GONE);
        }

        /**
         * Chains the caller's listener after the built-in one so the state switch still happens.
         * null keeps the current handler, and a later call replaces the previous caller's
         * listener.
         */
        public void setEditClickListener(View.OnClickListener listener) {
            if (listener != null) {
                mEditText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mEditClickListener.onClick(v);
                        listener.onClick(v);
                    }
                });
            }
        }

        /**
         * Replaces the current selection, or inserts at the cursor when start equals end. min and
         * max order the bounds because a selection dragged backwards has start after end; for
         * example, start 5 and end 2 replace the range 2 to 5.
         */
        public void insertText(final CharSequence text) {
            final int selectionStart = mEditText.getSelectionStart();
            final int selectionEnd = mEditText.getSelectionEnd();
            mEditText.getText().replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd),
                    text, 0, text.length());
        }

        /**
         * Appends, then moves the cursor to the end.
         */
        public void appendText(final CharSequence text) {
            mEditText.append(text);
            mEditText.setSelection(mEditText.getText().length());
        }

        /**
         * Sends only a key-down; the EditText deletes as for a hardware delete key, acting on the
         * selection or on the character before the cursor.
         */
        public void backspace() {
            mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }

        public CharSequence getText() {
            return mEditText.getText();
        }

        /**
         * null clears the field; the cursor is then put at the end of whatever text the field
         * holds.
         */
        public void setText(CharSequence text) {
            mEditText.setText(text);
            mEditText.setSelection(mEditText.getText().length());
        }
    }

    /**
     * Wraps the voice record label; visibility and selection changes go to an optional listener
     * only when they actually change.
     */
    public static class RecordView {

        private TextView mRecordView;

        private InputPanel mPanel;

        private RecordViewListener mListener;

        private RecordView(final InputPanel panel, final TextView recordTextView) {
            mRecordView = recordTextView;
            mPanel = panel;
        }

        public void setListener(RecordViewListener listener) {
            mListener = listener;
        }

        public TextView getRecordLayout() {
            return mRecordView;
        }

        public InputPanel getPanel() {
            return mPanel;
        }

        public boolean isVisible() {
            return mRecordView.getVisibility() == View.VISIBLE;
        }

        public void setVisible(boolean isVisible) {
            final int visibility = isVisible ? View.VISIBLE : View.GONE;
            if (visibility != mRecordView.getVisibility()) {
                mRecordView.setVisibility(visibility);
                if (mListener != null) {
                    mListener.onVisibilityChanged(isVisible);
                }
            }
        }

        public boolean isSelected() {
            return mRecordView.isSelected();
        }

        /**
         * Selected shows the cancel text on the label, and unselected shows the record prompt.
         */
        public void setSelected(boolean isSelected) {
            if (isSelected != isSelected()) {

                mRecordView.setSelected(isSelected);
                mRecordView.setText(isSelected ? R.string.xmui_voice_record_btn_cancel : R.string.xmui_chat_voice_record_btn_text);
                if (mListener != null) {
                    mListener.onSelected(isSelected);
                }
            }
        }

        public interface RecordViewListener {
            void onVisibilityChanged(boolean isVisible);

            void onSelected(boolean isSelected);
        }
    }

    public interface InputPanelListener {
        void onOperationTrigger(Operation operation);

        void onStateChanged(State state);
    }

    /**
     * IDEL is the initial state and the one the switch button falls back to.
     */
    public enum State {
        IDEL,
        TEXT,
        VOICE,
        PLUGINS,
        SMILEYS,
        FORBIDDEN
    }

    public enum Operation {
        SEND,
        OPEN_PLUGINS,
        CLOSE_PLUGINS,
        SWITCH_VOICE,
        SWITCH_TEXT,
        CHANGE_PANEL,
        FOCUS_EDIT,
        OPEN_SMILEYS,
        CLOSE_SMILEYS,
        FORBIDDEN
    }
}
