/*
 * Fetches the publisher's other magazines for magazine_id through Retrofit each time the view is
 * created. It drops the entry for the current magazine and lists the rest with cover, name and
 * description. Tapping a row opens the magazine's news URL with ACTION_VIEW. A text line above the
 * list shows offline, failure or empty messages and is hidden when blank. magazine_id is carried
 * across recreation in the saved state, because the no-argument constructor leaves it null.
 */
package com.evrorex.format;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalix.db.DbHelper;
import com.garvalix.model.PublisherOtherMagazine;
import com.garvalix.utils.Utility;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talvarex.evrorex.apis.ApiServices;
import com.talvarex.evrorex.apis.EvrorexService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The publisher's other magazines from the API (cover, name, description); a tap opens the
 * magazine's link.
 */
public class OtherMagazines extends Fragment {

	private Context context;
	/**
	 * Sent to the API, and used to filter the current magazine out of the results.
	 */
	private String magazine_id;
	private ArrayList<PublisherOtherMagazine> magazineList = new ArrayList<PublisherOtherMagazine>();
	private MagazineAdapter mAdapter;
	private TextView mMessageView;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	public OtherMagazines() {
	}

	/**
	 * Only magazine_id is kept from these arguments.
	 */
	public OtherMagazines(Context c, String magazine_id, DbHelper db, String screenType, String magName) {
		this.magazine_id = magazine_id;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a fragment recreated through the no-argument constructor still knows which
		// magazine to ask for.
		outState.putString("magazine_id", magazine_id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// On first creation there is no saved state, and the constructor's value stays.
		if (savedInstanceState != null)
			magazine_id = savedInstanceState.getString("magazine_id");

		// Each instance builds its own loader over the same image folder the device grid uses.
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
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		mMessageView = new TextView(context);
		mMessageView.setTextSize(18);
		ListView listView = new ListView(context);
		mAdapter = new MagazineAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes magazineList directly, because the list has no header rows.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(magazineList.get(position).getNews_url())));
			}
		});
		layout.addView(mMessageView);
		layout.addView(listView);
		// The request is made on every view creation, so returning to the page fetches the list
		// again.
		getOtherMagazines();
		return layout;
	}

	private void getOtherMagazines() {
		// When offline, only the message is shown and the list keeps whatever it already held.
		if (!Utility.isOnline(context)) {
			showMessage(getString(R.string.please_check_your_internet));
			return;
		}
		ApiServices ap = EvrorexService.getNormalServices(context);
		ap.getPublisherOtherMagazine(magazine_id, "android", new Callback<List<PublisherOtherMagazine>>() {
			@Override
			public void success(List<PublisherOtherMagazine> magazines, Response response) {
				// The answer can arrive after the fragment is detached; in that case getString and
				// the view updates are skipped.
				if (!isAdded())
					return;
				// The list is cleared before it is refilled, so a second fetch does not duplicate
				// rows.
				magazineList.clear();
				for (PublisherOtherMagazine magazine : magazines) {
					// Example: if the API returns mids 7, 9 and 12 for magazine 9, the rows show 7
					// and 12.
					if (!magazine.getMid().equals(magazine_id))
						magazineList.add(magazine);
				}
				// An empty string hides the message line once there are rows.
				showMessage(magazineList.size() == 0 ? getString(R.string.no_other_magazines) : "");
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void failure(RetrofitError error) {
				if (isAdded())
					showMessage(getString(R.string.please_check_your_internet));
			}
		});
	}

	private void showMessage(String message) {
		mMessageView.setText(message);
		// A blank message hides the view, so the list starts at the top.
		mMessageView.setVisibility(message.equals("") ? View.GONE : View.VISIBLE);
	}

	private class MagazineAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return magazineList.size();
		}

		@Override
		public Object getItem(int position) {
			return magazineList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is built new, with no reuse of convertView. Example: 1080 px wide gives 21
			// px of padding and a 270 x 351 px cover, a quarter of the width by 1.3 times that.
			int padding = (int) (context.getResources().getDisplayMetrics().widthPixels * .02);
			int coverWidth = context.getResources().getDisplayMetrics().widthPixels / 4;
			LinearLayout row = new LinearLayout(context);
			row.setPadding(padding, padding, padding, padding);
			ImageView cover = new ImageView(context);
			cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
			row.addView(cover, new LinearLayout.LayoutParams(coverWidth, (int) (coverWidth * 1.3)));

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(padding, 0, 0, 0);
			TextView name = new TextView(context);
			name.setTextSize(18);
			name.setText(magazineList.get(position).getMagname());
			TextView description = new TextView(context);
			description.setText(magazineList.get(position).getMagdesc());
			texts.addView(name);
			texts.addView(description);
			row.addView(texts);

			mImageLoader.displayImage(magazineList.get(position).getImg(), "other_" + magazineList.get(position).getMid(), cover, options);
			return row;
		}
	}
}
