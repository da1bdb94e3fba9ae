/*
 * Shows one magazine's issues: a header for the header issue (mIssue element 0) and a grid of
 * older issues that grows 30 at a time. onCreate reads purchases, subscription periods and the
 * publisher flag from the local DbHelper, and onCreateView uses them with the price data to pick
 * each view's buttons and price label. Taps go to the host MainActivity, which later calls
 * updateProgress, addDownload, completeDownload, deleteDownload and fileDeletedNotification to
 * move download states. viewHash caches grid views by edition id, and editionIds follows grid
 * order, so an editionIds index plus one is the mIssue index. The subscription dialog loads prices
 * over Retrofit and lists priced tiers.
 */
package com.evrorex.format;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvarex.evrorex.apis.ApiServices;
import com.talvarex.evrorex.apis.EvrorexService;
import com.flurry.android.FlurryAgent;
import com.garvalix.db.DbHelper;
import com.garvalix.model.Banners;
import com.garvalix.model.DifferentialPrice;
import com.garvalix.model.GetSubscriptionDates;
import com.garvalix.model.Issues;
import com.garvalix.model.SubscriptionPrice;
import com.garvalix.model.UserDetails;
import com.garvalix.model.getMagazineData;
import com.garvalix.utils.FlurryKey;
import com.garvalix.utils.FlurryLogEvent;
import com.garvalix.utils.MLog;
import com.garvalix.utils.Utility;
import com.garvalix.view.BannerViewNew;
import com.garvalix.view.ExpandedGridView;
import com.garvalix.view.IssueLatestMobileView;
import com.garvalix.view.IssueLatestView;
import com.garvalix.view.IssueView;
import com.garvalix.view.MHorizontalScroll;
import com.garvalix.view.EvrorexTextViewSemicondensedBook;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The host must be MainActivity: both the constructor and onCreate cast the context to it, and
 * most taps call its methods. The fields the constructor fills are written to the saved state and
 * read back in onCreate, so the framework can rebuild the fragment through the empty constructor.
 */
@SuppressLint("NewApi")
public class IssueDetails extends Fragment {

	public static final String PAYMENT_MODE = "PAYMENT_MODE";
	/**
	 * Root view built on the first onCreateView call and kept; later calls reuse it after
	 * detaching it from its old parent, so the header and grid are not rebuilt when the fragment
	 * comes back.
	 */
	private View v = null;
	private LinearLayout mLayout = null;
	private IssueLatestView issueLatestView = null;
	private IssueLatestMobileView issueLatestmobile = null;
	private DbHelper db;
	/**
	 * Pixel size read in onCreate and again in configChange; header and grid cell sizes are
	 * fractions of screenWidth.
	 */
	private int screenWidth = 0, screenHeight = 0;
	/**
	 * displayCount is the exclusive end index into mIssue of the issues already in the grid, and
	 * previousCount is that end before the last page load; both move in steps of 30.
	 */
	private int screenOrientation, displayCount = 0, previousCount = 0;
	private float screenInches = 0;
	/**
	 * isMobile is true when screenType is "1" and picks the single-column phone layout;
	 * isLoadMoreStarted blocks a second page load until the first has been posted to the grid.
	 */
	private boolean isSubscribed = false, isMobile = false,isLoadMoreStarted = false,isPublisher = false,isLollipop = false;
	private Context context;
	private Typeface issueTitleTypeFace, issueDescriptionTypeFace, buttonTypeFace;
	private UserDetails userDetails = null;
	/**
	 * The first three lists hold edition ids and are only tested with contains or cleared;
	 * editionIds holds the grid's edition ids in the same order as gridArrayList, which starts at
	 * mIssue index 1.
	 */
	private ArrayList<String> purchasedIssue = new ArrayList<String>(),subscribedArrayList = new ArrayList<String>(),freeIssueList = new ArrayList<String>(),editionIds = new ArrayList<String>();
	private ArrayList<GetSubscriptionDates> subscriptionDates = new ArrayList<GetSubscriptionDates>();
	private ExpandedGridView mGridView;
	private List<Issues> gridArrayList = new ArrayList<Issues>();
	private ImageLoader mImageLoader = null;
	private DisplayImageOptions options;
	private EvrorexTextViewSemicondensedBook previousIssueTextView;
	/**
	 * One IssueView per non-publisher edition id, filled by the adapter on first use and then
	 * reused instead of convertView. The download, logout and refresh methods reach views through
	 * this map, so views not yet built are skipped and get their state when the adapter builds
	 * them.
	 */
	private HashMap<String, IssueView> viewHash = new HashMap<String, IssueView>();
	/**
	 * Stays null unless onCreateView found more than one issue.
	 */
	private IssueGridAdapter issueAdapter = null;
	private ArrayList<getMagazineData> mData;
	private ArrayList<Issues> mIssue;
	private ArrayList<SubscriptionPrice> subscriptionPriceList = new ArrayList<SubscriptionPrice>();
	private Dialog dialogSub;
	private boolean showSubscriptionDialog = true,paymentDialogClicked = true;
	/**
	 * priceinUSD is set from the header's edition price or from the chosen subscription tier just
	 * before a payment dialog is opened.
	 */
	private String priceinUSD, subscriprionPrice,currencySymbol,currencyCodes,magazine_id,forexPrice,forexDcr,screenType = "";
	private SubscriptionPrice subscriptionPrice; 
	private MHorizontalScroll mHScrollView;
	private RelativeLayout mContentView;
    /**
     * Edition ids of downloads the host has queued or running; replaced by the host's list in
     * addDownload, completeDownload and deleteDownload, and checked before progress is shown or a
     * tap starts or cancels a download.
     */
    private ArrayList<String> downloadingArrayList;
    public String mPriceUSD = "",subscrPrice = "",editionPrice;
	/**
	 * Display prices appended in the order the adapter first builds non-publisher grid views; the
	 * grid's price tap reads it back by adapter position.
	 */
	private ArrayList<String> mPriceArrayList = new ArrayList<String>();
	private DisplayMetrics displayMetrics;
	private ArrayList<Banners> mBannerList = new ArrayList<Banners>();
	private BannerViewNew bannerView;
	private String FLURRY_API_KEY = FlurryKey.getFlurryKey();
	private MainActivity mainActivity;

	/**
	 * Needed by the framework to recreate the fragment; in that case the fields come from the
	 * saved Bundle in onCreate instead of the other constructor.
	 */
	public IssueDetails() {
	}

	/**
	 * Keeps references to the caller's lists rather than copies. screenType "1" selects the phone
	 * layout, and c must be a MainActivity or the cast throws ClassCastException.
	 */
	public IssueDetails(String magazine_id, Context c, DbHelper db, ArrayList<getMagazineData> mData, String screenType,ArrayList<Issues> mList,
			ArrayList<String> downloadList, String currencySymbol, String currencyCodes, String forexPrice, String forexDcr,boolean isLollipop) {
		this.context = c;
		this.mData = mData;
		this.magazine_id = magazine_id;
		this.screenType = screenType;
		this.mIssue = mList;
		this.downloadingArrayList = downloadList;
		this.currencySymbol = currencySymbol;
		this.currencyCodes = currencyCodes;
		this.forexPrice = forexPrice;
		this.forexDcr = forexDcr;
		this.isLollipop = isLollipop;

		if (screenType.equals("1")) {
			isMobile = true;
		}

		this.mainActivity = (MainActivity)context;

	}

	/**
	 * Saves the constructor inputs so onCreate can restore them; mData and mIssue go in as
	 * parcelable lists, so their element types must implement Parcelable. The entitlement lists
	 * are not saved because onCreate reads them again from the database.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("magazine_id", magazine_id);
		outState.putString("screenType", screenType);
		outState.putString("currencySymbol", currencySymbol);
		outState.putString("currencyCodes", currencyCodes);
		outState.putString("forexPrice", forexPrice);
		outState.putString("forexDcr", forexDcr);
		outState.putBoolean("isLollipop", isLollipop);
		outState.putParcelableArrayList("mData", mData);
		outState.putParcelableArrayList("mIssue", mIssue);
		outState.putStringArrayList("downloadingArrayList", downloadingArrayList);

	}

	/**
	 * Opens a new DbHelper on the current context; onCreate calls it after context is set from
	 * getActivity, and every later db read in this class depends on it.
	 */
	public void initDB() {
		db = new DbHelper(context);
		db.open();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The context is taken from getActivity because a fragment rebuilt by the framework went
		// through the empty constructor and has none yet.
		this.context = getActivity();
		this.mainActivity = (MainActivity) context;
		initDB();
		
		Bundle bundle = null;
		// A saved state means the fragment was recreated, so the fields the constructor normally
		// sets are read back, and isMobile is derived again from screenType.
		if (savedInstanceState != null) {
			magazine_id = savedInstanceState.getString("magazine_id");
			screenType = savedInstanceState.getString("screenType");
			currencySymbol = savedInstanceState.getString("currencySymbol");
			currencyCodes = savedInstanceState.getString("currencyCodes");
			forexPrice = savedInstanceState.getString("forexPrice");
			forexDcr = savedInstanceState.getString("forexDcr");
			isLollipop = savedInstanceState.getBoolean("isLollipop");
			mData = savedInstanceState.getParcelableArrayList("mData");
			mIssue = savedInstanceState.getParcelableArrayList("mIssue");
			downloadingArrayList = savedInstanceState.getStringArrayList("downloadingArrayList");
			if (screenType.equals("1")) {
				isMobile = true;
			}
		}else{
			bundle = new Bundle();
		}
		
		displayMetrics = getResources().getDisplayMetrics();
		// Orientation is captured once here; onCreateView sizes the header and grid from it, and
		// configChange updates it later on tablets.
		screenOrientation = getResources().getConfiguration().orientation;
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		// screen diagonal in inches
		double x = Math.pow(screenWidth / displayMetrics.xdpi, 2);
		double y = Math.pow(screenHeight / displayMetrics.ydpi, 2);
		// Example: 1080 by 1920 px at 440 dpi on both axes gives about 2.45 and 4.36 inches,
		// squares of about 6.02 and 19.04, sum about 25.07, root about 5.01, stored as 5. The int
		// pixel count divided by the float dpi is float division, so the fraction is kept before
		// squaring.
		screenInches = Math.round((float) Math.sqrt(x + y));

		// Three typefaces are loaded from the assets once and passed to the header and grid views
		// built later.
		issueTitleTypeFace = Typeface.createFromAsset(context.getAssets(),
				"FlamaSemicondensed-Basic.otf");

		issueDescriptionTypeFace = Typeface.createFromAsset(
				context.getAssets(), "flamasemicondensed-light.ttf");

		buttonTypeFace = Typeface.createFromAsset(context.getAssets(),
				"FlamaSemicondensed-Book.otf");

		// The loader runs three worker threads with an unlimited disk cache on external storage;
		// the options below turn memory caching off and disk caching on, and show one placeholder
		// drawable while loading, for an empty URI and on failure.
		mImageLoader = new ImageLoader();

		mImageLoader.init(new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY)
				.diskCache(new UnlimitedDiskCache(new File("/sdcard/EvrorexImages/")))
				.denyCacheImageMultipleSizesInMemory().build());

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.thumb_image)
				.showImageForEmptyUri(R.drawable.thumb_image)
				.showImageOnFail(R.drawable.thumb_image).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(false)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		// Runs last because it needs the opened db and the restored magazine_id and mIssue;
		// onCreateView then reads the lists it fills.
		getUserDetailsAndPurchase();

	}

	/**
	 * A user counts as logged in when the id is non-null, non-empty and not "0". A publisher ("1")
	 * skips the purchase lookup; anyone else gets this magazine's purchased edition ids and
	 * subscription periods, and the subscribed list is rebuilt from them. When nobody is logged
	 * in, the lists and flags keep their earlier values.
	 */
	private void getUserDetailsAndPurchase(){
		userDetails = db.getUserDetails();

		if (userDetails.getUserID() != null && !userDetails.getUserID().equals("") && !userDetails.getUserID().equals("0")) {
			if(userDetails.getIsPublisher().equalsIgnoreCase("1")){
				isPublisher = true; 
			}else{
				isPublisher = false;
				purchasedIssue = db.getPurchasedIssue(userDetails.getUuID(),magazine_id);
				subscriptionDates = db.getSubscriptionDates(userDetails.getUuID(),magazine_id);
				checkForSubscription();
			}
		}
	}

	/**
	 * Called after a purchase: rereads entitlement, switches the header to its owned state when
	 * the header issue is purchased or covered by a subscription, and gives cached grid views of
	 * owned editions isIssuePurchased(false, false), the same state the adapter uses for owned
	 * issues. mIssue must be non-empty.
	 */
	public void refreshUiForpurchase(){
		getUserDetailsAndPurchase();

		if(purchasedIssue.contains(mIssue.get(0).getEditionId()) || 
				subscribedArrayList.contains(mIssue.get(0).getEditionId())){
			// On phones the header gets the owned flag with isSubscribed and the magazine's
			// subscription availability; on tablets the preview state is turned off and the
			// subscribed state follows isSubscribed.
			if(isMobile){
				if(issueLatestmobile!=null){
					issueLatestmobile.isIssuePurchased(true,isSubscribed,mData.get(0).getIsSubAvailable());
					issueLatestmobile.updateDownloadPercentage(mIssue
							.get(0).getDownloadPercentage());
				}
			}else{
				
				if(issueLatestView!=null){
					issueLatestView.isPreView(false, false);
				}
				if(isSubscribed){
					issueLatestView.isSubscribed(true);
				}else{
					issueLatestView.isSubscribed(false);
				}
				issueLatestView.updateDownloadPercentage(mIssue
						.get(0).getDownloadPercentage());

			}
		}

		Set<String> keys = viewHash.keySet();
		Iterator<String> iterator = keys.iterator();

		while (iterator.hasNext()) {
			String key = iterator.next();
			
			if(purchasedIssue.contains(key) || subscribedArrayList.contains(key)){
				viewHash.get(key).isIssuePurchased(false,false);	
			}
		}

	}

	/**
	 * Called with the new, logged-out user. Entitlements and flags are cleared, but freeIssueList
	 * is kept because free status comes from the price text, not the user. The header returns to
	 * its preview state, and cached grid views of non-free editions get isIssuePurchased(true,
	 * false).
	 */
	public void onLogout(UserDetails userDetails){	

		this.userDetails = userDetails;

		purchasedIssue.clear();
		subscribedArrayList.clear();
		isSubscribed = false;
		isPublisher = false;
		
		if (isMobile) {
			if(issueLatestmobile!=null){
				issueLatestmobile.isIssuePurchased(false,false,mData.get(0).getIsSubAvailable());
			}
		}else{
			
			if(issueLatestView!=null){
				// A free header issue gets isPreView(false, true) and any other gets
				// isPreView(true, false).
				boolean isFree = freeIssueList.contains(mIssue.get(0).getEditionId());
				issueLatestView.isPreView(!isFree, isFree);
				issueLatestView.isSubscribed(false);
			}
		}

		Set<String> keys = viewHash.keySet();
		Iterator<String> iterator = keys.iterator();

		
		while (iterator.hasNext()) {
			String key = iterator.next();
			if(!freeIssueList.contains(key)){
				viewHash.get(key).isIssuePurchased(true,false);		
			}
		}
	}

	/**
	 * Rebuilds subscribedArrayList by testing each issue of mIssue against each subscription
	 * period. The list is cleared only when periods exist, so with none the previous ids stay.
	 * isSubscribed is set when the header issue (index 0) falls in a period and is not reset here.
	 */
	private void checkForSubscription() {

		if (subscriptionDates.size() > 0) {
			subscribedArrayList.clear();
			for (int z = 0; z < subscriptionDates.size(); z++) {

				for (int i = 0; i < mIssue.size(); i++) {
					// A published value that cannot be parsed as a long throws
					// NumberFormatException, which is caught per issue, so that issue is skipped
					// and the loop goes on.
					try {
						// an issue counts as subscribed when published strictly inside a subscription period
						Long editionDate = Long.parseLong(mIssue.get(i)
								.getEditionPublished());
						int sd_Status = editionDate
								.compareTo(subscriptionDates.get(z)
										.getStartDate());
						int ed_Status = editionDate
								.compareTo(subscriptionDates.get(z)
										.getEndDate());
						// Long.compareTo returns -1, 0 or 1. Example: for a period from 100 to
						// 200, edition 150 gives 1 and -1 and is added, while edition 200 gives
						// ed_Status 0 and is not. An edition inside two overlapping periods is
						// added twice, which does not change any contains test.
						if (sd_Status == 1 && ed_Status == -1) {
							subscribedArrayList.add(mIssue.get(i)
									.getEditionId());
							if (i == 0) {
								isSubscribed = true;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Banners are reread from the database on each start; onCreateView has run before onStart, so
	 * bannerView is set. An empty list hides the banner area.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		getBannerList();
		if (mBannerList.size() > 0) {
			bannerView.showBanner(mBannerList);
		} else {
			bannerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the screen once per fragment instance: a header for the header issue, the
	 * previous-issues label, then the grid. mData and mIssue must each have at least one element,
	 * since element 0 is read without checks.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// On later calls the kept view still has a parent from the previous attach, so the else
		// branch removes it from that parent before returning it; that parent must be non-null
		// there.
		if (v == null) {
			v = inflater.inflate(R.layout.issue_details, container, false);
			bannerView = (BannerViewNew) v.findViewById(R.id.bannerView);
			mLayout = (LinearLayout) v.findViewById(R.id.issuemainlayout);

			mLayout.setBackgroundColor(Color.WHITE);
	    	
			bannerView = (BannerViewNew) v.findViewById(R.id.bannerView);

			// Any screenType other than "1" gets the tablet header. Its height is width / 1.8 in
			// portrait and width / 2.2 in landscape; for 1200 px that is 666 and 545 px.
			if (!screenType.equals("1")) {
				
				if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
					issueLatestView = new IssueLatestView(context, screenWidth,
							(int) (screenWidth / 1.8), issueTitleTypeFace,
							issueDescriptionTypeFace, buttonTypeFace);
				} else {
					issueLatestView = new IssueLatestView(context, screenWidth,
							(int) (screenWidth / 2.2), issueTitleTypeFace,
							issueDescriptionTypeFace, buttonTypeFace);
				}

				// Builds a "LANGUAGE | COUNTRY" label, or the country alone when no language is
				// set; if upper-casing throws, the catch makes the same choice without changing
				// case.
				String country = "";
				try{
					if (mData.get(0).getMagLanguage() != null
						&& !mData.get(0).getMagLanguage().equals("")) {
					country = mData.get(0).getMagLanguage()
							.toUpperCase(Locale.getDefault())
							+ " | "
							+ mData.get(0).getMagCountry()
									.toUpperCase(Locale.getDefault());
					} else {
						country = mData.get(0).getMagCountry()
								.toUpperCase(Locale.getDefault());
					}
				}
				catch (Exception e) {
				if (mData.get(0).getMagLanguage() != null
							&& !mData.get(0).getMagLanguage().equals("")) {
						country = mData.get(0).getMagLanguage() + " | "
								+ mData.get(0).getMagCountry();
					} else {
						country = mData.get(0).getMagCountry();
					}

				}


				// The offer text is the magazine notes when they are not empty; getMag_Notes must
				// not return null here.
				String offer = "";
				if (!mData.get(0).getMag_Notes().equals("")) {
					offer = mData.get(0).getMag_Notes();
				}

				String roundedPrice = "";
				
				// An edition price containing "free", "Free" or "FREE" marks the header issue as
				// free: it is added to freeIssueList, which later decides the header state and
				// whether a download tap starts a download.
				if (mIssue.get(0).getEditionPrice().contains("free")|| 
						mIssue.get(0).getEditionPrice().contains("Free")|| 
						mIssue.get(0).getEditionPrice().contains("FREE")){
					issueLatestView.createView(mData.get(0).getMag_Name(),
							mIssue.get(0).getEditionName(), mData.get(0).getPublisherName(), country,
							mData.get(0).getMag_description(), offer,
							"Rs 59", screenOrientation,
							mData.get(0).getIsSubAvailable(), mIssue.get(0).getDownloadPercentage(),
							mIssue.get(0).getEditionDescription(),screenInches, isMobile,screenType);
					freeIssueList.add(mIssue.get(0).getEditionId());
				}else{

					// A non-free price comes from the first differential price whose country code
					// equals the user's country code as a string, rounded to two decimals; without
					// a match or without differential prices, the edition price is multiplied by
					// forexPrice. Example: "3" times "70.25" is 210.75, times 100 is 21075,
					// divided back 210.75; "3" times "70" prints as "210.0", since String.valueOf
					// of a double keeps one decimal.
					if(mIssue.get(0).getDiffPrice().size() > 0){

						boolean isMatched = false;
						ArrayList<DifferentialPrice> mPrice = mIssue.get(0).getDiffPrice();
						for (int i = 0; i < mPrice.size(); i++) {
							if(mPrice.get(i).getCountrycode().equals(""+userDetails.getCountry_Code())){
								roundedPrice = String.valueOf(Math.round(Float.parseFloat(mPrice.get(i).getPrice())*100.0)/100.0);
								isMatched = true;
								break;
							}
						}
						if(!isMatched){
							Float mprice = (Float.parseFloat(mIssue.get(0).getEditionPrice()) * Float.parseFloat(forexPrice));
							roundedPrice = String.valueOf(Math.round(mprice * 100.0) / 100.0);
						}
					}else{
						Float mprice = (Float.parseFloat(mIssue.get(0).getEditionPrice()) * Float.parseFloat(forexPrice));
						roundedPrice = String.valueOf(Math.round(mprice * 100.0) / 100.0);
					}

					issueLatestView.createView(mData.get(0).getMag_Name(),mIssue.get(0).getEditionName(), mData.get(0).getPublisherName(), 
							country,mData.get(0).getMag_description(), offer,
							currencySymbol + " " +roundedPrice, screenOrientation,mData.get(0).getIsSubAvailable(), 
							mIssue.get(0).getDownloadPercentage(),mIssue.get(0).getEditionDescription(),screenInches, isMobile,screenType);
				}

				// States are chosen in this order: publisher, free, subscribed, purchased,
				// otherwise preview; isPreView(true, false) is the not-owned state, and publishers
				// also get isPublisher(true, false).
				if(isPublisher){
					issueLatestView.isPreView(false, true);
					issueLatestView.isPublisher(true,false);
				}else{
					if(freeIssueList.contains(mIssue.get(0).getEditionId())){
							issueLatestView.isPreView(false,true);
					}else if(isSubscribed){
						issueLatestView.isPreView(false, false);
						issueLatestView.isSubscribed(true);
					}else if(purchasedIssue.contains(mIssue.get(0).getEditionId())){
						issueLatestView.isPreView(false, false);
					}else{
						issueLatestView.isPreView(true, false);
					}
				}

				// The image is loaded with the loader and options set in onCreate; tap handlers
				// are attached last, once the view has its state.
				mImageLoader.displayImage(mIssue.get(0).getHighRes(),magazine_id+"_"+mIssue.get(0).getEditionId(),
						issueLatestView.getImageView(), options);
				onLatestIssueTap(issueLatestView);

			} else {

				String offer = "";
				if (!mData.get(0).getMag_Notes().equals("")) {
					offer = mData.get(0).getMag_Notes();
				}

				// The phone header is screenWidth wide and screenWidth plus a quarter tall, in
				// integer pixels; 1080 px gives 1080 + 270 = 1350.
				issueLatestmobile = new IssueLatestMobileView(context,screenWidth,
						screenWidth + (screenWidth/4),false,buttonTypeFace, issueDescriptionTypeFace,false,false);

				// Same free test and price lookup as the tablet header; the free branch passes an
				// empty price string to the view.
				String roundedPrice = "";
				if (mIssue.get(0).getEditionPrice().contains("free")|| 
						mIssue.get(0).getEditionPrice().contains("Free")|| 
						mIssue.get(0).getEditionPrice().contains("FREE")){
					freeIssueList.add(mIssue.get(0).getEditionId());
					
					issueLatestmobile.setText(mData.get(0).getMag_Name(), "",
							mIssue.get(0).getEditionName(), offer, mData.get(0).getMag_gold(),
							mIssue.get(0).getDownloadPercentage(),mIssue.get(0).getEditionDescription());

				}else{

					if(mIssue.get(0).getDiffPrice().size() > 0){

						boolean isMatched = false;
						ArrayList<DifferentialPrice> mPrice = mIssue.get(0).getDiffPrice();
						for (int i = 0; i < mPrice.size(); i++) {
							if(mPrice.get(i).getCountrycode().equals(""+userDetails.getCountry_Code())){
								roundedPrice = String.valueOf(Math.round(Float.parseFloat(mPrice.get(i).getPrice())*100.0)/100.0);
								isMatched = true;
								break;
							}
						}
						if(!isMatched){
							Float mprice = (Float.parseFloat(mIssue.get(0).getEditionPrice()) * Float.parseFloat(forexPrice));
							roundedPrice = String.valueOf(Math.round(mprice * 100.0) / 100.0);
						}
					}else{
						Float mprice = (Float.parseFloat(mIssue.get(0).getEditionPrice()) * Float.parseFloat(forexPrice));
						roundedPrice = String.valueOf(Math.round(mprice * 100.0) / 100.0);
					}


					issueLatestmobile.setText(mData.get(0).getMag_Name(),
							currencySymbol + " "+ roundedPrice, mIssue.get(0).getEditionName(),
							offer, mData.get(0).getMag_gold(), mIssue
							.get(0).getDownloadPercentage(),mIssue.get(0).getEditionDescription());
				}

				// Phone header states: free and not owned both pass (false, false), subscribed
				// passes (true, true) and purchased (true, false); the third argument is the
				// magazine's subscription availability.
				if(freeIssueList.contains(mIssue.get(0).getEditionId())){
					issueLatestmobile.isIssuePurchased(false,false,mData.get(0).getIsSubAvailable());
				}else{
					
					if(isSubscribed){
						issueLatestmobile.isIssuePurchased(true,true,mData.get(0).getIsSubAvailable());
					}else if(purchasedIssue.contains(mIssue.get(0).getEditionId())){
						issueLatestmobile.isIssuePurchased(true,false,mData.get(0).getIsSubAvailable());
					}else{
						issueLatestmobile.isIssuePurchased(false,false,mData.get(0).getIsSubAvailable());
					}
				}

				mImageLoader.displayImage(mIssue.get(0).getHighRes(),magazine_id+"_"+mIssue.get(0).getEditionId(),
						issueLatestmobile.getIssueImageView(), options);
				onMobileTapListener(issueLatestmobile);

			}

			// The label stays hidden until the code below finds more than one issue.
			previousIssueTextView = new EvrorexTextViewSemicondensedBook(context);
			previousIssueTextView.setTextSize(16);
			previousIssueTextView.setGravity(Gravity.CENTER_VERTICAL);
			previousIssueTextView.setTextColor(Color.parseColor("#5d5d5d"));
			previousIssueTextView.setPadding((int) (screenWidth*0.02), 0,0,0);
			previousIssueTextView.setText(getString(R.string.previousissue));
			previousIssueTextView.setVisibility(View.GONE);

			// Spacing is 1 percent of screen width; phones get one column, tablets two in portrait
			// and three in landscape, matching the cell widths the adapter computes.
			mGridView = new ExpandedGridView(context);
			mGridView.setHorizontalSpacing((int) (screenWidth * 0.01));
			mGridView.setVerticalSpacing((int) (screenWidth * 0.01));
			mGridView.setExpanded(true);

			if (isMobile) {
				mGridView.setNumColumns(1);
			} else {
				if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
					mGridView.setNumColumns(2);
				} else {
					mGridView.setNumColumns(3);
				}
			}

			if (!isMobile) {
				mGridView.setPadding((int) (screenWidth * 0.01),
						(int) (screenWidth * 0.01),
						(int) (screenWidth * 0.01),
						(int) (screenWidth * 0.01));
			} else {
				mGridView.setPadding(0, (int) (screenWidth * 0.02), 0, (int) (screenWidth * 0.01));
			}

			// The header is added first, then the label, then the grid, which fixes their order in
			// the vertical layout.
			if (!screenType.equals("1")) {
				mLayout.addView(issueLatestView);
			} else {
				mLayout.addView(issueLatestmobile);
			}

			mLayout.addView(previousIssueTextView);
			mLayout.addView(mGridView);

			// First page: displayCount is 30, or the issue count if smaller, and the grid takes
			// mIssue from index 1 up to displayCount, leaving index 0 to the header. With 45
			// issues it gets indices 1 to 29; with 10 issues, 1 to 9. The sublist is copied so
			// gridArrayList does not share storage with mIssue.
			if(mIssue.size() > 1){
				previousIssueTextView.setVisibility(View.VISIBLE);

				displayCount = 30;
				if (displayCount > mIssue.size()) {
					displayCount = mIssue.size();
				}

				List<Issues> mList = new ArrayList<Issues>(mIssue.subList(1, displayCount));
				gridArrayList.addAll(mList);
				for (int i = 0; i < mList.size(); i++) {
					editionIds.add(mList.get(i).getEditionId());
				}

				// checkForLoadMore calls notifyDataSetChanged on this adapter, so it needs this
				// branch to have run.
				issueAdapter = new IssueGridAdapter();
				mGridView.setAdapter(issueAdapter);
				mGridView.setFocusableInTouchMode(true);
			}

		} else {
			((ViewGroup) v.getParent()).removeView(v);
		}

		return v;
	}


	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Connects the phone header's callbacks to the host. A Flurry session is opened and closed
	 * around each single logged event. Reading, image and preview taps all open the reader for the
	 * header edition, free or not.
	 */
	private void onMobileTapListener(IssueLatestMobileView mobileLatestView) {
		mobileLatestView.setOnClickListener(new IssueLatestMobileView.latestIssueViewClickListener() {

			@Override
			public void onSubscriptionClick(View v) {
				FlurryAgent.onStartSession(context, FLURRY_API_KEY);
				new FlurryLogEvent(context) .flurrySubscriptionBtnTapped(magazine_id,mData.get(0).getMag_Name());
				FlurryAgent.onEndSession(context);
				showSubscribe();						
			}

			@Override
			public void onReadLayoutTapped(View v) {
					if(freeIssueList.contains(mIssue.get(0).getEditionId())){

						mainActivity.gotoReaderScreen(mIssue.get(0).getEditionId(), v);
					}else{
						
						mainActivity.gotoReaderScreen(mIssue.get(0).getEditionId(), v);
					}
			}

			// A user counts as logged in here when the id is non-null and non-empty. The payment
			// dialog gets the edition price (also kept in priceinUSD), mode "0", the edition id,
			// which must parse as an int, the name and the shown price; otherwise the login screen
			// opens.
			@Override
			public void onPriceLayoutTapped(String singleIssuePrice) {

				if (userDetails.getUserID() != null
						&& !userDetails.getUserID().equals("")) {
					priceinUSD = mIssue.get(0).getEditionPrice();
					((MainActivity)context).paymentDialog(priceinUSD, "0", Integer.parseInt(mIssue.get(0).getEditionId()), 
							mIssue.get(0).getEditionName(),singleIssuePrice, "", "", "","");	
				} else {
					gotoLoginScreen();
				}

			}

			@Override
			public void onMagDescriptionTapped() {
			}

			@Override
			public void onPreLayoutTapped(View v) {
				mainActivity.gotoReaderScreen(mIssue.get(0).getEditionId(), v);
			}

			@Override
			public void onIssueDescriptionTapped() {
				mainActivity.displayDescription(getString(R.string.magdescription),
						mData.get(0).getMag_description(), getString(R.string.issuedescription), 
						mIssue.get(0).getEditionDescription(),screenHeight);
			}

			@Override
			public void onImageClick(View v) {
				if(freeIssueList.contains(mIssue.get(0).getEditionId())){
					
					mainActivity.gotoReaderScreen(mIssue.get(0).getEditionId(), v);
				}else{
					
					mainActivity.gotoReaderScreen(mIssue.get(0).getEditionId(), v);
				}
			}

			// If the header edition is queued or downloading, the tap cancels it through the host.
			// Otherwise a download starts only when the stored percentage is not "100" and the
			// edition is free, subscribed or purchased; a tap on a not-owned issue does nothing.
			@Override
			public void onDownloadLayoutTapped() {
				if (downloadingArrayList.contains(mIssue.get(0).getEditionId())) {
					mainActivity.deleteDownload(mIssue.get(0).getEditionId());
				} else {
					if(!mIssue.get(0).getDownloadPercentage().equals("100")){
						if(freeIssueList.contains(mIssue.get(0).getEditionId())){
							mainActivity.startDownload(mIssue.get(0), true, true);
						}else if(subscribedArrayList.contains(mIssue.get(0).getEditionId())){
							mainActivity.startDownload(mIssue.get(0), true, true);

						}else if(purchasedIssue.contains(mIssue.get(0).getEditionId())){
							mainActivity.startDownload(mIssue.get(0), true, true);
						}
					}
				}
			}
		});
	}

	/**
	 * Tablet counterpart of onMobileTapListener, with the same reading, payment and download rules
	 * plus a remove action that asks the host to delete the header edition's files.
	 */
	private void onLatestIssueTap(IssueLatestView latestView) {
		latestView.setOnClickListener(new IssueLatestView.latestIssueView() {

			@Override
			public void onSubscriptionClick(View v) {
				FlurryAgent.onStartSession(context, FLURRY_API_KEY);
				new FlurryLogEvent(context) .flurrySubscriptionBtnTapped(magazine_id,mData.get(0).getMag_Name());
				FlurryAgent.onEndSession(context);
				showSubscribe();						
			}

			@Override
			public void onRemoveTapped() {
				mainActivity.deleteFiles(mIssue.get(0).getEditionId(), true);

			}

			@Override
			public void onReadLayoutTapped(View v) {
			
				if(freeIssueList.contains(mIssue.get(0).getEditionId())){

					mainActivity.gotoReaderScreen(mIssue.get(0).getEditionId(), v);
				}else{
					
					mainActivity.gotoReaderScreen(mIssue.get(0).getEditionId(), v);
				}
			}

			@Override
			public void onPriceLayoutTapped(String singleIssuePrice) {

				if (userDetails.getUserID() != null
						&& !userDetails.getUserID().equals("")) {
					priceinUSD = mIssue.get(0).getEditionPrice();
					((MainActivity)context).paymentDialog(priceinUSD, "0", Integer.parseInt(mIssue.get(0).getEditionId()), 
							mIssue.get(0).getEditionName(),singleIssuePrice, "", "", "","");	
				} else {
					gotoLoginScreen();
				}

			}

			@Override
			public void onPreLayoutTapped(View v) {
				mainActivity.gotoReaderScreen(mIssue.get(0).getEditionId(), v);
			}

			@Override
			public void onIssueDescriptionTapped(String issueDescription) {
				mainActivity.displayDescription(getString(R.string.magdescription),
						mData.get(0).getMag_description(), getString(R.string.issuedescription), 
						mIssue.get(0).getEditionDescription(),screenHeight);
			}

			@Override
			public void onImageClick(View v) {
				if(freeIssueList.contains(mIssue.get(0).getEditionId())){
					
					mainActivity.gotoReaderScreen(mIssue.get(0).getEditionId(), v);
				}else{
					
					mainActivity.gotoReaderScreen(mIssue.get(0).getEditionId(), v);
				}
			}

			@Override
			public void onDownloadLayoutTapped() {

				if (downloadingArrayList.contains(mIssue.get(0).getEditionId())) {
					mainActivity.deleteDownload(mIssue.get(0).getEditionId());
				} else {
					if(!mIssue.get(0).getDownloadPercentage().equals("100")){
						if(freeIssueList.contains(mIssue.get(0).getEditionId())){
							mainActivity.startDownload(mIssue.get(0), true, true);
						}else if(subscribedArrayList.contains(mIssue.get(0).getEditionId())){
							mainActivity.startDownload(mIssue.get(0), true, true);
						}else if(purchasedIssue.contains(mIssue.get(0).getEditionId())){
							mainActivity.startDownload(mIssue.get(0), true, true);
						}
					}
				}

			}
		});
	}
	/**
	 * Serves gridArrayList to the grid. getItem and getItemId return fixed values, so only
	 * positions matter. getView ignores convertView and returns the view kept in viewHash for the
	 * edition, building it on first use; publisher views are built anew on each call and not
	 * cached.
	 */
	private class IssueGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return gridArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {

			IssueView v;
			int width = 0;
			String editionId = gridArrayList.get(position).getEditionId();
			// Cell width leaves room for spacing and padding: phones use width minus 3 percent,
			// tablet landscape (width minus 4 percent) / 3, portrait (width minus 3 percent) / 2.
			// For 1200 px landscape: 1200 - 48 = 1152, / 3 = 384, height 384 / 1.55 = 247.
			if (isMobile) {
				width = screenWidth
						- (int) (screenWidth * 0.03);
			} else {
				if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					width = (screenWidth - (int) (screenWidth * 0.04)) / 3;
				} else {
					width = (screenWidth - (int) (screenWidth * 0.03)) / 2;
				}
			}

			// Publishers see no price and the owned state for each issue.
			if (isPublisher) {
				v = new IssueView(context, width, (int) (width / 1.55),
						issueDescriptionTypeFace, issueTitleTypeFace,
						buttonTypeFace,isMobile,screenType,screenInches,true,isLollipop);
				v.setTexts(gridArrayList.get(position).getEditionName(),
						gridArrayList.get(position).getEditionDescription(), "");
				v.isIssuePurchased(false,false);
				mImageLoader.displayImage(gridArrayList.get(position)
						.getHighRes(), magazine_id
						+ "_" + gridArrayList.get(position).getEditionId(), v.getImageView(),
						options);
				
			} else {
				String roundedPrice = "";

				// A cache miss builds the view once: price, download state, image and ownership
				// are set here and are not recomputed on later getView calls for the same edition.
				if (viewHash.get(editionId) == null) {
					v = new IssueView(context, width, (int) (width / 1.55),
							issueDescriptionTypeFace, issueTitleTypeFace,
							buttonTypeFace,isMobile,screenType,screenInches,false,isLollipop);
					// "free", "Free" and "FREE" mark a grid issue as free, as in the header.
					if (!gridArrayList.get(position).getEditionPrice()
							.contains("free")
							&& !gridArrayList.get(position).getEditionPrice()
									.contains("Free")
							&& !gridArrayList.get(position).getEditionPrice()
									.contains("FREE")) {
						// Same price lookup as the header: first matching differential price, else
						// edition price times forexPrice, rounded to two decimals.
						if(gridArrayList.get(position).getDiffPrice().size() > 0){


							boolean isMatched = false;
							ArrayList<DifferentialPrice> mPrice = gridArrayList.get(position).getDiffPrice();
							for (int i = 0; i < mPrice.size(); i++) {
								if(mPrice.get(i).getCountrycode().equals(""+userDetails.getCountry_Code())){
									roundedPrice = String.valueOf(Math.round(Float.parseFloat(mPrice.get(i).getPrice())*100.0)/100.0);
									isMatched = true;
									break;
								}
							}
							if(!isMatched){
								roundedPrice = String.valueOf(Math.round((Float.parseFloat(gridArrayList.get(position).getEditionPrice()) * Float.parseFloat(forexPrice))*100.0)/100.0);
							}

						}else{
							roundedPrice = String.valueOf(Math.round((Float.parseFloat(gridArrayList.get(position).getEditionPrice()) * Float.parseFloat(forexPrice))*100.0)/100.0);
						}
						// One price is appended per built view, free ones included, so the list
						// grows in the order views are first built.
						mPriceArrayList.add(roundedPrice);
						v.setTexts(gridArrayList.get(position).getEditionName(),
								gridArrayList.get(position).getEditionDescription(),
								currencySymbol + " "
										+ roundedPrice);
					} else {
						// Free grid issues show "Free", join freeIssueList and store their raw
						// price text in mPriceArrayList.
						roundedPrice = "Free";
						v.setTexts(gridArrayList.get(position).getEditionName(),
								gridArrayList.get(position).getEditionDescription(),
								roundedPrice);
						freeIssueList.add(editionId);
						mPriceArrayList.add(gridArrayList.get(position).getEditionPrice());
					}
					// A download already queued shows the waiting text with state 0 until the host
					// reports progress.
					if (downloadingArrayList.contains(editionId)) {
						v.setTextOfDownloadView(
								getResources()
										.getString(
												R.string.waitingtodownload), 0);
					}
					// The stored percentage must be an integer string such as "0" or "100", or
					// parseInt throws.
					v.updateDownloadPercentage(Integer
							.parseInt(gridArrayList.get(position)
									.getDownloadPercentage()));

					mImageLoader.displayImage(gridArrayList.get(position)
							.getHighRes(), magazine_id
							+ "_" + gridArrayList.get(position).getEditionId(), v.getImageView(),
							options);

					// Grid states: free (false, true), purchased or subscribed (false, false),
					// otherwise (true, true).
					if (freeIssueList.contains(gridArrayList.get(position).getEditionId())) {
						v.isIssuePurchased(false,true);
					} else {
						if(purchasedIssue.contains(gridArrayList.get(position).getEditionId()) || 
								(subscribedArrayList.contains(gridArrayList.get(position).getEditionId()))){
							v.isIssuePurchased(false,false);
						}else{
							v.isIssuePurchased(true,true);
						}
					}

					// From here on this edition's view is served from the cache and changed only
					// through viewHash.
					viewHash.put(editionId, v);
					
				}else{
					v = viewHash.get(editionId);

				}
			}

			// The listener is set again on each getView call and captures the current position,
			// which indexes gridArrayList and mPriceArrayList.
			v.setOnClickListener(new IssueView.onClickListener() {

				@Override
				public void onRemoveButtonTapped() {
					mainActivity.deleteFiles(gridArrayList.get(position).getEditionId(),true);
				}

				@Override
				public void onReadNowLayoutTapped(View v) {
					if(freeIssueList.contains(gridArrayList.get(position).getEditionId())){
						
						mainActivity.gotoReaderScreen(gridArrayList.get(position).getEditionId(), v);
					}else{
							
						mainActivity.gotoReaderScreen(gridArrayList.get(position).getEditionId(), v);
					}

				}

				// Opens the payment dialog in mode "0" for this edition, with the display price
				// read from mPriceArrayList at this position; the edition id must parse as an int.
				// Logged-out users go to login.
				@Override
				public void onPriceViewLayoutTapped() {
					if (userDetails.getUserID() != null
							&& !userDetails.getUserID().equals("")) {
						((MainActivity)context).paymentDialog(priceinUSD, "0", 
								Integer.parseInt(gridArrayList.get(position).getEditionId()), 
								gridArrayList.get(position).getEditionName(),
								currencySymbol + " " +mPriceArrayList.get(position), "", "", "","");
					} else {
						gotoLoginScreen();
					}
				}

				@Override
				public void onPreviewLayoutTapped(View v) {
					
					if(v instanceof ImageView){
						MLog.v("Evrorex", "Its imageview");
					}
					mainActivity.gotoReaderScreen(gridArrayList.get(position).getEditionId(), v);
				}

				@Override
				public void onImageViewTapped(View v) {
					if(freeIssueList.contains(gridArrayList.get(position).getEditionId())){
				
						mainActivity.gotoReaderScreen(gridArrayList.get(position).getEditionId(), v);
					}else{
						
						mainActivity.gotoReaderScreen(gridArrayList.get(position).getEditionId(), v);
					}
					
				}

				// Same download rule as the header: cancel when queued, else start for free,
				// subscribed or purchased issues not yet at "100".
				@Override
				public void onDownloadLayoutTapped() {
					if (downloadingArrayList.contains(gridArrayList.get(position).
							getEditionId())) {
						mainActivity.deleteDownload(gridArrayList.get(position).getEditionId());
					} else {
						if(!gridArrayList.get(position).getDownloadPercentage().equals("100")){
							if(freeIssueList.contains(gridArrayList.get(position).getEditionId())){
								mainActivity.startDownload(gridArrayList.get(position), true, true);
							}else if(subscribedArrayList.contains(gridArrayList.get(position).getEditionId())){
								mainActivity.startDownload(gridArrayList.get(position), true, true);
							}else if(purchasedIssue.contains(gridArrayList.get(position).getEditionId())){
								mainActivity.startDownload(gridArrayList.get(position), true, true);
							}
						}
					}
				}

				// Shows only the edition's description, with empty strings for the second title
				// and text.
				@Override
				public void onDescriptionTapped() {
					mainActivity.displayDescription(getString(R.string.issuedescription),
							gridArrayList.get(position).getEditionDescription(), "", "",screenHeight);
				}
			});

			return v;
		}
	}


	/**
	 * Called by the host to add the next page; skipped while a load is running and for publishers.
	 * With 45 issues after the first page, previousCount is 30 and displayCount 45, so indices 30
	 * to 44 are added; a later call gives an empty range but still shows and dismisses the dialog.
	 * issueAdapter must exist, which needs more than one issue.
	 */
	public void checkForLoadMore() {

		if(!isLoadMoreStarted && !isPublisher){
			mainActivity.showDialog();
			isLoadMoreStarted = true;
	
			previousCount = displayCount;
			displayCount = displayCount + 30;
	
			if (displayCount > mIssue.size()) {
				displayCount = mIssue.size();
			}
	
			// Starting at the previous exclusive end means no index is skipped or repeated between
			// pages, and editionIds grows in step with gridArrayList.
			List<Issues> mList = new ArrayList<Issues>(mIssue.subList(previousCount, displayCount));
			gridArrayList.addAll(mList);
			for (int i = 0; i < mList.size(); i++) {
				editionIds.add(mList.get(i).getEditionId());
			}
	
			issueAdapter.notifyDataSetChanged();	
			// The flag is cleared and the dialog dismissed from a runnable posted to the grid, so
			// this happens after the current message finishes, not inside this call.
			mGridView.post(new Runnable() {
	
				@Override
				public void run() {
					isLoadMoreStarted = false;
					mainActivity.dismissDialog();
				}
			});
		}
	}


	/**
	 * Tablet-only layout update after a rotation. Padding, spacing, column count and cell width
	 * are recomputed with the rules used in onCreateView and getView, except that vertical padding
	 * here uses screen height; the header is resized, then each cached grid view gets the new cell
	 * size. Publisher views are not cached, so they get their size from getView.
	 */
	public void configChange(Configuration newConfig) {
		if (!isMobile) {
			int width = 0;

			displayMetrics = getResources().getDisplayMetrics();
			screenWidth = displayMetrics.widthPixels;
			screenHeight = displayMetrics.heightPixels;

			screenOrientation = newConfig.orientation;

			if(mGridView!=null){
				mGridView.setPadding((int) (screenWidth * 0.01),
						(int) (screenHeight * 0.01),
						(int) (screenWidth * 0.01),
						(int) (screenHeight * 0.01));

				mGridView.setHorizontalSpacing((int) (screenWidth * 0.01));
				mGridView.setVerticalSpacing((int) (screenWidth * 0.01));

				if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					mGridView.setNumColumns(3);
					width = (screenWidth - (int) (screenWidth * 0.04)) / 3;
				} else {
					mGridView.setNumColumns(2);
					width = (screenWidth - (int) (screenWidth * 0.03)) / 2;
				}
			}

			if(issueLatestView!=null){
				if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
					issueLatestView.setMyLayoutParams(screenWidth,(int) (screenWidth / 1.8),screenOrientation);
				} else {
					issueLatestView.setMyLayoutParams(screenWidth,(int) (screenWidth / 2.2),screenOrientation);
				}
			}

			if (viewHash.size() > 0) {
				Set<String> keys = viewHash.keySet();
				Iterator<String> iterator = keys.iterator();

				while (iterator.hasNext()) {
					String key = iterator.next();
					IssueView v = viewHash.get(key);
					v.setMyLayoutParams(width, (int) (width / 1.55),screenOrientation);
				}
			}
		}
	}

	/**
	 * Resets an edition to not downloaded. A grid edition's view goes to state 2 at 0 percent, and
	 * its mIssue entry at editionIds index plus one is set to "0"; for example editionIds E2, E3
	 * puts E3 at index 1 and mIssue index 2. Otherwise the header is reset when the id is the
	 * header edition's.
	 */
	public void fileDeletedNotification(String editionId) {

		if (editionIds.contains(editionId) && viewHash.containsKey(editionId)) {
			viewHash.get(editionId).setTextOfDownloadView("", 2);
			viewHash.get(editionId).updateDownloadPercentage(0);
			mIssue.get(editionIds.indexOf(editionId)+1).setDownnloadPercentage("0");
		} else if (mIssue.get(0).getEditionId().equals(editionId)) {
			if(isMobile){
				if(issueLatestmobile!=null){
					issueLatestmobile.setTextOfDownloadView("", 2);
					issueLatestmobile.updateDownloadPercentage("0");
				}
			}else{
				if(issueLatestView!=null){
					issueLatestView.setTextOfDownloadView("", 2);
					issueLatestView.updateDownloadPercentage("0");
				}
			}
			mIssue.get(0).setDownnloadPercentage("0");
		}

	}

	/**
	 * Builds a new dialog and scroll view on each call; phones replace the first dialog with a
	 * full-screen one. Offline, or when the request fails, the dialog is built but not shown; on
	 * success insertValue fills it and show runs. The close button is looked up right away, so
	 * both layouts must contain it.
	 */
	private void showSubscribe() {
	
		mHScrollView = new MHorizontalScroll(context);
	
		dialogSub = new Dialog(context);
		dialogSub.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogSub.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (!isMobile) {
			dialogSub.setContentView(R.layout.subscription);
	
		} else {
			dialogSub = new Dialog(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			dialogSub.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSub.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialogSub.setContentView(R.layout.subscription_mobile);
		}
	
	    if (Utility.isOnline(context)) {
			ApiServices ap = EvrorexService.getCloudFrontServices(context);
			ap.getSubscriptionPrice(magazine_id, new Callback<SubscriptionPrice>() {
	
				@Override
				public void failure(RetrofitError error) {
					MLog.v("Subscriptionssssss", "@@@@@@@@@@@@@"+error);
				}
	
				@Override
				public void success(SubscriptionPrice prices, Response response) {
					// The branches pass the first differential price set plus the first issue
					// differential price, the differential set with an empty issue price, or empty
					// differential prices so insertValue uses standard prices. numOfIss and
					// curIssPrice must have at least one element in every branch. The last test is
					// the negation of the size test in the second, so exactly one branch runs.
					if(prices.getDiffPrice().size() > 0 && prices.getCurIssPrice().get(0).getIssDiffPrice().size() > 0){
						insertValue(prices.getDiffPrice().get(0).getCurrencycode(), 
								prices.getDiffPrice().get(0).getOneyearsub(), 
								prices.getDiffPrice().get(0).getSixmonthsub(), 
								prices.getDiffPrice().get(0).getThreemonthsub(), 
								prices.getDiffPrice().get(0).getOnemonthsub(),
								prices.getNumOfIss().get(0).getOne_year(), 
								prices.getNumOfIss().get(0).getSix_month(), 
								prices.getNumOfIss().get(0).getThree_month(), 
								prices.getNumOfIss().get(0).getOne_month(), 
								prices.getCurIssPrice().get(0).getStandardPrice(), 
								prices.getOneyearsub(),
								prices.getSixmonthsub(), 
								prices.getThreemonthsub(), 
								prices.getOnemonthsub(), 
								prices.getOneyearident(),
								prices.getSixmonthident(), 
								prices.getThreemonthident(),
								prices.getOnemonthident(),
								prices.getCurIssPrice().get(0).getIssDiffPrice().get(0).getPrice());
						dialogSub.show();
					}else if(prices.getDiffPrice().size() > 0){
						insertValue(prices.getDiffPrice().get(0).getCurrencycode(),
								prices.getDiffPrice().get(0).getOneyearsub(), 
								prices.getDiffPrice().get(0).getSixmonthsub(), 
								prices.getDiffPrice().get(0).getThreemonthsub(), 
								prices.getDiffPrice().get(0).getOnemonthsub(),
								prices.getNumOfIss().get(0).getOne_year(), 
								prices.getNumOfIss().get(0).getSix_month(), 
								prices.getNumOfIss().get(0).getThree_month(), 
								prices.getNumOfIss().get(0).getOne_month(), 
								prices.getCurIssPrice().get(0).getStandardPrice(), prices.getOneyearsub(),
								prices.getSixmonthsub(), prices.getThreemonthsub(), 
								prices.getOnemonthsub(),
								prices.getOneyearident(),
								prices.getSixmonthident(), prices.getThreemonthident(),
								prices.getOnemonthident(),"");
						dialogSub.show();
					}else if(prices.getDiffPrice().size() <= 0){
						insertValue("",
								"", 
								"", 
								"", 
								"",
								prices.getNumOfIss().get(0).getOne_year(), 
								prices.getNumOfIss().get(0).getSix_month(), 
								prices.getNumOfIss().get(0).getThree_month(), 
								prices.getNumOfIss().get(0).getOne_month(), 
								prices.getCurIssPrice().get(0).getStandardPrice(), prices.getOneyearsub(),
								prices.getSixmonthsub(), prices.getThreemonthsub(), 
								prices.getOnemonthsub(),
								prices.getOneyearident(),
								prices.getSixmonthident(), prices.getThreemonthident(),
								prices.getOnemonthident(),"");
						
						dialogSub.show();
					}
				}
			});
		}
	
		// Dismissing by any route resets showSubscriptionDialog; the close button does the same
		// after dismissing.
		dialogSub.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				showSubscriptionDialog = true;
			}
		});
	
		LinearLayout dialogclsButton = (LinearLayout) dialogSub
				.findViewById(R.id.subscription_closebtn);
		dialogclsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	
				dialogSub.dismiss();
				showSubscriptionDialog = true;
			}
		});
		
		subPriceonClick(mHScrollView);
	}
	
	/**
	 * Builds up to four tiers in a fixed order, one year, six months, three months, one month; a
	 * tier is added when its differential or standard price is non-empty. Savings are (price per
	 * issue times issue count minus tier price) / (price per issue times issue count) times 100,
	 * with no decimals. Example: single 2 at forexPrice 50 is 100 per issue, 12 issues cost 1200,
	 * tier 900 gives 300 / 1200 = 25 percent. Results starting with "-" or "0" hide the label.
	 */
	@SuppressLint("DefaultLocale")
	public void insertValue(String currencyCode,String oneYearDiffPrice,String sixMonthsDiffPrice,
			String threeMonthsDiffPrice,String oneMonthDiffPrice,
			String noOfIssOneYr, String noOfIssSixMns, String noOfIssThreeMns,
			String noOfIssoneMn, String singleIssPrice, String oneYearPrice,
			String sixMonthsPrice, String threeMonthsPrice, String oneMonthPrice,
			String oneYearRident,
			String sixMonthRident, String threeMonthRident,
			String oneMonthRident,String issueDiffPrice) {
	
		String savePercentage = "";
	
		// The list is cleared first, so repeated calls do not stack tiers from earlier dialogs.
		subscriptionPriceList.clear();
		Float IssRate, singleIssRate;
		double offerPrice;
		String oneYearIssueRate,oneMonthIssueRate,sixMonthIssueRate,threeMonthIssueRate,oneMonthIssuePrice,sixMonthsIssuePrice,
		oneYearIssuePrice,oneYearDiffIssueRate,sixMonthsDiffRate,oneMonthDiffRate,threeMonthsDiffRate,threeMonthsIssuPrice,threeMonthsIssueRate,sixMonthsIssueRate;
		
		if (!oneYearDiffPrice.equals("")) {
			subscriptionPrice = new SubscriptionPrice();
	
			// With a differential tier price, savings compare it with the standard single price
			// converted by forexPrice, or with issueDiffPrice as is when one was passed.
			if (!noOfIssOneYr.equals("") && issueDiffPrice.equals("")) {
				singleIssRate = Float.parseFloat(singleIssPrice) * Float.parseFloat(forexPrice);
				offerPrice = ((singleIssRate * Integer.parseInt(noOfIssOneYr)) - Float
						.parseFloat(oneYearDiffPrice))
						/ (singleIssRate * Integer.parseInt(noOfIssOneYr)) * 100;
				savePercentage = String.format("%.0f", offerPrice);
				if (savePercentage.startsWith("-") || savePercentage.startsWith("0")) {
					subscriptionPrice.setSavePercentage("");
				} else {
					subscriptionPrice.setSavePercentage(""
							+ getResources().getString(R.string.save)
							+ " " + savePercentage + "%");
				}
	
				subscriptionPrice.setSubscriptionNoOfIssue(""+ noOfIssOneYr + " " +" "
						+ getResources().getString(R.string.no_of_issues));
	
			}else if (!noOfIssOneYr.equals("") && !issueDiffPrice.equals("")) {
				offerPrice = ((Float.parseFloat(issueDiffPrice) * Integer.parseInt(noOfIssOneYr)) - Float
						.parseFloat(oneYearDiffPrice))
						/ (Float.parseFloat(issueDiffPrice) * Integer.parseInt(noOfIssOneYr)) * 100;
				savePercentage = String.format("%.0f", offerPrice);
				if (savePercentage.startsWith("-") || savePercentage.startsWith("0")) {
					subscriptionPrice.setSavePercentage("");
				} else {
					subscriptionPrice.setSavePercentage(""
							+ getResources().getString(R.string.save)
							+ " " + savePercentage + "%");
				}
	
				subscriptionPrice.setSubscriptionNoOfIssue(""+ noOfIssOneYr + " " +" "
						+ getResources().getString(R.string.no_of_issues));
	
			} else {
				subscriptionPrice.setSavePercentage("");
				subscriptionPrice.setSubscriptionNoOfIssue("");
			}
	
			subscriptionPrice
					.setSubscriptionDuration(""
							+ getResources().getString(R.string.one_year));
	
			// When the server currency equals currencyCodes, the differential price is shown as
			// sent if it has a dot, else parsed and printed with one decimal ("499" shows as
			// "499.0"); otherwise the standard price times forexPrice is shown.
			if(currencyCode.equals(""+currencyCodes)){
			if(oneYearDiffPrice.contains(".")){
			subscriptionPrice.setSubscriptionPrice( currencySymbol + " "+ oneYearDiffPrice);
			}else{
				oneYearDiffIssueRate = String.valueOf((Math.round(Double.parseDouble(oneYearDiffPrice)
						* 100.0) / 100.0));
				subscriptionPrice.setSubscriptionPrice( currencySymbol + " "+ oneYearDiffIssueRate);
				}
			}else{
			IssRate = Float.parseFloat(oneYearPrice) * Float.parseFloat(forexPrice);
			oneYearIssueRate = String.valueOf((Math.round(IssRate * 100.0) / 100.0));
			subscriptionPrice.setSubscriptionPrice( currencySymbol + " "+ oneYearIssueRate);
			}
	
			// The price handed on for payment: a differential price in the user's currency is
			// converted with forexDcr and rounded to two decimals; otherwise the standard price
			// text is used unchanged.
			if(currencyCode.equals(""+currencyCodes)){
				IssRate = Float.parseFloat(oneYearDiffPrice) * Float.parseFloat(forexDcr);
				oneYearIssueRate = String.valueOf((Math.round(IssRate * 100.0) / 100.0));
				MLog.v("oneYearIssueRate", ""+oneYearIssueRate);
				subscriptionPrice.setUsdSubPrice(""+oneYearIssueRate);
			}else{
				subscriptionPrice.setUsdSubPrice(""+oneYearPrice);
			}
			subscriptionPrice.setPriceRident(oneYearRident);
			subscriptionPriceList.add(subscriptionPrice);
		}else if(!oneYearPrice.equals("")){
			subscriptionPrice = new SubscriptionPrice();
			IssRate = Float.parseFloat(oneYearPrice) * Float.parseFloat(forexPrice);
			oneYearIssueRate = String.valueOf((Math.round(IssRate * 100.0) / 100.0));
			
			if (!noOfIssOneYr.equals("")) {
				singleIssRate = Float.parseFloat(singleIssPrice) * Float.parseFloat(forexPrice);
				offerPrice = ((singleIssRate * Integer.parseInt(noOfIssOneYr)) - IssRate)
						/ (singleIssRate * Integer.parseInt(noOfIssOneYr)) * 100;
				savePercentage = String.format("%.0f", offerPrice);
				if (savePercentage.startsWith("-") || savePercentage.startsWith("0")) {
					subscriptionPrice.setSavePercentage("");
				} else {
					subscriptionPrice.setSavePercentage(""
							+ getResources().getString(R.string.save)
							+ " " + savePercentage + "%");
				}
	
				subscriptionPrice.setSubscriptionNoOfIssue(""+ noOfIssOneYr + " " +" "
						+ getResources().getString(R.string.no_of_issues));
	
			} else{
				subscriptionPrice.setSavePercentage("");
				subscriptionPrice.setSubscriptionNoOfIssue("");
			}
	
			subscriptionPrice
					.setSubscriptionDuration(""
							+ getResources().getString(R.string.one_year));
			
			if(oneYearIssueRate.contains(".")){
				subscriptionPrice.setSubscriptionPrice( currencySymbol + " "+ oneYearIssueRate);
			}else{
				oneYearIssuePrice = String.valueOf((Math.round(Double.parseDouble(oneYearIssueRate)
						* 100.0) / 100.0));
				subscriptionPrice.setSubscriptionPrice( currencySymbol + " "+ oneYearIssuePrice);
			}
			
			subscriptionPrice.setUsdSubPrice(""+oneYearPrice);
			subscriptionPrice.setPriceRident(oneYearRident);
			subscriptionPriceList.add(subscriptionPrice);
		}
	
		// The six-month, three-month and one-month blocks repeat the one-year rules with their own
		// price, issue count and identifier.
		if (!sixMonthsDiffPrice.equals("")) {
			subscriptionPrice = new SubscriptionPrice();
	
			if (!noOfIssSixMns.equals("") && issueDiffPrice.equals("")) {
				singleIssRate = Float.parseFloat(singleIssPrice) * Float.parseFloat(forexPrice);
				offerPrice = ((singleIssRate * Integer
						.parseInt(noOfIssSixMns)) - Float
						.parseFloat(sixMonthsDiffPrice))
						/ (singleIssRate * Integer.parseInt(noOfIssSixMns)) * 100;
	
				savePercentage = String.format("%.0f", offerPrice);
				if (savePercentage.startsWith("-") || savePercentage.startsWith("0")) {
					subscriptionPrice.setSavePercentage("");
				} else {
					subscriptionPrice.setSavePercentage(""
							+ getResources().getString(R.string.save)
							+ " " + savePercentage + "%");
				}
	
				subscriptionPrice.setSubscriptionNoOfIssue(""+ noOfIssSixMns + " " +" "
						+ getResources().getString(R.string.no_of_issues));
	
			}else if (!noOfIssSixMns.equals("") && !issueDiffPrice.equals("")) {
				offerPrice = ((Float.parseFloat(issueDiffPrice) * Integer
						.parseInt(noOfIssSixMns)) - Float
						.parseFloat(sixMonthsDiffPrice))
						/ (Float.parseFloat(issueDiffPrice) * Integer.parseInt(noOfIssSixMns)) * 100;
	
				savePercentage = String.format("%.0f", offerPrice);
				if (savePercentage.startsWith("-") || savePercentage.startsWith("0")) {
					subscriptionPrice.setSavePercentage("");
				} else {
					subscriptionPrice.setSavePercentage(""
							+ getResources().getString(R.string.save)
							+ " " + savePercentage + "%");
				}
	
				subscriptionPrice.setSubscriptionNoOfIssue(""+ noOfIssSixMns + " " +" "
						+ getResources().getString(R.string.no_of_issues));
	
			}else {
				subscriptionPrice.setSavePercentage("");
				subscriptionPrice.setSubscriptionNoOfIssue("");
			}
	
			subscriptionPrice
					.setSubscriptionDuration(""
							+ getResources()
									.getString(R.string.six_months));
	
			if(currencyCode.equals(""+currencyCodes)){
			if(sixMonthsDiffPrice.contains(".")){
				subscriptionPrice.setSubscriptionPrice( currencySymbol + " "+ sixMonthsDiffPrice);
			}else{
				sixMonthsDiffRate = String.valueOf((Math.round(Double.parseDouble(sixMonthsDiffPrice)
						* 100.0) / 100.0));
				subscriptionPrice.setSubscriptionPrice( currencySymbol + " "+ sixMonthsDiffRate);
				}
			}else{
			IssRate = Float.parseFloat(sixMonthsPrice) * Float.parseFloat(forexPrice);
			sixMonthIssueRate = String.valueOf((Math.round(IssRate * 100.0) / 100.0));
			subscriptionPrice.setSubscriptionPrice( currencySymbol + " "+ sixMonthIssueRate);
			}
			
			if(currencyCode.equals(""+currencyCodes)){
				IssRate = Float.parseFloat(sixMonthsDiffPrice) * Float.parseFloat(forexDcr);
				sixMonthsIssueRate = String.valueOf((Math.round(IssRate * 100.0) / 100.0));
				MLog.v("sixMonthsIssueRate", ""+sixMonthsIssueRate);
				subscriptionPrice.setUsdSubPrice(""+sixMonthsIssueRate);
			}else{
				subscriptionPrice.setUsdSubPrice(""+sixMonthsPrice);
			}
			
			subscriptionPrice.setPriceRident(sixMonthRident);
			subscriptionPriceList.add(subscriptionPrice);
		}else if(!sixMonthsPrice.equals("")){
			subscriptionPrice = new SubscriptionPrice();
			IssRate = Float.parseFloat(sixMonthsPrice) * Float.parseFloat(forexPrice);
			sixMonthIssueRate = String.valueOf((Math.round(IssRate * 100.0) / 100.0));
			if (!noOfIssSixMns.equals("")) {
				singleIssRate = Float.parseFloat(singleIssPrice) * Float.parseFloat(forexPrice);
				offerPrice = ((singleIssRate * Integer.parseInt(noOfIssSixMns)) - IssRate)
						/ (singleIssRate * Integer.parseInt(noOfIssSixMns)) * 100;
				savePercentage = String.format("%.0f", offerPrice);
				if (savePercentage.startsWith("-") || savePercentage.startsWith("0")) {
					subscriptionPrice.setSavePercentage("");
				} else {
					subscriptionPrice.setSavePercentage(""
							+ getResources().getString(R.string.save)
							+ " " + savePercentage + "%");
				}
	
				subscriptionPrice.setSubscriptionNoOfIssue(""+ noOfIssSixMns + " " +" "
						+ getResources().getString(R.string.no_of_issues));
	
			}else{
				subscriptionPrice.setSavePercentage("");
				subscriptionPrice.setSubscriptionNoOfIssue("");
			}
	
			subscriptionPrice
					.setSubscriptionDuration(""
							+ getResources()
									.getString(R.string.six_months));
	
			if(sixMonthIssueRate.contains(".")){
				subscriptionPrice.setSubscriptionPrice( currencySymbol + " "+ sixMonthIssueRate);
			}else{
				sixMonthsIssuePrice = String.valueOf((Math.round(Double.parseDouble(sixMonthIssueRate)
						* 100.0) / 100.0));
				subscriptionPrice.setSubscriptionPrice( currencySymbol + " "+ sixMonthsIssuePrice);
			}
			
			subscriptionPrice.setUsdSubPrice(""+sixMonthsPrice);
			subscriptionPrice.setPriceRident(sixMonthRident);
			subscriptionPriceList.add(subscriptionPrice);
		}
	
		if (!threeMonthsDiffPrice.equals("")) {
			subscriptionPrice = new SubscriptionPrice();
	
			if (!noOfIssThreeMns.equals("") && issueDiffPrice.equals("")) {
				singleIssRate = Float.parseFloat(singleIssPrice) * Float.parseFloat(forexPrice);
				offerPrice = ((singleIssRate * Integer
						.parseInt(noOfIssThreeMns)) - Float
						.parseFloat(threeMonthsDiffPrice))
						/ (singleIssRate * Integer.parseInt(noOfIssThreeMns)) * 100;
	
				savePercentage = String.format("%.0f", offerPrice);
				if (savePercentage.startsWith("-") || savePercentage.startsWith("0")) {
					subscriptionPrice.setSavePercentage("");
				} else {
					subscriptionPrice.setSavePercentage(""
							+ getResources().getString(R.string.save)
							+ " " + savePercentage + "%");
				}
	
				subscriptionPrice.setSubscriptionNoOfIssue(""+ noOfIssThreeMns + " " +" "
						+ getResources().getString(R.string.no_of_issues));
	
			}else if (!noOfIssThreeMns.equals("") && !issueDiffPrice.equals("")) {
				offerPrice = ((Float.parseFloat(issueDiffPrice) * Integer
						.parseInt(noOfIssThreeMns)) - Float
						.parseFloat(threeMonthsDiffPrice))
						/ (Float.parseFloat(issueDiffPrice) * Integer.parseInt(noOfIssThreeMns)) * 100;
	
				savePercentage = String.format("%.0f", offerPrice);
				if (savePercentage.startsWith("-") || savePercentage.startsWith("0")) {
					subscriptionPrice.setSavePercentage("");
				} else {
					subscriptionPrice.setSavePercentage(""
							+ getResources().getString(R.string.save)
							+ " " + savePercentage + "%");
				}
	
				subscriptionPrice.setSubscriptionNoOfIssue(""+ noOfIssThreeMns + " " +" "
						+ getResources().getString(R.string.no_of_issues));
	
			} else {
				subscriptionPrice.setSavePercentage("");
				subscriptionPrice.setSubscriptionNoOfIssue("");
			}
	
			subscriptionPrice.setSubscriptionDuration(""
					+ getResources().getString(R.string.three_months));
			
			if(currencyCode.equals(""+currencyCodes)){
			if(threeMonthsDiffPrice.contains(".")){
				subscriptionPrice.setSubscriptionPrice( currencySymbol + " "+ threeMonthsDiffPrice);
			}else{
				threeMonthsDiffRate = String.valueOf((Math.round(Double.parseDouble(threeMonthsDiffPrice)
                        * 100.0) / 100.0));
				subscriptionPrice.setSubscriptionPrice( currencySymbol + " "+ threeMonthsDiffRate);
				}
			}else{
			IssRate = Float.parseFloat(threeMonthsPrice) * Float.parseFloat(forexPrice);
			threeMonthIssueRate = String.valueOf((Math.round(IssRate * 100.0) / 100.0));
			subscriptionPrice.setSubscriptionPrice( currencySymbol + " "+ threeMonthIssueRate);
			}
	
			if(currencyCode.equals(""+currencyCodes)){
				IssRate = Float.parseFloat(threeMonthsDiffPrice) * Float.parseFloat(forexDcr);
				threeMonthsIssueRate = String.valueOf((Math.round(IssRate * 100.0) / 100.0));
				MLog.v("threeMonthsIssueRate", ""+threeMonthsIssueRate);
				subscriptionPrice.setUsdSubPrice(""+threeMonthsIssueRate);
			}else{
				subscriptionPrice.setUsdSubPrice(""+threeMonthsPrice);
			}
			subscriptionPrice.setPriceRident(threeMonthRident);
			subscriptionPriceList.add(subscriptionPrice);
		}else if(!threeMonthsPrice.equals("")){
			subscriptionPrice = new SubscriptionPrice();
			
			IssRate = Float.parseFloat(threeMonthsPrice) * Float.parseFloat(forexPrice);
			threeMonthIssueRate = String.valueOf((Math.round(IssRate * 100.0) / 100.0));
			if (!noOfIssThreeMns.equals("")) {
				singleIssRate = Float.parseFloat(singleIssPrice) * Float.parseFloat(forexPrice);
				offerPrice = ((singleIssRate * Integer.parseInt(noOfIssThreeMns)) - IssRate)
						/ (singleIssRate * Integer.parseInt(noOfIssThreeMns)) * 100;
				savePercentage = String.format("%.0f", offerPrice);
				if (savePercentage.startsWith("-") || savePercentage.startsWith("0")) {
					subscriptionPrice.setSavePercentage("");
				} else {
					subscriptionPrice.setSavePercentage(""
							+ getResources().getString(R.string.save)
							+ " " + savePercentage + "%");
				}
	
				subscriptionPrice.setSubscriptionNoOfIssue(""+ noOfIssThreeMns + " " +" "
						+ getResources().getString(R.string.no_of_issues));
	
			} else {
				subscriptionPrice.setSavePercentage("");
				subscriptionPrice.setSubscriptionNoOfIssue("");
			}
	
			subscriptionPrice.setSubscriptionDuration(""
					+ getResources().getString(R.string.three_months));
			
			if(threeMonthIssueRate.contains(".")){
				subscriptionPrice.setSubscriptionPrice( currencySymbol + " "+ threeMonthIssueRate);
			}else{
				threeMonthsIssuPrice = String.valueOf((Math.round(Double.parseDouble(threeMonthIssueRate)
						* 100.0) / 100.0));
				subscriptionPrice.setSubscriptionPrice( currencySymbol + " "+ threeMonthsIssuPrice);
			}
			subscriptionPrice.setUsdSubPrice(""+threeMonthsPrice);
			subscriptionPrice.setPriceRident(threeMonthRident);
			subscriptionPriceList.add(subscriptionPrice);
		}
	
		if (!oneMonthDiffPrice.equals("")) {
			subscriptionPrice = new SubscriptionPrice();
	
			if (!noOfIssoneMn.equals("") && issueDiffPrice.equals("")) {
				singleIssRate = Float.parseFloat(singleIssPrice) * Float.parseFloat(forexPrice);
				offerPrice = ((singleIssRate * Integer.parseInt(noOfIssoneMn)) - Float
						.parseFloat(oneMonthDiffPrice))
						/ (singleIssRate * Integer.parseInt(noOfIssoneMn)) * 100;
	
				savePercentage = String.format("%.0f", offerPrice);
				if (savePercentage.startsWith("-") || savePercentage.startsWith("0")) {
					subscriptionPrice.setSavePercentage("");
				} else {
					subscriptionPrice.setSavePercentage(""
							+ getResources().getString(R.string.save)
							+ " " + savePercentage + "%");
				}
	
				subscriptionPrice.setSubscriptionNoOfIssue(""+ noOfIssoneMn + " " +" "
						+ getResources().getString(R.string.no_of_issues));
	
			}else if (!noOfIssoneMn.equals("") && !issueDiffPrice.equals("")) {
				offerPrice = ((Float.parseFloat(issueDiffPrice) * Integer.parseInt(noOfIssoneMn)) - Float
						.parseFloat(oneMonthDiffPrice))
						/ (Float.parseFloat(issueDiffPrice) * Integer.parseInt(noOfIssoneMn)) * 100;
	
				savePercentage = String.format("%.0f", offerPrice);
				if (savePercentage.startsWith("-") || savePercentage.startsWith("0")) {
					subscriptionPrice.setSavePercentage("");
				} else {
					subscriptionPrice.setSavePercentage(""
							+ getResources().getString(R.string.save)
							+ " " + savePercentage + "%");
				}
	
				subscriptionPrice.setSubscriptionNoOfIssue(""+ noOfIssoneMn + " " +" "
						+ getResources().getString(R.string.no_of_issues));
	
			}else{
				subscriptionPrice.setSavePercentage("");
				subscriptionPrice.setSubscriptionNoOfIssue("");
			}
	
			subscriptionPrice.setSubscriptionDuration(""
					+ getResources().getString(R.string.one_month));
	
			if(currencyCode.equals(""+currencyCodes)){
			if(oneMonthDiffPrice.contains(".")){
				subscriptionPrice.setSubscriptionPrice( currencySymbol + " "+ oneMonthDiffPrice);
			}else{
				oneMonthDiffRate = String.valueOf((Math.round(Double.parseDouble(oneMonthDiffPrice)
                        * 100.0) / 100.0));
				subscriptionPrice.setSubscriptionPrice( currencySymbol + " "+ oneMonthDiffRate);
				}
			}else{
			IssRate = Float.parseFloat(oneMonthPrice) * Float.parseFloat(forexPrice);
			oneMonthIssueRate = String.valueOf((Math.round(IssRate * 100.0) / 100.0));
			subscriptionPrice.setSubscriptionPrice( currencySymbol + " "+ oneMonthIssueRate);
			}
			
			if(currencyCode.equals(""+currencyCodes)){
				IssRate = Float.parseFloat(oneMonthDiffPrice) * Float.parseFloat(forexDcr);
				oneMonthIssueRate = String.valueOf((Math.round(IssRate * 100.0) / 100.0));
				MLog.v("oneMonthIssueRate", ""+oneMonthIssueRate);
				subscriptionPrice.setUsdSubPrice(""+oneMonthIssueRate);
			}else{
				subscriptionPrice.setUsdSubPrice(""+oneMonthPrice);
			}
	
			subscriptionPrice.setPriceRident(oneMonthRident);
			subscriptionPriceList.add(subscriptionPrice);
		}else if(!oneMonthPrice.equals("")){
			subscriptionPrice = new SubscriptionPrice();
			IssRate = Float.parseFloat(oneMonthPrice) * Float.parseFloat(forexPrice);
			oneMonthIssueRate = String.valueOf((Math.round(IssRate * 100.0) / 100.0));
			if (!noOfIssoneMn.equals("")) {
				singleIssRate = Float.parseFloat(singleIssPrice) * Float.parseFloat(forexPrice);
				offerPrice = ((singleIssRate * Integer.parseInt(noOfIssoneMn)) - IssRate)
						/ (singleIssRate * Integer.parseInt(noOfIssoneMn)) * 100;
				savePercentage = String.format("%.0f", offerPrice);
				if (savePercentage.startsWith("-") || savePercentage.startsWith("0")) {
					subscriptionPrice.setSavePercentage("");
				} else {
					subscriptionPrice.setSavePercentage(""
							+ getResources().getString(R.string.save)
							+ " " + savePercentage + "%");
				}
	
				subscriptionPrice.setSubscriptionNoOfIssue(""+ noOfIssoneMn + " " +" "
						+ getResources().getString(R.string.no_of_issues));
	
			}else{
				subscriptionPrice.setSavePercentage("");
				subscriptionPrice.setSubscriptionNoOfIssue("");
			}
	
			subscriptionPrice.setSubscriptionDuration(""
					+ getResources().getString(R.string.one_month));
			
			if(oneMonthIssueRate.contains(".")){
				subscriptionPrice.setSubscriptionPrice( currencySymbol + " "+ oneMonthIssueRate);
			}else{
				oneMonthIssuePrice = String.valueOf((Math.round(Double.parseDouble(oneMonthIssueRate)
						* 100.0) / 100.0));
				subscriptionPrice.setSubscriptionPrice( currencySymbol + " "+ oneMonthIssuePrice);
			}
			
			subscriptionPrice.setUsdSubPrice(""+oneMonthPrice);
			subscriptionPrice.setPriceRident(oneMonthRident);
			subscriptionPriceList.add(subscriptionPrice);
		}
		// The tiers are handed to the scroll view, which is then put into the dialog's
		// contentView; this runs before dialogSub.show in the Retrofit callback.
		mHScrollView.addView(subscriptionPriceList);
	
		mContentView = (RelativeLayout) dialogSub
				.findViewById(R.id.contentView);
		mContentView.addView(mHScrollView);
		
	}

	/**
	 * Handles a tier tap. The user is reread from the database, so a login finished after the
	 * dialog opened counts. The tier id is a fixed prefix plus the integer part of the price:
	 * "9.99" splits on the literal dot into "9" and "99", giving suffix 9; "." splits into no
	 * parts, so the whole text is appended. Logged-in users get the payment dialog in mode "1"
	 * with edition 0; others get the dialog closed and the login screen.
	 */
	private void subPriceonClick(MHorizontalScroll v) {
		v.setSubOnClickListener(new MHorizontalScroll.subscriptionPriceBtn() {
			@Override
			public void onSubscriptionPriceListiner(String usdPrice,String subPrice,String subDuration,String pricidentifier) {

				userDetails = db.getUserDetails();
				if (userDetails.getUserID() != null
						&& !userDetails.getUserID().equals("")) {

					String tierPrice = "";
					String[] usdPriceTier = usdPrice.split("\\.");
					if(usdPriceTier.length > 0){
					tierPrice = "com.magzterv4.tier" + usdPriceTier[0];
					}else{
					tierPrice = "com.magzterv4.tier" + usdPrice;
					}
					MLog.v("tierPrice", "###"+tierPrice);

					priceinUSD = usdPrice;
					MLog.v("priceinUSD", "###"+priceinUSD);
					subscriprionPrice = subPrice;
					MLog.v("subscriprionPrice", "###"+subscriprionPrice);
					
					((MainActivity)context).paymentDialog(priceinUSD, "1", 0, "",subPrice, tierPrice, subDuration,pricidentifier,"");
					if (dialogSub != null) dialogSub.dismiss();

				}else{
					if (dialogSub != null && dialogSub.isShowing()) dialogSub.dismiss();
					gotoLoginScreen();
				}
			}
		});
	}

	/**
	 * Shows progress only for editions in downloadingArrayList. isFromMupdf selects state 2 with
	 * the downloaded text, otherwise state 1 with the downloading text. Grid editions record the
	 * percentage in mIssue at editionIds index plus one; the header edition records it at index 0,
	 * and its header uses updateDownloadingPercentage while downloading.
	 */
	public void updateProgress(String editionId, int downloadPercentage,boolean isFromMupdf) {

		if (downloadingArrayList.contains(editionId)) {
			if (editionIds.contains(editionId) && viewHash.containsKey(editionId)) {

				viewHash.get(editionId).updateDownloadPercentage(downloadPercentage);

				if (isFromMupdf) {
					viewHash.get(editionId).setTextOfDownloadView(
							""
									+ downloadPercentage
									+ "% "
									+ getResources().getString(
											R.string.downloaded), 2);

				} else {
					viewHash.get(editionId).setTextOfDownloadView(
							""
									+ downloadPercentage
									+ "% "
									+ getResources().getString(
											R.string.downloading), 1);
				}
				mIssue.get(editionIds.indexOf(editionId)+1).setDownnloadPercentage(
						"" + downloadPercentage);

			} else if (mIssue.get(0).getEditionId().equalsIgnoreCase(editionId)) {
				if(isMobile){
					if (issueLatestmobile != null) {
						if (isFromMupdf) {
	
							issueLatestmobile.setTextOfDownloadView("", 2);
							issueLatestmobile.updateDownloadPercentage(""
									+ downloadPercentage);
	
						} else {
	
							issueLatestmobile.setTextOfDownloadView(getResources()
									.getString(R.string.downloading), 1);
							issueLatestmobile.updateDownloadingPercentage(""
									+ downloadPercentage);
						}
					}
				}else{
					if (issueLatestView != null) {
						if (isFromMupdf) {
							issueLatestView.setTextOfDownloadView("", 2);
							issueLatestView.updateDownloadPercentage(""
									+ downloadPercentage);
						} else {
							issueLatestView.setTextOfDownloadView(getResources()
									.getString(R.string.downloading), 1);
							issueLatestView.updateDownloadingPercentage(""
									+ downloadPercentage);
						}
	
					}
				}
				mIssue.get(0).setDownnloadPercentage("" + downloadPercentage);
			}
		}
	}

	/**
	 * Marks an edition as waiting (state 0), with a separate string on the phone header, then
	 * takes the host's new list; the view lookup above uses editionIds and viewHash, not the old
	 * list.
	 */
	public void addDownload(String editionId, ArrayList<String> downloadingEditionIds) {

		if (editionIds.contains(editionId) && viewHash.containsKey(editionId)) {
			viewHash.get(editionId).setTextOfDownloadView(
					getResources().getString(R.string.waitingtodownload), 0);
		} else if (mIssue.get(0).getEditionId().equalsIgnoreCase(editionId)) 
		{
			if(isMobile){
					if (issueLatestmobile != null) {
					issueLatestmobile.setTextOfDownloadView(getResources().getString(
							R.string.waitingtodownloadmobile), 0);
					}
			}else{				
				if (issueLatestView != null) {
				issueLatestView.setTextOfDownloadView(getResources().getString(
						R.string.waitingtodownload), 0);
				}
			}
		}
		downloadingArrayList = downloadingEditionIds;
	}

	/**
	 * Shows an edition as fully downloaded, state 2 at 100 percent, in the grid or the header,
	 * then takes the host's list of remaining downloads.
	 */
	public void completeDownload(String editionId,
			ArrayList<String> downloadingIdsArrayList) {

		if (editionIds.contains(editionId) && viewHash.containsKey(editionId)) {
			viewHash.get(editionId).setTextOfDownloadView("", 2);
			viewHash.get(editionId).updateDownloadPercentage(100);
		} else if (mIssue.get(0).getEditionId().equalsIgnoreCase(editionId)){
			if(isMobile){
				if (issueLatestmobile != null) {
					issueLatestmobile.setTextOfDownloadView("", 2);
					issueLatestmobile.updateDownloadPercentage("100");
				}
			}else{
				if (issueLatestView != null) {
					issueLatestView.setTextOfDownloadView("", 2);
					issueLatestView.updateDownloadPercentage("100");
				}
			}
		}
		downloadingArrayList = downloadingIdsArrayList;
	}

	/**
	 * A passed percentage of "0" makes the view fall back to the percentage stored in mIssue, so a
	 * stopped download shows the progress recorded before; stored "40" and passed "0" shows 40.
	 * The grid path parses the value as an int, so it must be numeric.
	 */
	public void deleteDownload(String editionId,ArrayList<String> downloadingIdsArrayList,String downloadPercentage){

		if (editionIds.contains(editionId) && viewHash.containsKey(editionId)) {
			
			String s = downloadPercentage.equalsIgnoreCase("0") ? 
					mIssue.get(editionIds.indexOf(editionId)+1).getDownloadPercentage() : downloadPercentage;
			viewHash.get(editionId).setTextOfDownloadView("", 2);
			viewHash.get(editionId).updateDownloadPercentage(Integer.parseInt(s));

		} else if (mIssue.get(0).getEditionId().equalsIgnoreCase(editionId)) {
			
			if(isMobile){
				if (issueLatestmobile != null) {
					issueLatestmobile.setTextOfDownloadView("", 2);
					
					String s = downloadPercentage.equalsIgnoreCase("0") ? 
							mIssue.get(0).getDownloadPercentage() : downloadPercentage;
					issueLatestmobile.updateDownloadPercentage(s);					
				}
			}else{
				if (issueLatestView != null) {
					issueLatestView.setTextOfDownloadView("", 2);
					
					String s = downloadPercentage.equalsIgnoreCase("0") ? 
							mIssue.get(0).getDownloadPercentage() : downloadPercentage;
					issueLatestView.updateDownloadPercentage(s);				}
			}
		}
	
		downloadingArrayList = downloadingIdsArrayList;
		
	}


	/**
	 * Opens the login screen for a result with request code 175 and an extra naming this screen as
	 * the origin.
	 */
	private void gotoLoginScreen() {
		Intent i = new Intent(context, LoginActivity.class);
		i.putExtra("fromIssueActivity", "IssueScreen");
		startActivityForResult(i, 175);
	}

	/**
	 * Replaces the banner list with the database copy; onStart calls it before showing banners.
	 */
	public void getBannerList() {
		mBannerList = db.getBanners();
	}

	/**
	 * Acts on a banner by its type string: "1" opens the subscription dialog and logs an event
	 * when magazine data exists, "3" opens the unit id as a URI, "4" opens the reader for that
	 * edition id with a flag telling whether it is free, and "5" opens links containing
	 * "play.google.co" externally and other URLs in a web dialog; other types do nothing beyond
	 * the log. A valid position logs a banner tap; an out-of-range one does nothing.
	 */
	public void onBannerTapped(int pos) {
		if (pos < mBannerList.size()) {
			Banners banner = mBannerList.get(pos);
			String type = banner.getType();
			String unitId = banner.getUnit_id();
			MLog.v("unitId", "@@@@@@"+unitId);
			if (type.equals("1")) {
				showSubscribe();		
				if(mData !=null && mData.size() > 0){
					FlurryAgent.onStartSession(context, FLURRY_API_KEY);
					new FlurryLogEvent(context) .flurrySubscriptionBtnTappedFromBanner(magazine_id,mData.get(0).getMag_Name());
					FlurryAgent.onEndSession(context);
				}
				
			} else if (type.equals("2")) {

			} else if (type.equals("3")) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(unitId));
				startActivity(i);
			} else if (type.equals("4")) {
				
				if(freeIssueList.contains(unitId)){
			
					mainActivity.gotoReaderScreen(unitId, true);
				}else{
					
					mainActivity.gotoReaderScreen(unitId, false);
				}
			} else if (type.equals("5")) {
				if (unitId.contains("play.google.co")) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(unitId));
					startActivity(i);
				} else {
					showCustomDialog(unitId);
				}
			} else if (type.equals("0")) {

			}

			FlurryAgent.onStartSession(context, FLURRY_API_KEY);
			new FlurryLogEvent(context) .flurryBannerTapped(banner.getType(),banner.getUnit_id());
			FlurryAgent.onEndSession(context);

		}

	}

	/**
	 * Shows a web page in a dialog sized to the display, with JavaScript and zoom controls on and
	 * the user agent replaced. Setting a WebViewClient keeps link loads inside this view, since
	 * its overrides only call super. The progress overlay shows the percentage, appears below 100
	 * and hides at 100.
	 */
	protected void showCustomDialog(String url) {

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.webview_banner);
		final TextView progresstxt = (TextView) dialog .findViewById(R.id.progress_txt);
		final LinearLayout mLinearWebiew = (LinearLayout) dialog.findViewById(R.id.mLinearWebiew);
		final FrameLayout mProgressLay = (FrameLayout) dialog.findViewById(R.id.progressLay);
		mLinearWebiew.getLayoutParams().height = displayMetrics.heightPixels;
		mLinearWebiew.getLayoutParams().width = displayMetrics.widthPixels;
		WebView webview = (WebView) dialog.findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUserAgentString("1");
		webview.getSettings().setBuiltInZoomControls(true);
		webview.loadUrl(url);
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progresstxt.setText(Integer.toString(newProgress) + "%");
				if (newProgress < 100 && mProgressLay.getVisibility() == View.GONE) {
					mProgressLay.setVisibility(View.VISIBLE);
				}
				if (newProgress == 100) {
					mProgressLay.setVisibility(View.GONE);
				}

			}
		});

		dialog.show();
	}

}
