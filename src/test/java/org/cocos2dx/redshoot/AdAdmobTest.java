/*
 * Drives AdAdmob's static entry points the way the C++ game calls them, each test on a HelloCpp
 * activity that Robolectric starts, and checks the banner views, dialogs, started intents and logs
 * that follow. AdAdmob keeps its state in statics that outlive each activity, so knownStart resets
 * the rate flag, the ad switch and the language before every test. Every test ends with stopTicks
 * so the banner's repeating ticks stop. Work posted to the main looper runs only when idle()
 * drains it, which is why many asserts follow an idle call.
 */
package org.cocos2dx.redshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The C++ game's calls into AdAdmob, made on a started HelloCpp. */
@RunWith(RobolectricTestRunner.class)
public class AdAdmobTest {
    @Before
    public void knownStart() {
        // The flag is static, so a dialog answered in an earlier test would otherwise leave it
        // set.
        AdAdmob.showRateOnce = false;
        AdAdmob.B_SHOW_ADMOB = true;
        AdAdmob.setLanguage(0);
        // Stores the switch as on, so a switch that another test saved as off does not reach the
        // next start.
        AdAdmob.saveSmsData();
    }

    /**
     * setup() runs create, start and resume, and the asserts rely on the ad views built during
     * that start.
     */
    private static HelloCpp start() {
        return Robolectric.buildActivity(HelloCpp.class).setup().get();
    }

    private static void idle() {
        // Runs every task posted to the main looper so far, so changes that AdAdmob posts to the
        // UI thread become visible to the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void stopTicks() {
        // destroyAds is what ends the repeating ticks (destroyAdsHidesTheBannerAndEndsTheTicks
        // checks this), and the idle runs whatever it posts before the next test.
        AdAdmob.destroyAds();
        idle();
    }

    private static AlertDialog rateDialog() {
        AdAdmob.showRateDialog();
        // This reads the last dialog shown, so assertSame against an earlier dialog means no new
        // dialog was made.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void assertDialog(String message, String yes, String no, AlertDialog dialog) {
        assertEquals(message, shadowOf(dialog).getMessage());
        assertEquals(yes, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(no, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
    }

    private static void assertMarketOpened(HelloCpp activity) {
        // Each call pops one started intent, so two launches need two calls, and null means
        // nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=org.cocos2dx.redshoot", intent.getDataString());
    }

    private static void waitTicks(long millis) throws InterruptedException {
        // Sleeps on the wall clock and then drains whatever the ticks posted meanwhile, because
        // the timing test measures with System.currentTimeMillis.
        Thread.sleep(millis);
        idle();
    }

    @Test
    public void chineseLocaleSelectsChineseStrings() {
        // This is set before start(), so the start picks the Chinese strings from the default
        // locale.
        Locale.setDefault(Locale.CHINA);
        start();
        assertDialog("请给于我们5分评价,您将在神之路上走的更远!", "是", "否", rateDialog());
        stopTicks();
    }

    @Test
    public void closeButtonHidesTheBannerFor81Ticks() throws InterruptedException {
        start();
        // closeCounter is static and never reset here, so the test compares against the count from
        // before its own tap.
        int taps = CloseBtn.closeCounter;
        long closedAt = System.currentTimeMillis();
        // Child 1 is the close image (HelloCppTest checks this), and child 0 is the AdView.
        AdAdmob.ad.rLayout.getChildAt(1).performClick();
        waitTicks(1000);
        assertEquals(View.INVISIBLE, AdAdmob.ad.rLayout.getVisibility());
        assertEquals(taps + 1, CloseBtn.closeCounter);
        // Polls in 100 ms steps with a 60 s cap, so a banner that never comes back fails the
        // assert below instead of hanging the run.
        while (AdAdmob.ad.rLayout.getVisibility() != View.VISIBLE && System.currentTimeMillis() - closedAt < 60000) {
            waitTicks(100);
        }
        assertEquals(View.VISIBLE, AdAdmob.ad.rLayout.getVisibility());
        // The first of the 81 ticks may come at once, the other 80 each 100 ms after the last.
        assertTrue(System.currentTimeMillis() - closedAt >= 8000);
        stopTicks();
    }

    @Test
    public void bannerMovesHidesShowsAndComesBackOverNewContent() {
        HelloCpp activity = start();
        AdAdmob.addAdsView(activity);
        assertSame(activity.findViewById(android.R.id.content), AdAdmob.ad.layout.getParent());
        AdAdmob.setAdBottomPos();
        // The mask keeps only the vertical gravity bits, so any horizontal gravity on the layout
        // does not affect the check.
        assertEquals(Gravity.BOTTOM, AdAdmob.ad.layout.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        AdAdmob.setAdUpPos();
        assertEquals(Gravity.TOP, AdAdmob.ad.layout.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        AdAdmob.setInvisibleAds();
        idle();
        assertEquals(View.INVISIBLE, AdAdmob.ad.rLayout.getVisibility());
        AdAdmob.setVisibleAds();
        idle();
        assertEquals(View.VISIBLE, AdAdmob.ad.rLayout.getVisibility());
        // Replacing the content view detaches the banner along with the old content, so addAdsView
        // has to be called again to put it over the new frame.
        activity.setContentView(new View(activity));
        assertNull(AdAdmob.ad.layout.getParent());
        AdAdmob.addAdsView(activity);
        assertSame(activity.findViewById(android.R.id.content), AdAdmob.ad.layout.getParent());
        stopTicks();
    }

    @Test
    public void destroyAdsHidesTheBannerAndEndsTheTicks() throws InterruptedException {
        start();
        // Ads are destroyed before the tap. Waiting 9 s passes the 8 s or more that a tap takes to
        // bring the banner back while ticks run, so a still-hidden rLayout shows that no ticks are
        // left.
        stopTicks();
        assertEquals(View.INVISIBLE, AdAdmob.ad.adView.getVisibility());
        AdAdmob.ad.rLayout.getChildAt(1).performClick();
        waitTicks(9000);
        assertEquals(View.INVISIBLE, AdAdmob.ad.rLayout.getVisibility());
    }

    @Test
    public void interstitialShowsReloadsAndNeedsTheNetwork() {
        start();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the interstitial stub fails its load with a network error, and
        // AdAdmob's listener logs that under "failed tag".
        shadowOf(network).setActiveNetworkInfo(null);
        AdAdmob.showIntersitialAd();
        idle();
        assertEquals("Network Error", ShadowLog.getLogsForTag("failed tag").get(0).msg);
        stopTicks();

        start();
        // The network is still off, so this start's load logs the second failure, and a count of 2
        // also proves that the show above logged nothing.
        assertEquals(2, ShadowLog.getLogsForTag("failed tag").size());
        AdAdmob.showIntersitialAd();
        idle();
        // Showing with no ad loaded adds no failure log.
        assertEquals(2, ShadowLog.getLogsForTag("failed tag").size());
        stopTicks();
    }

    @Test
    public void rateDialogOpensTheMarketOnceEvenAcrossRestarts() {
        HelloCpp activity = start();
        AlertDialog dialog = rateDialog();
        assertEquals("Rate", shadowOf(dialog).getTitle());
        assertDialog("please rank us 5 stars!You will be in the way of God go farther!", "Yes", "No", dialog);
        // The idle lets the work posted by the click run before the started intent is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertMarketOpened(activity);
        assertSame(dialog, rateDialog());
        stopTicks();

        // After the flag is reset and the game restarts, there is still no new dialog, so the
        // answer is kept in state that survives a new HelloCpp and not only in showRateOnce.
        AdAdmob.showRateOnce = false;
        start();
        assertSame(dialog, rateDialog());
        stopTicks();
    }

    @Test
    public void showMoreGameOpensTheMarket() {
        HelloCpp activity = start();
        AdAdmob.showMoreGame();
        assertMarketOpened(activity);
        // A device with no app store to take the link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AdAdmob.showMoreGame();
        assertNull(shadowOf(activity).getNextStartedActivity());
        stopTicks();
    }

    @Test
    public void savedSwitchKeepsAdsOffUntilOpenAdmob() {
        AdAdmob.B_SHOW_ADMOB = false;
        // The switch is saved as off before start, so the start builds no banner views.
        AdAdmob.saveSmsData();
        HelloCpp activity = start();
        assertNull(AdAdmob.ad.layout);
        // With no views built, each of these would throw if it did anything.
        AdAdmob.setAdBottomPos();
        AdAdmob.setInvisibleAds();
        AdAdmob.addAdsView(activity);
        AdAdmob.loadIntersitialAd();
        AdAdmob.showIntersitialAd();
        idle();

        // openAdmob(false) turns the switch on but builds nothing, while openAdmob(true) below
        // builds the banner and attaches it to the running activity.
        AdAdmob.openAdmob(false);
        assertTrue(AdAdmob.B_SHOW_ADMOB);
        assertNull(AdAdmob.ad.layout);

        AdAdmob.B_SHOW_ADMOB = false;
        AdAdmob.openAdmob(true);
        assertSame(activity.findViewById(android.R.id.content), AdAdmob.ad.layout.getParent());
        AdAdmob.showIntersitialAd(); // throws in stopTicks' idle if no interstitial was built
        stopTicks();

        AdAdmob.B_SHOW_ADMOB = false;
        // The start reads the switch that openAdmob saved and turns it back on.
        start();
        assertTrue(AdAdmob.B_SHOW_ADMOB);
        stopTicks();
    }
}
