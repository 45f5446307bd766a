package com.pelnenix.bearing.client.eventguide.sync.usersync;

import com.google.common.base.Predicate;
import com.pelnenix.bearing.client.model.SyncObject;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the downloaded objects that may overwrite their local copy: those with no local copy, and those whose local
 * copy was not changed on the device since it was last downloaded (such a copy is kept, to be uploaded later), and
 * those that the server changed after the local copy (another device's answer to an item made here)
 */
class LastUpdatePredicate implements Predicate<SyncObject> {

    private final Map<String, SyncObject> localObjects = new HashMap<>();

    @SuppressWarnings("unchecked")
    LastUpdatePredicate(Class objectsType, List<String> oids) {
        List<SyncObject> existing = SyncObject.findByCriteria((Class<SyncObject>) objectsType, "oid", oids);
        for (SyncObject object : existing) {
            localObjects.put(object.getOid(), object);
        }
    }

    @Override
    public boolean apply(SyncObject downloaded) {
        SyncObject local = downloaded == null ? null : localObjects.get(downloaded.getOid());
        if (local == null || !"C".equals(local.getUpdatedBy())) {
            return true;
        }
        Date updatedAt = local.getUpdatedAt();
        Date lastSync = local.getLastSync();
        return updatedAt != null && (lastSync != null && !updatedAt.after(lastSync)
                || downloaded.getUpdatedAt() != null && downloaded.getUpdatedAt().after(updatedAt));
    }
}
