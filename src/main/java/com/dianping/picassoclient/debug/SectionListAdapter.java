/*
 * Joins several adapters into one list, with a title row before each section's rows in insertion
 * order. Every lookup walks the sections, subtracting each section's size (its count plus one for
 * the title) until the position falls inside one. View type 0 is for titles and each section's own
 * types are shifted past those of earlier sections, so recycled views are not shared across
 * sections.
 */
package com.dianping.picassoclient.debug;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A list of titled sections: each section's title row followed by the rows of its adapter.
 */
public class SectionListAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;

    /**
     * LinkedHashMap keeps sections in the order added; re-adding a title replaces its adapter in
     * its old place.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<>();
    private final Context context;

    public SectionListAdapter(Context context) {
        this.context = context;
    }

    public void addSection(String title, Adapter adapter) {
        sections.put(title, adapter);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Adapter adapter : sections.values()) {
            // For example, sections of 2 and 3 rows give 3 + 4 = 7 rows.
            count += adapter.getCount() + 1;
        }
        return count;
    }

    /** The section title for a title row, else the section's item. */
    @Override
    public Object getItem(int position) {
        for (Map.Entry<String, Adapter> section : sections.entrySet()) {
            int size = section.getValue().getCount() + 1;
            if (position == 0) {
                return section.getKey();
            }
            if (position < size) {
                return section.getValue().getItem(position - 1);
            }
            // With sections of 2 and 3 rows, position 4 is not inside the first (size 3), becomes
            // 1 in the second, and gives its item 0.
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type for titles plus every section's types.
        int count = 1;
        for (Adapter adapter : sections.values()) {
            count += adapter.getViewTypeCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = TYPE_HEADER + 1;
        for (Adapter adapter : sections.values()) {
            int size = adapter.getCount() + 1;
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (position < size) {
                return typeOffset + adapter.getItemViewType(position - 1);
            }
            position -= size;
            // With sections of 1 and 2 types, the first uses type 1 and the second types 2 and 3.
            typeOffset += adapter.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only title rows are disabled, so they can't be clicked.
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Map.Entry<String, Adapter> section : sections.entrySet()) {
            int size = section.getValue().getCount() + 1;
            if (position == 0) {
                // Type 0 is used only by titles, so a recycled view here is normally a title
                // TextView and is reused.
                TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                header.setText(section.getKey());
                header.setBackgroundColor(Color.LTGRAY);
                header.setPadding(20, 10, 20, 10);
                return header;
            }
            if (position < size) {
                return section.getValue().getView(position - 1, convertView, parent);
            }
            position -= size;
        }
        return null;
    }
}
