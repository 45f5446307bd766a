/*
 * Shows the user's confirmed contacts in a multi-choice list, tracks which ones are picked, and
 * exports them into an Android account taken from the fragment arguments. Row taps toggle items in
 * a ContactExportListItemSelectionHandler, whose callbacks update the confirm button label and
 * start the export once a selection is confirmed. The confirm button checks for an account and at
 * least one contact, then shows a confirmation AlertDialogFragment; its positive click requests
 * contact permissions, and once they are granted the export runs on an AsyncTask through
 * ContactsAPIHandler. Depending on the result the user gets a success toast and goes back, a
 * failure toast, or a DuplicateContactListExportFragment listing the duplicates. The model and the
 * selection handler are saved in the instance state and restored when the fragment is recreated.
 */
package com.pelnenix.bearing.client.eventguide.contacts.export;

import android.Manifest;
import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.contacts.ContactImageBinder;
import com.pelnenix.bearing.client.eventguide.contacts.item.ContactItem;
import com.pelnenix.bearing.client.eventguide.contacts.item.IContactItem;
import com.pelnenix.bearing.client.eventguide.contacts.view.adapter.ContactsExportDataSourceAdapter;
import com.pelnenix.bearing.client.eventguide.contacts.viewmodel.ContactsModel;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.global.controller.ListViewFragment;
import com.pelnenix.bearing.client.global.model.list.IModel;
import com.pelnenix.bearing.client.global.model.list.IModelDelegate;
import com.pelnenix.bearing.client.multiselect.AListItemMultiSelectHandler;
import com.pelnenix.bearing.client.multiselect.ContactExportListItemSelectionHandler;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.client.util.permissions.PermissionDelegate;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.view.StyledMaterialButton;
import com.pelnenix.view.util.AnimationUtil;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A fragment for viewing and selecting contacts which they would like to export.
 *
 */
public class ContactListExportFragment extends ListViewFragment implements AListItemMultiSelectHandler.ListSelectionCallback
{
    private static final String TAG = ContactListExportFragment.class.getSimpleName();
    /**
     * The confirmation dialog is shown under this tag, and restoreContactExportHandler finds it
     * again by the same tag.
     */
    private static final String ALERT_DIALOG_TAG = TAG + "AlertDialog";

    /** The model used for viewing and selecting contacts which to export. */
    private ContactsModel model;

    /** Account selected by user to export contacts into. */
    Account selectedAccount;

    /** Encompasses logic for exporting to Android's contacts. */
    ContactsAPIHandler contactsAPIHandler = new ContactsAPIHandler();

    /** Handles the tracking of the selected contact export items. */
    private ContactExportListItemSelectionHandler exportSelectionHandler;


    /**
     * Reads the target account from the arguments and restores the selection handler saved under
     * "export_selection". A new handler is created when there is no saved state or nothing was
     * stored under that key. The callback is set every time because it must point at this fragment
     * instance, which is a new one after recreation.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        selectedAccount = getSelectedAccount();

        if (savedInstanceState != null)
        {
            exportSelectionHandler = savedInstanceState.getParcelable("export_selection");
        }

        if (exportSelectionHandler == null)
        {
            exportSelectionHandler = new ContactExportListItemSelectionHandler();
        }

        exportSelectionHandler.setCallback(this);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // A confirmation dialog can outlive the fragment that opened it, so a new listener
        // belonging to this instance is attached to it here.
        restoreContactExportHandler();
    }

    /**
     * Finds the export callback from another running alert dialog and sets it to this.
     */
    private void restoreContactExportHandler()
    {
        if (getActivity() == null)
        {
            return;
        }

        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        final Fragment fragment = fragmentManager.findFragmentByTag(ALERT_DIALOG_TAG);
        // Only an AlertDialogFragment found under this tag gets the new listener; any other
        // fragment is left alone.
        if (fragment != null && fragment instanceof AlertDialogFragment)
        {
            final AlertDialogFragment alertDialogFragment = (AlertDialogFragment) fragment;
            alertDialogFragment.setDelegate(new ExportDialogOnClickListener());
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        setTitle(getString(R.string.contacts_my_contacts_title));
        // Runs on every start, so each return to this screen is logged as a new page view.
        logMetricPageView();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.view_contacts_export_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The button bar slides in only on first creation, not when the view is rebuilt from saved
        // state.
        if (savedInstanceState == null)
        {
            animateButtonBar();
        }

        // Multiple choice lets each row show a checked state, which onListItemClick sets from the
        // selection handler.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        getListView().setItemsCanFocus(false);

        setupDataSource(savedInstanceState);

        final StyledMaterialButton confirmButton =
                (StyledMaterialButton) view.findViewById(R.id.cc_my_contacts_export_confirm_button);

        // Returning here also leaves the cancel button unwired and the label unset, because both
        // steps come after this check.
        if (confirmButton == null)
        {
            return;
        }

        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(final View v)
            {
                doExport();
            }
        });

        // Sets the starting label, "export all" for an empty selection or the selected count
        // otherwise.
        resetSelectionCount();

        final StyledMaterialButton cancelButton =
                (StyledMaterialButton) view.findViewById(R.id.cc_my_contacts_export_cancel_button);

        if (cancelButton == null)
        {
            return;
        }

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(final View v)
            {
                returnToContactsList();
            }
        });
    }

    /**
     * Pops the back stack, or finishes the activity if the back stack is empty.
     */
    protected void returnToContactsList()
    {
        // Does nothing while the app is in the background or the fragment has no activity, so no
        // back-stack change or finish is attempted then.
        if (ApplicationDelegate.isForegrounded() && getActivity() != null)
        {
            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0)
            {
                fragmentManager.popBackStack();
            }
            else
            {
                getActivity().finish();
            }
        }
    }

    /**
     * Inspects which account to export to. If one was selected, then it prompts the user with a confirmation dialog.
     */
    public void doExport()
    {
        // The account is checked first: with no account the user is asked to pick one, even if
        // contacts are selected.
        if (selectedAccount == null)
        {
            Toast.makeText(getActivity(), R.string.contacts_my_contacts_export_select_an_account_message,
                           Toast.LENGTH_SHORT).show();
            return;
        }

        // With nothing selected this falls back to every model item, so null or empty here means
        // the model has no data or holds no ContactItem entries.
        final List<String> contactOids = getSelectedContactOids();
        if (contactOids == null || contactOids.isEmpty())
        {
            Toast.makeText(getActivity(), R.string.contacts_my_contacts_export_no_contacts_selected_message,
                           Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the count goes to the dialog; the selection is read again when the export actually
        // starts.
        showConfirmSelectionDialog(contactOids.size());
    }

    /**
     * Performs the actual export of the the contacts in the selected list.
     */
    protected void exportContacts()
    {
        // getActivity is used throughout the task below, so the export is abandoned with a log
        // entry once the fragment is detached.
        if (isDetached())
        {
            CCLogger.error(TAG, "exportContacts: called to export contacts but fragment is detached!");
            return;
        }

        // Recomputed here rather than passed in, so it reflects the selection at the moment the
        // export runs, after the dialog and the permission request.
        final List<String> contactOids = getSelectedContactOids();
        if (contactOids == null || contactOids.isEmpty())
        {
            Toast.makeText(getActivity(), R.string.contacts_my_contacts_export_no_contacts_selected_message,
                           Toast.LENGTH_SHORT).show();
            return;
        }

        // The oids are copied to an array because the task takes them as varargs.
        final String[] contactOidsArray = new String[contactOids.size()];
        contactOids.toArray(contactOidsArray);

        // Checks for duplicates and exports on a background thread while a non-cancelable progress
        // dialog is up. The result is empty on full success, holds every requested oid when the
        // export failed (with exportFailed set), and otherwise holds the duplicates found.
        final AsyncTask<String, Object, List<String>> duplicateContactTask = new AsyncTask<String, Object, List<String>>()
        {
            private ProgressDialog progressDialog;
            private boolean exportFailed;

            @Override protected void onPreExecute()
            {
                // set up a progress dialog.
                progressDialog = new ProgressDialog(getActivity(), R.style.CCProgressDialog);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(ApplicationDelegate.getContext()
                                                             .getResources()
                                                             .getString(R.string.universal_loading));
                // show throws BadTokenException when the activity's window is no longer valid; the
                // error is logged and the task goes on without a visible spinner.
                try
                {
                    progressDialog.show();
                }
                catch (WindowManager.BadTokenException wtbe)
                {
                    CCLogger.debug("Cannot show progress spinner because the current activity gave the error %s",
                                   wtbe.getMessage());
                }
            }

            @Override protected List<String> doInBackground(final String... params)
            {
                // contacts already in the account's event group are left to the duplicate view; without any, export all
                final List<String> duplicates = contactsAPIHandler.getDuplicateContacts(getActivity(), selectedAccount, params);
                // Export is attempted only when there are no duplicates, and a null return marks
                // failure. Returning every requested oid keeps the result non-empty so that
                // onPostExecute takes the failure branch. Example: oids [a, b], no duplicates and
                // a failed export give [a, b] with exportFailed set.
                if (duplicates.isEmpty() && contactsAPIHandler.exportContacts(getActivity(), selectedAccount, params) == null)
                {
                    exportFailed = true;
                    return new ArrayList<String>(java.util.Arrays.asList(params));
                }
                // When duplicates exist nothing is exported here; they are handed to the duplicate
                // view instead.
                return duplicates;
            }

            @Override protected void onPostExecute(final List<String> result)
            {
                progressDialog.dismiss();

                // The empty check must come first. exportFailed is only ever set together with a
                // non-empty result, so the failure branch and the duplicate branch never overlap.
                if (result.isEmpty())
                {
                    // nothing to do; everything exported.
                    Toast.makeText(ApplicationDelegate.getContext(),
                                   R.string.contacts_my_contacts_export_success_message,
                                   Toast.LENGTH_SHORT).show();
                    returnToContactsList();
                }
                else if (exportFailed)
                {
                    // nothing was exported; show failure message.
                    showFailureMessage();
                }
                else
                {
                    // show another fragment with the duplicates highlighted, pre-populated just like the last fragment.
                    showDuplicateContactView(result);
                }
            }
        };

        // Started on the shared thread pool through the instrumentation wrapper, so it can run
        // alongside other AsyncTasks instead of queuing behind them.
        AsyncTaskInstrumentation.executeOnExecutor(duplicateContactTask, AsyncTask.THREAD_POOL_EXECUTOR, contactOidsArray);
    }

    /**
     * Helper method to display a failure message accordingly
     */
    protected void showFailureMessage()
    {
        Toast.makeText(ApplicationDelegate.getContext(),
                       R.string.contacts_my_contacts_export_failure_message,
                       Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a confirmation dialog to export the selected set of contacts into the selected {@link Account}.
     *
     * @param numberOfContacts - The number of contacts selected to export.
     */
    private void showConfirmSelectionDialog(final int numberOfContacts)
    {
        // The count both picks the plural form and fills its format argument; for example, 3
        // contacts picks the form for 3 and inserts 3.
        final String title =
                getResources().getQuantityString(R.plurals.contact_export_multiple_confirm_account_dialog_title,
                                                 numberOfContacts, numberOfContacts);
        final String message = getResources().getString(R.string.contacts_my_contacts_export_confirm_multiple_message);

        final String confirm = getResources().getString(R.string.universal_confirm);
        final String cancel = getResources().getString(R.string.universal_cancel);

        // After recreation this listener is replaced by restoreContactExportHandler, which finds
        // the dialog through ALERT_DIALOG_TAG.
        final AlertDialogFragment alertDialogFragment =
                AlertDialogFragment.buildDialog(title, message, confirm, cancel, new ExportDialogOnClickListener());
        alertDialogFragment.setCustomTitleView(R.layout._long_dialog_title);
        alertDialogFragment.show(getFragmentManager(), ALERT_DIALOG_TAG);
    }

    /**
     * Display a secondary export page pre-populated with duplicate regions.
     *
     * @param duplicateContactOids - A list of oids for contacts found to be duplicated.
     */
    final void showDuplicateContactView(final List<String> duplicateContactOids)
    {
        // Uses the same guard as returnToContactsList, so no transaction is committed while the
        // app is backgrounded or the fragment is detached.
        if (ApplicationDelegate.isForegrounded() && getActivity() != null)
        {
            final Bundle extras = new Bundle();
            extras.putParcelable("selectedAccount", selectedAccount);
            // putStringArrayList needs ArrayList instances. The selected oids come from
            // getContactOids, which builds an ArrayList; the duplicate list is cast the same way
            // and must also be one.
            extras.putStringArrayList("duplicateOids", (ArrayList<String>) duplicateContactOids);
            // The selection is read again so the next fragment starts with the same contacts that
            // were submitted here.
            extras.putStringArrayList("selectedOids", (ArrayList<String>) getSelectedContactOids());

            final Fragment duplicateExportFragment = new DuplicateContactListExportFragment();
            duplicateExportFragment.setArguments(extras);

            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // Replaces this fragment in its own container and adds the change to the back stack,
            // so going back from the duplicate view returns to this list.
            fragmentManager.beginTransaction()
                           .replace(getId(), duplicateExportFragment, "custom_list_fragment_tag")
                           .addToBackStack(null)
                           .commit();
        }
    }

    /**
     * Helper method to return the currently selected contacts to
     * be exported, which may be none, resulting in exporting all.
     *
     * @return A list of selected or all if none are selected.
     */
    private List<String> getSelectedContactOids()
    {
        // If no contacts have been selected, select all.
        final Collection<IContactItem> items =
                exportSelectionHandler.isEmpty() ? (Collection<IContactItem>) model.getData() :
                (Collection<IContactItem>) exportSelectionHandler.getSelectedItems();

        // With an empty selection the oids of every model item come back, so callers cannot tell
        // "nothing picked" from "everything picked".
        return getContactOids(items);
    }

    /**
     * Retrieves the oids of the contacts among the given items.
     *
     * @param contacts - A Collection of {@link IContactItem} items to be processed.
     * @return A list of contact oids, or null if the collection is null or empty.
     */
    protected List<String> getContactOids(final Collection<IContactItem> contacts)
    {
        // Gives null rather than an empty list for missing or empty input; callers test for both.
        if (contacts == null || contacts.isEmpty())
        {
            return null;
        }

        final List<String> contactOids = new ArrayList<String>();
        for (final IContactItem item : contacts)
        {
            // Items that are not ContactItem are skipped, so a non-empty input holding only other
            // IContactItem kinds yields an empty list.
            if (!(item instanceof ContactItem))
            {
                continue;
            }
            contactOids.add(((ContactItem) item).getContact().getOid());
        }
        return contactOids;
    }

    /**
     * Sets a no data resource (in this case a text string) to display for when
     * no results have been returned from our backend requests.
     */
    @Override
    public void setNoDataResourceForModel()
    {
        // The text goes into the android.R.id.empty view when a load returns no contacts.
        setNoDataMessage(android.R.id.empty, getString(R.string.contacts_my_contacts_export_empty_contacts_message));
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Both objects are read back under these same keys, the model by setupDataSource and the
        // handler by onCreate.
        outState.putParcelable("model", model);
        outState.putParcelable("export_selection", exportSelectionHandler);
        super.onSaveInstanceState(outState);
    }

    /**
     * Helper method to retrieve a selected account from a Bundle.
     */
    private Account getSelectedAccount()
    {
        Account selectedAccount = null;

        final Bundle args = getArguments();
        if (args != null)
        {
            selectedAccount = args.getParcelable("selectedAccount");

            // The account may sit directly in the arguments or inside a nested
            // "com.pelnenix.extraData" bundle; the direct entry wins when both exist.
            if (selectedAccount == null && getArguments().getBundle("com.pelnenix.extraData") != null)
            {
                selectedAccount = getArguments().getBundle("com.pelnenix.extraData")
                                                .getParcelable("selectedAccount");
            }
        }

        return selectedAccount;
    }

    @Override
    public void setupDataSourceWithParameters()
    {

    }

    @Override
    protected void setupDataSource(final Bundle savedInstanceState)
    {
        // A restored model is reused so its data survives recreation; the load flags below are
        // applied again either way.
        if (savedInstanceState != null)
        {
            model = savedInstanceState.getParcelable("model");
        }

        if (model == null)
        {
            model = new ContactsModel();
        }

        // Only confirmed contacts are listed for export; pending ones are left out.
        model.setLoadConfirmedContacts(true);
        model.setLoadPendingContacts(false);

        final ContactImageBinder binder = new ContactImageBinder(R.id.list_item_async_image);

        model.addDelegate(new IModelDelegate()
        {
            @Override public void modelDidStartLoad(final IModel iModel)
            {
                // The empty-list message is cleared each time a load starts, before any results
                // are known.
                setNoDataMessage(android.R.id.empty, null);
            }

            @Override public void modelDidCancelLoad(final IModel iModel)
            {

            }

            @Override public void modelDidFinishLoad(final IModel iModel)
            {

            }
        });

        final ContactsExportDataSourceAdapter adapter =
                new ContactsExportDataSourceAdapter(getActivity(), binder);
        adapter.setModel(model);
        adapter.setDelegate(this);

        // The adapter reads its rows from the model, which is why onListItemClick can look items
        // up by position in the model.
        setListAdapter(adapter);
        model.loadWithMore(false);
    }

    /**
     * Toggles the item's selection; the state is tracked in this fragment's own
     * {@link ContactExportListItemSelectionHandler}.
     */
    @Override
    public void onListItemClick(final ListView listView, final View view, final int position, final long id)
    {
        // The item comes from the model by position. The row's checked state is then set from the
        // handler instead of being left to the ListView's own toggle, which keeps the two in step.
        final IContactItem item = (IContactItem) model.getItem(position);
        exportSelectionHandler.toggleSelection(item);
        listView.setItemChecked(position, exportSelectionHandler.containsItem(item));
    }

    public void logMetricPageView()
    {
        // The activity title is recorded only when one exists; the page view is logged either way.
        if (getActivity() != null && getActivity().getTitle() != null)
        {
            getMetricsStringValues().put(TrackedParameterType.VIEW_TITLE, getActivity().getTitle().toString());
        }

        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED,
                                   TrackedParameterType.VIEW_TYPE_LIST,
                                   null, getArguments(), getMetricsStringValues());
    }

    /**
     * Kick-off the slide-up animation for the button container.
     */
    private void animateButtonBar()
    {
        // getView is non-null here because this is called from onViewCreated, after the view has
        // been created.
        final View buttonContainer = getView().findViewById(R.id.cc_my_contacts_export_button_container);

        final Animation anim = AnimationUtil.getSlideUpAnimation(new SlideUpAnimationListener(buttonContainer));
        buttonContainer.setAnimation(anim);
    }

    /**
     * Animation listener that clears the animation from the layout once it ends.
     */
    private static class SlideUpAnimationListener implements Animation.AnimationListener
    {
        private View layout;

        public SlideUpAnimationListener(final View layout)
        {
            this.layout = layout;
        }

        @Override public void onAnimationStart(final Animation animation)
        {
        }

        @Override public void onAnimationEnd(final Animation animation)
        {
            // Clearing on end detaches the finished animation from the button container.
            layout.clearAnimation();
        }

        @Override public void onAnimationRepeat(final Animation animation)
        {
        }
    }

    /**
     * Dialog click responder class and routes the user's interaction.
     */
    private class ExportDialogOnClickListener extends AlertDialogFragment.DialogOnClickListener
    {
        /**
         * Nothing happens when the host activity is not a ManagedPermissionActivity, because
         * permissions are requested only through its manager.
         */
        @Override public void doPositiveClick(final AlertDialogFragment alertDialogFragment)
        {
            FragmentActivity activity = getActivity();
            if(activity instanceof ManagedPermissionActivity)
            {
                Context context = getContext();
                String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

                ((ManagedPermissionActivity)activity).getPermissionManager().requestPermissions(
                                                                    32,
                                                                    permissions,
                                                                    new PermissionDelegate(context, permissions)
                                                                    {
                    @Override
                    public void onPermissionGranted()
                    {
                        // With a selection the handler is asked to confirm it, and
                        // onConfirmAction, its callback, runs exportContacts. With no selection
                        // exportContacts is called directly and, through getSelectedContactOids,
                        // covers every contact.
                        if ( exportSelectionHandler.size() > 0 )
                        {
                            exportSelectionHandler.confirmListSelection();
                        }
                        else // no selection means to export all contacts
                        {
                            exportContacts();
                        }
                    }
                }, null);
            }
        }

    }

    /** Update the selected contact count when items change from a multi-select action. */
    @Override public void onToggleSelection()
    {
        resetSelectionCount();
    }

    /**
     * Called by the selection handler after a confirmed selection; the export reads the selection
     * again on its own.
     */
    @Override public void onConfirmAction()
    {
        exportContacts();
    }

    /**
     * For 0 items the label reads "export all"; otherwise the count fills the format argument, so
     * 4 selected items show 4. getView must already exist when this is called.
     */
    private void resetSelectionCount()
    {
        final int items = exportSelectionHandler.size();
        final StyledMaterialButton confirmButton =
                (StyledMaterialButton) getView().findViewById(R.id.cc_my_contacts_export_confirm_button);

        if (confirmButton == null)
        {
            return;
        }

        if (items == 0)
        {
            confirmButton.setText(getResources().getString(R.string.contacts_my_contacts_export_all));
        }
        else
        {
            confirmButton.setText(getResources().getString(R.string.contacts_my_contacts_export_selected, items));
        }
    }
}
