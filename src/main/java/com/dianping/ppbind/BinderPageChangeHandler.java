/*
 * Binds expressions to paging in a LazyViewPager. onCreate attaches an InnerPageChangeListener to
 * the resolved pager. While a page scrolls, the listener writes the offset, direction and position
 * into the scope and runs the "pagechanged" expressions. It also fires "start" when a drag begins
 * and "end" when the pager goes idle. onDisable removes the listener and clears expressions only
 * if the ref still resolves to a LazyViewPager.
 */
package com.dianping.ppbind;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.android.bindingx.core.LogProxy;
import com.alibaba.android.bindingx.core.PlatformManager;
import com.alibaba.android.bindingx.core.internal.AbstractEventHandler;
import com.alibaba.android.bindingx.core.internal.JSMath;
import com.dianping.picassocommonmodules.widget.LazyViewPager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BinderPageChangeHandler extends AbstractEventHandler{

 /**
  * Set by onCreate and used by onDisable to remove the same instance from the pager.
  */
 InnerPageChangeListener innerPageChangeListener;

  public BinderPageChangeHandler(Context context, PlatformManager manager, Object... extension) {
    super(context, manager,extension);
  }

    @Override
    protected void onExit(@NonNull Map<String, Object> scope) {
        //do nothing .
    }

    @Override
  public boolean onCreate(@NonNull String sourceRef, @NonNull String eventType) {
    boolean result = false;
    View targetView = mPlatformManager.getViewFinder().findViewBy(sourceRef);
    if(targetView != null && targetView instanceof LazyViewPager ){
      LazyViewPager viewPager = (LazyViewPager) targetView;
      innerPageChangeListener = new InnerPageChangeListener(viewPager);
      viewPager.addOnPageChangeListener(innerPageChangeListener);
        result = true;
      LogProxy.d("addOnPageChangeListener success ");
    } else {
        LogProxy.d("addOnPageChangeListener fail ");
    }
    return result;
  }

  @Override
  public void onStart(@NonNull String sourceRef, @NonNull String eventType) {

  }

  @Override
  public boolean onDisable(@NonNull String sourceRef, @NonNull String eventType) {
    boolean result = false;
    View targetView = mPlatformManager.getViewFinder().findViewBy(sourceRef);
    if(targetView != null && targetView instanceof LazyViewPager ){
      LazyViewPager viewPager = (LazyViewPager) targetView;
      viewPager.removeOnPageChangeListener(innerPageChangeListener);
      innerPageChangeListener = null;
      clearExpressions();
      result = true;
      LogProxy.d("addOnPageChangeListener success ");
    } else {
      LogProxy.d("addOnPageChangeListener fail ");
    }
    return result;

  }

  @Override
  public void onDestroy() {
    // Clears the held listener reference and the expressions before the base cleanup.
    innerPageChangeListener = null;
    clearExpressions();
    super.onDestroy();
  }

  @Override
  public void onActivityPause() {

  }

  @Override
  public void onActivityResume() {

  }

    /**
     * Sends only the state name and the source token; no offset values are included.
     */
    private void fireEventByState(String state) {
        if (mCallback != null) {
            Map<String, Object> param = new HashMap<>();
            param.put("state", state);
            param.put("source", mToken);
            mCallback.callback(param);
            LogProxy.d(">>>>>>>>>>>fire event:(" + state + "," + ")");
        }
    }

  /**
   * Direction comes from comparing the scrolled position with preSelectedPage, a snapshot taken at
   * each scroll state change.
   */
  class InnerPageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * Held weakly, so the listener does not keep the pager alive.
     */
    WeakReference<LazyViewPager> viewPager;
      private int position= 0;
      /**
       * Page that was selected when the scroll state last changed.
       */
      private int preSelectedPage = 0;
      private int direction = 0;
      private int scrollState;


    InnerPageChangeListener(LazyViewPager viewPager){
      this.viewPager = new WeakReference<>(viewPager);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      // At exact page boundaries the offset is 0, so no expression runs there, and direction keeps
      // its last value.
      if (positionOffsetPixels == 0) {
        return;
      } else if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
        // Here position is the callback argument, the page at the left edge, which shadows the
        // field. On page 2, swiping toward page 3 reports position 2, which equals
        // preSelectedPage, so direction is 1. Swiping toward page 1 reports 1, so direction is -1.
        if (preSelectedPage == position) {
          direction = 1;
        } else {
          direction = -1;
        }
      } else if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
        if (preSelectedPage == position) {
          direction = 1;
        } else {
          direction = -1;
        }
      }

        try {
            JSMath.applyPageChangeToScope(mScope, positionOffset,direction, position, mPlatformManager.getResolutionTranslator());
            // When the exit expression holds, the pagechanged expressions are skipped; errors are
            // printed and not rethrown.
            if (!evaluateExitExpression(mExitExpressionPair, mScope)) {
                consumeExpression(mExpressionHoldersMap, mScope, "pagechanged");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPageSelected(int arg0) {
      // Only the selected page is recorded; it is copied into preSelectedPage at the next scroll
      // state change.
      position = arg0;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Taking the snapshot on every state change means both drag and settle phases compare
        // against the page that was selected before they began.
        scrollState = state;
        preSelectedPage = position;
        if(state == ViewPager.SCROLL_STATE_DRAGGING){
            //开始
            fireEventByState("start");
        }else if(state == ViewPager.SCROLL_STATE_IDLE){
            //结束
            fireEventByState("end");
        }
    }
  }


}
