package com.pelnenix.bearing.client.eventguide.gallery;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.client.model.Asset;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the gallery pages: knows the entity whose photos are shown (arguments "tableName" and "oid")
 * and the photos themselves (the "allPhotos" list passed by the page that opened the gallery).
 */
public abstract class BaseGalleryFragment extends Fragment
{
    /**
     * @return the fragment's arguments, or else the extras of the activity's intent
     */
    protected Bundle getParameters()
    {
        Bundle parameters = getArguments();
        if ( parameters == null && getActivity() != null && getActivity().getIntent() != null )
        {
            parameters = getActivity().getIntent().getExtras();
        }
        return parameters != null ? parameters : new Bundle();
    }

    public String getTableName()
    {
        return getParameters().getString( "tableName" );
    }

    public String getOid()
    {
        return getParameters().getString( "oid" );
    }

    /**
     * @return the photos of the entity
     */
    public List<Asset> getDetailImages()
    {
        Bundle parameters = getParameters();
        ArrayList<Asset> photos = parameters.getParcelableArrayList( "allPhotos" );
        if ( photos == null && getActivity() != null && getActivity().getIntent() != null )
        {
            photos = getActivity().getIntent().getParcelableArrayListExtra( "allPhotos" );
        }
        return photos != null ? photos : new ArrayList<Asset>();
    }
}
