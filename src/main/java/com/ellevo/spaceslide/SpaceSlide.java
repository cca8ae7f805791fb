/*
 * The game's main activity: it loads the native cocos2d-x library and, at each lifecycle step,
 * brings up or shuts down the game-services helper, billing and Flurry analytics only if a network
 * connection is present at that moment. onActivityResult routes results from launched activities
 * to the matching helper or PlatformWrapper callback by request code. A static instance, set in
 * onCreate and cleared in onDestroy, lets other code reach the activity. Finishing the activity
 * ends the whole process.
 */
package com.ellevo.spaceslide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.MediaStore;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.example.games.basegameutils.GameHelper;
import com.ellevo.utils.Appirater;
import com.ellevo.utils.BillingHelper;
import com.ellevo.utils.GameServicesHelper;
import com.ellevo.utils.TwitterHelper;
import com.ellevo.utils.VkHelper;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SpaceSlide extends Cocos2dxActivity implements GameHelper.GameHelperListener {
	
	/**
	 * Holds the live activity between onCreate and onDestroy; getInstance returns null outside
	 * that window.
	 */
	private static SpaceSlide instance = null;
	
    static {
        // Runs once when the class loads, before any activity method.
        System.loadLibrary("cocos2dcpp");
    }
    
    /**
     * Stays null while the activity has been offline through both onCreate and onStart.
     */
    private GameHelper mGameServicesHelper;
    /**
     * Nothing here assigns it, so setup receives whatever value it holds (null by default).
     */
    private String[] mAdditionalScopes;

    /**
     * Client flags passed to GameHelper.setup().
     */
    protected int mRequestedClients = 3;

    protected String mDebugTag = "SpaceSlideActivity";
    protected boolean mDebugLog = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Set first so that getInstance already works during the rest of onCreate.
    	instance = this;
        super.onCreate(savedInstanceState);
        Appirater.appLaunched(this);
        
    	// Captured once for PlatformWrapper; later lifecycle steps call isOnline again instead of
    	// reading this value.
    	PlatformWrapper.isOnline = isOnline();
        
        if(isOnline()){
        	
            mGameServicesHelper = new GameHelper(this);
            mGameServicesHelper.enableDebugLog(mDebugLog, mDebugTag);
            mGameServicesHelper.setup(this, mRequestedClients, mAdditionalScopes);
            
            initBilling();
    	}          
    }
    
    private void initBilling() {   	
    	BillingHelper.setup(this);
    }
    
    @Override
    protected void onDestroy() {
    	instance = null;
    	// There is no helper when onCreate skipped billing setup because the device was offline.
    	if (BillingHelper.getInstance() != null) {
    		BillingHelper.getInstance().disposeHelper(this);
    	}
		super.onDestroy();
	}

	@Override
    protected void onStart() {
        super.onStart();              
        if(isOnline()){
        	// Builds the helper here when onCreate ran offline but a connection is present by the
        	// time the activity starts.
        	if (mGameServicesHelper == null){
        		mGameServicesHelper = new GameHelper(this);
                mGameServicesHelper.enableDebugLog(mDebugLog, mDebugTag);
                mGameServicesHelper.setup(this, mRequestedClients, mAdditionalScopes);
        	}
        	mGameServicesHelper.onStart(this);
        	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        }
    }
    
    @Override
    protected void onStop(){
    	super.onStop();
    	// There is no helper (and no analytics session) when the activity was created and started
    	// offline.
    	if(isOnline() && mGameServicesHelper != null){
    		mGameServicesHelper.onStop();
    		FlurryAgent.onEndSession(this);
    	}
    	// Only leaving the game kills the whole process; a stop for another activity (a login, a
    	// purchase) or another app keeps it, so their results still arrive.
    	if (isFinishing()) {
    		android.os.Process.killProcess(android.os.Process.myPid());
    	}
    }
    
    public static SpaceSlide getInstance(){
    	return instance;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// The Twitter login result carries no credentials here, so the callback gets empty
    	// strings.
    	if (requestCode == TwitterHelper.TWITTER_LOGIN_ACTIVITY && resultCode == RESULT_OK) {
			PlatformWrapper.twitterDidLogin("", "");
		}
    	
    	// billing purchase flow
    	if (requestCode == BillingHelper.PURCHASE_CODE){
    		// Any result code is forwarded, so the billing helper also sees cancelled purchases.
    		BillingHelper.getInstance().onPurchaseResult(requestCode, resultCode, data);
    	}
    	
    	// Runs for every request code; there is no helper when the activity was created and
    	// started offline.
    	if (mGameServicesHelper != null) {
    		mGameServicesHelper.onActivityResult(requestCode, resultCode, data);
    	}
    	if (requestCode == GameServicesHelper.GP_SHARE_ACTIVITY && resultCode == RESULT_OK){
    		PlatformWrapper.googlePlusDidPostNative();
    	}
    	
    	// Facebook login activity
    	if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE){
    		// Forwarded to the active Facebook session, which finishes the login flow.
    		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    	}
    	
    	if (requestCode == VkHelper.VK_LOGIN_ACTIVITY ){
    		// Forwarded with any result code; PlatformWrapper decides what a failure means.
    		PlatformWrapper.onVkLoginActitivyResult(resultCode, data);
    	}
    	
    	// PlatformWrapper.choosePhoto: 1 is the camera, 2 the gallery
    	if (requestCode == 1 && resultCode == RESULT_OK) {
    		// The camera returns its picture as a small bitmap in the "data" extra.
    		PlatformWrapper.photoChoosen((Bitmap) data.getExtras().get("data"));
    	}
    	if (requestCode == 2 && resultCode == RESULT_OK) {
    		try {
    			// The gallery returns a content URI, which is decoded through the content
    			// resolver; on an IOException the trace is printed and photoChoosen is not called.
    			PlatformWrapper.photoChoosen(MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData()));
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    	
    }
	
	@Override
	public void onSignInFailed() {
		
	}

	@Override
	public void onSignInSucceeded() {
		// Reports a successful game-services sign-in to the native side.
		PlatformWrapper.googlePlusDidLoginNative();
	}

	public GameHelper getGameHelper() {
        return mGameServicesHelper;
    }
	
	/**
	 * Counts a connection that is still being set up as online; returns false when there is no
	 * active network.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
}
