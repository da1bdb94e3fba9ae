/*
 * Drives MainActivity against the local server through whole download flows, and checks the
 * results in the views, on disk and in the database. Each test may seed a user row, builds the
 * activity and waits for its pager. It taps buttons found by their text inside issue cells. The
 * test runner records started services without running them, so each service intent is fetched and
 * handed by hand to a single DownloadService. All waiting goes through AppLoop, which runs the
 * main looper while network threads answer.
 */
package com.evrorex.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.garvalix.db.DbHelper;
import com.garvalix.model.PurchasedMagazine;
import com.garvalix.utils.EvrorexApp;
import com.garvalix.view.IssueView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** Downloading, reading, deleting and the On my device tab against the local server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The test's own handle on the app database, used to seed users and purchases and to read
	 * download state and the issues kept on the device.
	 */
	private final DbHelper db = new DbHelper(app).open();
	/**
	 * Built at the first runService call and reused, so a cancel or a queued request reaches the
	 * same instance as the running download.
	 */
	private ServiceController<DownloadService> mService;

	@Test
	public void downloadFromIssueCellThenOnMyDeviceReadsAndRemovesIt() throws Exception {
		final MainActivity main = start("501", "9f1c2d3e-0501-4a6b-8c7d-000000000501");
		final IssueView cell = cell(main, "June 2024");
		button(cell, "Download").performClick();
		// Clicking Download only starts an intent; the download runs when the test hands that
		// intent to the service.
		Intent started = nextService();
		assertEquals("https://cdn.newsstand-app.example/issues/3542/1030.pdf", started.getStringExtra("url"));
		// A full URL goes with an empty bucket name here, while the S3 issue in another test gets
		// an object key and a bucket.
		assertEquals("", started.getStringExtra("bucket_name"));
		runService(started);
		waitFor(cell, "Remove");
		// The path repeats 3542 and then the edition id 1030, once as a folder and once as the
		// file name.
		final File file = new File(EvrorexApp.ROOT_DIRECTORY + "/Evrorex/3542/3542/1030/1030.pdf");
		assertTrue(file.length() > 0);
		assertEquals("100", db.getMagazineIssue("3542", "1", "0", "1030").get(0).getDownloadPercentage());

		((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2, false);
		AppLoop.run(1);
		final IssueView device = cell(main, "June 2024");
		button(device, "Read").performClick();
		// Read opens the reader directly, with no service involved.
		Intent reader = shadowOf(main).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("1030", reader.getStringExtra("editionId"));
		assertEquals("Evrorex Weekly", reader.getStringExtra("magazineName"));

		button(device, "Remove").performClick();
		// Removing asks for confirmation first, and the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting can finish after the click returns, so the test polls for up to 20 seconds for
		// both the file and the cell to go.
		assertTrue(AppLoop.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !file.exists() && cell(main, "June 2024") == null;
			}
		}, 20));
		// The issue row stays in the database, but its download percentage goes back to 0.
		assertEquals("0", db.getMagazineIssue("3542", "1", "0", "1030").get(0).getDownloadPercentage());
		assertEquals(0, db.getOnMyDevEditionIds().size());
		((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(0, false);
		AppLoop.run(1);
		assertNotNull(button(cell(main, "June 2024"), "Download"));
	}

	@Test
	public void signedOutFreeIssueAsksLoginAndPreviewOpensReader() throws Exception {
		// With no user row the app runs signed out.
		MainActivity main = start(null, null);
		button(cell(main, "October 2024"), "Read").performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		button(cell(main, "May 2024"), "Preview").performClick();
		// peek leaves the intent in the queue so that follow can still build the reader. The copy
		// is needed later to hand the reader's result back to main.
		Intent opened = shadowOf(main).peekNextStartedActivity();
		Activity reader = AppLoop.follow();
		assertTrue(reader instanceof MuPDFActivity);
		assertTrue(find(reader.getWindow().getDecorView(), TextView.class, "Evrorex Weekly\n1029") != null);
		reader.finish();
		// 150 is the result code the reader sets on finishing. The test then checks that handing
		// it back for a preview starts no service.
		assertEquals(150, shadowOf(reader).getResultCode());
		shadowOf(main).receiveResult(opened, 150, shadowOf(reader).getResultIntent());
		AppLoop.run(1);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void queuedDownloadWaitsCancelStopsRunningOneS3IssueComesFromBucketAndSpecialIssueRemoves() throws Exception {
		// The proxy selector below blocks any connection to a URL ending in /2002.pdf until this
		// latch opens. That holds the special issue's download partway, so the S3 request has to
		// wait behind it.
		final CountDownLatch hold = new CountDownLatch(1);
		final IssueView special;
		// The default selector is saved so the finally block can restore it for later tests.
		ProxySelector normal = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// URL connections ask the default ProxySelector before connecting, so awaiting
				// here stalls only that one download on its own thread.
				if (uri.toString().endsWith("/2002.pdf"))
					try {
						hold.await();
					} catch (InterruptedException e) {
					}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			MainActivity main = start("504", "9f1c2d3e-0504-4a6b-8c7d-000000000504");
			special = cell(main, "Summer Special 2024");
			final IssueView s3 = cell(main, "August 2024");
			button(special, "Download").performClick();
			runService(nextService());
			waitFor(special, "Cancel");
			button(s3, "Download").performClick();
			Intent queued = nextService();
			// The August issue comes from S3: the url extra is an object key and the bucket name
			// is set.
			assertEquals("3542/1032/issue.pdf", queued.getStringExtra("url"));
			assertEquals("evrorex-issues", queued.getStringExtra("bucket_name"));
			runService(queued);
			waitFor(s3, "Cancel");
			AppLoop.run(2);
			// Both downloads are listed while the first is held, and the second file does not
			// exist yet, so the second waits in line.
			assertEquals(2, db.getDownloadingList().size());
			assertFalse(new File(EvrorexApp.ROOT_DIRECTORY + "/Evrorex/3542/3542/1032/1032.pdf").exists());

			button(special, "Cancel").performClick();
			Intent cancel = nextService();
			// A cancel reaches the service as type 4.
			assertEquals(4, cancel.getIntExtra("type", -1));
			runService(cancel);
			waitFor(special, "Download");
			// Releasing the held connection lets the queue move on. The checks after the block
			// show that the S3 issue completes and the cancelled one stays below 100 percent.
			hold.countDown();
			waitFor(s3, "Remove");
		} finally {
			// The latch is opened again in finally, so a failed assertion cannot leave a network
			// thread blocked. A second countDown on an open latch does nothing.
			hold.countDown();
			ProxySelector.setDefault(normal);
		}
		// ISO-8859-1 maps each byte to one char, so the raw PDF bytes can be searched for the
		// title without decoding errors.
		assertTrue(new String(Files.readAllBytes(new File(EvrorexApp.ROOT_DIRECTORY + "/Evrorex/3542/3542/1032/1032.pdf").toPath()), "ISO-8859-1").contains("August 2024"));
		assertEquals(0, db.getDownloadingList().size());
		assertFalse("100".equals(db.getMagazineIssue("3542", "1", "1", "2002").get(0).getDownloadPercentage()));

		// Nothing holds the connection now, so a new download of the cancelled issue runs to the
		// end.
		button(special, "Download").performClick();
		runService(nextService());
		waitFor(special, "Remove");
		final File file = new File(EvrorexApp.ROOT_DIRECTORY + "/Evrorex/3542/3542/2002/2002.pdf");
		assertTrue(file.exists() && db.getOnMyDevEditionIds().contains("2002"));
		button(special, "Remove").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppLoop.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !file.exists() && !db.getOnMyDevEditionIds().contains("2002");
			}
		}, 20));
	}

	@Test
	public void refusedPurchaseCheckStartsNothingAndReaderResultResumesDownload() throws Exception {
		// A purchase row for edition 1020 is put straight into the local database. The purchase
		// check the app runs refuses it, which shows as a toast with no service started and
		// nothing listed as downloading.
		PurchasedMagazine forged = new PurchasedMagazine();
		forged.setUid("9f1c2d3e-0501-4a6b-8c7d-000000000501");
		forged.setMid("3542");
		forged.setIss_id("1020");
		forged.setAd("1700000000000");
		db.insert_Purchase_Magazines(new ArrayList<PurchasedMagazine>(Collections.singletonList(forged)));
		MainActivity main = start("501", "9f1c2d3e-0501-4a6b-8c7d-000000000501");
		button(cell(main, "August 2023"), "Download").performClick();
		// This only waits for the toast; whether one came is not asserted, only the checks after
		// it are.
		AppLoop.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.shownToastCount() > 0;
			}
		}, 10);
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(0, db.getDownloadingList().size());

		button(cell(main, "June 2024"), "Read").performClick();
		Intent result = new Intent();
		result.putExtra("isPreview", false);
		result.putExtra("editionId", "1030");
		result.putExtra("download", "40");
		// The answer says edition 1030 was not a preview and stood at 40 when the reader closed
		// with code 150.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 150, result);
		Intent resumed = nextService();
		assertEquals(6, resumed.getIntExtra("type", -1));
		// The resumed request carries type 6 and the edition id, 3542, 1 and pdf joined by commas.
		assertEquals("1030,3542,1,pdf", resumed.getStringExtra("zero_pdf_position"));
	}

	/**
	 * Adds the user row when an id is given. It then builds MainActivity, waits up to 30 seconds
	 * for the pager to get its adapter, and runs two more seconds so that later answers can fill
	 * the cells.
	 */
	private MainActivity start(String userId, String uuid) throws Exception {
		if (userId != null) {
			ContentValues user = new ContentValues();
			user.put("user_id", userId);
			user.put("uuid", uuid);
			user.put("usr_email", "reader@example.com");
			user.put("usr_f_name", "Reader");
			user.put("is_publisher", "0");
			user.put("country_code", "US");
			db.insert_UserDetails(user);
		}
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(AppLoop.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter() != null;
			}
		}, 30));
		AppLoop.run(2);
		return main;
	}

	private Intent nextService() throws Exception {
		// A one-slot array lets the anonymous Callable hand back the intent it took, since it can
		// only capture effectively final locals.
		final Intent[] next = new Intent[1];
		AppLoop.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(app).getNextStartedService();
				return next[0] != null;
			}
		}, 10);
		// After ten seconds with no started service, the test fails here.
		assertNotNull(next[0]);
		return next[0];
	}

	/** Hands the intent to the service as Android would: one service, created once. */
	private void runService(Intent intent) {
		// The first intent is also the one the service is built with; create runs onCreate once,
		// and later calls only deliver onStartCommand.
		if (mService == null)
			mService = Robolectric.buildService(DownloadService.class, intent).create();
		// Every call passes no flags and start id 1.
		mService.get().onStartCommand(intent, 0, 1);
	}

	private static IssueView cell(MainActivity main, String title) {
		// Gives the issue cell that shows this title, or null when no cell shows it.
		return (IssueView) find(main.getWindow().getDecorView(), IssueView.class, title);
	}

	private static void waitFor(final IssueView cell, final String buttonText) throws Exception {
		assertTrue(buttonText, AppLoop.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return button(cell, buttonText) != null;
			}
		}, 20));
	}

	private static Button button(View cell, String text) {
		View b = find(cell, Button.class, text);
		// A hidden button counts as absent, so waiting for Cancel or Remove lasts until the cell
		// has swapped its visible buttons.
		return b != null && b.getVisibility() == View.VISIBLE ? (Button) b : null;
	}

	/** The first view of the class that shows (or holds a TextView showing) the text. */
	private static View find(View view, Class<?> cls, String text) {
		// A view of the wanted class matches when it is a TextView with exactly this text, or else
		// when any TextView under it shows it. So an IssueView matches by a title inside it and a
		// Button by its label. The search goes parent before children and returns the first match.
		if (cls.isInstance(view) && (view instanceof TextView ? ((TextView) view).getText().toString().equals(text) : find(view, TextView.class, text) != null))
			return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), cls, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
