/*
 * Binds a list of ModuleEntity items to grid cells, each showing an icon, a title and a marker
 * chosen by the entity's ssType. A cell is reused only when it carries a ModuleEntity tag, and
 * visibleChildView is kept in step so that each moduleId maps to the cell currently showing it. A
 * click reads the cell's stored position and opens the entity's actionUrl with every '*' replaced
 * by the saved shop id. It then clears the marker by setting ssType to 0 and rebinding.
 */
package com.dianping.merchant.wed.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.merchant.main.utils.IconUtils;
import com.dianping.merchant.wed.common.service.WedAccountStatusService;
import com.dianping.merchant.wed.common.utils.SchemeUtils;
import com.dianping.widget.BadgeView;
import com.dianping.widget.view.NovaLinearLayout;

import java.util.List;

public class ModuleGridAdapter extends BaseAdapter {
    private Context context;
    private List<ModuleEntity> moduleList;
    private int grayColor = Color.parseColor("#FFBFB9B0");
    /**
     * Keyed by moduleId. An entry is removed when its cell is rebound to another module and
     * written again at the end of getView, so it holds only cells that are currently bound.
     */
    public SparseArray<View> visibleChildView = new SparseArray<>();
    /**
     * Created anew on each click rather than in the constructor.
     */
    private WedAccountStatusService wedAccountStatusService;

    public ModuleGridAdapter(Context context, List<ModuleEntity> moduleList) {
        this.context = context;
        this.moduleList = moduleList;
    }

    @Override
    public int getCount() {
        return moduleList == null ? 0 : moduleList.size();
    }

    @Override
    public ModuleEntity getItem(int i) {
        // Positions outside the list yield null, which the click handler checks for.
        if (i < 0 || i >= moduleList.size())
            return null;
        return moduleList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View _convertView, ViewGroup viewGroup) {
        View convertView;
        // Only views tagged by an earlier getView call are reused; anything else, including null,
        // gets a freshly inflated cell.
        if (_convertView != null && _convertView.getTag(R.id.tag_view) instanceof ModuleEntity) {
            convertView = _convertView;
            ModuleEntity moduleEntity = (ModuleEntity) convertView.getTag(R.id.tag_view);
            // The reused cell no longer shows its old module, so that module's map entry is
            // dropped before the new one is put at the end.
            visibleChildView.delete(moduleEntity.moduleId);
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.wedmer_layout_workbench_module_grid, null);
        }

        NetworkThumbView thumbView = (NetworkThumbView) convertView.findViewById(R.id.bizIcon);
        thumbView.placeholderEmpty = R.drawable.dpgj_home_icon_moren_andriod;
        thumbView.placeholderLoading = R.drawable.dpgj_home_icon_moren_andriod;
        // If loading fails, the icon falls back to a per-module local image from IconUtils; the
        // empty and loading states use the default icon.
        thumbView.placeholderError = IconUtils.getOpenIcon(getItem(i).moduleId);
        TextView bizTitle = (TextView) convertView.findViewById(R.id.bizTitle);
        ImageView redText = (ImageView) convertView.findViewById(R.id.scriptImg);
        BadgeView badgeView;
        View openbizLayout = convertView.findViewById(R.id.openbiz_layout);
        ((NovaLinearLayout) convertView).setGAString(getItem(i).gaInfo);

        thumbView.setImage(getItem(i).iconUrl);

        if (getItem(i).iconUrl != null){
            thumbView.setVisibility(View.VISIBLE);
        }
        bizTitle.setText(getItem(i).moduleTitle);
        // The badge is created lazily once per cell and cached on the cell under this tag, so a
        // recycled cell reuses it.
        Object bage = convertView.getTag(R.id.openbiz_layout);
        badgeView = bage != null && bage instanceof BadgeView ? (BadgeView)bage : null;

        // Types 1 and 2 show an image marker and hide any badge, 4 shows a numeric badge, and any
        // other value hides both.
        switch (getItem(i).ssType){
            case 1:
                if (badgeView!=null) badgeView.hide();
                redText.setImageResource(R.drawable.dot_home_icon_new);
                redText.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (badgeView!=null) badgeView.hide();
                redText.setImageResource(R.drawable.dpgj_home_icon_new);
                redText.setVisibility(View.VISIBLE);
                break;
            case 4:
                redText.setVisibility(View.INVISIBLE);
                // Counts above 99 show as '99+', so 150 becomes '99+' while 7 stays '7'; zero or a
                // negative count hides the badge.
                int num = getItem(i).num;
                if (num > 0) {
                    if (badgeView == null) {
                        badgeView = new BadgeView(context, openbizLayout);
                        badgeView.setBackgroundResource(R.drawable.badge_ifaux);
                        badgeView.setTextSize(14);
                        convertView.setTag(R.id.openbiz_layout, badgeView);
                    }
                    badgeView.setText(num > 99 ? "99+" : Integer.toString(num));
                    badgeView.show();
                } else {
                    if (badgeView!=null) badgeView.hide();
                }
                break;
            default:
                if (badgeView!=null) badgeView.hide();
                redText.setVisibility(View.INVISIBLE);
        }
        // The listener reads the position from the tag instead of capturing i, so it follows
        // whatever position the latest bind stored.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag(R.id.tag_index);
                ModuleEntity moduleEntity = getItem(position);
                if (moduleEntity != null) {
                    if (TextUtils.isEmpty(moduleEntity.actionUrl))
                        return;
                    wedAccountStatusService = new WedAccountStatusService(context);
                    // Falls back to 0 when no shop id has been stored.
                    int lastSelectShopId = wedAccountStatusService.get("lastSelectShopId", 0);
                    // Every literal '*' in the URL is replaced, so 'a=*&b=*' with shop id 42
                    // becomes 'a=42&b=42'.
                    SchemeUtils.start(context, moduleEntity.actionUrl.replaceAll("\\*", String.valueOf(lastSelectShopId)));
                    // An ssType of 0 falls into the default branch on the rebind, which hides both
                    // the marker and the badge.
                    moduleEntity.ssType = 0;
                    notifyDataSetChanged();
                }
            }
        });
        // These tags must be set on every bind: tag_view enables reuse and map cleanup, and
        // tag_index feeds the click handler.
        convertView.setTag(R.id.tag_view,getItem(i));
        convertView.setTag(R.id.tag_index, i);
        visibleChildView.put(getItem(i).moduleId,convertView);
        return convertView;
    }
}
