/*
 * Builds banner ads and paces full ads with counters kept in AppState. incrementAdCount raises the
 * impression count. isAdDue and consumeAdSlot both compare that count with adInterval, and
 * consumeAdSlot also resets it and records a shown ad.
 */
package com.torrelia.util;

import android.app.Activity;

import com.torrelia.config.AppState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdHelper {

    public static AdView createBannerAd(Activity activity) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(AppState.adUnitId);
        AdRequest request = new AdRequest.Builder().build();
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.loadAd(request);
        return adView;
    }

    public static void incrementAdCount() {
        AppState.adImpressionCount++;
    }

    public static boolean isAdLimitReached() {
        return AppState.adShownCount > AppState.adShowLimit;
    }

    public static boolean consumeAdSlot() {
        // With adInterval 3, three increments make a slot available, and consuming it resets the
        // count to 0.
        if (AppState.adImpressionCount >= AppState.adInterval) {
            AppState.adImpressionCount = 0;
            AppState.adShownCount++;
            return true;
        }
        return false;
    }

    public static boolean isAdDue() {
        return AppState.adImpressionCount >= AppState.adInterval;
    }
}
