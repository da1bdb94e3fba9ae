// Stand-in for MuPDF's reader activity (com.artifex.mupdf.MuPDFActivity, a native PDF renderer that
// is not served). A plain reader screen showing the magazine and edition it was opened with; it
// renders nothing, so on closing it returns result 150 with the edition and isPreview true.
package com.artifex.mupdf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class MuPDFActivity extends Activity {
	public static final int RESULT_READER_CLOSED = 150;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText(getIntent().getStringExtra("magazineName") + "\n" + getIntent().getStringExtra("editionId"));
		setContentView(text);
	}

	@Override
	public void finish() {
		Intent result = new Intent();
		result.putExtra("editionId", getIntent().getStringExtra("editionId"));
		result.putExtra("isPreview", true);
		setResult(RESULT_READER_CLOSED, result);
		super.finish();
	}
}
