package com.dianping.merchant.t.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.PXUtils;
import com.dianping.utils.PreferencesUtils;

/**
 * 核销按钮和闪惠按钮
 */
public class RecordView extends LinearLayout {
    private Context context;

    public RecordView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    // 初始化UI
    private void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 17dp of top and bottom padding, converted to pixels for the current density.
        setPadding(0, PXUtils.dip2px(context, 17), 0, PXUtils.dip2px(context, 17));
        setBackgroundColor(getResources().getColor(R.color.new_bg));
        // attachToRoot true adds the inflated children straight into this layout, so the
        // findViewById calls below search this view.
        LayoutInflater.from(context).inflate(R.layout.layout_main_record, this, true);
        findViewById(R.id.verifyrecord).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A shopId of -1 sends the user to the selectshop route instead of verifyrecord.
                if (MerApplication.instance().shopConfig().shopId() == -1) {
                    IntentUtils.startActivity(context, "dpmer://selectshop");
                } else {
                    IntentUtils.startActivity(context, "dpmer://verifyrecord");
                }
            }
        });
        findViewById(R.id.huirecord).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag defaults to false, so if it was never stored the tap shows the toast
                // and opens nothing.
                if (!PreferencesUtils.getBoolean(context, "HasHui", false)) {
                    Toast.makeText(context, "暂未开通闪惠业务", Toast.LENGTH_SHORT).show();
                } else {
                    IntentUtils.startActivity(context, "dpmer://shanhui");
                }
            }
        });
    }
}
