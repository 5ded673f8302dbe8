// Stand-in for the Google Mobile Ads SDK, which is an ad service and is not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in: there is no ad service to set up, so initializing does nothing. */
public class MobileAds {
    /**
     * The real call sets up the SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
