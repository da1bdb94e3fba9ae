/*
 * Tests the subscription plans dialog on the main screen, using IssuesTabTest's helpers to start
 * the app, tap views and read texts. openPlans taps Subscribe on the first latest-issue view and
 * returns the plans list from the dialog that opens. One test reads the server's dollar plans and
 * follows the first plan's button with and without a signed-in user. The other shows rupee prices,
 * then pushes hand-made price answers into IssueDetails.insertValue through answer.
 */
package com.evrorex.format;

import static com.evrorex.format.IssuesTabTest.dialogWith;
import static com.evrorex.format.IssuesTabTest.find;
import static com.evrorex.format.IssuesTabTest.root;
import static com.evrorex.format.IssuesTabTest.started;
import static com.evrorex.format.IssuesTabTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.garvalix.model.SubscriptionPrice;
import com.garvalix.view.IssueLatestMobileView;
import com.garvalix.view.MHorizontalScroll;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The subscription plans dialog against the local server. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionPlansTest {

	static MHorizontalScroll openPlans(MainActivity main) throws Exception {
		IssuesTabTest.tap(find(root(main), IssueLatestMobileView.class).get(0), "Subscribe");
		return find(dialogWith(MHorizontalScroll.class).getWindow().getDecorView(), MHorizontalScroll.class).get(0);
	}

	@Test
	public void plansFromTheServerThenLoginOrPayment() throws Exception {
		MainActivity main = IssuesTabTest.start();
		MHorizontalScroll plans = openPlans(main);
		// Plans are joined by "|" and each plan's lines by newlines. The savings match one minus
		// the plan price over issues times 2.99, rounded: 24.99 / 35.88 gives 30%, 14.99 / 17.94
		// gives 16%, 7.99 / 8.97 gives 11%, and one month shows none.
		assertEquals("1 Year\n$ 24.99\n12  issues\nSave 30%|6 Months\n$ 14.99\n6  issues\nSave 16%|"
				+ "3 Months\n$ 7.99\n3  issues\nSave 11%|1 Month\n$ 2.99\n1  issues|", texts(plans));
		Dialog dialog = ShadowDialog.getLatestDialog();
		while (started() != null) ;
		find(plans, Button.class).get(0).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		IssuesTabTest.user("501", IssuesTabTest.UUID, "US");
		// Once a user is stored, the second plan's button opens a dialog holding a RadioGroup
		// instead of the login screen.
		find(openPlans(main), Button.class).get(1).performClick();
		dialogWith(RadioGroup.class);
	}

	/** Hands an answer to insertValue as showSubscribe's callback does (the server sends one shape only). */
	static void answer(IssueDetails issues, MHorizontalScroll plans, String json) {
		((ViewGroup) plans.getParent()).removeView(plans);
		SubscriptionPrice p = new Gson().fromJson(json, SubscriptionPrice.class);
		// c is true when the answer has country prices; without them, each country price and the
		// per-issue country price go in as empty strings. numOfIss and curIssPrice need at least
		// one entry each, or get(0) throws.
		boolean c = p.getDiffPrice().size() > 0;
		issues.insertValue(c ? p.getDiffPrice().get(0).getCurrencycode() : "",
				c ? p.getDiffPrice().get(0).getOneyearsub() : "", c ? p.getDiffPrice().get(0).getSixmonthsub() : "",
				c ? p.getDiffPrice().get(0).getThreemonthsub() : "", c ? p.getDiffPrice().get(0).getOnemonthsub() : "",
				p.getNumOfIss().get(0).getOne_year(), p.getNumOfIss().get(0).getSix_month(),
				p.getNumOfIss().get(0).getThree_month(), p.getNumOfIss().get(0).getOne_month(),
				p.getCurIssPrice().get(0).getStandardPrice(), p.getOneyearsub(), p.getSixmonthsub(), p.getThreemonthsub(),
				p.getOnemonthsub(), p.getOneyearident(), p.getSixmonthident(), p.getThreemonthident(), p.getOnemonthident(),
				c && p.getCurIssPrice().get(0).getIssDiffPrice().size() > 0
						? p.getCurIssPrice().get(0).getIssDiffPrice().get(0).getPrice() : "");
	}

	@Test
	public void countryPlanPricesAndSavingsInEachAnswerShape() throws Exception {
		IssuesTabTest.indianRupees();
		MainActivity main = IssuesTabTest.start();
		MHorizontalScroll plans = openPlans(main);
		assertTrue(texts(plans).startsWith("1 Year\n₹ 2077.17\n12  issues\nSave 30%|6 Months\n₹ 1245.97\n"));
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// this is the first tab's fragment.
		IssueDetails issues = (IssueDetails) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
		String usd = "'oneyearsub':'24.99','sixmonthsub':'14.99','threemonthsub':'7.99','onemonthsub':'2.99',"
				+ "'numOfIss':[{'one_year':'12','six_month':'6','three_month':'3','one_month':'1'}],";
		answer(issues, plans, "{" + usd + "'diffPrice':[{'currencycode':'INR','oneyearsub':'1499','sixmonthsub':'799',"
				+ "'threemonthsub':'449.50','onemonthsub':'149'}],'curIssPrice':[{'standardPrice':'2.99','issDiffPrice':[{'price':'149'}]}]}");
		// Country prices replace the converted ones, and the savings match a per-issue price of
		// 149: 1 − 1499 / 1788 gives 16% and 1 − 799 / 894 gives 11%. 449.50 is above 3 × 149 =
		// 447, so three months shows no saving. Whole prices show as 1499.0, while 449.50 keeps
		// its text.
		assertEquals("1 Year\n₹ 1499.0\n12  issues\nSave 16%|6 Months\n₹ 799.0\n6  issues\nSave 11%|"
				+ "3 Months\n₹ 449.50\n3  issues|1 Month\n₹ 149.0\n1  issues|", texts(plans));
		answer(issues, plans, "{" + usd + "'diffPrice':[{'currencycode':'INR','oneyearsub':'1499','sixmonthsub':'',"
				+ "'threemonthsub':'','onemonthsub':''}],'curIssPrice':[{'standardPrice':'2.99','issDiffPrice':[]}]}");
		// Only the year has a country price, so the other plans keep their converted prices. With
		// no per-issue country price, the savings match the converted month of 248.53: 1 − 1499 /
		// 2982.36 gives 50%.
		assertEquals("1 Year\n₹ 1499.0\n12  issues\nSave 50%|6 Months\n₹ 1245.97\n6  issues\nSave 16%|"
				+ "3 Months\n₹ 664.13\n3  issues\nSave 11%|1 Month\n₹ 248.53\n1  issues|", texts(plans));
	}
}
