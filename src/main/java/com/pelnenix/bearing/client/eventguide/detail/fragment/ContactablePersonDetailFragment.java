/*
 * Shows the detail page for an event attendee or contact as a RecyclerView of data binders.
 * buildDataModel finds the Attendee by ident, oid or contact id and merges any linked Contact into
 * it. buildOtherObjects turns that model into an ordered binder list.
 * onFinishFetchingAllRelatedObjects then shows one of four states: a login prompt, an unavailable
 * page, a loading spinner or the profile. Between onStart and onStop the fragment watches local
 * broadcasts and content observers on the attendees and contacts URIs; the broadcasts drive the
 * progress dialog and messaging, and a user update reloads the data. Clicks on the main section's
 * bottom buttons open notes, messaging, contact sharing or a meeting invite, and the share and
 * invite results return through onActivityResult.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.attendees.VisibilityRequirements;
import com.pelnenix.bearing.client.eventguide.contacts.export.ContactExportHandlerFragment;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.detail.adapter.ContactInfoRowDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.ContactStateDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.ContactablePersonDetailMainCallback;
import com.pelnenix.bearing.client.eventguide.detail.adapter.ContactablePersonMainSectionDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.CustomFieldsDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DescriptiveTextDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SectionHeaderDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SocialNetworkDataBinder;
import com.pelnenix.bearing.client.eventguide.dialog.AccessDialog;
import com.pelnenix.bearing.client.eventguide.dialog.ContactShareConfirmDialogFragment;
import com.pelnenix.bearing.client.eventguide.dialog.ThemedProgressDialogFragment;
import com.pelnenix.bearing.client.eventguide.dialog.ThemedProgressDialogFragmentKt;
import com.pelnenix.bearing.client.eventguide.messaging.SendMessageAction;
import com.pelnenix.bearing.client.eventguide.messaging.util.MessagingHelper;
import com.pelnenix.bearing.client.eventguide.myschedule.EditScheduleItemIntentBuilder;
import com.pelnenix.bearing.client.eventguide.sync.downsync.AttendeeSync;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.client.global.controller.BaseGameActivity;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.AttendeeKt;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.ContactInfoRow;
import com.pelnenix.bearing.client.model.ContactablePersonDetailMainSection;
import com.pelnenix.bearing.client.model.DetailCustomFieldModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ExpandableText;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.bearing.client.util.AccessibilityUtility;
import com.pelnenix.bearing.client.util.FullName;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.game.GameState;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.LocalizationResIdHelper;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.EmptyListViewHolder;
import com.pelnenix.view.util.WindowUtilKt;
import com.cvent.oss.android.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attendee detail fragment that also serves as the main section's callback. Derived section data,
 * the scroll position and the game state are cached in fields and written to the instance-state
 * Bundle, so a re-created fragment can reuse them instead of rebuilding.
 */
public class ContactablePersonDetailFragment extends DetailFragment<Attendee> implements
        ContactablePersonDetailMainCallback {

    /**
     * Source table from the fragment arguments; getTableName turns null into an empty string so
     * the "attendees" comparisons stay null-free.
     */
    private String tableName;
    /**
     * Attendee ident from the arguments; buildDataModel tries it first, and only when the table is
     * "attendees".
     */
    private String ident;
    /**
     * Cached contact-info rows; null means "rebuild from the model", and resetOtherObjects clears
     * them before each build.
     */
    private List<ContactInfoRow> contactData;
    private ExpandableText bioData;
    protected List<DetailCustomFieldModel> customFieldData;
    /**
     * Saved LayoutManager state, captured in onPause or onFinishFetchingAllRelatedObjects and
     * applied once in showAttendeeProfile.
     */
    private Parcelable listState;
    /**
     * Header section model, restored from the Bundle when present, otherwise built by
     * buildMainSection.
     */
    private ContactablePersonDetailMainSection relatedMainData;
    private BroadcastReceiver receiver;
    private SendMessageAction sendMessage;
    private RecyclerView recyclerView;
    private RecyclerViewListBindAdapter adapter;
    /**
     * Carries whether onStart should report the profile view; a Bundle copy always has that flag
     * cleared.
     */
    private GameState gameState;
    /**
     * Contact linked to the shown attendee, assigned in buildDataModel; the menu, the main section
     * and the viewability checks all read it.
     */
    private Contact contact;
    /**
     * Set once the spinner timeout has shown the unavailable page, so showLoadingSpinner does not
     * bring the spinner back afterwards.
     */
    private boolean isShowingProfileUnavailableEmptyPage;
    /**
     * Progress dialog driven by the spinner broadcasts; it is set to null after each dismissal so
     * the next start creates a fresh one.
     */
    private ThemedProgressDialogFragment progressDialog;

    /**
     * Reads the table name and ident, restores or creates the game state, and creates the
     * receiver. The receiver is only registered in onStart, so no broadcast arrives before then.
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            tableName = getArguments().getString("tableName");
            ident = getArguments().getString("ident");
        }

        if(savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("recycler_layout_position");
            gameState = savedInstanceState.getParcelable("game_state");
        } else {
            gameState = new GameState();
        }

        // Handles the broadcasts named in registerBroadcastReceiver. The two visibility message
        // actions close the spinner and then open messaging with the oid from the intent; the
        // spinner actions show or hide the progress dialog.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                if(TextUtils.isEmpty(action)) {
                    return;
                }
                switch(action) {
                    case "com.pelnenix.visibilityComposeMessage":
                        final String visibleMessageOid = intent.getStringExtra("visibleMessageOid");
                        // The dialog is dismissed and dropped before messaging opens, so it never
                        // stays on top of the composer.
                        ThemedProgressDialogFragmentKt.dismissProgressDialog(progressDialog);
                        progressDialog = null;
                        if(getActivity() != null) {
                            // The group picker needs an Activity; if the fragment is detached, a
                            // short toast is shown instead.
                            MessagingHelper.openGroupMessagePicker(getActivity(), visibleMessageOid);
                        } else {
                            Toast.makeText(ApplicationDelegate.getContext(), R.string.messaging_messaging_unavailable, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "com.pelnenix.visibilitySendMessage":
                        final String messagingOid = intent.getStringExtra("visibleMessageOid");
                        ThemedProgressDialogFragmentKt.dismissProgressDialog(progressDialog);
                        progressDialog = null;
                        sendMessage.startMessage(getActivity(), messagingOid);
                        break;
                    case "com.pelnenix.visibilityStartSpinner":
                        // A second start broadcast reuses the existing dialog instead of stacking
                        // a new one.
                        if(progressDialog == null) {
                            progressDialog = new ThemedProgressDialogFragment();
                        }
                        progressDialog.show(getParentFragmentManager(), "themed_progress_dialog_fragment");
                        break;
                    case "com.pelnenix.visibilityFinishSpinner":
                        ThemedProgressDialogFragmentKt.dismissProgressDialog(progressDialog);
                        progressDialog = null;
                        break;
                    // The filter registers five actions and four are handled above, so
                    // "com.pelnenix.userUpdated" is the only action that reaches this branch.
                    default:
                        // User data has been updated, reload contact data
                        loadData(null);
                        break;
                }
            }
        };

        sendMessage = new SendMessageAction();
    }

    /**
     * Adds Export only for an accepted or scanned contact, and Edit only when the shown ident is
     * the logged-in user's. Both checks read data from buildDataModel, so
     * onFinishFetchingAllRelatedObjects invalidates the menu to run this again after loading.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Only show the "Export" option if they are an accepted or scanned contact
        if(contact != null && (contact.getStatusEnum() == Contact.Status.accepted || contact.isScannedContact())) {
            // Add the export menu item
            final MenuItem exportItem = menu.add(0, R.id.action_export, 0, R.string.export_button);
            exportItem.setIcon(R.drawable.ic_nav_export);
            exportItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Only show the "Edit" option if the profile belongs to the logged-in attendee
        if(getDataModel() != null && User.getInstance().getIdent().equals(getDataModel().getIdent())) {
            // Add the edit menu item
            final MenuItem editItem = menu.add(0, R.id.action_edit, 0, R.string.universal_edit);
            editItem.setIcon(R.drawable.ic_mode_edit);
            editItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * Handles the two menu items added above; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_export:
                exportContact();
                return true;
            case R.id.action_edit:
                showEditProfilePage();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Screenshots are blocked on the host window before the layout is inflated.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        if(getActivity() != null) {
            WindowUtilKt.preventScreenShots(getActivity().getWindow());
        }
        return inflater.inflate(R.layout.view_attendee_detail_main_list, container, false);
    }

    /**
     * Stops any pending send-message work tied to the destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendMessage.cancel();
    }

    /**
     * Finds the Attendee in a fixed order. For table "attendees": by ident, then by oid, then by
     * contact_id = oid. For any other table: by contact_id = oid. The linked Contact comes from
     * the attendee's contact id. If no attendee was found, a Contact with the oid yields a blank
     * Attendee, as for a scanned contact. Example: table "contacts" with no match by contact_id
     * and a Contact stored under the oid gives a new Attendee merged with that Contact.
     */
    @Override
    protected Attendee buildDataModel() {
        // The local contact shadows the field; the field is only replaced at the end, or kept on
        // the scanned-contact early return.
        Attendee attendee = null;
        Contact contact = null;

        // With the directory privacy flag on, an anonymous user gets no model;
        // onFinishFetchingAllRelatedObjects then shows the login prompt.
        if(ApplicationSettings.isFeatureEnabled("attendee_directory_privacy_client") && !AuthenticationHelper.isAuthenticated()) {
            return null;
        }

        if(!TextUtils.isEmpty(ident) && "attendees".equals(getTableName())) {
            attendee = SyncObject.findFirstByCriteria(Attendee.class, "ident= ?", ident);
        }
        if(attendee == null) {
            if("attendees".equals(getTableName())) {
                attendee = SyncObject.findFirstByOid(Attendee.class, getOid());
            } else {
                attendee = SyncObject.findFirstByCriteria(Attendee.class, "contact_id = ?", getOid());
            }
        }
        // A second contact_id lookup for "attendees", reached when neither the ident nor the oid
        // matched.
        if(attendee == null && "attendees".equals(getTableName())) {
            attendee = SyncObject.findFirstByCriteria(Attendee.class, "contact_id= ?", getOid());
        }

        if(attendee != null && !TextUtils.isEmpty(attendee.getContactId())) {
            contact = SyncObject.findFirstByOid(Contact.class, attendee.getContactId());
        }

        // This is to handle the case of a barcode scanned attendee, in which case we might be entering this view with only the oid of the contact data.
        if(attendee == null && !TextUtils.isEmpty(getOid())) {
            // getOid here may already be the previous model's contact id (see getOid), so the
            // Contact is looked up by that value.
            contact = SyncObject.findFirstByOid(Contact.class, getOid());
            if(contact != null) {
                attendee = new Attendee();
            }
        }

        // The merge fills the Attendee with the Contact's fields. When nothing is found but the
        // previously stored contact is scanned, a fresh Attendee is built from it and the field is
        // left as it was, so a scanned contact survives a reload.
        if(attendee != null && contact != null) {
            AttendeeKt.mergeContact(attendee, contact);
        } else if(attendee == null && this.contact != null && this.contact.isScannedContact()) {
            attendee = new Attendee();
            AttendeeKt.mergeContact(attendee, this.contact);
            return attendee;
        }
        // The field can become null here when the attendee has no linked contact, which hides
        // Export and makes the contact button state 1.
        this.contact = contact;

        return attendee;
    }

    /**
     * Stores the derived sections as parcelables; the lists go in as arrays and are turned back
     * into lists in restoreDataFromSavedInstanceState. The player-action flag is cleared before
     * the game state is saved, so a re-created fragment does not report the profile view a second
     * time in onStart.
     */
    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("recycler_layout_position", listState);
        outState.putParcelable("contactable_person_main_data", relatedMainData);
        outState.putParcelableArray("contactable_person_field_data", customFieldData != null ? customFieldData.toArray(new DetailCustomFieldModel[customFieldData.size()]) : null);
        outState.putParcelable("contactable_person_bio_data", bioData);
        outState.putParcelableArray("contactable_person_contact_data", contactData != null ? contactData.toArray(new ContactInfoRow[contactData.size()]): null);
        gameState.setRegisterPlayerAction(false);
        outState.putParcelable("game_state", gameState);
    }

    /**
     * Reports the profile view only when the directory is not restricted to logged-in users, or
     * the user is authenticated. The receiver and the observers registered here are released in
     * onStop, which keeps them paired with the visible lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();

        if(gameState.shouldRegisterPlayerAction() && getActivity() instanceof BaseGameActivity) {
            if(!ApplicationSettings.isFeatureEnabled("attendee_directory_privacy_client") || AuthenticationHelper.isAuthenticated()) {
                ((BaseGameActivity)getActivity()).registerPlayerAction(PlayerAction.TriggerName.VIEW_ATTENDEE_PROFILE);
            }
        }

        registerBroadcastReceiver(receiver);

        final Uri attendee_uri = EventContentProvider.buildEntityUri(Event.getSelectedEventOid(), "attendees").build();
        final Uri contacts_uri = EventContentProvider.buildEntityUri(Event.getSelectedEventOid(), "contacts").build();
        registerContentObserver(attendee_uri);
        registerContentObserver(contacts_uri);
    }

    /**
     * Registers through the application context with LocalBroadcastManager, so only in-process
     * broadcasts with these five actions reach the receiver.
     */
    private void registerBroadcastReceiver(final BroadcastReceiver receiver) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnenix.userUpdated");
        filter.addAction("com.pelnenix.visibilitySendMessage");
        filter.addAction("com.pelnenix.visibilityComposeMessage");
        filter.addAction("com.pelnenix.visibilityStartSpinner");
        filter.addAction("com.pelnenix.visibilityFinishSpinner");
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(receiver, filter);
    }

    private void unregisterBroadcastReceiver(final BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(receiver);
    }

    /**
     * Captures the scroll position while the view still exists, so onSaveInstanceState and a later
     * showAttendeeProfile can restore it.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(recyclerView != null && recyclerView.getLayoutManager() != null) {
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
    }

    /**
     * Releases what onStart registered, so reloads and dialog broadcasts stop while the fragment
     * is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        unregisterBroadcastReceiver(receiver);
        unregisterContentObserver();
    }

    /**
     * Returns an empty string instead of null when no table was passed.
     */
    @Override
    protected String getTableName() {
        return (TextUtils.isEmpty(tableName) ? "" : tableName );
    }

    /**
     * Once a model is loaded, the oid becomes the attendee's contact id, so note lookups, export,
     * the own-profile check and reloads all use the contact id. Before loading, the superclass
     * value is used.
     */
    @Override
    protected String getOid() {
        if(getDataModel() != null) {
            return getDataModel().getContactId();
        }
        return super.getOid();
    }

    @Override
    Class<? extends Attendee> getDataModelClass() {
        return Attendee.class;
    }

    /**
     * Uses the full name only when it is non-empty and the attendee is viewable; otherwise the
     * generic attendee label. Returns null without touching anything when no Activity is attached.
     */
    @Override
    protected String setupTitleBarText() {
        final Activity activity = getActivity();
        if(activity == null) {
            return null;
        }

        String title = getString(R.string.universal_attendee);
        if(getDataModel() != null && !getDataModel().fullNameWithSuffix().isEmpty() && isAttendeeViewable()) {
            title = getDataModel().fullNameWithSuffix();
        }

        activity.setTitle(title);
        return title;
    }

    /**
     * Tags the page view as "attendee" for the attendees table and as "contact" for any other
     * table.
     */
    @Override
    protected void logPageViewedMetric() {
        final String viewTitle = "attendees".equals(getTableName())
                ? "attendee"
                : "contact";
        TrackedParameterMap moreParams = new TrackedParameterMap();
        moreParams.put(TrackedParameterType.VIEW_TITLE, viewTitle);
        AnalyticsEngine.pageViewed(
                TrackedActionType.EVENT_PAGE_VIEWED,
                TrackedParameterType.VIEW_TYPE_DETAIL, null,
                getArguments(), moreParams);
    }

    /**
     * Builds the binder list in display order: main section, social links, introductory custom
     * fields, bio header and text, bio custom fields, contact info, additional custom fields, then
     * the contact-state row. With no model, the adapter is cleared.
     */
    @Override
    protected void buildOtherObjects(@Nullable final Bundle savedInstanceState) {

        // In case this is called again, we don't want to use old or saved data
        resetOtherObjects();

        if(getDataModel() != null) {
            // Let's see if we want to restore data from saved instance state
            restoreDataFromSavedInstanceState(savedInstanceState);

            // Start with an empty List to store our data binders in
            final List<RecyclerViewDataBinder> binders = new ArrayList<>();

            final RecyclerViewListBindAdapter adapter = new RecyclerViewListBindAdapter();

            LocalizationResIdHelper localizationResIdHelper = new LocalizationResIdHelper(Attendee.class.getSimpleName().toLowerCase(Locale.US));

            if(relatedMainData == null) {
                relatedMainData = buildMainSection();
            }
            // The callback is set on every build, including a section restored from the Bundle, so
            // bottom-button clicks reach this fragment.
            relatedMainData.setCallback(this);
            // The note button is filled when a note item exists for the note table and the current
            // oid.
            final CompassItem compassItem = CompassItem.NoteFactory.findWithEntityTableNameAndEntityOid(
                            getNoteTableName(), getOid());
            relatedMainData.setFillNoteButton(compassItem != null);
            // The messaging icon is filled only when the user is logged in, the icon is shown, and
            // messages have already been exchanged with this person.
            relatedMainData.setFillMessagingIcon(hasMessages(relatedMainData.shouldAddMessagingIcon()));
            binders.add(new ContactablePersonMainSectionDataBinder(adapter, relatedMainData));
            // With the privacy update flag on, only an accepted contact counts as viewable;
            // without it, any linked contact or a public attendee does. A non-viewable result
            // appends the ContactStateDataBinder at the end.
            boolean isContactViewable;
            if (ApplicationSettings.isFeatureEnabled("attendee_privacy_setting_update")) {
                isContactViewable = contact != null &&
                                    Contact.Status.accepted.name().equals(contact.getStatus());
            } else {
                isContactViewable = contact != null || getDataModel().isPublic();
            }

            boolean customFieldsEnabled = ApplicationSettings.isFeatureEnabled("custom_attendee_fields");

            // Social links appear when at least one of the three URLs is non-empty.
            if (!TextUtils.isEmpty(getDataModel().getLinkedinUrl()) || !TextUtils.isEmpty(getDataModel().getFacebookUrl()) || !TextUtils.isEmpty(getDataModel().getTwitterUrl())) {
                binders.add(new SocialNetworkDataBinder(adapter, getDataModel()));
            }

            // Custom fields are built once and then reused for all three type filters below,
            // unless the Bundle already supplied them.
            if (customFieldsEnabled && customFieldData == null) {
                customFieldData = getDataModel().buildCustomFieldsModelList();
            }

            if (customFieldsEnabled) {
                List<DetailCustomFieldModel> introCustomFields =
                        getDataModel().getCustomFieldsModelListByType(customFieldData,
                                "introductory");
                if (!introCustomFields.isEmpty())
                    binders.add(new CustomFieldsDataBinder(adapter, introCustomFields));
            }


            // The bio text object is reused from the Bundle when restored, and otherwise wrapped
            // from the model.
            if(bioData == null) {
                bioData = new ExpandableText(getDataModel().getBio());
            }
            if(!TextUtils.isEmpty(bioData.getText())) {
                binders.add(new SectionHeaderDataBinder(adapter, getString(R.string.attendee_detail_bio_title)));
                binders.add(new DescriptiveTextDataBinder(adapter, bioData));
            }

            if (customFieldsEnabled) {
                List<DetailCustomFieldModel> bioCustomFields =
                        getDataModel().getCustomFieldsModelListByType(customFieldData,
                                "bio");

                if (!bioCustomFields.isEmpty()) {
                    // The Bio header is added here only when the bio text is empty, because the
                    // text branch above already added one; this way there is exactly one header.
                    if (TextUtils.isEmpty(bioData.getText())) {
                        binders.add(new SectionHeaderDataBinder(adapter, getString(R.string.attendee_detail_bio_title)));
                    }
                    binders.add(new CustomFieldsDataBinder(adapter, bioCustomFields));
                }
            }

            // Contact rows are derived from the model with attendee-specific localized labels; an
            // empty list skips the whole section.
            if(contactData == null) {
                contactData = ContactInfoRow.buildContactInfoData(getDataModel(), localizationResIdHelper);
            }

            if(!contactData.isEmpty()) {
                binders.add(new SectionHeaderDataBinder(adapter, getString(R.string.attendee_detail_contact_info_title)));
                binders.add(new ContactInfoRowDataBinder(adapter, contactData));
            }

            // customFieldData is non-null whenever the flag is on, because it was filled above or
            // restored from the Bundle.
            if (customFieldsEnabled && !customFieldData.isEmpty()) {
                    List<DetailCustomFieldModel> additionalCustomFields =
                            getDataModel().getCustomFieldsModelListByType(customFieldData,
                                    "additional");
                if (!additionalCustomFields.isEmpty())
                    binders.add(new CustomFieldsDataBinder(adapter, additionalCustomFields));
            }

            if(!isContactViewable) {
                binders.add(new ContactStateDataBinder(adapter, isAttendeeViewable()));
            }

            // The adapter is stored only after all binders are added; showAttendeeProfile attaches
            // it to the RecyclerView.
            adapter.addAllBinder(binders);

            this.adapter = adapter;

        } else {
            // No model means no adapter; the view then shows one of the empty states instead of
            // the profile.
            this.adapter = null;
        }

    }

    /**
     * Clears the cached sections so buildOtherObjects derives them again from the current model,
     * apart from what the Bundle restores.
     */
    private void resetOtherObjects() {
        relatedMainData = null;
        bioData = null;
        contactData = null;
        customFieldData = null;
    }

    /**
     * Restores each cached section only if the Bundle holds it; the missing ones stay null and are
     * rebuilt from the model.
     */
    private void restoreDataFromSavedInstanceState(@Nullable final Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            final Parcelable mainData = savedInstanceState.getParcelable("contactable_person_main_data");
            if(mainData != null) {
                relatedMainData = (ContactablePersonDetailMainSection)mainData;
            }

            final Parcelable[] customFieldDataRestored = savedInstanceState.getParcelableArray("contactable_person_field_data");
            if(customFieldDataRestored != null) {
                customFieldData = SyncObject.restoreObjectFromParcelableArray(customFieldDataRestored, DetailCustomFieldModel.class);
            }

            final Parcelable bioDataRestored = savedInstanceState.getParcelable("contactable_person_bio_data");
            if(bioDataRestored != null) {
                bioData = (ExpandableText)bioDataRestored;
            }

            final Parcelable[] contactInfoRestored = savedInstanceState.getParcelableArray("contactable_person_contact_data");
            if(contactInfoRestored != null) {
                contactData = SyncObject.restoreObjectFromParcelableArray(contactInfoRestored, ContactInfoRow.class);
            }
        }
    }

    /**
     * Decides the header content and which actions it offers. The bottom actions need all three:
     * not the user's own profile, not a scanned contact, and a viewable attendee. Example: on your
     * own profile showBottomButton is false, so the button state is 0 and neither the messaging
     * nor the meeting icon is added.
     */
    private ContactablePersonDetailMainSection buildMainSection() {
        final Event event = Event.getSelectedEvent();

        // Check if the contact is a scanned contact.
        final boolean isScannedContact = contact != null && contact.isScannedContact();

        // Controls which button is shown at the bottom of the screen
        final boolean attendeeViewable = isAttendeeViewable();
        final boolean showBottomButton = !isThisAttendeesOwnProfile() && !isScannedContact && attendeeViewable;

        // Only show the messaging icon if contact is not scanned
        final boolean addMessagingIcon = event != null && event.featureEnabled(Event.Feature.MESSAGING) && showBottomButton;

        final int contactButtonState = getContactButtonState(showBottomButton);

        // The meeting icon needs the event's appointment mode to be "native", on top of the
        // bottom-button conditions.
        final boolean addMeetingIcon = event != null && "native".equals(event.getAppointmentMode()) && showBottomButton && getDataModel() != null;

        // The initials stay empty for a hidden profile, so no name-derived text leaks into the
        // header.
        String initials = "";
        if(getDataModel() != null && attendeeViewable) {
            initials = new FullName(getDataModel().getFirstName(), getDataModel().getLastName()).toString();
        }

        // A hidden profile under the privacy update flag shows a placeholder name. A scanned
        // contact prefers its display name and falls back to the model's full name.
        String fullName;
        if(!attendeeViewable && ApplicationSettings.isFeatureEnabled("attendee_privacy_setting_update")){
            fullName = getString(R.string.attendee_detail_hidden_profile_name);
        } else if(isScannedContact){
            if(contact.getDisplayName() != null) {
                fullName = contact.getDisplayName();
            } else {
                fullName = getDataModel() != null ? getDataModel().fullNameWithSuffix() : "";
            }
        } else{
            fullName = getDataModel() != null ? getDataModel().fullNameWithSuffix() : "";
        }

        // Stays 0 when no warning applies. Scanned contacts and unconfirmed attendees get a
        // warning only when the event has My Stuff enabled.
        int warnintTextRes = 0;

        if(event != null && event.isMyStuffEnabled()) {
            if (isScannedContact) {
                warnintTextRes = R.string.contact_detail_scanned_contact;
            } else {
                if (getDataModel() != null && !getDataModel().isConfirmed()) {
                    warnintTextRes = R.string.attendee_detail_attendee_not_active;
                }
            }
        }

        // A hidden profile gets an empty image URL, so no avatar is loaded.
        String imageUrl = "";
        if(attendeeViewable) {
            imageUrl = getDataModel().getAvatarUrl();
        }

        return new ContactablePersonDetailMainSection.Builder()
                .name(fullName)
                .initials(initials)
                .jobTitle(getDataModel().getJobTitle())
                .company(getDataModel().getOrganizationName())
                .imageUrl(imageUrl)
                .warnintTextRes(warnintTextRes)
                .setVisibleOnAttendeeList(attendeeViewable)
                .fillNoteButton(false)
                .addMessagingIcon(addMessagingIcon)
                .contactButtonState(contactButtonState)
                .addMeetingIcon(addMeetingIcon)
                .build();
    }

    /**
     * Maps the contact relation to a button state: 0 means no button, 1 means no contact yet, 2
     * means a contact that is not accepted, 3 means an accepted contact. Example: a viewable
     * attendee with a pending contact gives 2. onActivityResult sets 2 or 3 after a share.
     */
    private int getContactButtonState(final boolean showBottomButton) {
        if(!showBottomButton) {
            return 0;
        }
        if(contact != null) {
            if(contact.getStatusEnum() == Contact.Status.accepted) {
                return 3;
            } else {
                return 2;
            }
        }
        return 1;
    }

    /**
     * Compares the user's oid with getOid, which is the contact id once a model is loaded; an
     * empty user oid never matches.
     */
    private boolean isThisAttendeesOwnProfile() {
        final String userOid = User.getInstance().getOid();
        return !TextUtils.isEmpty(userOid) && userOid.equals(getOid());
    }

    /**
     * Viewable when the attendee is listed publicly, or when the two people are accepted contacts.
     */
    protected boolean isAttendeeViewable() {
        return (getDataModel() != null && getDataModel().isVisibleOnAttendeeList())
               || (contact != null && contact.getStatusEnum() == Contact.Status.accepted);
    }

    /**
     * Checks authentication and the icon flag before the message history lookup, so that lookup
     * runs only when the icon can appear.
     */
    private boolean hasMessages(final boolean showMessagingAction) {
        return AuthenticationHelper.isAuthenticated()
               && showMessagingAction
               && MessagingHelper.hasExchangedMessages(getMessagingId());
    }

    /**
     * Falls back to the attendee oid when no messaging id is stored; returns null without a model.
     */
    private String getMessagingId() {
        if(getDataModel() == null) {
            return null;
        }
        return null != getDataModel().getMessagingId() ? getDataModel().getMessagingId() : getDataModel().getOid();
    }

    /**
     * Picks the state to show, in this order: login prompt when the privacy flag is on and the
     * user is anonymous; unavailable page when there is no model and no attendee sync is pending
     * or running; spinner when there is no model but a sync may still deliver it; otherwise the
     * profile.
     */
    @Override
    protected void onFinishFetchingAllRelatedObjects() {
        final View rootView = getView();
        if(rootView == null) {
            return;
        }

        recyclerView = rootView.findViewById(R.id.view_detail_main_recyclerview);

        // A position is captured only if none is pending, so a restored or paused position is not
        // overwritten before showAttendeeProfile applies it.
        if(recyclerView.getLayoutManager() != null) {
            if(listState == null) {
                listState = recyclerView.getLayoutManager().onSaveInstanceState();
            }
        }

        if(ApplicationSettings.isFeatureEnabled("attendee_directory_privacy_client") && !AuthenticationHelper.isAuthenticated()) {
            showLogInEmptyPage(rootView);
        } else if(getDataModel() == null && !AttendeeSync.hasRemainingAttendeesToSync() && !AttendeeSync.isSyncRunning()) {
            showProfileUnavailableEmptyPage(rootView);
        } else if(getDataModel() == null) {
            showLoadingSpinner(rootView);
        } else {
            showAttendeeProfile(rootView);
        }

        // Re-runs onCreateOptionsMenu now that the contact and model are known.
        if(getActivity() != null) {
            ActivityCompat.invalidateOptionsMenu(getActivity());
        }
    }

    /**
     * Replaces the list with a login prompt; the action button logs in only when the view's
     * context is a GuideActivity.
     */
    private void showLogInEmptyPage(final View rootView) {
        final View empty = rootView.findViewById(android.R.id.empty);

        recyclerView.setVisibility(View.GONE);
        empty.setVisibility(View.VISIBLE);
        final EmptyListViewHolder emptyListViewHolder = new EmptyListViewHolder(empty);
        emptyListViewHolder.setIconDrawableRes(R.drawable.default_user_avatar);
        emptyListViewHolder.icon.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.person_carousel_icon_size);
        emptyListViewHolder.icon.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.person_carousel_icon_size);
        emptyListViewHolder.icon.requestLayout();
        emptyListViewHolder.icon.setColorFilter(getResources().getColor(R.color.cc_empty_state_icon_grey_color));
        emptyListViewHolder.setTitleText(getString(R.string.attendees_list_login_prompt_header));
        emptyListViewHolder.setDescriptionText(getString(R.string.attendees_list_login_prompt_message));
        emptyListViewHolder.setActionButtonText(getString(R.string.attendees_join_dialog_affirmative_button));
        emptyListViewHolder.setActionButtonOnClickListener((View view) -> {
            if(view.getContext() instanceof GuideActivity) {
                ((GuideActivity) view.getContext()).logIn();
            }
        });
    }

    /**
     * Shows the spinner once. The visibility check and the flag stop repeated calls from
     * scheduling more timeouts. When the delay from resources expires, the unavailable page
     * replaces the spinner, but only if there is still no model and the fragment is still added.
     */
    private void showLoadingSpinner(final View rootView) {
        final View loadingSpinner = rootView.findViewById(R.id.loading_attendee_detail_spinner);

        if(loadingSpinner.getVisibility() != View.VISIBLE && !isShowingProfileUnavailableEmptyPage) {
            final View empty = rootView.findViewById(android.R.id.empty);

            empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            loadingSpinner.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.attendee_multi_ringed_spinner_help_text).setVisibility(View.VISIBLE);

            ThreadUtil.runOnMainThreadDelayed(() -> {
                if(getDataModel() == null && isAdded()) {
                    showProfileUnavailableEmptyPage(rootView);
                    isShowingProfileUnavailableEmptyPage = true;
                }
            }, getResources().getInteger(R.integer.attendee_detail_spinner_max_time));

        }
    }

    /**
     * Hides the spinner and the list and shows the empty state. The message says "not found" when
     * no attendee sync is pending or running, and "still syncing" otherwise.
     */
    private void showProfileUnavailableEmptyPage(final View rootView) {
        final View loadingSpinner = rootView.findViewById(R.id.loading_attendee_detail_spinner);

        loadingSpinner.setVisibility(View.GONE);
        rootView.findViewById(R.id.attendee_multi_ringed_spinner_help_text).setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        final View empty = rootView.findViewById(android.R.id.empty);
        empty.setVisibility(View.VISIBLE);

        EmptyListViewHolder emptyListViewHolder = new EmptyListViewHolder(empty);
        emptyListViewHolder.setIconDrawableRes(R.drawable.default_user_avatar);
        emptyListViewHolder.icon.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.person_carousel_icon_size);
        emptyListViewHolder.icon.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.person_carousel_icon_size);
        emptyListViewHolder.icon.requestLayout();
        emptyListViewHolder.icon.setColorFilter(getResources().getColor(R.color.cc_empty_state_icon_grey_color));
        emptyListViewHolder.setTitleText(getString(R.string.attendee_detail_profile_unavailable_header));
        if(!AttendeeSync.hasRemainingAttendeesToSync() && !AttendeeSync.isSyncRunning()) {
            emptyListViewHolder.setDescriptionText(getString(R.string.attendee_detail_profile_unavailable_not_found_message));
        } else {
            emptyListViewHolder.setDescriptionText(getString(R.string.attendee_detail_profile_unavailable_still_syncing_message));
        }
    }

    /**
     * Change animations are turned off so that in-place updates such as the contact button change
     * redraw without the change animation. A new LinearLayoutManager is set each time, so the
     * saved position must be applied after setLayoutManager, and it is then cleared so it applies
     * only once.
     */
    private void showAttendeeProfile(final View rootView) {
        rootView.findViewById(android.R.id.empty).setVisibility(View.GONE);
        rootView.findViewById(R.id.loading_attendee_detail_spinner).setVisibility(View.GONE);
        rootView.findViewById(R.id.attendee_multi_ringed_spinner_help_text).setVisibility(View.GONE);

        final RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if(animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)animator).setSupportsChangeAnimations(false);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);

        AccessibilityUtility.removeListIndicator(recyclerView);

        // Restore state
        if(listState != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
            listState = null;
        }

        showAttendeeNotYetActiveDialog();
    }

    /**
     * Shows the inactive-attendee dialog at most once per user and event. The one-time preference
     * is written before the dialog is shown, so a repeat call does not show it twice.
     */
    private void showAttendeeNotYetActiveDialog() {
        if(getDataModel() != null && !getDataModel().isConfirmed()) {
            final OpenedEvent event = new OpenedEvent();
            if(event.isMyStuffEnabled() && !PreferencesHelper.getBooleanUserOneTimePreferenceForEvent(event.getOid(), PreferencesHelper.HAS_SHOWN_ATTENDEE_NOT_YET_ACTIVE)) {
                PreferencesHelper.setBooleanUserOneTimePreferenceForEvent(event.getOid(), PreferencesHelper.HAS_SHOWN_ATTENDEE_NOT_YET_ACTIVE, true);

                AccessDialog.buildDialog(
                        R.string.attendee_detail_inactive_attendee_modal_header,
                        R.string.attendee_detail_inactive_attendee_modal_body,
                        R.string.universal_ok, null
                ).show(getChildFragmentManager(), "inactive_attendee_dialog_tag");
            }
        }
    }

    /**
     * Ignores results that are not OK. Code 26682 is the share confirmation set in
     * showContactShareFragment, and 121 is the meeting editor started in
     * showMeetingInviteFragment.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if(resultCode != Activity.RESULT_OK) {
            return;
        }
        if(requestCode == 26682) {
            if(getView() != null) {
                if(adapter == null || getDataModel() == null) {
                    return;
                }
                @SuppressWarnings("unchecked")
                final ContactablePersonMainSectionDataBinder binder = (ContactablePersonMainSectionDataBinder)adapter.getBinderList().get(0);
                binder.getData().setContactButtonState(getDataModel().isPublic() ? 3 : 2);

                adapter.notifyBinderItemChanged(binder, 0);
            }
        } else if(requestCode == 121) {
            // The invitation toast is delayed by 2000 ms.
            ThreadUtil.runOnMainThreadDelayed(() -> Toast.makeText(ApplicationDelegate.getContext(), R.string.appointments_appointment_invitation_sent_toast, Toast.LENGTH_LONG).show(), 2000);

        }
    }

    private String getEventOid() {
        return Event.getSelectedEventOid();
    }

    /**
     * Routes the main section's buttons: 0 opens notes, 1 messaging, 2 contact sharing, 3 a
     * meeting invite. Notes, sharing and meetings run only when actionRedirected returns false.
     */
    @Override
    public void bottomButtonClicked(int eventId) {
        switch(eventId) {
            case 0:
                if(!actionRedirected(SyncableAction.NOTE)) {
                    showDetailEditNotesFragment();
                }
                break;
            case 1:
                // Messaging needs the current user to be on the attendee list; otherwise a toast
                // is shown and nothing else happens.
                if (!NavigationAccessController.isUserOnAttendeeList()) {
                    Toast.makeText(getActivity(), R.string.messaging_not_on_attendee_list, Toast.LENGTH_SHORT).show();
                    break;
                }

                // With group chat enabled and no message history, the compose action is requested;
                // otherwise the send action. The action string is one the receiver handles once
                // the visibility check finishes.
                if (ApplicationSettings.isFeatureEnabled("group_chat") && !MessagingHelper.hasExchangedMessages(getMessagingId())) {
                    VisibilityRequirements.handleCheckAttendeeVisibility(getEventOid(), "com.pelnenix.visibilityComposeMessage", getMessagingId());
                } else {
                    VisibilityRequirements.handleCheckAttendeeVisibility(getEventOid(), "com.pelnenix.visibilitySendMessage", getMessagingId());
                }

                break;
            case 2:
                if (!actionRedirected(SyncableAction.SHARE_CONTACT)) {
                    showContactShareFragment();
                }
                break;
            case 3:
                if(!actionRedirected(SyncableAction.APPOINTMENT)) {
                    showMeetingInviteFragment();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Offers sharing only when no stored contact exists. The dialog targets this fragment with
     * code 26682, so its result comes back to onActivityResult.
     */
    protected void showContactShareFragment() {
        if(contact == null || contact.getOid() == null) {
            final ContactShareConfirmDialogFragment contactShareConfirmDialogFragment = new ContactShareConfirmDialogFragment();
            final Bundle args = new Bundle();
            args.putString("attendeeName", getActivity().getTitle().toString());
            args.putString("contactableTableName", getTableName());
            args.putString("attendeeOid", getDataModel().getOid());
            contactShareConfirmDialogFragment.setArguments(args);
            contactShareConfirmDialogFragment.setTargetFragment(this, 26682);
            contactShareConfirmDialogFragment.show(getFragmentManager(), "contactSharingConfirmDialogTag");
        }
    }

    /**
     * Opens the appointment editor with this attendee filled in. The start date depends on the
     * event's dates in its own time zone: before the start it is the start date; more than a day
     * after the parsed end date it is the end date; otherwise a start time derived from now. The
     * pattern has no time part, so the extra day lets the whole last day still count as ongoing.
     */
    protected void showMeetingInviteFragment() {
        if(getDataModel() == null) {
            return;
        }

        final OpenedEvent event = new OpenedEvent();
        Date startDate = null;
        final JSONObject eventData = event.getJSON();
        final Bundle args = new Bundle();

        try {
            final String timeZone = eventData.getString("time_zone");
            final Date eventStartDate = DateUtility.stringToDate(eventData.getString("start_date"), TimeZone.getTimeZone(timeZone), "yyyy-MM-dd");
            final boolean eventNotYetStarted = System.currentTimeMillis() < eventStartDate.getTime();
            final Date eventEndDate = DateUtility.stringToDate(eventData.getString("end_date"), TimeZone.getTimeZone(timeZone), "yyyy-MM-dd");
            final boolean eventOver = System.currentTimeMillis() > eventEndDate.getTime() + TimeUnit.DAYS.toMillis(1);

            if(eventNotYetStarted) {
                startDate = eventStartDate;
            } else if(eventOver) {
                startDate = eventEndDate;
            } else {
                startDate = DateUtility.getCustomActivityStartDateTime(new Date(System.currentTimeMillis()), TimeZone.getTimeZone(timeZone));
            }
        } catch(JSONException e) {
            // Ignore
        }

        if(getActivity() != null) {
            final Intent editAppointmentIntent = EditScheduleItemIntentBuilder.newInstance(Event.getSelectedEvent())
                    .extras(args)
                    .startDate(startDate)
                    .prepopulateAttendee(getDataModel())
                    .editContext(TrackedParameterContext.ACTION_CONTEXT_DETAIL)
                    .build(getActivity());
            startActivityForResult(editAppointmentIntent, 121);
        }
    }

    /**
     * Reuses the export handler fragment found by its tag; otherwise adds a new one without a
     * view. doExport is called on the instance in both cases, right after the commit.
     */
    private void exportContact() {
        ContactExportHandlerFragment contactExportHandlerFragment = (ContactExportHandlerFragment)getFragmentManager().findFragmentByTag(ContactExportHandlerFragment.TAG);
        if(contactExportHandlerFragment == null) {
            contactExportHandlerFragment = new ContactExportHandlerFragment();
            final Bundle args = new Bundle();
            args.putString("oid", getOid());
            contactExportHandlerFragment.setArguments(args);
            getFragmentManager().beginTransaction().add(contactExportHandlerFragment, ContactExportHandlerFragment.TAG).commit();
        }
        contactExportHandlerFragment.doExport();
    }

    /**
     * Opens profile settings only when the host is a GuideActivity; the Edit item is added only on
     * the user's own profile.
     */
    private void showEditProfilePage() {
        if(getActivity() instanceof GuideActivity) {
            ((GuideActivity) getActivity()).showProfileSettings();
        }
    }

    /**
     * No content title is provided for this detail page.
     */
    @Override
    protected String getDetailContentTitle() {
        return null;
    }

    /**
     * Notes are always stored under "attendees", whatever table the fragment was opened from, and
     * keyed by getOid.
     */
    @Override
    protected String getNoteTableName() {
        return "attendees";
    }

}
