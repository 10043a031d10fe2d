/*
 * A horizontal white bar that inflates its own layout, which holds a switch button, a divider and
 * a MenuLayout, and sends user actions to one MenuPanelListener. setMenuPanelListener keeps the
 * listener for switch clicks and also hands it to the menu for item clicks, so one object handles
 * both. Every constructor runs init, so the child views exist before any public method is called.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.widget.MenuLayout;

public class MenuPanel extends LinearLayout {
    private ImageView mSwitchBtn; //菜单与文本输入切换按钮
    private MenuLayout mMenuLayout; //菜单
    private MenuPanelListener mMenuPanelListener;

    /**
     * Because it extends the menu's item-click listener, one implementation receives both the
     * switch click and the menu item clicks.
     */
    public interface MenuPanelListener extends MenuLayout.OnMenuItemClickListener {
        void onSwitchClicked();
    }

    public MenuPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuPanel(Context context) {
        super(context);
        init();
    }

    public MenuPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setMenuPanelListener(MenuPanelListener listener) {
        mMenuPanelListener = listener;
        // Passing null clears both the switch callback and the menu item callback.
        mMenuLayout.setOnMenuItemClickListener(listener);
    }

    public void setSwitchVisible(boolean visible) {
        mSwitchBtn.setVisibility(visible ? VISIBLE : GONE);
        // The divider is hidden or shown together with the switch, so no separator is left beside
        // a missing button.
        findViewById(R.id.menu_to_text_switcher_divider).setVisibility(visible ? VISIBLE : GONE);
    }

    public void showMenu(MenuLayout.Menu menu) {
        mMenuLayout.showMenu(menu);
    }

    private void init() {
        setBackgroundColor(getResources().getColor(R.color.xmui_white));
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot set to true, the inflated children become children of this bar, so the
        // horizontal orientation and vertical centering set above apply to them.
        inflater.inflate(R.layout.xmui_menu_panel_layout, this, true);

        mSwitchBtn = (ImageView) findViewById(R.id.menu_to_text_switcher);
        mSwitchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener is set are ignored.
                if (mMenuPanelListener != null) {
                    mMenuPanelListener.onSwitchClicked();
                }
            }
        });

        mMenuLayout = (MenuLayout) findViewById(R.id.menu);
    }
}
