/*
 * Checks DbHelper's tables on the database of a fresh Robolectric application for each test. It
 * covers the single user-details row that partial inserts merge into, and issue rows with their
 * country prices, formats and download percentage. It also covers exchange rates looked up by
 * country, the downloading list, and purchases and subscriptions filtered by user and magazine.
 * setUp opens the helper before each test and tearDown closes it.
 */
package com.garvalix.db;

import android.content.ContentValues;

import com.garvalix.model.Forex;
import com.garvalix.model.GetSubscriptionDates;
import com.garvalix.model.IssueVersion;
import com.garvalix.model.Issues;
import com.garvalix.model.PurchasedMagazine;
import com.garvalix.model.SubscribedMagazines;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

	private DbHelper db;

	@Before
	public void setUp() {
		db = new DbHelper(RuntimeEnvironment.getApplication());
		db.open();
	}

	@After
	public void tearDown() {
		db.close();
	}

	@Test
	public void singleUserRowIsUpdatedInPlace() {
		// Before any insert, the user details already read isPublisher "0" and an empty country
		// code.
		assertEquals("0", db.getUserDetails().getIsPublisher());
		assertEquals("", db.getUserDetails().getCountry_Code());
		ContentValues cv = new ContentValues();
		cv.put("store_id", "3");
		cv.put("country_code", "IN");
		db.insert_UserDetails(cv);
		cv = new ContentValues();
		cv.put("user_id", "42");
		cv.put("uuid", "u-42");
		// This second insert carries other columns, yet the store and country from the first stay
		// in place, and the count of 1 below shows the one row was updated rather than a row
		// added.
		db.insert_UserDetails(cv);
		assertEquals("42", db.getUserDetails().getUserID());
		assertEquals("u-42", db.getUserDetails().getUuID());
		assertEquals("IN", db.getUserDetails().getCountry_Code());
		assertEquals("3", db.getUserDetails().getStore_id());
		android.database.Cursor c = db.getReadableDatabase().query(DbHelper.T_USER, null, null, null, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void issuesComeBackWithFormatsPricesAndPercentageNewestFirst() {
		String json = "{mag_iss_ver:'2.0',edt_details:["
				+ "{editionId:'11',editionPublished:'1000',editionPrice:'1.99',"
				+ "diffPrice:[{countrycode:'IN',price:'99'}],formats:[{format_type:'pdf',is_sei:'1',number_pages:'40'}]},"
				+ "{editionId:'12',editionPublished:'2000',editionPrice:'Free'}]}";
		IssueVersion version = new Gson().fromJson(json, IssueVersion.class);
		db.insertissueVersion("7", version.getMag_iss_ver());
		db.insertIssueDetails("7", "1", "0", version.getEdt_details());
		// Inserting the same editions twice must not duplicate them; the size of 2 below depends
		// on that.
		db.insertIssueDetails("7", "1", "0", version.getEdt_details());
		// Marks edition 11 as 100 percent downloaded; edition 12 keeps the default "0".
		db.updateIsuuePercentage("7", "11", "1", "100", "0");

		ArrayList<Issues> issues = db.getMagazineIssue("7", "1", "0", "");
		// Sorted newest first: edition 12, published at 2000, comes ahead of edition 11, published
		// at 1000.
		Collections.sort(issues);
		assertEquals(2, issues.size());
		assertEquals("12", issues.get(0).getEditionId());
		assertEquals("0", issues.get(0).getDownloadPercentage());
		// Edition 12's JSON has no formats, and an empty list comes back rather than null.
		assertEquals(0, issues.get(0).getFormats().size());
		Issues older = issues.get(1);
		assertEquals("100", older.getDownloadPercentage());
		assertEquals("IN", older.getDiffPrice().get(0).getCountrycode());
		assertEquals("99", older.getDiffPrice().get(0).getPrice());
		assertEquals(1, older.getFormats().size());
		assertEquals("40", older.getFormats().get(0).getNumber_pages());
		assertEquals("1", older.getFormats().get(0).getIs_sei());
		// Both issues were stored with "0" as the third argument, so asking with "1" finds none.
		assertEquals(0, db.getMagazineIssue("7", "1", "1", "").size());
		assertEquals("2.0", db.getIssueVersion("7"));
		// A magazine with no stored version reads "0".
		assertEquals("0", db.getIssueVersion("8"));
	}

	@Test
	public void forexByCountryAndDownloadingList() {
		Forex inr = new Forex();
		inr.setCountryCode("IN");
		inr.setCurrencyCode("INR");
		inr.setRate("80");
		inr.setDcr("0.0125");
		Forex gbp = new Forex();
		gbp.setCountryCode("GB");
		gbp.setCurrencyCode("GBP");
		gbp.setRate("0.8");
		gbp.setDcr("1.25");
		db.insert_Forex(new ArrayList<Forex>(Arrays.asList(inr, gbp)), 5L);
		assertEquals(1, db.getForex("IN").size());
		assertEquals("INR", db.getForex("IN").get(0).getCurrencyCode());
		assertEquals("80", db.getForex("IN").get(0).getRate());
		// An empty country code matches no row.
		assertEquals(0, db.getForex("").size());

		db.insertDownloading("11", "1", "7", "http://x/11.pdf", "pdf");
		db.insertDownloading("12", "1", "7", "http://x/12.pdf", "pdf");
		// Removing by edition id leaves the other entry intact.
		db.removeDownloading("11");
		assertEquals(1, db.getDownloadingList().size());
		assertEquals("12", db.getDownloadingList().get(0).getEditionId());
		assertEquals("http://x/12.pdf", db.getDownloadingList().get(0).getUrl());
	}

	@Test
	public void purchasesAndSubscriptionsOfAUser() {
		ArrayList<PurchasedMagazine> purchases = new ArrayList<PurchasedMagazine>();
		// The rows add a second magazine (8), another user (u2) and a repeat of (u1, 7, 11). The
		// single "11" expected below shows filtering on both user and magazine, and that the
		// repeat comes back once.
		String[][] rows = {{"u1", "7", "11"}, {"u1", "8", "21"}, {"u2", "7", "12"}, {"u1", "7", "11"}};
		for (String[] r : rows) {
			PurchasedMagazine p = new PurchasedMagazine();
			p.setUid(r[0]);
			p.setMid(r[1]);
			p.setIss_id(r[2]);
			p.setAd("1");
			purchases.add(p);
		}
		db.insert_Purchase_Magazines(purchases);
		assertEquals(Arrays.asList("11"), db.getPurchasedIssue("u1", "7"));

		SubscribedMagazines s = new SubscribedMagazines();
		s.setUid("u1");
		s.setMid("7");
		s.setId("s1");
		s.setSd("100");
		s.setEd("200");
		db.insert_Subscribed_Magazines(new ArrayList<SubscribedMagazines>(Arrays.asList(s)));
		ArrayList<GetSubscriptionDates> dates = db.getSubscriptionDates("u1", "7");
		assertEquals(1, dates.size());
		// sd and ed are stored as the strings "100" and "200" and come back as Long start and end
		// dates.
		assertEquals(Long.valueOf(100), dates.get(0).getStartDate());
		assertEquals(Long.valueOf(200), dates.get(0).getEndDate());
		// u2 has no subscription to magazine 7, so the list is empty rather than null.
		assertEquals(0, db.getSubscriptionDates("u2", "7").size());
	}
}
