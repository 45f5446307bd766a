package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.Context;

import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.model.DetailPhotosModel;

/**
 * The photos section of a session: the planner's photos at once, the attendees' photos once they are downloaded
 */
public class SessionPhotoDataBinder extends PhotoDataBinder<PhotoDataBinder.ViewHolder> {

    private boolean loading;

    public SessionPhotoDataBinder(RecyclerViewDataBindAdapter dataBindAdapter, DetailPhotosModel photos,
                                  String entityTableName, String entityOid, Context context) {
        super(dataBindAdapter, photos, entityTableName, entityOid, context);
    }

    /**
     * While the attendees' photos are downloading, the photos shown are not redrawn
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setPhotos(DetailPhotosModel photos) {
        this.photos = photos;
        if (!loading) {
            notifyBinderDataSetChanged();
        }
    }
}
