package com.valmefen.TianAndroidRobotLiveWallpaper3;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the wallpaper and its settings screen in Robolectric, which stands in for
 * Android here, the way the system drives them, and prints what a user would see.
 * Run on its own: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Binds the wallpaper and creates its engine on a surface that lets it draw, as the system does. */
	static WallpaperService.Engine attach(Service service) {
		WallpaperService.Engine engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		// Robolectric never attaches the engine to a window; this is the flag a real attach sets.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		return engine;
	}

	@Test
	public void run() {
		Service service = Robolectric.setupService(Service.class);
		WallpaperService.Engine engine = attach(service);
		engine.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		Bitmap drawn = ReflectionHelpers.getField(engine, "resizedBitmap1");
		System.out.println("Wallpaper: set " + ReflectionHelpers.getField(engine, "actionImg")
				+ ", frame " + ReflectionHelpers.getField(service, "sCurrentImg") + " next"
				+ ", each frame drawn at " + drawn.getWidth() + "x" + drawn.getHeight());
		engine.onVisibilityChanged(false);
		engine.onDestroy();

		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		RadioGroup group = settings.findViewById(R.id.radioGroup1);
		RadioButton checked = settings.findViewById(group.getCheckedRadioButtonId());
		System.out.println("Settings: " + checked.getText() + " checked");
	}
}
