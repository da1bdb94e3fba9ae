/*
 * Builds an email and password form in code, checks that both fields are filled and that the
 * device is online, then calls the login API through Retrofit. The first user returned is written
 * to the user table, the login preference is set to true and a SyncUserData run is started. The
 * screen finishes with RESULT_OK only after three completion callbacks have arrived. The login
 * button stays disabled while the request is in flight, so a second tap cannot start another
 * login.
 */
package com.evrorex.format;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garvalix.db.DbHelper;
import com.garvalix.db.DbStructure;
import com.garvalix.model.UserDetails;
import com.garvalix.utils.Utility;
import com.garvalix.view.CustomFillToast;
import com.talvarex.evrorex.apis.ApiServices;
import com.talvarex.evrorex.apis.EvrorexService;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Email and password sign-in. On success the user is stored as the single user row, the user's
 * purchases, subscriptions and bookmarks are synced and the screen finishes with RESULT_OK; the callers
 * re-read the user from the database.
 */
public class LoginActivity extends Activity {

	private EditText mEdtEmail, mEdtPassword;
	private Button mBtnLogin;
	private DbHelper db;
	private CustomFillToast internetToast;
	/**
	 * Counts sync completion callbacks; purchase and bookmark events add to it alike, and at 3 the
	 * screen finishes. Nothing in this class resets it, so it counts across every login attempt
	 * made in one activity instance.
	 */
	private int mSynced = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before any content is set, so it runs here, ahead
		// of setContentView, to remove the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		db = new DbHelper(this);
		db.open();
		internetToast = new CustomFillToast(this, getResources().getColor(R.color.toast_internet), R.drawable.caution, CustomFillToast.DURATION_4000);

		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		// Converts 16 dp to pixels; for example, density 2.0 gives 32 px of padding on every side.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		mainLayout.setPadding(padding, padding, padding, padding);

		mEdtEmail = new EditText(this);
		mEdtEmail.setHint(R.string.email);
		mEdtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mEdtPassword = new EditText(this);
		mEdtPassword.setHint(R.string.password);
		mEdtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mBtnLogin = new Button(this);
		mBtnLogin.setText(R.string.login);
		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		mainLayout.addView(mEdtEmail);
		mainLayout.addView(mEdtPassword);
		mainLayout.addView(mBtnLogin);
		setContentView(mainLayout);
	}

	private void login() {
		// The email is trimmed, so an email made only of spaces fails the empty check; the
		// password is sent exactly as typed.
		String email = mEdtEmail.getText().toString().trim();
		String password = mEdtPassword.getText().toString();

		if (email.equals("") || password.equals("")) {
			internetToast.show(getString(R.string.login_fill_fields));
			return;
		}
		// The connectivity check runs before the button is disabled, so the button stays usable
		// after the offline message.
		if (!Utility.isOnline(this)) {
			internetToast.show(getString(R.string.please_check_your_internet));
			return;
		}

		// Re-enabled by both the success and the failure callbacks.
		mBtnLogin.setEnabled(false);
		ApiServices ap = EvrorexService.getNormalServices(this);
		ap.login(email, password, new Callback<List<UserDetails>>() {
			@Override
			public void success(List<UserDetails> users, Response response) {
				mBtnLogin.setEnabled(true);
				// A null or empty list is treated as wrong credentials rather than a network
				// problem, and the login-failed message is shown.
				if (users == null || users.size() == 0) {
					internetToast.show(getString(R.string.login_failed));
					return;
				}
				// Only the first user is stored; any further entries are ignored.
				UserDetails user = users.get(0);
				ContentValues initialValues = new ContentValues();
				initialValues.put(DbStructure.GetUserDetails.USER_ID, user.getUserID());
				initialValues.put(DbStructure.GetUserDetails.UUID, user.getUuID());
				initialValues.put(DbStructure.GetUserDetails.USR_EMAIL, user.getEmail());
				initialValues.put(DbStructure.GetUserDetails.USR_F_NAME, user.getName());
				// A missing publisher flag is stored as "0", which is the same value logout
				// writes.
				initialValues.put(DbStructure.GetUserDetails.IS_PUBLISHER, user.getIsPublisher() == null ? "0" : user.getIsPublisher());
				db.insert_UserDetails(initialValues);

				// AccFragment sets this same flag to true on logout, so it records that the login
				// state changed, not that someone is signed in.
				Utility.SharedPreferenceUtility.getInstance(LoginActivity.this).setBoolean(SettingsScreenNew.PREF_LOGIN_LOGOUT, true);
				// the user's purchases, subscriptions and bookmarks are synced before the screen returns
				SyncUserData sync = new SyncUserData(LoginActivity.this);
				sync.onCompleteListener(new SyncUserData.onCompleteListener() {
					@Override
					public void onMagPurchaseCompleted(int position) {
						// A purchase completion counts toward the total in the same way as a
						// bookmark completion.
						onMagBookmarkCompleted(position);
					}

					@Override
					public void onMagBookmarkCompleted(int position) {
						// Example: any three callbacks in any mix, such as two purchase and one
						// bookmark, take the counter through 1, 2 and 3 and close the screen; with
						// fewer than three the screen stays open.
						if (++mSynced == 3) {
							setResult(RESULT_OK);
							finish();
						}
					}
				});
				// The listener is registered before this call, so callbacks raised by the sync
				// reach the counter.
				sync.getDDB();
			}

			@Override
			public void failure(RetrofitError error) {
				// Every Retrofit error, HTTP errors as well as network errors, shows the same
				// internet message.
				mBtnLogin.setEnabled(true);
				internetToast.show(getString(R.string.please_check_your_internet));
			}
		});
	}
}
