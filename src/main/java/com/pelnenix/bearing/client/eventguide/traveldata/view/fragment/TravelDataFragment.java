/*
 * Lists the attendee's travel documents for the selected event from the attachments content
 * provider, or shows one document in full when opened with an oid argument. Without an oid the
 * screen starts a fetch into the provider, makes rows clickable and shows one header per document.
 * With an oid the loader reads only that document's uri, and its header is followed by its field
 * rows. onLoadFinished parses each row's JSON and keeps documentOids aligned with the header rows,
 * so a click position maps to an oid.
 */
package com.pelnenix.bearing.client.eventguide.traveldata.view.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.traveldata.model.FlightTravelData;
import com.pelnenix.bearing.client.eventguide.traveldata.model.HotelTravelData;
import com.pelnenix.bearing.client.eventguide.traveldata.model.TravelData;
import com.pelnenix.bearing.client.eventguide.traveldata.model.contentprovider.AttachmentsContentProvider;
import com.pelnenix.bearing.client.eventguide.traveldata.network.AttendeeAttachmentService;
import com.pelnenix.bearing.client.eventguide.traveldata.view.adapter.TravelDataAdapter;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The attendee's travel documents (nx://travelData): a header (icon, date) for each document, which opens
 * that document (nx://travelData?oid=) with its fields. The documents are fetched from the event's attachments
 * service into the attachments provider when the list opens.
 */
public class TravelDataFragment extends RecyclerFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    private final TravelDataAdapter adapter = new TravelDataAdapter();
    /**
     * Oids of the shown documents, one per header row and in the same order; rebuilt on every
     * load.
     */
    private final List<String> documentOids = new ArrayList<>();

    @Override
    protected int getContentId()
    {
        return R.layout.base_recyclerview_layout;
    }

    @Override
    protected Uri getListUri()
    {
        Uri.Builder uri = AttachmentsContentProvider.getUri(Event.getSelectedEventOid());
        // With an oid argument, the oid is appended as the last path segment, which narrows the
        // query to that document.
        return getOid() == null ? uri.build() : uri.appendPath(getOid()).build();
    }

    private String getOid()
    {
        return getArguments() != null ? getArguments().getString("oid") : null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        getRecyclerView().setAdapter(adapter);
        // Clicks and the fetch apply only in list mode. In detail mode the rows mix headers and
        // fields, so positions would not match documentOids.
        if (getOid() == null)
        {
            getRecyclerView().addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener()
            {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View child)
                {
                    // The adapter position is read when the click happens, not when the view
                    // attaches, so it follows the row the view shows at that moment.
                    child.setOnClickListener(v -> openDocument(getRecyclerView().getChildAdapterPosition(v)));
                }

                @Override
                public void onChildViewDetachedFromWindow(@NonNull View child)
                {
                }
            });
            AttendeeAttachmentService.fetchAttendeeAttachments(getContext(), Event.getSelectedEventOid());
        }
        getActivity().setTitle(R.string.side_nav_my_items_my_travel);
        LoaderManager.getInstance(this).initLoader(R.id.cc_travel_data_loader, null, this);
    }

    private void openDocument(int position)
    {
        // getChildAdapterPosition gives -1 for a view without a position, and a reload may have
        // shortened the list, so both bounds are checked.
        if (position >= 0 && position < documentOids.size() && getActivity() != null)
        {
            Uri url = Uri.parse("nx://travelData").buildUpon().appendQueryParameter("oid", documentOids.get(position)).build();
            startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(getActivity(), url.toString()));
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Only rows of kind "traveldata; v1" are read, sorted newest update first, which becomes
        // the list order.
        return new CursorLoader(getContext(), getListUri(), null, "kind=?", new String[] {"traveldata; v1"}, "updated_at DESC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor)
    {
        List<Object> rows = new ArrayList<>();
        // The loader can deliver again after the provider's data changes, so the oids start over
        // together with the rows.
        documentOids.clear();
        while (cursor != null && cursor.moveToNext())
        {
            TravelData document = travelData(cursor.getString(cursor.getColumnIndexOrThrow("data")));
            if (document == null)
            {
                continue;
            }
            rows.add(document.getHeader());
            documentOids.add(cursor.getString(cursor.getColumnIndexOrThrow("oid")));
            if (getOid() != null)
            {
                rows.addAll(document.getViewItems());
            }
        }
        adapter.swapData(rows);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader)
    {
        adapter.swapData(null);
    }

    /**
     * @return the document of the kind its data names ("flight" or "hotel"), or null for another kind
     */
    private static TravelData travelData(String data)
    {
        try
        {
            JSONObject content = new JSONObject(data);
            // optString gives an empty string for a missing type, which matches neither kind. For
            // example, {"type":"hotel"} yields a HotelTravelData and {"type":"train"} yields null.
            TravelData document = "flight".equals(content.optString("type")) ? new FlightTravelData()
                    : "hotel".equals(content.optString("type")) ? new HotelTravelData() : null;
            if (document != null)
            {
                document.setContent(content);
            }
            return document;
        }
        catch (JSONException | NullPointerException e)
        {
            // A malformed row ends here, so the caller skips it instead of failing the whole load.
            return null;
        }
    }
}
