/*
 * Settings screen that picks a phone or tablet layout from the display's computed diagonal size
 * and shows either an account fragment or a contact fragment. onCreate builds a white root layout,
 * then commonInit shows a progress dialog, opens the database and resets the change flags;
 * initMobile or initTab wires up the menu, setTitle configures the header, and initFragment
 * creates both fragments. Menu taps arrive through onClick (phone rows) or onItemClick (tablet tab
 * view), and both go to clicked, which swaps the fragment through setFragment and logs an
 * analytics event. The shared tempFragment field records the fragment currently shown, and
 * setFragment and goBack both depend on it.
 */
package com.evrorex.format;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.talvarex.evrorex.amazon.DynamoDB;
import com.example.fragment.AccFragment;
import com.example.fragment.ContactFragment;
import com.flurry.android.FlurryAgent;
import com.garvalix.db.DbHelper;
import com.garvalix.utils.FlurryKey;
import com.garvalix.utils.FlurryLogEvent;
import com.garvalix.utils.Utility;
import com.garvalix.view.CustomFillToast;
import com.garvalix.view.EvrorexProgress;
import com.garvalix.view.EvrorexTextViewFlamaSemicondensedLight;
import com.garvalix.view.SingleLayeredVerticalTabView;

import java.util.ArrayList;

/**
 * Acts as its own click listener for the two phone menu rows and as the ISettingClick callback for
 * the tablet tab view.
 */
public class SettingsScreenNew extends FragmentActivity implements View.OnClickListener,
		SingleLayeredVerticalTabView.ISettingClick {
	public static final String PREF_STORE_ID = "store_id";

	public static final String PREF_LANGUAGE = "store_language";
	public static final String PREF_LANGUAGE_FIRST_TIME = "store_language_first_time";
	/**
	 * The four *_CHANGED flags and PREF_LOGIN_LOGOUT are reset to false in commonInit each time
	 * this activity is created.
	 */
	public static final String PREF_LANGUAGE_CHANGED = "language_changed";
	public static final String PREF_LANG_SELECTED_POS = "lang_selected_pos";
	public static final String PREF_MYINTEREST_CHANGED = "myinterest_changed";
	public static final String PREF_COUNTRY_NAME = "country_name";
	public static final String PREF_COUNTRY_CODE = "country_code";
	public static final String PREF_PARENTAL_AGE = "parental_age";
	public static final String PREF_TEMP_PARENTAL_AGE = "temp_parental_control";
	public static final String PREF_PARENTAL_CONTROL_CHANGED = "parental_control_changed";
	public static final String PREF_LOGIN_LOGOUT = "login_logout";
	public static final String PREF_LOCATION_CHANGED = "location_changed";
	public static final String PREF_YOUR_PASS = "your_password";
	private EvrorexTextViewFlamaSemicondensedLight mTxtTitle;
	private String mScreenType;
	/**
	 * Set only by onItemClick; onConfigurationChanged passes its id to the rebuilt tab view so the
	 * same item stays selected.
	 */
	private View mLastClickedMenuView;
	private LinearLayout mainLayout, mPanelContainer, mFragmentContainer,
			mTitleHeader;
	private LinearLayout mLinearAcc, mLinearContact;
	private LayoutInflater mInflater;
	private View contentView;
	private Fragment accFragment, contactFragment;

	int screenWidth, screenHeight;
	float screenInches;
	private DbHelper db;
	private DynamoDB ddb;
	private Utility.SharedPreferenceUtility sharePref;
	private CustomFillToast customToast, internetToast;

	private EvrorexProgress mProgressDialog;

	private EvrorexTextViewFlamaSemicondensedLight mTxtAcceptCondition;
	
	// ///////////////For Flurry/////////////////
	private String FLURRY_API_KEY = FlurryKey.getFlurryKey();

	private String TEMP_INTREST_ORDER;
	private boolean isSaveBtnClicked = false;
	private ArrayList<String> currentAddInterest = new ArrayList<String>();
	private ArrayList<String> currentDeleteInterest = new ArrayList<String>();

	/**
	 * Fragment most recently passed to setFragment, null until the first call; setFragment's
	 * tablet replace path and goBack's phone path both dereference it.
	 */
	Fragment tempFragment = null;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		mScreenType = this.getResources().getString(R.string.screen_type);
		
		if (mScreenType.equals("1")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// widthPixels / xdpi divides an int by a float, giving inches rather than truncating.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		// Diagonal rounded to whole inches, e.g. 1080x1920 at 440 dpi: 2.45² + 4.36² ≈ 25.07, sqrt
		// ≈ 5.01, rounds to 5 (phone). A 6.5-inch screen rounds up to 7 and is treated as a
		// tablet.
		screenInches = Math.round((float) Math.sqrt(x + y));
		
		/** screen width and height */
		Point mScreenSize = Utility.getScreenSize(this);
		screenWidth = mScreenSize.x;
		screenHeight = mScreenSize.y;

		/** inflater */
		mInflater = LayoutInflater.from(this);

		/** main layout */
		mainLayout = new LinearLayout(this);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		mainLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		setContentView(mainLayout);
		// Runs before any fragment is built so that ddb exists when initFragment hands it to
		// AccFragment.
		commonInit();
		// The same 6-inch threshold separates phone and tablet behaviour in setTitle,
		// initFragment, setFragment, onConfigurationChanged and goBack.
		if (screenInches <= 6.0f) {
			contentView = mInflater.inflate(R.layout.setting_mobile_activity,
					null);
			mainLayout.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			initMobile();

		} else {
			contentView = mInflater.inflate(R.layout.setting_activity, null);
			mainLayout.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			initTab();
		}
		// Must follow inflation because it looks up header views inside the inflated layout.
		setTitle();
		initFragment();
	}

	private void setTitle() {
		findViewById(R.id.searchLinear).setVisibility(View.GONE);
		findViewById(R.id.menuButton).setVisibility(View.GONE);
		findViewById(R.id.backArrow).setVisibility(View.VISIBLE);
		// The logo is hidden only on phones; tablets keep it beside the title.
		if (screenInches <= 6.0f)
		findViewById(R.id.EvrorexLogo).setVisibility(View.GONE);
		mTxtTitle = (EvrorexTextViewFlamaSemicondensedLight) findViewById(R.id.mTxtTitle);
		mTxtTitle.setVisibility(View.VISIBLE);
		mTitleHeader = (LinearLayout) findViewById(R.id.titleHeader);
		// Tapping anywhere on the header behaves like the back button.
		mTitleHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

	}

	/**
	 * Both fragments are created once and reused for every later tap. On tablets the account
	 * fragment is added at once, so tempFragment is non-null before any replace.
	 */
	private void initFragment() {
		accFragment = new AccFragment(screenInches, new Point(screenWidth,
				screenHeight), ddb);
		contactFragment = new ContactFragment(screenInches);
		if (screenInches > 6.0f) {
			setFragment(true, accFragment);
		}
				
		// Closes the progress dialog that commonInit opened.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void commonInit() {
		mProgressDialog = new EvrorexProgress(this);
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		/* Initiate Database */
		db = new DbHelper(this);
		// Closed again in onDestroy.
		db.open();

		/** Initiate Dynamo db */
		ddb = new DynamoDB(this);

		/** Initiate SharedPreference */
		sharePref = Utility.SharedPreferenceUtility.getInstance(this);

		Context ctx = getApplicationContext();
		ctx.getResources();

		/* Declare Toast Message */
		customToast = new CustomFillToast(this,
				Color.parseColor("#8AD57C"), 0,
				CustomFillToast.DURATION_4000);
		/* Internet Toast */
		internetToast = new CustomFillToast(this, getResources().getColor(
				R.color.toast_internet), R.drawable.caution, CustomFillToast.DURATION_4000);

		sharePref.setBoolean(PREF_LOCATION_CHANGED, false);
		sharePref.setBoolean(PREF_LANGUAGE_CHANGED, false);
		sharePref.setBoolean(PREF_MYINTEREST_CHANGED, false);
		sharePref.setBoolean(PREF_PARENTAL_CONTROL_CHANGED, false);
		sharePref.setBoolean(PREF_LOGIN_LOGOUT, false);
	}

	private void initTab() {
		mPanelContainer = (LinearLayout) findViewById(R.id.tabPanel);
		// Passing this activity as the listener routes tab taps back into onItemClick.
		SingleLayeredVerticalTabView mSingleLayerTabView = new SingleLayeredVerticalTabView(
				this, this);
		mPanelContainer.addView(mSingleLayerTabView);
		mFragmentContainer = (LinearLayout) findViewById(R.id.fragmentContainer);
	}

	private void initMobile() {
		mLinearAcc = (LinearLayout) findViewById(R.id.mLinearAcc);
		mLinearContact = (LinearLayout) findViewById(R.id.mLinearContact);
		mPanelContainer = (LinearLayout) findViewById(R.id.tabPanel);
		mFragmentContainer = (LinearLayout) findViewById(R.id.fragmentContainer);
		setParams();
	}

	/**
	 * With isAdd true the fragment is simply added. Otherwise tablets replace the fragment only
	 * when its class differs from tempFragment's, so tapping the current tab commits nothing.
	 * Phones add instead, because goBack has already removed the previous fragment.
	 */
	private void setFragment(boolean isAdd, Fragment newFragment) {
		if (isAdd) {
			getSupportFragmentManager().beginTransaction()
					.add(mFragmentContainer.getId(), newFragment, "").commit();
		} else {
			if (screenInches > 6.0f) {
				if (!tempFragment.getClass().getSimpleName()
						.equals(newFragment.getClass().getSimpleName())) {
					getSupportFragmentManager()
							.beginTransaction()
							.replace(mFragmentContainer.getId(), newFragment, "")
							.commit();
				}
			} else {
				getSupportFragmentManager().beginTransaction()
						.add(mFragmentContainer.getId(), newFragment, "")
						.commit();
			}
		}
		// Updated on every path, including when no transaction was committed.
		tempFragment = newFragment;
	}

	private void setParams() {
		LinearLayout.LayoutParams lpacc = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, screenWidth / 3);
		LinearLayout.LayoutParams lpcontact = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, screenWidth / 3);

		lpacc.weight = 1f;
		lpcontact.weight = 1f;

		lpacc.setMargins(1, 1, 0, 1);
		lpcontact.setMargins(1, 1, 1, 1);

		mLinearAcc.setLayoutParams(lpacc);
		mLinearContact.setLayoutParams(lpcontact);

		mLinearAcc.setGravity(Gravity.CENTER);
		mLinearContact.setGravity(Gravity.CENTER);
		mLinearAcc.setOnClickListener(this);
		mLinearContact.setOnClickListener(this);

		// These ids replace the layout ids and must match cases 1 and 2 in clicked.
		mLinearAcc.setId(1);
		mLinearContact.setId(2);

	}

	/**
	 * Dismisses the account fragment's dialog, then on tablets rebuilds the tab view, restoring
	 * the last selected item if there is one.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		((AccFragment) accFragment).dismissDialog();
		if (screenInches > 6.0f) {
			mPanelContainer.removeAllViews();
			SingleLayeredVerticalTabView mSingleLayerTabView;
			if (mLastClickedMenuView != null) {
				mSingleLayerTabView = new SingleLayeredVerticalTabView(this,
						this, mLastClickedMenuView.getId());
			} else {
				mSingleLayerTabView = new SingleLayeredVerticalTabView(this,
						this);
			}
			mPanelContainer.addView(mSingleLayerTabView);

		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * On phones, back first returns from a fragment to the menu and only finishes once the menu is
	 * visible. Finishing always sets result code 111 with an empty Intent.
	 */
	private void goBack() {
		if (screenInches <= 6.0f) {
			if (mPanelContainer.getVisibility() == View.VISIBLE) {
				setResult(111, new Intent());
				finish();
			} else {
				mTxtTitle.setText(R.string.settings);
				// Removing the fragment lets the next phone tap add it again through setFragment.
				getSupportFragmentManager().beginTransaction().remove(tempFragment).commit();
				mPanelContainer.setVisibility(View.VISIBLE);
				mFragmentContainer.setVisibility(View.GONE);
			}
		} else {
			setResult(111, new Intent());
			finish();
		}
	}

	/**
	 * Highlights the tapped item among its siblings by comparing ids: the match gets #F6F6F6 and
	 * every other child becomes fully transparent.
	 */
	private void setTransprentView(View view) {
		int viewID = view.getId();
		LinearLayout childLayout = (LinearLayout) view.getParent();
		int childCount = childLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (childLayout.getChildAt(i).getId() != viewID) {
				childLayout.getChildAt(i).setBackgroundColor(
						Color.parseColor("#00000000"));
			} else {
				childLayout.getChildAt(i).setBackgroundColor(
						Color.parseColor("#F6F6F6"));
			}
		}
	}

	/**
	 * isTab 0 means a phone tap, which hides the menu panel and sets the title; 1 means a tablet
	 * tap, where the panel stays visible. An unknown id shows no fragment and logs a null
	 * position.
	 */
	private void clicked(int id, int isTab) {
		String clickedPosition = null;
		if (isTab == 0) {
			mPanelContainer.setVisibility(View.GONE);
		}
		mFragmentContainer.setVisibility(View.VISIBLE);
		switch (id) {
		case 1:
			if (isTab == 0) {
				mTxtTitle.setText(R.string.settings_account);
			}
			setFragment(false, accFragment);
			clickedPosition="Account";
			break;
		case 2:
			if (isTab == 0) {
				mTxtTitle.setText(R.string.contact_us);
			}
			setFragment(false, contactFragment);
			clickedPosition="Help";
			break;

		default:
			break;
		}
		// An analytics session is opened and closed around this single event.
		FlurryAgent.onStartSession(this, FLURRY_API_KEY);
		FlurryLogEvent flurry = new FlurryLogEvent(this);
		flurry.flurrySettingsClicked(clickedPosition);
		FlurryAgent.onEndSession(this);

	}

	@Override
	public void onClick(View v) {
		clicked(v.getId(), 0);
	}

	@Override
	public void onItemClick(View v) {
		// Stored before clicked runs so that a later configuration change can restore this
		// selection.
		mLastClickedMenuView = v;
		setTransprentView(v);
		clicked(v.getId(), 1);
	}

}
