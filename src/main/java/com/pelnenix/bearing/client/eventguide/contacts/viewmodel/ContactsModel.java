/*
 * Builds a display list of contacts read through Contact.findByCriteria, optionally headed by an
 * entry showing how many contacts are pending. loadWithMore picks the path. Signed-in users either
 * read confirmed contacts directly, or first refresh through the sharing handler and read once
 * that request ends, on success or error. Signed-out users get only scanned contacts. Each query
 * combines fixed status and source clauses with an optional LIKE filter over SEARCH_FIELDS. The
 * filter's bound values pass through the shared whereArgs field between building the clause and
 * running the query, and the item list is saved to and restored from a parcel.
 */
package com.pelnenix.bearing.client.eventguide.contacts.viewmodel;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.contactsharing.ContactSharingHandler;
import com.pelnenix.bearing.client.eventguide.contacts.item.ContactItem;
import com.pelnenix.bearing.client.eventguide.contacts.item.IContactItem;
import com.pelnenix.bearing.client.eventguide.contacts.item.PendingContactsHeader;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.BadgeCounter;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsModel extends Model<List<IContactItem>> implements Parcelable{

	private static final String TAG = ContactsModel.class.getSimpleName();

	/**
	 * getContacts checks loadPendingContacts first, so pending-only mode wins when both flags are
	 * set.
	 */
	private boolean loadPendingContacts = false;
	private boolean loadConfirmedContacts = false;
	private ContactSharingHandler handler = new ContactSharingHandler();

	/**
	 * Passed to both query paths; null or empty skips the LIKE filter entirely.
	 */
	private String search;
	/**
	 * Reset to null by each query builder and filled by getContactSearchWhereClause with one value
	 * per entry of SEARCH_FIELDS, in the same order.
	 */
	private String[] whereArgs;

	private final List<IContactItem> data = new ArrayList<IContactItem>();
	/**
	 * Order matters: the i-th LIKE placeholder in the clause binds to whereArgs[i].
	 */
	private static final List<String> SEARCH_FIELDS = new ArrayList<String>();

	public static final String PENDING_CONTACTS_WHERE_CLAUSE = String.format( " %s == '%s' ","status", Contact.Status.pending );

	static final String ACCEPTED_OR_REQUESTED_CONTACTS_WHERE_CLAUSE = String.format( " (%s == '%s' OR %s == '%s') ","status", Contact.Status.accepted,"status", Contact.Status.requested );

	/**
	 * Matches accepted or requested contacts whose source is scan.
	 */
	static final String SCANNED_CONTACTS_WHERE_CLAUSE = String.format( "( %s ) AND  ( %s  = '%s' ) ", ACCEPTED_OR_REQUESTED_CONTACTS_WHERE_CLAUSE, "source", "scan" );

	private static final String ONLY_SCANNED_CONTACTS_WHERE_CLAUSE = String.format( " %s == '%s' ","source", "scan" );

	private static final String CONFIRMED_CONTACTS_WHERE_CLAUSE = String.format(" %s OR %s == '%s' ", ONLY_SCANNED_CONTACTS_WHERE_CLAUSE, "status", Contact.Status.accepted );

	/**
	 * In SQL, AND binds tighter than OR, so this matches status accepted, or a null status with
	 * shared_or_received set; getContacts wraps it in parentheses before appending the search
	 * filter.
	 */
	private static final String ACCEPTED_CONTACTS_WHERE_CLAUSE = String.format(" %s = '%s' OR  %s IS NULL and  %s IS NOT NULL", "status", Contact.Status.accepted, "status", "shared_or_received" );

	static {
		SEARCH_FIELDS.add("first_name");
		SEARCH_FIELDS.add("last_name");
		SEARCH_FIELDS.add("display_name");
		SEARCH_FIELDS.add("suffix");
		SEARCH_FIELDS.add("job_title");
		SEARCH_FIELDS.add("organization_name");
		SEARCH_FIELDS.add("city");
		SEARCH_FIELDS.add("state");

		// Evaluated once when the class loads, so a later change to the feature setting does not
		// alter the search fields.
		if(ApplicationSettings.isFeatureEnabled("custom_attendee_fields")) {
			SEARCH_FIELDS.add("custom_fields_search_data");
		}
	}

	public ContactsModel() {
		super();
	}

	public ContactsModel(Parcel parcel) {
		super();
		readFromParcel(parcel);
	}

	public void setLoadPendingContacts(boolean loadPendingContacts) {
		this.loadPendingContacts = loadPendingContacts;
	}

	public void setLoadConfirmedContacts(boolean loadConfirmedContacts) {
		this.loadConfirmedContacts = loadConfirmedContacts;
	}

	private List<Contact> getContacts(String search) {

		StringBuilder builder = new StringBuilder();
		builder.append("( ");
		if (loadPendingContacts) {
			builder.append(PENDING_CONTACTS_WHERE_CLAUSE);
		}
		else if(loadConfirmedContacts){
			builder.append(ACCEPTED_CONTACTS_WHERE_CLAUSE);
		}
		else{
			builder.append(ACCEPTED_OR_REQUESTED_CONTACTS_WHERE_CLAUSE);
		}
		builder.append(") ");

		// Without this reset, arguments from an earlier search would be bound to a query that has
		// no placeholders.
		whereArgs = null;

		if(!TextUtils.isEmpty(search)) {
			builder.append(" and (");
			String whereClause = getContactSearchWhereClause(search);
			builder.append(whereClause);
			builder.append(") ");
		}

		// COALESCE turns a missing name part into an empty string, so one null column does not
		// make the whole sort key null.
		return Contact.findByCriteria(Contact.class, builder.toString(), whereArgs, "(COALESCE(UPPER(first_name),'') || COALESCE(UPPER(last_name),'') || COALESCE(UPPER(suffix),'')) ASC");
	}

	private void addContacts(final List<Contact> contacts) {
    for (final Contact contact : contacts) {
			data.add(new ContactItem(contact));
    }
  }

	public List<IContactItem> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public IContactItem getItem(final int i) {
		return data.get(i);
	}

	@Override
	public boolean isEmpty() {
		return data.isEmpty();
	}

	@Override
	public void loadWithMore(final boolean more) {
		// A second call while a load is running is ignored rather than starting another refresh.
		if (ModelState.loading == this.getState()) return;
		didStartLoad();
		HttpClientResultCallback refreshCallback = new HttpClientResultCallback(){

			@Override
			public void didFinishRequest(final int responseCode, final HttpHeaders resultHeaders, final Object resultObject) {
				// Only the success path checks for a selected event; the error path rebuilds the
				// list from local data regardless.
				if(Event.getSelectedEvent() == null) return;
				loadData();
			}

			@Override
			public void didStartRequest() {
			}

			@Override
			public void didFinishWithError(final HubError error) {
				loadData();
			}

		};
		if(AuthenticationHelper.isAuthenticated()) {
			// Confirmed contacts are read from local storage without a network refresh.
			if(loadConfirmedContacts){
				loadData();
			}
			else{
				handler.refreshContacts(refreshCallback);
			}
		} else {
			loadScannedContacts();
		}
	}

	@Override
	public boolean hasMore() {
		// True only while loading or awaiting reload, so a finished or failed load reports no more
		// data.
		return getState() != ModelState.error && (getState() == ModelState.loading || getState() == ModelState.needsReload);
	}

	@Override
	protected void readFromParcel(final Parcel parcel) {
		super.readFromParcel(parcel);
		// Must read in the same order writeToParcel writes: the superclass state first, then the
		// item array.
		for(Parcelable item : Arrays.asList(parcel.readParcelableArray(ContactsModel.class.getClassLoader()))) {
			data.add((IContactItem) item);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int i) {
		super.writeToParcel(parcel, i);
		IContactItem[] temp = new IContactItem[0];
		parcel.writeParcelableArray(data.toArray(temp), i);
	}

	public static final Parcelable.Creator<ContactsModel> CREATOR = new Parcelable.Creator<ContactsModel>() {
		@Override
		public ContactsModel createFromParcel(final Parcel in) {
			return new ContactsModel(in);
		}

		@Override
		public ContactsModel[] newArray(final int size) {
			return new ContactsModel[size];
		}
	};

	public List<Contact> getQRScannedContacts(final String search) {

		StringBuilder builder = new StringBuilder();
		builder.append(SCANNED_CONTACTS_WHERE_CLAUSE);
		whereArgs = null;

		if(!TextUtils.isEmpty(search)) {
			builder.append(" and (");
			String whereClause = getContactSearchWhereClause(search);
			builder.append(whereClause);
			builder.append(") ");
		}

		return Contact.findByCriteria(Contact.class,builder.toString(), whereArgs, "(COALESCE(UPPER(first_name),'') || COALESCE(UPPER(last_name),'') || COALESCE(UPPER(suffix),'')) ASC");
	}

	/**
	 * For the eight default fields this yields "first_name<like> OR last_name<like> ... OR
	 * state<like>" and an eight-element whereArgs, with every element holding the same bounded
	 * value. The result is null when the query is empty, and whereArgs is then left untouched.
	 */
	protected String getContactSearchWhereClause(final String searchQuery) {
		String whereClause = null;

		if(!TextUtils.isEmpty(searchQuery)) {
			StringBuilder likeClauseBuilder = new StringBuilder();
			whereArgs = new String[SEARCH_FIELDS.size()];

			for (int i = 0; i < SEARCH_FIELDS.size(); i++) {
				if (likeClauseBuilder.length() > 0) {
					likeClauseBuilder.append(" OR ");
				}
				likeClauseBuilder.append(SEARCH_FIELDS.get(i)).append(
						DatabaseQueryHelper.getBoundedLikeStatement());
				whereArgs[i] = DatabaseQueryHelper.getBoundedLikeValue(searchQuery);
			}

			whereClause = likeClauseBuilder.toString();
		}

		return whereClause;
	}

	/**
	 * return the number of pending contacts.
	 */
	public int getPendingContactsCount(){
		String query = String.format( "select count(*) as %s from %s where %s = '%s' ", "row_count", "contacts", "status", Contact.Status.pending );
		List<ContentValues> result = StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery(query);
		// An empty result counts as zero pending contacts.
		int rowCount = result.size() > 0 ? result.get(0).getAsInteger("row_count") : 0;
		return rowCount;
	}

	/**
	 *
	 * @return true if there are pending contacts, false otherwise
	 */
	public boolean hasPendingContacts(){
		return getPendingContactsCount() > 0;
	}

	protected void loadData() {
								data.clear();
								// The header appears only in the default mode (neither
								// pending-only nor confirmed) and only when at least one pending
								// contact exists. The count is queried again to get its value.
								if (!loadConfirmedContacts && hasPendingContacts() && !loadPendingContacts) {
									int pendingContactsCount = getPendingContactsCount();
									data.add(new PendingContactsHeader(BadgeCounter.getCountString(pendingContactsCount)));
								}
								addContacts(getContacts(search));
								// Called after the list is fully rebuilt, which lets a later
								// loadWithMore proceed.
								didFinishLoad();
	}

	/**
	 * Signed-out path: lists only scanned contacts, with no pending header and no network refresh.
	 */
	protected void loadScannedContacts() {
								data.clear();
								addContacts(getQRScannedContacts(search));
								didFinishLoad();
	}
}
