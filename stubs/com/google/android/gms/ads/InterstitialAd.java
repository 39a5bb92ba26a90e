// Stand-in for Google Mobile Ads' InterstitialAd, an ad service that is not rebuilt here: no ad is
// ever loaded, so isLoaded() is never true and the app goes on without showing one.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
