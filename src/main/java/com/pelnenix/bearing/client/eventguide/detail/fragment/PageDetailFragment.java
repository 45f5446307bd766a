/*
 * Shows a Page as one scrolling list of sections: name, main image and description first, then
 * planner photos, then documents, then tags. buildOtherObjects turns each non-empty section into a
 * binder on one adapter. It reuses section data restored in onCreate and builds only what is still
 * null. onFinishFetchingAllRelatedObjects then attaches that adapter to the RecyclerView, hides
 * the progress bar and restores the scroll position captured in onPause. Section data and scroll
 * state live in shared fields that onSaveInstanceState writes back to the Bundle.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.facts.CCPageViewFact;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DocsDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.PageMainSectionDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.PhotoDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SectionHeaderDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.TagDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.DetailPhotosModel;
import com.pelnenix.bearing.client.model.Page;
import com.pelnenix.bearing.client.model.PageDetailMainSection;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.Tag;
import com.pelnenix.bearing.client.util.AccessibilityUtility;
import com.pelnenix.util.LocalizationResIdHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Displays page details.
 */
public class PageDetailFragment extends DetailFragment<Page> {

    /**
     * Each section and the scroll state has its own key, so a recreated fragment can restore each
     * section separately instead of rebuilding it.
     */
    private static final String LIST_POSITION = "recycler_layout_position";
    private static final String BUNDLE_ARG_PAGE_MAIN_DATA = "page_main_data";
    private static final String BUNDLE_ARG_PAGE_PHOTOS = "related_photos";
    private static final String BUNDLE_ARG_PAGE_DOCUMENTS = "page_docs";
    private static final String BUNDLE_ARG_PAGE_TAGS = "page_tags";

    /**
     * A null section field means it was neither restored nor built yet; buildOtherObjects fills it
     * lazily.
     */
    private PageDetailMainSection relatedMainData;
    private DetailPhotosModel relatedPhotos;
    private List<Asset> relatedDocs;
    private List<Tag> relatedTags;
    private RecyclerViewListBindAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Layout manager state captured in onPause or restored from the Bundle, applied once the list
     * is shown.
     */
    private Parcelable listState;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_detail_main_list, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Docs and tags come back as Parcelable arrays and are converted to typed lists; a missing
        // array leaves the field null so it is rebuilt from the data model.
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable(LIST_POSITION);
            relatedMainData = savedInstanceState.getParcelable(BUNDLE_ARG_PAGE_MAIN_DATA);
            relatedPhotos = savedInstanceState.getParcelable(BUNDLE_ARG_PAGE_PHOTOS);
            final Parcelable[] docs = savedInstanceState.getParcelableArray(BUNDLE_ARG_PAGE_DOCUMENTS);
            if (docs != null) {
                relatedDocs = SyncObject.restoreObjectFromParcelableArray(docs, Asset.class);
            }
            final Parcelable[] tags = savedInstanceState.getParcelableArray(BUNDLE_ARG_PAGE_TAGS);
            if (tags != null) {
                relatedTags = SyncObject.restoreObjectFromParcelableArray(tags, Tag.class);
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(LIST_POSITION, listState);
        outState.putParcelable(BUNDLE_ARG_PAGE_MAIN_DATA, relatedMainData);
        outState.putParcelable(BUNDLE_ARG_PAGE_PHOTOS, relatedPhotos);
        // Lists are stored as typed arrays sized to the list, matching getParcelableArray in
        // onCreate; null lists are stored as null.
        outState.putParcelableArray(BUNDLE_ARG_PAGE_DOCUMENTS, relatedDocs != null ? relatedDocs.toArray(new Asset[relatedDocs.size()]) : null);
        outState.putParcelableArray(BUNDLE_ARG_PAGE_TAGS, relatedTags != null ? relatedTags.toArray(new Tag[relatedTags.size()]) : null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // recyclerView is set only after related objects finish, so before then the previously
        // restored listState is kept.
        if (recyclerView != null) {
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    Class<Page> getDataModelClass() {
        return Page.class;
    }

    @Override
    protected String setupTitleBarText() {
        // When detached no title is set and null is returned; with no data model the title is the
        // empty string.
        if (getActivity() == null) {
            return null;
        }

        String title = "";

        if (getDataModel() != null) {
            title = getDataModel().getName();
        }

        getActivity().setTitle(title);
        return title;
    }

    @Override
    protected void buildOtherObjects(Bundle savedInstanceState) {
        // Without a data model nothing is built and the adapter field stays null, so the list
        // later gets no adapter.
        if (getDataModel() != null) {
            List<RecyclerViewDataBinder> data = new ArrayList<>();
            // Binders receive this local adapter when constructed; the field is assigned only
            // after all binders are added.
            RecyclerViewListBindAdapter adapter = new RecyclerViewListBindAdapter();
            // Locale.US keeps the lowercased key "page" independent of the device locale's case
            // rules.
            LocalizationResIdHelper localizationResIdHelper =
                    new LocalizationResIdHelper(Page.class.getSimpleName().toLowerCase(Locale.US));

            // Restored data takes priority; the section is rebuilt only when nothing was restored.
            if (relatedMainData == null) {
                relatedMainData = buildMainSection();
            }

            //Planner provided data
            if (relatedMainData != null) {
                data.add(new PageMainSectionDataBinder(adapter, relatedMainData));
            }

            if (relatedPhotos == null) {
                relatedPhotos = new DetailPhotosModel();
                relatedPhotos.setPlannerCreatedPhotos(buildPlannerCreatedPhotos());
            }

            // The photo section needs at least one planner photo and a non-empty oid, because the
            // oid is handed to PhotoDataBinder with the table "pages".
            if (relatedPhotos.plannerPhotosCount() > 0 && !TextUtils.isEmpty(getOid())) {
                data.add(new SectionHeaderDataBinder(adapter, getString(R.string.page_detail_photos_title)));
                data.add(new PhotoDataBinder(adapter, relatedPhotos, "pages", getOid(), getActivity()));
            }

            if (relatedDocs == null) {
                relatedDocs = buildDocuments();
            }

            // relatedDocs cannot be null here, since buildDocuments always returns a new list.
            if (!relatedDocs.isEmpty()) {
                data.add(new SectionHeaderDataBinder(adapter, getString(R.string.page_detail_documents_title)));
                data.add(new DocsDataBinder(adapter, relatedDocs));
            }

            if (relatedTags == null) {
                relatedTags = buildTags();
            }

            if (!relatedTags.isEmpty()) {
                // The link template keeps its %s placeholder; TagDataBinder also gets the table
                // name and the "page"-keyed localization helper.
                data.add(new TagDataBinder(adapter, relatedTags,
                        "nx://multilevelList/?listName=PagesByTag&listLevel=1&tag_oid=%s&queryPageSize=20",
                        getTableName(), localizationResIdHelper));
            }

            adapter.addAllBinder(data);
            this.adapter = adapter;
        }
    }

    @Nullable
    private PageDetailMainSection buildMainSection() {
        if (getDataModel() == null) {
            return null;
        }

        // The image URL is null when the page has no main image asset.
        Asset asset = getDataModel().imageMainAsset();
        return new PageDetailMainSection.Builder()
                .name(getDataModel().getName())
                .imageUrl(asset != null ? asset.getAssetUrl() : null)
                .description(getDataModel().getDescription())
                .build();
    }

    private List<Asset> buildPlannerCreatedPhotos() {
        if (getDataModel() == null) {
            // An empty list lets the photo count check above fall through to no photo section.
            return Collections.emptyList();
        }

        return getDataModel().imageDetailAssets();
    }

    private List<Asset> buildDocuments() {
        List<Asset> assets = new ArrayList<>();
        // No null check here; this relies on buildOtherObjects having checked the data model
        // first. Assets of any other type are dropped, so three assets with one "DOCUMENT" give a
        // one-item list.
        for (Asset asset : ((Page) getDataModel()).documentAssets()) {
            if ("DOCUMENT".equals(asset.getAssetType())) {
                assets.add(asset);
            }
        }
        return assets;
    }

    private List<Tag> buildTags() {
        // Tags come back sorted by name, ascending and case-insensitive.
        return Tag.getRelatedTagsForEntity(getTableName(), getOid(), "name COLLATE NOCASE ASC");
    }

    @Override
    protected void onFinishFetchingAllRelatedObjects() {
        final View view = getView();

        // If we're unceremoniously kicked off the page, we don't want to do UI stuff
        if (view == null) {
            return;
        }

        recyclerView = view.findViewById(R.id.view_detail_main_recyclerview);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Turning off change animations stops rows from cross-fading when a binder updates an item
        // in place.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        recyclerView.setVisibility(View.VISIBLE);
        AccessibilityUtility.removeListIndicator(recyclerView);

        // This runs after setAdapter so the saved position is applied to the populated list.
        if (listState != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }

        final ProgressBar progressBar = view.findViewById(R.id.view_detail_main_progressbar);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected String getDetailContentTitle() {
        if (getDataModel() != null) {
            return getDataModel().getName();
        }
        return null;
    }

    @Override
    protected void logPageViewedMetric() {
        super.logPageViewedMetric();
        // Tracks the view as type "page" with this page's oid, in addition to whatever the base
        // class logs.
        CCPageViewFact.track("page", getOid(), null, null);
    }

    @Override
    protected String getTableName() {
        return "pages";
    }

}
