/*
 * Hosts a chat send area made of two stacked containers: an operation container that holds either
 * the text/voice input panel or a menu panel, and an extra container below it that holds a lazily
 * built plugins panel or smileys tab host. Input-panel operations flow through an anonymous
 * listener that first asks the panel switch controller whether to intercept, then opens or closes
 * extras or swaps to the menu. A Controllers bundle, built by ControllerBuilder with defaults for
 * any controller left unset, supplies listeners, data and menu rules. setControllers must run
 * before any operation or menu swap, since those paths read mControllers directly.
 */
package com.sankuai.xm.chatkit.panel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sankuai.xm.chatkit.Config;
import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.panel.controller.DefaultEditController;
import com.sankuai.xm.chatkit.panel.controller.DefaultMenuController;
import com.sankuai.xm.chatkit.panel.controller.DefaultPanelSwitchController;
import com.sankuai.xm.chatkit.panel.controller.DefaultPluginsController;
import com.sankuai.xm.chatkit.panel.controller.DefaultRecordAudioController;
import com.sankuai.xm.chatkit.panel.controller.DefaultSmileysController;
import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.chatkit.util.UiUtils;
import com.sankuai.xm.chatkit.util.ViewUtils;
import com.sankuai.xm.chatkit.widget.MenuLayout;
import com.sankuai.xm.chatkit.widget.SoftMonitorPanelLayout;

public class SendPanel extends LinearLayout {
    /**
     * Instance-level tag put in front of every debug message written by log.
     */
    private final String TAG = SendPanel.class.getSimpleName();

    /**
     * Holds the extra panel; its child count is what isExtraVisible reports, so a non-empty
     * container counts as open.
     */
    private SoftMonitorPanelLayout mExtraContainer;
    /**
     * Holds the input panel or the menu panel; the two switch methods empty it before adding their
     * own view.
     */
    private FrameLayout mOperationContainer;

    /**
     * Built by switchToInput during init and reused for the panel's lifetime, so later methods can
     * use it without creating it.
     */
    private InputPanel mInputPanel;
    private MenuPanel mMenuPanel;
    /**
     * Cached plugins and smileys views; closeExtra drops both so the next open rebuilds them,
     * while switching from one to the other keeps the other cached.
     */
    private PluginsPanel mPluginsPanel;
    private BaseTabHost mSmileysTabHost;

    private Controllers mControllers;

    /**
     * Bound to the main looper; its queued callbacks and messages are cleared on detach.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public SendPanel(Context context) {
        super(context);
        init();
    }

    public SendPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SendPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * True whenever the extra container has any child, whichever panel it is.
     */
    public boolean isExtraVisible() {
        return mExtraContainer.getChildCount() > 0;
    }

    public void closeExtra() {
        closeExtra(true);
    }

    /**
     * Empties the extra container and forgets both cached extra views. With changeState true the
     * input panel is told it is idle, unless it is in voice state, which is left unchanged; the
     * operation handlers pass false.
     */
    public void closeExtra(boolean changeState) {
        log("closeExtra:" + changeState);
        ViewUtils.removeChildrenIfHave(mExtraContainer);
        mPluginsPanel = null;
        mSmileysTabHost = null;
        if (changeState && mInputPanel.getState() != InputPanel.State.VOICE) {
            mInputPanel.notifyStateChanged(InputPanel.State.IDEL);
        }
    }

    /**
     * Disables this layout and forwards the flag and tip text to the input panel.
     */
    public void forbiddenInput(boolean forbidden, String tip) {
        setEnabled(!forbidden);
        if (mInputPanel != null) {
            mInputPanel.forbidden(forbidden, tip);
        }
    }

    /**
     * Clears whatever extra view is showing, builds the plugins panel on first use with the
     * plugins controller as click and long-click listener and as source of the plugin list, then
     * adds it and asks the container to show the panel. The list is read only when the panel is
     * built, so changes to it reach the screen only after closeExtra forces a rebuild.
     */
    public void openPlugins() {
        ViewUtils.removeChildrenIfHave(mExtraContainer);

        if (mPluginsPanel == null) {
            mPluginsPanel = new PluginsPanel(getContext());
            mPluginsPanel.setOnPluginClickListener(mControllers.pluginsController);
            mPluginsPanel.setOnPluginLongClickListener(mControllers.pluginsController);
            mPluginsPanel.setPlugins(mControllers.pluginsController.getPluginList());
        }

        mExtraContainer.addView(mPluginsPanel);
        mExtraContainer.showPanel();
    }

    /**
     * Clears the extra container and shows a smileys tab host, built once and cached. Without a
     * configured custom smiley tab it builds the built-in host; with one, a consumed click leaves
     * no host, so nothing is added and the extra area stays empty, and the listener runs again on
     * the next open because the host is still null.
     */
    public void openSmileys() {
        ViewUtils.removeChildrenIfHave(mExtraContainer);

        if (mSmileysTabHost == null) {
            // No custom smiley tab configured: build the built-in smileys tab host
            if (Config.get().getChatKitSendPanelConfig().getTabHostDetail(TabHostDetail.TabType.SMILEY) == null) {
                mSmileysTabHost = new SmileysTabHost(getContext());
                SmileysTabHost smileysTabHost = (SmileysTabHost) mSmileysTabHost;
                // When the controller auto-binds, smileys go straight into the edit field;
                // otherwise small-smiley picks are routed to the controller instead.
                if (mControllers.smileysController.autoBindEdit()) {
                    smileysTabHost.setBindEditText(mControllers.editController.getEditView().getEditText());
                } else {
                    smileysTabHost.setOnSmallSmileySelectListener(mControllers.smileysController);
                }
                smileysTabHost.setSmallSmileyStyles(mControllers.smileysController.getSmallSmileysStyles());
                smileysTabHost.setSmallSmileyParser(mControllers.smileysController.getSmallSmileysParsers());
                smileysTabHost.setOnBigSmileyClickListener(mControllers.smileysController);
                smileysTabHost.setOnBigSmileyLongClickListener(mControllers.smileysController);
                smileysTabHost.setBigSmileyStyles(mControllers.smileysController.getBigSmileysStyles());
                smileysTabHost.show(mControllers.smileysController.getSmileysList());
            } else {
                // Custom smiley tab: its click listener may consume the click, otherwise it supplies the tab host
                TabHostDetail.OnTabClickListener listener = Config.get().getChatKitSendPanelConfig().getTabHostDetail(TabHostDetail.TabType.SMILEY).getOnTabClickListener();
                if (!listener.onClick()) {
                    mSmileysTabHost = Config.get().getChatKitSendPanelConfig().getTabHostDetail(TabHostDetail.TabType.SMILEY).getNewTabHost(getContext());
                }
                // The custom tab's factory may also return null, so both the binding here and the
                // add below are guarded.
                if (mSmileysTabHost != null && mControllers.smileysController.autoBindEdit()) {
                    mSmileysTabHost.setBindEditText(mControllers.editController.getEditView().getEditText());
                }
            }
        }
        if (mSmileysTabHost != null) {
            mExtraContainer.addView(mSmileysTabHost);
            mExtraContainer.showPanel();
        }
    }

    public FrameLayout getOperationContainer() {
        return mOperationContainer;
    }

    public SoftMonitorPanelLayout getExtraPanelLayout() {
        return mExtraContainer;
    }

    public InputPanel getInputPanel() {
        return mInputPanel;
    }

    public Controllers getControllers() {
        return mControllers;
    }

    /**
     * Installs the controller bundle: attaches the switch controller to this panel, hands the
     * record and edit controllers to the input panel, then subscribes to menu changes. On every
     * menu change, and once now, it swaps to the menu without animation if the menu is valid and
     * marked for default display, and shows the input panel's switch button only when a valid menu
     * exists. For example, a valid menu that is not default-shown leaves the input panel in place
     * with its switch button visible.
     */
    public void setControllers(Controllers controllers) {
        mControllers = controllers;
        mControllers.panelSwitchController.attach(this);
        mInputPanel.setRecordController(mControllers.recordAudioController);
        mInputPanel.setEditController(mControllers.editController);

        mControllers.menuController.setMenuChangedListener(new MenuController.MenuChangedListener() {
            @Override
            public void onMenuChanged(MenuController controller) {
                if (defaultSwitchToMenu()) {
                    switchToMenu(false);
                }
                mInputPanel.setSwitchVisible(canSwitchToMenu());
            }
        });

        if (defaultSwitchToMenu()) {
            switchToMenu(false);
        }

        mInputPanel.setSwitchVisible(canSwitchToMenu());
    }

    /**
     * Inflates the layout into this view, finds both containers and puts the input panel in place
     * without animation or state reset; no controllers exist yet, which is fine because the input
     * listener reads them only when an operation fires.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.xmui_send_panel, this, true);

        mOperationContainer = (FrameLayout) findViewById(R.id.operation_panel);
        mExtraContainer = (SoftMonitorPanelLayout) findViewById(R.id.extra_panel);

        switchToInput(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending main-thread work before destroying the controllers, then lets the
        // superclass finish detaching.
        mHandler.removeCallbacksAndMessages(null);
        mControllers.destroy();
        super.onDetachedFromWindow();
    }

    /**
     * Returns null when the context is not an Activity, and that null is what reaches
     * hideKeyBoard.
     */
    private Activity getActivity() {
        return getContext() instanceof Activity ? (Activity) getContext() : null;
    }

    /**
     * Builds the input panel and its listener on first call, then makes it the only child of the
     * operation container. When manual, the new view slides in, any previous child is given the
     * slide-out animation before being removed, and the input panel is reset to its default state;
     * init passes false so neither happens at startup.
     */
    private void switchToInput(boolean manual) {
        if (mInputPanel == null) {
            mInputPanel = new InputPanel(getContext());
            mInputPanel.setInputPanelListener(new InputPanel.InputPanelListener() {
                @Override
                public void onOperationTrigger(InputPanel.Operation operation) {
                    // Starts at 0, so without a switch controller the panel handles the operation
                    // itself and nothing is notified. For example, a returned 1 skips the switch
                    // below but still notifies the controller, 2 does the reverse, and 3 skips
                    // both.
                    int flag = 0;
                    if (mControllers.panelSwitchController != null) {
                        flag = mControllers.panelSwitchController.onInterceptOperationTrigger(operation);
                    }
                    // bit 1: skip the panel's own handling; bit 2: skip delivery to the switch controller
                    if ((flag & 1) == 0) {
                        switch (operation) {
                        case OPEN_PLUGINS:
                            openPlugins();
                            break;
                        case CLOSE_PLUGINS:
                            closeExtra(false);
                            break;
                        case OPEN_SMILEYS:
                            openSmileys();
                            break;
                        case CLOSE_SMILEYS:
                            closeExtra(false);
                            break;
                        // Switching to the menu hides the keyboard and closes any extra view
                        // first, so neither stays on screen under the menu.
                        case CHANGE_PANEL:
                            UiUtils.hideKeyBoard(getActivity());
                            closeExtra(false);
                            switchToMenu(true);
                            break;
                        case FOCUS_EDIT:
                        case SWITCH_TEXT:
                            // With a device navigation bar the extra view stays open when the edit
                            // field gains focus or text mode is chosen.
                            if (!UiUtils.hasDeviceNavigationBar(getContext())) {
                                closeExtra(false);
                            }
                            break;
                        case SWITCH_VOICE:
                            closeExtra(false);
                            break;
                        case FORBIDDEN:
                            UiUtils.hideKeyBoard(getActivity());
                            closeExtra(false);
                            break;
                        }
                    }
                    if ((flag & 2) == 0 && mControllers.panelSwitchController != null) {
                        mControllers.panelSwitchController.notifyOperationTrigger(operation);
                    }
                }

                @Override
                public void onStateChanged(InputPanel.State newState) {
                    if (mControllers.panelSwitchController != null) {
                        mControllers.panelSwitchController.setState(newState);
                    }
                }
            });
        }

        // Already showing only the input panel: skip re-adding and animating, but a manual call
        // still resets the state below.
        if (mOperationContainer.getChildCount() == 1 && mOperationContainer.getChildAt(0) == mInputPanel) {
            //ignore
        } else {
            if (manual) {
                Animation animIn = AnimationUtils.loadAnimation(getContext(), R.anim.xmui_push_up_in);
                mInputPanel.startAnimation(animIn);

                View old = mOperationContainer.getChildCount() == 1 ? mOperationContainer.getChildAt(0) : null;
                if (old != null) {
                    Animation animOut = AnimationUtils.loadAnimation(getContext(), R.anim.xmui_push_up_out);
                    old.startAnimation(animOut);
                }
            }

            ViewUtils.removeChildrenIfHave(mOperationContainer);
            mOperationContainer.addView(mInputPanel);
        }

        if (manual) {
            mInputPanel.resumeDefaultState();
        }
    }

    /**
     * Ensures the menu panel exists, then refreshes its switch visibility and menu contents from
     * the menu controller on every call, even when it is already showing, which is how
     * onMenuChanged pushes a new menu to the screen. It replaces the operation container's child
     * at a fixed height of 50dp converted to pixels. Unlike switchToInput it resets no input
     * state.
     */
    private void switchToMenu(boolean manual) {
        if (mMenuPanel == null) {
            mMenuPanel = new MenuPanel(getContext());
            mMenuPanel.setMenuPanelListener(new MenuPanel.MenuPanelListener() {
                @Override
                public void onSwitchClicked() {
                    // The menu's switch button returns to the input panel with animation and a
                    // state reset.
                    switchToInput(true);
                }

                public void onMenuItemClicked(MenuLayout.Menu menu, MenuLayout.Menu.MenuItem menuItem) {
                    mControllers.menuController.onMenuItemClicked(menu, menuItem);
                }

                @Override
                public boolean onSubMenuItemClicked(MenuLayout.Menu menu, MenuLayout.Menu.MenuItem menuItem, MenuLayout.Menu.MenuItem subMenuItem) {
                    return mControllers.menuController.onSubMenuItemClicked(menu, menuItem, subMenuItem);
                }
            });
        }

        mMenuPanel.setSwitchVisible(mControllers.menuController.switchEnable());
        mMenuPanel.showMenu(mControllers.menuController.getMenu());

        if (mOperationContainer.getChildCount() == 1 && mOperationContainer.getChildAt(0) == mMenuPanel) {
            //ignore
        } else {
            if (manual) {
                Animation animIn = AnimationUtils.loadAnimation(getContext(), R.anim.xmui_push_up_in);
                mMenuPanel.startAnimation(animIn);

                View old = mOperationContainer.getChildCount() == 1 ? mOperationContainer.getChildAt(0) : null;
                if (old != null) {
                    Animation animOut = AnimationUtils.loadAnimation(getContext(), R.anim.xmui_push_up_out);
                    old.startAnimation(animOut);
                }
            }
            ViewUtils.removeChildrenIfHave(mOperationContainer);
            mOperationContainer.addView(mMenuPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dp2px(getContext(), 50.0F)));
        }
    }

    /**
     * False when the controller has no menu or its menu reports itself invalid.
     */
    private boolean canSwitchToMenu() {
        return mControllers.menuController.getMenu() != null && mControllers.menuController.getMenu().isValid();
    }

    /**
     * Needs a usable menu and the controller's default-show flag; both are checked again on every
     * menu change.
     */
    private boolean defaultSwitchToMenu() {
        return canSwitchToMenu() && mControllers.menuController.defaultShow();
    }

    private void log(String log) {
        UILog.d(TAG + " " + log);
    }

    /**
     * Fixed set of the six controllers the send panel uses; it can only be made through
     * ControllerBuilder because the constructor is private.
     */
    public static class Controllers {
        private Context mContext;

        public final PanelSwitchController panelSwitchController;
        public final RecordAudioController recordAudioController;
        public final EditController editController;
        public final SmileysController smileysController;
        public final PluginsController pluginsController;
        public final MenuController menuController;

        /**
         * Takes each controller from the builder or, when one was left null, creates the matching
         * default with this context. The record-audio and plugins defaults get null as their
         * second argument.
         */
        private Controllers(Context context, ControllerBuilder builder) {
            this.mContext = context;

            if (builder.panelSwitchController != null) {
                panelSwitchController = builder.panelSwitchController;
            } else {
                panelSwitchController = new DefaultPanelSwitchController(mContext);
            }

            if (builder.recordAudioController != null) {
                recordAudioController = builder.recordAudioController;
            } else {
                recordAudioController = new DefaultRecordAudioController(mContext, null);
            }

            if (builder.editController != null) {
                editController = builder.editController;
            } else {
                editController = new DefaultEditController(mContext);
            }

            if (builder.smileysController != null) {
                smileysController = builder.smileysController;
            } else {
                smileysController = new DefaultSmileysController(mContext);
            }

            if (builder.pluginsController != null) {
                pluginsController = builder.pluginsController;
            } else {
                pluginsController = new DefaultPluginsController(mContext, null);
            }

            if (builder.menuController != null) {
                menuController = builder.menuController;
            } else {
                menuController = new DefaultMenuController(mContext);
            }
        }

        /**
         * Calls performDestroy on all six controllers, builder-supplied or default;
         * onDetachedFromWindow invokes it.
         */
        private void destroy() {
            panelSwitchController.performDestroy();
            recordAudioController.performDestroy();
            editController.performDestroy();
            smileysController.performDestroy();
            pluginsController.performDestroy();
            menuController.performDestroy();
        }
    }

    /**
     * Collects optional custom controllers with chainable setters; each getter returns null until
     * its setter has been called.
     */
    public static class ControllerBuilder {
        private Context mContext;

        private PanelSwitchController panelSwitchController;
        private RecordAudioController recordAudioController;
        private EditController editController;
        private SmileysController smileysController;
        private PluginsController pluginsController;
        private MenuController menuController;

        public ControllerBuilder(Context context) {
            this.mContext = context;
        }

        public PanelSwitchController getPanelSwitchController() {
            return panelSwitchController;
        }

        public ControllerBuilder setPanelSwitchController(PanelSwitchController panelSwitchController) {
            this.panelSwitchController = panelSwitchController;
            return this;
        }

        public RecordAudioController getRecordAudioController() {
            return recordAudioController;
        }

        public ControllerBuilder setRecordAudioController(RecordAudioController recordAudioController) {
            this.recordAudioController = recordAudioController;
            return this;
        }

        public EditController getEditController() {
            return editController;
        }

        public ControllerBuilder setEditController(EditController editController) {
            this.editController = editController;
            return this;
        }

        public SmileysController getSmileysController() {
            return smileysController;
        }

        public ControllerBuilder setSmileysController(SmileysController smileysController) {
            this.smileysController = smileysController;
            return this;
        }

        public PluginsController getPluginsController() {
            return pluginsController;
        }

        public ControllerBuilder setPluginsController(PluginsController pluginsController) {
            this.pluginsController = pluginsController;
            return this;
        }

        public MenuController getMenuController() {
            return menuController;
        }

        public ControllerBuilder setMenuController(MenuController menuController) {
            this.menuController = menuController;
            return this;
        }

        /**
         * Each call builds a new Controllers: supplied controllers are shared between the results,
         * while any defaults are created fresh each time.
         */
        public Controllers createControllers() {
            return new Controllers(mContext, this);
        }
    }

}
