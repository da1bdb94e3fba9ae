/*
 * Checks what the Issues tab shows and does once MainActivity has loaded from the local server:
 * the latest issue header, the issue grid with paging, description dialogs, banner actions,
 * special issues, prices in the user's currency and each cell's buttons. Static helpers walk the
 * view tree depth first to collect views of a type and their visible texts, and tap a shown
 * TextView by its text. Seeding helpers write users and exchange rates to the database before the
 * activity is built. start then waits for the first grid to fill before any test reads it.
 */
package com.evrorex.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.garvalix.db.DbHelper;
import com.garvalix.model.Forex;
import com.garvalix.view.AdjustSizeScroll;
import com.garvalix.view.BannerViewNew;
import com.garvalix.view.ExpandedGridView;
import com.garvalix.view.IssueLatestMobileView;
import com.garvalix.view.IssueLatestView;
import com.garvalix.view.MHorizontalScroll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Issues tab (phone, tablet), descriptions, banners and special issues against the local server. */
@RunWith(RobolectricTestRunner.class)
public class IssuesTabTest {

	/**
	 * The uuid that goes with user 501 wherever a test signs in.
	 */
	static final String UUID = "9f1c2d3e-0501-4a6b-8c7d-000000000501";

	/**
	 * Collects every view of the class, the root first and then each child's subtree in turn, so
	 * list order follows layout order.
	 */
	static <T> List<T> find(View v, Class<T> c) {
		List<T> out = new ArrayList<T>();
		if (c.isInstance(v))
			out.add(c.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(find(((ViewGroup) v).getChildAt(i), c));
		return out;
	}

	/** The texts a user sees in the view, each followed by "|". */
	static String texts(View v) {
		// Only views that are shown, with every parent visible, count. An empty text still adds a
		// lone separator.
		StringBuilder b = new StringBuilder();
		for (TextView t : find(v, TextView.class))
			if (t.isShown())
				b.append(t.getText()).append('|');
		return b.toString();
	}

	static void tap(View root, String text) {
		// Clicks the first shown TextView with exactly this text whose performClick reports a
		// listener. A matching view without a click listener is passed over.
		for (TextView t : find(root, TextView.class))
			if (t.isShown() && t.getText().toString().equals(text) && t.performClick())
				return;
		// The error lists the visible texts, to show what was there instead.
		throw new AssertionError("no " + text + " in " + texts(root));
	}

	/** Signs a user in (or, with a null id, stores the country only). */
	static void user(String id, String uuid, String country) {
		ContentValues cv = new ContentValues();
		cv.put("user_id", id);
		cv.put("uuid", uuid);
		cv.put("is_publisher", "0");
		cv.put("country_code", country);
		new DbHelper(RuntimeEnvironment.getApplication()).open().insert_UserDetails(cv);
	}

	/**
	 * Stores an exchange row for IN with rate 83.12, stamped with the current time, then a
	 * signed-out user row with country IN.
	 */
	static void indianRupees() {
		Forex f = new Forex();
		f.setCountryCode("IN");
		f.setCurrencyCode("INR");
		f.setRate("83.12");
		f.setDcr("0.01203");
		ArrayList<Forex> rows = new ArrayList<Forex>();
		rows.add(f);
		new DbHelper(RuntimeEnvironment.getApplication()).open().insert_Forex(rows, System.currentTimeMillis());
		user(null, null, "IN");
	}

	static MainActivity start() throws Exception {
		return start(Robolectric.buildActivity(MainActivity.class));
	}

	static MainActivity start(ActivityController<MainActivity> controller) throws Exception {
		// Waits up to 40 seconds until the first ExpandedGridView has child views, since the grid
		// fills some time after setup returns.
		final MainActivity main = controller.setup().get();
		assertTrue(AppLoop.until(new Callable<Boolean>() {
			public Boolean call() {
				return grid(main).size() > 0 && grid(main).get(0).getChildCount() > 0;
			}
		}, 40));
		return main;
	}

	static GridView specialGrid(MainActivity main) {
		// Keeps the last GridView in the tree that is not an ExpandedGridView, which the tests use
		// as the special issues grid. It stays null when there is none.
		GridView special = null;
		for (GridView g : find(root(main), GridView.class))
			if (!(g instanceof ExpandedGridView))
				special = g;
		return special;
	}

	static View root(MainActivity main) {
		return main.getWindow().getDecorView();
	}

	static List<ExpandedGridView> grid(MainActivity main) {
		return find(root(main), ExpandedGridView.class);
	}

	static String cell(MainActivity main, int position) {
		// A position beyond the laid-out children gives null from getChildAt, and so an empty
		// string.
		return texts(grid(main).get(0).getChildAt(position));
	}

	static Dialog dialogWith(final Class<?> content) throws Exception {
		// Waits for the latest dialog to be showing and to hold a view of the class, so a dialog
		// still waiting for its content is not taken.
		assertTrue(AppLoop.until(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && find(d.getWindow().getDecorView(), content).size() > 0;
			}
		}, 20));
		return ShadowDialog.getLatestDialog();
	}

	static Intent started() {
		// Each call takes one intent off the queue of started activities. An empty while loop over
		// it therefore clears what the app started during setup.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void phoneHeaderGridAndLoadMoreAtTheEnd() throws Exception {
		MainActivity main = start();
		String header = texts(find(root(main), IssueLatestMobileView.class).get(0));
		assertTrue(header.startsWith("Evrorex Weekly|November 2024|")
				&& header.endsWith("Every week|Subscribe|$ 3.99|Preview|"));
		ExpandedGridView grid = grid(main).get(0);
		// The grid starts with 29 issues, from September 2024 at position 1 to June 2022 at 28.
		assertEquals(29, grid.getAdapter().getCount());
		assertTrue(cell(main, 1).startsWith("September 2024|") && cell(main, 28).startsWith("June 2022|"));
		// In the phone layout, the page ScrollView sits three parents above the grid.
		ScrollView page = (ScrollView) grid.getParent().getParent().getParent();
		// Scrolling to the full content height reaches the end, and the grid grows by 5, to 34.
		page.scrollTo(0, page.getChildAt(0).getHeight());
		AppLoop.run(1);
		assertEquals(34, grid.getAdapter().getCount());
		assertTrue(cell(main, 33).startsWith("January 2022|") && cell(main, 33).endsWith("$ 2.99|Preview|"));
	}

	@Test
	@Config(qualifiers = "sw720dp-w720dp-h1200dp-port")
	public void tabletHeaderAndDescriptionsInTheDialog() throws Exception {
		MainActivity main = start();
		IssueLatestView header = find(root(main), IssueLatestView.class).get(0);
		assertEquals("Evrorex Weekly|November 2024|Evrorex Media|ENGLISH | US|Evrorex Weekly brings news, culture and technology every week.|"
				+ "Every week|Subscribe|$ 3.99|Preview|", texts(header));
		assertEquals(2, grid(main).get(0).getNumColumns());
		tap(header, "Evrorex Weekly brings news, culture and technology every week.");
		String about = texts(dialogWith(AdjustSizeScroll.class).getWindow().getDecorView());
		// (?s) lets the dot cross line breaks, so the dialog texts match whatever whitespace
		// separates them.
		assertTrue(about, about.matches("(?s)About the magazine\\s+Evrorex Weekly brings news.*\\s+About this issue\\s+Evrorex Weekly, November 2024 edition.*"));
		ShadowDialog.getLatestDialog().dismiss();
		// An issue's own description opens a dialog with only the issue part.
		tap(grid(main).get(0).getChildAt(1), "Evrorex Weekly, September 2024 edition: features, interviews and reviews.");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		about = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(about, about.matches("(?s)About this issue\\s+Evrorex Weekly, September 2024 edition.*") && !about.contains("About the magazine"));
	}

	@Test
	public void bannersShowAndEachTypeDoesItsAction() throws Exception {
		user("501", UUID, "US");
		MainActivity main = start();
		List<ImageView> banners = find(find(root(main), BannerViewNew.class).get(0), ImageView.class);
		// Six banners, each tapped below to check its own action.
		assertEquals(6, banners.size());
		while (started() != null) ;
		banners.get(0).performClick();
		assertEquals(4, find(dialogWith(MHorizontalScroll.class).getWindow().getDecorView(), Button.class).size());
		ShadowDialog.getLatestDialog().dismiss();
		// Banner 1 gets no check of its own. Since started() next reads banner 2's URL, banner 1
		// must start no activity.
		banners.get(1).performClick();
		banners.get(2).performClick();
		assertEquals("http://newsfeeds.example/magazine/77/promo.html", started().getDataString());
		banners.get(3).performClick();
		Intent reader = started();
		assertEquals(MuPDFActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("1034", reader.getStringExtra("editionId"));
		banners.get(4).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.talvarex.evrorex", started().getDataString());
		banners.get(5).performClick();
		WebView web = (WebView) dialogWith(WebView.class).findViewById(R.id.webview);
		assertEquals("http://newsfeeds.example/magazine/77/promo.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(null, started()); // type 2 and the web dialog open no screen
	}

	@Test
	public void specialIssuesTabListsSpecialIssues() throws Exception {
		MainActivity main = start();
		GridView special = specialGrid(main);
		while (started() != null) ;
		// Two special issues; tapping the second one's price while signed out opens LoginActivity.
		assertEquals(2, special.getAdapter().getCount());
		assertEquals("Summer Special 2024|Travel and food special.|$ 4.99|Preview|", texts(special.getChildAt(0)));
		assertTrue(texts(special.getChildAt(1)).startsWith("Year in Review 2023|"));
		tap(special.getChildAt(1), "$ 4.99");
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void pricesInTheUsersCurrency() throws Exception {
		indianRupees();
		MainActivity main = start();
		String page = texts(root(main));
		// The rupee prices follow from the rate: $3.99 × 83.12 = 331.6488, shown as ₹ 331.65, and
		// $4.99 × 83.12 = 414.7688, shown as ₹ 414.77.
		assertTrue(page.contains("|₹ 331.65|Preview|") && page.contains("Summer Special 2024|Travel and food special.|₹ 414.77|Preview|"));
		// A free cell shows Read and Download instead of a price.
		assertTrue(cell(main, 0).endsWith("|Free|Read|Download|"));
		assertTrue(cell(main, 1).endsWith("|₹ 149.0|Preview|"));
		// $2.99 × 83.12 = 248.5288, shown as ₹ 248.53.
		assertTrue(cell(main, 2).endsWith("|₹ 248.53|Preview|"));
	}

	@Test
	public void cellStatesForFreePurchasedSubscribedAndLocked() throws Exception {
		user("501", UUID, "US");
		final MainActivity main = start();
		// Cells 4 and 19 turn to Read and Download only some time after the grid appears, so the
		// test waits for both before checking the rest.
		assertTrue(AppLoop.until(new Callable<Boolean>() {
			public Boolean call() {
				return cell(main, 4).endsWith("|Read|Download|") && cell(main, 19).endsWith("|Read|Download|");
			}
		}, 20));
		assertTrue(cell(main, 0).endsWith("|Free|Read|Download|"));
		assertTrue(cell(main, 5).endsWith("|$ 2.99|Preview|"));
		assertTrue(cell(main, 18).endsWith("|$ 2.99|Preview|"));
		assertTrue(cell(main, 24).endsWith("reviews.|Read|Download|"));
		assertTrue(cell(main, 25).endsWith("|$ 2.99|Preview|"));
	}

	@Test
	public void upperCaseFreeMarkerShowsFreeInBothGrids() throws Exception {
		// The first start fills the issues table, so the update below has rows to change.
		start();
		ContentValues cv = new ContentValues();
		// The upper-case marker goes straight into the table, for issue 1034 in cell 0 and special
		// issue 2002. A second MainActivity is then built over the changed rows.
		cv.put("editionPrice", "FREE");
		new DbHelper(RuntimeEnvironment.getApplication()).open().getWritableDatabase().update(DbHelper.T_ISSUES, cv, "editionId IN (?, ?)",
				new String[] {"1034", "2002"});
		MainActivity main = start();
		assertTrue(cell(main, 0).endsWith("|Free|Read|Download|"));
		assertEquals("Summer Special 2024|Travel and food special.|Free|Read|Download|", texts(specialGrid(main).getChildAt(0)));
	}

	@Test
	public void phoneTurnedKeepsOneColumnAndRecreatedIssuesTabOpensTheReader() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		MainActivity main = start(controller);
		// +land adds landscape to the current qualifiers. configurationChange then hands the new
		// configuration to the running activity without rebuilding it.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		AppLoop.run(1);
		assertEquals(1, specialGrid(main).getNumColumns());

		// recreate replaces the activity with a new instance, so main has to be read again from
		// the controller.
		controller.recreate();
		main = controller.get();
		AppLoop.run(3);
		while (started() != null) ;
		// The recreated phone header's Preview still starts the reader.
		tap(find(root(main), IssueLatestMobileView.class).get(0), "Preview");
		assertEquals(MuPDFActivity.class.getName(), started().getComponent().getClassName());
	}
}
