/*
 * Opens a title-less activity that reads feedId, articleId and Format from its launching intent
 * and shows a NotificationView, which downloads and renders that article.
 */
package com.drarotor.live;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class NotificationActivity extends Activity{
	
	NotificationView notifyWeb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String feedId = getIntent().getStringExtra("feedId");
		String articleId = getIntent().getStringExtra("articleId");
		String Format = getIntent().getStringExtra("Format");
		
		notifyWeb = new NotificationView(this, articleId, Format, feedId);
		setContentView(notifyWeb);
	}

}
