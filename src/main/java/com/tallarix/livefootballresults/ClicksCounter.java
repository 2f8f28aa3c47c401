/*
 * Tracks ad taps in static counters. It shows an interstitial on every adClicks-th counted tap and
 * flags three banner taps within a minute as abusive. A flagged run stores a hide flag and time in
 * the league's preferences and reports the interval to a server. It also loads interstitials whose
 * clicks are reported through Common. Network posts go through the VolleySingleton queue, so each
 * method returns before any reply arrives.
 */
package com.tallarix.livefootballresults;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ClicksCounter {
    public static int numberOfClicks = 1;
    /**
     * Seconds between timed interstitials, read by AdTimer; below 10 AdTimer posts nothing.
     */
    public static int adTime = 30;
    /**
     * An interstitial shows on every adClicks-th tap; zero or less turns tap-triggered ads off.
     */
    public static int adClicks = 2;
    public static int bannerClicks = 0;
    public static int interstitialClicks = 0;
    private static final ClicksCounter sharedInstance = new ClicksCounter();
    public static Calendar bannerClicksStartDate;

    private ClicksCounter() {
    }

    public static ClicksCounter getSharedInstance() {
        return sharedInstance;
    }

    // A third banner click within 60 seconds of the first one counts as abusive
    public boolean isAbusiveClick(Context context) {
        boolean hide = false;
        // The second tap only increments the count. Example: taps at 0 s, 20 s and 45 s give 45
        // seconds and return true; taps at 0 s, 30 s and 90 s give 90 and return false.
        bannerClicks++;
        if (bannerClicks == 1) {
            bannerClicksStartDate = Calendar.getInstance();
        } else if (bannerClicks == 3) {
            Calendar currentTime = Calendar.getInstance();
            int secondsBetweenClicks = (int) ((currentTime.getTimeInMillis() - bannerClicksStartDate.getTimeInMillis()) / 1000);
            if (secondsBetweenClicks <= 60) {
                saveTimeInPreferences(currentTime.getTimeInMillis(), context);
                sendClickDataToServer(context, secondsBetweenClicks);
                hide = true;
            }
            // Reset on every third tap, flagged or not, so the next tap starts a new window.
            bannerClicks = 0;
        }
        return hide;
    }

    void saveTimeInPreferences(long hideBannerTime, Context context) {

        // One preferences file per league, e.g. league 14 gives "liveFootballResults14"; commit
        // writes synchronously before returning.
        String sharedPreferenceString = "liveFootballResults" + Common.league;

        SharedPreferences pref = context.getSharedPreferences(sharedPreferenceString, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("hideBannerTime", hideBannerTime);
        editor.putBoolean("bannerHidden", true);
        editor.commit();
    }

    void sendClickDataToServer(Context context, int timeBetweenClicks) {
        String preferencesString = "liveFootballResults" + Common.league;
        SharedPreferences preferences = context.getSharedPreferences(preferencesString, Context.MODE_PRIVATE);
        // Common reads and writes the uuid under the same key and file name, so it is created once
        // and reused by every report.
        String uuid = preferences.getString("uuid", "");
        if (uuid == null || uuid.length() == 0 || uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("uuid", uuid);
            editor.commit();
        }

        JSONObject json = new JSONObject();
        try {
            json.put("uuid", uuid);
            json.put("league", Common.league);
            json.put("seconds", timeBetweenClicks);
        } catch (JSONException e) {

        }

        // POST of {uuid, league, seconds}; both callbacks only print.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                                            Common.fraudulentClicksLink, json,
                                            new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    System.out.println(response);
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    System.out.println("err");
                                                }
                                            });
        VolleySingleton.getInstance(context).addToRequestQueue(jsObjRequest);
    }

    /**
     * Counts a tap; every adClicks-th one shows the interstitial, when it is loaded, and restarts
     * AdTimer.
     */
    public void countAdClick(InterstitialAd interstitialAd) {
        if (Common.proVersion || adClicks <= 0) {
            return;
        }
        // Post-increment from 1: with adClicks 2 the tests are 1%2, 2%2, 3%2 and so on, so taps 2,
        // 4 and 6 show the ad. The guard above keeps adClicks from being zero here.
        if (numberOfClicks++ % adClicks == 0) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            // Restarted even when no ad was ready, pushing the next timed ad a full adTime away.
            AdTimer.getAdTimerInstance().restartAdTimer();
        }
    }

    /**
     * Loads an interstitial with Common.interstitialID; each click on it is counted and reported,
     * and a closed one loads the next.
     */
    public InterstitialAd loadInterstitialAd(final Context context) {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(Common.interstitialID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                interstitialClicks++;
                // The application context is passed, so if this call creates the Common instance
                // its stored context is not an Activity; the running count goes into the URL path.
                Common.getInstance(context.getApplicationContext()).sendClickToServer(interstitialClicks);
            }

            @Override
            public void onAdClosed() {
                // Reloading on close keeps a fresh ad ready for the next countAdClick.
                interstitialAd.loadAd(AdmobSingleton.getInstance().getAdRequest());
            }
        });
        interstitialAd.loadAd(AdmobSingleton.getInstance().getAdRequest());
        return interstitialAd;
    }

    public void resetTimer() {

    }

    public void invalidateTimer() {
    }

}
