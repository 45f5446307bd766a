/*
 * Shows the detail screen for one Location as a vertical list of sections: a main section, social
 * links, description and contact info. buildOtherObjects turns the data model into a list of
 * binders inside a RecyclerViewListBindAdapter. onFinishFetchingAllRelatedObjects then attaches
 * that adapter to the RecyclerView and hides the progress bar. The section models and the list's
 * scroll state live in fields, are written to the bundle and are read back in onCreate, so a
 * rebuild reuses them instead of deriving them again. Bookmark toggles flip the main section's
 * flag and refresh the first adapter row.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.bookmark.BookmarkHelper;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.detail.adapter.BasicDetailMainCallback;
import com.pelnenix.bearing.client.eventguide.detail.adapter.ContactInfoRowDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DescriptiveTextDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DetailOptionallyLoginCallback;
import com.pelnenix.bearing.client.eventguide.detail.adapter.LocationDetailMainSectionDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SectionHeaderDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SocialNetworkDataBinder;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.ContactInfoRow;
import com.pelnenix.bearing.client.model.ExpandableText;
import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.bearing.client.model.LocationDetailMainSection;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.util.LocalizationResIdHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the bottom-bar callbacks for notes and bookmarks, and the optional-login dialog
 * callback, for the Location shown.
 */
public class LocationDetailFragment extends ShareableDetailFragment<Location> implements BasicDetailMainCallback, DetailOptionallyLoginCallback {
    private static final String TABLE_NAME = "locations";
    /**
     * Bundle keys; each value saved in onSaveInstanceState is read back under the same key in
     * onCreate.
     */
    private static final String RECYCLERVIEW_LAYOUT_POSITION = "recycler_layout_position";
    private static final String LOCATION_MAIN_DATA = "location_main_data";
    private static final String DESCRIPTION_DATA = "description_data";
    private static final String CONTACT_INFO = "contact_info";


    private RecyclerViewListBindAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Layout manager state captured in onPause, saved in the bundle, and applied once the adapter
     * is attached.
     */
    private Parcelable listState;
    /**
     * Holds the bookmark flag that toggleBookmark flips. It is kept across recreation so the flag
     * shown matches the last toggle.
     */
    private LocationDetailMainSection relatedMainData;
    private ExpandableText descriptionData;
    private List<ContactInfoRow> contactInfo;

    private BookmarkHelper bookmarkHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored section models are non-null, so buildOtherObjects skips rebuilding them from
        // the data model.
        if(savedInstanceState != null) {
            listState = savedInstanceState.getParcelable(RECYCLERVIEW_LAYOUT_POSITION);

            relatedMainData = savedInstanceState.getParcelable(LOCATION_MAIN_DATA);
            descriptionData = savedInstanceState.getParcelable(DESCRIPTION_DATA);
            Parcelable[] arr = savedInstanceState.getParcelableArray(CONTACT_INFO);
            // The array is null when contactInfo was null at save time, and contactInfo is then
            // left null to be built later.
            if(arr != null) {
                contactInfo = SyncObject.restoreObjectFromParcelableArray(arr, ContactInfoRow.class);
            }

        }
        bookmarkHelper = new BookmarkHelper();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_detail_main_list, container, false);
    }

    @Override
    protected void buildOtherObjects(@Nullable final Bundle savedInstanceState) {
        super.buildOtherObjects(savedInstanceState);

        // Without a data model no binders are built and the adapter field is not assigned here.
        if(getDataModel() != null) {
            List<RecyclerViewDataBinder> binderList = new ArrayList<>();

            // Kept in a local variable and only stored in the field once every binder has been
            // added.
            RecyclerViewListBindAdapter adapter = new RecyclerViewListBindAdapter();

            LocalizationResIdHelper resIdHelper = new LocalizationResIdHelper(Location.class.getSimpleName().toLowerCase());

            //main data
            if(relatedMainData == null) {
                relatedMainData = buildMainSection();
            }
            // The note flag is looked up again on every build, even for a restored section, so it
            // reflects notes stored since the save.
            relatedMainData.setHasNote(CompassItem.NoteFactory.findWithEntityTableNameAndEntityOid(getTableName(), getOid()) != null);
            relatedMainData.setDetailMainCallback(this);
            // The main section is always the first binder; toggleBookmark relies on this when it
            // refreshes adapter position 0.
            binderList.add(new LocationDetailMainSectionDataBinder(adapter, relatedMainData));

            //social network
            if (!TextUtils.isEmpty(getDataModel().getLinkedinUrl()) ||
                    !TextUtils.isEmpty(getDataModel().getFacebookUrl()) ||
                    !TextUtils.isEmpty(getDataModel().getTwitterUrl())) {
                binderList.add(new SocialNetworkDataBinder(adapter, getDataModel()));
            }

            //description
            if(descriptionData == null) {
                descriptionData = new ExpandableText(getDataModel().getLocationDescription());
            }
            // Header and text are added as a pair, so an empty or null description produces no
            // section at all.
            if(!TextUtils.isEmpty(descriptionData.getText())) {
                binderList.add(new SectionHeaderDataBinder(adapter, getString(R.string.location_detail_description_title)));
                binderList.add(new DescriptiveTextDataBinder(adapter, descriptionData));
            }

            //contact info
            if(contactInfo == null) {
                contactInfo = ContactInfoRow.buildContactInfoData(getDataModel(), resIdHelper);
            }

            // An empty contact list adds neither the header nor the rows.
            if (!contactInfo.isEmpty()) {
                binderList.add(new SectionHeaderDataBinder(adapter, getString(R.string.location_detail_contact_info_title)));
                binderList.add(new ContactInfoRowDataBinder(adapter, contactInfo));
            }


            adapter.addAllBinder(binderList);
            this.adapter = adapter;

        }

    }

    /**
     * Builds the main section from the data model with hasNote set to false, a placeholder that
     * buildOtherObjects always overwrites.
     */
    private LocationDetailMainSection buildMainSection() {
        return (new LocationDetailMainSection.Builder())
                .name(getDataModel().name())
                .url(NavigatorUrl.detailMapUrlWithTableNameAndOid(null, getDataModel().getOid()))
                .latitude(getDataModel().getLatitude())
                .longitude(getDataModel().getLongitude())
                .isBookmarked(Bookmark.isBookmark(getTableName(), getOid()))
                .hasNote(false)
                .build();
    }

    @Override
    protected void onFinishFetchingAllRelatedObjects() {
        super.onFinishFetchingAllRelatedObjects();

        // The view may already be gone by the time fetching finishes, and then nothing is
        // attached.
        View view = getView();
        if(view == null)
            return;

        recyclerView = view.findViewById(R.id.view_detail_main_recyclerview);

        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Turning off change animations stops notifyItemChanged(0) from cross-fading the main row
        // on every bookmark toggle.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);

        // The saved scroll state is applied after the adapter is set, so it has items to position
        // against.
        if (listState != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }

        ProgressBar progressBar = view.findViewById(R.id.view_detail_main_progressbar);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Save list state
        if(recyclerView != null) {
            // The state is taken while the view still exists, so onSaveInstanceState can store it
            // and a later attach can restore it.
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle oldInstanceState) {
        super.onSaveInstanceState(oldInstanceState);
        oldInstanceState.putParcelable(RECYCLERVIEW_LAYOUT_POSITION, listState);

        oldInstanceState.putParcelable(LOCATION_MAIN_DATA, relatedMainData);
        oldInstanceState.putParcelable(DESCRIPTION_DATA, descriptionData);

        // A null list is stored as a null array, which onCreate checks before converting it back.
        oldInstanceState.putParcelableArray(CONTACT_INFO,
                contactInfo != null
                    ? contactInfo.toArray(new ContactInfoRow[contactInfo.size()])
                    : null);
    }

    @Override
    Class<Location> getDataModelClass() {
        return Location.class;
    }

    @Override
    protected String setupTitleBarText() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // With no data model the title is set to an empty string. The method returns null only
            // when there is no activity.
            final String name = getDataModel() != null ? getDataModel().getName() : "";
            activity.setTitle(name);
            return name;
        }
        return null;
    }

    @Override
    public void onOptionalLoginIgnored(@NonNull AlertDialogFragment alertDialogFragment) {
        Bundle args = alertDialogFragment.getArguments();
        if(args == null)
            return;

        // Type 0 is the value passed to showLoginOptionDialog for bookmarks, so ignoring that
        // login prompt still toggles the bookmark.
        int dialogType = args.getInt("optionalLoginDialogType");
        switch (dialogType) {
            // login to sync bookmarks
            case 0:
                toggleBookmark();
                break;
        }
    }

    @Override
    protected String getDetailContentTitle() {
        return getDataModel() != null ? getDataModel().getName() : null;
    }

    @Override
    public void bottomButtonClicked(int buttonId) {
        // The button ids are 0 for notes and 1 for bookmarks. Any other id does nothing.
        switch (buttonId) {
            // note button
            case 0:
                // The notes editor opens only when actionRedirected reports that the note action
                // was not redirected.
                if (!actionRedirected(SyncableAction.NOTE)) {
                    showDetailEditNotesFragment();
                }
                break;
            // bookmark button
            case 1:
                // The bookmark toggles at once if the user is logged in or the
                // loginToSyncBookmarks setting is on. Otherwise the login dialog is shown first.
                if (AuthenticationHelper.isAuthenticated() ||
                        AppSetting.settingEnabledForKey("loginToSyncBookmarks")) {
                    toggleBookmark();
                } else {
                    showLoginOptionDialog("loginToSyncBookmarks", 0);
                }
                break;
        }
    }

    private void toggleBookmark() {
        // Without a main section there is no bookmark flag to flip.
        if(relatedMainData == null)
            return;

        // The new state is the inverse of the current flag; for example, a bookmarked location
        // becomes false. The async store call is not awaited before the UI is updated.
        final boolean isBookmarked = !relatedMainData.isBookmarked();
        bookmarkHelper.toggleBookmarkSingleAsync(getTableName(), getOid(), isBookmarked);

        relatedMainData.setIsBookmarked(isBookmarked);
        // Position 0 is the main section row, refreshed so it shows the new bookmark flag.
        adapter.notifyItemChanged(0);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }


}
