/*
 * Shows contacts in titled sections, with an optional extra row at the top that shows the pending
 * contact count. View types are layout resource ids. getItemViewType picks the pending row for
 * position 0 when the pending cursor has rows, a section header where isHeader says so, and a
 * contact row otherwise. onCreateViewHolder inflates that id directly and maps it to a holder. Row
 * clicks go to an IMyContactsAction listener that is set separately, and swapPendingContactsCursor
 * replaces the cursor and refreshes the whole list.
 */
package com.pelnenix.bearing.client.eventguide.contacts.view.adapter;

import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.contacts.IMyContactsAction;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.view.IShouldShowEmptyView;
import com.pelnenix.view.SectionedRecyclerViewAdapter;

public class MyContactsListRecyclerAdapter extends BaseContactsListRecyclerAdapter implements IShouldShowEmptyView {

	public class ContactItemViewHolder extends ItemViewHolder implements View.OnClickListener {
		/**
		 * Cached on each bind so a click opens the contact currently shown in this recycled
		 * holder, not an earlier one.
		 */
		String oid;
		TextView contactRequested;

		private ContactItemViewHolder(View v) {
			super(v);
			contactRequested = v.findViewById(R.id.cc_my_contact_contact_requested);
			v.setOnClickListener(this);
		}

		@Override
		void bindView(ContactListItem item) {
			super.bindView(item);
			// Enum valueOf throws if status is null or names no Contact.Status constant.
			if (Contact.Status.requested == Contact.Status.valueOf(item.status)) {
				contactRequested.setVisibility(View.VISIBLE);
			} else {
				contactRequested.setVisibility(View.GONE);
			}
			oid = item.oid;
		}

		@Override
		public void onClick(View view) {
			// The listener may be unset, and then clicks do nothing.
			if (null != myContactsActionListener) {
				myContactsActionListener.openContactDetail(view.getContext(), oid);
			}
		}
	}

	public class PendingCountHeaderViewHolder extends ViewHolder implements View.OnClickListener {

		TextView pendingCount;

		private PendingCountHeaderViewHolder(View v) {
			super(v);
			pendingCount = v.findViewById(R.id.cc_pending_contact_count);
			v.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			if (null != myContactsActionListener) {
				myContactsActionListener.openPendingContactsList(view.getContext());
			}
		}
	}

	private Cursor pendingContactsCursor;
	private IMyContactsAction myContactsActionListener;

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(viewType, parent, false);

		// Any view type other than these two is treated as a contact row.
		if (viewType == R.layout.list_header_nue) {
			return new SectionHeaderViewHolder(view);
		} else if (viewType == R.layout.list_item_pending_contacts_layout) {
			return new PendingCountHeaderViewHolder(view);
		} else {
			return new ContactItemViewHolder(view);
		}
	}

	@Override
	public void onBindOffsetViewHolder(RecyclerView.ViewHolder viewHolder) {
		// Needs a non-null cursor; the offset row only exists while hasPendingContacts holds.
		int count = pendingContactsCursor.getCount();
		TextView textView = ((PendingCountHeaderViewHolder) viewHolder).pendingCount;
		Resources resources = ApplicationDelegate.getContext().getResources();
		// The plural form is chosen by count. For example, count 3 picks the form for 3 and
		// formats it with the respond-to-contacts label and 3, while the visible text is just "3".
		String accessibilityDescription = resources.getQuantityString(R.plurals.description_profile_tab_list_item_badged,
				count, resources.getString(R.string.contacts_my_contacts_respond_to_contacts), count);
		textView.setText(Integer.toString(count));
		textView.setContentDescription(accessibilityDescription);
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
		SectionedRecyclerViewAdapter.Section section1 = getSectionByIndex(section);
		((SectionHeaderViewHolder)holder).bind(section1);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int section,
								 final int index) {
			ContactListItem item = (ContactListItem) getSectionByIndex(section).getList().get(index);
			((ContactItemViewHolder) viewHolder).bindView(item);
	}

	@Override
	public int getOffSet() {
		// With two pending contacts the offset is 1, so position 0 becomes the pending row. With a
		// null or empty cursor there is no extra row.
		return hasPendingContacts() ? 1 : 0;
	}

	@Override
	public boolean shouldShowEmpty() {
		return super.getItemCount() == 0;
	}

	@Override
	public int getItemViewType(final int position) {
		// The pending check comes first, so position 0 is never taken as a section header while
		// the pending row is present.
		if (hasPendingContacts() && position == 0) {
			return R.layout.list_item_pending_contacts_layout;
		} else if (isHeader(position)) {
			return R.layout.list_header_nue;
		} else {
			return R.layout.list_item_my_contacts_contact;
		}
	}

	public void setMyContactsActionListener(IMyContactsAction myContactsActionListener) {
		this.myContactsActionListener = myContactsActionListener;
	}

	public void swapPendingContactsCursor(Cursor cursor) {
		// Adding or dropping the pending row shifts every later position, so the whole list is
		// refreshed. Passing null removes the row.
		pendingContactsCursor = cursor;
		notifyDataSetChanged();
	}

	private boolean hasPendingContacts() {
		return pendingContactsCursor != null && pendingContactsCursor.getCount() > 0;
	}
}
