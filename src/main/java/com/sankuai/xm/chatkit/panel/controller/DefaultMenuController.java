package com.sankuai.xm.chatkit.panel.controller;

import android.content.Context;

import com.sankuai.xm.chatkit.panel.MenuController;
import com.sankuai.xm.chatkit.widget.MenuLayout;

/**
 * Default menu controller: holds the menu and passes clicks to the Callback.
 */
public class DefaultMenuController extends MenuController {
    private boolean mDefaultShow;
    private boolean mSwitchEnable;
    private MenuLayout.Menu mMenu;
    private Callback mCallback;

    public interface Callback {
        void onMenuItemClicked(DefaultMenuController controller, MenuLayout.Menu.MenuItem item);

        /**
         * @return whether the click is consumed; if not, the submenu closes
         */
        boolean onSubMenuItemClicked(DefaultMenuController controller, MenuLayout.Menu.MenuItem parentItem, MenuLayout.Menu.MenuItem subItem);
    }

    /**
     * No menu.
     */
    public DefaultMenuController(Context context) {
        this(context, false, false, null);
    }

    /**
     * @param defaultShow  whether a menu, once there, is shown instead of the input panel
     * @param switchEnable whether the menu can switch back to the input panel
     * @param menu         the menu, or null
     */
    public DefaultMenuController(Context context, boolean defaultShow, boolean switchEnable, MenuLayout.Menu menu) {
        super(context);
        mDefaultShow = defaultShow;
        mSwitchEnable = switchEnable;
        mMenu = menu;
    }

    public DefaultMenuController setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    /**
     * Replaces the menu and tells the send panel.
     */
    public void changeMenu(MenuLayout.Menu menu) {
        mMenu = menu;
        notifyMenuChanged();
    }

    @Override
    public MenuLayout.Menu getMenu() {
        return mMenu;
    }

    @Override
    public boolean defaultShow() {
        return mDefaultShow;
    }

    @Override
    public boolean switchEnable() {
        return mSwitchEnable;
    }

    @Override
    public void onMenuItemClicked(MenuLayout.Menu menu, MenuLayout.Menu.MenuItem menuItem) {
        if (mCallback != null) {
            mCallback.onMenuItemClicked(this, menuItem);
        }
    }

    @Override
    public boolean onSubMenuItemClicked(MenuLayout.Menu menu, MenuLayout.Menu.MenuItem menuItem, MenuLayout.Menu.MenuItem subMenuItem) {
        return mCallback != null && mCallback.onSubMenuItemClicked(this, menuItem, subMenuItem);
    }
}
