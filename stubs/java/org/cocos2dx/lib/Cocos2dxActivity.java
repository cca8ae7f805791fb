package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for cocos2d-x's Cocos2dxActivity (the engine's Java library is not served here). It
 * draws nothing; runOnGLThread runs the runnables in order on one thread, the main looper, as the
 * engine's GL thread would.
 */
public class Cocos2dxActivity extends Activity {

	private final Handler mGLHandler = new Handler(Looper.getMainLooper());

	public void runOnGLThread(Runnable runnable) {
		mGLHandler.post(runnable);
	}
}
