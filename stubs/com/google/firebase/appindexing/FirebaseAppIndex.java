// Stand-in for com.google.firebase.appindexing.FirebaseAppIndex (firebase-appindexing, not served here).
// App indexing feeds the device's search: the stand-in indexes nothing and reports each call as done.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAppIndex {
    private static final FirebaseAppIndex sInstance = new FirebaseAppIndex();

    private FirebaseAppIndex() {
    }

    public static FirebaseAppIndex getInstance() {
        return sInstance;
    }

    /**
     * Always a successful task here, so failure listeners never run; the Firebase task can fail.
     */
    public Task<Void> update(Indexable... indexables) {
        return Tasks.forResult(null);
    }

    public Task<Void> remove(String... urls) {
        return Tasks.forResult(null);
    }
}
