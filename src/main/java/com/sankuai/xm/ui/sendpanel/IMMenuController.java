/*
 * Builds the public-account menu shown in the send panel and routes its clicks. loadMenu reads
 * PubMenu entries from SessionCenter and converts them through pubMenuItemToMenuItem into MenuItem
 * objects. It then turns each of these into a Menu.MenuItem whose tag is a MenuTag holding the
 * type and action. The click callbacks, registered on the superclass in the constructor, read that
 * tag back: type "view" opens the action as a URL in WebViewActivity, and anything else is
 * forwarded to MessageTransferManager as a menu click.
 */
package com.sankuai.xm.ui.sendpanel;

import android.content.Intent;
import android.text.TextUtils;

import com.sankuai.xm.chatkit.panel.controller.DefaultMenuController;
import com.sankuai.xm.chatkit.util.CollectionUtils;
import com.sankuai.xm.chatkit.widget.MenuLayout.Menu;
import com.sankuai.xm.login.util.LogRecordUtils;
import com.sankuai.xm.ui.activity.WebViewActivity;
import com.sankuai.xm.ui.entity.MenuItem;
import com.sankuai.xm.ui.entity.PubMenu;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.session.SessionActivity;
import com.sankuai.xm.ui.session.SessionCenter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class IMMenuController extends DefaultMenuController implements DefaultMenuController.Callback {
    private SessionActivity mActivity;

    /**
     * Carried on each menu item's tag so the click handlers know the item's type and action string
     * without any lookup.
     */
    private class MenuTag {
        String type;
        String action;

        MenuTag(String type, String action) {
            this.type = type;
            this.action = action;
        }
    }

    public IMMenuController(SessionActivity activity) {
        super(activity, true, true, null);
        mActivity = activity;
        setCallback(this);
    }

    /**
     * Converts two levels only. An entry of type "menu" must hold an ArrayList of PubMenu as its
     * value and becomes a parent with children. Every other entry, and every child, must hold a
     * String action; other value types throw ClassCastException. A null list throws when the loop
     * starts.
     */
    public static List<MenuItem> pubMenuItemToMenuItem(List<PubMenu> pubMenus) {
        ArrayList<MenuItem> menuItems = new ArrayList<>();
        for (PubMenu pubMenu : pubMenus) {
            if (TextUtils.equals(pubMenu.getType(), "menu")) {
                MenuItem mi = new MenuItem();
                mi.setName(pubMenu.getName());
                mi.setType(pubMenu.getType());

                LinkedList<MenuItem> subMenuItems = new LinkedList<>();
                ArrayList<PubMenu> subMenus = (ArrayList<PubMenu>) pubMenu.getValue();
                // A "menu" entry with a null value is still added, just without children.
                if (subMenus != null) {
                    for (PubMenu subMenu : subMenus) {
                        MenuItem subMi = new MenuItem();
                        subMi.setName(subMenu.getName());
                        subMi.setType(subMenu.getType());
                        subMi.setAction((String) subMenu.getValue());
                        subMenuItems.add(subMi);
                    }
                    mi.setChildren(subMenuItems);
                }
                menuItems.add(mi);
            } else {
                MenuItem mi = new MenuItem();
                mi.setName(pubMenu.getName());
                mi.setType(pubMenu.getType());
                mi.setAction((String) pubMenu.getValue());
                menuItems.add(mi);
            }
        }

        return menuItems;
    }

    /**
     * 加载菜单
     */
    public void loadMenu() {
        List<PubMenu> pubMenuItems = SessionCenter.getInstance().getPubMenus();
        // A null or empty menu list leaves the current menu unchanged rather than clearing it.
        if (!CollectionUtils.isEmpty(pubMenuItems)) {
            List<MenuItem> menuItems = pubMenuItemToMenuItem(pubMenuItems);
            Menu menu = new Menu();
            for (MenuItem i : menuItems) {
                Menu.MenuItem item = toMenuItem(i);
                // Children are converted only one level deep, matching what pubMenuItemToMenuItem
                // produces.
                if (!CollectionUtils.isEmpty(i.getChildren())) {
                    item.children = new ArrayList<Menu.MenuItem>();
                    for (MenuItem cc : i.getChildren())
                        item.children.add(toMenuItem(cc));
                }
                menu.addItem(item);
            }
            changeMenu(menu);
        }
    }

    @Override
    public void onMenuItemClicked(DefaultMenuController controller, final Menu.MenuItem item) {
        LogRecordUtils.logEvent("ui_click_pub_menu");
        // The cast relies on every item having been built by toMenuItem, which always sets a
        // MenuTag.
        MenuTag tag = (MenuTag) item.tag;
        if (TextUtils.equals(tag.type, "view")) {
            handleUrlLinkMenu(item);
        } else {
            sendClickRequest(item);
        }
    }

    @Override
    public boolean onSubMenuItemClicked(DefaultMenuController controller, Menu.MenuItem
            parentItem, Menu.MenuItem subItem) {
        LogRecordUtils.logEvent("ui_click_pub_sub_menu");
        MenuTag tag = (MenuTag) subItem.tag;
        // Returns true only for the view branch; the superclass decides what that result means.
        if (TextUtils.equals(tag.type, "view")) {
            handleUrlLinkMenu(subItem);
            return true;
        } else {
            sendClickRequest(subItem);
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void handleUrlLinkMenu(Menu.MenuItem item) {
        MenuTag tag = (MenuTag) item.tag;
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("link_url", tag.action);
        mActivity.startActivity(intent);
    }

    private void sendClickRequest(Menu.MenuItem item) {
        if (mActivity != null)
            mActivity.setTitle(true);

        MenuTag tag = (MenuTag) item.tag;
        MessageTransferManager.getInstance().onPubMenuClick(tag.action);
    }

    private Menu.MenuItem toMenuItem(MenuItem item) {
        Menu.MenuItem menuItem = new Menu.MenuItem();
        menuItem.name = item.getName();
        menuItem.tag = new MenuTag(item.getType(), item.getAction());
        return menuItem;
    }
}
