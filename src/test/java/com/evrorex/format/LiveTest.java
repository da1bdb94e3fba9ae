/*
 * Drives the live-news, push-notification and home-screen flows under Robolectric and checks the
 * views, analytics events and network requests they produce. Most tests start an activity and wait
 * through AppLoop until expected text appears in the view tree as flattened by text(). They then
 * click views and follow the activity each click starts. Network traffic is watched or bent by
 * replacing the JVM-wide default ProxySelector, which HttpURLConnection consults for each
 * connection; every test that replaces it puts the previous one back in a finally block, so later
 * tests get normal networking. Push tests broadcast a receive intent, run the service the app
 * starts by hand, and read the posted notifications back from the shadow NotificationManager.
 */
package com.evrorex.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.drarotor.live.NotificationActivity;
import com.drarotor.live.PhotoGalleryActivity;
import com.drarotor.live.ReaderActivity;
import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Live news, push notifications, the powered-by link and analytics against the local server. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	/**
	 * The Robolectric application, shared by the helpers for preferences, broadcasts,
	 * started-activity queues and package-manager shadows.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void liveButtonShowsFeedTabsAndArticlesOpeningInReaderAndGallery() throws Exception {
		// The click must log exactly this event string, checked as a whole entry of the logged
		// list, before the next activity is followed.
		home().findViewById(R.id.img_Live).performClick();
		assertTrue(FlurryAgent.getLoggedEvents().contains("Live Tapped {}"));
		LiveActivity live = (LiveActivity) AppLoop.follow();
		// shows() waits for the headline and returns the article grid, which it reads as the
		// second child of pullView.
		GridView grid = shows(live, "Markets rally after rate decision");
		// text() prefixes each visible, non-empty text with "|", so this string means exactly
		// three visible tab labels in this order and no visible child row.
		assertEquals("|Top Stories|Sports|Technology", text(live.findViewById(R.id.categories_tabView)));
		assertEquals(3, grid.getAdapter().getCount());

		grid.getChildAt(0).performClick();
		Activity reader = AppLoop.follow();
		assertTrue(reader instanceof ReaderActivity);
		shows(reader, "New Delhi, 12 March 2016");
		assertTrue(text(reader.getWindow().getDecorView()).contains("<p>Markets rally after rate decision. This is the body"));
		// The WebView is reached by position, as the first child of the content root's first
		// child, so a layout change here breaks the casts.
		WebView page = (WebView) ((ViewGroup) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertFalse(page.getSettings().getJavaScriptEnabled());

		grid.getChildAt(1).performClick();
		Activity gallery = AppLoop.follow();
		assertTrue(gallery instanceof PhotoGalleryActivity);
		assertEquals("|Festival in pictures", text(gallery.getWindow().getDecorView()));

		grid.getChildAt(2).performClick();
		// The third grid item opens an activity whose loaded page embeds the article's video as a
		// source tag.
		shows(AppLoop.follow(), "<source src=\"http://newsfeeds.example/magazine/77/media/5003.mp4\"");
	}

	@Test
	public void tabWithSubCategoriesLoadsFirstChildTabWithoutLoadsItselfPullAsksFeedAgain() throws Exception {
		LiveActivity live = startLive();
		GridView grid = shows(live, "Markets rally");
		// tab(live, 0, 1) is the second tab of the main row; here it has sub-categories, so the
		// child row becomes visible.
		tab(live, 0, 1).performClick();
		shows(live, "Cup final goes to extra time");
		// The two child labels follow the three main ones because text() walks the tab view
		// depth-first, main row first.
		assertEquals("|Top Stories|Sports|Technology|Football|Tennis", text(live.findViewById(R.id.categories_tabView)));
		assertTrue(lastEvent().startsWith("Live Category Tapped") && lastEvent().contains("categoryId=21") && lastEvent().contains("categoryName=Sports"));
		// Row 1 is the child row, so this taps its second tab and expects a second category event
		// for the other id.
		tab(live, 1, 1).performClick();
		shows(live, "Tennis: highlights of the open");
		assertTrue(lastEvent().contains("categoryId=22"));
		tab(live, 0, 2).performClick();
		shows(live, "New phone reviewed");
		// Tapping a main tab without children hides the child row (child 1 of the tab view) and
		// shows that category's two articles.
		assertEquals(View.GONE, ((ViewGroup) live.findViewById(R.id.categories_tabView)).getChildAt(1).getVisibility());
		assertEquals(2, grid.getAdapter().getCount());

		// Records every URI the selector is asked about; returning NO_PROXY lets each request go
		// direct and unchanged.
		final List<String> asked = new ArrayList<String>();
		ProxySelector normal = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				asked.add(uri.toString());
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			View pull = live.findViewById(R.id.pullView);
			long t = SystemClock.uptimeMillis();
			// A synthetic pull-down: down at y=5, moves to 40 and then 400, up at 400, each 50 ms
			// apart at x=50, all sharing downTime t.
			float[] ys = {5, 40, 400, 400};
			int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
			for (int i = 0; i < 4; i++)
				pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
			// The pull has worked once the feed of the selected category is requested again.
			AppLoop.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return asked.contains("http://newsfeeds.example/magazine/77/3.json");
				}
			}, 10);
			// Lets the reload's response be applied before the grid is counted and the selector is
			// restored.
			AppLoop.run(2);
		} finally {
			ProxySelector.setDefault(normal);
		}
		assertTrue(asked.contains("http://newsfeeds.example/magazine/77/3.json"));
		// The refresh keeps the same category, so the grid still holds its two articles.
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void tabTappedWhileAnotherCategoryIsOnTheNetworkShowsItsOwnArticles() throws Exception {
		LiveActivity live = startLive();
		GridView grid = shows(live, "Markets rally");
		// asked tells the test that the app's request for the third category reached the selector;
		// answer holds that network thread inside select() until the test has switched tabs.
		final CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
		ProxySelector normal = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (uri.toString().equals("http://newsfeeds.example/magazine/77/3.json")) {
					asked.countDown();
					try {
						// The await result is ignored, so after 10 s the request goes ahead even
						// if the test never releases it.
						answer.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			tab(live, 0, 2).performClick();
			assertTrue(asked.await(10, TimeUnit.SECONDS));
			// Returns to the first tab while the third tab's request is still held in select().
			tab(live, 0, 0).performClick();
			// Releases the held request; its late response must not replace the first tab's
			// articles.
			answer.countDown();
			AppLoop.run(2);
		} finally {
			ProxySelector.setDefault(normal);
		}
		// Three is the first tab's count; two would mean the third tab's late response won.
		assertEquals(3, grid.getAdapter().getCount());
		shows(live, "Markets rally");
	}

	@Test
	public void failingFeedShowsCachedCategoriesAndArticlesAndReaderTellsNotAvailable() throws Exception {
		// A first start with the network up gives the app the feed it later shows when the network
		// is down.
		shows(startLive(), "Markets rally");
		ProxySelector normal = ProxySelector.getDefault();
		// Every proxy lookup throws, so each connection that consults the selector fails before
		// any request is sent.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				throw new IllegalStateException("network down");
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			LiveActivity live = startLive();
			GridView grid = shows(live, "Festival in pictures");
			assertEquals(3, grid.getAdapter().getCount());
			assertTrue(text(live.findViewById(R.id.categories_tabView)).startsWith("|Top Stories|Sports"));
			// The latest toast's view must carry the app's please-check-your-internet string.
			assertTrue(text(ShadowToast.getLatestToast().getView()).contains(app.getString(R.string.please_check_your_internet)));
			grid.getChildAt(0).performClick();
			assertTrue(AppLoop.follow() instanceof ReaderActivity);
			// Opening an article while offline still starts the reader, which then reports the
			// article as unavailable in a toast.
			assertTrue(AppLoop.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return "This article is not available".equals(ShadowToast.getTextOfLatestToast());
				}
			}, 20));
		} finally {
			ProxySelector.setDefault(normal);
		}
	}

	@Test
	public void homeStoresPushTokenAndArticlePushOpensArticle() throws Exception {
		// A fixed ANDROID_ID lets the test find this device in the stored token row.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "livetest-device");
		Robolectric.buildActivity(MainActivity.class).setup();
		// One-element array so the anonymous Callable can hand the last row it read back to the
		// test body.
		final String[] row = {""};
		assertTrue(AppLoop.until(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The token is empty until registration stores it; only then is its row fetched.
				String token = app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("registration_id", "");
				row[0] = token.isEmpty() ? "" : tokenRow(token);
				return row[0].contains("livetest-device");
			}
		}, 40));
		// Both values must be stored as DynamoDB string attributes ("S").
		assertTrue(row[0].contains("\"mid\":{\"S\":\"3542\"}") && row[0].contains("\"user_id\":{\"S\":\"0\"}"));

		// Type "1" with format "news" yields a notification whose content intent targets
		// NotificationActivity, which is then started with that same intent.
		Notification n = push("1", "news", "5001").get(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
		Activity article = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
		shows(article, "<h1>Markets rally after rate decision</h1>");
	}

	@Test
	public void pushOfOtherTypeOpensAppAndOfOtherFormatPostsNothing() throws Exception {
		// Type "2" also posts one notification, but its tap opens MainActivity instead of the
		// article.
		List<Notification> posted = push("2", "news", "5001");
		assertEquals(1, posted.size());
		assertEquals(MainActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		// push() returns all notifications posted in this test, so a count still at one means the
		// "photo" push posted nothing.
		assertEquals(1, push("1", "photo", "5002").size());
	}

	@Test
	public void poweredByOpensMakersAppOrStoreAndHomeOpeningIsRecorded() throws Exception {
		MainActivity main = home();
		// Opening home writes a record to files/kinesis/submitted as the event name, a tab, then a
		// JSON payload.
		String record = new String(Files.readAllBytes(new File(app.getFilesDir(), "kinesis/submitted").toPath()), StandardCharsets.UTF_8);
		assertTrue(record.startsWith("MagazineOpened\t{") && record.contains("\"mid\":\"3542\"") && record.contains("\"device\":\"Mobile\"")
				&& record.contains("\"os\":\"Android\""));

		// Drains the started-activity queue so the next read returns only what the powered-by
		// click starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		main.findViewById(R.id.powered_by).performClick();
		// With the maker's package not installed, the click opens that app's store page.
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details?id=com.talvarex.evrorex"));

		// Installing the package and giving it a MAIN/LAUNCHER activity lets the package manager
		// resolve a launch intent, so the next click starts that component.
		PackageInfo maker = new PackageInfo();
		maker.packageName = "com.talvarex.evrorex";
		shadowOf(app.getPackageManager()).installPackage(maker);
		ComponentName launcher = new ComponentName("com.talvarex.evrorex", "com.talvarex.evrorex.Start");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		main.findViewById(R.id.evrorex_inc).performClick();
		assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
	}

	/** The home screen once it shows its tabs. */
	private static MainActivity home() throws Exception {
		// Waits until the ViewPager has an adapter, which is when the home tabs have been built.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(AppLoop.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter() != null;
			}
		}, 30));
		return main;
	}

	private LiveActivity startLive() {
		// The "77" FeedId is the feed number that appears in every feed and media URL these tests
		// expect.
		return Robolectric.buildActivity(LiveActivity.class, new Intent(app, LiveActivity.class).putExtra("FeedId", "77")).setup().get();
	}

	/** Waits until the activity shows the text, and returns its grid of articles if it has one. */
	private static GridView shows(final Activity activity, final String text) throws Exception {
		assertTrue(text, AppLoop.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(activity.getWindow().getDecorView()).contains(text);
			}
		}, 20));
		// Returns null for activities without pullView, such as the reader and gallery.
		View grid = activity.findViewById(R.id.pullView);
		return grid == null ? null : (GridView) ((ViewGroup) grid).getChildAt(1);
	}

	/** The texts and loaded web pages the view shows, each after a "|". */
	private static String text(View view) {
		// An invisible view contributes nothing, and neither does any of its subtree.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText().length() > 0 ? "|" + ((TextView) view).getText() : "";
		if (view instanceof WebView)
			return shadowOf((WebView) view).getLastLoadDataWithBaseURL() == null ? "" : "|" + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
		// Depth-first concatenation: a visible layout holding "A", an empty text and an invisible
		// "B" yields "|A"; other plain views yield "".
		String all = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			all += text(((ViewGroup) view).getChildAt(i));
		return all;
	}

	/** Tab i of the main (row 0) or child (row 1) row of the categories. */
	private static View tab(Activity live, int row, int i) {
		// Each row is a scroll container whose first child holds the tab views.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) live.findViewById(R.id.categories_tabView)).getChildAt(row);
		return ((ViewGroup) scroll.getChildAt(0)).getChildAt(i);
	}

	private static String lastEvent() {
		List<String> events = FlurryAgent.getLoggedEvents();
		// Throws IndexOutOfBoundsException when no event has been logged yet.
		return events.get(events.size() - 1);
	}

	/** Delivers a GCM push as the system does and returns the notifications posted so far. */
	private List<Notification> push(String type, String format, String articleId) throws Exception {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", type).putExtra("format", format)
				.putExtra("art_id", articleId).putExtra("src_id", "77").putExtra("title", "Live").putExtra("message", "New story"));
		// Lets the receiver handle the broadcast, which must start GcmIntentService.
		AppLoop.run(1);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// The service is built and its onHandleIntent called directly on the test thread, so the
		// notification exists once this returns.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);
		// Includes notifications posted by earlier push() calls in the same test.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The Tokens row of the token, read through the local server's DynamoDB protocol. */
	private static String tokenRow(String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://dynamodb.eu-west-1.amazonaws.com/").openConnection();
		c.setDoOutput(true);
		// A DynamoDB GetItem call on table Tokens keyed by reg_id, sent as JSON in the request
		// body.
		c.setRequestProperty("X-Amz-Target", "DynamoDB_20120810.GetItem");
		c.setRequestProperty("Content-Type", "application/x-amz-json-1.0");
		OutputStream out = c.getOutputStream();
		out.write(("{\"TableName\":\"Tokens\",\"Key\":{\"reg_id\":{\"S\":\"" + token + "\"}}}").getBytes(StandardCharsets.UTF_8));
		out.close();
		// The "\A" delimiter reads the whole response as one token; an empty body makes next()
		// throw NoSuchElementException.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}
}
