package com.dianping.merchant.t.bill.newbill;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dianping.base.fragment.BasePtrListFragment;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;

/**
 * Base of the bill tabs (revenue, cost). The tab's list sits inside a row of the bill page's own
 * list, so it cannot scroll by itself: message 0 on handler sizes the list to all its rows.
 * Subclasses send it once their rows change.
 */
public abstract class BillManageBaseFragment extends BasePtrListFragment
        implements RequestHandler<MApiRequest, MApiResponse>, AdapterView.OnItemClickListener {

    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                fitListHeight();
            }
        }
    };

    private void fitListHeight() {
        if (listView == null || getActivity() == null) {
            return;
        }
        ListView lv = listView.getRefreshableView();
        ListAdapter adapter = lv.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = View.MeasureSpec.makeMeasureSpec(lv.getWidth() > 0 ? lv.getWidth()
                : getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, lv);
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        height += lv.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params != null) {
            params.height = height;
            listView.setLayoutParams(params);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
