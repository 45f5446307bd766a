package com.pelnenix.bearing.client.eventguide.mynotes;

import com.pelnenix.bearing.client.model.CompassItem;

/**
 * The actions the notes list asks of its screen
 */
public interface IMyNotesAction {

    /**
     * Takes the user to the login page, to come back to the notes
     */
    void login();

    /**
     * Asks the user to confirm deleting the note shown at the given list position
     */
    void showDeleteConfirmationDialog(CompassItem compassItem, int position);
}
