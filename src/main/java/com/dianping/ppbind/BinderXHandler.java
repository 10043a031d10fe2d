/*
 * Connects bound expressions to two kinds of source view: a LazyViewPager that is being scrolled,
 * or a view implementing IXpBinderShootListener that pushes values itself. onCreate looks the view
 * up by tag and attaches the matching listener, and onDisable detaches that same listener
 * instance. Both listeners write into mScope and check the exit expression. If the binding does
 * not exit, they consume the expressions under the "extend" type. The pager listener also reports
 * "start" and "end" state callbacks that carry the binding token.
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
import com.dianping.xpbinderagent.IEventChangeValue;
import com.dianping.xpbinderagent.IXpBinderShootListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BinderXHandler extends AbstractEventHandler {

  /**
   * Both listener fields are kept so that onDisable can remove the exact instance that onCreate
   * attached.
   */
  private IEventChangeValue iEventChangeValue = null;
  private InnerPageChangeListener innerPageChangeListener = null;

  public BinderXHandler(Context context, PlatformManager platformManager, Object... args) {
    super(context, platformManager, args);
  }

  @Override
  public boolean onCreate(@NonNull String sourceTypeSymbol, @NonNull String expressionSymbol) {
    boolean result = true;
    // The source symbol is used as a view tag and resolved through the platform's view finder.
    View targetView = mPlatformManager.getViewFinder().findViewBy(sourceTypeSymbol);
    // The pager test runs first, so a LazyViewPager that also implements IXpBinderShootListener
    // only gets the page listener.
    if (targetView != null && targetView instanceof LazyViewPager) {
      LazyViewPager viewPager = (LazyViewPager) targetView;
      innerPageChangeListener = new InnerPageChangeListener(viewPager);
      viewPager.addOnPageChangeListener(innerPageChangeListener);
      LogProxy.d("addOnPageChangeListener success ");
    } else if (targetView instanceof IXpBinderShootListener) {
      iEventChangeValue = new InnerListener();
      ((IXpBinderShootListener) targetView).addChangeValueListener(iEventChangeValue);
    } else {
      // Returns false when no view is found or when the view is neither kind of source.
      result = false;
    }

    return result;
  }

  @Override
  protected void onExit(@NonNull Map<String, Object> config) {
  }

  @Override
  public void onStart(@NonNull String sourceTypeSymbol, @NonNull String expressionSymbol) {
  }

  @Override
  public boolean onDisable(@NonNull String sourceTypeSymbol, @NonNull String expressionSymbol) {
    boolean result = true;
    View targetView = mPlatformManager.getViewFinder().findViewBy(sourceTypeSymbol);
    if (targetView != null && targetView instanceof LazyViewPager) {
      LazyViewPager viewPager = (LazyViewPager) targetView;
      viewPager.removeOnPageChangeListener(innerPageChangeListener);
    } else if (targetView instanceof IXpBinderShootListener) {
      ((IXpBinderShootListener) targetView).removeChangeValueListener(iEventChangeValue);
    } else {
      result = false;
    }

    return result;
  }

  @Override
  public void onActivityPause() {
  }

  @Override
  public void onActivityResume() {
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    iEventChangeValue = null;
    innerPageChangeListener = null;
    // Drops both listener references and all registered expressions for this handler.
    clearExpressions();
  }

  /**
   * Sends {state, source: token} to the binding callback, and does nothing when no callback is
   * set.
   */
  private void fireEventByState(String state) {
    if (mCallback != null) {
      Map<String, Object> params = new HashMap<>();
      params.put("state", state);
      params.put("source", mToken);
      mCallback.callback(params);
      LogProxy.d(">>>>>>>>>>>fire event:(" + state + ",)");
    }
  }

  /**
   * Keeps state across the pager callbacks: onPageSelected records the page, each scroll-state
   * change copies it into preSelectedPage, and onPageScrolled compares against that copy to get
   * the direction.
   */
  class InnerPageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * Held weakly, so the listener alone does not keep the pager reachable.
     */
    WeakReference<LazyViewPager> viewPager;// 持有viewpager对象

    private int scrollState;
    private int position = 0;
    private int preSelectedPage = 0;
    private int direction = 0;

    InnerPageChangeListener(LazyViewPager viewPager) {
      this.viewPager = new WeakReference<>(viewPager);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      // A zero pixel offset means the page is exactly at rest, so the scope is not updated.
      if (positionOffsetPixels == 0) {
        return;
      }
      // ViewPager reports the left-hand page as position, so matching the starting page means
      // moving forward. Example: starting on page 2, swiping to page 3 reports position 2 and
      // gives +1; swiping to page 1 reports 1 and gives -1. In the idle state, the previous
      // direction is kept.
      if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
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
        // Fills the scope from the offset, direction and position, using the resolution
        // translator.
        JSMath.applyPageChangeToScope(mScope, positionOffset, direction, position, mPlatformManager.getResolutionTranslator());
        // The exit expression is checked first, and the expressions are evaluated only while the
        // binding has not exited.
        if (!evaluateExitExpression(mExitExpressionPair, mScope)) {
          consumeExpression(mExpressionHoldersMap, mScope, "extend");
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onPageSelected(int position) {
      this.position = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      this.scrollState = state;
      // Updated on every state change, so it holds the page that was selected when the current
      // drag or settle began.
      preSelectedPage = this.position;
      // Only dragging and idle fire events; the settling state fires nothing.
      if (state == ViewPager.SCROLL_STATE_DRAGGING) {
        fireEventByState("start");
      } else if (state == ViewPager.SCROLL_STATE_IDLE) {
        fireEventByState("end");
      }
    }
  }

  /**
   * Receives values pushed by an IXpBinderShootListener view and runs them through the same
   * exit-then-consume step as page scrolling.
   */
  private class InnerListener implements IEventChangeValue {


    @Override
    public void putValue(Map<String, Object> map) {
      try {
        // Pushed keys overwrite scope entries of the same name and persist for later evaluations.
        mScope.putAll(map);
        if (!evaluateExitExpression(mExitExpressionPair, mScope)) {
          consumeExpression(mExpressionHoldersMap, mScope, "extend");
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public void fireState(Map<String, Object> parmas) {
      // Passes the view's map to the callback unchanged, without the source token that
      // fireEventByState adds.
      mCallback.callback(parmas);
    }
  }
}
