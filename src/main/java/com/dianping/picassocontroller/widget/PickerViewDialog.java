/*
 * Shows a picker dialog with a transparent window background whose wheels sit in a horizontal
 * container from the inflated layout. setup() wires the cancel and confirm buttons to the caller's
 * callback and adds one wheel built from the argument's items, preselecting its index. On confirm,
 * every wheel's current position is read but only the first is reported, under the key "index".
 * Cancel reports success with a null payload.
 */
package com.dianping.picassocontroller.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.R;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.module.PickerModule;

import java.util.ArrayList;

public class PickerViewDialog extends Dialog {

    /**
     * Kept in the same order as the views added to mWheelContainer, so index 0 is the wheel whose
     * position confirm reports.
     */
    private final ArrayList<WheelView> mWheels = new ArrayList<>();
    private final LinearLayout mWheelContainer;

    public PickerViewDialog(Context context, int theme) {
        super(context, theme);
        // Alpha 0 leaves only the inflated layout visible, not the default dialog frame.
        Drawable drawable = new ColorDrawable();
        drawable.setAlpha(0);
        getWindow().setBackgroundDrawable(drawable);
        setContentView(R.layout.pcs_dialog_picker);
        // The layout must be set first, or findViewById has nothing to search and addWheel would
        // later fail on a null container.
        mWheelContainer = (LinearLayout) findViewById(R.id.layout_container);
    }

    /**
     * Each call adds another wheel and replaces both click listeners, so calling it twice makes
     * confirm still report only the first wheel.
     */
    public void setup(PickerModule.PickerArgument argument, final PCSCallback callback) {
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                // Cancelling is reported through sendSuccess with null rather than an error, so
                // the caller tells cancel from confirm by the missing payload.
                callback.sendSuccess(null);
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] pos = new int[mWheels.size()];
                for (int i = 0; i < mWheels.size(); i ++) {
                    pos[i] = mWheels.get(i).getCurrentItem();
                }
                JSONBuilder jsonBuilder = new JSONBuilder();
                // With no wheels the callback gets an empty object; with one wheel at position 2
                // it gets {"index":2}.
                if (pos.length > 0) {
                    jsonBuilder.put("index", pos[0]);
                }
                // The result is sent before dismissing, while the wheels still hold their
                // positions.
                callback.sendSuccess(jsonBuilder.toJSONObject());
                dismiss();
            }
        });
        WheelView wheelView = addWheel(new MyWheelAdapter(argument.items));
        wheelView.setCurrentItem(argument.index);
    }

    private WheelView addWheel(WheelView.WheelAdapter wheelAdapter) {
        WheelView wheelView = new WheelView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 with wrap_content makes several wheels split the leftover width equally, each
        // inset by 15dp per side.
        params.weight = 1;
        params.leftMargin = PicassoUtils.dip2px(getContext(), 15);
        params.rightMargin = PicassoUtils.dip2px(getContext(), 15);
        mWheelContainer.addView(wheelView, params);
        wheelView.setAdapter(wheelAdapter);
        mWheels.add(wheelView);
        return wheelView;
    }

    private class MyWheelAdapter implements WheelView.WheelAdapter{

        private final String[] mItems;

        private MyWheelAdapter(String[] items) {
            // A null item array becomes empty so getItemsCount returns 0 instead of throwing.
            mItems = items == null ? new String[0] : items;
        }

        @Override
        public int getItemsCount() {
            return mItems.length;
        }

        @Override
        public int getMaximumLength() {
            return 0;
        }

        @Override
        public String getItem(int index) {
            // No bounds check: index must lie in 0 to getItemsCount() - 1.
            return mItems[index];
        }
    }
}
