/*
 * Shows a full-screen ad every ClicksCounter.adTime seconds through one shared instance, whose
 * Runnable calls the listener and then posts itself again on the Handler. In pro mode no Handler
 * exists and each timer call returns at once. restartAdTimer removes any pending post before
 * adding one, so at most one firing stays queued.
 */
package com.tallarix.livefootballresults;

import android.os.Handler;

public class AdTimer {
    private static AdTimer instance = null;
    private final Handler handler;
    private AdTimerInterstitialListener notificationListener;
    private Runnable showAdTimer = new Runnable() {
        @Override
        public void run() {
            if (notificationListener != null) {
                notificationListener.showFullScreenAdViewByTimer();
            }
            startAdTimer();
        }
    };

    private AdTimer() {
        if (!Common.proVersion) {
            // The no-argument Handler binds to the calling thread's Looper, so the first
            // getAdTimerInstance call needs a thread that has one.
            handler = new Handler();
            restartAdTimer();
        } else {
            handler = null;
        }
    }

    public void setNotificationListener(AdTimerInterstitialListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    public static AdTimer getAdTimerInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (AdTimer.class) {
            if (instance == null) {
                instance = new AdTimer();
            }
            return instance;
        }
    }

    public void startAdTimer() {
        if (Common.proVersion) {
            return;
        }
        // Values under 10 post nothing; 30 posts a firing 30000 ms later.
        if (ClicksCounter.adTime >= 10) {
            handler.postDelayed(showAdTimer, ClicksCounter.adTime * 1000);
        }
    }

    public void stopAdTimer() {
        if (Common.proVersion) {
            return;
        }
        handler.removeCallbacks(showAdTimer);
    }

    public void restartAdTimer() {
        stopAdTimer();
        startAdTimer();
    }
}
