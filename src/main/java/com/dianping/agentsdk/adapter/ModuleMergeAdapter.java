package com.dianping.agentsdk.adapter;

import android.widget.ListAdapter;

import com.dianping.agentsdk.adapter.decorator.ModuleAdapter;
import com.dianping.agentsdk.adapter.decorator.SectionAdapter;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * MergeAdapter which implements {@link ModuleAdapter}
 *
 */
public class ModuleMergeAdapter extends MergeAdapter implements ModuleAdapter {

    /**
     * One entry per merged position. parseData rebuilds it from scratch, and the getters read it
     * by position.
     */
    protected ArrayList<ModuleData> parsedDatas = new ArrayList<ModuleData>();

    // The total number of modules until now
    protected int totalModules = 0;

    // The total number of sections until now
    protected int totalSections = 0;

    /**
     * Get the module index of a given position
     *
     * @param position The position in the adapter
     *
     * @return The module index
     *
     */
    @Override
    public int getModuleIndex(int position) {
        // Positions past the parsed list, including any read before the first parse, report module
        // 0.
        return parsedDatas.size() > position ? parsedDatas.get(position).moduleIndex : 0;
    }

    /**
     * Whether the current adapter can be attached to the previous: they have the same module and
     * parent.
     *
     * @return Whether this case is allowed
     *
     */
    @Override
    public boolean attachToPrevious() {
        // This merged adapter always starts its own module when it is a piece of another merge
        // adapter.
        return false;
    }

    /**
     * Get the section index of a given position
     *
     * @param position The position in the adapter
     *
     * @return The section index
     *
     */
    @Override
    public int getSectionIndex(int position) {
        return parsedDatas.size() > position ? parsedDatas.get(position).sectionIndex : 0;
    }

    /*
     * (non-Javadoc)
     * @see com.dianping.agentsdk.adapter.MergeAdapter#notifyDataSetChanged()
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Rebuild the index table whenever the pieces change, so indices follow the new counts.
        parseData();
    }

    /*
     * (non-Javadoc)
     * @see com.dianping.agentsdk.adapter.MergeAdapter#notifyDataSetInvalidated()
     */
    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        parseData();
    }

    /**
     * Parse data
     */
    protected void parseData() {
        // Clear the raw data and reset the size
        parsedDatas.clear();
        totalModules = 0;
        totalSections = 0;

        // temp HashSet variables for counting how many in this adapter
        HashSet<Integer> adapterModuleSet = new HashSet<Integer>();
        HashSet<Integer> adapterSectionSet = new HashSet<Integer>();

        // Only read when a piece attaches. If the first piece attaches, its leading rows get
        // module -1.
        int lastModule = -1;
        for (ListAdapter adapter : pieces) {
            if (adapter != null) {
                // clear the temp HashSet
                adapterModuleSet.clear();
                adapterSectionSet.clear();
                boolean attach = false;
                if (adapter != null && !adapter.isEmpty() && adapter instanceof ModuleAdapter
                        && ((ModuleAdapter) adapter).attachToPrevious()) {
                    attach = true;
                }
                int firstModule = 0;
                for (int i = 0; i < adapter.getCount(); i++) {
                    ModuleData mergedData = new ModuleData();
                    // If the adapter is a section adapter
                    if (adapter instanceof SectionAdapter) {
                        // Local section indices are shifted past all earlier sections. For
                        // example, with 3 earlier sections, local 0,0,1 become 3,3,4 and
                        // totalSections grows by 2.
                        mergedData.sectionIndex = ((SectionAdapter) adapter).getSectionIndex(i) + totalSections;
                        adapterSectionSet.add(((SectionAdapter) adapter).getSectionIndex(i));
                    } else {
                        // The adapter is not a section adapter, so add totalSections directly
                        mergedData.sectionIndex = totalSections + i;
                        // Each row is its own section, so n rows add n sections.
                        adapterSectionSet.add(mergedData.sectionIndex);
                    }

                    if (adapter instanceof ModuleAdapter) {
                        int currentModule = ((ModuleAdapter) adapter).getModuleIndex(i);
                        if (attach) {
                            if (i == 0) {
                                // should attach to previous adapter
                                mergedData.moduleIndex = lastModule;
                                // Later rows sharing this first row's module also join the
                                // previous module and are not counted as new modules.
                                firstModule = currentModule;
                            } else {
                                if (currentModule == firstModule) {
                                    mergedData.moduleIndex = lastModule;
                                } else {
                                    // Other modules are shifted by totalModules. For example, with
                                    // totalModules 2, local modules 0,0,1 become lastModule,
                                    // lastModule, 3.
                                    mergedData.moduleIndex = totalModules + currentModule;
                                    adapterModuleSet.add(currentModule);
                                }
                            }
                        } else {
                            mergedData.moduleIndex = totalModules + currentModule;
                            adapterModuleSet.add(currentModule);
                        }
                    } else {
                        // The adapter is not a module adapter, do not check whether it should attach to the previous adapter
                        mergedData.moduleIndex = totalModules;
                        adapterModuleSet.add(mergedData.moduleIndex);
                    }
                    parsedDatas.add(mergedData);
                    // The module of the last row is the one the next attaching piece joins.
                    lastModule = mergedData.moduleIndex;
                }
                // Totals grow by the number of distinct local indices, not by row count.
                totalModules += adapterModuleSet.size();
                totalSections += adapterSectionSet.size();
            }
        }

    }

    /**
     * Module and section index of a position
     */
    protected class ModuleData {
        public int moduleIndex;

        public int sectionIndex;
    }

}
