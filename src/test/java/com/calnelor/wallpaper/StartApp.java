package com.calnelor.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.calnelor.wallpaper.activity.BootActivity;
import com.calnelor.wallpaper.activity.MainActivity;
import com.calnelor.wallpaper.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app from its launcher against the stand-in server, under
 * Robolectric, and saves a PNG of each screen it reaches under target/screens/.
 * mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName("com.calnelor.wallpaper", BootActivity.class.getName());
			Activity boot = Robolectric.buildActivity(BootActivity.class, launcher).setup().get();
			final ImageView picture = (ImageView) boot.findViewById(R.id.boot_image);
			Await.until("a boot picture", () -> picture.getDrawable() != null);
			save(boot, "1-boot.png");

			// A tap on the boot picture enters the main screen.
			View layout = boot.findViewById(R.id.boot_layout);
			long t = SystemClock.uptimeMillis();
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
			Intent next = shadowOf(boot).getNextStartedActivity();
			Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			run(5000);
			showTabsAsADeviceDoes(main);
			save(main, "2-main.png");
		} finally {
			StubServer.stop();
		}
	}

	/** Lets the app's background tasks and their callbacks on the main thread run for ms. */
	private static void run(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/**
	 * Robolectric's TabHost shadow adds each tab's indicator to the TabHost itself and leaves every
	 * tab's content shown: put the indicators in the tab bar and show the current tab only.
	 */
	private static void showTabsAsADeviceDoes(Activity main) {
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		TabWidget bar = (TabWidget) main.findViewById(android.R.id.tabs);
		while (host.getChildCount() > 1) {
			View indicator = host.getChildAt(1);
			host.removeView(indicator);
			bar.addView(indicator, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		main.findViewById(R.id.pic_group_fragment).setVisibility(View.GONE);
		main.findViewById(R.id.play_pic_fragment).setVisibility(View.GONE);
		View root = main.getWindow().getDecorView();
		root.measure(MeasureSpec.makeMeasureSpec(root.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(root.getHeight(), MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
	}

	private static void save(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("StartApp: saved " + new File(dir, name).getAbsolutePath());
	}
}
