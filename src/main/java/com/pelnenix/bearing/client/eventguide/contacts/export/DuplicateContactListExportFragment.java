/*
 * Lets the user resolve contacts flagged as duplicates before the chosen contacts are exported to
 * an Android account. On first creation the fragment arguments (account, selected oids, duplicate
 * oids) build a DuplicateResolutionManager that splits contacts into an export list and an
 * unresolved list. On recreation the manager and the selection handler are restored from the saved
 * bundle instead. The list shows only unresolved contacts, sorted by name, and tapping rows
 * toggles their selection. The skip and duplicate buttons act on the selection, or on every
 * unresolved contact when nothing is selected. Once none remain unresolved, the export runs on a
 * background thread and the fragment then leaves by popping the back stack or finishing the
 * activity.
 */
package com.pelnenix.bearing.client.eventguide.contacts.export;

import android.accounts.Account;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.controller.ListViewFragment;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.multiselect.AListItemMultiSelectHandler;
import com.pelnenix.bearing.client.multiselect.ContactDuplicateMultiSelectHandler;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.view.StyledMaterialButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuplicateContactListExportFragment extends ListViewFragment implements AListItemMultiSelectHandler.ListSelectionCallback {
    private static final String TAG = DuplicateContactListExportFragment.class.getSimpleName();

    /**
     * Created in onCreate and registered in onViewCreated as the click listener of both buttons.
     */
    DuplicateResolutionManager resolutionManager;
    /**
     * Replaced on every setupDataSource call, so list positions always index the rows of the
     * adapter currently shown.
     */
    private DuplicatesModel model;
    private ContactDuplicateMultiSelectHandler selectHandler;

    /**
     * Keeps two lists: contacts waiting for a decision, and contacts that will be exported.
     * Skipping drops a contact so it is never exported. Duplicating moves it to the export list.
     */
    class DuplicateResolutionManager implements View.OnClickListener {
        private final List<Contact> contactsToExport;
        private Account account;
        private List<Contact> unresolvedDuplicates;

        /**
         * Selected contacts that are also duplicates are held back until the user decides on them.
         * Example: selected {a, b, c} and duplicates {b} give export {a, c} and unresolved {b}.
         * The contains check compares by Contact equality.
         */
        public DuplicateResolutionManager(Account account, List<String> selectedOids, List<String> duplicateOids) {
            this.account = account;
            this.unresolvedDuplicates = SyncObject.findByCriteria(Contact.class, "oid", duplicateOids);
            this.contactsToExport = new ArrayList<>();
            for(Contact contact : SyncObject.findByCriteria(Contact.class, "oid", selectedOids)) {
                if(!unresolvedDuplicates.contains(contact)) {
                    this.contactsToExport.add(contact);
                }
            }
        }

        /**
         * The keys must match those written by toBundle.
         */
        public DuplicateResolutionManager(Bundle savedState) {
            this.account = savedState.getParcelable("selectedAccount");
            this.unresolvedDuplicates = savedState.getParcelableArrayList("unresolved");
            this.contactsToExport = savedState.getParcelableArrayList("toExport");
        }

        /**
         * putParcelableArrayList takes an ArrayList, so both lists are cast. The cast succeeds
         * only when the stored list is an ArrayList at runtime.
         */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putParcelable("selectedAccount", this.account);
            bundle.putParcelableArrayList("unresolved", (ArrayList<Contact>)this.unresolvedDuplicates);
            bundle.putParcelableArrayList("toExport", (ArrayList<Contact>)contactsToExport);
            return bundle;
        }

        @Override
        public void onClick(View v) {
            // An empty selection means the pressed button applies to every unresolved contact.
            Collection<Contact> checked = selectHandler.getSelectedItems();
            if(R.id.cc_my_contacts_export_duplicate_skip_button == v.getId()) {
                if(checked.isEmpty()) {
                    skipAll();
                    checked.clear();
                }
                for(Contact contact : checked) {
                    skip(contact);
                }
            } else if(R.id.cc_my_contacts_export_duplicate_duplicate_button == v.getId()) {
                if(checked.isEmpty()) {
                    duplicateAll();
                    checked.clear();
                }
                for(Contact contact : checked) {
                    duplicate(contact);
                }
            }
            // Clearing the selection makes resetSelectionCount switch both labels back to their
            // "all" wording.
            selectHandler.clear();
            resetSelectionCount();

            // Export starts only after the last duplicate is resolved. Otherwise the list is
            // rebuilt so resolved rows disappear.
            if(getUnresolvedDuplicates().isEmpty()) {
                doExport();
            } else {
                setupDataSource(null);
            }
        }

        private void skipAll() {
            // Iterates over a copy because skip removes from unresolvedDuplicates, and removing
            // during iteration of the same list would throw.
            for(Contact contact : new ArrayList<>(unresolvedDuplicates)) {
                skip(contact);
            }
        }

        private void duplicateAll() {
            for(Contact contact : new ArrayList<>(unresolvedDuplicates)) {
                duplicate(contact);
            }
        }

        /**
         * A contact that was not unresolved only produces a warning. The contact never reaches
         * contactsToExport, so it is left out of the export.
         */
        public void skip(Contact contact) {
            if(!unresolvedDuplicates.remove(contact)) {
                CCLogger.warn(TAG, "skip: did not contain contact="+contact);
            }
        }

        /**
         * The contains check keeps a contact from being added to the export list twice.
         */
        public void duplicate(Contact contact) {
            unresolvedDuplicates.remove(contact);
            if(!contactsToExport.contains(contact)) {
                contactsToExport.add(contact);
            }
        }

        public List<Contact> getUnresolvedDuplicates() {
            return unresolvedDuplicates;
        }

        /**
         * Linear search by oid over the unresolved list. Returns null for an empty oid or when no
         * contact matches.
         */
        public Contact getUnresolvedByOid(String oid) {
            if(TextUtils.isEmpty(oid)) {
                return null;
            }

            for(Contact contact : getUnresolvedDuplicates()) {
                if(contact.getOid().equals(oid)) {
                    return contact;
                }
            }

            return null;
        }

        public List<Contact> getContactsToExport() {
            return contactsToExport;
        }

        public Account getAccount() {
            return account;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null state means first creation, so everything is built from the fragment arguments.
        if(savedInstanceState == null) {
            selectHandler = new ContactDuplicateMultiSelectHandler();
            resolutionManager = new DuplicateResolutionManager(getSelectedAccount(), getSelectedOids(), getDuplicateOids());
        } else {
            selectHandler = savedInstanceState.getParcelable("selectHandler");
            resolutionManager = new DuplicateResolutionManager(savedInstanceState.getBundle(DuplicateResolutionManager.class.getSimpleName()));
        }
        // Set in both branches so that selection changes reach onToggleSelection and refresh the
        // button labels.
        selectHandler.setCallback(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(getString(R.string.contacts_my_contacts_export_duplicate_contact_title));
        logMetricPageView();
        // Blank until setNoDataResourceForModel supplies the real empty-list text.
        setNoDataMessage(android.R.id.empty, "");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("selectHandler", selectHandler);
        // Stored under the class's simple name, which is the key onCreate reads back.
        outState.putBundle(DuplicateResolutionManager.class.getSimpleName(), resolutionManager.toBundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_duplicate_contacts_export_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupDataSource(savedInstanceState);

        StyledMaterialButton skipButton = (StyledMaterialButton)view.findViewById(R.id.cc_my_contacts_export_duplicate_skip_button);
        // One listener serves both buttons; onClick tells them apart by view id.
        skipButton.setOnClickListener(resolutionManager);

        StyledMaterialButton duplicateButton = (StyledMaterialButton)view.findViewById(R.id.cc_my_contacts_export_duplicate_duplicate_button);
        duplicateButton.setOnClickListener(resolutionManager);

        // Labels the buttons from the current selection, which may be non-empty after a restore.
        resetSelectionCount();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // The row at this position carries the contact's oid, which is mapped back to the
        // unresolved Contact.
        Map<String, String> data = this.model.getItem(position);
        Contact selectedContact = resolutionManager.getUnresolvedByOid(data.get("oid"));
        selectHandler.toggleSelection(selectedContact);
        // Reads the state back after toggling instead of assuming it flipped, then mirrors it on
        // the row and the list.
        boolean selected = selectHandler.containsItem(selectedContact);
        v.setSelected(selected);
        l.setItemChecked(position, selected);
    }

    @Override
    protected void setupDataSource(Bundle savedState)
    {
        // Rows come from the current unresolved list, so each call shows only contacts still
        // awaiting a decision.
        this.model = new DuplicatesModel(buildData());
        final String[] from = new String[] { "title", "subtitle" };
        final int[] to = new int[] { R.id.list_item_title, R.id.list_item_subtitle };
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), this.model.getData(), R.layout.list_item_contact_duplicate, from, to);
        setListAdapter(adapter);
    }

    @Override
    public void onToggleSelection() {
        resetSelectionCount();
    }

    /**
     * Returns null when the fragment has no arguments or no account entry.
     */
    private Account getSelectedAccount() {
        if (getArguments() == null) {
            return null;
        }
        Bundle args = getArguments();

        if (!args.containsKey("selectedAccount")) {
            return null;
        }

        return args.getParcelable("selectedAccount");
    }

    /**
     * Returns null when the fragment has no arguments or the key is absent. Otherwise returns the
     * stored string list.
     */
    private List<String> extractBundledList(String key) {
        if (getArguments() == null) {
            return null;
        }
        Bundle args = getArguments();

        if (!args.containsKey(key)) {
            return null;
        }

        return args.getStringArrayList(key);
    }
    private List<String> getDuplicateOids() {
        return extractBundledList("duplicateOids");
    }

    private List<String> getSelectedOids() {
        return extractBundledList("selectedOids");
    }

    /**
     * Example: if every duplicate was skipped and no other contact was selected, oids is empty,
     * and the fragment returns to the list without exporting.
     */
    private void doExport() {
        List<Contact> contactList = resolutionManager.getContactsToExport();
        String[] oids = new String[contactList.size()];
        for(int i=0; i < oids.length; i++) {
            oids[i] = contactList.get(i).getOid();
        }

        if(oids.length > 0) {
            AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... oids) {
                    // The fragment may already be detached when the background work runs.
                    // Returning false then leads to the failure message.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return false;
                    }
                    // Success means only that exportContacts returned a non-null result.
                    return new ContactsAPIHandler().exportContacts(activity, resolutionManager.getAccount(), oids) != null;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    if (success) {
                        returnToContactsList();
                    } else {
                        showFailureMessage();
                    }
                }
            };

            // The thread pool executor lets the export run alongside other AsyncTasks instead of
            // queuing behind them.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, oids);
        } else {
            returnToContactsList();
        }
    }

    /**
     * Does nothing unless the application is in the foreground, so a background export finishing
     * later navigates nowhere.
     */
    final void returnToContactsList() {
        if(ApplicationDelegate.isForegrounded()) {
            FragmentManager fm = getFragmentManager();
            if(fm == null) {
                return;
            }

            // This branch also runs when exactly one entry exists but the activity is gone.
            int backStackCount = fm.getBackStackEntryCount();
            if (backStackCount != 1 || getActivity() == null) {
                //if we have several fragments on the stack, go back to the contact list
                String previousTag = null;
                // Scans from the oldest entry and stops at the first name containing the custom
                // list tag. With no match, previousTag ends as the newest entry's name. Example:
                // [contacts, custom_list_fragment_tag_x, export] stops at index 1, and the
                // inclusive pop removes that entry and the one above it.
                for (int index = 0; index < backStackCount; ++index) {
                    previousTag = getFragmentManager().getBackStackEntryAt(index).getName();

                    // Check return address
                    if (!TextUtils.isEmpty(previousTag) && previousTag.contains("custom_list_fragment_tag")) {
                        break;
                    }
                }
                //If we have a custom list in this activity, just pop the stack.
                fm.popBackStack(previousTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                //we only have the contact list on the stack, so just close the activity
                getActivity().finish();
            }
        }
    }

    /**
     * The application context lets the toast show even if the fragment is detached. Navigation
     * follows the failure just as it follows success.
     */
    final void showFailureMessage() {
        Toast.makeText(ApplicationDelegate.getContext(), R.string.contacts_my_contacts_export_failure_message, Toast.LENGTH_SHORT).show();
        returnToContactsList();
    }

    /**
     * Returns early without a view. With no selection the buttons read as "all" actions. Otherwise
     * the count is formatted into the labels, for example 3 gives the "selected" strings built
     * with 3.
     */
    private void resetSelectionCount() {
        int selectedCount = selectHandler.size();
        View containerView = getView();
        if(null == containerView) {
            return;
        }

        Button duplicateButton = (Button)getView().findViewById(R.id.cc_my_contacts_export_duplicate_duplicate_button);
        Button skipButton = (Button)containerView.findViewById(R.id.cc_my_contacts_export_duplicate_skip_button);
        if (selectedCount == 0) {
            duplicateButton.setText(getResources().getString(R.string.contacts_my_contacts_export_duplicate_contact_duplicate_all));
            skipButton.setText(getResources().getString(R.string.contacts_my_contacts_export_duplicate_contact_skip_all));
        } else {
            duplicateButton.setText(getResources().getString(R.string.contacts_my_contacts_export_duplicate_contact_duplicate_selected, selectedCount));
            skipButton.setText(getResources().getString(R.string.contacts_my_contacts_export_duplicate_contact_skip_selected, selectedCount));
        }
    }

    /**
     * Rows are sorted case-insensitively by title, so every contact must yield a non-null full
     * name for compareToIgnoreCase.
     */
    private ArrayList<Map<String, String>> buildData() {
        ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
        for (Contact contact : resolutionManager.getUnresolvedDuplicates()) {
            dataList.add(putData(contact.fullNameWithSuffix(), contact.getDisplayEmail(), contact.getOid()));
        }

        Collections.sort(dataList, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> lhs, Map<String, String> rhs) {
                String title = lhs.get("title");
                String compareTitle = rhs.get("title");
                return title.compareToIgnoreCase(compareTitle);
            }
        });

        return dataList;
    }

    /**
     * The "title" and "subtitle" keys feed the adapter's two text views. "oid" is not displayed
     * and is used for lookups on click.
     */
    private HashMap<String, String> putData(String title, String email, String oid) {
        HashMap<String, String> item = new HashMap<>();
        item.put("title", title);
        item.put("subtitle", email);
        item.put("oid", oid);
        return item;
    }

    @Override
    public void onConfirmAction() {
    }

    /**
     * Replaces the blank text set in onStart with the message shown when no rows remain.
     */
    @Override
    public void setNoDataResourceForModel() {
        setNoDataMessage(android.R.id.empty, getString(R.string.contacts_my_contacts_export_empty_contacts_message));
    }

    /**
     * Holds the same list that backs the SimpleAdapter, so getItem(position) matches the clicked
     * row.
     */
    class DuplicatesModel {
        private final ArrayList<Map<String, String>> data;

        public DuplicatesModel(ArrayList<Map<String, String>> data) {
            this.data = data;
        }

        public Map<String, String> getItem(int index) {
            return this.data.get(index);
        }

        public ArrayList<Map<String, String>> getData() {
            return data;
        }
    }

    /**
     * Adds the activity title to the metrics values when one is available, then reports the page
     * view with the fragment arguments.
     */
    public void logMetricPageView() {
        if(getActivity() != null && getActivity().getTitle() != null) {
            getMetricsStringValues().put(TrackedParameterType.VIEW_TITLE, getActivity().getTitle().toString());
        }
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_LIST, null, getArguments(), getMetricsStringValues());
    }
}
