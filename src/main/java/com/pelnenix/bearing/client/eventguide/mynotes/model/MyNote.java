package com.pelnenix.bearing.client.eventguide.mynotes.model;

import com.pelnenix.bearing.client.model.CompassItem;

/**
 * A note of the user (a compass item of the note share type) with the name of the item it is about
 */
public class MyNote {

    private final CompassItem compassItem;
    private final String name;

    public MyNote(CompassItem compassItem, String name) {
        this.compassItem = compassItem;
        this.name = name;
    }

    public CompassItem getCompassItem() {
        return compassItem;
    }

    /**
     * @return the name of the item the note is about
     */
    public String getName() {
        return name;
    }
}
