/*
 * Translucent dialog that asks for a verification number. Cancel or a tap on the root view
 * dismisses it, while the confirm button passes the entered text to an OnVertificationListener and
 * leaves the dialog open. initDialog inflates the content and wires the clicks from the
 * constructor, so the fields are set before any public method runs.
 */
package com.dianping.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dianping.android_wedmer_order.R;

public class PayOrderVertificationDialog extends Dialog implements View.OnClickListener {
  EditText editText;
  Button confirmButton;
  OnVertificationListener onVertificationListener;

  public PayOrderVertificationDialog(@NonNull Context context) {
    this(context, android.R.style.Theme_Translucent_NoTitleBar);
  }

  public PayOrderVertificationDialog(@NonNull Context context, int themeResId) {
    super(context, themeResId);
    initDialog();
  }

  void initDialog() {
    setContentView(R.layout.wedmer_payorder_vertification_dialog);
    editText = (EditText) findViewById(R.id.edit);
    editText.setFocusableInTouchMode(true);
    confirmButton = (Button) findViewById(R.id.confirm_vertification);
    confirmButton.setOnClickListener(this);
    findViewById(R.id.textview_cancel).setOnClickListener(this);
    findViewById(R.id.root_view).setOnClickListener(this);
  }

  /**
   * Empties the input without recreating the dialog.
   */
  public void clearEditText() {
    if (editText != null) {
      editText.setText("");
    }
  }

  /**
   * Confirm does not dismiss: the listener gets the dialog as a DialogInterface and decides
   * whether to close it. Without a listener, confirm does nothing.
   */
  @Override public void onClick(View v) {
    if (v.getId() == R.id.textview_cancel || v.getId() == R.id.root_view) {
      dismiss();
    } else if (v.getId() == R.id.confirm_vertification) {
      if (onVertificationListener != null) {
        onVertificationListener.onClick(this, editText.getText().toString());
      }
    }
  }

  public void setOnVertificationListener(OnVertificationListener onVertificationListener) {
    this.onVertificationListener = onVertificationListener;
  }

  /**
   * Receives the dialog and the raw text from the input field, which may be empty.
   */
  public interface OnVertificationListener {
    void onClick(DialogInterface dialog, String vertifyNumber);
  }
}
