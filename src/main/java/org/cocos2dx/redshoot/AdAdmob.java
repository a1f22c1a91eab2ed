/*
 * Shows a banner ad with a close button and an interstitial ad over an Android activity, keeping
 * one shared instance in the static field ad that most static methods reach through. initAdAdmob
 * must run first: it builds that instance, whose constructor starts a background thread ticking
 * every 100 ms, reads two saved flags from a record store, then builds and loads both ads. Tapping
 * close hides the banner, and the ticking thread brings it back after about 80 ticks. The flags
 * for rate dialog shown and ads enabled are written back when the rate dialog opens or ads are
 * turned on. View changes are posted to a Handler so they run on the thread that built the
 * instance.
 */
package org.cocos2dx.redshoot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public class AdAdmob implements Runnable {
	public AdView adView;
	public Activity adActivity;
	/**
	 * Set by the close button and cleared by AdsLogic once the banner is shown again; volatile
	 * because the ticking thread reads it.
	 */
	private static volatile boolean adsCloseed = false;
	/**
	 * Ticks counted since the banner was closed; setAdsClosed resets it to 0.
	 */
	private static int adsTimeer = 1;
	private Handler handler = new Handler();
	LinearLayout layout;
	RelativeLayout rLayout;
	public static boolean showRateOnce = false;
	public static int languageType = 0;
	/**
	 * Read from and saved to the record store; when false, each ad method below returns at once.
	 */
	public static boolean B_SHOW_ADMOB = true;
	public static AdAdmob ad;
	private static final String RECORD_STORE_NAME = "pukeblast";
	/**
	 * Indexed by languageType, as are OkStr and CancelStr: 0 is English, LANGUAGE_CHINESE (1) is
	 * Chinese.
	 */
	private static String[] rateStr = {
           "please rank us 5 stars!You will be in the way of God go farther!",
           "请给于我们5分评价,您将在神之路上走的更远!"
           
        };
	
	private static String[] OkStr = {
          "Yes",
          "是"
        };
	
	private static String[] CancelStr = {
         "No",
         "否"
       };
	
	/**
	 * Keeps the loop in run going; destroyAds clears it, which ends the thread.
	 */
	private volatile boolean isAdRunning = true;
	
	static final int LANGUAGE_CHINESE		= 1;
	public static String strUrl = "market://details?id=org.cocos2dx.redshoot";
	
	/**
	 * The flags are read before setupAds so that a saved false skips building any ads.
	 */
	public static AdAdmob initAdAdmob(Activity context)
	{
		ad = new AdAdmob();
		ad.adActivity = context;
		readSmsData();
		setupAds(context);
	    setUpInterstitialAd(context);
	    loadIntersitialAd();
		return ad;
	}
	
	/**
	 * Acts only when ads are off: it turns them on, saves the flag, and with isLoadingAd true
	 * builds and loads both ads.
	 */
	public static void openAdmob(boolean isLoadingAd)
	{
		if(!AdAdmob.B_SHOW_ADMOB)
		{
			AdAdmob.B_SHOW_ADMOB = true;
			saveSmsData();
			if(isLoadingAd)
			{
				setupAds(ad.adActivity);
				setUpInterstitialAd(ad.adActivity);
				loadIntersitialAd();
			}
		}
	}
	private static void setupAds(Activity context)
	{
		if(!B_SHOW_ADMOB)
			return;
		ad.layout = new LinearLayout(context);
		ad.layout.setOrientation(LinearLayout.VERTICAL);
		ad.layout.setGravity(Gravity.TOP);
		// Overlays a full-screen vertical layout on the activity's content; gravity TOP keeps the
		// banner row at the top.
		context.addContentView(ad.layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		ad.adView = new AdView(context);
		ad.adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		ad.adView.setAdSize(AdSize.BANNER);
		ad.rLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams adlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		adlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		ad.rLayout.addView(ad.adView,adlp);
		
		CloseBtn close = new CloseBtn(context);
		close.setImageResource(R.drawable.close);
		close.setVisibility(View.VISIBLE);
		// The 32x32 close button gets the same placement rules as the banner, so it sits at the
		// same spot, drawn over the banner because it is added later.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(32, 32);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		ad.rLayout.addView(close,lp);
		
		ad.layout.addView(ad.rLayout);
		AdRequest adRequest = new AdRequest.Builder().build();
		ad.adView.loadAd(adRequest);
	}
	
	public static void addAdsView(Activity context)
	{
		if(!B_SHOW_ADMOB)
		{
			return;
		}
		// A view that already has a parent cannot be added again, so the layout is detached first.
		if(ad.layout.getParent() != null)
			((ViewGroup) ad.layout.getParent()).removeView(ad.layout);
		context.addContentView (ad.layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	
	/**
	 * Hides the banner and restarts the count AdsLogic uses to show it again.
	 */
	public static void setAdsClosed()
	{
		setInvisibleAds();
		adsTimeer = 0;
		adsCloseed = true;
	}
	
	/**
	 * Runs once per 100 ms tick from run; after a close, adsTimeer goes from 0 to 81 in 81 ticks,
	 * about 8 seconds, and then the banner is shown again.
	 */
	public static void AdsLogic()
	{
		if(!B_SHOW_ADMOB)
		{
			return;
		}
		if(adsCloseed)
			{
			 	adsTimeer ++;
			 	if(adsTimeer > 80)
	        	{
	        		adsCloseed = false;
	        		setVisibleAds();
	        	}
			}
	}
	
	public static void setAdBottomPos()
	{
		// layout stays null when ads were off during setup.
		if(!B_SHOW_ADMOB || ad.layout == null)
			return;
		ad.layout.setGravity(Gravity.BOTTOM);
	}
	
	public static void setAdUpPos()
	{
		if(!B_SHOW_ADMOB || ad.layout == null)
			return;
		ad.layout.setGravity(Gravity.TOP);
	}
	
	public static void setVisibleAds()
	{
		if(!B_SHOW_ADMOB )
		{
			return;
		}
		// AdsLogic calls this from the ticking thread, so the change is posted to run on the
		// thread that owns the views.
		ad.handler.post(new Runnable() {
        	public void run() {
        		if(ad.rLayout != null)
        		{
        			ad.rLayout.setVisibility(View.VISIBLE);
        		}
			}
        });
	}
	
	public static void setInvisibleAds()
	{
		if(!B_SHOW_ADMOB)
		{
			return;
		}
		ad.handler.post(new Runnable() {
        	public void run() {
        		if(ad.rLayout != null)
        		{
        			ad.rLayout.setVisibility(View.INVISIBLE);
        		}
			}
        });
	}
	
	public static void destroyAds()
	{
		if(!B_SHOW_ADMOB)
		{
			return;
		}
		// Besides destroying the banner, this clears isAdRunning, which stops the loop in run.
		ad.handler.post(new Runnable() {
        	public void run() {
        		if(ad.adView != null)
        		{
        			ad.adView.setVisibility(View.INVISIBLE);
        			ad.adView.destroy();
        			ad.isAdRunning = false;
        		}
			}
        });
	}
	
	@Override
	public void run() {

		// Each pass sets a deadline 100 ms ahead and spins with Thread.yield until it passes,
		// rather than sleeping.
		while (isAdRunning) {  
            // One tick every 100 ms.  
            long startTime = System.currentTimeMillis() + 100L;  
             
            AdsLogic();
            
            // Wait.  
            while (startTime > System.currentTimeMillis()) Thread.yield();     
    	}
	}
	
	private AdAdmob()
	{
		isAdRunning = true;
		// The handler field is set before this body runs, so it is bound to the constructing
		// thread's looper; the ticking thread starts here.
		new Thread(this).start();
	}
	
	public static void setLanguage(int type)
	{
		languageType = type;
	}
	
	public static void  showRateDialog() 
	{
		// The flag is saved before the dialog appears, so the dialog shows at most once across
		// launches.
		if(showRateOnce)	
		{
			return;
		}
		showRateOnce = true;
		saveSmsData();
		// The negative button does nothing; the positive one opens strUrl.
		new AlertDialog.Builder(ad.adActivity).setTitle("Rate").setMessage(rateStr[languageType]).setNegativeButton(CancelStr[languageType], new DialogInterface.OnClickListener () {
		    public void onClick( DialogInterface dialog, int which) {		   
		    }
		}).setPositiveButton(OkStr[languageType], new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int whichButton) {	
			   ad.platformRequest(strUrl);
		   }
		}).show();
	}
	
	public static void showMoreGame()
	{
		ad.platformRequest(strUrl);
	}
	
	public final boolean platformRequest(String url)
	{
		boolean http = url.startsWith("http://");
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
			ad.adActivity.startActivity(intent);
		}
		catch (ActivityNotFoundException e) {}
		return http;
	}
	
	public static void saveSmsData()
	{
		 // First tries the existing store; if that fails, it creates one with a one-byte record so
		 // that record 1 exists for setRecord.
		 RecordStore rs = null;
	     try
	     {
	          rs = RecordStore.openRecordStore(RECORD_STORE_NAME, false );
	     }
	     catch (Exception e) {}
	     if ( rs == null )
	     {
	          rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
	          byte[] r = new byte[1];
	          rs.addRecord(r, 0, r.length);
	     } 
		try 
		{		
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    DataOutputStream dos = new DataOutputStream(baos);		
		    try
		    {
		    	// Record layout: showRateOnce then B_SHOW_ADMOB, the order readSmsData reads them
		    	// in.
		    	dos.writeBoolean(showRateOnce);
		    	dos.writeBoolean(B_SHOW_ADMOB);
		    }
		    catch ( IOException e ) {} 
		    dos.close();
		    byte[] sav = baos.toByteArray();
		    rs.setRecord(1, sav, 0, sav.length);	
		    rs.closeRecordStore();
		    baos.close();
		    sav = null;	
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	public static void readSmsData()
	{
		 // Any failure while reading is printed and leaves any flag not yet read at its current
		 // value.
		 RecordStore rs = RecordStore.openRecordStore( RECORD_STORE_NAME, false );
		 if(rs != null)
		 {
			try
			{
				byte load[];
				load = rs.getRecord( 1 );
				
				if(load != null)
				{
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(load));
					showRateOnce = dis.readBoolean();
					B_SHOW_ADMOB = dis.readBoolean();
					dis.close();
					rs.closeRecordStore();
					load = null;
				}
			}
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		 }	 
	}
	
	
	private InterstitialAd interstitialAd;
	public static void setUpInterstitialAd(Activity context) {
		if(!B_SHOW_ADMOB)
		{
			return;
		}
	    ad.interstitialAd = new InterstitialAd(context);
	    ad.interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

	    // The listener logs load failures and starts a new load after each close, so the next show
	    // has a fresh ad.
	    ad.interstitialAd.setAdListener(new AdListener() {
	      @Override
	      public void onAdLoaded() {
	        super.onAdLoaded();
	      }

	      @Override
	      public void onAdFailedToLoad(int errorCode) {
	        super.onAdFailedToLoad(errorCode);
	        String message = getErrorReason(errorCode);
	        Log.d("failed tag", message);

	      }

	      // Unknown codes give an empty string.
	      private String getErrorReason(int errorCode) {
	        String errorReason = "";
	        switch (errorCode) {
	          case AdRequest.ERROR_CODE_INTERNAL_ERROR:
	            errorReason = "Internal error";
	            break;
	          case AdRequest.ERROR_CODE_INVALID_REQUEST:
	            errorReason = "Invalid request";
	            break;
	          case AdRequest.ERROR_CODE_NETWORK_ERROR:
	            errorReason = "Network Error";
	            break;
	          case AdRequest.ERROR_CODE_NO_FILL:
	            errorReason = "No fill";
	            break;
	        }
	        return errorReason;
	      }

	      @Override
	      public void onAdLeftApplication() {
	        super.onAdLeftApplication();
	      }

	      @Override
	      public void onAdOpened() {
	        super.onAdOpened();
	      }

	      @Override
	      public void onAdClosed() {
	        super.onAdClosed();
	        loadIntersitialAd();
	      }

	    });

	  }
	public static void loadIntersitialAd()
	{
		if(!B_SHOW_ADMOB)
		{
			return;
		}
	    AdRequest adRequest = new AdRequest.Builder().build();
	    // Needs setUpInterstitialAd to have run first so interstitialAd is set.
	    ad.interstitialAd.loadAd(adRequest);
	}
	
	public static void showIntersitialAd()
	{
		if(!B_SHOW_ADMOB)
		{
			return;
		}
		ad.handler.post(new Runnable() {
        	public void run() {
        	    // If no ad has loaded yet, nothing is shown and no new load is started here.
        	    if (ad.interstitialAd.isLoaded()) {
        	    	ad.interstitialAd.show();
        	    }
			}
        });
	}	
}
