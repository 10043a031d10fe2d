/*
 * Builds a toast whose view is an inflated layout with a message and an optional image, centred on
 * screen. All setup happens once, in the constructor.
 */
package com.sankuai.xm.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xm.ui.R;

public class ImageToast extends Toast {
    private Context mContext;

    public ImageToast(Context context, String text, int resource) {
        super(context);
        mContext = context;
        init(resource, text);
    }

    private void init(int resource, String text) {
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.image_toast_layout, null);

        TextView t = (TextView) view.findViewById(R.id.toast_message);
        t.setText(text);

        // A resource id of zero or below means no image, so the image view keeps whatever its
        // layout gives it.
        if (resource > 0) {
            ImageView i = (ImageView) view.findViewById(R.id.toast_image);
            i.setBackgroundDrawable(mContext.getResources().getDrawable(resource));
        }

        setView(view);
        setGravity(Gravity.CENTER, 0, 0);
    }
}
