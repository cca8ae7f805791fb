/*
 * Each shadowed native method only hands its name and arguments to receive, so CALLS grows across
 * a run until a caller clears it.
 */
package org.cocos2dx.cpp;

import android.graphics.Bitmap;

import com.ellevo.spaceslide.PlatformWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native side (libcocos2dcpp, which this project does not hold): a
 * Robolectric shadow of PlatformWrapper's native methods. It keeps each call in order, its name
 * followed by its arguments, and prints it as one line.
 */
@Implements(PlatformWrapper.class)
public class ShadowPlatformWrapper {

	public static final List<List<Object>> CALLS = Collections.synchronizedList(new ArrayList<List<Object>>());

	private static void receive(String name, Object... args) {
		List<Object> call = new ArrayList<Object>();
		call.add(name);
		call.addAll(Arrays.asList(args));
		CALLS.add(call);
		System.out.println("native " + call);
	}

	@Implementation
	protected static void googlePlusDidLoginNative() {
		receive("googlePlusDidLoginNative");
	}

	@Implementation
	protected static void googlePlusDidPostNative() {
		receive("googlePlusDidPostNative");
	}

	@Implementation
	protected static void vkontakteDidLogin(String token, String userId) {
		receive("vkontakteDidLogin", token, userId);
	}

	@Implementation
	protected static void facebookDidLogin(String token) {
		receive("facebookDidLogin", token);
	}

	@Implementation
	protected static void twitterDidLogin(String token, String tokenSecret) {
		receive("twitterDidLogin", token, tokenSecret);
	}

	@Implementation
	protected static void twitterDidPostNative() {
		receive("twitterDidPostNative");
	}

	/**
	 * Keeps a reference to the Bitmap itself, not its pixels.
	 */
	@Implementation
	protected static void photoChoosen(Bitmap avatar) {
		receive("photoChoosen", avatar);
	}

	@Implementation
	protected static void onPurchaseCompleteNative(String productId, boolean isPurchased) {
		receive("onPurchaseCompleteNative", productId, isPurchased);
	}

	@Implementation
	protected static void itemsStoreLoaded() {
		receive("itemsStoreLoaded");
	}

	@Implementation
	protected static void createArray(int size) {
		receive("createArray", size);
	}

	@Implementation
	protected static void addProduct(String productId, String title, String description, String price, int index) {
		receive("addProduct", productId, title, description, price, index);
	}
}
