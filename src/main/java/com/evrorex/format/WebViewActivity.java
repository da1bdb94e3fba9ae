/*
 * Shows a checkout page in a WebView and returns the purchase outcome to the calling activity. The
 * page address is built from intent extras and depends on itemId. Each page start is checked for
 * "success", "failure" or "cancel" in the URL, and a matching toast and result code are set.
 * Orientation follows the sensor only on screens whose diagonal rounds above 7 inches; otherwise
 * it is fixed to portrait. A progress overlay tracks page loading.
 */
package com.evrorex.format;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalix.utils.MLog;

/**
 * The annotation silences the lint warning for setJavaScriptEnabled below.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity {

	WebView webView;
	/**
	 * subscription comes from the intent but is forced to "0" for itemId "2". onPageStarted reads
	 * it to decide which result to send.
	 */
	String url, magId, issueId, item_Id, subscription;
	private ImageButton mSearchButton;
	private LinearLayout mTitleHeader, searchLinear;
	private ImageView mMenuButton, backArrow;
	private FrameLayout mMmenu_layout, mProgressLay;
	private ProgressBar mPayment_Progress;

	private TextView progresstxt;
	String priceIdentifier;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_activity);

		DisplayMetrics display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);

		// Computes the diagonal in inches. For example, 1200 x 1920 px at 240 dpi is 5 x 8 in,
		// giving sqrt(25 + 64) = 9.43, which rounds to 9 and enables the sensor. 720 x 1280 at 320
		// dpi gives about 4.59, which rounds to 5 and keeps portrait. A diagonal of 7.4 rounds to
		// 7 and also keeps portrait.
		double wi = display.widthPixels / display.xdpi;
		double hi = display.heightPixels / display.ydpi;
		double x = Math.pow(wi, 2);
		double y = Math.pow(hi, 2);
		double screenInches = Math.sqrt(x + y);
		float screenROund = Math.round((float) screenInches);
		if (screenROund > 7.0f)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mMenuButton = (ImageView) findViewById(R.id.menuButton);
		mMmenu_layout = (FrameLayout) findViewById(R.id.menu_layout);
		searchLinear = (LinearLayout) findViewById(R.id.searchLinear);
		mTitleHeader = (LinearLayout) findViewById(R.id.titleHeader);
		mProgressLay = (FrameLayout) findViewById(R.id.progressLay);
		backArrow = (ImageView) findViewById(R.id.backArrow);
		backArrow.setVisibility(View.VISIBLE);
		searchLinear.setVisibility(View.GONE);
		mMenuButton.setVisibility(View.GONE);

		mPayment_Progress = (ProgressBar) findViewById(R.id.payment_progressed);
		progresstxt = (TextView) findViewById(R.id.progress_txt);

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Replaces the whole default user agent string with a fixed value.
		webView.getSettings().setUserAgentString("1");
		webView.getSettings().setBuiltInZoomControls(true);

		final String userId = getIntent().getStringExtra("userId");
		magId = getIntent().getStringExtra("magId");
		issueId = getIntent().getStringExtra("issueId");
		final String subscDuraion = getIntent().getStringExtra("subscDuration");
		// The editionPrice extra is required. Commas are removed before splitting, so "USD
		// 1,299.00" becomes ["USD", "1299.00"]. Items "1" and "2" read priceParts[1], so a price
		// with no space throws there.
		String editionPrice = getIntent().getStringExtra("editionPrice").replace(",", "");
		// "<currency> <amount>"
		String[] priceParts = editionPrice.split(" ");
		subscription = getIntent().getStringExtra("subscription");
		item_Id = getIntent().getStringExtra("itemId");
		final String isGarvalix = getIntent().getStringExtra("isGarvalix");
		final String priceidentifier = getIntent().getStringExtra("priceIdentifier");
		String countryCode = getIntent().getStringExtra("countryCode");
		getIntent().getStringExtra("reference");
		getIntent().getStringExtra("deviceName");
		getIntent().getStringExtra("deviceLanguage");

		// Tapping the header closes the page without calling setResult, so the caller receives
		// RESULT_CANCELED.
		mTitleHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final CharSequence text_purchase = getString(R.string.purchase_completed_successfully);
		final CharSequence text_pfail = getString(R.string.purchase_failed);
		final CharSequence text_pcancel = getString(R.string.purchase_cancelled);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The checks run in order, so a URL containing both "success" and "cancel" counts
				// as success. The check fires for every page start, including redirects.
				if (url.contains("success")) {
					Toast.makeText(WebViewActivity.this, text_purchase, Toast.LENGTH_LONG).show();

					// All three subscription values give result 101; only "2" also returns the
					// issueId. Any other value finishes without a result, so the caller sees
					// RESULT_CANCELED.
					if (subscription.equals("0")) {
						Intent i = new Intent(WebViewActivity.this, IssueDetails.class);
						i.putExtra("subscription", "" + subscription);
						setResult(101, i);
					} 

					else if (subscription.equals("1")) {
						Intent i = new Intent(WebViewActivity.this, IssueDetails.class);
						i.putExtra("subscription", "" + subscription);
						setResult(101, i);
					} 
					else if(subscription.equals("2")){
						Intent i = new Intent(WebViewActivity.this, IssueDetails.class);
						i.putExtra("subscription", "" + subscription);
						i.putExtra("issueId", "" + issueId);
						setResult(101, i);
						
					}

					finish();

				} else if (url.contains("failure")) {
					Toast.makeText(WebViewActivity.this, text_pfail, Toast.LENGTH_LONG).show();

					// On failure the result is set but the activity stays open, leaving the user
					// on the page.
					setResult(-101);
				} else if (url.contains("cancel")) {
					Toast.makeText(WebViewActivity.this, text_pcancel, Toast.LENGTH_LONG).show();
					setResult(102);
					finish();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				// A page with a certificate error is not loaded.
				handler.cancel();
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

				super.onProgressChanged(view, progress);

				progresstxt.setText(progress + "%");

				// The percentage text updates on every callback. The overlay is shown while
				// loading is below 100 and hidden once it reaches 100.
				if (progress < 100 && mProgressLay.getVisibility() == ProgressBar.GONE) {
					mProgressLay.setVisibility(ProgressBar.VISIBLE);
				}

				if (progress == 100) {
					mProgressLay.setVisibility(ProgressBar.GONE);
				}
			}
		});

		// The itemId extra is required. "1" is a magazine checkout with duration and price, "2" is
		// a book checkout, and "3" is a payment form keyed by country and priceIdentifier with
		// trail fixed at 1. Any other value leaves url null.
		if (item_Id.equals("1")) {
			url = "https://www.shop.example/android/android_new_checkout.php?user_id=" + userId + "&mag_id="
					+ magId + "&issue_id=" + issueId
					+ "&duration=" + subscDuraion + "&price="
					+ priceParts[1] + "&is_garvalix=" + isGarvalix + "&currency=" + priceParts[0];

		} else if (item_Id.equals("2")) {
			
			subscription = "0";
			url = "https://www.shop.example/book_checkout_v4.php?user_id=" + userId
					+ "&book_id=" + magId + "&is_garvalix=" + isGarvalix + "&currency=" + priceParts[0] + "&price="
					+ priceParts[1];

		} 
		else if (item_Id.equals("3")) {
			
			url = "https://services.shop.example/services/mobile/v4/nl/braintree/payment_form.php?user_id="
					+ userId + "&country=" + countryCode 
					+"&type=" +priceidentifier +"&trail=" + 1;
		}

		MLog.v("url", "@@@" + url);

		webView.loadUrl(url);

	}

}
