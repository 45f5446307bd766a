/*
 * Shows a person's detail page as one RecyclerView list of sections: header, social links, bio,
 * polls, surveys, sessions the person presents at, contact info, photos, documents and tags.
 * onCreate restores section data from the saved Bundle. buildOtherObjects reuses whatever was
 * restored, builds the rest from the data model, and adds one binder per non-empty section to a
 * list adapter. onFinishFetchingAllRelatedObjects then attaches that adapter to the list and hides
 * the progress bar. Section data goes into the Bundle in onSaveInstanceState, and onPause captures
 * the scroll position, so a recreated fragment can show the same content and scroll position.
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
import com.pelnenix.bearing.analytics.facts.CCPageViewFact;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.bookmark.BookmarkHelper;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.detail.adapter.BasicDetailMainCallback;
import com.pelnenix.bearing.client.eventguide.detail.adapter.ContactInfoRowDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DescriptiveTextDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DetailOptionallyLoginCallback;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DocsDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.PersonMainSectionDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.PhotoDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SectionHeaderDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SessionRowDataBinder;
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
import com.pelnenix.bearing.client.model.Person;
import com.pelnenix.bearing.client.model.PersonDetailMainSection;
import com.pelnenix.bearing.client.model.SessionRow;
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

/**
 * Acts as its own header callback and as the optional-login callback, so bookmark presses from the
 * header and from a skipped login both end in toggleBookmark.
 */
public class PersonDetailFragment extends ShareableDetailFragment<Person> implements BasicDetailMainCallback, DetailOptionallyLoginCallback {

    /**
     * Layout-manager state of the list. It is captured in onPause, kept in the Bundle, and applied
     * once the adapter is attached.
     */
    private Parcelable listState;
    private RecyclerView recyclerView;
    private RecyclerViewListBindAdapter adapter;
    /**
     * Header model. toggleBookmark flips its bookmark flag locally and refreshes adapter row 0,
     * which is where buildOtherObjects always places this section.
     */
    private PersonDetailMainSection relatedMainData;
    private ExpandableText bioData;
    private List<SessionRow> presentingAtSessions;
    private List<Survey> relatedPolls;
    private List<Survey> relatedSurveys;
    private List<ContactInfoRow> contactInfo;
    private DetailPhotosModel relatedPhotos;
    private List<Asset> relatedDocs;
    private List<Tag> relatedTags;

    private BookmarkHelper bookmarkHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation there is no Bundle, so every section field stays null and
        // buildOtherObjects computes it. The keys read here must match those written in
        // onSaveInstanceState.
        if(savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("recycler_layout_position");
            relatedMainData = savedInstanceState.getParcelable("person_main_data");
            bioData = savedInstanceState.getParcelable("person_bio_data");
            relatedPhotos = savedInstanceState.getParcelable("related_photos");
            // Lists travel as Parcelable arrays. A missing array leaves the field null, so that
            // section is rebuilt from the data model rather than restored.
            Parcelable[] sessionsParcel = savedInstanceState.getParcelableArray("presenting_at");
            if(sessionsParcel != null) {
                presentingAtSessions = SyncObject.restoreObjectFromParcelableArray(sessionsParcel, SessionRow.class);
            }
            Parcelable[] pollsParcel = savedInstanceState.getParcelableArray("polls");
            if(pollsParcel != null) {
                relatedPolls = SyncObject.restoreObjectFromParcelableArray(pollsParcel, Survey.class);
            }

            Parcelable[] surveyParcel = savedInstanceState.getParcelableArray("surveys");
            if(surveyParcel != null) {
                relatedSurveys = SyncObject.restoreObjectFromParcelableArray(surveyParcel, Survey.class);
            }

            Parcelable[] contactInfoParcel = savedInstanceState.getParcelableArray("contact_info");
            if(contactInfoParcel != null) {
                contactInfo = SyncObject.restoreObjectFromParcelableArray(contactInfoParcel, ContactInfoRow.class);
            }

            Parcelable[] docsParcel = savedInstanceState.getParcelableArray("person_docs");
            if(docsParcel != null) {
                relatedDocs = SyncObject.restoreObjectFromParcelableArray(docsParcel, Asset.class);
            }

            Parcelable[] tagsParcel = savedInstanceState.getParcelableArray("person_tags");
            if(tagsParcel != null) {
                relatedTags = SyncObject.restoreObjectFromParcelableArray(tagsParcel, Tag.class);
            }
        }
        // A new helper is made on every creation; it keeps no state that is saved to the Bundle.
        bookmarkHelper = new BookmarkHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_detail_main_list, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The scroll state saved here is the one taken in the last onPause, or the one restored in
        // onCreate if the list was never attached.
        outState.putParcelable("recycler_layout_position", listState);
        outState.putParcelable("person_main_data", relatedMainData);
        outState.putParcelable("person_bio_data", bioData);
        outState.putParcelable("related_photos", relatedPhotos);
        // A null list is stored as a null array. On restore the field then stays null and the
        // section is rebuilt, rather than being treated as restored.
        outState.putParcelableArray("presenting_at", presentingAtSessions == null ? null : presentingAtSessions.toArray(new SessionRow[presentingAtSessions.size()]));
        outState.putParcelableArray("polls", relatedPolls == null ? null : relatedPolls.toArray(new Survey[relatedPolls.size()]));
        outState.putParcelableArray("surveys", relatedSurveys == null ? null : relatedSurveys.toArray(new Survey[relatedSurveys.size()]));
        outState.putParcelableArray("contact_info", contactInfo == null ? null : contactInfo.toArray(new ContactInfoRow[contactInfo.size()]));
        outState.putParcelableArray("person_docs", relatedDocs == null ? null : relatedDocs.toArray(new Asset[relatedDocs.size()]));
        outState.putParcelableArray("person_tags", relatedTags == null ? null : relatedTags.toArray(new Tag[relatedTags.size()]));
    }

    @Override
    public void onPause() {
        super.onPause();
        // recyclerView is only set once onFinishFetchingAllRelatedObjects has run. Before that,
        // any previously restored listState is kept unchanged.
        if(recyclerView != null) {
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player action is only registered when the host activity is a GuideActivity; other
        // hosts skip it.
        if(getActivity() instanceof GuideActivity) {
            ((GuideActivity) getActivity()).registerPlayerAction(PlayerAction.TriggerName.VIEW_SPEAKER_DETAIL);
        }
    }

    @Override
    public void bottomButtonClicked(int index) {
        // Index 0 is the notes button and index 1 the bookmark button; any other index does
        // nothing.
        switch(index) {
            case 0:
                // The notes editor opens only when actionRedirected returns false for the NOTE
                // action.
                if(!actionRedirected(SyncableAction.NOTE)) {
                    showDetailEditNotesFragment();
                }
                break;
            case 1:
                // The bookmark toggles at once if the user is signed in or the
                // loginToSyncBookmarks setting is on. Otherwise a login dialog of type 0 is shown,
                // and onOptionalLoginIgnored toggles the bookmark if that dialog is passed over.
                if(AuthenticationHelper.isAuthenticated() || AppSetting.settingEnabledForKey("loginToSyncBookmarks")) {
                    toggleBookmark();
                } else {
                    showLoginOptionDialog("loginToSyncBookmarks", 0);
                }
                break;
            default:
                break;
        }
    }

    private void toggleBookmark() {
        // Does nothing until the header model exists.
        if (relatedMainData != null) {
            boolean result = !relatedMainData.isBookmarked();
            // The stored bookmark is written asynchronously while the header updates at once. For
            // example, if the person is bookmarked, result is false: the helper is asked to remove
            // the bookmark and the header immediately shows it as not bookmarked.
            bookmarkHelper.toggleBookmarkSingleAsync(getTableName(), getOid(), result);
            relatedMainData.setIsBookmarked(result);
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    Class getDataModelClass() {
        return Person.class;
    }

    @Override
    protected String setupTitleBarText() {
        // Returns null when detached from an activity. Without a data model it sets and returns an
        // empty title.
        if(getActivity() != null) {
            String title = "";
            if (getDataModel() != null) {
                title = getDataModel().displayName();
            }
            getActivity().setTitle(title);
            return title;
        }
        return null;
    }

    @Override
    public void onOptionalLoginIgnored(AlertDialogFragment alertDialogFragment) {
        Bundle args = alertDialogFragment.getArguments();
        if(args == null) return;
        // Bundle.getInt returns 0 when the key is absent, so a dialog without this argument is
        // handled like the bookmark dialog.
        int dialogType = args.getInt("optionalLoginDialogType");
        if(dialogType == 0) {
            toggleBookmark();
        }
    }

    @Override
    protected void buildOtherObjects(Bundle savedInstanceState) {
        super.buildOtherObjects(savedInstanceState);
        // Without a data model no adapter is built, and the adapter field keeps its previous
        // value.
        if(getDataModel() == null) return;
        List<RecyclerViewDataBinder> viewDataBinders = new ArrayList<>();
        RecyclerViewListBindAdapter adapter = new RecyclerViewListBindAdapter();
        // String resources for this detail page are looked up under the lowercase class name,
        // "person".
        LocalizationResIdHelper resIdHelper = new LocalizationResIdHelper(Person.class.getSimpleName().toLowerCase(Locale.US));

        if (relatedMainData == null) {
            relatedMainData = buildMainSection();
        }
        // The callback and note flag are set on every build, including for a restored header. This
        // lets a note added since the last build show up.
        relatedMainData.setDetailMainCallback(this);
        // hasNote is true only when a note row exists for table "people" and this person's oid.
        relatedMainData.setHasNote(CompassItem.NoteFactory.findWithEntityTableNameAndEntityOid(getTableName(), getOid()) != null);
        viewDataBinders.add(new PersonMainSectionDataBinder(adapter, relatedMainData));

        // Social links row
        if (!TextUtils.isEmpty(getDataModel().getLinkedinUrl()) || !TextUtils.isEmpty(getDataModel().getFacebookUrl()) || !TextUtils.isEmpty(getDataModel().getTwitterUrl())) {
            viewDataBinders.add(new SocialNetworkDataBinder(adapter, getDataModel()));
        }

        // Bio
        if(bioData == null) {
            bioData = new ExpandableText(getDataModel().getBio());
        }
        // The header and body are added as a pair, only when the bio text is non-empty.
        if(!TextUtils.isEmpty(bioData.getText())) {
            viewDataBinders.add(new SectionHeaderDataBinder(adapter, getString(R.string.person_detail_bio_title)));
            viewDataBinders.add(new DescriptiveTextDataBinder(adapter, bioData));
        }

        // Tags are resolved before polls and surveys because their names are used to find related
        // polls and surveys.
        if(relatedTags == null) {
            relatedTags = buildTags();
        }
        // Collecting the names into a set drops duplicate tag names.
        Set<String> tagNames = new HashSet<>(relatedTags.size());
        for(Tag tag : relatedTags) {
            tagNames.add(tag.getName());
        }
        Event activeEvent = ActiveEventHelper.getActiveEvent(this);

        // Related Polls
        if(relatedPolls == null) {
            // buildPolls returns an empty list when the event has polling turned off, which hides
            // the section.
            relatedPolls = buildPolls(tagNames, activeEvent);
        }
        if(!relatedPolls.isEmpty()) {
            viewDataBinders.add(new SectionHeaderDataBinder(adapter, getString(R.string.person_detail_live_polls_title)));
            viewDataBinders.add(new SurveyPollDataBinder(adapter, relatedPolls, getDataModel()));
        }

        // Related Surveys
        if(relatedSurveys == null) {
            // Same rule as polls, using the SURVEY feature and STANDARD surveys.
            relatedSurveys = buildSurveys(tagNames, activeEvent);
        }
        if(!relatedSurveys.isEmpty()) {
            viewDataBinders.add(new SectionHeaderDataBinder(adapter, getString(R.string.person_detail_surveys_title)));
            viewDataBinders.add(new SurveyPollDataBinder(adapter, relatedSurveys, getDataModel()));
        }

        // Related Presenting Sessions
        if(presentingAtSessions == null) {
            presentingAtSessions = buildPresentingAtSessions();
        }
        if(!presentingAtSessions.isEmpty()) {
            viewDataBinders.add(new SectionHeaderDataBinder(adapter, getString(R.string.person_detail_presenting_at_title)));
            viewDataBinders.add(new SessionRowDataBinder(adapter, presentingAtSessions));
        }

        // Contact Info
        if(contactInfo == null) {
            // Contact rows are derived from the person's fields, with labels taken from the
            // "person" resources.
            contactInfo = ContactInfoRow.buildContactInfoData(getDataModel(), resIdHelper);
        }
        if(!contactInfo.isEmpty()) {
            viewDataBinders.add(new SectionHeaderDataBinder(adapter, getString(R.string.person_detail_contact_info_title)));
            viewDataBinders.add(new ContactInfoRowDataBinder(adapter, contactInfo));
        }

        if(relatedPhotos == null) {
            relatedPhotos = new DetailPhotosModel();
            // Only planner-created photos are loaded into the model. The section appears when at
            // least one exists.
            relatedPhotos.setPlannerCreatedPhotos(buildPlannerCreatedPhotos());
        }
        if (relatedPhotos.plannerPhotosCount() > 0) {
            viewDataBinders.add(new SectionHeaderDataBinder(adapter, getString(R.string.person_detail_photos_title)));
            viewDataBinders.add(new PhotoDataBinder(adapter, relatedPhotos, "people", getOid(), getActivity()));
        }

        // Documents
        List<Asset> documents = buildDocuments();
        if(!documents.isEmpty()) {
            viewDataBinders.add(new SectionHeaderDataBinder(adapter, getString(R.string.person_detail_documents_title)));
            viewDataBinders.add(new DocsDataBinder(adapter, documents));
        }

        // Tags
        if(relatedTags != null && !relatedTags.isEmpty()) {
            // The tag row has no section header. Each tag links through this template, with the
            // tag oid filling %s.
            viewDataBinders.add(new TagDataBinder(adapter, relatedTags, "nx://multilevelList/?listName=PeopleByTag&listLevel=1&tag_oid=%s&queryPageSize=20", getTableName(), resIdHelper));
        }

        // The order in which binders were added is the order of sections in the list.
        adapter.addAllBinder(viewDataBinders);
        this.adapter = adapter;
    }

    /**
     * hasNote is set to false here; buildOtherObjects sets the real value right after this
     * returns.
     */
    private PersonDetailMainSection buildMainSection() {
        Asset mainImage = getDataModel().imageMainAsset();
        return new PersonDetailMainSection.Builder()
                .name(getDataModel().displayName())
                .jobTitle(getDataModel().getTitle())
                .organization(getDataModel().getOrganization())
                .imageUrl(mainImage != null ? mainImage.getAssetUrl() : null)
                .isBookmarked(Bookmark.isBookmark(getTableName(), getOid()))
                .hasNote(false)
                .build();
    }

    @Override
    protected void onFinishFetchingAllRelatedObjects() {
        super.onFinishFetchingAllRelatedObjects();
        View baseView = getView();
        // If the view has been destroyed, the list is left unattached and the progress bar
        // untouched.
        if(baseView == null) return;
        RecyclerView recyclerView = baseView.findViewById(R.id.view_detail_main_recyclerview);
        this.recyclerView = recyclerView;
        RecyclerView.ItemAnimator rvItemAnimator = recyclerView.getItemAnimator();
        // Change animations are turned off so that notifyItemChanged(0) after a bookmark toggle
        // redraws the header in place.
        if(rvItemAnimator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) rvItemAnimator).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        AccessibilityUtility.removeListIndicator(recyclerView);
        // The scroll state is applied after the adapter is set, so the saved position can map onto
        // real rows.
        if(listState != null)
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        final ProgressBar progressBar = baseView.findViewById(R.id.view_detail_main_progressbar);
        progressBar.setVisibility(View.GONE);
    }

    private List<Survey> buildPolls(Set<String> tagNames, Event event) {
        // Polls are matched on the person and the tag names, but only when the active event has
        // polling enabled.
        if(event.featureEnabled(Event.Feature.POLL)) {
            return Survey.getRelatedSurveys(getDataModel(), tagNames, Survey.SurveyType.POLLING);
        } else {
            return Collections.emptyList();
        }
    }

    private List<Survey> buildSurveys(Set<String> tagNames, Event event) {
        if(event.featureEnabled(Event.Feature.SURVEY)) {
            return Survey.getRelatedSurveys(getDataModel(), tagNames, Survey.SurveyType.STANDARD);
        } else {
            return Collections.emptyList();
        }
    }

    private List<SessionRow> buildPresentingAtSessions() {
        // Returns sessions in which this person's oid is listed as a presenter.
        return SessionRow.getSessions(SessionRow.SessionType.PRESENTING, getDataModel().getOid());
    }

    private List<Asset> buildDocuments() {
        List<Asset> documents = new ArrayList<Asset>();
        // Only assets whose type is exactly "DOCUMENT" are kept. For example, two assets of types
        // DOCUMENT and IMAGE yield a one-item list.
        for (Asset asset : getDataModel().documentAssets()) {
            if ("DOCUMENT".equals(asset.getAssetType())) {
                documents.add(asset);
            }
        }
        return documents;
    }

    private List<Asset> buildPlannerCreatedPhotos() {
        return getDataModel().imageDetailAssets();
    }

    private List<Tag> buildTags() {
        // The last argument is an SQL ordering, so tags come back sorted by name,
        // case-insensitively.
        return Tag.getRelatedTagsForEntity(getTableName(), getOid(), "name COLLATE NOCASE ASC");
    }

    @Override
    protected String getTableName() {
        // "people" is the table key used for bookmarks, notes, tags and photo links on this page.
        return "people";
    }

    @Override
    protected String getDetailContentTitle() {
        if(getDataModel() != null) {
            return getDataModel().displayName();
        }
        return null;
    }

    @Override
    protected void logPageViewedMetric() {
        super.logPageViewedMetric();
        // Adds a page-view fact of type "person" for this oid, with the two optional values left
        // null.
        CCPageViewFact.track("person", getOid(), null, null);
    }
}
