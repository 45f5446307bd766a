package com.pelnenix.view;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A sectioned adapter that keeps its sections in a list.
 */
public abstract class ListSectionedRecyclerViewAdapter extends SectionedRecyclerViewAdapter {

    private final List<Section> sections = new ArrayList<>();

    public List<Section> getSections() {
        return sections;
    }

    public Section getSectionByIndex(int index) {
        return sections.get(index);
    }

    /**
     * @return the first section of that title, or null
     */
    public Section getSectionByTitle(String title) {
        for (Section section : sections) {
            if (TextUtils.equals(section.getTitle(), title)) {
                return section;
            }
        }
        return null;
    }

    public boolean sectionsContains(String title) {
        return getSectionByTitle(title) != null;
    }
}
