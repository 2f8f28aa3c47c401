/*
 * Checks under Robolectric that the messaging service stores a new token in the app's preferences
 * and posts it. It also checks that a data push becomes one notification, kept on a single id,
 * which reopens StartActivity. The ad tests check the banner and interstitial unit ids, the
 * interstitial timer that list taps restart, and the banner click limit. They move the main looper
 * forward by hand with idleFor, so a timer deadline can be crossed in steps. They use idleUntil to
 * wait for background posts.
 */
package com.tallarix.livefootballresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import api.FootballApi;

public class PushAndAdsTest extends AppTest {

    @Test
    public void newTokenIsStoredAndRegistered() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The token is stored under the key token in the liveFootballResults14 preferences file,
        // the same file the banner test reads later.
        service.onNewToken("token-42");
        SharedPreferences preferences = service.getSharedPreferences("liveFootballResults14", Context.MODE_PRIVATE);
        assertEquals("token-42", preferences.getString("token", ""));
        // Storing the token is not enough: the test also waits until a post to receivefavteamsa
        // carries the token in its JSON body.
        idleUntil(posted("receivefavteamsa", "\"token\":\"token-42\""));
    }

    @Test
    public void pushMessageShowsNotificationThatOpensTheApp() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("message", "Goal!").addData("notId", "7").build());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id 7 comes from the notId data field of the first message.
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("Goal!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("channel-01", notification.getChannelId());
        assertEquals(StartActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        service.onMessageReceived(new RemoteMessage.Builder("app").addData("message", "Full time").build());
        // The second message has no notId, yet it still replaces notification 7 instead of adding
        // a second one, so the count stays at one.
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Full time", shadowOf(manager).getNotification(7).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void adsAreSetUpAndAskedForByTapsAndTimer() throws Exception {
        StartActivity activity = startApp();
        LinearLayout banner = (LinearLayout) activity.findViewById(R.id.bannerLayout);
        assertEquals(Common.bannerID, ((AdView) banner.getChildAt(0)).getAdUnitId());
        assertEquals(Common.interstitialID, activity.interstitialAd.getAdUnitId());

        // A one-element array lets the anonymous listener change a count that the test then reads.
        final int[] asked = {0};
        AdTimer.getAdTimerInstance().setNotificationListener(new AdTimerInterstitialListener() {
            @Override
            public void showFullScreenAdViewByTimer() {
                asked[0]++;
            }
        });
        AdTimer.getAdTimerInstance().restartAdTimer();
        // After 30 s of the 60 s timer, no full-screen ad has been asked for yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // With the counter set to 1, two taps on the first row's middle view raise it to 3, so
        // each tap adds one.
        ClicksCounter.numberOfClicks = 1;
        ListView list = (ListView) activity.findViewById(R.id.matchesTable);
        list.getChildAt(0).findViewById(R.id.middleView).performClick();
        list.getChildAt(0).findViewById(R.id.middleView).performClick();
        assertEquals(3, ClicksCounter.numberOfClicks);
        // The second tap restarted the timer: 60 s from it, not from its start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // At 40 s after the second tap, which is 70 s after the first start, nothing has fired.
        // This would fail if the timer still counted from the first start.
        assertEquals(0, asked[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // At 60 s after the second tap, the listener fires exactly once.
        assertEquals(1, asked[0]);

        // Calling the activity's own timer callback directly in this state starts no other
        // activity.
        activity.showFullScreenAdViewByTimer();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void abusiveBannerClicksHideItAndClicksAreReported() throws Exception {
        StartActivity activity = startApp();
        AdView adView = (AdView) ((LinearLayout) activity.findViewById(R.id.bannerLayout)).getChildAt(0);
        // The counter is reset first because it is static and keeps its value across tests. Two
        // clicks leave the banner shown; the third click sets it GONE and stores bannerHidden and
        // a positive hideBannerTime.
        ClicksCounter.bannerClicks = 0;
        adView.getAdListener().onAdClicked();
        adView.getAdListener().onAdClicked();
        assertEquals(View.VISIBLE, activity.bannerLayout.getVisibility());
        adView.getAdListener().onAdClicked();
        assertEquals(View.GONE, activity.bannerLayout.getVisibility());
        SharedPreferences preferences = activity.getSharedPreferences("liveFootballResults14", Context.MODE_PRIVATE);
        assertTrue(preferences.getBoolean("bannerHidden", false));
        assertTrue(preferences.getLong("hideBannerTime", 0) > 0);
        // The hide is also posted to nodetails with seconds 0 and league 14.
        idleUntil(posted("nodetails", "\"seconds\":0"));
        assertTrue(FootballApi.lastPost("nodetails").contains("\"league\":14"));

        // Interstitial clicks are counted apart from banner clicks, and a single click is posted
        // to clicks as n 1 for league 14.
        ClicksCounter.interstitialClicks = 0;
        activity.interstitialAd.getAdListener().onAdClicked();
        assertEquals(1, ClicksCounter.interstitialClicks);
        idleUntil(posted("clicks", "\"n\":1,\"league\":14"));
    }
}
