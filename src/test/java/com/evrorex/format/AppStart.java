package com.evrorex.format;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the launcher activity as Android would, lets the looper and the clock run so the app
 * goes on by itself, follows each activity it starts and prints what the screen shows.
 * Run with: mvn -q test -Dtest=AppStart (the default test run skips this class).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("== " + current.getClass().getSimpleName());
		// The system property "seconds" sets how long to run, with 30 as the default. Each pass
		// runs one second and then follows any activity started in it.
		for (int second = 0; second < Integer.getInteger("seconds", 30); second++) {
			AppLoop.run(1);
			Activity next = AppLoop.follow();
			if (next != null) {
				current = next;
				System.out.println("== " + current.getClass().getSimpleName());
			}
		}
		// Only the screen of the last activity reached is printed.
		print(current.getWindow().getDecorView(), "");
	}

	private void print(View view, String indent) {
		// A hidden view is skipped together with everything under it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each level deeper adds one space of indent.
				print(((ViewGroup) view).getChildAt(i), indent + " ");
			}
		}
	}
}
