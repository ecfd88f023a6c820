/*
 * Stand-in for com.facebook.share.widget.ShareDialog from the Facebook Android SDK (a social
 * sign-in and sharing service that is not available here). Only the members the app calls are
 * present. Link content is accepted, but sharing is not rebuilt: show() only logs the link and
 * leaves the screen as it is.
 */
package com.facebook.share.widget;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

    private static final String TAG = "ShareDialog";

    public ShareDialog(Fragment fragment) {
    }

    /** Link content is the only kind the stand-in accepts. */
    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    /** Does nothing visible: the Facebook service is not available here. */
    public void show(ShareLinkContent content) {
        Log.i(TAG, "Facebook sharing is not available; not shared: "
                + (content != null ? content.getContentUrl() : null));
    }
}
