package com.dianping.agentsdk.adapter;

import android.support.v7.widget.RecyclerView;

import com.dianping.agentsdk.framework.ModuleInterface;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * MergeRecyclerAdapter which implements {@link ModuleInterface}
 */

public class ModuleMergeRecyclerAdapter extends MergeRecyclerAdapter<RecyclerView.Adapter> implements ModuleInterface {
    /**
     * One entry per merged position. It is rebuilt on every add, remove, clear or child change.
     */
    protected ArrayList<ModuleData> parsedDatas = new ArrayList<ModuleData>();

    // The total number of modules until now
    protected int totalModules = 0;

    // The total number of sections until now
    protected int totalSections = 0;

    /**
     * Parse data
     */
    protected void parseData() {
        // Clear the raw data and reset the size
        parsedDatas.clear();
        totalModules = 0;
        totalSections = 0;

        // temp HashSet variables for counting how many modules and sections in current piece
        HashSet<Integer> adapterModuleSet = new HashSet<Integer>();
        HashSet<Integer> adapterSectionSet = new HashSet<Integer>();
        int lastModule = -1;
        for (int k = 0; k < mAdapters.size(); k++) {
            LocalAdapter adapter = mAdapters.get(k);
            // Null child adapters are skipped and add no positions, modules or sections.
            if (adapter.mAdapter != null) {
                // clear the temp HashSet
                adapterModuleSet.clear();
                adapterSectionSet.clear();
                int firstModule = 0;
                for (int i = 0; i < adapter.mAdapter.getItemCount(); i++) {
                    ModuleData mergedData = new ModuleData();
                    if (adapter.mAdapter instanceof ModuleInterface) {
                        // Local section indices are shifted past all earlier sections. The set
                        // counts the distinct local ones.
                        mergedData.sectionIndex = ((ModuleInterface) adapter.mAdapter).getSectionIndex(i) + totalSections;
                        adapterSectionSet.add(((ModuleInterface) adapter.mAdapter).getSectionIndex(i));
                        int currentModule = ((ModuleInterface) adapter.mAdapter).getModuleIndex(i);

                        // Attachment is asked per row, but only row 0 sets firstModule. If row 0
                        // does not attach, firstModule stays 0.
                        if (((ModuleInterface) adapter.mAdapter).attachToPreviousModule(i)) {
                            // If the very first piece attaches, lastModule is still -1 here.
                            if (i == 0) {
                                // should attach to previous module
                                mergedData.moduleIndex = lastModule;
                                firstModule = currentModule;
                            } else {
                                if (currentModule == firstModule) {
                                    mergedData.moduleIndex = lastModule;
                                } else {
                                    mergedData.moduleIndex = totalModules + currentModule;
                                    adapterModuleSet.add(currentModule);
                                }
                            }
                        } else {
                            mergedData.moduleIndex = totalModules + currentModule;
                            adapterModuleSet.add(currentModule);
                        }
                    } else {
                        // current adapter is not a module adapter: each item gets its own section, all items share one new module
                        mergedData.sectionIndex = totalSections + i;
                        adapterSectionSet.add(mergedData.sectionIndex);
                        mergedData.moduleIndex = totalModules;
                        adapterModuleSet.add(mergedData.moduleIndex);
                    }
                    parsedDatas.add(mergedData);
                    // Remembered so the next piece's attaching rows join the module of this
                    // piece's final row.
                    lastModule = mergedData.moduleIndex;
                }
                // For example, a plain adapter of 3 rows after 2 modules and 4 sections gives
                // sections 4,5,6 and module 2 to every row. The totals then become 3 and 7.
                totalModules += adapterModuleSet.size();
                totalSections += adapterSectionSet.size();
            }
        }
    }

    @Override
    public int getSectionIndex(int position) {
        return parsedDatas.size() > position ? parsedDatas.get(position).sectionIndex : 0;
    }

    @Override
    public boolean attachToPreviousSection(int position) {
        // The merged adapter never asks its own parent to join a previous section or module.
        return false;
    }

    @Override
    public int getModuleIndex(int position) {
        return parsedDatas.size() > position ? parsedDatas.get(position).moduleIndex : 0;
    }

    @Override
    public boolean attachToPreviousModule(int position) {
        return false;
    }

    /*
    override the methods to call parseData()
    */
    @Override
    public void addAdapter(int index, RecyclerView.Adapter adapter) {
        mAdapters.add(index, new LocalAdapter(adapter));
        // Rebuilt before notifying, so the view reads indices that already include the new piece.
        parseData();
        // Registering lets any change in the child trigger a rebuild.
        adapter.registerAdapterDataObserver(observer);
        notifyDataSetChanged();
    }

    @Override
    public void removeAdapter(int index) {
        // Out-of-range indices are ignored.
        if (index >= 0 && index < mAdapters.size()) {
            LocalAdapter adapter = mAdapters.remove(index);
            parseData();
            adapter.mAdapter.unregisterAdapterDataObserver(observer);
            notifyDataSetChanged();
        }
    }

    @Override
    public void clear() {
        // Unregister first, because after the clear the children are no longer reachable from
        // here.
        for (LocalAdapter adapter : mAdapters) {
            adapter.mAdapter.unregisterAdapterDataObserver(observer);
        }
        mAdapters.clear();
        parseData();
        notifyDataSetChanged();

    }

    protected Observer observer = new Observer();

    protected class Observer extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            // A full child change may shift every later position, so the table is rebuilt before
            // notifying.
            parseData();
            ModuleMergeRecyclerAdapter.this.notifyDataSetChanged();
        }


        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            // The one observer serves every child and cannot tell which one sent the child-local
            // range, so range events are handled as a full change.
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            onChanged();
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
