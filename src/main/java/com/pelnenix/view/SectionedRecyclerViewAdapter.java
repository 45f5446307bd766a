package com.pelnenix.view;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A recycler adapter of sections, each a header followed by its items, after an optional number of
 * leading (offset) rows.
 */
public abstract class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A titled list of items.
     */
    @SuppressWarnings("rawtypes")
    public static class Section {
        private final String title;
        private final List list;

        protected Section(String title, List list) {
            this.title = title;
            this.list = list;
        }

        public String getTitle() {
            return title;
        }

        public List getList() {
            return list;
        }
    }

    public abstract int getSectionCount();

    /**
     * @return the number of items of the section, its header not counted
     */
    public abstract int getItemCount(int section);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int index);

    /**
     * Binds one of the rows shown before the sections.
     */
    public void onBindOffsetViewHolder(RecyclerView.ViewHolder holder) {
    }

    /**
     * @return the number of rows shown before the sections
     */
    public int getOffSet() {
        return 0;
    }

    @Override
    public int getItemCount() {
        int count = getOffSet();
        for (int section = 0; section < getSectionCount(); section++) {
            count += 1 + getItemCount(section);
        }
        return count;
    }

    /**
     * @return true if the row at position is a section header
     */
    public boolean isHeader(int position) {
        int[] sectionAndIndex = getSectionAndIndex(position);
        return sectionAndIndex != null && sectionAndIndex[1] == -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < getOffSet()) {
            onBindOffsetViewHolder(holder);
            return;
        }
        int[] sectionAndIndex = getSectionAndIndex(position);
        if (sectionAndIndex == null) {
            return;
        }
        if (sectionAndIndex[1] == -1) {
            onBindHeaderViewHolder(holder, sectionAndIndex[0]);
        } else {
            onBindViewHolder(holder, sectionAndIndex[0], sectionAndIndex[1]);
        }
    }

    /**
     * @return {section, index in the section} of the row at position, index -1 for the header;
     * null for the offset rows and positions past the end
     */
    private int[] getSectionAndIndex(int position) {
        int remaining = position - getOffSet();
        if (remaining < 0) {
            return null;
        }
        for (int section = 0; section < getSectionCount(); section++) {
            int rows = 1 + getItemCount(section);
            if (remaining < rows) {
                return new int[]{section, remaining - 1};
            }
            remaining -= rows;
        }
        return null;
    }
}
