/*
 * Robolectric tests of the Settings activity: which choice and preview it opens on for a saved
 * set, that OK saves the set and its frame count and closes, that a running wallpaper then draws
 * the new set, and how back keys act. It reuses ServiceTest's helpers and Start.attach.
 */
package com.valmefen.TianAndroidRobotLiveWallpaper3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Same preferences file and keys the Service reads, so a save here is seen there.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("live_mj_pre", Context.MODE_PRIVATE);
	}

	/** Opens Settings after the given set was saved; asserts the choice it checks and the frame it previews. */
	private static Settings assertOpensOn(String saved, int checkedId, int previewId) {
		// Committed before the activity is built, so its creation reads this value.
		prefs().edit().putString("ACTIONIMG", saved).commit();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertEquals(checkedId, ((RadioGroup) settings.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
		assertEquals(previewId,
				shadowOf(settings.findViewById(R.id.setting_root).getBackground()).getCreatedFromResId());
		return settings;
	}

	@Test
	public void opensOnSavedSetAndOtherNamesOnTheThird() {
		assertOpensOn("st", R.id.radio1, R.drawable.st0);
		// A name matching no set falls to the third choice, up, with up0 shown.
		assertOpensOn("zz", R.id.radio2, R.drawable.up0);
	}

	@Test
	public void okSavesChoiceAndRunningWallpaperDrawsIt() {
		// Built for Android 7 or later, where preferences opened world-readable or -writable throw.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		Service service = Robolectric.setupService(Service.class);
		WallpaperService.Engine engine = Start.attach(service);
		engine.onVisibilityChanged(true);
		Settings settings = assertOpensOn("bj", R.id.radio0, R.drawable.bj0);
		settings.findViewById(R.id.radio1).performClick();
		settings.findViewById(R.id.setting_ok).performClick();
		assertEquals("st", prefs().getString("ACTIONIMG", null));
		assertEquals(31, prefs().getInt("ACTIONIMGSUM", 0));
		assertTrue(settings.isFinishing());
		ServiceTest.idle(0);
		String next = ReflectionHelpers.getField(service, "sCurrentImg");
		ServiceTest.idle(1);
		// The index read after the change is taken modulo 31 to land in st0 to st30: a next of 40
		// would expect st9.
		ServiceTest.assertDrew(engine, "st" + Integer.parseInt(next) % 31, 320, 470);
	}

	@Test
	public void backClosesButARepeatedBackDoesNotActAlone() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		long now = SystemClock.uptimeMillis();
		settings.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
		assertFalse(settings.isFinishing());
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
	}
}
