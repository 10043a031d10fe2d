/*
 * Shows one child Picasso VC as a popover over the host Activity's window, placed against an
 * anchor view found by tag. The popover is a FrameLayout tagged TAG_POPOVER_CONTAINER added to the
 * window's decor view. Its PicassoView child carries the child VC id under the TAG_POPOVER_VC key,
 * and isShown and getShowVCId read the current state back from these tags. View work is posted
 * through PicassoVCHost.postOnUIThread, and hosts of other PCSHost types are ignored. Showing
 * calls onLoad, renders, adds the container once rendering finishes, then calls onAppear; hide
 * dismisses the VC and calls onDisappear.
 */
package com.dianping.picassocommonmodules;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(name = "popover")
@Keep
public class PopoverModule {

    /**
     * Key under which the child VC id is stored on the popover's PicassoView; getShowVCId reads it
     * back.
     */
    private static final int TAG_POPOVER_VC = 0xFF000000;
    /**
     * Marks the popover container in the decor view; showPopoverView removes an existing one
     * before adding a new one.
     */
    private static final String TAG_POPOVER_CONTAINER = "tag_popover_container";

    /**
     * Values of PopoverArgument.position. The first word is the anchor side the popover sits on
     * and the second its alignment along that side. The two FULLSCREEN types put the popover at
     * the left edge, at the top or just below the anchor.
     */
    private static final int TYPE_TOPLEFT = 1;
    private static final int TYPE_TOPCENTER = 2;
    private static final int TYPE_TOPRIGHT = 3;
    private static final int TYPE_BOTTOMLEFT = 4;
    private static final int TYPE_BOTTOMCENTER = 5;
    private static final int TYPE_BOTTOMRIGHT = 6;
    private static final int TYPE_LEFTTOP = 7;
    private static final int TYPE_LEFTCENTER = 8;
    private static final int TYPE_LEFTBOTTOM = 9;
    private static final int TYPE_RIGHTTOP = 10;
    private static final int TYPE_RIGHTCENTER = 11;
    private static final int TYPE_RIGHTBOTTOM = 12;
    private static final int TYPE_TOPFULLSCREEN = 13;
    private static final int TYPE_BOTTOMFULLSCREEN = 14;

    /**
     * Argument sent by script to show and isPopoverShow. vcId must be non-negative for anything to
     * appear. position takes a TYPE_ value. anchorViewTag names a view inside the host's
     * PicassoView.
     */
    @PCSModel
    @Keep
    public static class PopoverArgument {
        //子vcid
        public int vcId;
        //弹出视图相对位置
        public int position;
        //相对于位置的偏移量,默认为dp,需要对dp和px进行转换
        public int offsetX = 0;
        public int offsetY = 0;
        public String anchorViewTag;
    }

    @PCSBMethod(name = "show")
    @Keep
    public void show(final PCSHost host, final PopoverArgument argument, final PCSCallback callback) {
        try {
            if (host instanceof PicassoVCHost) {
                ((PicassoVCHost) host).postOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Showing the VC that is already displayed does nothing; a different VC is
                        // hidden first, so it gets onDisappear before the new one loads.
                        if (isShown(host)) {
                            //重复弹出
                            int vcId = getShowVCId(host);
                            if (vcId == argument.vcId) {
                                return;
                            } else {
                                if (vcId >= 0) {
                                    //VC进行切换
                                    hide(host);
                                }
                            }
                        }
                        showPopoverView(host, argument);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @PCSBMethod(name = "hide")
    @Keep
    public void hide(final PCSHost host) {
        try {
            if (host instanceof PicassoVCHost) {
                ((PicassoVCHost) host).postOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a container with a child counts as shown; a child without a VC tag
                        // gives -1, and then nothing is done.
                        if (isShown(host)) {
                            int vcId = getShowVCId(host);
                            if (vcId >= 0) {
                                // With vcId >= 0, reset takes the dismissChildVC branch, and the
                                // VC is then told onDisappear.
                                reset(host, vcId);
                                if (host instanceof PicassoVCHost) {
                                    ((PicassoVCHost) host).callChildVCMethod(vcId, "onDisappear", null);
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @PCSBMethod(name = "isPopoverShow")
    @Keep
    public void isPopoverShow(final PCSHost host, final PopoverArgument argument, final PCSCallback callback) {
        if (host instanceof PicassoVCHost) {
            ((PicassoVCHost) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject isShow = new JSONObject();
                    try {
                        // The callback gets {"isShown": true or false}, worked out on the UI
                        // thread; for a host that is not a PicassoVCHost it is never called.
                        isShow.put("isShown", isShown(host));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.sendSuccess(isShow);
                }
            });
        }
    }

    private void showPopoverView(final PCSHost host, final PopoverArgument argument) {
        final int childVCId = argument.vcId;
        // A negative vcId shows nothing.
        if (childVCId >= 0) {
            //重置容器中子VC
            resetContainer(host);
            // resetContainer posts its removal before this runnable is posted, so the old
            // container is cleared before the new one is built.
            if (host instanceof PicassoVCHost) {
                ((PicassoVCHost) host).postOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Context context = getContext(host);
                        // The Activity must exist and not be finishing, or no view is created.
                        if (!valid(host)) {
                            return;
                        }
                        //创建视图并加入到弹出容器中
                        final PicassoView picassoView = new PicassoView(context);
                        // getShowVCId recovers the VC id from this tag on the container's first
                        // child.
                        picassoView.setTag(TAG_POPOVER_VC, childVCId);
                        final FrameLayout containerLayout = new FrameLayout(context);
                        containerLayout.setTag(TAG_POPOVER_CONTAINER);
                        // The view wraps its content, so it sizes to the rendered child VC.
                        containerLayout.addView(picassoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        // The container is added to the decor view only after layoutChildVC
                        // reports that rendering has finished, so createLayoutParams works from
                        // the rendered size.
                        final FrameLayout decorView = findDecorView(host);
                        if (decorView == null) {
                            return;
                        }
                        //加载picasso视图
                        ((PicassoVCHost) host).callChildVCMethod(childVCId, "onLoad", null);
                        ((PicassoVCHost) host).layoutChildVC(picassoView, childVCId, new PicassoVCHost.RenderListener() {
                            @Override
                            public void onRenderFinished() {
                                ((PicassoVCHost) host).postOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //设置popover弹出视图的位置参数
                                        FrameLayout.LayoutParams params = createLayoutParams((PicassoVCHost) host, argument, picassoView);
                                        // createLayoutParams returns screen coordinates, and
                                        // reviseParams moves them into the decor view's frame.
                                        // onAppear is called after the container is attached.
                                        decorView.addView(containerLayout, reviseParams(decorView, params));
                                        ((PicassoVCHost) host).callChildVCMethod(childVCId, "onAppear", null);
                                    }
                                });
                            }
                        });
                        ((PicassoVCHost) host).setDismissHandler(childVCId, new PicassoVCHost.ChildVCDismissHandler() {
                            // When the host dismisses this child VC, the handler removes the
                            // popover container from the window.
                            @Override
                            public void dismiss(PicassoView childView) {
                                resetContainer(host);
                            }
                        });
                        // A clickable container takes the touches that land on it, so they do not
                        // reach the views under the popover.
                        containerLayout.setClickable(true);
                    }
                });
            }
        }
    }

    /**
     * Subtracts the decor view's screen position from the margins and clamps negatives to zero.
     * Example: with the decor at y=50, a topMargin of 300 becomes 250, and a topMargin of 30 gives
     * -20, which becomes 0. A popover therefore never starts above or left of the decor view.
     */
    private FrameLayout.LayoutParams reviseParams(FrameLayout decorView, FrameLayout.LayoutParams params) {
        int[] location = new int[2];
        decorView.getLocationOnScreen(location);
        int topMargin = params.topMargin - location[1];
        int leftMargin = params.leftMargin - location[0];
        topMargin = topMargin > 0 ? topMargin : 0;
        leftMargin = leftMargin > 0 ? leftMargin : 0;
        params.topMargin = topMargin;
        params.leftMargin = leftMargin;
        return params;
    }


    /**
     * False for a null host, a null context or a finishing Activity.
     */
    private boolean valid(PCSHost host) {
        Activity showAct = getActivity(host);
        return showAct != null && !showAct.isFinishing();
    }

    /**
     * The host context must be an Activity or null, since it is cast without a check.
     */
    private Activity getActivity(PCSHost host) {
        return (Activity) getContext(host);
    }

    private Context getContext(PCSHost host) {
        return host != null ? host.getContext() : null;
    }

    /**
     * 根据参数构造布局参数
     */
    private FrameLayout.LayoutParams createLayoutParams(PicassoVCHost host, PopoverArgument argument, PicassoView picassoView) {
        int picassoViewHeight = picassoView.getLayoutParams().height;
        int picassoViewWidth = picassoView.getLayoutParams().width;
        // Offsets arrive in dp and are converted to px, then added to whatever margins the
        // position produced.
        int offsetX = PicassoUtils.dip2px(host.getContext(), argument.offsetX);
        int offsetY = PicassoUtils.dip2px(host.getContext(), argument.offsetY);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(picassoViewWidth, picassoViewHeight);
        // With no anchor tag, or no view in the host's PicassoView carrying it, both margins stay
        // 0 and only the offsets apply.
        if (!TextUtils.isEmpty(argument.anchorViewTag)) {
            final View clickView = host.getPicassoView().findViewWithTag(argument.anchorViewTag);
            if (clickView != null) {
                //获取触发弹出的View的位置
                int[] location = new int[2];
                clickView.getLocationOnScreen(location);
                int tagViewLocationX = location[0];
                int tagViewLocationY = location[1];
                //获取触发弹出的View的宽高
                int tagViewWidth = clickView.getWidth();
                int tagViewHeight = clickView.getHeight();
                // Example for TYPE_TOPCENTER: an anchor at x=100, y=400 and 60 wide, with a
                // popover 200 wide and 80 high, gives topMargin 320 and leftMargin 100-(200-60)/2
                // = 30, centring the popover above the anchor. A position outside 1 to 14 leaves
                // both margins at 0.
                switch (argument.position) {
                    case TYPE_TOPLEFT://1
                        params.topMargin = tagViewLocationY - picassoViewHeight;
                        params.leftMargin = tagViewLocationX;
                        break;
                    case TYPE_TOPCENTER://2
                        params.topMargin = tagViewLocationY - picassoViewHeight;
                        params.leftMargin = tagViewLocationX - (picassoViewWidth - tagViewWidth) / 2;
                        break;
                    case TYPE_TOPRIGHT://3
                        params.topMargin = tagViewLocationY - picassoViewHeight;
                        params.leftMargin = tagViewLocationX + tagViewWidth - picassoViewWidth;
                        break;
                    case TYPE_BOTTOMLEFT://4
                        params.topMargin = tagViewLocationY + tagViewHeight;
                        params.leftMargin = tagViewLocationX;
                        break;
                    case TYPE_BOTTOMCENTER://5
                        params.topMargin = tagViewLocationY + tagViewHeight;
                        params.leftMargin = tagViewLocationX - (picassoViewWidth - tagViewWidth) / 2;
                        break;
                    case TYPE_BOTTOMRIGHT://6
                        params.topMargin = tagViewLocationY + tagViewHeight;
                        params.leftMargin = tagViewLocationX + tagViewWidth - picassoViewWidth;
                        break;
                    case TYPE_LEFTTOP://7
                        params.topMargin = tagViewLocationY;
                        params.leftMargin = tagViewLocationX - picassoViewWidth;
                        break;
                    case TYPE_LEFTCENTER:
                        params.topMargin = tagViewLocationY - (picassoViewHeight - tagViewHeight) / 2;
                        params.leftMargin = tagViewLocationX - picassoViewWidth;
                        break;
                    case TYPE_LEFTBOTTOM:
                        params.topMargin = tagViewLocationY + tagViewHeight - picassoViewHeight;
                        params.leftMargin = tagViewLocationX - picassoViewWidth;
                        break;
                    case TYPE_RIGHTTOP:
                        params.topMargin = tagViewLocationY;
                        params.leftMargin = tagViewLocationX + tagViewWidth;
                        break;
                    case TYPE_RIGHTCENTER:
                        params.topMargin = tagViewLocationY - (picassoViewHeight - tagViewHeight) / 2;
                        params.leftMargin = tagViewLocationX + tagViewWidth;
                        break;
                    case TYPE_RIGHTBOTTOM:
                        params.topMargin = tagViewLocationY + tagViewHeight - picassoViewHeight;
                        params.leftMargin = tagViewLocationX + tagViewWidth;
                        break;
                    case TYPE_TOPFULLSCREEN:
                        params.topMargin = 0;
                        params.leftMargin = 0;
                        break;
                    case TYPE_BOTTOMFULLSCREEN:
                        // Starts just below the anchor at the left edge.
                        params.topMargin = tagViewLocationY + tagViewHeight;
                        params.leftMargin = 0;
                        break;
                }
            }
        }
        params.topMargin = params.topMargin + offsetY;
        params.leftMargin = params.leftMargin + offsetX;
        return params;
    }

    /**
     * A negative id only clears the container; any other id is handed to the host to dismiss that
     * child VC.
     */
    private void reset(PCSHost host, int vcId) {
        if (vcId < 0) {
            resetContainer(host);
        } else {
            ((PicassoVCHost) host).dismissChildVC(vcId);
        }
    }

    /**
     * 重置弹出视图容器,子vc和容器所占的布局
     */
    private void resetContainer(final PCSHost host) {
        // On the UI thread, removes the PicassoView from the container and then the container from
        // the decor view. Does nothing when the Activity is not valid or no container exists.
        if (host instanceof PicassoVCHost) {
            ((PicassoVCHost) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    FrameLayout decorView = findDecorView(host);
                    if (decorView != null) {
                        FrameLayout containerView = (FrameLayout) decorView.findViewWithTag(TAG_POPOVER_CONTAINER);
                        if (containerView != null) {
                            if (containerView.getChildCount() != 0) {
                                containerView.removeAllViews();
                            }
                            decorView.removeView(containerView);
                        }
                    }
                }
            });
        }
    }

    private FrameLayout findDecorView(PCSHost host) {
        // Null for an invalid host, which callers treat as nothing shown; the decor view is cast
        // to FrameLayout.
        return valid(host) ? (FrameLayout) getActivity(host).getWindow().getDecorView() : null;
    }

    /**
     * 判断popover组件是否显示
     */
    private boolean isShown(PCSHost host) {
        boolean isShow = false;
        FrameLayout decorView = findDecorView(host);
        if (decorView != null) {
            FrameLayout containerView = (FrameLayout) decorView.findViewWithTag(TAG_POPOVER_CONTAINER);
            // An empty container counts as not shown.
            if (containerView != null && containerView.getChildCount() > 0) {
                isShow = true;
            }
        }
        return isShow;
    }

    /**
     * 获得当前弹出的子VC的id
     */
    private int getShowVCId(PCSHost host) {
        FrameLayout decorView = findDecorView(host);
        if (decorView != null) {
            FrameLayout containerView = (FrameLayout) decorView.findViewWithTag(TAG_POPOVER_CONTAINER);
            if (containerView != null && containerView.getChildCount() > 0) {
                // Child 0 is the PicassoView tagged in showPopoverView; -1 is returned when there
                // is no window, container, child or tag.
                Object tag = containerView.getChildAt(0).getTag(TAG_POPOVER_VC);
                if (tag != null) {
                    return (int) tag;
                }
            }
        }
        return -1;
    }

}
