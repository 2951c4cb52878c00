/*
 * Stand-in for the ad SDK, which is not to be had. It shows no ads and does no network work:
 * each call only logs one line so that a run shows it was reached.
 */
package com.PUQUEbiA.QGgNPgeK105737;

import android.content.Context;
import android.util.Log;

public class Airpush {

	private static final String TAG = "Airpush";

	public Airpush(Context context) {
		Log.i(TAG, "created for " + context.getPackageName());
	}

	public void startPushNotification(boolean test) {
		Log.i(TAG, "startPushNotification(" + test + ")");
	}

	public void startIconAd() {
		Log.i(TAG, "startIconAd()");
	}

	public void startAppWall() {
		Log.i(TAG, "startAppWall()");
	}
}
