/*
 * Runs the splash and main screens under Robolectric against the local server and checks, through
 * DbHelper, what each leaves in the app's database. One splash test expects the store, the country
 * and the Indian exchange rate to be stored and MainActivity to follow. Another makes network
 * calls fail and expects fallback values. The main-screen test expects metadata, regular and
 * special issues and a five-tab pager. Each test waits through AppLoop.until for a condition
 * within a given limit before it asserts.
 */
package com.evrorex.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.garvalix.db.DbHelper;
import com.garvalix.model.UserDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;

/** The splash screen's lookups and the home screen's sync against the local server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * JUnit 4 makes a new test instance for each method, so each test opens its own helper.
	 */
	private final DbHelper db = new DbHelper(RuntimeEnvironment.getApplication()).open();

	@Test
	public void splashStoresStoreCountryAndForexThenOpensMain() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(AppLoop.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return db.getForex("IN").size() > 0 && !db.getUserDetails().getCountry_Code().equals("");
			}
		}, 20));
		UserDetails user = db.getUserDetails();
		assertEquals("1", user.getStore_id());
		assertEquals("US", user.getCountry_Code());
		assertEquals("INR", db.getForex("IN").get(0).getCurrencyCode());
		AppLoop.run(3);
		assertTrue(AppLoop.follow() instanceof MainActivity);
	}

	@Test
	public void failingStoreLookupStoresStoreOneAndUS() throws Exception {
		ProxySelector normal = ProxySelector.getDefault();
		// Every connection that consults the default ProxySelector now fails at proxy selection,
		// which sends the splash lookups down their failure path.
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
			Robolectric.buildActivity(SplashActivity.class).setup();
			assertTrue(AppLoop.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !db.getUserDetails().getCountry_Code().equals("");
				}
			}, 20));
		} finally {
			// Restored in finally so the throwing selector cannot reach later tests in the same
			// JVM, even when the wait times out.
			ProxySelector.setDefault(normal);
		}
		assertEquals("1", db.getUserDetails().getStore_id());
		assertEquals("US", db.getUserDetails().getCountry_Code());
	}

	@Test
	public void mainSyncFillsMetadataEveryIssueAndSpecialIssuesAndShowsTabs() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(AppLoop.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both conditions must hold: all 35 regular issues are stored and the pager has an
				// adapter, so the counts below are read only after both are done.
				return db.getMagazineIssue("3542", "1", "0", "").size() == 35
						&& ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter() != null;
			}
		}, 30));
		assertEquals("Evrorex Weekly", db.getMagMeta("3542").get(0).getMag_Name());
		assertEquals(2, db.getMagazineIssue("3542", "1", "1", "").size());
		assertEquals(5, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
	}
}
