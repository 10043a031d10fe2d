// Stand-in for the agent SDK's RecyclerView cell manager: lays every agent's sections and rows out as
// the items of one RecyclerView, in agent order, with a gap between sections.
package com.dianping.agentsdk.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.CellManagerInterface;
import com.dianping.agentsdk.framework.SectionCellInterface;
import com.dianping.shield.feature.HotZoneItemListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionRecyclerCellManager implements CellManagerInterface<RecyclerView> {

    private static class Item {
        SectionCellInterface cell;
        int section;
        int row;
        int viewType;
        boolean sectionStart;
    }

    private final Context context;
    private RecyclerView recyclerView;
    private final ArrayList<HoloAgent> agents = new ArrayList<>();
    private final HashMap<HoloAgent, SectionCellInterface> cells = new HashMap<>();
    private final ArrayList<Item> items = new ArrayList<>();
    /** Global view type -> (cell, the cell's own view type). */
    private final ArrayList<Object[]> viewTypes = new ArrayList<>();
    private boolean enableDivider = true;
    private boolean sectionGapMode;
    private int defaultSpaceHeight;
    private int defaultOffset;
    private int defaultRightOffset;
    private Drawable defaultDivider;
    private boolean bottomFooterDivider;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Object[] type = viewTypes.get(viewType);
            View view = ((SectionCellInterface) type[0]).onCreateView(parent, (Integer) type[1]);
            if (view == null) {
                view = new View(parent.getContext());
            }
            // A cell made without a parent takes the page's width, as the page's rows do.
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Item item = items.get(position);
            item.cell.updateView(holder.itemView, item.section, item.row, recyclerView);
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    };

    public SectionRecyclerCellManager(Context context) {
        this.context = context;
    }

    @Override
    public void setAgentContainerView(RecyclerView containerView) {
        recyclerView = containerView;
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position > 0 && position < items.size() && items.get(position).sectionStart) {
                    outRect.top = defaultSpaceHeight;
                }
                outRect.left = defaultOffset;
                outRect.right = defaultRightOffset;
                if (enableDivider && defaultDivider != null && position + 1 < items.size()
                        && !items.get(position + 1).sectionStart) {
                    outRect.bottom = Math.max(1, defaultDivider.getIntrinsicHeight());
                }
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if (!enableDivider || defaultDivider == null) {
                    return;
                }
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    int position = parent.getChildAdapterPosition(child);
                    if (position >= 0 && position + 1 < items.size() && !items.get(position + 1).sectionStart) {
                        int height = Math.max(1, defaultDivider.getIntrinsicHeight());
                        defaultDivider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height);
                        defaultDivider.draw(c);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView getAgentContainerView() {
        return recyclerView;
    }

    @Override
    public void resetAgents(List<HoloAgent> newAgents) {
        agents.clear();
        if (newAgents != null) {
            agents.addAll(newAgents);
        }
        cells.clear();
        notifyCellChanged();
    }

    @Override
    public void updateAgentCell(HoloAgent agent) {
        notifyCellChanged();
    }

    @Override
    public void notifyCellChanged() {
        items.clear();
        ArrayList<HoloAgent> flat = new ArrayList<>();
        flatten(agents, flat);
        for (HoloAgent agent : flat) {
            SectionCellInterface cell = cells.get(agent);
            if (cell == null && !cells.containsKey(agent)) {
                cell = agent.getSectionCellInterface();
                cells.put(agent, cell);
            }
            if (cell == null) {
                continue;
            }
            for (int s = 0; s < cell.getSectionCount(); s++) {
                for (int r = 0; r < cell.getRowCount(s); r++) {
                    Item item = new Item();
                    item.cell = cell;
                    item.section = s;
                    item.row = r;
                    item.sectionStart = r == 0;
                    item.viewType = globalViewType(cell, cell.getViewType(s, r));
                    items.add(item);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static void flatten(List<HoloAgent> list, List<HoloAgent> out) {
        for (HoloAgent agent : list) {
            out.add(agent);
            flatten(agent.getChildAgents(), out);
        }
    }

    private int globalViewType(SectionCellInterface cell, int viewType) {
        for (int i = 0; i < viewTypes.size(); i++) {
            Object[] type = viewTypes.get(i);
            if (type[0] == cell && (Integer) type[1] == viewType) {
                return i;
            }
        }
        viewTypes.add(new Object[]{cell, viewType});
        return viewTypes.size() - 1;
    }

    public void setEnableDivider(boolean enableDivider) {
        this.enableDivider = enableDivider;
    }

    public void setDefaultSpaceHight(int height) {
        this.defaultSpaceHeight = height;
    }

    public void setSectionGapMode(boolean sectionGapMode) {
        this.sectionGapMode = sectionGapMode;
    }

    public void setDefaultOffset(int offset) {
        this.defaultOffset = offset;
    }

    public void setDefaultRightOffset(int offset) {
        this.defaultRightOffset = offset;
    }

    /** The drawable drawn between rows while dividers are on. */
    public void setDefaultDivider(Drawable divider) {
        this.defaultDivider = divider;
    }

    public void setBottomFooterDivider(boolean bottomFooterDivider) {
        this.bottomFooterDivider = bottomFooterDivider;
    }

    private final HashMap<String, Map<String, Integer>> reuseMaps = new HashMap<>();
    private final ArrayList<HotZoneItemListener> hotZoneListeners = new ArrayList<>();

    private Map<String, Integer> reuseMap(String key) {
        Map<String, Integer> map = reuseMaps.get(key);
        if (map == null) {
            map = new HashMap<>();
            reuseMaps.put(key, map);
        }
        return map;
    }

    /** The view type of each reuse identifier of an agent's rows, kept across layouts. */
    public Map<String, Integer> getReuseIdentifierMap(String hostName) {
        return reuseMap("cell:" + hostName);
    }

    public Map<String, Integer> getReuseIdentifierMapForHeader(String hostName) {
        return reuseMap("header:" + hostName);
    }

    public Map<String, Integer> getReuseIdentifierMapForFooter(String hostName) {
        return reuseMap("footer:" + hostName);
    }

    public Map<String, Integer> getCellTypeMap(String hostName) {
        return reuseMap("celltype:" + hostName);
    }

    public Map<String, Integer> getCellTypeMapForHeader(String hostName) {
        return reuseMap("headertype:" + hostName);
    }

    public Map<String, Integer> getCellTypeMapForFooter(String hostName) {
        return reuseMap("footertype:" + hostName);
    }

    /** Hot zones are not tracked by this manager; listeners are only kept. */
    public void addHotZoneItemListener(HoloAgent agent, HotZoneItemListener listener) {
        if (!hotZoneListeners.contains(listener)) {
            hotZoneListeners.add(listener);
        }
    }

    public void removeHotZoneItemListener(HotZoneItemListener listener) {
        hotZoneListeners.remove(listener);
    }

    public void smoothScrollToPositionWithOffset(HoloAgent agent, int section, int row, int offset) {
        scrollToAgent(agent, section, row, offset);
    }

    public void smoothScrollToPositionWithOffset(HoloAgent agent, int section, int row, int offset,
                                                 boolean autoOffset, boolean keepTop) {
        scrollToAgent(agent, section, row, offset);
    }

    public void scrollToPositionWithOffset(HoloAgent agent, int section, int row, int offset,
                                           boolean autoOffset, boolean keepTop) {
        scrollToAgent(agent, section, row, offset);
    }

    public void scrollToAgentSectionTopWithOffset(HoloAgent agent, int section, int offset, boolean autoOffset,
                                                  boolean keepTop, boolean animated) {
        scrollToAgent(agent, section, 0, offset);
    }

    public void scrollToAgentTopWithOffset(HoloAgent agent, int offset, boolean autoOffset, boolean keepTop,
                                           boolean animated) {
        scrollToAgent(agent, 0, 0, offset);
    }

    /** Scrolls the list by position pixels. */
    public void smoothScrollToTopWithOffset(int position, boolean keepTop) {
        if (recyclerView != null) {
            recyclerView.smoothScrollBy(0, position);
        }
    }

    /** Scrolls so the first row of the agent's cells is at the top. */
    public void scrollToAgent(HoloAgent agent, int section, int row, int offset) {
        SectionCellInterface cell = cells.get(agent);
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            if (item.cell == cell && item.section >= section && (item.section > section || item.row >= row)) {
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) lm).scrollToPositionWithOffset(i, offset);
                } else {
                    recyclerView.scrollToPosition(i);
                }
                return;
            }
        }
    }
}
