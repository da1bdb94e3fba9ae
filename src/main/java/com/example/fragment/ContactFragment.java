package com.example.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrorex.format.R;

/**
 * Help page of the settings: the support address and a button that starts an email to it.
 */
public class ContactFragment extends Fragment {

	public ContactFragment() {
	}

	/**
	 * The settings screen passes its size; the page looks the same on every screen.
	 */
	public ContactFragment(float screenInches) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);

		TextView text = new TextView(getActivity());
		text.setText(getString(R.string.help_text) + " " + getString(R.string.support_email));
		text.setTextSize(18);
		layout.addView(text);

		Button button = new Button(getActivity());
		button.setText(R.string.send_email);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI offers only apps that handle email, addressed to
				// support_email.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)));
				// The chooser appears even when a default mail app is set.
				startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
			}
		});
		layout.addView(button);
		return layout;
	}
}
