package com.pelnenix.bearing.client.eventguide.sync;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Expanded Observable class for use in the SyncObservable
 *  Can push notification about what tables were downsynced and the current sync state.
 */
public class SyncObservable extends Observable
{
    private static final String TAG = SyncObservable.class.getSimpleName();
    protected int               _state = 0;
    protected ArrayList <String> _syncedTables = new ArrayList <String> ();

    /**
     * setSyncedTables() - A list of tablenames that will be used to notify the
     * content resolver that it should refresh those tables.  If the same list
     * is passed in we won't update (as with when notifyObservers is called from setSyncState)
     * @param tablesSynced ArrayList Sets which tables were downsynced.
     */
    public void setSyncedTables(ArrayList <String> tablesSynced)
    {
        if(_syncedTables != tablesSynced)
            _syncedTables = tablesSynced;
        setChanged();
    }

    /**
     * Return an arraylist of the tables to CR into.
     * @return Arraylist of table names to CR into
     */
    public ArrayList <String> getTables()
    {
        return _syncedTables;
    }

    /**
     * Sets the state of the syncer; any state other than 0 clears the synced tables state
     * @param state State integer to set.
     */
    public void setSyncState(int state)
    {
        _state = state;
        if(_state != 0)
            _syncedTables = null;
        setChanged();
    }

    /**
     * Gets the state of the sync.
     * @return int Synced state
     */
    public int getSyncState()
    {
        return _state;
    }

    /**
     * Adds an observer to the DownSyncThread.
     * @param o Observer to add
     */
    @Override
    public void addObserver(Observer o)
    {
        super.addObserver(o);
    }

    /**
     * Delete an observer to the class
     * @param o Observer 
     */
    @Override
    synchronized public void deleteObserver(Observer o)
    {
        super.deleteObserver(o);
    }

    /**
     * Notify all the observers that there's been something of interest happen.
     * In this case, we're notified of some tables that we might want CR to deal with.
     */
    @Override
    public void notifyObservers()
    {
        super.notifyObservers();

        // Once state 5 has been delivered, change it back to 0.
        if(5 == _state)
            _state = 0;
    }
}
