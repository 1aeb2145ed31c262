// Stand-in for Play services' AdListener: the callbacks that InterstitialAd's stand-in makes.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
