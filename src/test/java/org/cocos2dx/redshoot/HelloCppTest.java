/*
 * Checks one full start of HelloCpp with ads on: the activity registers itself as HelloCpp.midlet,
 * the banner holder gets the AdView and then the close image, and an interstitial ends up loaded.
 * The stubbed load succeeds because Robolectric reports a connected network unless a test clears
 * it.
 */
package org.cocos2dx.redshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelloCppTest {
    @Test
    public void startsTheGameWithItsAds() throws Exception {
        AdAdmob.B_SHOW_ADMOB = true;
        AdAdmob.saveSmsData();
        HelloCpp activity = Robolectric.buildActivity(HelloCpp.class).setup().get();
        assertSame(activity, HelloCpp.midlet);
        assertTrue(AdAdmob.ad.rLayout.getChildAt(0) instanceof AdView);
        ImageView close = (ImageView) AdAdmob.ad.rLayout.getChildAt(1);
        assertEquals(R.drawable.close, shadowOf(close.getDrawable()).getCreatedFromResId());
        // interstitialAd is private, so reflection reads it from the instance held in AdAdmob.ad.
        Field interstitial = AdAdmob.class.getDeclaredField("interstitialAd");
        interstitial.setAccessible(true);
        assertTrue(((InterstitialAd) interstitial.get(AdAdmob.ad)).isLoaded());
        // Ends the banner's ticks so that they do not run on into later tests.
        AdAdmob.destroyAds();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
