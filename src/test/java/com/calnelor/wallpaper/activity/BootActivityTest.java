/*
 * Launches the boot screen and checks two things: a tap, or a leftward swipe only, starts the main
 * screen and finishes the boot screen, and the main screen then opens on the elite tab. Touch
 * input goes straight to the boot layout as synthetic MotionEvents that share one down time. swipe
 * adds a single midpoint move between down and up, so the screen sees a drag rather than a tap.
 */
package com.calnelor.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import com.calnelor.wallpaper.FreshProcess;
import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.fragment.EliteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootActivityTest extends FreshProcess {

	@Test
	public void theLauncherShowsTheBootScreenAndATapEntersTheEliteTab() {
		BootActivity boot = Robolectric.buildActivity(BootActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// continuedTime is a static field that must already be positive once setup has run.
		assertTrue(BootActivity.continuedTime > 0);
		assertEquals(View.VISIBLE, boot.findViewById(R.id.boot_image).getVisibility());

		View layout = boot.findViewById(R.id.boot_layout);
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart, make a tap rather than a swipe.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		Intent next = shadowOf(boot).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(boot.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		// The current tab tag equals EliteFragment's simple class name, which shows the tabs are
		// keyed by fragment class.
		assertEquals(EliteFragment.class.getSimpleName(), tabHost.getCurrentTabTag());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.elite_fragment)
				.isVisible());
	}

	@Test
	public void onlyALeftSwipeEntersTheMainScreen() {
		BootActivity boot = Robolectric.setupActivity(BootActivity.class);
		View layout = boot.findViewById(R.id.boot_layout);
		// Moving from 100 to 300 goes right and must start nothing. Moving from 300 to 100 goes
		// left and must start the main screen.
		swipe(layout, 100, 300);
		assertNull(shadowOf(boot).getNextStartedActivity());
		swipe(layout, 300, 100);
		assertEquals(MainActivity.class.getName(),
				shadowOf(boot).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Sends a down at fromX, a move at the midpoint 20 ms later and an up at toX 40 ms after the
	 * down, all at y 200. For example, a swipe from 300 to 100 passes 200 on the move.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
	}
}
