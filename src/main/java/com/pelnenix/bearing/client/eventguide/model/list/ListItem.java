package com.pelnenix.bearing.client.eventguide.model.list;

/**
 * A row of a sectioned list: either a section header or an item of the section
 * (the item may be null for an empty slot of the section).
 *
 * @param <T> the type of the row's item
 */
public class ListItem<T> {

    public enum ListItemType {
        SECTION_HEADER,
        LIST_ITEM
    }

    private final ListItemType listItemType;
    private final String sectionHeader;
    private final T item;

    public ListItem(ListItemType listItemType, String sectionHeader, T item) {
        this.listItemType = listItemType;
        this.sectionHeader = sectionHeader;
        this.item = item;
    }

    public ListItemType getListItemType() {
        return listItemType;
    }

    /**
     * @return the row's item, or null for a header or an empty slot
     */
    public T getItem() {
        return item;
    }

    /**
     * @return the title of the section the row belongs to
     */
    public String getSectionHeader() {
        return sectionHeader;
    }
}
