/*
 * Fans out content change notices for URIs to per-URI listener lists. The first listener for a URI
 * registers that URI through a CCContentObserver wrapping this object's ContentObserver, and later
 * listeners share that registration. When a change arrives, the ContentObserver calls every
 * listener for that URI. Unregistering happens once no URI has listeners left.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.pelnenix.bearing.client.util.db.CCContentObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UriChangeObserver implements CCContentObserver.ContentObserverWrapper {
    private ContentObserver contentObserver;
    private CCContentObserver uriObserver;
    private Context context;
    private Map<Uri, List<ChangeObserver>> changeObservers;

    public UriChangeObserver(final Context context) {
        this.context = context;
        // new Handler() binds to the current thread's Looper, so this object must be built on a
        // Looper thread, and onChange callbacks run there.
        this.contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (changeObservers.containsKey(uri)) {
                    // Iterates over a copy, so listeners may add or remove themselves during
                    // onChange without disturbing the loop.
                    List<ChangeObserver> observers = new ArrayList<>(changeObservers.get(uri));
                    for (int i = 0; i < observers.size(); i++) {
                        observers.get(i).onChange(uri);
                    }
                }
            }
        };
        this.uriObserver = new CCContentObserver(this);
        this.changeObservers = new HashMap<>();
    }


    @Override
    public ContentObserver getContentObserver() {
        return this.contentObserver;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    public void addUriObserver(Uri uri, ChangeObserver changeObserver) {
        List<ChangeObserver> observersForUri;
        // If this map doesn't contain the provided URI, then we haven't registered for it yet.
        if (!changeObservers.containsKey(uri)) {
            // Create a list of the ChangeObservers for the provided uri, and register the uri with the uriObserver.
            observersForUri = new ArrayList<>();
            changeObservers.put(uri, observersForUri);
            this.uriObserver.registerSelf(uri, false);
        } else {
            observersForUri = changeObservers.get(uri);
        }
        // Adding the same listener twice stores it twice, and it is called twice per change.
        observersForUri.add(changeObserver);
    }

    public void removeUriObserver(Uri uri, ChangeObserver changeObserver) {
        List<ChangeObserver> observersForUri = this.changeObservers.get(uri);
        if (observersForUri != null) {
            // List.remove drops only the first matching entry. An emptied URI is removed from the
            // map, so later changes for it reach nobody.
            observersForUri.remove(changeObserver);

            if (observersForUri.isEmpty()) {
                this.changeObservers.remove(uri);
            }
        }
        if (this.changeObservers.isEmpty()) {
            // Unregistering covers all URIs at once, so it waits until no URI has listeners left.
            // It also runs when a removal is asked for while the map is already empty.
            this.uriObserver.unregisterSelf();
        }
    }

    public interface ChangeObserver {
        void onChange(Uri uri);
    }
}
