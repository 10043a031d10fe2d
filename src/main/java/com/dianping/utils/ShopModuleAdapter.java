/*
 * Shows each opened module as a grid cell with an icon and a title, and turns a tap on a cell into
 * a scheme URL that is then started. getView reuses cells through a ViewHolder kept in the view
 * tag, fills them from getItem, and sets a click listener. When the context is a
 * WedmerTabActivity, the listener logs a click event. It then reads the last selected shop id from
 * WedAccountStatusService and rewrites the module's actionUrl before handing it to SchemeUtils.
 * The list is kept by reference, so changes the caller makes to it show up after
 * notifyDataSetChanged.
 */
package com.dianping.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dianping.andriod_wedmer_home.R;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.model.WedModuleInfoDo;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.wedmer.base.WedmerTabActivity;
import com.dianping.wedmer.service.WedAccountStatusService;
import com.dianping.wedmer.utils.SchemeUtils;
import com.dianping.wedmer.utils.WedGABuilder;

import java.util.List;

public class ShopModuleAdapter extends BaseAdapter {
    private List<WedModuleInfoDo> openModules;// 商户已开通模块列表
    private Context context;

    public SparseArray<View> visibleChildView = new SparseArray<View>();
    private WedAccountStatusService wedAccountStatusService;

    public ShopModuleAdapter(Context context, List<WedModuleInfoDo> openModules) {

        this.context = context;
        this.openModules = openModules;

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return openModules == null ? 0 : openModules.size();
    }

    @Override
    public WedModuleInfoDo getItem(int position) {
        // Positions outside the list give null instead of throwing; both binding and the click
        // handler look items up through here.
        return position >= 0 && position < openModules.size() ? openModules.get(position) : null;

    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart and the position is the only key.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A recycled view is reused only if its tag is a ViewHolder; any other view is replaced by
        // a fresh inflation.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {

            // Inflating with a null parent means the root's layout params from the XML are not
            // applied against the grid.
            convertView = LayoutInflater.from(context).inflate(R.layout.wedmer_layout_workbench_module_grid, null);

            viewHolder = new ViewHolder();
            viewHolder.iconView = (DPNetworkImageView) convertView.findViewById(R.id.bizIcon);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.bizTitle);
            convertView.setTag(viewHolder);
        }

        viewHolder.iconView.setImage(getItem(position).iconUrl);
        viewHolder.titleView.setText(getItem(position).moduleName);
        // An empty icon URL hides the icon entirely (GONE), while the title stays visible.
        if (!TextUtils.isEmpty(getItem(position).iconUrl)) {
            viewHolder.iconView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconView.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind and captures only the position. The item is
        // looked up again at tap time, so it reflects the list as it is then.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WedModuleInfoDo moduleEntity = getItem(position);
                if (moduleEntity == null || TextUtils.isEmpty(moduleEntity.actionUrl)) {
                    return;
                }
                wedAccountStatusService = new WedAccountStatusService(context);
                if (context instanceof WedmerTabActivity) {
                    DefaultAccountService accountService = ((WedmerTabActivity) context).accountService();
                    WedGABuilder.createGA((WedmerTabActivity) context).setCid("c_mu8iua9").setBid(moduleEntity.bid)
                            .addValLab("account_id", "" + accountService.shopAccountId())
                            .addValLab("tagName", moduleEntity.moduleName).writeClick();
                }
                // Falls back to 0 when no shop has been selected; that 0 is then put into the URL.
                int shopId = wedAccountStatusService.get("lastSelectShopId", 0);
                // The iris main view first sends the user to the guide page until the preference
                // alreadybrowseguidepage is true. replaceAll treats "\\*" as a regex for a literal
                // asterisk, so "x?shopid=*" with shop 1234 becomes "x?shopid=1234".
                if (moduleEntity.actionUrl.equals("dpwedmer://irismainview")) {
                    if (!MerchantActivity.preferences()
                            .getBoolean("alreadybrowseguidepage", false)) {
                        SchemeUtils.start(context, "dpwedmer://irisguide");
                    } else {
                        SchemeUtils.start(context, moduleEntity.actionUrl.replaceAll("\\*", String.valueOf(shopId)));
                    }

                } else if (moduleEntity.actionUrl.contains("billmainentry")
                        || moduleEntity.actionUrl.contains("tuanverify")) {
                    String targetUrl = moduleEntity.actionUrl;
                    if (targetUrl.contains("dpwedmer")) {
                        targetUrl = targetUrl.replace("dpwedmer", "dpmer");
                    }
                    SchemeUtils.start(context,
                            targetUrl.replaceAll("\\*", String.valueOf(shopId)));
                } else {
                    SchemeUtils.start(context, moduleEntity.actionUrl.replaceAll("\\*", String.valueOf(shopId)));
                }

                // Rebinds the visible cells after the navigation has started.
                notifyDataSetChanged();
            }
        });
        return convertView;

    }

    /**
     * Caches the two child views so that rebinding a recycled cell skips findViewById.
     */
    class ViewHolder {
        DPNetworkImageView iconView;
        TextView titleView;
    }

}
