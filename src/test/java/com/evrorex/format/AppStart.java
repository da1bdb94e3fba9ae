package com.evrorex.format;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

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
		for (int second = 0; second < Integer.getInteger("seconds", 30); second++) {
			for (int i = 0; i < 10; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			}
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				current = Robolectric.buildActivity(cls, next).setup().get();
				System.out.println("== " + cls.getSimpleName());
			}
		}
		print(current.getWindow().getDecorView(), "");
	}

	private void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + " ");
			}
		}
	}
}
