/*
 * Lets the user pick one of three frame sets by radio button and previews the first frame of that
 * set as the screen background. On OK it saves the choice to the live_mj_pre preferences and sends
 * the REFRESH broadcast that the wallpaper engine listens for. In onCreate the saved values are
 * read back to check the matching button, which also restores the preview through the listener.
 */
package com.valmefen.TianAndroidRobotLiveWallpaper3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.PUQUEbiA.QGgNPgeK105737.Airpush;

public class Settings extends Activity {

	static final int PORTRAIT = 0;
	static final int LANDSCAPE = 1;
	private int out_orientation;

	static String bgStr = "bj";
	static String bgStrtmp = "bj";
	static int selectRadio = 0;
	static String imgString = "bsjkx";
	/**
	 * Parallel tables indexed by selectRadio give each set's name prefix and frame count, e.g.
	 * choice 1 means st with 31 frames; arIndexI holds the start index sent for each choice and is
	 * all zeros as created.
	 */
	private String[] arrayStr = {"bj","st","up"};
	private int[] arrayInt = {79,31,55};
	private int[] arIndexI = new int[3];
	static int imgSum = 79;
	static int imgindex = 0;
	RelativeLayout myRL;

	private DisplayMetrics metrics = new DisplayMetrics();

	private boolean[] set = new boolean[2];
	
	Airpush airpush;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // A back press without repeat calls startAppWall and finishes, then still passes the key
	    // to the superclass.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	airpush.startAppWall();
        	Settings.this.finish();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		setContentView(R.layout.settings);
		
		airpush = new Airpush(getApplicationContext());
		airpush.startPushNotification(false);
		airpush.startIconAd();
		
		SharedPreferences prf = getSharedPreferences("live_mj_pre", Context.MODE_PRIVATE);
		bgStr = prf.getString("BGIMG", "bj");
		imgString = prf.getString("ACTIONIMG", "bj");
		imgSum = prf.getInt("ACTIONIMGSUM", 79);
		imgindex = prf.getInt("ACTIONIMGINDEX", 0);

		myRL = (RelativeLayout) findViewById(R.id.setting_root);

		RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup1);
		final RadioButton rb1 = (RadioButton) findViewById(R.id.radio0);
		final RadioButton rb2 = (RadioButton) findViewById(R.id.radio1);
		final RadioButton rb3 = (RadioButton) findViewById(R.id.radio2);
		// Records the choice in selectRadio and shows frame 0 of that set; bgStrtmp gets the full
		// drawable name such as st0, not the prefix.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rb1.getId()) {
					myRL.setBackgroundResource(R.drawable.bj0);
					bgStrtmp = "bj0";
					selectRadio = 0;
				}else if (checkedId == rb2.getId()) {
					myRL.setBackgroundResource(R.drawable.st0);
					bgStrtmp = "st0";
					selectRadio = 1;
				}else if (checkedId == rb3.getId()) {
					myRL.setBackgroundResource(R.drawable.up0);
					bgStrtmp = "up0";
					selectRadio = 2;

				}
			}
		});
		// Any saved name other than bj or st checks the third button. Checking a button fires the
		// listener above, so the preview and selectRadio match the saved set before any tap.
		if ("bj".equals(imgString))
			rb1.setChecked(true);
		else if ("st".equals(imgString))
			rb2.setChecked(true);
		else
			rb3.setChecked(true);
		findViewById(R.id.setting_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bgStr = bgStrtmp;
				// commit writes synchronously, so an engine created after this reads the new set
				// from preferences.
				SharedPreferences prf = getSharedPreferences("live_mj_pre", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prf.edit();
				editor.putString("BGIMG", bgStr);
				editor.putString("ACTIONIMG", arrayStr[selectRadio]);
				editor.putInt("ACTIONIMGSUM", arrayInt[selectRadio]);
				editor.putInt("ACTIONIMGINDEX", arIndexI[selectRadio]);
				editor.commit();
				Intent refresh = new Intent("com.valmefen.TianAndroidRobotLiveWallpaper3.REFRESH");
				
				getWindowManager().getDefaultDisplay().getMetrics(
						metrics);

				// Portrait sends the short side as outputX and the long side as outputY, e.g. 1080
				// and 1920 on a 1080x1920 display, and landscape swaps them. The engine accepts
				// each value only if it is positive and no larger than the display's long side.
				if (out_orientation == PORTRAIT) {
					refresh.putExtra("outputX", Math.min(
							metrics.widthPixels,
							metrics.heightPixels));
					refresh.putExtra("outputY", Math.max(
							metrics.widthPixels,
							metrics.heightPixels));
				} else {
					refresh.putExtra(
							"outputX",
							Math.max(
									metrics.widthPixels,
									metrics.heightPixels));
					refresh.putExtra(
							"outputY",
							Math.min(
									metrics.widthPixels,
									metrics.heightPixels));

				}
				refresh.putExtra("bgString", bgStr);
				// These extras repeat the values just saved, so a running engine switches sets
				// without reading preferences again.
				refresh.putExtra("ACTIONIMG", arrayStr[selectRadio]);
				refresh.putExtra("ACTIONIMGSUM", arrayInt[selectRadio]);
				refresh.putExtra("ACTIONIMGINDEX", arIndexI[selectRadio]);
				Settings.this.sendBroadcast(refresh);
				Settings.this.finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
