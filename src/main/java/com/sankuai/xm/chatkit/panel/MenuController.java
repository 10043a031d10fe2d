package com.sankuai.xm.chatkit.panel;

import android.content.Context;

import com.sankuai.xm.chatkit.widget.MenuLayout;

/**
 * Base of the menu controllers
 */
public abstract class MenuController extends Controller implements MenuLayout.OnMenuItemClickListener {

    private MenuChangedListener mMenuChangedListener;

    public interface MenuChangedListener {
        void onMenuChanged(MenuController controller);
    }

    public MenuController(Context context) {
        super(context);
    }

    public void setMenuChangedListener(MenuChangedListener listener) {
        mMenuChangedListener = listener;
    }

    /**
     * Tells the send panel that the menu changed, so it shows it again.
     */
    protected void notifyMenuChanged() {
        if (mMenuChangedListener != null) {
            mMenuChangedListener.onMenuChanged(this);
        }
    }

    /**
     * The current menu; null for none.
     */
    public abstract MenuLayout.Menu getMenu();

    /**
     * Whether the menu is shown instead of the input panel at first.
     */
    public abstract boolean defaultShow();

    /**
     * Whether the menu shows the button that switches back to the input panel.
     */
    public abstract boolean switchEnable();
}
