/*
 * Restricts what can be typed into an EditText: one filter drops any inserted text that is not
 * wholly ASCII letters, digits or underscores, and setFilter pairs it with a maximum-length
 * filter.
 */
package com.meituan.epassport.core.extra;

import android.text.InputFilter;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditTextFilter {


  public static InputFilter getFilterSpecialText() {

    return (source, start, end, dest, dstart, dend) -> {
      Pattern p = Pattern
              .compile("[0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_]+");
      Matcher m = p.matcher(source.toString());
      // matches() needs the whole source to fit, so pasting "ab-c" drops all four characters, not
      // just the dash.
      if (!m.matches()) {
        return "";
      }
      return null;
    };
  }

  public static void setFilter(EditText editText, int maxLength) {
    if (editText != null) {
      editText.setFilters(new InputFilter[]{getFilterSpecialText(), new InputFilter.LengthFilter(maxLength)});
    }
  }
}
