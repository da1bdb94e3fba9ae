/*
 * Covers the settings screen on phone and tablet layouts, the Other magazines and Bookmarks tabs
 * of the home screen, and how the bookmark page reacts to login and logout. Each test opens
 * MainActivity through home(), which waits until the ViewPager has an adapter. Tests move between
 * home tabs with tab(), which finds the shown page by the fragment tag FragmentPagerAdapter
 * assigns. Views are found by exact text with find() and lists with list(), both searching
 * depth-first. Started activities are read from the application shadow by next(), and each read
 * consumes one queued intent.
 */
package com.evrorex.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.garvalix.db.DbHelper;
import com.garvalix.db.DbStructure.GetUserDetails;
import com.garvalix.model.Bookmarks;
import com.garvalix.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Other magazines, Bookmarks and Settings from the home screen against the local server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final DbHelper db = new DbHelper(RuntimeEnvironment.getApplication()).open();

	@Test
	public void phoneSettingsRowsAccountPageAndBackPath() throws Exception {
		MainActivity main = home().get();
		main.findViewById(R.id.img_Settings).performClick();
		Activity settings = AppLoop.follow();
		assertTrue(settings instanceof SettingsScreenNew);
		View rows = settings.findViewById(R.id.tabPanel);
		assertEquals(View.VISIBLE, rows.getVisibility());

		// View id 1 is the account row and id 2 the help row.
		settings.findViewById(1).performClick();
		AppLoop.run(1);
		// On a phone, opening a row hides the row panel and shows that row's page in the
		// container.
		assertEquals(View.GONE, rows.getVisibility());
		assertEquals("Account", text(settings.findViewById(R.id.mTxtTitle)));
		View page = settings.findViewById(R.id.fragmentContainer);
		assertNotNull(find(page, "You are not logged in."));
		find(page, "Log in").performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

		// The first back returns to the row list, clears the page and leaves the activity running.
		settings.onBackPressed();
		AppLoop.run(1);
		assertEquals(View.VISIBLE, rows.getVisibility());
		assertNull(find(page, "Log in"));
		assertFalse(settings.isFinishing());
		settings.findViewById(2).performClick();
		AppLoop.run(1);
		assertNotNull(find(page, "Questions about your issues or purchases? Write to us at support@newsstand-app.example"));
		settings.onBackPressed();
		AppLoop.run(1);
		// A back from the row list finishes settings with result code 111.
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		assertEquals(111, shadowOf(settings).getResultCode());
	}

	@Test
	@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
	public void tabletSettingsPanelSignedInLogoutAndHelp() throws Exception {
		signIn();
		ActivityController<MainActivity> home = home();
		home.get().findViewById(R.id.img_Settings).performClick();
		Activity settings = AppLoop.follow();
		AppLoop.run(1);
		LinearLayout panel = (LinearLayout) settings.findViewById(R.id.tabPanel);
		// The panel's first child holds the two rows.
		assertEquals(2, ((ViewGroup) panel.getChildAt(0)).getChildCount());
		View page = settings.findViewById(R.id.fragmentContainer);
		assertNotNull(find(page, "Rita Reader"));
		assertNotNull(find(page, "reader@example.com"));

		assertNotNull(find(page, "Log out"));

		panel.findViewById(2).performClick();
		AppLoop.run(1);
		find(page, "Send an email").performClick();
		// The click starts a chooser, so the mail intent is read from its EXTRA_INTENT.
		Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:support@newsstand-app.example", mail.getDataString());
		panel.findViewById(1).performClick();
		AppLoop.run(1);
		assertNotNull(find(page, "Rita Reader"));
		assertNull(find(page, "Send an email"));
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		assertEquals(111, shadowOf(settings).getResultCode());
	}

	@Test
	public void otherMagazinesTabListsServerMagazinesAndOpensLink() throws Exception {
		MainActivity main = home().get();
		final ListView list = (ListView) list(tab(main, "Other magazines"));
		// The list fills once the server answers; two magazines are expected.
		assertTrue(AppLoop.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		}, 20));
		assertNotNull(find(list.getAdapter().getView(0, null, list), "Evrorex Travel"));
		// Clicking position 1 opens the second magazine's store page in a VIEW intent.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent open = next();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.evrorex.sport", open.getDataString());
	}

	@Test
	public void bookmarksSyncedForReaderOpenReaderAtPageAndRedrawOn104() throws Exception {
		signIn();
		final MainActivity main = home().get();
		final View page = tab(main, "Bookmarks");
		assertTrue(AppLoop.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(page) != null;
			}
		}, 20));
		ListView list = (ListView) list(page);
		assertEquals(1, list.getAdapter().getCount());
		// Each item reads "issue, Page n" then a newline and the bookmark's title.
		assertEquals("June 2024, Page 1\nCover story", list.getAdapter().getItem(0));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent reader = next();
		assertEquals(MuPDFActivity.class.getName(), reader.getComponent().getClassName());
		// The reader gets the issue and page as string extras.
		assertEquals("1030", reader.getStringExtra("editionId"));
		assertEquals("1", reader.getStringExtra("page"));

		// A bookmark added locally only shows after home receives result 104 from the reader.
		Bookmarks added = new Bookmarks();
		added.setUid("9f1c2d3e-0501-4a6b-8c7d-000000000501");
		added.setId("b-local");
		added.setMid("3542");
		added.setIss_id("1028");
		added.setPi("7");
		ArrayList<Bookmarks> rows = new ArrayList<Bookmarks>();
		rows.add(added);
		db.insert_Bookmarks(rows);
		shadowOf(main).receiveResult(reader, 104, new Intent());
		// tab() is called again so the page is looked up afresh after the redraw.
		assertEquals(2, ((ListView) list(tab(main, "Bookmarks"))).getAdapter().getCount());
	}

	@Test
	public void bookmarksSignedOutOfferLoginAndRedrawAfterLoginAndLogout() throws Exception {
		ActivityController<MainActivity> home = home();
		final View page = tab(home.get(), "Bookmarks");
		assertNotNull(find(page, "Log in to see your bookmarks."));
		find(page, "Log in").performClick();
		final Activity login = AppLoop.follow();
		// The login form's children are taken by position: email, password, then the submit
		// button.
		ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("reader@example.com");
		((EditText) form.getChildAt(1)).setText("reader123");
		form.getChildAt(2).performClick();
		assertTrue(AppLoop.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		}, 20));
		// A full stop and restart makes home redraw the bookmark page for the signed-in user.
		home.pause().stop().restart().start().resume();
		assertTrue(AppLoop.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(page) != null;
			}
		}, 20));
		assertEquals("June 2024, Page 1\nCover story", ((ListView) list(page)).getAdapter().getItem(0));

		home.get().findViewById(R.id.img_Settings).performClick();
		Activity settings = AppLoop.follow();
		settings.findViewById(1).performClick();
		AppLoop.run(1);
		find(settings.findViewById(R.id.fragmentContainer), "Log out").performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppLoop.run(1);
		assertEquals("", db.getUserDetails().getUserID());
		// Logout also sets the PREF_LOGIN_LOGOUT preference to true.
		assertTrue(Utility.SharedPreferenceUtility.getInstance(settings).getBoolean(SettingsScreenNew.PREF_LOGIN_LOGOUT));
		assertNotNull(find(settings.findViewById(R.id.fragmentContainer), "You are not logged in."));
		// The first back leaves the account page and the second finishes settings.
		settings.onBackPressed();
		settings.onBackPressed();
		home.pause().stop().restart().start().resume();
		AppLoop.run(1);
		// After logout and a restart, the page offers login again.
		assertNotNull(find(page, "Log in to see your bookmarks."));
	}

	private void signIn() {
		ContentValues user = new ContentValues();
		user.put(GetUserDetails.USER_ID, "501");
		user.put(GetUserDetails.UUID, "9f1c2d3e-0501-4a6b-8c7d-000000000501");
		user.put(GetUserDetails.USR_EMAIL, "reader@example.com");
		user.put(GetUserDetails.USR_F_NAME, "Rita Reader");
		user.put(GetUserDetails.IS_PUBLISHER, "0");
		user.put(GetUserDetails.COUNTRY_CODE, "US");
		db.insert_UserDetails(user);
	}

	private ActivityController<MainActivity> home() throws Exception {
		final ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(AppLoop.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ViewPager) home.get().findViewById(R.id.viewPager)).getAdapter() != null;
			}
		}, 30));
		return home;
	}

	/** Taps the home screen's tab with this title and returns the page it shows. */
	private View tab(MainActivity main, String title) throws Exception {
		find(main.findViewById(R.id.issue_tab_view), title).performClick();
		AppLoop.run(1);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		// The shown page's fragment is found by the tag FragmentPagerAdapter gives it:
		// "android:switcher:", the pager id, then the item index.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + pager.getCurrentItem()).getView();
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String text(View v) {
		// Throws ClassCastException if the view is not a TextView.
		return ((TextView) v).getText().toString();
	}

	private static View list(View v) {
		// Returns the first ListView in depth-first order, or null when there is none.
		if (v instanceof ListView)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (list(((ViewGroup) v).getChildAt(i)) != null)
					return list(((ViewGroup) v).getChildAt(i));
		return null;
	}

	private static View find(View v, String text) {
		// Exact text match, which also covers buttons and edit fields as TextView subclasses.
		if (v instanceof TextView && text(v).equals(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (find(((ViewGroup) v).getChildAt(i), text) != null)
					return find(((ViewGroup) v).getChildAt(i), text);
		return null;
	}
}
