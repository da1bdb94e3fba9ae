package com.evrorex.format;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Lets the app run as on a device: the main looper and its clock go on while network threads answer.
 */
final class AppLoop {

	private AppLoop() {
	}

	/** Runs the looper until the condition holds or the seconds of real time are over. */
	static boolean until(Callable<Boolean> condition, int seconds) throws Exception {
		// There are 20 turns per second. For example, 30 seconds gives 600 checks. Each turn moves
		// the looper clock 100 ms after a 50 ms sleep, so the app's clock runs twice as fast as
		// real time.
		for (int i = 0; i < seconds * 20; i++) {
			if (condition.call()) {
				return true;
			}
			// The real sleep gives network threads time to answer before the posted work runs.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
		// One last check once the time is over.
		return condition.call();
	}

	/** Runs the looper for the seconds of real time. */
	static void run(int seconds) throws Exception {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return false;
			}
		}, seconds);
	}

	/** Creates, starts and resumes the activity that the app started last, if any. */
	static Activity follow() throws Exception {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			return null;
		}
		// The started intent is passed on, so the new activity gets its extras.
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, next).setup().get();
	}
}
