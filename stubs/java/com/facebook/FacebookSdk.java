/*
 * Stand-in for com.facebook.FacebookSdk from the Facebook Android SDK (a social sign-in and
 * sharing service that is not available here). Only the members the app calls are present.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /** Nothing to set up: no Facebook service is contacted. */
    public static void sdkInitialize(Context context) {
    }
}
