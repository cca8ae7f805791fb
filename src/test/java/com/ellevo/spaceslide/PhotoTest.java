/*
 * Checks the photo picker: choosePhoto shows a list dialog where item 0 opens the camera with
 * request code 1 and item 1 opens the gallery with request code 2. Each OK result reaches native
 * code as photoChoosen with a Bitmap, and a cancelled one sends nothing.
 */
package com.ellevo.spaceslide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class PhotoTest extends GameRun {

	private IntentForResult choose(int item) {
		PlatformWrapper.choosePhoto();
		// The dialog appears only after the main looper runs what choosePhoto posted.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void aChosenPhotoReachesTheGame() {
		start(true);
		IntentForResult camera = choose(0);
		assertEquals(1, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
				((Intent) camera.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Bitmap shot = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		// The camera's bitmap, returned in the "data" extra, is passed on to native code as the
		// same object.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		assertEquals(List.of("photoChoosen", shot), nativeCalls().get(0));

		IntentForResult gallery = choose(1);
		assertEquals(2, gallery.requestCode);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The gallery path reads the picked content URI, so a real PNG is served for it. The test
		// checks only that a Bitmap results.
		Bitmap.createBitmap(5, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(nativeCalls().get(1).get(1) instanceof Bitmap);

		// A cancelled camera result leaves the call log at the two earlier entries.
		shadowOf(activity).receiveResult(choose(0).intent, Activity.RESULT_CANCELED, null);
		assertEquals(2, nativeCalls().size());
	}
}
