/*
 * Exercises account and purchase flows: login and logout, single purchases through three payment
 * routes, subscriptions, bookmark sync and publisher access. Each issue cell counts as open when
 * its "Read" text is visible. Tests write the signed-in user straight into the local database
 * through DbHelper and open the home screen with home(name), which keeps its ActivityController in
 * the home field for the lifecycle calls that follow. A payment activity's result is handed to
 * MainActivity by copying its result code and intent into receiveResult. The paid flags of
 * IabHelper and PayPalStandIn are static, so the @After hook clears them after every test.
 */
package com.evrorex.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garvalix.db.DbHelper;
import com.garvalix.view.IssueLatestMobileView;
import com.garvalix.view.IssueView;
import com.googleinappbilling.util.IabHelper;
import com.paypal.stub.PayPalStandIn;
import com.talvarex.evrorex.amazon.DynamoDB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Login and logout, buying and subscribing, the user's data sync, publisher issues. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	/**
	 * The buyer's uuid; it also serves as the uid of the seeded bookmark rows.
	 */
	private static final String BUYER = "9f1c2d3e-0503-4a6b-8c7d-000000000503";
	private final DbHelper db = new DbHelper(RuntimeEnvironment.getApplication()).open();
	/**
	 * Set by home(name); tests pause, stop and restart it around activities the app opens on top
	 * of home.
	 */
	private ActivityController<MainActivity> home;

	@After
	public void unpaid() {
		IabHelper.setPaidForTest(false);
		PayPalStandIn.setPaidForTest(false);
	}

	@Test
	public void loginRefusesThenUnlocksSyncedPurchasesAndLogoutLocksThem() throws Exception {
		MainActivity main = home("January 2023");
		// Tapping the price of an issue while signed out leads to the login screen.
		click(cell(main, "June 2024"), "$ 2.99");
		// Sends home to the background as the system would, so the later restart and resume make
		// it reload account state.
		home.pause().stop();
		Activity login = AppLoop.follow();
		// EditTexts in tree order: index 0 takes the email, index 1 the password.
		List<View> fields = views(login.getWindow().getDecorView(), EditText.class);
		((EditText) fields.get(0)).setText("reader@example.com");
		click(login.getWindow().getDecorView(), "Log in");
		// The password is still empty, so login is refused without a server answer.
		assertEquals("Please enter your email and password.", toast());
		((EditText) fields.get(1)).setText("wrong");
		click(login.getWindow().getDecorView(), "Log in");
		// Gives the rejected login time to come back before its toast is read.
		AppLoop.run(3);
		assertEquals("Wrong email or password.", toast());
		((EditText) fields.get(1)).setText("reader123");
		click(login.getWindow().getDecorView(), "Log in");
		assertTrue(AppLoop.until(finished(login), 20));
		home.restart().resume();
		// the subscription covers 1010 to 1015 (published strictly inside its dates), the purchase 1030
		for (String name : new String[] {"June 2024", "October 2022", "March 2023"})
			await(main, name, true);
		// Issues outside the covered range stay locked after login.
		await(main, "September 2022", false);
		await(main, "April 2023", false);

		main.findViewById(R.id.img_Settings).performClick();
		home.pause().stop();
		Activity settings = AppLoop.follow();
		settings.findViewById(1).performClick(); // the account row (SettingsScreenNew sets id 1)
		AppLoop.run(1);
		click(settings.getWindow().getDecorView(), "Log out");
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
		AppLoop.run(1);
		// Logout clears the stored user id to the empty string.
		assertEquals("", db.getUserDetails().getUserID());
		settings.finish();
		home.restart().resume();
		// After logout the issues unlocked by login are locked again.
		await(main, "June 2024", false);
		await(main, "March 2023", false);
	}

	@Test
	public void brainTreeCheckoutCancelFailAndSuccessUnlocks() throws Exception {
		signIn("503", BUYER, "0");
		MainActivity main = home("January 2023");
		pay(main, "August 2023", R.id.radioBrainTree);
		Activity web = AppLoop.follow();
		WebView view = (WebView) web.findViewById(R.id.webview);
		// The checkout URL carries user, magazine, issue and price; duration is empty for this
		// single-issue purchase.
		assertEquals("https://www.shop.example/android/android_new_checkout.php?user_id=503&mag_id=3542&issue_id=1020"
				+ "&duration=&price=2.99&is_garvalix=1&currency=USD", shadowOf(view).getLastLoadedUrl());
		// onPageStarted with a result-page URL sets the activity result: the failure page gives
		// -101 and the cancel page gives 102 and finishes the activity.
		shadowOf(view).getWebViewClient().onPageStarted(view, "https://www.shop.example/android/failure.php", null);
		assertEquals(-101, shadowOf(web).getResultCode());
		shadowOf(view).getWebViewClient().onPageStarted(view, "https://www.shop.example/android/cancel.php", null);
		assertEquals(102, shadowOf(web).getResultCode());
		assertTrue(web.isFinishing());
		// the shop records the paid checkout, then its success page shows
		new URL("https://services.newsstand-app.example/services/mobile/v4/newsstand/nsInsertPurAndroid.php?iss_id=1020&user_id=503")
				.openStream().close();
		shadowOf(view).getWebViewClient().onPageStarted(view, "https://www.shop.example/android/success.php", null);
		// Delivers the checkout result to home as if the activity had returned.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		await(main, "August 2023", true);
		assertTrue(logged("Payment Brain Tree"));
	}

	@Test
	public void payPalAndInAppUnpaidUnlockNothingPaidUnlock() throws Exception {
		signIn("503", BUYER, "0");
		MainActivity main = home("January 2023");
		pay(main, "September 2023", R.id.radioPaypal);
		// With PayPalStandIn unpaid, the flow completes but the issue must stay locked.
		payPal(main);
		AppLoop.run(3);
		await(main, "September 2023", false);
		PayPalStandIn.setPaidForTest(true);
		pay(main, "September 2023", R.id.radioPaypal);
		payPal(main);
		await(main, "September 2023", true);
		assertTrue(logged("Payment PayPal"));

		subscribe(main);
		AppLoop.run(3);
		// An unpaid in-app subscription unlocks nothing.
		await(main, "November 2024", false);
		IabHelper.setPaidForTest(true);
		subscribe(main);
		await(main, "November 2024", true);
		// The paid subscription opens November 2024 but leaves October 2023 locked.
		await(main, "October 2023", false);
		assertTrue(logged("Payment Google InApp"));
	}

	@Test
	public void startSyncsPendingBookmarksAndReadsThemBack() throws Exception {
		signIn("503", BUYER, "0");
		// Three rows in the bookmark sub-table: k1 with status "1", and k2 twice, with "1" and
		// with "2".
		for (String[] row : new String[][] {{"k1", "1"}, {"k2", "1"}, {"k2", "2"}}) {
			ContentValues v = new ContentValues();
			v.put("uid", BUYER);
			v.put("id", row[0]);
			v.put("mid", "3542");
			v.put("iss_id", "1020");
			v.put("tit", "Page " + row[0]);
			v.put(DbHelper.STATUS, row[1]);
			db.getWritableDatabase().insert(DbHelper.T_BOOKMARK_SUB, null, v);
		}
		home("January 2023");
		assertTrue(AppLoop.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Sync is done when exactly one bookmark is stored locally for this buyer and
				// magazine and no status-"1" row is left.
				return db.getBookmarks(BUYER, "3542").size() == 1 && db.getBookmarkSub(BUYER, "1").isEmpty();
			}
		}, 20));
		assertEquals("k1", db.getBookmarks(BUYER, "3542").get(0).getId());
		// The remote copy, read back through DynamoDB, also holds one bookmark for the buyer.
		assertEquals(1, new DynamoDB(RuntimeEnvironment.getApplication()).getBookmarks(BUYER).size());
	}

	@Test
	public void publisherSeesThePublishersIssuesAllOpen() throws Exception {
		// The third argument marks this user as a publisher.
		signIn("502", "9f1c2d3e-0502-4a6b-8c7d-000000000502", "1");
		MainActivity main = home("January 2023");
		for (String name : new String[] {"October 2024", "June 2024", "May 2024", "March 2023"})
			await(main, name, true);
		// The stored publisher issue list for this magazine has 35 entries.
		assertEquals(35, db.getPubMagazineIssue("3542", "1", "0", "").size());
	}

	private void signIn(String id, String uuid, String publisher) {
		ContentValues v = new ContentValues();
		v.put("user_id", id);
		v.put("uuid", uuid);
		v.put("is_publisher", publisher);
		v.put("country_code", "US");
		// Signs in without any network login by writing the user row directly.
		db.insert_UserDetails(v);
	}

	private MainActivity home(final String name) throws Exception {
		home = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = home.get();
		// Waits until a cell with the given issue title appears in the home view tree.
		assertTrue(AppLoop.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cell(main, name) != null;
			}
		}, 40));
		return main;
	}

	private void pay(MainActivity main, String name, int radio) {
		// A null name means the payment dialog is already open, as in subscribe().
		if (name != null)
			click(cell(main, name), "$ 2.99");
		// Picks the payment method by its radio id, then confirms, both in the latest dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(radio).performClick();
		dialog.findViewById(R.id.payconfirm).performClick();
	}

	private void payPal(MainActivity main) throws Exception {
		Activity payPal = AppLoop.follow();
		click(payPal.getWindow().getDecorView(), "Pay with PayPal");
		// Copies the payment activity's result into home, as the finished activity would.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				shadowOf(payPal).getResultCode(), shadowOf(payPal).getResultIntent());
	}

	private void subscribe(MainActivity main) throws Exception {
		click(cell(main, "November 2024"), "Subscribe");
		assertTrue(AppLoop.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The plan dialog is ready once it shows a multi-line TextView, which is the
				// option tapped next.
				return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null) != null;
			}
		}, 20));
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null);
		// The option opens the payment dialog, paid here through the radioGoogle route.
		pay(main, null, R.id.radioGoogle);
		Activity billing = AppLoop.follow();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
	}

	private static boolean logged(String event) {
		// Prefix match, because logged events carry their parameters after the name.
		for (String e : FlurryAgent.getLoggedEvents())
			if (e.startsWith(event))
				return true;
		return false;
	}

	private static String toast() {
		// The first TextView in the latest toast's view holds its message.
		return ((TextView) views(ShadowToast.getLatestToast().getView(), TextView.class).get(0)).getText().toString();
	}

	private static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	private static void await(final Activity a, final String name, final boolean open) throws Exception {
		// The failure message names the issue and the expected state; the check passes once the
		// cell exists and the visibility of its "Read" text matches open.
		assertTrue(name + (open ? " open" : " locked"), AppLoop.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View cell = cell(a, name);
				return cell != null && (text(cell, "Read").getVisibility() == View.VISIBLE) == open;
			}
		}, 30));
	}

	private static View cell(Activity a, String name) {
		// views() lists the root before its children, so an outer issue view is returned before
		// any nested one.
		for (View v : views(a.getWindow().getDecorView(), View.class))
			if ((v instanceof IssueView || v instanceof IssueLatestMobileView) && text(v, name) != null)
				return v;
		return null;
	}

	private static void click(View root, String text) {
		// Throws NullPointerException when no TextView under root matches.
		text(root, text).performClick();
	}

	/** The first TextView or Button under root showing text (a multi-line one when text is null). */
	private static View text(View root, String text) {
		for (View v : views(root, TextView.class)) {
			String s = ((TextView) v).getText().toString();
			// Matching is exact equality, not containment.
			if (text == null ? s.contains("\n") : s.equals(text))
				return v;
		}
		return null;
	}

	private static List<View> views(View root, Class<?> type) {
		// Depth-first pre-order, root included when it is of the given type.
		List<View> list = new ArrayList<View>();
		if (type.isInstance(root))
			list.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				list.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return list;
	}
}
