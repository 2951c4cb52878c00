/*
 * Runs a live wallpaper that plays a looped animation from numbered drawables such as bj0, bj1 and
 * so on, drawing one frame per pass. Each engine reads the chosen frame set from the live_mj_pre
 * preferences and listens for a REFRESH broadcast that can change the set or the target size. draw
 * decodes the current frame, stretches it to the target size, posts it to the surface and then
 * schedules itself again through the shared Handler. Visibility changes, surface loss and engine
 * teardown remove the pending post, which ends the loop.
 */
package com.valmefen.TianAndroidRobotLiveWallpaper3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;

import com.PUQUEbiA.QGgNPgeK105737.Airpush;

public class Service extends WallpaperService {

	static final String SHARED_PREFS_NAME = "settings"; 
	Airpush airpush;

	private final Handler mHandler = new Handler();
	/**
	 * Index of the next frame to show, kept as decimal text; it lives on the service, so every
	 * engine from onCreateEngine reads and advances the same counter.
	 */
	private String sCurrentImg = "0";
		

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {	
		airpush = new Airpush(getApplicationContext());
		airpush.startPushNotification(false);
		airpush.startIconAd();
		return new WallEngine();
	}

	class WallEngine extends Engine {
		/**
		 * Milliseconds between the end of one frame and the next draw; at 1, the frame rate is
		 * bounded mostly by the time spent decoding and scaling.
		 */
		private static final int DRAW_DELAY = 1;

		private float S_X = 0;

		private float S_Y = 0;

		/**
		 * Target size in pixels for each frame; the 480x800 start values are replaced in onCreate
		 * and may be replaced again by a refresh broadcast.
		 */
		private int S_Width = 480;

		private int S_Height = 800;

		/**
		 * Frame drawables are named actionImg followed by a number from 0 to actionSum-1, e.g. bj0
		 * through bj78 for the default 79 frames.
		 */
		private String actionImg = "bj";
		private int actionSum = 5;
		private int actionInd = 0;
		private BroadcastReceiver receiver;

		WallEngine() {
			super();
		}

		private final Runnable mDrawPattern = new Runnable() {
			public void run() {
				draw();
			}
		};
		private boolean mVisible;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);		
			SharedPreferences prf = Service.this.getSharedPreferences("live_mj_pre", Context.MODE_PRIVATE);
			actionImg = prf.getString("ACTIONIMG", "bj");
			actionSum = prf.getInt("ACTIONIMGSUM", 79);
			actionInd = prf.getInt("ACTIONIMGINDEX", 0);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Using the short side as width and the long side as height gives portrait dimensions
			// in either rotation, e.g. metrics of 1920x1080 give 1080 by 1920.
			S_Width=Math.min(dm.widthPixels, dm.heightPixels);
			S_Height=Math.max(dm.widthPixels, dm.heightPixels);
			final int maxSide = Math.max(dm.widthPixels, dm.heightPixels);
			
			IntentFilter myFilter = new IntentFilter("com.valmefen.TianAndroidRobotLiveWallpaper3.REFRESH");
            receiver = new BroadcastReceiver(){
                      @Override
                      public void onReceive(Context context, Intent intent) {
                              Bundle bundle = intent.getExtras();
                              if(bundle != null){
                            	  // getInt yields 0 for a missing key, so an absent or
                            	  // out-of-range size fails the check and the current size stays.
                            	  int outX = bundle.getInt("outputX");
                            	  if(outX > 0 && outX <= maxSide)
                            		  S_Width = outX;
                            	  int outY = bundle.getInt("outputY");
                            	  if(outY > 0 && outY <= maxSide)
                            		  S_Height = outY;
                            	  
                            	  String newImg = actionImg;
                            	  int newSum = actionSum;
                            	  // A new set is taken only when the name is present and the count
                            	  // is non-zero, and then only if its last frame exists.
                            	  if(bundle.getString("ACTIONIMG")!=null)
                            		  newImg = bundle.getString("ACTIONIMG");
                            	  if(bundle.getInt("ACTIONIMGSUM")!=0)
                            		  newSum = bundle.getInt("ACTIONIMGSUM");
                            	  if(hasFrames(newImg, newSum)) {
                            		  actionImg = newImg;
                            		  actionSum = newSum;
                            	  }
                            	  actionInd = bundle.getInt("ACTIONIMGINDEX");
                              }
                      }

            };
            // Registered once per engine and unregistered in onDestroy; the two calls must stay
            // paired.
            Service.this.registerReceiver(receiver, myFilter);  
			
		}

		/**
		 * Checks by reflection that R.drawable has a field for the set's last frame, e.g. st with
		 * 31 looks for st30; a null name or a count of zero or less fails at once, and earlier
		 * frames are not checked.
		 */
		private boolean hasFrames(String img, int sum) {
			if (img == null || sum <= 0) {
				return false;
			}
			try {
				R.drawable.class.getDeclaredField(img + (sum - 1));
				return true;
			} catch (NoSuchFieldException e) {
				return false;
			}
		}

		@Override
		public void onDestroy() {
			Service.this.unregisterReceiver(receiver);
	        Service.this.mHandler.removeCallbacks(mDrawPattern);

			super.onDestroy();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.mVisible = visible;

			// Drawing restarts when the wallpaper is shown; on hide the pending post is dropped,
			// which ends the loop because each draw reposts itself.
			if (visible) {
				draw();
			} else {
		        Service.this.mHandler.removeCallbacks(mDrawPattern);

			}	
		}	
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// Stops the loop before the surface is released, so no scheduled draw runs against it.
			Service.this.mHandler.removeCallbacks(mDrawPattern);

			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			
		}	
		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			S_X=event.getRawX();
			S_Y=event.getRawY();
		}
		private Bitmap resizedBitmap1 = null;
		private Bitmap bm=null;
		void draw() {
			SurfaceHolder holder = getSurfaceHolder();

			Canvas c = null;
			// Clearing any pending post first keeps at most one draw queued, even when
			// onVisibilityChanged calls draw while a post is waiting.
			Service.this.mHandler.removeCallbacks(mDrawPattern);

			// keep the frame index inside the current image set after a switch
			sCurrentImg = String.valueOf(Integer.valueOf(sCurrentImg) % actionSum);
			int resID = 0;
			// The R.drawable fields are static, so the object passed to getInt is ignored and only
			// the resource id is read.
			try {
				// look up the drawable id of the current frame by its field name
				resID = R.drawable.class.getDeclaredField(actionImg+sCurrentImg).getInt(this);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (NoSuchFieldException e1) {
				e1.printStackTrace();
			}	
			try {
				// lockCanvas can return null when the surface is not ready; then nothing is
				// decoded and the index does not advance, but the next draw is still scheduled.
				c = holder.lockCanvas();
				if (c != null) {
					Resources res = getBaseContext().getResources();
	
					// The previous frame's bitmap is recycled before the next is decoded, so only
					// one decoded frame is held at a time.
					if (bm != null) {
						bm.recycle();	
					}
					InputStream in = res.openRawResource(resID);
					bm = BitmapFactory.decodeStream(in);
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Advance and wrap the index, e.g. 78 becomes 79 and then 0 for a 79-frame
					// set.
					int tmpInt=Integer.valueOf(sCurrentImg);
					tmpInt++;
					tmpInt%=actionSum;
					sCurrentImg=tmpInt+"";
					c.save();
					if (bm != null) {	
						
						Matrix matrix = new Matrix();
						
						int width = bm.getWidth();
						int height = bm.getHeight();
						// Separate x and y factors stretch the frame to exactly S_Width by
						// S_Height, ignoring aspect ratio; e.g. a 480x800 frame on a 1080x1920
						// target scales by 2.25 and 2.4.
						float scaleWidth = ((float) S_Width) / width;
						float scaleHeight = ((float) S_Height) / height;
				
						Matrix matrix1 = new Matrix();
						matrix1.postScale(scaleWidth, scaleHeight);
								// The scaled bitmap from the previous pass is recycled before it
								// is replaced.
								if (resizedBitmap1 != null) {
										resizedBitmap1.recycle();
								}
						resizedBitmap1 = Bitmap.createBitmap(bm, 0, 0, width,
								height, matrix1, true);
						// The matrix is the identity, so the scaled frame is drawn at the top-left
						// corner.
						c.drawBitmap(resizedBitmap1, matrix, null);
					}
					c.restore();				
				}
			} finally {
				// Unlocking in finally posts the canvas even if decoding or scaling throws.
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}

			Service.this.mHandler.postDelayed(mDrawPattern, DRAW_DELAY);
		}
	}
}
