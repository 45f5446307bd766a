package com.pelnenix.bearing.client.eventdirectory.controller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.dialog.SimpleAlertDialogBuilder;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;

/**
 * Dialog for Data Center Planner use. Provides a set of buttons to be used depending on the planned use insinuated by the constant
 * that was passed into the newInstance method.
 *
 */

public class DataCenterSwitchDialog extends DialogFragment {


	public static DataCenterSwitchDialog newInstance(int dataCenterSwitchType){

		DataCenterSwitchDialog dialog = new DataCenterSwitchDialog();
		//We need to pass in some info as to what type of dialog we are creating, the onclick behaviour depends on this.
		Bundle bundle = new Bundle();
		bundle.putInt("type", dataCenterSwitchType);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		int dataCenterSwitchType = getArguments().getInt("type");
		String dialogTitle = null;
		String dialogMessage = null;
		String positiveButtonText = null;
		String negativeButtonText = null;

		switch(dataCenterSwitchType){
		case 1:
			dialogTitle = getString(R.string.data_center_planner_login_dialog_title);
			dialogMessage = getString(R.string.data_center_planner_login_dialog_message);
			positiveButtonText = getString(R.string.data_center_planner_login_dialog_us_button);
			negativeButtonText = getString(R.string.data_center_planner_login_dialog_eu_button);
			break;
		case 2:
			dialogTitle = getString(R.string.data_center_planner_switch_dialog_title);
			dialogMessage = getString(R.string.data_center_planner_switch_dialog_message);
			positiveButtonText = getString(R.string.universal_switch);
			negativeButtonText = getString(R.string.universal_cancel);
			break;
		}

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setTitle(dialogTitle)
					 .setMessage(dialogMessage)
					 .setPositiveButton(positiveButtonText, getOnClickListener())
					 .setNegativeButton(negativeButtonText, getOnClickListener());

		return dialogBuilder.create();
	}

	private DialogInterface.OnClickListener getOnClickListener(){

		return (dialog, which) -> {
			if(getActivity() == null){
				return;
			}

			// The click behaviour depends on the dialog type
			int type = getArguments().getInt("type");
			switch(type){
				case 1:
					boolean signOut = false;
					if (which == DialogInterface.BUTTON_POSITIVE){
						PreferencesHelper.setSelectedAppDataCenter("us");
					} else if (which == DialogInterface.BUTTON_NEGATIVE){
						PreferencesHelper.setSelectedAppDataCenter("eu");
					}

					AuthenticationHelper.redirectActivityToLoginPage(getActivity(), signOut, false);

					//If we are not on a tablet we need to close the drawer
					//Check that the activity is an EventDirectoryController before closing it.
					if (!ApplicationDelegate.isTablet() && getActivity() instanceof EventDirectoryController){
						((EventDirectoryController)getActivity()).closeDrawer();
					}
					break;

				case 2:
					if (which == DialogInterface.BUTTON_POSITIVE){
						FragmentActivity activity = getActivity();
						AuthenticationHelper.logOut(activity, () -> {
							//Switch the data center and then kick to the login screen
							PreferencesHelper.toggleDataCenter();

							//If the network is not available show a dialog stating as such. Otherwise, show the login panel.
							if (NetworkAvailabilityCheck.isNetworkAvailable())
							{
								AuthenticationHelper.redirectActivityToLoginPage(activity, false, false);
							}
							else
							{
								SimpleAlertDialogBuilder.showCheckConnectivityDialog(activity);
							}
						});
					}
					break;
			}
		};
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onStop(){
		super.onStop();
	}

}
