/*
 * Runs the home screen for one fixed magazine id: it loads local data, checks it against remote
 * version numbers, and then shows tabbed issue lists. onCreate sets up the dialogs, the billing
 * helper and the database. It loads the price and currency tables and then starts checkMag, whose
 * background step refreshes the remote magazine row. When that finishes, fetchDB, getBanners and
 * checkForUpdateAndSetUi decide whether metadata, regular issues or special issues must be fetched
 * again, and the chain ends in setViewPager. The pager's fragments share this activity's issue
 * lists, downloading-id list and DbHelper. The activity passes download broadcasts, reader results
 * and payment results on to whichever fragments exist, and re-syncs purchases after each payment.
 */
package com.evrorex.format;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amazonaws.util.IOUtils;
import com.artifex.mupdf.MuPDFActivity;
import com.talvarex.evrorex.amazon.DynamoDB;
import com.talvarex.evrorex.amazon.Kinesis;
import com.talvarex.evrorex.apis.ApiServices;
import com.talvarex.evrorex.apis.EvrorexService;
import com.talvarex.evrorex.jncrypt.Security;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.IabResult;
import com.googleinappbilling.util.Purchase;
import com.garvalix.db.DbHelper;
import com.garvalix.model.Banners;
import com.garvalix.model.DownloadingList;
import com.garvalix.model.Forex;
import com.garvalix.model.GetMagazineSeiSample;
import com.garvalix.model.GetSubscriptionDates;
import com.garvalix.model.IsIssuePurchased;
import com.garvalix.model.IssueVersion;
import com.garvalix.model.Issues;
import com.garvalix.model.MagazineMetaData;
import com.garvalix.model.Magazines;
import com.garvalix.model.PurchasedMagazine;
import com.garvalix.model.SubscribedMagazines;
import com.garvalix.model.UserDetails;
import com.garvalix.model.getMagazineData;
import com.garvalix.utils.AsyncTask;
import com.garvalix.utils.FlurryKey;
import com.garvalix.utils.FlurryLogEvent;
import com.garvalix.utils.MLog;
import com.garvalix.utils.EvrorexApp;
import com.garvalix.utils.ThreadPerTaskExecutor;
import com.garvalix.utils.Utility;
import com.garvalix.utils.Values;
import com.garvalix.view.AdjustSizeScroll;
import com.garvalix.view.BannerViewNew;
import com.garvalix.view.CustomFillToast;
import com.garvalix.view.MHorizontalScroll;
import com.garvalix.view.EvrorexTextViewFlamaSemicondensedBasic;
import com.garvalix.view.EvrorexTextViewFlamaSemicondensedLight;
import com.garvalix.view.SingleLayeredIssueTabView;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the banner listener so that banner taps reach onSingleTapListener, which hands them
 * to the issue fragment.
 */
public class MainActivity extends FragmentActivity  implements BannerViewNew.OnItemBannerClickListener
{
	/******************************************** PAYMENT *************************************************/
	final Context context = this;

	/**
	 * Remote calls, local queries, analytics records and the download folder path all use this
	 * single id.
	 */
	private final String magazine_id = "3542";
	
	Dialog dialog;
	Dialog dialogSub;

	/**
	 * Blocks a second payment dialog: paymentDialog sets it false when it builds one, and cancel
	 * or any dismiss sets it back to true.
	 */
	private boolean paymentDialogClicked = true;

	private String dateTime;

	private String country;

	private String age;

	private String gender;

	private String os;

	private String device;

	private String screenType;

	private Kinesis kinesis;

	/**
	 * Both lists are refilled by getPurchaseList on a background thread, and startDownload reads
	 * them to decide whether an issue may be downloaded and with which type code.
	 */
	private ArrayList<String> purchasedIssue = new ArrayList<String>();
	private ArrayList<String> subscribedArrayList = new ArrayList<String>();

	private ViewPager mPager;

	private SingleLayeredIssueTabView issueTabView;
	private HorizontalScrollView mHorizontalSingleLayerScrollView;
	private LinearLayout mImg_Settings;
	private LinearLayout mImg_Live;

	private ProgressDialog mDialog;
	private ProgressDialog mProgressDialog;
	private ViewPagerAdapter pagerAdapter;

	private EvrorexTextViewFlamaSemicondensedBasic mEvrorexTextView;
	private EvrorexTextViewFlamaSemicondensedBasic mPowerByTextView;


	private LinearLayout mDummyBtnLayout;
	private AdjustSizeScroll mMagDescriptionScrollView;
	private EvrorexTextViewFlamaSemicondensedLight mMag;
	private Dialog mIssueDescriptionDialog;

  private Values valuesObj;
	private Utility.SharedPreferenceUtility sharePref;

	private DynamoDB ddb;
	
	/**
	 * Index-aligned with downloadingArrayList, so entry i of both describes the same download.
	 * deleteDownload depends on this, which is why the receiver always rebuilds the two lists
	 * together.
	 */
	private ArrayList<String> downloadingEditionId = new ArrayList<String>();

  private DbHelper db;
	private UserDetails userDetails;

	/**
	 * Only element 0 is read. Its version and date fields (getMmv, getMiv, getMcv, getAn_lid,
	 * getAn_fid) drive every update decision below.
	 */
	private ArrayList<Magazines> dynamoDbData;

	/**
	 * Element 0 supplies the magazine name, the news feed id and the special-issue flag, so most
	 * methods need at least one row here.
	 */
	private ArrayList<getMagazineData> magMetaData;

	private ArrayList<Issues> issues = new ArrayList<Issues>();

	private ArrayList<Issues> specialIssue;

	private ArrayList<DownloadingList> downloadingArrayList = new ArrayList<DownloadingList>();

	MHorizontalScroll mHScrollView;

	private Dialog paymentDialog;

	private MyReceiver mReceiver;

	private IntentFilter filter;

	private ArrayList<Forex> forex = new ArrayList<Forex>();

	private String forexPrice;

	private String forexDcr;

	private String currencyCodes;

	private String currencySymbol;

	private int screenWidth;

	private DisplayMetrics displayMetrics;

	private int screenOrientation;

	private double[] arrDouble;

	IabHelper mHelper;

	private boolean isLollipop;
	public String editionPrice;
	private String mPriceinUSD;
	public String subscrPrice = "";

	private String subscriprionDuration = "";
	private String EDITION_PRICE = "";
	private String edition_name = "";
	private String mSubscriptionType = "";
	public String mPriceUSD = "";

	private String[] tabs = null;
	int height;
	int width;

	public static String PURCHASE_ISSUEID = "";

	public static final String PAYMENT_MODE = "PAYMENT_MODE";
	private static String PURCHASE_ISSUEPRICE = "";

	public static final String PAYPAL_PURCHASE_RESPONSE = "PAYPAL_PURCHASE_RESPONSE";

	private String readDateTime = "";

	private SimpleDateFormat readSDF;

	private String[] currCodeArray;
	private String[] currSignArray;
	private String[] priceArray;
	private String[] identifierArray;

	public static String ITEM_SKU = "";

	private String androidID = "";

  private CustomFillToast internetToast;

	private String version = "";

	protected List<Banners> mBannerList = new ArrayList<Banners>();


	/**
	 * On failure it returns without any message. A purchase whose SKU matches ITEM_SKU is consumed
	 * asynchronously with no callback, and the server side is recorded separately in
	 * onActivityResult under request 10001.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			if (result.isFailure())
			{
				return;
			} else if (purchase.getSku().equals(ITEM_SKU))
			{
				mHelper.consumeAsync(purchase, null);
			}
		}
	};


	private ArrayList<String> identifier = new ArrayList<String>();
	private ArrayList<String> subPriceList = new ArrayList<String>();

	private ArrayList<String> currCode = new ArrayList<String>();
	private ArrayList<String> currSign = new ArrayList<String>();

	/***************************** GCM *******************************************************************/

	private boolean hasToDeleteIssueTable = false;
	private boolean hasToExecuteDeleteTask = false;
	private boolean hasToDeleteIssueTableForPublisher =false;
	private String FLURRY_API_KEY=FlurryKey.getFlurryKey();
	private GoogleCloudMessaging gcm;

	private String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private String regid = "";

	/**
	 * Keys inside the preferences file returned by getGcmPreferences. The stored version is
	 * compared with the current versionCode to decide whether the saved registration id is still
	 * usable.
	 */
	private final String PROPERTY_REG_ID = "registration_id";
	private final String PROPERTY_APP_VERSION = "appVersion";

	private String uid;

	private ArrayList<String> freeIssueList = new ArrayList<String>();

	/**
	 * Built index-for-index from issues and specialIssue by getEditionIds, so onActivityResult can
	 * turn an edition id back into its Issues object with indexOf.
	 */
	private ArrayList<String> mIssueList = new ArrayList<String>();
	private ArrayList<String> mSpecialIssueList = new ArrayList<String>();

	/**
	 * The fragment fields stay null until the pager adapter first asks for that page, so every
	 * relay to them below checks for null first.
	 */
	private IssueDetails issueDetails;

	private SpecialIssueView specialIssueView;

	private PurchaseView purchaseView;

	private OtherMagazines otherMagazines;

  private BookmarksFragment bookmarksFragment;

	private OnMyDeviceFragment onMyDeviceFragment;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		screenType = getString(R.string.screen_type);

		// A screen_type of "1" picks the mobile layout locked to portrait. writeKinesis later uses
		// the same value to label the device as Mobile rather than Tablet.
		if(screenType.equals("1")) {
			setContentView(R.layout.activity_main_mobile);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setContentView(R.layout.activity_main);
		}

		// The result is passed into the fragment constructors. It stays false on older devices
		// because the field is never set otherwise.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			isLollipop = true;

		readSDF = new SimpleDateFormat("dd-MMM-yyyy");


		// The filter listens only for the custom action that handleIntent also checks. onResume
		// registers the receiver and onPause unregisters it.
		mReceiver = new MyReceiver();
		filter = new IntentFilter();
		filter.addAction("com.talvarex.evrorex");

		mPager = (ViewPager) findViewById(R.id.viewPager);
		issueTabView = (SingleLayeredIssueTabView) findViewById(R.id.issue_tab_view);

		mHorizontalSingleLayerScrollView = (HorizontalScrollView) findViewById(R.id.hsv);

		mHorizontalSingleLayerScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mHorizontalSingleLayerScrollView.setFadingEdgeLength(0);

		mImg_Settings = (LinearLayout) findViewById(R.id.img_Settings);
		mImg_Live = (LinearLayout) findViewById(R.id.img_Live);
		mPowerByTextView = (EvrorexTextViewFlamaSemicondensedBasic) findViewById(R.id.powered_by);
		mEvrorexTextView = (EvrorexTextViewFlamaSemicondensedBasic) findViewById(R.id.evrorex_inc);

		// This shared, indeterminate wait dialog is used by showDialog and dismissDialog and
		// cannot be closed by touching outside it.
		mDialog = new ProgressDialog(this);
		mDialog.setIndeterminate(true);
		mDialog.setCanceledOnTouchOutside(false);

		mProgressDialog = new ProgressDialog(this);

		androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		mIssueDescriptionDialog = new Dialog(this);

		mIssueDescriptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mIssueDescriptionDialog.setCanceledOnTouchOutside(true);
		mIssueDescriptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mIssueDescriptionDialog.setContentView(R.layout.issue_description);

   internetToast=new CustomFillToast(this,getResources().getColor(R.color.toast_internet),R.drawable.caution,CustomFillToast.DURATION_4000);

    valuesObj=Values.getInstance();
    sharePref=Utility.SharedPreferenceUtility.getInstance(this);


    kinesis=new Kinesis(context);

		// The wait dialog stays up through the whole load chain. It closes in setViewPager or when
		// a fetch finds the device offline.
		showDialog();

		// mHelper must exist before any activity result arrives, because onActivityResult calls it
		// first.
		googleInApp();


		// createDB must run before checkMag and writeKinesis, since both read db and userDetails.
		createDB();


		// Starts the load chain that ends in setViewPager.
		checkMag();

    // Uses the country and user id that createDB has just loaded.
    writeKinesis();


  }

	/**
	 * Wires the header and tab listeners. setViewPager calls it only after metadata is loaded,
	 * because the Live button's handler reads magMetaData.get(0).
	 */
	@SuppressLint("NewApi")
	private void onClick()
	{

		mImg_Settings.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Scale-up launch animations need API 16, so older devices get a plain start.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					Bundle scaleBundle = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight()).toBundle();
					startActivityForResult(new Intent(MainActivity.this, SettingsScreenNew.class), 111, scaleBundle);
				} else
					startActivityForResult(new Intent(MainActivity.this, SettingsScreenNew.class), 111);
			}
		});

		mPowerByTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openEvrorexApp(MainActivity.this);
			}
		});

		mEvrorexTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openEvrorexApp(MainActivity.this);
			}
		});

		issueTabView.setOnTabClickListener(new SingleLayeredIssueTabView.OnTabClickListener()
		{

			@Override
			public void onTabClicked(int position)
			{
				mPager.setCurrentItem(position);

				// Tabs 0 and 1 scroll the strip to its start and tabs 4 to 6 scroll it to its end.
				// Tabs 2 and 3 scroll by the width of the tapped tab; for example, a 180 px tab 2
				// scrolls the strip to x=180.
				if (position > 0)
				{
					if (position == 4 || position == 5 || position == 6)
					{
						mHorizontalSingleLayerScrollView.smoothScrollTo(mHorizontalSingleLayerScrollView.getWidth(), 0);
					} else if (position == 1)
					{
						mHorizontalSingleLayerScrollView.smoothScrollTo(0, 0);
					} else
					{
						// Depends on the layout nesting: the scroll view's first child is the tab
						// view, whose first child is an inner scroll view holding a LinearLayout
						// with one child per tab.
						HorizontalScrollView hsv = (HorizontalScrollView) ((SingleLayeredIssueTabView) mHorizontalSingleLayerScrollView.getChildAt(0)).getChildAt(0);
						LinearLayout l = ((LinearLayout) hsv.getChildAt(0));
						int tabWidth = l.getChildAt(position).getWidth();

						mHorizontalSingleLayerScrollView.smoothScrollTo(tabWidth, 0);

					}
				} else
				{
					mHorizontalSingleLayerScrollView.smoothScrollTo(0, 0);
				}

			}
		});

		mImg_Live.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(MainActivity.this, LiveActivity.class);
				// The Live button is visible only when this feed id is non-empty (see
				// setViewPager).
				i.putExtra("FeedId", magMetaData.get(0).getNewsFeedId());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					Bundle scaleBundle = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight()).toBundle();
					startActivity(i, scaleBundle);
				} else

					startActivity(i);

				// A Flurry session is opened and closed around each logged event, here and in the
				// purchase branches.
				FlurryAgent.onStartSession(MainActivity.this, FLURRY_API_KEY);
				new FlurryLogEvent(MainActivity.this).flurryLiveTapped();
				FlurryAgent.onEndSession(MainActivity.this);
			}
		});

	}

  /**
   * Opens the local database and keeps it open for later queries. It loads the user row, flattens
   * the price and currency resources into lists, and picks the exchange figures for the user's
   * country.
   */
  private void createDB()
  {
    db = new DbHelper(this);
    db.open();

    userDetails = db.getUserDetails();

    // "0" is the value that the login checks elsewhere treat as logged out.
    if (userDetails.getUserID() == null) {
      userDetails.setUserID("0");
    }

    // Each resource entry may hold several comma-separated values. Flattening keeps currCode and
    // currSign aligned by position; for example, entries "AAA,BBB" and "a,b" give AAA at index 0
    // with sign a and BBB at index 1 with sign b.
    identifierArray = getResources().getStringArray(R.array.identifier);
    priceArray = getResources().getStringArray(R.array.price);
    currCodeArray = getResources().getStringArray(R.array.currencycode);
    currSignArray = getResources().getStringArray(R.array.currencysign);

    for (String u : identifierArray) {
      String[] s1 = u.split(",");
      for (String i : s1) {
        identifier.add(i);
      }
    }

    for (String u : priceArray) {
      String[] s1 = u.split(",");
      for (String i : s1) {
        subPriceList.add(i);
      }
    }
    for (String u : currCodeArray) {
      String[] s1 = u.split(",");
      for (String i : s1) {
        currCode.add(i);
      }
    }
    for (String u : currSignArray) {
      String[] s1 = u.split(",");
      for (String i : s1) {
        currSign.add(i);
      }
    }


    // Every price entry must parse as a double, otherwise parseDouble throws inside onCreate.
    arrDouble = new double[subPriceList.size()];
    for (int i = 0; i < subPriceList.size(); i++) {
      arrDouble[i] = Double.parseDouble(subPriceList.get(i));
    }

    Arrays.sort(arrDouble);

    // Without a forex row for the country, the prices fall back to USD with rate and dcr both "1",
    // so the conversions in paymentDialog leave amounts unchanged.
    forex = db.getForex(userDetails.getCountry_Code());


    if (forex.size() == 0) {
      currencyCodes = "USD";
      forexPrice = "1";
      forexDcr = "1";
      MLog.v("forexDcr", "####" + forexDcr);
    } else {
      try {
        if (forex.size() > 0) {
          currencyCodes = forex.get(0).getCurrencyCode();
          forexPrice = forex.get(0).getRate();
          forexDcr = forex.get(0).getDcr();
          MLog.v("forexDcr", "####" + forexDcr);
        }
      } catch (Exception e) {
        currencyCodes = "USD";
        forexPrice = "1";
        forexDcr = "1";
        MLog.v("forexDcr", "####" + forexDcr);
      }

    }
    // currencyCodes must be present in the currency code resource, because the symbol is taken
    // from the same index of the sign list.
    int index = currCode.indexOf(currencyCodes);
    currencySymbol = currSign.get(index);

  }
	/**
	 * Reads the cached magazine row and metadata. For non-publishers it also loads regular issues
	 * ('1','0') and special issues ('1','1'), sorts them with the Issues ordering, and collects
	 * the edition ids currently downloading. Publishers get their issues later from
	 * getPublisherIssues.
	 */
	private void fetchDB()
	{
		dynamoDbData =db.getDynamoDbData(magazine_id);
	magMetaData = db.getMagMeta(magazine_id);



	if (!userDetails.getIsPublisher().equals("1"))
	{

		issues = db.getMagazineIssue(magazine_id, "1", "0", "");
		specialIssue = db.getMagazineIssue(magazine_id, "1", "1", "");
		downloadingArrayList = db.getDownloadingList();

		if (issues != null && issues.size() > 0)
		{
			// The update check compares element 0 with the remote latest date, and getMagIssue
			// compares the last element with getAn_fid, so the order chosen by Issues matters.
			Collections.sort(issues);
		}

		if (specialIssue != null && specialIssue.size() > 0)
		{
			Collections.sort(specialIssue);
		}

		// Appends to downloadingEditionId in the same order as downloadingArrayList, keeping the
		// two lists index-aligned.
		for (int i = 0; i < downloadingArrayList.size(); i++)
		{
			downloadingEditionId.add(downloadingArrayList.get(i).getEditionId());
		}
	}
	}


	/**
	 * The background half creates the DynamoDB helper once and, when online, stores the remote
	 * magazine row; logged-in non-publishers with a uuid also get a sync. onPostExecute then runs
	 * on the UI thread in a fixed order: fetchDB fills dynamoDbData before banner callbacks reach
	 * checkForUpdateAndSetUi, and checkGCM relies on ddb having been set here.
	 */
	private void checkMag()
	{

		AsyncTask<Void, Void, Void> mCheckTask = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected void onPreExecute()
			{

			}

			@Override
			protected Void doInBackground(Void... params)
			{
				// Creating ddb only when it is null keeps one helper for the activity.
				// insertToDynamoDb and the purchase re-sync tasks reuse it.
				if (ddb == null) {
					ddb = new DynamoDB(MainActivity.this);

					if (Utility.isOnline(MainActivity.this)) {
						ArrayList<Magazines> mList = ddb.getMagazines(magazine_id);
						db.insertMagazineData(magazine_id, mList);
					}

				}

				// The null check on the uuid comes before the equals call, so a missing uuid
				// simply skips the sync.
				if (Utility.isOnline(MainActivity.this) && userDetails.getUuID() != null && !userDetails.getIsPublisher().equals("1") && !userDetails.getUuID().equals("")) {

					SyncUserData sync = new SyncUserData(MainActivity.this);
					syncListener(sync);

				}


				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{


				// Runs after the background writes, so fetchDB sees the freshly stored magazine
				// row.
				fetchDB();
				getBanners();
				checkGCM();

			}
		};

		mCheckTask.execute();
	}


	/**
	 * Decides what to fetch again, and every fetch calls back here or into setViewPager. Without
	 * metadata it fetches metadata, and publishers take the publisher path. Otherwise a newer
	 * remote meta version refetches metadata. When issues exist, a newer remote latest date or
	 * issue version refetches them, then missing special issues are fetched, and otherwise the
	 * pager is built. With no issues they are fetched.
	 */
	private void checkForUpdateAndSetUi()

	{

		if (magMetaData != null && magMetaData.size() > 0)
		{


			if (userDetails.getIsPublisher().equals("1"))
			{

				getPublisherIssues(userDetails.getUserID());

			} else
			{
				// Versions are compared as floats, so "2.0" against "1.5" triggers a refetch,
				// while a non-numeric value throws NumberFormatException.
				float dynamoDbMetaVersion = Float.parseFloat(dynamoDbData.get(0).getMmv());

				float localDbMetaVersion = Float.parseFloat(magMetaData.get(0).getMag_Meta_Version_No_LDB());
			
				if (dynamoDbMetaVersion > localDbMetaVersion)
				{
					magMetaData.clear();
					getMagazineMetaData();
				} else if (issues != null && issues.size() > 0)
				{
					// check for issue version here
					float dynamoDbIssueVersion = Float.parseFloat(dynamoDbData.get(0).getMiv());
					float localDbIssueVersion = Float.parseFloat(db.getIssueVersion(magazine_id));

					// Dates are compared as longs. For example, a remote latest date of 1700
					// against a newest cached value of 1600 gives compareTo > 0, so the list is
					// refetched.
					Long metaLatestDate = Long.parseLong(dynamoDbData.get(0).getAn_lid());
					Long latestDateDb = Long.parseLong(issues.get(0).getEditionPublished());

					if (metaLatestDate.compareTo(latestDateDb) > 0)
					{
						issues.clear();

						// A newer issue version also marks the issue table for deletion.
						// getMagIssue clears that table before storing the first page it receives.
						if (dynamoDbIssueVersion > localDbIssueVersion)
						{
							hasToDeleteIssueTable = true;
						}

						getMagIssue("");
					} else if (dynamoDbIssueVersion > localDbIssueVersion)
					{
						issues.clear();
						hasToDeleteIssueTable = true;
						getMagIssue("");
					} else if (magMetaData.get(0).getIsSpecialIssueAvailable().equals("1"))
					{
						if (specialIssue != null && specialIssue.size() > 0)
						{
							setViewPager();


						} else
							getMagSpecialIssue();
					} else
					{
						setViewPager();
					}
				} else
				{
					// With no cached issues, the full paged fetch starts from an empty start date.
					getMagIssue("");
				}
			}
		} else
			getMagazineMetaData();

	}

	/**
	 * Builds the pager once the data is ready. It fills the id lists, starts the background loads
	 * of entitlements and free issues, chooses the tab titles, attaches the adapter, syncs tab
	 * highlight and strip scroll on swipe, closes the wait dialog and wires the click listeners.
	 */
	private void setViewPager()
	{
		getEditionIds();
		getPurchaseList();
		prepareFreeIssueList();

		// Five tabs when special issues exist and four otherwise. Both feed-id branches build the
		// same arrays, so the feed id only controls the Live button.
		if (magMetaData.get(0).getIsSpecialIssueAvailable().equalsIgnoreCase("1"))
		{
			if (magMetaData.get(0).getNewsFeedId().equals(""))
				tabs = new String[]
						{ getString(R.string.issues), getString(R.string.special_issues), getString(R.string.on_my_device), getString(R.string.other_magazines), getString(R.string.tab_bookmarks) };
			else
				tabs = new String[]
						{ getString(R.string.issues), getString(R.string.special_issues), getString(R.string.on_my_device), getString(R.string.other_magazines), getString(R.string.tab_bookmarks) };
		} else
		{
			if (magMetaData.get(0).getNewsFeedId().equals(""))
				tabs = new String[]
						{ getString(R.string.issues), getString(R.string.on_my_device), getString(R.string.other_magazines), getString(R.string.tab_bookmarks) };
			else
				tabs = new String[]
						{ getString(R.string.issues), getString(R.string.on_my_device), getString(R.string.other_magazines), getString(R.string.tab_bookmarks) };
		}

		if (!magMetaData.get(0).getNewsFeedId().equals(""))
		{
			mImg_Live.setVisibility(View.VISIBLE);
		} else
			mImg_Live.setVisibility(View.GONE);

		// Passes two typefaces loaded from the app's assets (semibold and regular) to the tab
		// view.
		issueTabView.setTabs(tabs, false, Typeface.createFromAsset(getApplicationContext().getAssets(), "Hind-Semibold.ttf"), Typeface.createFromAsset(getApplicationContext().getAssets(), "Hind-Regular.ttf"));

		pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

		mPager.setAdapter(pagerAdapter);

		// Swiping repeats the tab-click scroll rules, so the highlighted tab stays visible in the
		// strip.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				issueTabView.highlightTab(position);

				if (position > 0)
				{
					if (position == 4 || position == 5 || position == 6)
					{
						mHorizontalSingleLayerScrollView.smoothScrollTo(mHorizontalSingleLayerScrollView.getWidth(), 0);
					} else if (position == 1)
					{
						mHorizontalSingleLayerScrollView.smoothScrollTo(0, 0);
					} else
					{
						HorizontalScrollView hsv = (HorizontalScrollView) ((SingleLayeredIssueTabView) mHorizontalSingleLayerScrollView.getChildAt(0)).getChildAt(0);
						LinearLayout l = ((LinearLayout) hsv.getChildAt(0));
						int tabWidth = l.getChildAt(position).getWidth();

						mHorizontalSingleLayerScrollView.smoothScrollTo(tabWidth, 0);

					}
				} else
				{
					mHorizontalSingleLayerScrollView.smoothScrollTo(0, 0);
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});

		// Closing the wait dialog here ends the loading phase that began in onCreate.
		dismissDialog();
		onClick();

	}

	/**
	 * Keeps mIssueList and mSpecialIssueList in the same order as issues and specialIssue, so that
	 * a position found by indexOf picks the matching Issues object.
	 */
	private void getEditionIds()
	{
		for (int j = 0; j < issues.size(); j++)
		{
			mIssueList.add(issues.get(j).getEditionId());
		}

		// Adding all special Issues
		if (specialIssue != null && specialIssue.size() > 0)
		{
			for (int j = 0; j < specialIssue.size(); j++)
			{
				mSpecialIssueList.add(specialIssue.get(j).getEditionId());
			}
		}

	}

	/**
	 * Passes configuration changes on to each fragment that has been created. The other-magazines
	 * fragment is not included.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if (specialIssueView != null)
		{
			specialIssueView.configChange(newConfig);
		}

		if (purchaseView != null)
		{
			purchaseView.configChange(newConfig);
		}

		if (onMyDeviceFragment != null)
		{
			onMyDeviceFragment.configChange(newConfig);
		}

		if (bookmarksFragment != null)
		{
			bookmarksFragment.configChange(newConfig);
		}

		if (issueDetails != null)
		{
			issueDetails.configChange(newConfig);
		}
	}

	/**
	 * finish() after super makes sure the activity closes even if the default handling does not
	 * finish it.
	 */
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

	/**
	 * Assumes issueDetails already exists, which is the case once page 0 has been created.
	 */
	public void checkForLoadMore()
	{

		issueDetails.checkForLoadMore();

	}

	// Collects the edition ids of free regular and special issues
	private void prepareFreeIssueList()
	{
		// Runs on a new thread per task. A price containing "free" or "Free" marks the issue as
		// free, while "FREE" does not match. The contains check on freeIssueList prevents
		// duplicates when the list is rebuilt.
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				for (int i = 0; i < issues.size(); i++)
				{
					if ((issues.get(i).getEditionPrice().contains("free") || issues.get(i).getEditionPrice().contains("Free")) && !freeIssueList.contains(issues.get(i).getEditionId()))
					{
						freeIssueList.add(issues.get(i).getEditionId());
					}
				}

				if (specialIssue != null && specialIssue.size() > 0)
				{
					for (int j = 0; j < specialIssue.size(); j++)
					{
						if ((specialIssue.get(j).getEditionPrice().contains("free") || specialIssue.get(j).getEditionPrice().contains("Free")) && !freeIssueList.contains(specialIssue.get(j).getEditionId()))
						{
							freeIssueList.add(specialIssue.get(j).getEditionId());
						}
					}
				}
				return null;
			}
		}.executeOnExecutor(new ThreadPerTaskExecutor());
	}

	/**
	 * Maps pager positions to fragments, depending on the special-issue flag. With the flag: 0
	 * issues, 1 special issues, 2 on-device, 3 other magazines, 4 bookmarks. Without it: 0 issues,
	 * 1 on-device, 2 other magazines, 3 bookmarks. Each fragment is cached in an activity field so
	 * broadcasts and results can reach it.
	 */
	private class ViewPagerAdapter extends FragmentPagerAdapter
	{

		public ViewPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{

			Fragment fragment = null;

			// getCount equals the tab count, so position 4 is only requested when five tabs exist.
			if (position == 0)
			{
				fragment = getIssueFragment();
			} else if (position == 1)
			{
				if (magMetaData.get(0).getIsSpecialIssueAvailable().equalsIgnoreCase("1"))
				{
					fragment = getSpecialIssueFragment();
				} else
				{
					fragment = getOnMyDeviceFragment();
				}
			} else if (position == 2)
			{
				if (magMetaData.get(0).getIsSpecialIssueAvailable().equalsIgnoreCase("1"))
				{
					fragment = getOnMyDeviceFragment();
				} else
				{
					fragment = getOtherMagazineFragment();
				}
			} else if (position == 3)
			{
				if (magMetaData.get(0).getIsSpecialIssueAvailable().equalsIgnoreCase("1"))
				{
					fragment = getOtherMagazineFragment();
				} else
				{
					fragment = getBookMarkFragment();
				}
			} else if (position == 4)
			{
				if (magMetaData.get(0).getIsSpecialIssueAvailable().equalsIgnoreCase("1"))
				{
					fragment = getBookMarkFragment();
				} else
				{
					if (magMetaData.get(0).getNewsFeedId().equals(""))
					{

					} else
					{
						fragment = null;
					}
				}
			}

			return fragment;
		}

		private Fragment getIssueFragment()
		{



      // The fragment receives the shared lists and the currency values through its constructor and
      // keeps the same instance for later calls.
      if (issueDetails == null) {
        issueDetails = new IssueDetails(magazine_id, MainActivity.this, db, magMetaData, screenType, issues, downloadingEditionId, currencySymbol, currencyCodes, forexPrice, forexDcr, isLollipop);
      }
        return issueDetails;
		}

		private Fragment getSpecialIssueFragment()
		{

			if (specialIssueView == null)
			{
				specialIssueView = new SpecialIssueView(MainActivity.this, db, specialIssue, magazine_id, downloadingEditionId, currencySymbol, forexPrice, isLollipop);
			}
			return specialIssueView;

		}

		private Fragment getPurchaseFragment()
		{

				if (purchaseView == null)
				{
					purchaseView = new PurchaseView(db, MainActivity.this, magazine_id, issues, specialIssue, downloadingEditionId);
				}
				return purchaseView;

		}

		private Fragment getOtherMagazineFragment()
		{

			if (otherMagazines == null)
			{
				otherMagazines = new OtherMagazines(MainActivity.this, magazine_id, db, screenType, magMetaData.get(0).getMag_Name());
			}

			return otherMagazines;
		}

		private Fragment getBookMarkFragment()
		{
				if (bookmarksFragment == null)
				{
					bookmarksFragment = new BookmarksFragment(MainActivity.this, magazine_id, db, screenType);
				}
				return bookmarksFragment;

		}

		private Fragment getOnMyDeviceFragment()
		{

			if (onMyDeviceFragment == null)
			{
				onMyDeviceFragment = new OnMyDeviceFragment(MainActivity.this, db, screenType, downloadingEditionId, issues, specialIssue);
			}
			return onMyDeviceFragment;

		}

		/**
		 * The tabs array is set in setViewPager before the adapter is attached, so it is non-null
		 * whenever the pager asks for the count.
		 */
		@Override
		public int getCount()
		{
			return tabs.length;
		}
	}

	/**
	 * Online, it fetches metadata for the remote meta version, replaces the local rows and rereads
	 * them. It then reruns the update check when issues are cached, or fetches issues when none
	 * are. On failure the cached pager is shown if metadata and issues exist. Offline, only the
	 * wait dialog is closed.
	 */
	private void getMagazineMetaData()
	{
		if (Utility.isOnline(this)) {
			ApiServices ap = EvrorexService.getCloudFrontServices(this);
			// Needs dynamoDbData to have at least one row, which checkMag stores when online.
			ap.getMagazineMetaData(magazine_id, "android", dynamoDbData.get(0).getMmv(), new Callback<List<MagazineMetaData>>() {
				@Override
				public void success(List<MagazineMetaData> metaDataList, Response response) {
					magMetaData.clear();
					db.insertMagazineMetaData(magazine_id, metaDataList);
					magMetaData = db.getMagMeta(magazine_id);

					// After storing, the local meta version should equal the remote one, so the
					// rerun check moves on to the issue comparison instead of fetching metadata
					// again.
					if (issues != null && issues.size() > 0)
						checkForUpdateAndSetUi();
					else
						getMagIssue("");
				}

				@Override
				public void failure(RetrofitError error) {
					error.printStackTrace();
					// Falls back to cached data only when both metadata and issues are present.
					if (magMetaData != null && magMetaData.size() > 0) {

						if (issues != null && issues.size() > 0)
							setViewPager();
					}

				}
			});

		} else {
			dismissDialog();
		}

	}

	/**
	 * Fetches regular issues page by page. On success it stores the issue version and the page's
	 * rows, rereads and sorts the list, and if the last issue's published value is not yet the
	 * remote first-issue value it calls itself with that value. For example, with getAn_fid "100",
	 * a page ending at "250" triggers getMagIssue("250"), and a page ending at "100" stops the
	 * paging.
	 */
	private void getMagIssue(String firstIssueDate)
	{
		if (Utility.isOnline(this)) {
			ApiServices ap = EvrorexService.getCloudFrontServices(this);
			// The empty first-issue date starts the listing from the beginning, and getMcv
			// supplies the version sent with the request.
			ap.getIssues(magazine_id, firstIssueDate, "", dynamoDbData.get(0).getMcv(), "android", new Callback<IssueVersion>() {
				public void failure(RetrofitError error) {
					error.printStackTrace();
					if (magMetaData != null && magMetaData.size() > 0) {

						if (issues != null && issues.size() > 0)
							setViewPager();
					}


				}

				public void success(IssueVersion issueVersion, Response response) {
					issues.clear();
					// The flag is reset before the delete, so later pages of the same chain do not
					// wipe rows that were just inserted.
					if (hasToDeleteIssueTable) {
						hasToDeleteIssueTable = false;
						db.delete_IssueTable_Updation();
					}
					db.insertissueVersion(magazine_id, issueVersion.getMag_iss_ver());
					db.insertIssueDetails(magazine_id, "1", "0", issueVersion.getEdt_details());
					issues = db.getMagazineIssue(magazine_id, "1", "0", "");

					Collections.sort(issues);
					// Once paging is done, cached special issues are refreshed directly when the
					// flag is set. Otherwise the update check runs again and fetches special
					// issues if none are stored.
					if (issues.get(issues.size() - 1).getEditionPublished().equals(dynamoDbData.get(0).getAn_fid())) {
						if (magMetaData.get(0).getIsSpecialIssueAvailable().equalsIgnoreCase("1") && specialIssue != null && specialIssue.size() > 0)
							getMagSpecialIssue();
						else
							checkForUpdateAndSetUi();
					} else {
						getMagIssue(issues.get(issues.size() - 1).getEditionPublished());
					}
				}

			});
		} else {
			dismissDialog();
		}
	}

	/**
	 * Special issues come in a single request with no paging. They are stored as type '1','1',
	 * reread, and the pager is built. Offline, only the wait dialog is closed.
	 */
	private void getMagSpecialIssue()
	{
		if (Utility.isOnline(this)) {
			ApiServices ap = EvrorexService.getCloudFrontServices(this);
			ap.getSpecialIssues(magazine_id, "", "", dynamoDbData.get(0).getMcv(), "android", new Callback<IssueVersion>() {
				public void failure(RetrofitError error) {
					if (magMetaData != null && magMetaData.size() > 0) {

						if (issues != null && issues.size() > 0)
							setViewPager();
					}

	 }

				public void success(IssueVersion issueVersion, Response response) {
					db.insertIssueDetails(magazine_id, "1", "1", issueVersion.getEdt_details());
					specialIssue = db.getMagazineIssue(magazine_id, "1", "1", "");

					setViewPager();


				}
			});
		} else {
			dismissDialog();
		}
		}

	/**
	 * Both branches replace mBannerList, store the banners and continue with
	 * checkForUpdateAndSetUi. Because the failure callbacks do the same, a banner error never
	 * stops the issue load.
	 */
	private void getBanners() {

		// Publishers and offline devices use the normal service with flag "1". Everyone else uses
		// the cloud-front service with flag "0".
		if (userDetails.getIsPublisher().equals("1") || !Utility.isOnline(this)) {

			ApiServices ap = EvrorexService.getNormalServices(this);
			ap.getBanners(magazine_id, "1", "android", new Callback<List<Banners>>() {
				@Override
				public void success(List<Banners> bannerList, Response response) {
					mBannerList = bannerList;
					db.insert_Banners(bannerList, magazine_id);
					checkForUpdateAndSetUi();
				}
				@Override
				public void failure(RetrofitError error) {
					error.printStackTrace();
					checkForUpdateAndSetUi();
				}
			});


		}else
		{
			ApiServices ap = EvrorexService.getCloudFrontServices(this);
			ap.getBanners(magazine_id, "0", "android", new Callback<List<Banners>>() {
				@Override
				public void success(List<Banners> bannerList, Response response) {
					mBannerList = bannerList;
					db.insert_Banners(bannerList, magazine_id);
					checkForUpdateAndSetUi();
				}
				@Override
				public void failure(RetrofitError error) {
					error.printStackTrace();
					checkForUpdateAndSetUi();
				}
			});
		}

	}
	/************************************* PUSH NOTIFICATIONS IMPLEMENTATION ************************************************/

	private void checkGCM()
	{
		// Checking For Push Notification
		if (checkPlayServices())
		{

			// Registration runs only when Play services are available. A stored id for the current
			// app version is reused, otherwise a new one is requested, and either way the id
			// reaches insertToDynamoDb.
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(context);
			MLog.v("EvrorexIndia Today", regid);

			// getRegistrationId returns "" both when nothing is stored and when the app version
			// has changed, so both cases register again.
			if (regid.isEmpty())
			{
				registerInBackground();
			} else
			{
				insertToDynamoDb(regid);
			}
		}
	}

	/**
	 * Returns true only on SUCCESS. A user-recoverable error shows the Play services dialog
	 * (request 9000) and returns false, and an unsupported device ends the activity.
	 */
	private boolean checkPlayServices()
	{
		boolean result = true;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS)
		{
			result = false;
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
			} else
			{
				MLog.v("Evrorex", "This device is not supported.");
				finish();
			}
		}
		return result;
	}

	/**
	 * Reads the saved id and the versionCode stored with it. For example, an id stored under
	 * versionCode 12 is dropped when the app now reports 13.
	 */
	private String getRegistrationId(Context context)
	{
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty())
		{
			MLog.v("Evrorex", "Registration not found.");
			registrationId = "";
		} else
		{
			MLog.v("Evrorex", "Registration found.");
			// Check if app was updated; if so, it must clear the registration ID
			// since the existing regID is not guaranteed to work with the new
			// app version.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			// version is set only on this path, when a stored id exists, and insertToDynamoDb
			// sends its current value.
			int currentVersion = getAppVersion(context);

			version = currentVersion + "";
			// The Integer.MIN_VALUE default means a missing stored version never matches a real
			// versionCode.
			if (registeredVersion != currentVersion)
			{
				MLog.i("Evrorex", "App version changed.");
				registrationId = "";
			}
		}
		return registrationId;
	}

	/**
	 * Uses a private preferences file named after this class. The context argument is not used for
	 * the lookup.
	 */
	private SharedPreferences getGcmPreferences(Context context)
	{
		return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * gcm.register blocks, so it runs in the background. The id is stored with the current
	 * versionCode before returning, so the next launch can reuse it.
	 */
	private void registerInBackground()
	{
		AsyncTask<Void, Void, String> registerTask = new AsyncTask<Void, Void, String>()
		{

			@Override
			protected String doInBackground(Void... params)
			{
				String reg_Id = "";
				try
				{
					if (gcm == null)
					{
						gcm = GoogleCloudMessaging.getInstance(MainActivity.this);
					}

					// An IOException leaves reg_Id as "", and onPostExecute then skips the
					// database insert.
					reg_Id = gcm.register(SENDER_ID);

					storeRegistrationId(MainActivity.this, reg_Id);
				} catch (IOException e)
				{
				}
				return reg_Id;
			}

			@Override
			protected void onPostExecute(String reg_id)
			{
				// Only a non-empty id updates regid and is sent to the database.
				if (!reg_id.equals(""))
				{
					MLog.v("Evrorex", reg_id);
					regid = reg_id;

					insertToDynamoDb(reg_id);
				}
			}
		};
		registerTask.execute();
	}

	/**
	 * Parameters are passed positionally as magazine id, country, version, registration id, user
	 * id and android id (params[0] to params[5]), plus the subscription flag worked out in the
	 * background. Nothing is sent when offline, and ddb must already exist from checkMag.
	 */
	private void insertToDynamoDb(String regId)
	{
		AsyncTask<String, Void, Void> mInsertTask = new AsyncTask<String, Void, Void>()
		{

			@Override
			protected Void doInBackground(String... params)
			{
				String sub = "0";
				// The subscription check reads the local database, which is why it runs inside
				// doInBackground.
				if (checkForSubscription())
					sub = "1";
				ddb.insertToken(params[0], params[1], params[2], params[3], params[4], params[5], sub);
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				MLog.v("Evrorex", "completed******" + userDetails.getUserID());
			}
		};
		if (Utility.isOnline(this))
		{

			String country = userDetails.getCountry_Code();
			String userId = userDetails.getUserID();

			if (userId == null || userId.equals(""))
				userId = "0";

			// Appending "" turns a null ANDROID_ID into the text "null" instead of passing null.
			String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + "";

			// execute passes the six strings in the order doInBackground reads them.
			mInsertTask.execute(magazine_id, country, version, regId, userId, androidId);
		}
	}

	/**
	 * Logged-out users ("0" or "") are never subscribed. Otherwise every stored subscription range
	 * is tested, but only against issues.get(0), and any parse or index exception is printed,
	 * leaving the result false.
	 */
	private boolean checkForSubscription()
	{
		boolean isSubscribed = false;
		String userId = userDetails.getUserID();
		if (userId.equals("0") || userId.equals(""))
			return false;
		else
		{

			ArrayList<GetSubscriptionDates> subscriptionDates = db.getSubscriptionDates(userDetails.getUuID(), magazine_id);
			if (subscriptionDates.size() > 0)
			{
				// The inner loop runs once, with i always 0, so only the first issue in the list
				// decides the result.
				for (int z = 0; z < subscriptionDates.size(); z++)
				{
					for (int i = 0; i < 1; i++)
					{
						try
						{
							Long editionDate = Long.parseLong(issues.get(i).getEditionPublished());

							int sd_Status = editionDate.compareTo(subscriptionDates.get(z).getStartDate());
							int ed_Status = editionDate.compareTo(subscriptionDates.get(z).getEndDate());

							// Long.compareTo returns -1, 0 or 1 here, so the test is strict. With
							// start 100 and end 200, an issue at 150 counts, but one at 100 or 200
							// does not.
							if (sd_Status == 1 && ed_Status == -1)
							{

								if (i == 0)
								{
									isSubscribed = true;
								}
							}

						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}

		return isSubscribed;
	}

	/**
	 * commit writes synchronously, which is acceptable because the only caller runs on a
	 * background thread.
	 */
	private void storeRegistrationId(Context context, String regId)
	{
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Reads this package's own versionCode. A NameNotFoundException is wrapped in a
	 * RuntimeException.
	 */
	private static int getAppVersion(Context context)
	{
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Handles results from the reader and the purchase flows
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data))
		{
			// The billing helper gets the result first. The branches below still run even when it
			// handled the result, so request 10001 is also recorded with the server.
			super.onActivityResult(requestCode, resultCode, data);
		}


		// The reader result uses request 250, which the gotoReaderScreen methods use, together
		// with result code 150.
		if (requestCode == 250 && resultCode == 150 && data != null)
		{




			// The default of true means a missing isPreview extra counts as a preview, so nothing
			// happens. Publishers are skipped too.
			if(!data.getBooleanExtra("isPreview", true) && !userDetails.getIsPublisher().equals("1"))
			{
				String editionId = data.getStringExtra("editionId");
				int downloadPercentage = 0;
				try
				{
					// A missing or non-numeric "download" extra leaves the progress at 0.
					downloadPercentage = Integer.parseInt(data.getStringExtra("download"));

				} catch (Exception e)
				{
					e.printStackTrace();
				}

				if (onMyDeviceFragment != null)
				{
					onMyDeviceFragment.notifyGrid();
				}

				if (issueDetails != null)
				{
					issueDetails.updateProgress(editionId, downloadPercentage, true);
				}

				if (purchaseView != null)
				{
					purchaseView.updateProgress(editionId, downloadPercentage, true);
				}

				if (specialIssueView != null)
				{
					specialIssueView.updateProgress(editionId, downloadPercentage, true);
				}


				// An unfinished download resumes through startDownload with insertDb true. For
				// example, "45" sets the issue's percentage to "45" and restarts it, while a
				// progress of 0 goes through the server entitlement check again.
				if (downloadPercentage != 100)
				{

					if (mIssueList.contains(editionId))
					{
						int position = mIssueList.indexOf(editionId);
						Issues issue = issues.get(position);

						issue.setDownnloadPercentage(downloadPercentage + "");

						startDownload(issue, true, false);

					} else if (mSpecialIssueList.contains(editionId))
					{
						int position = mSpecialIssueList.indexOf(editionId);
						Issues issue = specialIssue.get(position);

						issue.setDownnloadPercentage(downloadPercentage + "");

						startDownload(issue, true, false);
					}
				}
			}

		}

		else if (requestCode == 120 && resultCode == 101)
		{
			// Request 120 is the web-view payment launched by paymentDialog. A "subscription" of
			// "0" re-syncs single purchases and "1" re-syncs subscriptions.
			String subscription = data.getExtras().getString("subscription");

			if (subscription.equals("0"))
			{
				try
				{
					if (Utility.isOnline(this))
					{
						mProgressDialog.setMessage(getString(R.string.verfying_your_purchase));
						mProgressDialog.setCanceledOnTouchOutside(false);
						mProgressDialog.setIndeterminate(false);
						mProgressDialog.show();

						// The re-sync task dismisses mProgressDialog when it finishes.
						new GetPurchasedMagazines().execute();

					}
					else
					{
						internetToast.show(getResources().getString(R.string.please_check_your_internet));
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				// The analytics event is logged even when the device is offline and nothing was
				// verified.
				FlurryAgent.onStartSession(this, FLURRY_API_KEY);
				new FlurryLogEvent(this).flurrySingleIssuePurchase();
				FlurryAgent.onEndSession(this);

			}
			else if (subscription.equals("1"))
			{
				try
				{
					if (Utility.isOnline(this))
					{

						mProgressDialog.setMessage(getString(R.string.verfying_your_purchase));
						mProgressDialog.setCanceledOnTouchOutside(false);
						mProgressDialog.setIndeterminate(false);
						mProgressDialog.show();

						new GetSubscribedMagazines().execute();

					}
					else
					{
						internetToast.show(getResources().getString(R.string.please_check_your_internet));
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				FlurryAgent.onStartSession(this, FLURRY_API_KEY);
				new FlurryLogEvent(this).flurrySubscription();
				FlurryAgent.onEndSession(this);
			}
		}

		else if (requestCode == 140 && resultCode == 140)
		{
			// Request 140 is the single-issue payment from paymentDialog. The edition id returned
			// in the extras is recorded with the server, and a JSON reply whose "flag" is "1"
			// starts the purchase re-sync.
			final String id = data.getExtras().getString("editionId");

			if (Utility.isOnline(this))
			{
				try
				{

					mProgressDialog.setMessage(getString(R.string.verfying_your_purchase));
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.setIndeterminate(false);
					mProgressDialog.show();
					ApiServices ap = EvrorexService.getNormalServices(this);
					ap.insertPurchase(id,
							userDetails.getUserID(),
							"Play Store",
							 "live",
							new Callback<Response>() {
								@Override
								public void failure(RetrofitError e) {
								}

								@Override
								public void success(Response paymentSuccess, Response response) {
									if (paymentSuccess != null) {
										try {
											String respoenseData = IOUtils.toString(paymentSuccess.getBody().in());
											// The body is read as text and parsed as JSON. Any
											// read or parse error is printed and skips the
											// re-sync.
											if (new JSONObject(respoenseData).getString("flag").equalsIgnoreCase("1")) {
												new GetPurchasedMagazines().execute();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							});
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				FlurryAgent.onStartSession(this, FLURRY_API_KEY);
				new FlurryLogEvent(this).flurrySingleIssuePurchase();
				FlurryAgent.onEndSession(this);
			}
			else
			{
				internetToast.show(getResources().getString(R.string.please_check_your_internet));
			}
		}
		else if (requestCode == 130 && resultCode == 130)
		{
			// Request 130 is the subscription payment. It sends subscriprionDuration and mPriceUSD
			// as set by paymentDialog before launch, plus the payment mode and response saved in
			// shared preferences.
			if (Utility.isOnline(this))
			{
				try
				{
					mProgressDialog.setMessage(getString(R.string.verfying_your_purchase));
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.setIndeterminate(false);
					mProgressDialog.show();
					ApiServices ap = EvrorexService.getNormalServices(this);
					// Arguments go in this order: magazine, duration code, price, payment mode,
					// payment response, user id, store label and the "live" label.
					ap.insertSubscription(
							magazine_id,
							subscriprionDuration,
							mPriceUSD,
							sharePref.getString(PAYMENT_MODE),
							sharePref.getString(PAYPAL_PURCHASE_RESPONSE),userDetails.getUserID(),
							"Play Store",
							 "live",
							new Callback<Response>() {
								@Override
								public void failure(RetrofitError e) {
								}

								@Override
								public void success(Response paymentSuccess, Response response) {
									if (paymentSuccess != null) {
										try {
											String respoenseData = IOUtils.toString(paymentSuccess.getBody().in());
											if (new JSONObject(respoenseData).getString("flag").equalsIgnoreCase("1")) {
												new GetSubscribedMagazines().execute();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							});
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				FlurryAgent.onStartSession(this, FLURRY_API_KEY);
				new FlurryLogEvent(this).flurrySubscription();
				FlurryAgent.onEndSession(this);
			}
			else
			{
				internetToast.show(getResources().getString(R.string.please_check_your_internet));
			}
		}

		else if (requestCode == 10001 && resultCode == RESULT_OK)
		{
			// Request 10001 is the Play billing flow. Its INAPP_PURCHASE_DATA is sent to the
			// server as the payment response.
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

			if (Utility.isOnline(this)) {
				try {

					mProgressDialog.setMessage(getString(R.string.verfying_your_purchase));
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.setIndeterminate(false);
					mProgressDialog.show();

					ApiServices ap = EvrorexService.getNormalServices(this);
					ap.insertSubscription(
							magazine_id,
							subscriprionDuration,
							mPriceUSD,
							sharePref.getString(PAYMENT_MODE),
							purchaseData, userDetails.getUserID(),
							"Play Store",
							"live",
							new Callback<Response>() {
								@Override
								public void failure(RetrofitError e) {
								}

								@Override
								public void success(Response paymentSuccess, Response response) {
									if (paymentSuccess != null) {
										try {
											String respoenseData = IOUtils.toString(paymentSuccess.getBody().in());
											// Flag "1" re-syncs subscriptions, which closes the
											// progress dialog when done. Flag "0" closes the
											// progress dialog here, because no re-sync will run.
											if (new JSONObject(respoenseData).getString("flag").equalsIgnoreCase("1")) {
												new GetSubscribedMagazines().execute();
											} else if (new JSONObject(respoenseData).getString("flag").equalsIgnoreCase("0") && mProgressDialog != null && mProgressDialog.isShowing())
											{
												mProgressDialog.dismiss();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							});
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				FlurryAgent.onStartSession(this, FLURRY_API_KEY);
				new FlurryLogEvent(this).flurrySubscription();
				FlurryAgent.onEndSession(this);
			}
			else
			{
				internetToast.show(getResources().getString(R.string.please_check_your_internet));
			}

		} else if (resultCode == 104)
		{
			// Result code 104 redraws bookmarks whatever the request code was, and
			// bookmarksFragment must already exist.
			bookmarksFragment.drawBookmarks();
		}
	}

	/**
	 * Pairs with registration in onResume. Unregistering a receiver that is not registered throws
	 * IllegalArgumentException, so the two calls must stay balanced.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterReceiver(mReceiver);
		Log.v("Evrorex", "onPause is called");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Log.v("Evrorex", "OnStop is called");
	}

	/**
	 * Registering here means download broadcasts update the fragments only while the activity is
	 * in the foreground.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		registerReceiver(mReceiver, filter);

	}

	/**
	 * Detects a login or logout that happened in another screen by comparing the stored user id
	 * with the cached one. Only then does it reload the user and refresh entitlements and
	 * fragments.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (db.getUserDetails().getUserID() != null && !userDetails.getUserID().equals(db.getUserDetails().getUserID()))
		{
			userDetails = db.getUserDetails();
			// An empty user id means logged out, so all entitlement lists are cleared and the
			// issue fragment is told.
			if (userDetails.getUserID().equals(""))
			{
				if (issueDetails != null)
				{
					issueDetails.onLogout(userDetails);
				}

				// Clearing these means startDownload refuses paid issues until a new
				// getPurchaseList fills them again.
				purchasedIssue.clear();
				subscribedArrayList.clear();
				subscriptionDates.clear();
			} else
			{

				if (!userDetails.getIsPublisher().equals("1"))
				{
					if (issueDetails != null)
					{
						issueDetails.refreshUiForpurchase();
					}

					getPurchaseList();
				}

			}

			if (purchaseView != null)
			{
				purchaseView.updatePurchase();
			}

			if (bookmarksFragment != null)
			{
				bookmarksFragment.checkLogin();
			}

			if (specialIssueView != null)
			{
				specialIssueView.notifyGridForUpdate();
			}
		}
	}

	/**
	 * Holds the subscription ranges loaded by getPurchaseList. onRestart also clears it on logout.
	 */
	private ArrayList<GetSubscriptionDates> subscriptionDates = new ArrayList<GetSubscriptionDates>();

	/**
	 * The lists are cleared at once, and for logged-in users they are refilled on a new thread.
	 * That thread loads purchased ids and subscription ranges, then adds each regular issue whose
	 * published value lies strictly inside any range. With a range of 100 to 200 and issues at 150
	 * and 200, only the issue at 150 is added.
	 */
	private void getPurchaseList()
	{

		purchasedIssue.clear();
		subscribedArrayList.clear();
		subscriptionDates.clear();

		// "" and "0" both count as logged out, leaving the lists empty.
		if (!userDetails.getUserID().equals("") && userDetails.getUserID() != null && !userDetails.getUserID().equals("0"))
		{
			new AsyncTask<Void, Void, Void>()
			{
				@Override
				protected Void doInBackground(Void... params)
				{
					purchasedIssue = db.getPurchasedIssue(userDetails.getUuID(), magazine_id);
					subscriptionDates = db.getSubscriptionDates(userDetails.getUuID(), magazine_id);

					if (subscriptionDates.size() > 0)
					{
						subscribedArrayList.clear();

						for (int z = 0; z < subscriptionDates.size(); z++)
						{
							for (int i = 0; i < issues.size(); i++)
							{
								try
								{
									Long editionDate = Long.parseLong(issues.get(i).getEditionPublished());

									int sd_Status = editionDate.compareTo(subscriptionDates.get(z).getStartDate());
									int ed_Status = editionDate.compareTo(subscriptionDates.get(z).getEndDate());

									// The bounds are strict, matching checkForSubscription.
									if (sd_Status == 1 && ed_Status == -1)
									{
										subscribedArrayList.add(issues.get(i).getEditionId());
									}

								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					}
					return null;
				}
			}.executeOnExecutor(new ThreadPerTaskExecutor());
		}
	}

	/**
	 * The isShowing check stops repeated calls from stacking, and an exception (for example, a
	 * window that is gone) is only printed.
	 */
	public void showDialog() {
		try {

			if (mDialog != null && !mDialog.isShowing()) {
				mDialog.setMessage(getString(R.string.please_wait));
				mDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Safe to call when the dialog is not showing, because the isShowing check makes it do
	 * nothing.
	 */
	public void dismissDialog() {
		try {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the views once and reuses them, so the max height (75% of the screenHeight passed
	 * in) is set only on the first call. For example, 1600 gives 1200.
	 */
	public void displayDescription(String magazinetitle, String magDescription, String issueTitle, String issueDescription, int screenHeight) {
		if (mMagDescriptionScrollView == null) {
			mMagDescriptionScrollView = (AdjustSizeScroll) mIssueDescriptionDialog.findViewById(R.id.mag_description_scroll_view);
			mMagDescriptionScrollView.setVerticalScrollBarEnabled(false);
			mMagDescriptionScrollView.setHorizontalScrollBarEnabled(false);
			// Values after the first call are ignored, because this block runs only while the
			// scroll view is null.
			mMagDescriptionScrollView.setMaxHeight((int) (screenHeight * .75));
		}

		if (mMag == null)
			mMag = (EvrorexTextViewFlamaSemicondensedLight) mIssueDescriptionDialog.findViewById(R.id.mag_description_value);

		mMagDescriptionScrollView.scrollTo(0, 0);

		// The text is built as HTML: the title in bold, two breaks, then the magazine description,
		// then the issue block only when the issue description is non-empty.
		String toDisplay = "<b>" + magazinetitle + "</b> <br /> <br />";

		toDisplay = toDisplay + magDescription;

		if (!issueDescription.equalsIgnoreCase("")) {

			toDisplay = toDisplay + "<br /> <br /> <b>" + issueTitle + "</b> <br /> <br />" + issueDescription;

		}

		mMag.setText(Html.fromHtml(toDisplay));

		if (mDummyBtnLayout == null) {
			mDummyBtnLayout = (LinearLayout) mIssueDescriptionDialog.findViewById(R.id.dummyBtnLayout);
			mDummyBtnLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					mIssueDescriptionDialog.dismiss();

				}
			});

		}
		mIssueDescriptionDialog.show();
	}

	/**
	 * A free issue opened by a logged-out user goes to login, while paid issues open the reader
	 * directly. freeIssueList is filled asynchronously by prepareFreeIssueList, so an issue may
	 * not be recognised as free until that task ends.
	 */
	@SuppressLint("NewApi")
	public void gotoReaderScreen(final String issueId, final View v) {
		boolean isFree = false;
		if (freeIssueList.contains(issueId))
			isFree = true;

		if (isFree && (userDetails.getUserID() == null || userDetails.getUserID().equals("") || userDetails.getUserID().equals("0"))) {

			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);

		} else

		{
			// An ongoing download of the issue is cancelled before the reader opens.
			if (downloadingEditionId.contains(issueId)) {
				deleteDownload(issueId);
			}
			// Request code 250 sends the reader's progress result to the first branch of
			// onActivityResult.
			Intent readerintent = new Intent(this, MuPDFActivity.class);

			readerintent.putExtra("magazineName", magMetaData.get(0).getMag_Name());
			readerintent.putExtra("magazineId", magazine_id);
			readerintent.putExtra("editionId", issueId);
			readerintent.putExtra("FeedId", magMetaData.get(0).getNewsFeedId());
			readerintent.setAction(Intent.ACTION_VIEW);

			readerintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Bundle scaleBundle = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight()).toBundle();
				startActivityForResult(readerintent, 250, scaleBundle);

			} else
				startActivityForResult(readerintent, 250);
		}

	}

	/**
	 * Same as the view overload, except the caller decides whether the issue is free and there is
	 * no launch animation.
	 */
	public void gotoReaderScreen(String issueId, boolean isFree) {

		if (isFree && (userDetails.getUserID() == null || userDetails.getUserID().equals("") || userDetails.getUserID().equals("0"))) {
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
		} else

		{
			if (downloadingEditionId.contains(issueId)) {
				deleteDownload(issueId);
			}
			Intent readerintent = new Intent(this, MuPDFActivity.class);

			readerintent.putExtra("magazineName", magMetaData.get(0).getMag_Name());
			readerintent.putExtra("magazineId", magazine_id);
			readerintent.putExtra("editionId", issueId);
			readerintent.putExtra("FeedId", magMetaData.get(0).getNewsFeedId());
			readerintent.setAction(Intent.ACTION_VIEW);

			readerintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(readerintent, 250);
		}
	}

	/**
	 * Adds "bookmark" and the page number so the reader can open at that page, and uses a custom
	 * transition.
	 */
	public void gotoReaderScreen(String issueId, boolean isFree, String pgNo) {

		if (isFree && (userDetails.getUserID() == null || userDetails.getUserID().equals("") || userDetails.getUserID().equals("0"))) {
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
		} else

		{
			if (downloadingEditionId.contains(issueId)) {
				deleteDownload(issueId);
			}
			Intent readerintent = new Intent(this, MuPDFActivity.class);

			readerintent.putExtra("magazineName", magMetaData.get(0).getMag_Name());
			readerintent.putExtra("magazineId", magazine_id);
			readerintent.putExtra("editionId", issueId);
			readerintent.putExtra("FeedId", magMetaData.get(0).getNewsFeedId());
			readerintent.putExtra("user_selected", "bookmark");
			readerintent.putExtra("page", pgNo);
			readerintent.setAction(Intent.ACTION_VIEW);

			readerintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(readerintent, 250);
			overridePendingTransition(R.anim.push_left_in, R.anim.abc_slide_out_bottom);

		}
	}

	/**
	 * Requires a logged-in user and a connection. Finished issues ("100") are ignored and
	 * unentitled issues get a toast. A fresh download ("0") goes through the server entitlement
	 * check, and a partial one restarts the service directly unless its SEI record is missing.
	 */
	protected void startDownload(Issues issue, boolean insertDb, boolean fromSpecial) {
		if (userDetails.getUserID() != null && !userDetails.getUserID().equals("") && !userDetails.getUserID().equals("0")) {

			if (!Utility.isOnline(this)) {
				internetToast.show(getResources().getString(R.string.please_check_your_internet));
			} else {
				// The download percentage is compared as a string, so only exactly "100" counts as
				// finished.
				if (!issue.getDownloadPercentage().equals("100")) {
					if (purchasedIssue.contains(issue.getEditionId()) || subscribedArrayList.contains(issue.getEditionId()) || freeIssueList.contains(issue.getEditionId())) {
						String downloadType = "-1";

						// The type code follows this precedence: purchased gives "4", then
						// subscribed "3", then free "5". An issue that is both purchased and free
						// is sent as "4".
						if (purchasedIssue.contains(issue.getEditionId()))
							downloadType = "4";

						else if (subscribedArrayList.contains(issue.getEditionId()))
							downloadType = "3";

						else if (freeIssueList.contains(issue.getEditionId()))
							downloadType = "5";

						if (issue.getDownloadPercentage().equals("0")) {
							showDialog();
							soapParseDownloadStarted(userDetails.getUserID(), issue.getEditionId(), androidID, downloadType, "", issue.getFormats().get(0).getIs_sei(), insertDb, issue, fromSpecial);
						} else {
							// For example, a non-SEI issue at "37" restarts the service at once,
							// while an SEI issue without a stored SEI record first fetches one
							// from the server.
							if (issue.getFormats().get(0).getIs_sei().equalsIgnoreCase("1")) {
								if (!db.checkIfseiExist(issue.getEditionId())) {
									showDialog();
									soapParseDownloadStarted(userDetails.getUserID(), issue.getEditionId(), androidID, downloadType, "", issue.getFormats().get(0).getIs_sei(), insertDb, issue, fromSpecial);
								} else {
									startDownloadService(issue, insertDb, fromSpecial);
								}
							} else {
								startDownloadService(issue, insertDb, fromSpecial);
							}
						}
					} else {
					internetToast.show(getResources().getString(R.string.buy_to_read_full_page));
					}
				}
			}
		} else {
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Builds the DownloadService intent from the issue's first format. It starts the service, and
	 * when insertDb is true it records an on-device row.
	 */
	private void startDownloadService(Issues issue, boolean insertDb, boolean fromSpecial) {

		String bucketname="";
		String pdfPath = issue.getFormats().get(0).getPath();
		String editionId = issue.getEditionId();

		Intent downloadIntent = new Intent(this, DownloadService.class);
		downloadIntent.setAction("com.talvarex.evrorex.IDownloadService");
		downloadIntent.putExtra("type", 6);

		// The download URL comes from the stored path and the edition id via Security.getD, and
		// the bucket name below is derived the same way.
		String decryptedURL = Security.getD(pdfPath, editionId);

		if (issue.getFormats().get(0).getIs_sei().equalsIgnoreCase("1"))
		{

			// Without an SEI record the method returns silently, so nothing starts.
			if (!db.checkIfseiExist(editionId))
				return;
			ArrayList<GetMagazineSeiSample> getSei = db.getMagazineSei(editionId);
			String seiFilePath = getSei.get(0).getFp();
			decryptedURL = decryptedURL + "/" + seiFilePath;
		}

		// Formats whose issthree is not "1" get their URL re-encoded: the multi-argument URI
		// constructor quotes illegal characters, so a path "a b.pdf" becomes "a%20b.pdf". If
		// parsing fails, the original string is used.
		if(!issue.getFormats().get(0).getIssthree().equalsIgnoreCase("1")) {

			try {
				URL url = new URL(decryptedURL);
				// Formats flagged issthree "1" skip this encoding and send a bucket name instead.
				decryptedURL = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef()).toURL().toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			bucketname=Security.getD(issue.getFormats().get(0).getBucketname(),editionId);
		}
		try

		{

			downloadIntent.putExtra("url", decryptedURL);
			// Comma-joined as editionId,magazineId,1,formatType. The receiver splits this same
			// value on commas and uses field 0 as the edition id.
			downloadIntent.putExtra("zero_pdf_position", editionId + "," + magazine_id + ",1," + issue.getFormats().get(0).getFormat_type());
			downloadIntent.putExtra("is_special_issue", false);
			downloadIntent.putExtra("bulk_download", true);
			downloadIntent.putExtra("edition_title", magMetaData.get(0).getMag_Name() + "_" + issue.getEditionName());
			// This path must match the folder deleteFilesLocal removes.
			downloadIntent.putExtra("fileRoot", EvrorexApp.ROOT_DIRECTORY + "/Evrorex/" + magazine_id + "/" + magazine_id + "/" + editionId);
			downloadIntent.putExtra("pageCount", issue.getFormats().get(0).getNumber_pages());
			downloadIntent.putExtra("bucket_name", bucketname);
			startService(downloadIntent);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// The read date uses the dd-MMM-yyyy format from onCreate, next to the current epoch
		// milliseconds.
		if (insertDb)
		{
			readDateTime = readSDF.format(new Date());

			db.insertOnMyDev(magazine_id,
					issue.getEditionId(),
					"1",
					readDateTime,
					issue.getEditionName(),
					magMetaData.get(0).getMag_Name(), 
					issue.getFormats().get(0).getFormat_type(),
					System.currentTimeMillis()+"",
					"", "1");

			if (fromSpecial)
			{
				if (onMyDeviceFragment != null)
				{
					onMyDeviceFragment.notifyGrid();
				}
			}

		}
	}

  /**
   * Finds the download by the same index in the two downloading lists and asks the service to
   * cancel it (type 4). An empty stored URL sends nothing. The service's cancel broadcast then
   * reaches receiver case 4.
   */
  public void deleteDownload(String editionId) {
    if (downloadingEditionId.contains(editionId)) {
      int tempPosition = downloadingEditionId.indexOf(editionId);
      // Assumes downloadingArrayList and downloadingEditionId are index-aligned, as they are after
      // each rebuild.
      DownloadingList downloadingList = downloadingArrayList.get(tempPosition);
			String url = downloadingList.getUrl();
			
				if (!url.equals(""))
				{

					Intent downloadIntent = new Intent(this, DownloadService.class);
					downloadIntent.setAction("com.talvarex.evrorex.IDownloadService");
					downloadIntent.putExtra("type", 4);
					downloadIntent.putExtra("url", url);
					downloadIntent.putExtra("bulk_download", true);
					startService(downloadIntent);

				}
			}
		}



	/**
	 * Asks the server whether the user may download the issue. A result of "0" or "-1" shows the
	 * buy message. A result of "1" stores the SEI file path and password when isSei is "1", then
	 * starts the service; failure shows the connection message.
	 */
	private void soapParseDownloadStarted(String user_id, final String issue_id, String udid, String downloadType, String library_id, final String isSei, final boolean insertDb, final Issues issue, final boolean fromSpecial) {

		ApiServices ap = EvrorexService.getNormalServices(MainActivity.this);
		ap.getIsUserPurchased("1", user_id, magazine_id, issue_id, library_id, "0", udid, "android", "android", downloadType, "", new Callback<List<IsIssuePurchased>>() {

			@Override
			public void success(List<IsIssuePurchased> purchased, Response arg1) {
				// Reads only the first element of the response list.
				if (purchased.get(0).getResult().equals("0") || purchased.get(0).getResult().equals("-1"))
				{

					dismissDialog();
					internetToast.show(getResources().getString(R.string.buy_to_read_full_page));


				} else if (purchased.get(0).getResult().equals("1"))
				{



					// The path and password are each passed through Security.getE with the issue
					// id and their own key string before being stored.
					if (isSei.equals("1")) {
						String seiFilePath = Security.getE(purchased.get(0).getFp(), issue_id, "YOUR_SEI_PATH_KEY");
						String seiPassword = Security.getE(purchased.get(0).getPw(), issue_id, "YOUR_SEI_PASSWORD_KEY");
						db.insertMagazineSei(issue_id, seiFilePath, seiPassword);
					}
					startDownloadService(issue, insertDb, fromSpecial);
					dismissDialog();
				}
			}

			@Override
			public void failure(RetrofitError arg0) {
				{
					dismissDialog();
					internetToast.show(getResources().getString(R.string.please_check_your_internet));

				}

			}
		});
	}

	/**
	 * Asks for confirmation first. An issue still downloading is cancelled and the flag set, so
	 * receiver case 4 finishes the delete; otherwise files are deleted at once.
	 */
	public void deleteFiles(final String editionId, final boolean fromOnMyDevice)
	{

		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setTitle("Warning!!");
		builder1.setMessage(R.string.confirmarchive);
		builder1.setCancelable(true);
		builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The flag carries the delete across the asynchronous cancel: when case 4 arrives,
				// it calls deleteFilesLocal(editionId, true).
				if (downloadingEditionId.contains(editionId)) {
					showDialog();
					hasToExecuteDeleteTask = true;
					deleteDownload(editionId);
				} else {
					deleteFilesLocal(editionId, fromOnMyDevice);
				}

			}
		});

		builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}

		}).show();

	}

	/**
	 * Deletes the issue folder on a background thread. Only when fromOnMyDevice is true does it
	 * remove the on-device row, reset the stored percentage to "0" and notify the fragments.
	 */
	private void deleteFilesLocal(final String editionId, final boolean fromOnMyDevice) {

		// Matches the fileRoot that startDownloadService passes to the service.
		final File f = new File(EvrorexApp.ROOT_DIRECTORY + "/Evrorex/" + magazine_id + "/" + magazine_id + "/" + editionId);

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showDialog();
			}

			@Override
			protected Void doInBackground(Void... params) {
				confirmdelete(f);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				dismissDialog();

				// When fromOnMyDevice is false, the files are deleted but the database and
				// fragments are left as they were.
				if (fromOnMyDevice) {
					db.removeOnMyDevRow(editionId);
					db.updateIsuuePercentage(magazine_id,

							editionId,

							"1",

							"0",

							"0");

					if (purchaseView != null) {
						purchaseView.fileDeletedNotification(editionId);
					}

					if (issueDetails != null) {
						issueDetails.fileDeletedNotification(editionId);

					}

					if (specialIssueView != null) {
						specialIssueView.fileDeletedNotification(editionId);
					}

					if (onMyDeviceFragment != null) {
						onMyDeviceFragment.notifyGrid();
					}
				}

			}
		}.executeOnExecutor(new ThreadPerTaskExecutor());

	}

	/**
	 * The new name appends epoch milliseconds to the path, so folder ".../987" at 1700000000000
	 * becomes ".../9871700000000".
	 */
	private void confirmdelete(File f) {
		/*
		 * Renames the folder of this edition to a temporary name, then
		 * deletes the renamed folder.
		 */
		File to = new File(f.getAbsolutePath() + System.currentTimeMillis());
		// The return value of renameTo is not checked.
		f.renameTo(to);
		deleteFolder(to);

	}

	/**
	 * Deletes depth-first: children first, then the folder itself. When listFiles returns null it
	 * returns early and leaves that folder in place.
	 */
	private void deleteFolder(File f)
	{
		if (f.exists())
		{
			File[] files = f.listFiles();
			// listFiles returns null for a path that is not a readable directory.
			if (files == null)
			{
				return;
			}
			for (int i = 0; i < files.length; i++)
			{
				if (files[i].isDirectory())
				{
					deleteFolder(files[i]);
				} else
				{
					files[i].delete();
				}
			}
		}
		f.delete();
	}

	/**
	 * Builds the payment-mode dialog once at a time. It sizes the dialog to the screen, shows or
	 * hides options depending on subscription, and maps the duration label to a code. The OK
	 * handler saves the price fields and launches the chosen payment screen with the request code
	 * that onActivityResult handles.
	 */
	public void paymentDialog(final String USDPrice, final String subscription, final int issueID, final String issueTitle, final String issuePrice, final String tierPrice, final String subDuration,
			String subPriceRident, final String goldType)
	{
		// Ignores repeat calls while a dialog is open.
		if (paymentDialogClicked)
		{
			paymentDialogClicked = false;
			paymentDialog = new Dialog(this);
			paymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			paymentDialog.setContentView(R.layout.paymentdialog);
			displayMetrics = getResources().getDisplayMetrics();
			screenWidth = displayMetrics.widthPixels;

			screenOrientation = getResources().getConfiguration().orientation;

			// Landscape uses half the screen width and portrait uses three quarters, so 1080 px
			// gives 810.
			if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				paymentDialog.getWindow().setLayout(screenWidth / 2, WindowManager.LayoutParams.WRAP_CONTENT);
			} else
				paymentDialog.getWindow().setLayout(screenWidth - screenWidth / 4, WindowManager.LayoutParams.WRAP_CONTENT);

			final RadioGroup radioGroup = (RadioGroup) paymentDialog.findViewById(R.id.radioPay);
			ImageView ok = (ImageView) paymentDialog.findViewById(R.id.payconfirm);
			Button cancel = (Button) paymentDialog.findViewById(R.id.paycancel);

			final RadioButton google = (RadioButton) paymentDialog.findViewById(R.id.radioGoogle);
			final RadioButton paypal = (RadioButton) paymentDialog.findViewById(R.id.radioPaypal);
			final RadioButton brainTree = (RadioButton) paymentDialog.findViewById(R.id.radioBrainTree);

			TextView paypaltxt = (TextView) paymentDialog.findViewById(R.id.paypaltxt);
			TextView googletxt = (TextView) paymentDialog.findViewById(R.id.googletxt);

			// "1" reveals the Play billing option, and "2" hides that option and the other listed
			// one, leaving only the remaining mode.
			if (subscription == "1")
			{
				google.setVisibility(View.VISIBLE);
				googletxt.setVisibility(View.VISIBLE);
			}

			if (subscription == "2")
			{
				paypal.setVisibility(View.GONE);
				paypaltxt.setVisibility(View.GONE);
				google.setVisibility(View.GONE);
				googletxt.setVisibility(View.GONE);
			}

			// Duration labels map to codes: one year gives "6", six months "5", three months "4"
			// and one month "2". An unknown label keeps the previous code.
			if (subDuration.equals(getResources().getString(R.string.one_year) + ""))
			{
				subscriprionDuration = "6";
			} else if (subDuration.equals(getResources().getString(R.string.six_months) + ""))
			{
				subscriprionDuration = "5";
			} else if (subDuration.equals(getResources().getString(R.string.three_months) + ""))
			{
				subscriprionDuration = "4";
			} else if (subDuration.equals(getResources().getString(R.string.one_month) + ""))
			{
				subscriprionDuration = "2";
			} else if (subDuration.equals(getResources().getString(R.string.one_month) + ""))
			{
				subscriprionDuration = "2";
			}

			ok.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					// The user row is reread so the payment screen receives the current user id.
					int selectedId = radioGroup.getCheckedRadioButtonId();
					UserDetails user = db.getUserDetails();
					// This mode opens the web view with request 120. The price is the second
					// space-separated token of issuePrice, multiplied by forexDcr and rounded to
					// two decimals.
					if (selectedId == brainTree.getId())
					{

						sharePref.putString(PAYMENT_MODE, "Brain Tree");

						if (subscription == "0")
						{
							mPriceinUSD = USDPrice;
							mSubscriptionType = subscription;
							EDITION_PRICE = issuePrice;
							edition_name = issueTitle;
							// issuePrice must contain a space with a number after it, otherwise
							// indexing or parsing throws.
							String priceid = issuePrice.split(" ")[1].trim();

							// For example, 5.00 times a dcr of 0.8 gives 4.0, and
							// Math.round(400.0)/100.0 turns that into "4.0".
							float forexRate = Float.parseFloat(priceid) * Float.parseFloat(forexDcr);

							String singleIssueRate = String.valueOf(Math.round(forexRate * 100.0) / 100.0);

							Intent intent = new Intent(MainActivity.this, WebViewActivity.class);

							intent.putExtra("userId", user.getUserID());
							intent.putExtra("magId", magazine_id);
							intent.putExtra("issueId", "" + issueID);
							intent.putExtra("subscDuration", "");
							intent.putExtra("editionPrice", "USD " + singleIssueRate);
							intent.putExtra("subscription", "0");
							intent.putExtra("itemId", "1");
							intent.putExtra("isGarvalix", "1");
							intent.putExtra("priceIdentifier", "");
							intent.putExtra("countryCode", "");
							// Request 120 returns to the branch that re-syncs by the
							// "subscription" extra.
							startActivityForResult(intent, 120);
							if (paymentDialog != null && paymentDialog.isShowing())
								paymentDialog.dismiss();
						} else if (subscription == "1")
						{

							mPriceinUSD = USDPrice;
							mSubscriptionType = subscription;
							EDITION_PRICE = issuePrice;
							edition_name = magazine_id;
							String priceid = issuePrice.split(" ")[1].trim();

							float forexRate = Float.parseFloat(priceid) * Float.parseFloat(forexDcr);

							String subRate = String.valueOf(Math.round(forexRate * 100.0) / 100.0);
							Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
							intent.putExtra("userId", user.getUserID());
							intent.putExtra("magId", magazine_id);
							intent.putExtra("issueId", "");
							intent.putExtra("subscDuration", "" + subscriprionDuration);
							intent.putExtra("editionPrice", "USD " + subRate);
							intent.putExtra("subscription", "1");
							intent.putExtra("itemId", "1");
							intent.putExtra("isGarvalix", "1");
							intent.putExtra("priceIdentifier", "");
							intent.putExtra("countryCode", "");
							startActivityForResult(intent, 120);
							if (paymentDialog != null && paymentDialog.isShowing())
								paymentDialog.dismiss();

						}

					} else if (selectedId == paypal.getId())
					{	

						sharePref.putString(PAYMENT_MODE, "PAYPAL");
						if (subscription == "0")
						{
							mPriceinUSD = USDPrice;
							mSubscriptionType = subscription;
							EDITION_PRICE = issuePrice;
							edition_name = issueTitle;
							PURCHASE_ISSUEID = Integer.toString(issueID);
							PURCHASE_ISSUEPRICE = issuePrice;
							String[] issuPrice = issuePrice.split(" ");
							String issueSign = issuPrice[0].trim();
							String issueRate = issuPrice[1].trim();

							MLog.v("issueRate", issueRate + "");

							// A price sign containing this literal is passed on unchanged with the
							// "EUR " prefix. Any other sign is converted with forexDcr and sent as
							// "USD ".
							if (issueSign.contains("\u00e2\u201a\u00ac")) {
								editionPrice = issueRate;
								MLog.v("issuePricepayment", issuePrice + "");

							} else {

								float forexRate = Float.parseFloat(issueRate) * Float.parseFloat(forexDcr);

								editionPrice = String.valueOf(Math.round(forexRate * 100.0) / 100.0);

							}

							// Stored so the recording in onActivityResult can send the price that
							// was charged.
							mPriceUSD = editionPrice;

							String magname = magMetaData.get(0).getMag_Name() + ", " + issueTitle;

							Intent intent = new Intent(MainActivity.this, PaypalPurchaseActivity.class);

							if (issueSign.contains("\u00e2\u201a\u00ac")) {
								intent.putExtra("editionPrice", "EUR " + editionPrice);

							} else {
								intent.putExtra("editionPrice", "USD " + editionPrice);
							}
							intent.putExtra("magname", magname + "");
							intent.putExtra("subscIssueId", "0");
							intent.putExtra("edition_id", issueID + "");
							intent.putExtra("setResult", "140");
							if (paymentDialog != null && paymentDialog.isShowing())
								paymentDialog.dismiss();

							// Request 140 is the single-issue recording branch of
							// onActivityResult.
							startActivityForResult(intent, 140);

						} else if (subscription == "1")
						{

							mPriceinUSD = USDPrice;
							mSubscriptionType = subscription;
							EDITION_PRICE = issuePrice;
							edition_name = magazine_id;
							PURCHASE_ISSUEPRICE = issuePrice;
							String[] issuPrice = issuePrice.split(" ");
							String issueSign = issuPrice[0].trim();
							String issueRate = issuPrice[1].trim();

							MLog.v("issueRatesub", issueRate + "");

							if (issueSign.contains("\u00e2\u201a\u00ac"))
							{
								editionPrice = issueRate;

							} else
							{

								float forexRate = Float.parseFloat(issueRate) * Float.parseFloat(forexDcr);

								editionPrice = String.valueOf(Math.round(forexRate * 100.0) / 100.0);

							}

							mPriceUSD = editionPrice;

							Intent intent = new Intent(MainActivity.this, PaypalPurchaseActivity.class);

							if (issueSign.contains("\u00e2\u201a\u00ac")) {
								intent.putExtra("editionPrice", "EUR " + editionPrice);

							} else {
								intent.putExtra("editionPrice", "USD " + editionPrice);
							}
							intent.putExtra("magname", magMetaData.get(0).getMag_Name() + ", " + subDuration + " Subscription" + "");
							// Uses the first cached issue's edition id, so issues must not be
							// empty.
							intent.putExtra("subscIssueId", issues.get(0).getEditionId() + "");
							intent.putExtra("edition_id", "");
							intent.putExtra("setResult", "130");

							subscrPrice = PURCHASE_ISSUEPRICE;
							if (paymentDialog != null && paymentDialog.isShowing())
								paymentDialog.dismiss();

							// Request 130 is the subscription recording branch of
							// onActivityResult.
							startActivityForResult(intent, 130);

						}
					} else if (selectedId == google.getId())
					{
						sharePref.putString(PAYMENT_MODE, "Google InApp");
						PURCHASE_ISSUEPRICE = issuePrice;

						// Play billing is used only for subscriptions, so selecting it for a
						// single issue does nothing.
						if (subscription == "1")
						{
							mPriceinUSD = USDPrice;
							// Keeps the whole-number part and appends ".99": "4.49" gives "4.99",
							// and "5", which has no dot, gives "5.99".
							String[] price = mPriceinUSD.split("\\.");
							mPriceUSD = price[0] + "." + "99";
							mSubscriptionType = subscription;
							EDITION_PRICE = issuePrice;
							edition_name = magazine_id;
							subscrPrice = PURCHASE_ISSUEPRICE;

							ITEM_SKU = tierPrice;

							// The SKU comes from tierPrice, and request 10001 brings the result
							// back to onActivityResult and mPurchaseFinishedListener.
							mHelper.launchPurchaseFlow(MainActivity.this, ITEM_SKU, 10001, mPurchaseFinishedListener, "mypurchasetoken");

							if (paymentDialog != null && paymentDialog.isShowing())
								paymentDialog.dismiss();

						}
					}
				}
			});
			cancel.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					// Resetting the flag here and in the dismiss listener lets the next call build
					// a new dialog.
					paymentDialogClicked = true;
					if (paymentDialog != null && paymentDialog.isShowing())
						paymentDialog.dismiss();
				}
			});

			// Covers every way the dialog closes, including the dismiss calls in the OK handler.
			paymentDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{

				@Override
				public void onDismiss(DialogInterface dialogInterface)
				{
					paymentDialogClicked = true;
				}

			});
			paymentDialog.show();
		}
	}

	/**
	 * Creates the billing helper with the public key from Values and starts setup. The setup
	 * result is not acted on in either branch.
	 */
	private void googleInApp()
	{
		String base64EncodedPublicKey = valuesObj.jGetEncodedKey();

		mHelper = new IabHelper(MainActivity.this, base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				if (result.isSuccess())
				{

				} else
				{

				}
			}
		});

	}

	/**
	 * The helper is released before super.onDestroy and the field is set to null so it is not used
	 * again.
	 */
	@Override
	public void onDestroy() {
		disposeBillingHelper();
		super.onDestroy();
	}

	private void disposeBillingHelper() {
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}


	
	/**
	 * Adds UI updates on top of DownloadReceiver: super.onReceive runs first, then the intent is
	 * sent to the fragments.
	 */
	private class MyReceiver extends DownloadReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			super.onReceive(context, intent);
			handleIntent(intent);
		}

		/*
		 * Handles the intent received by BroadcastReceiver
		 */
		protected void handleIntent(Intent intent)
		{
			// Accepts only the custom action. It takes the edition id from the first comma field
			// of zero_pdf_position (for example, "987,3542,1,pdf" gives "987") and acts on type 0
			// for progress, 1 for complete, 4 for cancelled and 6 for started.
			int type;

			if (intent != null && intent.getAction().equals("com.talvarex.evrorex"))
			{
				type = intent.getIntExtra("type", -1);

				String editionId = "";
				try
				{
					// A missing extra throws a NullPointerException, caught by the general
					// handler, so the edition id stays "" and nothing is updated.
					String tempStr = intent.getStringExtra("zero_pdf_position");
					if (!tempStr.equalsIgnoreCase(""))
					{
						editionId = tempStr.split(",")[0];
					}
				} catch (NumberFormatException e)
				{
					e.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException e)
				{
					e.printStackTrace();
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				if (!editionId.equals(""))
				{
					switch (type)
					{
						// download progress
						case 0:
							try
							{
								// A non-numeric progress value is caught, and no fragment is
								// updated.
								int downloadingPercentage = Integer.parseInt(intent.getStringExtra("process_progress"));
								if (onMyDeviceFragment !=null) {
									onMyDeviceFragment.updateProgress(editionId, downloadingPercentage);
								}

								if (issueDetails !=null) {
									issueDetails.updateProgress(editionId, downloadingPercentage, false);
								}
								
								
								if (purchaseView !=null) {

									purchaseView
											.updateProgress(editionId, downloadingPercentage, false);
								}
								
								
								if (specialIssueView !=null) {

									specialIssueView
											.updateProgress(editionId, downloadingPercentage, false);
								}
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							break;

						// download complete
						case 1:
							// Both downloading lists are rebuilt from the database together,
							// keeping the index alignment that deleteDownload relies on.
							downloadingArrayList.clear();
							downloadingEditionId.clear();

							downloadingArrayList = db.getDownloadingList();

							for (int i = 0; i < downloadingArrayList.size(); i++) {
								downloadingEditionId.add(downloadingArrayList.get(i).getEditionId());
							}
							
							if (onMyDeviceFragment !=null) {
								onMyDeviceFragment.completeDownload(editionId,downloadingEditionId);
							}
							
							if (issueDetails !=null) {
								issueDetails.completeDownload(editionId, downloadingEditionId);
							}
							
							if (purchaseView !=null) {

								purchaseView.completeDownload(editionId,downloadingEditionId);
							}
							
							if (specialIssueView !=null) {

								specialIssueView.completeDownload(editionId,downloadingEditionId);
							}
							break;

						// download cancelled
						case 4:
							downloadingEditionId.clear();

							downloadingArrayList.clear();

							downloadingArrayList = db.getDownloadingList();

							for (int i = 0; i < downloadingArrayList.size(); i++) {
								downloadingEditionId.add(downloadingArrayList.get(i).getEditionId());
							}

							if (onMyDeviceFragment !=null) {

								onMyDeviceFragment.deleteDownload(editionId,
										downloadingEditionId,
										intent.getStringExtra("process_progress"));
							}
						
							
							if (issueDetails !=null) {
								issueDetails.deleteDownload(editionId,
										downloadingEditionId,
										intent.getStringExtra("process_progress"));
							}
							
							
							if (purchaseView !=null) {
								
								purchaseView.deleteDownload(editionId,
										downloadingEditionId,
										intent.getStringExtra("process_progress"));
							}
							
							if (specialIssueView !=null) {
								
								specialIssueView.deleteDownload(editionId,
										downloadingEditionId,
										intent.getStringExtra("process_progress"));
							}
							
					
							// Finishes a delete requested through deleteFiles after the cancel
							// arrives, resetting the flag first.
							if (hasToExecuteDeleteTask) {
								hasToExecuteDeleteTask = false;
								deleteFilesLocal(editionId, true);
							}
							
							break;

						// download started
						case 6:

							// A started download is rebuilt the same way, so the new edition id
							// appears in downloadingEditionId before the fragments are told.
							downloadingEditionId.clear();

							downloadingArrayList.clear();

							downloadingArrayList = db.getDownloadingList();

							for (int i = 0; i < downloadingArrayList.size(); i++) {
								downloadingEditionId.add(downloadingArrayList.get(i).getEditionId());
							}
							
							if (issueDetails !=null) {
								issueDetails.addDownload(editionId, downloadingEditionId);
							}
							
							
							if (onMyDeviceFragment !=null) {
								onMyDeviceFragment.addDownload(editionId, downloadingEditionId);
							}
							
							if (purchaseView !=null) {
								
								purchaseView.addDownload(editionId, downloadingEditionId);
							}
							
							
							if (specialIssueView !=null) {
								
								specialIssueView.addDownload(editionId, downloadingEditionId);
							}

							break;

						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Returns whether the package is installed. If it is, its launch intent is started with
	 * CLEAR_TOP; if it is missing, its store page opens in a viewer instead.
	 */
	public static boolean openEvrorexApp(Context context)
	{
		PackageManager pm = context.getPackageManager();
		boolean isInstalled;

		String packageName = "com.talvarex.evrorex";

		try
		{
			// getPackageInfo throws NameNotFoundException when the package is absent, and that
			// exception selects the store branch.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			isInstalled = true;

			pm.getLaunchIntentForPackage(packageName);

			context.startActivity(pm.getLaunchIntentForPackage(packageName).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

			// Reached only through the exception, so the store page opens only when the package
			// lookup fails.
			isInstalled = false;

			String url = "https://play.google.com/store/apps/details?id=com.talvarex.evrorex&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5kY2kubWFnenRlciJd";
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		}
		return isInstalled;
	}

	/**
	 * Runs on checkMag's background thread, so getDDB is called off the UI thread.
	 */
	private void syncListener(SyncUserData sync)
	{
		sync.getDDB();
	}


	/**
	 * Publisher path: the publisher's issues are fetched, stored and sorted, then special issues
	 * are fetched or the pager is built. On failure, cached publisher rows are used when there are
	 * any.
	 */
	private void getPublisherIssues(String publisher_Id)
	{
		ApiServices ap = EvrorexService.getNormalServices(this);
		ap.getPubIssues(magazine_id, publisher_Id,  new Callback<IssueVersion>()
				{
					@Override
					public void failure(RetrofitError e)
					{
						e.printStackTrace();
						// With no cached publisher rows, nothing is shown and the wait dialog
						// stays open.
						issues = db.getPubMagazineIssue(magazine_id, "1", "0", "");
						if (issues != null && issues.size() > 0)
							setViewPager();

					}

					@Override
					public void success(IssueVersion issueVersion, Response response)
					{
						issues.clear();
						// Resets the flag before deleting, the same pattern as getMagIssue.
						if (hasToDeleteIssueTableForPublisher)
						{
							hasToDeleteIssueTableForPublisher = false;
							db.deletePublisherIssueForUpdation(magazine_id);
						}
						db.insertPublishersIssues(magazine_id, "1", "0", issueVersion.getEdt_details());
						issues = db.getPubMagazineIssue(magazine_id, "1", "0", "");
						Collections.sort(issues);

						// Goes through getMagSpecialIssue when the special flag is "1", and that
						// method builds the pager itself.
						if (magMetaData.get(0).getIsSpecialIssueAvailable().equals("1"))
							getMagSpecialIssue();
						else
							setViewPager();

					}
				});
	}

	/**
	 * Logs a success event and then an event for the saved payment mode, using the price and name
	 * fields set by paymentDialog. An unknown mode logs nothing.
	 */
	private void paymentType()
	{
		String magazineName = magMetaData.get(0).getMag_Name();

		if (sharePref.getString(PAYMENT_MODE).equals("Brain Tree"))
		{
				FlurryAgent.onStartSession(context, FLURRY_API_KEY);
			new FlurryLogEvent(context).flurryPaymentSuccessfull(EDITION_PRICE, edition_name, magazineName, mPriceinUSD);
			FlurryAgent.onEndSession(context);

			FlurryAgent.onStartSession(context, FLURRY_API_KEY);
			new FlurryLogEvent(context).flurryPaymentBrainTree(EDITION_PRICE, edition_name, magazineName, mPriceinUSD);
			FlurryAgent.onEndSession(context);

		} else if (sharePref.getString(PAYMENT_MODE).equals("PAYPAL"))
		{
				FlurryAgent.onStartSession(context, FLURRY_API_KEY);
			new FlurryLogEvent(context).flurryPaymentSuccessfull(EDITION_PRICE, edition_name, magazineName, mPriceinUSD);
			FlurryAgent.onEndSession(context);

			FlurryAgent.onStartSession(context, FLURRY_API_KEY);
			new FlurryLogEvent(context).flurryPaymentPayPal(EDITION_PRICE, edition_name, magazineName, mPriceinUSD);
			FlurryAgent.onEndSession(context);

		} else if (sharePref.getString(PAYMENT_MODE).equals("Google InApp"))
		{
				FlurryAgent.onStartSession(context, FLURRY_API_KEY);
			new FlurryLogEvent(context).flurryPaymentSuccessfull(EDITION_PRICE, edition_name, magazineName, mPriceinUSD);
			FlurryAgent.onEndSession(context);

			FlurryAgent.onStartSession(context, FLURRY_API_KEY);
			new FlurryLogEvent(context).flurryPaymentGoogleInapp(EDITION_PRICE, edition_name, magazineName, mPriceinUSD);
			FlurryAgent.onEndSession(context);

		}
	}

  //Kinesis
	private void  writeKinesis(){

		// Builds one analytics record. The user id defaults to "0", gender and age are "0", the
		// device label follows screen_type, and the time is in epoch seconds.
		uid = userDetails.getUserID();

		if (uid==null || uid.isEmpty()) {
				uid = "0";
			}

        gender="0";
        age="0";
		country=userDetails.getCountry_Code();

		if(screenType.equals("1"))
		{
			device = "Mobile";
		}else
		{
			device = "Tablet";
		}

		os="Android";

		// Integer division drops the milliseconds, so 1700000000123 ms gives "1700000000".
		dateTime = (System.currentTimeMillis()/1000+"");

		try
		{
			// A non-numeric magazine id throws here, and the outer catch then skips putMagazine,
			// so only numeric ids are sent.
			@SuppressWarnings("unused")
			int mag_id = Integer.parseInt(magazine_id);

					try
					{
						kinesis.putMagazine(magazine_id,uid, device, os, dateTime, country, gender, age);
					} catch (Exception e)
					{
						e.printStackTrace();
					
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
			}



	/**
	 * Needs issueDetails to exist. It is created with page 0, which the pager loads first.
	 */
	@Override
	public void onSingleTapListener(int pos)
	{
		issueDetails.onBannerTapped(pos);
	}


	/**
	 * In the background it fetches the purchased magazines for the uuid, stores them and stamps
	 * pur_lst_ad_dt in epoch seconds. Afterwards it closes the progress dialog, refreshes the
	 * fragments, logs the payment and rebuilds the entitlement lists.
	 */
	private class GetPurchasedMagazines extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
					// Appending "" sends a null uuid as the text "null". Any exception is printed,
					// and the UI refresh still runs.
					ArrayList<PurchasedMagazine> purchasedMagazinesList = ddb.getPurchasedMagazines(userDetails.getUuID() + "", "0");
					MLog.v("purchasedMagazinesList", purchasedMagazinesList.size() + "");
					db.insert_Purchase_Magazines(purchasedMagazinesList);
					ContentValues initialValues = new ContentValues();
					// The stamp is in seconds, matching the time format used by writeKinesis.
					initialValues.put("pur_lst_ad_dt", System.currentTimeMillis() / 1000 + "");
					db.insert_UserDetails(initialValues);
			} catch (Exception e)
			{
				e.printStackTrace();
			
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			try
			{

				if (mProgressDialog != null)
				{
					mProgressDialog.dismiss();
				}

			} catch (Exception e)
			{

			}

			// The fragments refresh from local data whether or not the remote fetch succeeded.
			if (issueDetails != null)
			{
				issueDetails.refreshUiForpurchase();
			}
			
			if (specialIssueView != null)
			{
				specialIssueView.notifyGridForUpdate();
			}
			
			if (purchaseView != null)
			{
				
				purchaseView.updatePurchase();
			}
			
			// getPurchaseList runs last so startDownload sees the newly stored purchases.
			paymentType();
			
			getPurchaseList();

		}
	}

	/**
	 * Works like GetPurchasedMagazines but for subscriptions, stamping sub_lst_ad_dt. The
	 * special-issue grid is not refreshed afterwards.
	 */
	private class GetSubscribedMagazines extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{

					// Appending "" sends a null uuid as the text "null". Errors are printed and
					// the post step still runs.
					ArrayList<SubscribedMagazines> subscribedMagazinesList = ddb.getSubscribedMagazines(userDetails.getUuID() + "", "0");
					MLog.v("subscribedMagazinesList", subscribedMagazinesList.size() + "");
					db.insert_Subscribed_Magazines(subscribedMagazinesList);

					ContentValues initialValues = new ContentValues();
					initialValues.put("sub_lst_ad_dt", System.currentTimeMillis() / 1000 + "");
					db.insert_UserDetails(initialValues);

			} catch (Exception e)
			{
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			try
			{

				if (mProgressDialog != null)
				{
					mProgressDialog.dismiss();
				}

			} catch (Exception e)
			{

			}

			if (issueDetails != null)
			{
				issueDetails.refreshUiForpurchase();
			}
			
			if (purchaseView != null)
			{
				
				purchaseView.updatePurchase();
			}
			
			// Logging comes before the reload, and getPurchaseList recomputes which issues fall
			// inside the new subscription ranges.
			paymentType();
			getPurchaseList();
		}
	}

}
