package com.quavonix.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A ListView or GridView adapter over ordered sections of items. Every call and callback takes the
 * flat position in the list; getIndexPath turns it into a section and a row.
 */
public abstract class SectionedAdapter<VH extends ViewHolder> extends BaseAdapter {

    /**
     * Section -1 and row -1 mean the position lies past the last row.
     */
    public static class IndexPath {
        public int section;
        public int row;

        public IndexPath(int section, int row) {
            this.section = section;
            this.row = row;
        }
    }

    private List<List<?>> sections = new ArrayList<>();

    // The map's iteration order is the section order.
    public void setSections(Map<Object, List<?>> sections) {
        // Only the section list is copied. The row lists stay the caller's own, so changes to them
        // show after notifyDataSetChanged.
        this.sections = new ArrayList<List<?>>(sections.values());
        notifyDataSetChanged();
    }

    // One section holding the items; null leaves no sections.
    public void setItems(List<?> items) {
        sections = new ArrayList<>();
        if (items != null) {
            sections.add(items);
        }
        notifyDataSetChanged();
    }

    /**
     * The size of the section's list. A null list has no rows, except in a custom-view section,
     * which still shows its one custom cell.
     */
    public int getRowCount(int section) {
        List<?> items = sections.get(section);
        if (items != null) {
            return items.size();
        }
        // isCustomView gets the flat position of the section's first row. That walks every earlier
        // section, so it costs more the more sections there are.
        return isCustomView(getSectionStart(section), section) ? 1 : 0;
    }

    private int getSectionStart(int section) {
        int start = 0;
        for (int index = 0; index < section; index++) {
            start += getRowCount(index);
        }
        return start;
    }

    public IndexPath getIndexPath(int position) {
        int remaining = position;
        // Empty sections are skipped. Example: with rows 2, 0 and 3, position 2 is section 2, row
        // 0.
        for (int section = 0; section < sections.size(); section++) {
            int rows = getRowCount(section);
            if (remaining < rows) {
                return new IndexPath(section, remaining);
            }
            remaining -= rows;
        }
        return new IndexPath(-1, -1);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < sections.size(); section++) {
            count += getRowCount(section);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        IndexPath indexPath = getIndexPath(position);
        List<?> items = sections.get(indexPath.section);
        // A custom cell in a null list has no item, so this gives null.
        return items != null ? items.get(indexPath.row) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not follow an item that moves.
        return position;
    }

    /**
     * With section view types a recycled cell only goes back to its own section. Custom views are
     * never recycled.
     */
    @Override
    public int getItemViewType(int position) {
        int section = getIndexPath(position).section;
        if (isCustomView(position, section)) {
            return IGNORE_ITEM_VIEW_TYPE;
        }
        // Stays below getViewTypeCount, since a found section is below sections.size().
        return useSectionViewTypes() ? section : 0;
    }

    @Override
    public int getViewTypeCount() {
        // At least 1, since a list adapter must report a positive type count even with no
        // sections.
        return useSectionViewTypes() ? Math.max(1, sections.size()) : 1;
    }

    /**
     * Override to return true when sections use cells of different layouts.
     */
    public boolean useSectionViewTypes() {
        return false;
    }

    // A cell made by createView keeps its holder and is bound again each time it is reused.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndexPath indexPath = getIndexPath(position);

        if (isCustomView(position, indexPath.section)) {
            return createCustomView(position, indexPath.section, convertView);
        }

        View view = convertView;
        VH holder;
        if (view == null) {
            view = createView(position, indexPath.section, convertView);
            holder = createViewHolder(position, indexPath.section, view);
            view.setTag(holder);
        } else {
            // Every recycled cell reaching here was tagged above, since custom cells are not
            // recycled.
            holder = (VH) view.getTag();
        }

        bindView(position, indexPath.section, indexPath.row, holder, view);
        return view;
    }

    /**
     * Also called by getRowCount with a section's first position when its list is null. In that
     * case the answer has to rest on the section alone.
     */
    public boolean isCustomView(int position, int section) {
        return false;
    }

    public View createCustomView(int position, int section, View convertView) {
        return null;
    }

    /**
     * Called only for a new cell, so convertView is always null here.
     */
    public abstract View createView(int position, int section, View convertView);

    public abstract VH createViewHolder(int position, int section, View view);

    public abstract void bindView(int position, int section, int row, VH holder, View view);
}
