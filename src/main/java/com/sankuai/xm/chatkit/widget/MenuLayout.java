/*
 * A row of equally weighted menu items separated by one-pixel dividers, where each item can open a
 * second-level list in a popup above itself. showMenu stores the Menu and calls refresh, which
 * builds one view per top-level item. Clicking an item with children goes to operateSubMenu, which
 * builds or reuses the popup, then shows or hides it. Clicking any other item reports straight to
 * the listener. Submenu clicks ask the listener whether to keep the popup open, and dismissSubMenu
 * hides the popup and discards it.
 */
package com.sankuai.xm.chatkit.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.util.CollectionUtils;
import com.sankuai.xm.chatkit.util.ViewUtils;

import java.util.LinkedList;
import java.util.List;

public class MenuLayout extends LinearLayout {

    /**
     * Top-level items without children fire onMenuItemClicked. Submenu items fire
     * onSubMenuItemClicked, and a false return hides the popup. With no listener set, a submenu
     * click just hides the popup.
     */
    public interface OnMenuItemClickListener {
        /**
         * 点击后续无操作的菜单项回调这个接口
         * @param menu
         * @param menuItem
         */
        void onMenuItemClicked(Menu menu, Menu.MenuItem menuItem);

        /**
         * 点击带子元素的菜单项回调这个接口
         * @param menu
         * @param menuItem
         * @param subMenuItem
         * @return 是否消耗事件，不消耗会收起该二级菜单
         */
        boolean onSubMenuItemClicked(Menu menu, Menu.MenuItem menuItem, Menu.MenuItem subMenuItem);
    }

    /**
     * 最多两层的菜单，第一层的item中可以设置children,即为第二层菜单
     */
    public static class Menu {
        /**
         * May stay null until addItem is first called, so readers go through
         * CollectionUtils.isEmpty rather than dereferencing it.
         */
        public List<MenuItem> items;

        public Menu() {
        }

        public Menu(List<MenuItem> items) {
            this.items = items;
        }

        /**
         * Creates the list lazily on the first add. Null items are not filtered out.
         */
        public void addItem(MenuItem item) {
            if (items == null) {
                items = new LinkedList<>();
            }
            items.add(item);
        }

        /**
         * True only when at least one item exists, whether it came from the constructor or from
         * addItem.
         */
        public boolean isValid() {
            return !CollectionUtils.isEmpty(items);
        }

        /**
         * A non-empty children list makes a top-level item open a submenu instead of firing a
         * click. The children of submenu items are never read by this layout.
         */
        public static class MenuItem {
            public String name;
            public Object tag;      // optional data
            public List<MenuItem> children; // optional data, 有数据则以子菜单显示
        }
    }


    private OnMenuItemClickListener mOnMenuItemClickListener;
    private Menu mMenu;
    /**
     * Set to null by dismissSubMenu, so a popup is reused only while it is still showing.
     */
    private PopupWindow popupWindow;

    //获取当前菜单项的点击索引
    private int prePosition = -1;
    /**
     * Indices of the previous and current clicked items that have children. When they differ,
     * operateSubMenu builds a new popup instead of toggling the existing one.
     */
    private int curPosition = -1;

    public MenuLayout(Context context) {
        super(context);
        init();
    }


    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * Replaces the menu and rebuilds every child view. refresh reads menu.items directly, so the
     * menu must not be null.
     */
    public void showMenu(Menu menu) {
        mMenu = menu;
        refresh();
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundColor(getResources().getColor(R.color.xmui_white));
    }

    /**
     * 刷新菜单
     */
    private void refresh() {
        // Clears the previous items and dividers so repeated showMenu calls do not stack rows.
        ViewUtils.removeChildrenIfHave(this);
        if (!CollectionUtils.isEmpty(mMenu.items)) {
            int size = mMenu.items.size();
            int i = 0;
            for (final Menu.MenuItem item : mMenu.items) {
                final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.xmui_menu_item, null);
                // The tag is the index among menu items, not the child index. With dividers in
                // between, item 2 is child 4.
                itemView.setTag(i);             //设置每一个itemView的索引值，在点击后set到curPosition里面
                TextView itemNameText = (TextView) itemView.findViewById(R.id.text);
                itemNameText.setText(item.name);
                ImageView arrowImage = (ImageView) itemView.findViewById(R.id.arrow);

                //如果该项下面有子菜单则箭头可见
                if (!CollectionUtils.isEmpty(item.children)) {
                    arrowImage.setVisibility(VISIBLE);
                } else {
                    arrowImage.setVisibility(GONE);
                }
                final Menu.MenuItem fItem = item;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only items with children update the click indices. Leaf clicks leave
                        // prePosition and curPosition unchanged.
                        if (!CollectionUtils.isEmpty(fItem.children)) {
                            prePosition = curPosition;
                            curPosition = (int) view.getTag();
                            operateSubMenu(itemView, fItem, fItem.children);
                        } else {
                            if (mOnMenuItemClickListener != null) {
                                mOnMenuItemClickListener.onMenuItemClicked(mMenu, fItem);
                            }
                        }
                    }
                });
                // Weight 1 on every item makes the items share the row's width equally.
                final LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                addView(itemView, lp);
                // Adds a divider after every item except the last. For example, 3 items give item,
                // divider, item, divider, item, which is 5 children.
                if (i++ < size - 1) {
                    View v = new View(getContext());
                    v.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                    v.setBackgroundColor(Color.rgb(220, 220, 224));
                    addView(v);
                }
            }
        }
    }

    /**
     * 浮动菜单的显隐、点击处理等
     *
     * @param anchor 该子菜单的父菜单的根View
     */
    private void operateSubMenu(final View anchor, final Menu.MenuItem parentItem,List<Menu.MenuItem> childrenItems) {
        // The parent's width caps the popup width and decides which half the anchor is in. The
        // parent must be a ViewGroup.
        int parentViewWidth = ((ViewGroup) getParent()).getWidth();
        TextView itemNameText = (TextView) anchor.findViewById(R.id.text);
        ImageView arrowImage = (ImageView) anchor.findViewById(R.id.arrow);

        //如果popWindow为空或者前后两次点击的菜单项不是同一个popWindow需要调整
        if (this.popupWindow == null || prePosition != curPosition) {
            LinearLayout menuLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.xmui_submenu_layout, null);
            final ViewGroup menuContainerView = (ViewGroup) menuLayout.findViewById(R.id.submenu_items);
            // The smallest popup width before margins are added.
            int popWindowWidth = 40;
            if (menuContainerView.getChildCount() == 0) {
                final int size = childrenItems.size();
                for (int i = 0; i < size; ++i) {
                    final Menu.MenuItem item = childrenItems.get(i);
                    TextView itemView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.xmui_submenu_item, null);
                    itemView.setText(item.name);
                    // Tracks the widest child label as its text width plus horizontal padding.
                    popWindowWidth = Math.max(popWindowWidth, (int) itemView.getPaint().measureText(itemView.getText().toString()) + itemView.getPaddingLeft() + itemView.getPaddingRight());
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //点击事件由外部控制是否消耗
                            if (mOnMenuItemClickListener != null ) {
                                //默认是done、cancel后收起子菜单,由外部控制
                                if(!mOnMenuItemClickListener.onSubMenuItemClicked(mMenu,parentItem, item)){
                                    dismissSubMenu();
                                }
                            } else {
                                dismissSubMenu();
                            }
                        }
                    });
                    menuContainerView.addView(itemView);
                    if (i < size - 1) {
                        View v = new View(getContext());
                        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        v.setBackgroundColor(Color.rgb(220, 220, 224));
                        menuContainerView.addView(v);
                    }
                }
            }
            // 设置popWindowWidth偏移量
            popWindowWidth += getResources().getDimension(R.dimen.xmui_submenu_margin) * 3;
            // For example, a widest label of 80 plus 20 padding gives 100. Adding three margins of
            // 8 gives 124, and a parent width of 720 leaves it at 124.
            popWindowWidth = Math.min(parentViewWidth, popWindowWidth);
            popupWindow = new PopupWindow(menuLayout, popWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.xmui_DialogAnim);
            // Restores the anchor's gray text and down arrow, however the popup gets closed.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    TextView anchorText = (TextView) anchor.findViewById(R.id.text);
                    anchorText.setTextColor(Color.rgb(102, 102, 102));
                    ImageView anchorArrow = (ImageView) anchor.findViewById(R.id.arrow);
                    anchorArrow.setImageResource(R.drawable.xmui_ic_arrow_down);
                }
            });
            // The popup is made focusable before it is shown, so the back key reaches this
            // listener and closes the submenu.
            menuLayout.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_BACK) {
                        dismissSubMenu();
                        return true;
                    }
                    return false;
                }
            });
            // Touches on the popup that no child item consumes, such as on margins or dividers,
            // close the submenu.
            popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissSubMenu();
                    return true;
                }
            });
        }

        //显示或者隐藏浮动菜单
        if (popupWindow.isShowing()) {
            // This is reached only for a reused popup, which makes a second click on the same item
            // close it.
            dismissSubMenu();
        } else {
            // Marks the anchor as open. The dismiss listener undoes this.
            itemNameText.setTextColor(getResources().getColor(R.color.xmui_blue));
            arrowImage.setImageResource(R.drawable.xmui_ic_arrow_up);

            popupWindow.update();
            // Focusability is set before showing so the popup can receive key events.
            popupWindow.setFocusable(true);
            int[] anchorLocation = new int[2];
            anchor.getLocationOnScreen(anchorLocation);
            View contentView = popupWindow.getContentView();
            anchor.measure(0, 0);
            contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int anchorWidth = anchor.getWidth();
            // The popup is centered horizontally on middleEdge, offset 3 pixels further left, and
            // its bottom sits on the anchor's top edge. Only the background drawable changes with
            // the anchor's position.
            int leftEdge = anchorLocation[0];
            int rightEdge = leftEdge + anchorWidth;
            int middleEdge = leftEdge + anchorWidth / 2;
            //背景图根据位置不同分布在左下、中下、右下
            if (contentView.getMeasuredWidth() > anchorWidth) {
                //菜单位于parent中linearlayout的左半部
                if (middleEdge < (parentViewWidth / 2)) {
                    //居中时左侧超出部分不超过左边缘
                    if (leftEdge > (contentView.getMeasuredWidth() - anchorWidth) / 2) {
                        // For example, an anchor width of 240, a content width of 300 and a left
                        // edge of 40 give an overhang of 30. Since 40 is greater than 30, the
                        // centered background is used.
                        contentView.setBackgroundResource(R.drawable.xmui_bg_submenu_center);
                    } else {
                        //超出左边缘不足10px，仍按居中处理
                        if (((contentView.getMeasuredWidth() - anchorWidth) / 2 - leftEdge) < 10) {
                            contentView.setBackgroundResource(R.drawable.xmui_bg_submenu_center);
                        } else {
                            contentView.setBackgroundResource(R.drawable.xmui_bg_submenu_left);
                        }
                    }
                } else {
                    // This mirrors the left-half case, using the space between the anchor's right
                    // edge and the parent's width.
                    if (parentViewWidth - rightEdge > (contentView.getMeasuredWidth() - anchorWidth) / 2) {
                        contentView.setBackgroundResource(R.drawable.xmui_bg_submenu_center);
                    } else {
                        if (((contentView.getMeasuredWidth() - anchorWidth) / 2 - (parentViewWidth - rightEdge)) < 10) {
                            contentView.setBackgroundResource(R.drawable.xmui_bg_submenu_center);
                        } else {
                            contentView.setBackgroundResource(R.drawable.xmui_bg_submenu_right);
                        }
                    }
                }
            } else {
                //浮动菜单宽无需宽于anchor,居中即可
                contentView.setBackgroundDrawable(getResources().getDrawable(R.drawable.xmui_bg_submenu_center));
            }
            //设置浮动菜单显示位置
            popupWindow.showAtLocation(MenuLayout.this, Gravity.NO_GRAVITY,
                    middleEdge - contentView.getMeasuredWidth() / 2 - 3, anchorLocation[1] - contentView.getMeasuredHeight());
        }
    }

    /**
     * Dismisses the popup, whose dismiss listener resets the anchor's text color and arrow, then
     * drops the popup so the next open rebuilds it. Calling it with nothing showing does nothing.
     */
    private void dismissSubMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // The popup's focusability is cleared before it is dismissed and the reference is
            // dropped.
            popupWindow.setFocusable(false);
            popupWindow.dismiss();
            //清空popupWindow，每次需要重新加载内容
            popupWindow = null;
        }
    }
}
