package com.pelnenix.bearing.client.global.model.list;

/**
 * A model whose items are grouped in sections; header items carry the section title.
 */
public interface ISectionedModel extends IModel {

    /**
     * @return the section title of the header item at the given position, or null if it is not a header.
     */
    String getHeaderStringForPosition(int position);
}
