/*
 * A list item layout whose checkbox, found by id check after inflation, is shown or hidden for
 * edit mode and checked from an int status.
 */
package com.dianping.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.dianping.lib.R;
import com.dianping.widget.view.NovaLinearLayout;

public class BaseMulDeletableItem extends NovaLinearLayout {
  
  private CheckBox checkBox;
  
  public BaseMulDeletableItem(Context context){
    super(context);
  }
  
  public BaseMulDeletableItem(Context context, AttributeSet attrs){
    super(context, attrs);
  }
  
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    checkBox = (CheckBox)findViewById(R.id.check);
  }
  
  public void setEditable(boolean value) {
    if(value) 
      checkBox.setVisibility(View.VISIBLE);
    else checkBox.setVisibility(View.GONE);
  }
  
  /**
   * Any positive status checks the box; zero or negative unchecks it.
   */
  public void setChecked(int status) {
    checkBox.setChecked(status > 0);
  }
}
