/*
 * Lifecycle base for view controllers. Subclasses must supply onCreate, onPause and onDestroy.
 * onAttach, onDetach and onStop do nothing unless overridden, and resLayoutId returns 0 when no
 * layout is given.
 */
package com.meituan.epassport.core.basis;

import android.support.annotation.LayoutRes;
import android.view.ViewGroup;

public abstract class BasicViewController {

  /**
   * 初始化
   */
  public abstract void onCreate();

  /**
   * 当Controller回到view的时候首先会被调用
   *
   * @param parentSpec spec
   */
  public void onAttach(ViewGroup parentSpec) {

  }

  /**
   * 当controller从view上移除的时候调用
   */
  public void onDetach() {

  }

  /**
   * view onPause 时，调用
   */
  public abstract void onPause();

  /**
   * onStop
   */
  public void onStop() {

  }

  /**
   * 资源销毁
   */
  public abstract void onDestroy();

  @LayoutRes
  protected int resLayoutId() {
    return 0;
  }
}
