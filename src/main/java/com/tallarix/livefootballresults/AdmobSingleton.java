/*
 * Holds one AdRequest, built once in the private constructor, and hands that same object to every
 * caller that loads an ad, such as the interstitials in ClicksCounter.
 */
package com.tallarix.livefootballresults;

import com.google.android.gms.ads.AdRequest;

public class AdmobSingleton {
    private static AdmobSingleton instance = null;
    private AdRequest adRequest;

    private AdmobSingleton() {
        if (adRequest == null) {
            adRequest = new AdRequest.Builder().build();
        }
    }

    public static AdmobSingleton getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (AdmobSingleton.class) {
            if (instance == null) {
                instance = new AdmobSingleton();
            }
            return instance;
        }
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }
}
