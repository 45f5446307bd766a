/*
 * Lets the user pick one account from a list passed in the fragment arguments and reports the pick
 * to a registered delegate. onCreateDialog builds an AlertDialog around an inflated layout, turns
 * the "accounts" argument into an Account array and binds it to a ListView through
 * AccountArrayAdapter, which shows each account's name. A row tap looks up the account by position
 * in that same array, hands it to the delegate if one was set, then dismisses the dialog.
 * setDelegate has to be called before a tap for the choice to reach anyone.
 */
package com.pelnenix.bearing.client.eventguide.contacts.export;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.R;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.tracing.Trace;

import android.os.Parcelable;

import java.util.Arrays;

public class AccountSelectionDialog extends DialogFragment implements AdapterView.OnItemClickListener,
        TraceFieldInterface
{

    public interface AccountSelectionDelegate
    {
        /**
         * Receives the account for the tapped row; it is called before the dialog is dismissed.
         */
        void onSelectAccount(Account account);
    }

    /**
     * A private inner class implementation of the {@link android.widget.ArrayAdapter} Object.
     *
     */
    private static class AccountArrayAdapter extends ArrayAdapter<Account>
    {

        /**
         * The same array given to the constructor, kept so getView can read a row's account by
         * index.
         */
        private Account[] mInfos;
        private LayoutInflater mLayoutInflater;

        public AccountArrayAdapter(final Context context, final int resource, final Account[] infos)
        {
            super(context, resource, infos);

            this.mInfos = infos;

            this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent)
        {
            ViewHolder holder;
            View aView = convertView;

            // A row is inflated only when no recycled view is offered; the ViewHolder stored as
            // its tag lets later reuses skip findViewById.
            if (aView == null)
            {
                aView = this.mLayoutInflater.inflate(R.layout.choose_account_row, null);

                holder = new ViewHolder();
                holder.text = (TextView) aView.findViewById(R.id.account_row_text);

                aView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) aView.getTag();
            }

            // position indexes mInfos directly, so this array must match what the adapter counts;
            // only the account name is shown.
            holder.text.setText(this.mInfos[position].name);

            return aView;
        }
    }

    /**
     * A private inner class to keep track of views.
     *
     */
    private static class ViewHolder
    {
        TextView text;
    }

    private Account[] accounts;

    private AccountSelectionDelegate delegate;

    public Trace _nr_trace;

    @Override
    public void _nr_setTrace(Trace trace)
    {
        this._nr_trace = trace;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final View view = getActivity().getLayoutInflater().inflate(R.layout.choose_account, null);
        builder.setView(view);
        builder.setTitle(getResources().getString(R.string.universal_action_chooser));

        // The arguments must carry an "accounts" array.
        final Parcelable[] parcelables = getArguments().getParcelableArray("accounts");
        // The Parcelable array is copied into an Account[] so rows and taps can index it by
        // position; an element that is not an Account makes the copy throw ArrayStoreException.
        this.accounts = Arrays.copyOf(parcelables, parcelables.length, Account[].class);

        final ListView lv = (ListView) view.findViewById(android.R.id.list);
        lv.setAdapter(new AccountArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, this.accounts));
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setTextFilterEnabled(true);
        // Row taps are routed to onItemClick below.
        lv.setOnItemClickListener(this);

        return builder.create();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        final Account account = this.accounts[position];

        // With no delegate the tap still dismisses the dialog, but the choice goes nowhere.
        if (this.delegate != null)
        {
            this.delegate.onSelectAccount(account);
        }

        // getDialog may return null, so the dismiss is skipped in that case.
        if (getDialog() == null)
        {
            return;
        }

        getDialog().dismiss();
    }

    public void setDelegate(AccountSelectionDelegate delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

}
