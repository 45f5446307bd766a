/*
 * Keeps a set of selected Parcelable list items, ignoring null, and writes it to and rebuilds it
 * from a Parcel so a selection can be carried across. toggleSelection flips one item's membership
 * and reports its new state. The listener callback is held only through a weak reference, so the
 * handler does not keep it alive and getCallback returns null once it is gone or was never set.
 */
package com.pelnenix.bearing.client.multiselect;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Multi select functionality for HashSets.
 */
public abstract class AListItemMultiSelectHandler<E extends Parcelable> implements Parcelable {

	private static final String TAG = AListItemMultiSelectHandler.class.getSimpleName();

	/**
	 * Membership relies on the items' equals and hashCode, so equal items collapse into one entry.
	 */
	private final HashSet<E> selectedItems = new HashSet<E>();
	private WeakReference<ListSelectionCallback> callback;

	public AListItemMultiSelectHandler() {}

	public AListItemMultiSelectHandler(Parcel in) {
		// Items read here are added to the set, which is still empty at this point.
		readFromParcel(in);
	}

	/**
	 * Returns the live set, so changes made through it change the selection.
	 */
	public Collection<E> getSelectedItems() { return selectedItems; }

	public void setCallback(ListSelectionCallback selectionCallback) {
		callback = new WeakReference<ListSelectionCallback>(selectionCallback);
	}

	public ListSelectionCallback getCallback() { return (callback != null) ? callback.get() : null; }

	public boolean containsItem(E item) {
		if (item == null) { 
			return false;
		}
		return selectedItems.contains(item);
	}

	public void add(E item) {
		if (item == null) {
			return;
		}
		selectedItems.add(item);

	}

	public void remove(E item) {
		if (item == null) {
			return;
		}
		selectedItems.remove(item);
	}

	public void clear() {
		selectedItems.clear();
	}

	public int size() {
		return selectedItems.size();
	}

	public boolean isEmpty() {
		return selectedItems.size() == 0;
	}

	/**
	 * Toggling an unselected item adds it and returns true, toggling again removes it and returns
	 * false; a null item returns true though nothing is stored.
	 */
	public boolean toggleSelection(E item) {
		boolean isSelected;
		if (containsItem(item)) {
			remove(item);
			isSelected = false;
		} else {
			add(item);
			isSelected = true;
		}
		return isSelected;
	}

	public static interface ListSelectionCallback {
		public void onConfirmAction();
		public void onToggleSelection();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		// The set is written as a list, in whatever order the HashSet iterates.
		arg0.writeList(new ArrayList<E>(selectedItems));
	}

	void readFromParcel(Parcel in) {
		ArrayList<E> retrievedItems = new ArrayList<E>();
		// This class's loader is used to unmarshal the items.
		in.readList(retrievedItems, AListItemMultiSelectHandler.class.getClassLoader());
		selectedItems.addAll(retrievedItems);
	}
}
