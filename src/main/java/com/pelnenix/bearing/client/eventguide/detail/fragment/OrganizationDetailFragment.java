/*
 * Shows an organization's detail screen as one RecyclerView list built from data binders: a main
 * header, optional social links, description, live polls, surveys, contact info, photos, documents
 * and tags. onCreate restores section data saved earlier. buildOtherObjects reuses that data or
 * builds it from the data model, then adds binders only for sections that have content, most of
 * them after a section-header binder. onFinishFetchingAllRelatedObjects attaches the adapter,
 * restores the scroll position and hides the progress bar, while onPause and onSaveInstanceState
 * write the state back under the keys onCreate reads. Bookmark taps persist asynchronously and
 * refresh the header row at once.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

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
import com.pelnenix.bearing.client.eventguide.detail.adapter.DocsDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.OrganizationMainSectionDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.PhotoDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SectionHeaderDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SocialNetworkDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SurveyPollDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.TagDataBinder;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.ContactInfoRow;
import com.pelnenix.bearing.client.model.DetailPhotosModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ExpandableText;
import com.pelnenix.bearing.client.model.Organization;
import com.pelnenix.bearing.client.model.OrganizationDetailMainSection;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.Tag;
import com.pelnenix.bearing.client.util.AccessibilityUtility;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.LocalizationResIdHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class OrganizationDetailFragment extends ShareableDetailFragment<Organization>
        implements BasicDetailMainCallback, DetailOptionallyLoginCallback {
    private BookmarkHelper bookmarkHelper;
    private DetailPhotosModel relatedPhotos;
    private List<Tag> relatedTags;
    private List<Survey> relatedPolls;
    private List<Survey> relatedSurveys;
    private List<ContactInfoRow> contactInfo;
    /**
     * Saved LayoutManager scroll state, captured in onPause or read back in onCreate, and applied
     * only after the adapter is attached.
     */
    private Parcelable listState;
    /**
     * Built in buildOtherObjects and attached to the list in onFinishFetchingAllRelatedObjects;
     * toggleBookmark also uses it to refresh the header row.
     */
    private RecyclerViewListBindAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * This and the section fields below survive recreation through the saved Bundle, so a rebuilt
     * list reuses them instead of querying the data model again.
     */
    private OrganizationDetailMainSection relatedMainData;
    private ExpandableText descriptionData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookmarkHelper = new BookmarkHelper();
        // On first creation the Bundle is null, so every section field stays null and
        // buildOtherObjects builds each one from the data model.
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("recycler_layout_position");
            relatedMainData = savedInstanceState.getParcelable("organization_main_data");
            descriptionData = savedInstanceState.getParcelable("description_data");
            relatedPhotos = savedInstanceState.getParcelable("allRelatedPhotos");
            // A list saved as null comes back as a null array, so the field stays null and is
            // rebuilt later.
            Parcelable[] tags = savedInstanceState.getParcelableArray("organization_tags");
            if (tags != null) {
                relatedTags = SyncObject.restoreObjectFromParcelableArray(tags, Tag.class);
            }
            Parcelable[] pollsParcelable = savedInstanceState.getParcelableArray("polls");
            if (pollsParcelable != null) {
                relatedPolls = SyncObject.restoreObjectFromParcelableArray(pollsParcelable, Survey.class);
            }
            Parcelable[] surveysParcelable = savedInstanceState.getParcelableArray("surveys");
            if (surveysParcelable != null) {
                relatedSurveys = SyncObject.restoreObjectFromParcelableArray(surveysParcelable, Survey.class);
            }
            Parcelable[] contactInfoParcelable = savedInstanceState.getParcelableArray("contact_info");
            if (contactInfoParcelable != null) {
                contactInfo = SyncObject.restoreObjectFromParcelableArray(contactInfoParcelable, ContactInfoRow.class);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_detail_main_list, container, false);
    }

    @Override
    protected void buildOtherObjects(Bundle savedInstanceState) {
        super.buildOtherObjects(savedInstanceState);
        // Without a data model no binders are built and the adapter field is left unset.
        if (getDataModel() == null) {
            return;
        }

        List<RecyclerViewDataBinder> binders = new ArrayList<>();
        RecyclerViewListBindAdapter adapter = new RecyclerViewListBindAdapter();
        // The helper is keyed by the lowercased simple class name; Locale.US keeps the lowercasing
        // the same under locales with special case rules such as Turkish.
        LocalizationResIdHelper localizationResIdHelper = new LocalizationResIdHelper(Organization.class.getSimpleName()
                .toLowerCase(Locale.US));
        Event activeEvent = ActiveEventHelper.getActiveEvent(this);

        // Even a restored main section gets its note and bookmark flags recomputed from stored
        // data on every build, so changes made elsewhere show up; the callback is set each time
        // because it must point at this fragment instance.
        if (relatedMainData == null) {
            relatedMainData = buildMainSection();
        }
        relatedMainData.setHasNote(CompassItem.NoteFactory.findWithEntityTableNameAndEntityOid(getTableName(), getOid()) != null);
        relatedMainData.setDetailMainCallback(this);
        relatedMainData.setIsBookmarked(Bookmark.isBookmark(getTableName(), getOid()));
        // The main section is always the first binder, which is why toggleBookmark refreshes
        // position 0.
        binders.add(new OrganizationMainSectionDataBinder(adapter, relatedMainData));

        // social media
        if (!TextUtils.isEmpty(getDataModel().getLinkedinUrl())
                || !TextUtils.isEmpty(getDataModel().getFacebookUrl())
                || !TextUtils.isEmpty(getDataModel().getTwitterUrl())) {
            binders.add(new SocialNetworkDataBinder(adapter, getDataModel()));
        }

        // description
        if (descriptionData == null) {
            descriptionData = new ExpandableText(getDataModel().getOrgDescription());
        }
        // TextUtils.isEmpty treats null as empty, so a missing description adds no header or text
        // row.
        if (!TextUtils.isEmpty(descriptionData.getText())) {
            binders.add(new SectionHeaderDataBinder(adapter, getString(R.string.organization_detail_description_title)));
            binders.add(new DescriptiveTextDataBinder(adapter, descriptionData));
        }

        if (relatedTags == null) {
            relatedTags = buildTags();
        }

        // The set collects tag names, and both survey lookups filter on it; it is computed even
        // when restored polls and surveys make it unused.
        Set<String> tagOids = new HashSet<>(relatedTags.size());
        for (Tag tag : relatedTags) {
            tagOids.add(tag.getName());
        }

        // Polls and surveys are built only once, so a restored list, even an empty one, is reused
        // and the event feature flags are not checked again after recreation.
        if (relatedPolls == null) {
            relatedPolls = buildPolls(tagOids, activeEvent);
        }

        // polls
        if (!relatedPolls.isEmpty()) {
            binders.add(new SectionHeaderDataBinder(adapter, getString(R.string.organization_detail_live_polls_title)));
            binders.add(new SurveyPollDataBinder(adapter, relatedPolls, getDataModel()));
        }

        if (relatedSurveys == null) {
            relatedSurveys = buildSurveys(tagOids, activeEvent);
        }

        // surveys
        if (!relatedSurveys.isEmpty()) {
            binders.add(new SectionHeaderDataBinder(adapter, getString(R.string.organization_detail_surveys_title)));
            binders.add(new SurveyPollDataBinder(adapter, relatedSurveys, getDataModel()));
        }

        // contact info
        if (contactInfo == null) {
            // Built once from the model's fields with the organization localization helper; an
            // empty result hides the section.
            contactInfo = ContactInfoRow.buildContactInfoData(getDataModel(),
                    localizationResIdHelper);
        }
        if (!contactInfo.isEmpty()) {
            binders.add(new SectionHeaderDataBinder(adapter, getString(R.string.organization_detail_contact_info_title)));
            binders.add(new ContactInfoRowDataBinder(adapter, contactInfo));
        }

        // photos
        if (relatedPhotos == null) {
            // A fresh model starts with only the planner-created photos taken from the model's
            // detail image assets.
            relatedPhotos = new DetailPhotosModel();
            relatedPhotos.setPlannerCreatedPhotos(buildPlannerCreatedPhotos());
        }

        // Zero planner photos means no header and no photo row.
        if (relatedPhotos.plannerPhotosCount() > 0) {
            binders.add(new SectionHeaderDataBinder(adapter, getString(R.string.organization_detail_photos_title)));
            binders.add(new PhotoDataBinder(adapter, relatedPhotos, "organizations", getOid(),
                    getActivity()));
        }

        // documents
        List<Asset> documents = buildDocuments();
        if (!documents.isEmpty()) {
            binders.add(new SectionHeaderDataBinder(adapter, getString(R.string.organization_detail_documents_title)));
            binders.add(new DocsDataBinder(adapter, documents));
        }

        // tags
        if (relatedTags != null && !relatedTags.isEmpty()) {
            binders.add(new TagDataBinder(adapter, relatedTags, getOrganizationTagBaseUrl(), getTableName(),
                    localizationResIdHelper));
        }

        // The local adapter is published to the field only after every binder is added, so the
        // list never receives a half-built adapter.
        adapter.addAllBinder(binders);
        this.adapter = adapter;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Before the list is attached, listState keeps its restored value, so a position saved
        // earlier survives another recreation.
        if (recyclerView != null) {
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Null values are allowed here, and onCreate's null checks turn them back into unbuilt
        // sections.
        outState.putParcelable("recycler_layout_position", listState);
        outState.putParcelable("organization_main_data", relatedMainData);
        outState.putParcelable("description_data", descriptionData);
        outState.putParcelable("allRelatedPhotos", relatedPhotos);
        // Lists are stored as typed arrays; onCreate turns them back into lists with
        // SyncObject.restoreObjectFromParcelableArray.
        outState.putParcelableArray("contact_info", contactInfo != null ? contactInfo.toArray(
                new ContactInfoRow[contactInfo.size()]) : null);
        outState.putParcelableArray("organization_tags", relatedTags != null ? relatedTags.toArray(
                new Tag[relatedTags.size()]) : null);
        outState.putParcelableArray("polls", relatedPolls != null ? relatedPolls.toArray(
                new Survey[relatedPolls.size()]) : null);
        outState.putParcelableArray("surveys", relatedSurveys != null ? relatedSurveys.toArray(
                new Survey[relatedSurveys.size()]) : null);
    }

    @Override
    protected void onFinishFetchingAllRelatedObjects() {
        super.onFinishFetchingAllRelatedObjects();
        // The achievement is recorded before the view check, so it still counts if the view is
        // already gone.
        saveAchievement();
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        recyclerView = rootView.findViewById(R.id.view_detail_main_recyclerview);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Disabling change animations stops notifyItemChanged(0) after a bookmark toggle from
        // cross-fading the header row.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        AccessibilityUtility.removeListIndicator(recyclerView);
        // The position is restored after the adapter is set, so the layout manager applies it when
        // the items are laid out.
        if (listState != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
        ProgressBar progressBar = rootView.findViewById(R.id.view_detail_main_progressbar);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    Class<Organization> getDataModelClass() {
        return Organization.class;
    }

    @Override
    protected String setupTitleBarText() {
        if (getActivity() != null) {
            // With no data model the title is empty; null is returned only when the fragment has
            // no activity.
            String titleString = getDataModel() != null ? getDataModel().getOrganizationName() : "";
            getActivity().setTitle(titleString);

            return titleString;
        }
        return null;
    }

    @Override
    protected String getDetailContentTitle() {
        return getDataModel() != null ? getDataModel().getOrganizationName() : null;
    }

    private OrganizationDetailMainSection buildMainSection() {
        Asset image = getDataModel().imageMainAsset();
        // The bookmark flag built here is only a starting value; buildOtherObjects overwrites it
        // from stored bookmarks.
        return new OrganizationDetailMainSection.Builder().name(getDataModel().getOrganizationName())
                .imageUrl(image != null ? image.getAssetUrl() : null)
                .locationName(getDataModel().getLocationName())
                .locationOid(getDataModel().getLocationOid())
                .isBookmarked(false)
                .build();
    }

    @Override
    protected String getTableName() {
        return "organizations";
    }

    @Override
    public void bottomButtonClicked(int btnId) {
        // Button id 0 is the note button and 1 is the bookmark button; any other id is ignored.
        switch (btnId) {
            // note button
            case 0:
                // The note editor opens only when actionRedirected returns false for the NOTE
                // action.
                if (!actionRedirected(SyncableAction.NOTE)) {
                    showDetailEditNotesFragment();
                }
                break;
            // bookmark button
            case 1:
                // The toggle goes ahead when the user is signed in or the loginToSyncBookmarks
                // setting is on; otherwise a login dialog of type 0 is shown, and
                // onOptionalLoginIgnored maps that type back to a toggle.
                if ((AuthenticationHelper.isAuthenticated() || AppSetting.settingEnabledForKey(
                        "loginToSyncBookmarks"))) {
                    handleToggleBookmark();
                } else {
                    showLoginOptionDialog("loginToSyncBookmarks", 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onOptionalLoginIgnored(AlertDialogFragment fragment) {
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            return;
        }
        // Bundle.getInt returns 0 when the key is absent, which selects the bookmark case.
        int actionType = arguments.getInt("optionalLoginDialogType");
        switch (actionType) {
            // bookmark login dialog
            case 0:
                handleToggleBookmark();
                break;
            default:
                break;
        }
    }

    private List<Asset> buildDocuments() {
        List<Asset> documents = new ArrayList<>();
        for (Asset asset : getDataModel().documentAssets()) {
            // documentAssets may hold other asset types; only those typed DOCUMENT are listed.
            if ("DOCUMENT".equals(asset.getAssetType())) {
                documents.add(asset);
            }
        }
        return documents;
    }

    private void handleToggleBookmark() {
        // Without a main section there is no shown bookmark state to flip.
        if (relatedMainData == null) {
            return;
        }
        // The new state is the opposite of what the header currently shows, not a value read from
        // storage.
        toggleBookmark(!relatedMainData.isBookmarked());
    }

    private List<Survey> buildPolls(Set<String> tagOids, Event activeEvent) {
        if (!activeEvent.featureEnabled(Event.Feature.POLL)) {
            // Returns an empty immutable list when polls are disabled for the active event, which
            // hides the poll section.
            return Collections.emptyList();
        }
        return Survey.getRelatedSurveys(getDataModel(), tagOids, Survey.SurveyType.POLLING);
    }

    private List<Survey> buildSurveys(Set<String> tagOids, Event activeEvent) {
        // Same rule as buildPolls, but for standard surveys under the SURVEY feature flag.
        if (!activeEvent.featureEnabled(Event.Feature.SURVEY)) {
            return Collections.emptyList();
        }
        return Survey.getRelatedSurveys(getDataModel(), tagOids, Survey.SurveyType.STANDARD);
    }

    private List<Tag> buildTags() {
        // The SQL ordering clause sorts tags by name without regard to case.
        return Tag.getRelatedTagsForEntity("organizations", getDataModel().getOid(),
                "name COLLATE NOCASE ASC");
    }

    private void toggleBookmark(boolean shouldBookmark) {
        // Persisting is skipped without a data model, but the header flag and row still update.
        if (getDataModel() != null) {
            bookmarkHelper.toggleBookmarkSingleAsync(getTableName(), getOid(), shouldBookmark);
        }
        relatedMainData.setIsBookmarked(shouldBookmark);
        // Position 0 is the main section row added first in buildOtherObjects.
        adapter.notifyItemChanged(0);
    }

    private List<Asset> buildPlannerCreatedPhotos() {
        return getDataModel().imageDetailAssets();
    }

    private void saveAchievement() {
        // Achievements are recorded only inside a GuideActivity that has a loaded model.
        if (getDataModel() == null || !(getActivity() instanceof GuideActivity)) {
            return;
        }
        // Sponsors record a separate trigger from other organizations.
        if (getDataModel().getIsSponsor()) {
            ((GuideActivity) getActivity()).registerPlayerAction(PlayerAction.TriggerName.VIEW_SPONSOR_DETAIL);
        } else {
            ((GuideActivity) getActivity()).registerPlayerAction(PlayerAction.TriggerName.VIEW_ORG_DETAIL);
        }
    }

    private String getOrganizationTagBaseUrl() {
        // The %s placeholder is left unfilled for a tag oid; the template is handed to
        // TagDataBinder along with the tags.
        return "nx://multilevelList/" + "?listName=ExhibitorsByCategory&listLevel=2" +
                "&tag_oid=%s&queryPageSize=20";
    }
}
