/*
 * Robolectric tests of the live wallpaper Service: it is found with its settings activity, draws a
 * saved set frame by frame and wraps, pauses while hidden, drops its refresh receiver on destroy,
 * and takes a refresh broadcast only when set, count and size are valid. Each test starts the
 * engine through Start.attach and advances the main looper with idle so scheduled frames run,
 * while assertDrew reads the engine's private bitmaps by reflection.
 */
package com.valmefen.TianAndroidRobotLiveWallpaper3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	/**
	 * Action of the broadcast the Service listens for; tests send it and also use it to check
	 * whether a receiver is registered.
	 */
	static final String REFRESH = "com.valmefen.TianAndroidRobotLiveWallpaper3.REFRESH";

	/** Asserts that the engine's last frame is the drawable of that name, drawn at width x height. */
	static void assertDrew(WallpaperService.Engine engine, String frame, int width, int height) {
		Application app = RuntimeEnvironment.getApplication();
		// The frame name is built at run time, so its drawable id is looked up by name.
		int id = app.getResources().getIdentifier(frame, "drawable", app.getPackageName());
		Bitmap expected = BitmapFactory.decodeResource(app.getResources(), id);
		Bitmap decoded = ReflectionHelpers.getField(engine, "bm");
		// Only the top-left pixel of the frame decoded into bm is compared with the resource's,
		// with the frame name as the failure message.
		assertEquals(frame, expected.getPixel(0, 0), decoded.getPixel(0, 0));
		Bitmap drawn = ReflectionHelpers.getField(engine, "resizedBitmap1");
		assertEquals(width + "x" + height, drawn.getWidth() + "x" + drawn.getHeight());
	}

	static void idle(int millis) {
		// Moves the main looper's clock forward by millis and runs what falls due; idle(0) runs
		// only tasks already due, such as a just-sent broadcast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void hostFindsWallpaperAndItsSettings() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		// Exactly one wallpaper service must be declared; WallpaperInfo reads its meta-data to
		// name the settings activity.
		assertEquals(1, found.size());
		WallpaperInfo info = new WallpaperInfo(app, found.get(0));
		assertEquals(Service.class.getName(), info.getServiceName());
		assertEquals(Settings.class.getName(), info.getSettingsActivity());
	}

	@Test
	@Config(qualifiers = "land")
	public void drawsSavedSetInTurnScaledToPortraitAndWraps() {
		RuntimeEnvironment.getApplication().getSharedPreferences("live_mj_pre", Context.MODE_PRIVATE).edit()
				.putString("ACTIONIMG", "st").putInt("ACTIONIMGSUM", 31).commit();
		WallpaperService.Engine engine = Start.attach(Robolectric.setupService(Service.class));
		engine.onVisibilityChanged(true);
		// i runs 0 to 31, so 32 draws: st0 to st30, then 31 % 31 = 0 gives st0 again, which shows
		// the wrap.
		for (int i = 0; i <= 31; i++) {
			assertDrew(engine, "st" + (i % 31), 320, 470);
			idle(1);
		}
	}

	@Test
	public void hidingStopsFramesAndDestroyUnregisters() {
		Service service = Robolectric.setupService(Service.class);
		WallpaperService.Engine engine = Start.attach(service);
		engine.onVisibilityChanged(true);
		idle(5);
		// Becoming visible draws frame 0 and each of five idle ticks draws one more, so the next
		// index is 6.
		assertEquals("6", ReflectionHelpers.getField(service, "sCurrentImg"));
		engine.onVisibilityChanged(false);
		idle(20);
		assertEquals("6", ReflectionHelpers.getField(service, "sCurrentImg"));
		engine.onVisibilityChanged(true);
		idle(1);
		// Showing again draws frame 6 at once and idle(1) draws 7, so next is 8.
		assertEquals("8", ReflectionHelpers.getField(service, "sCurrentImg"));

		assertTrue(shadowOf(service.getApplication()).hasReceiverForIntent(new Intent(REFRESH)));
		engine.onDestroy();
		assertFalse(shadowOf(service.getApplication()).hasReceiverForIntent(new Intent(REFRESH)));
	}

	@Test
	public void refreshSwitchesOnlyToAWholeSetAndAFittingSize() {
		Service service = Robolectric.setupService(Service.class);
		Service.WallEngine engine = (Service.WallEngine) Start.attach(service);
		service.sendBroadcast(new Intent(REFRESH).putExtra("ACTIONIMG", "up").putExtra("ACTIONIMGSUM", 55)
				.putExtra("outputX", 100).putExtra("outputY", 200));
		// idle(0) delivers the broadcast, and draw() is called directly so no frame timer is
		// involved.
		idle(0);
		engine.draw();
		assertDrew(engine, "up0", 100, 200);

		// An unknown set, and sizes of 0 or above the longest screen side (470), change nothing.
		service.sendBroadcast(new Intent(REFRESH).putExtra("ACTIONIMG", "xx")
				.putExtra("outputX", 0).putExtra("outputY", 471));
		// A count past the set's last frame (bj78) leaves the old set too.
		service.sendBroadcast(new Intent(REFRESH).putExtra("ACTIONIMG", "bj").putExtra("ACTIONIMGSUM", 80));
		idle(0);
		engine.draw();
		// The frame moved on to up1 but set and size stayed, so all three bad broadcasts were
		// ignored.
		assertDrew(engine, "up1", 100, 200);
	}
}
