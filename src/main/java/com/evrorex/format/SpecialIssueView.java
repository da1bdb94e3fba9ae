/*
 * Shows one magazine's special-edition issues in a grid inside a Fragment. Each cell is priced
 * from a country-specific differential price or from the base price times a forex rate, and is
 * marked as purchased, free or buyable. onCreate restores the inputs, builds the edition-id index,
 * measures the screen, sets up image loading and typefaces, and loads the user's purchases;
 * onCreateView then builds the grid and its adapter, which reads the shared lists on every bind
 * and forwards taps to the hosting MainActivity. The public download methods find an edition's
 * grid position through specialEditionId and update both the visible cell and the stored
 * percentage, so onCreateView must have run first.
 */
package com.evrorex.format;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.garvalix.db.DbHelper;
import com.garvalix.model.DifferentialPrice;
import com.garvalix.model.Issues;
import com.garvalix.model.UserDetails;
import com.garvalix.view.IssueView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

public class SpecialIssueView extends Fragment {

	private View v = null;
	private boolean isMobile = false;
	private GridView specailGridView;
	private ArrayList<String> specialEditionId = new ArrayList<String>();
	private SpecialGridAdapter specialGridAdapter;
	private ArrayList<String> freeSpecialIssueList = new ArrayList<String>();
	private Typeface issueTitleTypeFace, issueDescriptionTypeFace,buttonTypeFace;
	private String currencySymbol;
	private int screenOrientation;
	private UserDetails userDetails;
	private ArrayList<String> downloadingArrayList = new ArrayList<String>();
	private ArrayList<Issues> specialIssueList;
	private DbHelper db;
	private String forexPrice;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private float screenInches = 0;
	private String magazine_id = "";
	private String screenType = "";
	private ImageLoader mImageLoader = null;
	private DisplayMetrics displayMetrics;
	private DisplayImageOptions options;
	private ArrayList<String> purchasedIssue = new ArrayList<String>();
	private boolean isLollipop;
    private ArrayList<String> mSpecialIssuePriceArrayList = new ArrayList<>();
	private String priceinUSD;
	private Context context;

	/**
	 * The no-argument constructor is the one Android uses when it recreates a fragment, so in that
	 * case every input field comes only from the saved state read in onCreate.
	 */
	public SpecialIssueView(){}
	/**
	 * Only stores the arguments; nothing is built until onCreate, which calls size() on
	 * specialIssueList and so needs it to be non-null.
	 */
	public SpecialIssueView(Context c,DbHelper db,ArrayList<Issues> issue,String magazine_id,ArrayList<String> downloadingArrayList,String currencySymbol,String forexPrice,boolean isLollipop){

		context = c;
		specialIssueList = issue;
		this.magazine_id = magazine_id;
		this.downloadingArrayList = downloadingArrayList;
		this.currencySymbol= currencySymbol;
		this.forexPrice = forexPrice;
		this.isLollipop = isLollipop;

	}

	/**
	 * Saves the same values the constructor receives, under the keys that onCreate reads back
	 * after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("magazine_id", magazine_id);
		outState.putString("currencySymbol", currencySymbol);
		outState.putString("forexPrice", forexPrice);
		outState.putBoolean("isLollipop", isLollipop);
		outState.putParcelableArrayList("specialIssue",specialIssueList);
		outState.putStringArrayList("downloadingArrayList", downloadingArrayList);
	}

	/**
	 * Each call assigns a new opened DbHelper to db; onCreate calls this twice, before and after
	 * the view setup.
	 */
	public void initDB() {
		db = new DbHelper(context);
		db.open();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
		initDB();

		// When a saved state exists, its values replace whatever the constructor supplied.
		if(savedInstanceState!=null) {
			specialIssueList = savedInstanceState.getParcelableArrayList("specialIssue");
			magazine_id = savedInstanceState.getString("magazine_id");
			downloadingArrayList = savedInstanceState.getStringArrayList("downloadingArrayList");
			currencySymbol = savedInstanceState.getString("currencySymbol");
			forexPrice = savedInstanceState.getString("forexPrice");
			isLollipop = savedInstanceState.getBoolean("isLollipop");
		}else{
			savedInstanceState = new Bundle();
		}

		// specialEditionId mirrors specialIssueList index by index, so indexOf(editionId) gives
		// the grid position that every lookup method below relies on.
		specialEditionId.clear();
		if(specialIssueList.size()>0){
			for(int i=0;i<specialIssueList.size();i++){
				specialEditionId.add(specialIssueList.get(i).getEditionId());
			}
		}

		screenOrientation = getResources().getConfiguration().orientation;
		screenType = getString(R.string.screen_type);

		// The screen_type resource value "1" selects the single-column phone layout.
		if (screenType.equals("1")) {
			isMobile = true;
		}
		getScreenSize();
		// Diagonal in inches: 1080x1920 px at 420 dpi gives 2.57 and 4.57 inches per axis, and
		// sqrt(6.61 + 20.90) ≈ 5.24 is stored as 5.
		double x = Math.pow(screenWidth/displayMetrics.xdpi, 2);
		double y = Math.pow(screenHeight/displayMetrics.ydpi, 2);
		this.screenInches = Math.round((float) Math.sqrt(x + y));
		mImageLoader = new ImageLoader();

		File imageCacheFile = new File("/sdcard/EvrorexImages/");
		// Universal Image Loader runs with 3 threads and an unlimited disk cache in that
		// directory, keeping one in-memory size per image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY)
				.diskCache(new UnlimitedDiskCache(imageCacheFile))
				.denyCacheImageMultipleSizesInMemory().build();
		mImageLoader.init(config);

		// The thumb_image drawable is shown while loading, for an empty URI and on failure; images
		// are cached on disk only.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.thumb_image)
				.showImageForEmptyUri(R.drawable.thumb_image)
				.showImageOnFail(R.drawable.thumb_image)
				.cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(false)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();


		issueTitleTypeFace = Typeface.createFromAsset(context.getAssets(), "FlamaSemicondensed-Basic.otf");
		issueDescriptionTypeFace = Typeface.createFromAsset(context.getAssets(), "flamasemicondensed-light.ttf");
		buttonTypeFace = Typeface.createFromAsset(context.getAssets(), "FlamaSemicondensed-Book.otf");

		initDB();
		getUserDetailsAndPurchase();
	}

	/**
	 * Purchases are loaded only when the user ID is non-null, non-empty and not "0"; otherwise the
	 * list stays empty, so no cell shows as purchased.
	 */
	private void getUserDetailsAndPurchase(){

		purchasedIssue.clear();
		userDetails = db.getUserDetails();
		if (!(userDetails.getUserID() == null || userDetails.getUserID().equals("")||userDetails.getUserID().equals("0"))) {
			purchasedIssue = db.getPurchasedIssue(userDetails.getUuID(),magazine_id);
		}

	}


	/**
	 * Reloads purchases and rebinds the cells; the adapter exists only after onCreateView has run.
	 */
	public void notifyGridForUpdate(){
		getUserDetailsAndPurchase();
		specialGridAdapter.notifyDataSetChanged();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// The inflated view is kept, so the grid and adapter are built once per fragment instance;
		// a kept view must first be detached because a view can have only one parent.
		if (v==null) {

			v = inflater.inflate(R.layout.specialissueview, container,false);

			specailGridView = (GridView) v.findViewById(R.id.specialIssueGrid);
			// Spacing is 1% of the screen width, so 10 px on a 1080 px wide screen.
			specailGridView.setHorizontalSpacing((int)(screenWidth * .01));
			specailGridView.setVerticalSpacing((int)(screenWidth * .01));

			if(isMobile){
				specailGridView.setNumColumns(1);
			}else{
				// Tablets use two columns in portrait and three in landscape.
				if(screenOrientation==Configuration.ORIENTATION_PORTRAIT) {
					specailGridView.setNumColumns(2);
				}else{
					specailGridView.setNumColumns(3);
				}
			}

			if (!isMobile){
				specailGridView.setPadding((int) (screenWidth * .01), (int) (screenWidth * .01), (int) (screenWidth * .01), (int) (screenWidth * .01));
			}else{
				// Phones get no side padding, 2% of the width on top and 1% at the bottom.
				specailGridView.setPadding(0, (int) (screenWidth * .02), 0, (int) (screenWidth * .01));
			}

			specialGridAdapter = new SpecialGridAdapter();
			specailGridView.setAdapter(specialGridAdapter);
		}else{
			// Reuse the already inflated view, detached from its previous parent
		    ((ViewGroup)v.getParent()).removeView(v);
	    }

		return v;
	}

	/**
	 * getItem and getItemId return fixed values; getView reads specialIssueList directly by
	 * position.
	 */
	private class SpecialGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return specialIssueList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// Keeps the displayed price at the index of its grid position
		private void setPriceAt(int position, String price) {
			// Pads with empty strings up to the position. For example, with an empty list,
			// position 2 adds three entries and then sets index 2, so the price tap handler can
			// read it by position.
			while (mSpecialIssuePriceArrayList.size() <= position) {
				mSpecialIssuePriceArrayList.add("");
			}
			mSpecialIssuePriceArrayList.set(position, price);
		}

		@Override
		public View getView(final int position, final View convertView,ViewGroup parent) {

			IssueView v;
            String roundedPrice = "";
			int colWidth ;
			// Only new cells get a computed size; recycled ones keep theirs. A 1200 px tablet in
			// portrait gives (1200 - 36) / 2 = 582 px wide and 582 / 1.55 → 375 px high.
			if(convertView == null) {

				if (isMobile) {
					colWidth = screenWidth - (int) (screenWidth * .03);
				} else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					colWidth = (screenWidth - (int) (screenWidth * .04)) / 3;
				} else {
					colWidth = (screenWidth - (int) (screenWidth * .03)) / 2;
				}

				v = new IssueView(context,colWidth, (int)(colWidth/1.55), issueDescriptionTypeFace, issueTitleTypeFace, buttonTypeFace, isMobile,screenType,screenInches,false,isLollipop);
			}else{
				v = (IssueView)convertView;
			}

			// Any price string that does not contain "free", "Free" or "FREE" is treated as numeric.
			// These checks are case-sensitive, so any other casing reaches parseFloat.
			if(!specialIssueList.get(position).getEditionPrice().contains("free") && !specialIssueList.get(position).getEditionPrice().contains("Free") && !specialIssueList.get(position).getEditionPrice().contains("FREE"))
			{
					// Here we need to set differential pricing or main price
					if (specialIssueList.get(position).getDiffPrice().size() > 0) {
						// The first differential price whose country code equals the user's
						// country code is used as is. When none matches, the base price is
						// converted with forexPrice.
						boolean isMatched = false;
						ArrayList<DifferentialPrice> mPrice = specialIssueList.get(position).getDiffPrice();
						for (int i = 0; i < mPrice.size(); i++) {
							if (mPrice.get(i).getCountrycode().equals(userDetails.getCountry_Code() + "")) {
								// Rounded to 2 decimal places
								roundedPrice = String.valueOf(Math.round(Float.parseFloat(mPrice.get(i).getPrice())*100.0)/100.0);
                                isMatched = true;
								break;
							}
						}
						if (!isMatched) {
							// Rounding example: 4.99 × 83.2 = 415.168, times 100 rounds to 41517,
							// and dividing by 100.0 gives 415.17. A non-numeric price or rate
							// makes parseFloat throw NumberFormatException.
							roundedPrice = String.valueOf(Math.round(Float.parseFloat(specialIssueList.get(position).getEditionPrice()) * Float.parseFloat(forexPrice)*100.0)/100.0);
						}

					} else {
                        // String.valueOf on the double drops trailing zeros, so 2.50 is displayed
                        // as "2.5".
                        roundedPrice = String.valueOf(Math.round(Float.parseFloat(specialIssueList.get(position).getEditionPrice()) * Float.parseFloat(forexPrice)*100.0)/100.0);
					}

                    setPriceAt(position, roundedPrice);
					v.setTexts(specialIssueList.get(position).getEditionName(), specialIssueList.get(position).getEditionDescription(), currencySymbol + " " + roundedPrice);

			}else{
				// Free editions are added to freeSpecialIssueList only as their cells are bound,
				// and the later branch and tap handlers depend on that list.
				if(!freeSpecialIssueList.contains(specialIssueList.get(position).getEditionId())) {
					freeSpecialIssueList.add(specialIssueList.get(position).getEditionId());
				}
				roundedPrice = "Free";
				v.setTexts(specialIssueList.get(position).getEditionName(), specialIssueList.get(position).getEditionDescription(), "Free");
				// Free items store their raw price string, not "Free", at their position.
				setPriceAt(position, specialIssueList.get(position).getEditionPrice());
			}

			// Three cell states: purchased calls isIssuePurchased(false, false), free calls
			// (false, true), and anything else calls (true, false). For the first two, a queued
			// download shows the waiting text in mode 0; otherwise mode 2 with the stored
			// percentage. Both paths parse that percentage as an integer.
			if(purchasedIssue.contains(specialEditionId.get(position))) {
				v.isIssuePurchased(false, false);
				if (downloadingArrayList.contains(specialEditionId.get(position))) {
					v.setTextOfDownloadView(getResources().getString(R.string.waitingtodownload), 0);
					v.progressBarPercentage(Integer.parseInt(specialIssueList.get(position).getDownloadPercentage()));
				} else {
					v.setTextOfDownloadView("", 2);
					v.updateDownloadPercentage(Integer.parseInt(specialIssueList.get(position).getDownloadPercentage()));
				}
			}else if(freeSpecialIssueList.contains(specialEditionId.get(position))){
				v.isIssuePurchased(false, true);
				if (downloadingArrayList.contains(specialEditionId.get(position))) {
					v.setTextOfDownloadView(getResources().getString(R.string.waitingtodownload), 0);
					v.progressBarPercentage(Integer.parseInt(specialIssueList.get(position).getDownloadPercentage()));
				} else {
					v.setTextOfDownloadView("", 2);
					v.updateDownloadPercentage(Integer.parseInt(specialIssueList.get(position).getDownloadPercentage()));
				}
			}else {
				v.isIssuePurchased(true, false);
			}

			// The image is keyed by magazine id and edition id joined with an underscore, for
			// example "12_345".
			mImageLoader.displayImage(specialIssueList.get(position).getHighRes(), magazine_id+"_"+specialIssueList.get(position).getEditionId(), v.getImageView(), options);

			// A new listener is attached on each bind and captures this position, so every handler
			// acts on the item currently shown in the cell.
			v.setOnClickListener(new IssueView.onClickListener() {
				@Override
				public void onRemoveButtonTapped() {
					((MainActivity) context).deleteFiles(specialIssueList.get(position).getEditionId(), true);

				}

				@Override
				public void onReadNowLayoutTapped(View v) {

					if(freeSpecialIssueList.contains(specialIssueList.get(position).getEditionId())) {
						((MainActivity)context).gotoReaderScreen(specialIssueList.get(position).getEditionId(), v);
					}else{
						((MainActivity)context).gotoReaderScreen(specialIssueList.get(position).getEditionId(),v);
					}
				}

				@Override
				public void onPriceViewLayoutTapped() {

					// Logged-in users get the payment dialog, with the price text taken from
					// mSpecialIssuePriceArrayList at this position; other users are sent to the
					// login screen.
					if(!(userDetails.getUserID()==null||userDetails.getUserID().equals(""))){
						((MainActivity)context).paymentDialog(priceinUSD, "0", Integer.parseInt(specialIssueList.get(position).getEditionId()), specialIssueList.get(position).getEditionName(), currencySymbol + " " +mSpecialIssuePriceArrayList.get(position), "", "", "", "");
					}else {
						gotoLoginScreen();
					}
				}



				@Override
				public void onPreviewLayoutTapped(View v) {
					((MainActivity)context).gotoReaderScreen(specialIssueList.get(position).getEditionId(),v);
				}

				@Override
				public void onImageViewTapped(final View v) {
					if(freeSpecialIssueList.contains(specialIssueList.get(position).getEditionId())) {
						((MainActivity)context).gotoReaderScreen(specialIssueList.get(position).getEditionId(), v);
					}else{
						((MainActivity)context).gotoReaderScreen(specialIssueList.get(position).getEditionId(),v);
					}
				}

				@Override
				public void onDownloadLayoutTapped() {
					// A tap cancels a queued download, starts a download for a purchased or free
					// edition, and does nothing for an edition that is neither.
					if(downloadingArrayList.contains(specialIssueList.get(position).getEditionId())){
						((MainActivity)context).deleteDownload(specialIssueList.get(position).getEditionId());
					}else if(purchasedIssue.contains(specialIssueList.get(position).getEditionId())){
						((MainActivity)context).startDownload(specialIssueList.get(position),true,true);
					}else if(freeSpecialIssueList.contains(specialIssueList.get(position).getEditionId())){
						((MainActivity)context).startDownload(specialIssueList.get(position),true,true);
					}
				}

				@Override
				public void onDescriptionTapped() {
					((MainActivity)context).displayDescription(getString(R.string.issuedescription), specialIssueList.get(position).getEditionDescription(), "", "", screenHeight);
				}
			});

			return v;
		}
	}

	/**
	 * Reads the current display metrics; onCreate and configChange call it before anything uses
	 * screenWidth.
	 */
	private void getScreenSize(){
		displayMetrics = getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
	}

	/**
	 * Called by the host on a configuration change. It records the first visible position, updates
	 * orientation, size and column count, reassigns the adapter so cells are rebound with the new
	 * values, and then scrolls back to that position.
	 */
	public void configChange(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		screenOrientation = (newConfig.orientation);
		 int tempPosition = specailGridView.getFirstVisiblePosition();
		getScreenSize();

		if(isMobile){
			specailGridView.setNumColumns(1);
		}else if(screenOrientation==Configuration.ORIENTATION_PORTRAIT) {
			specailGridView.setNumColumns(2);
		}else{
			specailGridView.setNumColumns(3);
		}
		specailGridView.setAdapter(specialGridAdapter);
		specailGridView.setSelection(tempPosition);
	}

	/**
	 * Opens the login screen with request code 175, marking in an extra where it came from.
	 */
	private void gotoLoginScreen() {

		Intent i = new Intent(context, LoginActivity.class);
		i.putExtra("fromIssueActivity", "IssueScreen");
		startActivityForResult(i, 175);
	}

	/**
	 * getChildAt indexes only visible children, so the position is offset by the first visible
	 * one: position 7 with first visible 4 gives child 3. An off-screen cell yields null, and only
	 * the stored percentage is reset.
	 */
	public void fileDeletedNotification(String editionId){
		if(specialEditionId.contains(editionId)) {
			int tempPosition = specialEditionId.indexOf(editionId);
			View v = specailGridView.getChildAt(tempPosition - specailGridView.getFirstVisiblePosition());
			if (v != null) {
				((IssueView) v).setTextOfDownloadView("", 2);
				((IssueView) v).updateDownloadPercentage(0);
			}
			specialIssueList.get(tempPosition).setDownnloadPercentage("0");
		}
	}

	/**
	 * Progress is applied only to editions in downloadingArrayList. isFromMuPDF selects the
	 * "downloaded" text in mode 2; otherwise the "downloading" text is shown in mode 1.
	 */
	public void updateProgress(String editionId, int downloadingPercentage,boolean isFromMuPDF) {

		if (downloadingArrayList.contains(editionId)) {

			if (specialEditionId.size() > 0) {

				if (specialEditionId.contains(editionId)) {
					int tempPosition = specialEditionId.indexOf(editionId);
					View v = specailGridView.getChildAt(tempPosition - specailGridView.getFirstVisiblePosition());
					if (v != null) {
						if (isFromMuPDF) {
							((IssueView) v).updateDownloadPercentage(downloadingPercentage);
							((IssueView) v).setTextOfDownloadView(downloadingPercentage + "% " + getResources().getString(R.string.downloaded), 2);
						} else {
							((IssueView) v).updateDownloadPercentage(downloadingPercentage);
							((IssueView) v).setTextOfDownloadView(downloadingPercentage + "% " + getResources().getString(R.string.downloading), 1);
						}
					}

					// The percentage is stored even when the cell is off-screen, so getView shows
					// it on the next bind.
					specialIssueList.get(tempPosition).setDownnloadPercentage("" + downloadingPercentage);
				}
			}
		}
	}

	/**
	 * Shows the waiting text on a visible cell, then adopts the caller's list as the download
	 * queue.
	 */
	public void addDownload(String editionId,ArrayList<String> downloadingEditionIds){
		if (specialEditionId.contains(editionId)) {
			int tempPosition = specialEditionId.indexOf(editionId);
			View v = specailGridView.getChildAt(tempPosition - specailGridView.getFirstVisiblePosition());

			if (v != null) {
				((IssueView) v).setTextOfDownloadView(getResources().getString(R.string.waitingtodownload), 0);
			}
		}
		this.downloadingArrayList = downloadingEditionIds;
	}

	/**
	 * A percentage of "0" means keep the stored value: a visible cell shows the stored percentage,
	 * and the stored value is overwritten only when a non-"0" value results.
	 */
	public void deleteDownload(String editionId,ArrayList<String> downloadingEditionIds,String downloadPercentage){

		if (specialEditionId.contains(editionId)) {
			int tempPosition = specialEditionId.indexOf(editionId);
			View v = specailGridView.getChildAt(tempPosition - specailGridView.getFirstVisiblePosition());
			if (v != null) {
				((IssueView) v).setTextOfDownloadView("", 2);
				if (downloadPercentage.equals("0")) {
					downloadPercentage = specialIssueList.get(tempPosition).getDownloadPercentage();
				}

				((IssueView) v).updateDownloadPercentage(Integer.parseInt(downloadPercentage));
			}

			if (!downloadPercentage.equals("0"))
				specialIssueList.get(tempPosition).setDownnloadPercentage(downloadPercentage);
		}
		this.downloadingArrayList = downloadingEditionIds;
	}

	/**
	 * Marks the edition as complete at 100%, both on a visible cell and in the stored data, then
	 * adopts the caller's download queue.
	 */
	public void completeDownload(String editionId,ArrayList<String> downloadingEditionIds){

		if (specialEditionId.contains(editionId)) {

			int tempPosition = specialEditionId.indexOf(editionId);
			View v = specailGridView.getChildAt(tempPosition - specailGridView.getFirstVisiblePosition());
			if (v != null) {
				((IssueView) v).setTextOfDownloadView("", 2);
				((IssueView) v).updateDownloadPercentage(100);
			}

			specialIssueList.get(tempPosition).setDownnloadPercentage("100");
		}
		this.downloadingArrayList = downloadingEditionIds;
	}
}
