/*
 * Fills a padded vertical layout with a login prompt, a no-bookmarks message or a list of the
 * user's bookmarks for one magazine, all read from DbHelper. drawBookmarks rebuilds this content
 * from scratch and is reused by onCreateView, configChange and checkLogin. It does nothing before
 * the view exists. A list tap passes the bookmark's Iss_id and Pi to the host's gotoReaderScreen,
 * so the host must be a MainActivity.
 */
package com.evrorex.format;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalix.db.DbHelper;
import com.garvalix.model.Bookmarks;
import com.garvalix.model.UserDetails;

import java.util.ArrayList;

/**
 * The signed-in user's bookmarks of the magazine (issue, page, title); a tap opens the reader at
 * the bookmarked page. Signed out, it says so and offers the login.
 */
public class BookmarksFragment extends Fragment {

	private Context context;
	private String magazine_id;
	private DbHelper db;
	private LinearLayout mLayout;

	/**
	 * Empty constructor used when the system re-creates the fragment; magazine_id then comes from
	 * the saved state, and db is opened in onCreate.
	 */
	public BookmarksFragment() {
	}

	public BookmarksFragment(Context c, String magazine_id, DbHelper db, String screenType) {
		this.magazine_id = magazine_id;
		this.db = db;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		if (savedInstanceState != null)
			magazine_id = savedInstanceState.getString("magazine_id");
		// Covers the empty-constructor path, where no helper was passed in.
		if (db == null) {
			db = new DbHelper(context);
			db.open();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("magazine_id", magazine_id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		// Padding is 2% of the screen width on every side, e.g. 21 px on a 1080 px wide screen.
		int padding = (int) (getResources().getDisplayMetrics().widthPixels * .02);
		mLayout.setPadding(padding, padding, padding, padding);
		drawBookmarks();
		return mLayout;
	}

	public void configChange(Configuration newConfig) {
		drawBookmarks();
	}

	/**
	 * Redraws the page after a login or logout.
	 */
	public void checkLogin() {
		drawBookmarks();
	}

	public void drawBookmarks() {
		if (mLayout == null)
			return;
		mLayout.removeAllViews();

		UserDetails userDetails = db.getUserDetails();
		// A null, empty or "0" user id counts as signed out.
		if (userDetails.getUserID() == null || userDetails.getUserID().equals("") || userDetails.getUserID().equals("0")) {
			addText(R.string.bookmarks_login);
			Button login = new Button(context);
			login.setText(R.string.login);
			login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context, LoginActivity.class));
				}
			});
			mLayout.addView(login);
			return;
		}

		final ArrayList<Bookmarks> bookmarks = db.getBookmarks(userDetails.getUuID(), magazine_id);
		if (bookmarks.size() == 0) {
			addText(R.string.no_bookmarks);
			return;
		}

		ArrayList<String> rows = new ArrayList<String>();
		for (Bookmarks bookmark : bookmarks) {
			// Each row shows It, the localized page word and Pi, then Tit on a second line. Rows
			// follow bookmark order, so a list position indexes bookmarks directly.
			rows.add(bookmark.getIt() + ", " + getString(R.string.page) + " " + bookmark.getPi() + "\n" + bookmark.getTit());
		}
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((MainActivity) context).gotoReaderScreen(bookmarks.get(position).getIss_id(), false, bookmarks.get(position).getPi());
			}
		});
		mLayout.addView(listView);
	}

	/**
	 * Shared by the two message cases; the text is set at 18 sp.
	 */
	private void addText(int resId) {
		TextView textView = new TextView(context);
		textView.setText(resId);
		textView.setTextSize(18);
		mLayout.addView(textView);
	}
}
