// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (not served here).
// Ads are not rebuilt: the stand-in AdLoader only ever calls onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClicked() {
    }
}
