/*
 * Draws the account page into a vertical layout built in code and rebuilds it on every resume from
 * the single user row in the database. A signed-out user (id null, empty or "0") gets a button
 * that opens LoginActivity. A signed-in user sees name and email and a logout button behind a
 * confirmation dialog. Logout overwrites the user row with blank values, sets the login preference
 * and redraws.
 */
package com.example.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorex.format.LoginActivity;
import com.evrorex.format.R;
import com.evrorex.format.SettingsScreenNew;
import com.garvalix.db.DbHelper;
import com.garvalix.db.DbStructure;
import com.garvalix.model.UserDetails;
import com.garvalix.utils.Utility;
import com.talvarex.evrorex.amazon.DynamoDB;

/**
 * Account page of the settings: the signed-in user's name and email with a logout button, or a
 * login button when nobody is signed in.
 */
public class AccFragment extends Fragment {

	private DbHelper db;
	private LinearLayout mLayout;
	/**
	 * Kept so that dismissDialog can close the confirmation from outside the fragment; it is null
	 * until the first logout tap.
	 */
	private AlertDialog mLogoutDialog;

	public AccFragment() {
	}

	/**
	 * The settings screen passes its size and DynamoDB client; the page reads the user from the
	 * database and needs neither.
	 */
	public AccFragment(float screenInches, Point screenSize, DynamoDB ddb) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The database is opened here, so drawAccount needs the view to exist first; onResume
		// always runs after onCreateView.
		db = new DbHelper(getActivity());
		db.open();
		mLayout = new LinearLayout(getActivity());
		mLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		mLayout.setPadding(padding, padding, padding, padding);
		return mLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redrawing on resume picks up a login completed in LoginActivity, which is not started
		// for a result.
		drawAccount();
	}

	private void drawAccount() {
		// Old views are removed first so that redraws do not stack.
		mLayout.removeAllViews();
		UserDetails userDetails = db.getUserDetails();
		Button button = new Button(getActivity());

		if (userDetails.getUserID() == null || userDetails.getUserID().equals("") || userDetails.getUserID().equals("0")) {
			addText(getString(R.string.not_signed_in));
			button.setText(R.string.login);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			});
		} else {
			addText(userDetails.getName());
			addText(userDetails.getEmail());
			button.setText(R.string.logout);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLogoutDialog();
				}
			});
		}
		mLayout.addView(button);
	}

	private void addText(String text) {
		TextView textView = new TextView(getActivity());
		// A null name or email shows as an empty line.
		textView.setText(text == null ? "" : text);
		textView.setTextSize(18);
		mLayout.addView(textView);
	}

	private void showLogoutDialog() {
		mLogoutDialog = new AlertDialog.Builder(getActivity())
				.setMessage(R.string.logout_confirm)
				.setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void logout() {
		ContentValues initialValues = new ContentValues();
		// The row gets a blank id, uuid, email and name and a publisher flag of "0", which the
		// signed-out checks here and in PurchaseView treat as nobody signed in.
		initialValues.put(DbStructure.GetUserDetails.USER_ID, "");
		initialValues.put(DbStructure.GetUserDetails.UUID, "");
		initialValues.put(DbStructure.GetUserDetails.USR_EMAIL, "");
		initialValues.put(DbStructure.GetUserDetails.USR_F_NAME, "");
		initialValues.put(DbStructure.GetUserDetails.IS_PUBLISHER, "0");
		db.insert_UserDetails(initialValues);
		// Set to true as login also does, so the flag records a change of login state.
		Utility.SharedPreferenceUtility.getInstance(getActivity()).setBoolean(SettingsScreenNew.PREF_LOGIN_LOGOUT, true);
		drawAccount();
	}

	/**
	 * Closes the logout confirmation, if it is showing.
	 */
	public void dismissDialog() {
		if (mLogoutDialog != null && mLogoutDialog.isShowing()) {
			mLogoutDialog.dismiss();
		}
	}
}
