package com.pelnenix.bearing.client.eventguide.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.pelnenix.bearing.client.eventguide.list.multilevel.MLLAdapterFetcher;
import com.pelnenix.bearing.client.global.controller.ListViewFragment;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

import org.json.JSONObject;

/**
 * One level of a configurable list (nx://list, nx://listWithSearch, nx://multilevelList with listName and
 * listLevel): the rows that the list template's JavaScript makes of its query, loaded page by page through
 * {@link MLLAdapterFetcher}. A row opens its url (the next level), or else the detail of its record.
 */
public class MultilevelListFragment extends ListViewFragment {

    private MLLAdapterFetcher fetcher;

    @Override
    protected void setupDataSource(Bundle intentExtras) {
        fetcher = new MLLAdapterFetcher(intentExtras != null ? intentExtras : new Bundle(), getActivity());
        setListAdapter(fetcher.generateAdapter(getActivity()));
        setTitle(fetcher.getTitle());
        fetcher.restartLoader(getActivity());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object item = l.getItemAtPosition(position);
        if (!(item instanceof JSONObject)) {
            return;
        }
        String url = ((JSONObject) item).optString("url");
        if (TextUtils.isEmpty(url)) {
            url = NavigatorUrl.detailUrlWithTableNameAndOid(EntityMetadata.baseTableNameFor(fetcher.getTableName()),
                    ((JSONObject) item).optString("oid"));
        }
        startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(getActivity(), url));
    }
}
