/*
 * Reuses the device grid but lists the signed-in user's purchased editions of magazine_id, sorted
 * by the natural order of Issues, with its own empty message. Extra methods map the caller's
 * progress, purchase and file-deleted events onto the base methods.
 */
package com.evrorex.format;

import android.content.Context;

import com.garvalix.db.DbHelper;
import com.garvalix.model.Issues;
import com.garvalix.model.UserDetails;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The signed-in user's purchased issues and special issues of the magazine, shown as the
 * On my device grid shows its issues.
 */
public class PurchaseView extends OnMyDeviceFragment {

	/**
	 * Left null by the no-argument constructor, in which case the list is always empty.
	 */
	private String magazine_id;

	public PurchaseView() {
	}

	public PurchaseView(DbHelper db, Context c, String magazine_id, ArrayList<Issues> issues, ArrayList<Issues> specialIssues, ArrayList<String> downloadingArrayList) {
		// The screen type is read from c's resources here; the base onCreate reads it again for
		// itself.
		super(c, db, c.getString(R.string.screen_type), downloadingArrayList, issues, specialIssues);
		this.magazine_id = magazine_id;
	}

	@Override
	protected ArrayList<Issues> loadIssues() {
		ArrayList<Issues> purchased = new ArrayList<Issues>();
		UserDetails userDetails = db.getUserDetails();
		// No magazine, or no signed-in user (an id that is null, empty or "0"; logout writes ""),
		// gives an empty list.
		if (magazine_id == null || userDetails.getUserID() == null || userDetails.getUserID().equals("") || userDetails.getUserID().equals("0"))
			return purchased;

		// Purchases are looked up by UUID and magazine, and ids matching no issue are skipped;
		// unlike the base class, stored download percentages are not loaded here.
		for (String editionId : db.getPurchasedIssue(userDetails.getUuID(), magazine_id)) {
			Issues issue = findIssue(editionId);
			if (issue != null)
				purchased.add(issue);
		}
		// Sorting relies on Issues being Comparable.
		Collections.sort(purchased);
		return purchased;
	}

	@Override
	protected int emptyTextId() {
		return R.string.no_purchased_issues;
	}

	public void updateProgress(String editionId, int downloadingPercentage, boolean isFromMuPDF) {
		// The isFromMuPDF flag does not change anything.
		updateProgress(editionId, downloadingPercentage);
	}

	/**
	 * Re-reads the purchases, after a purchase or a login or logout.
	 */
	public void updatePurchase() {
		notifyGrid();
	}

	public void fileDeletedNotification(String editionId) {
		// Sets "0" on the issue in the current list only; the database is not touched.
		setPercentage(editionId, "0");
	}
}
