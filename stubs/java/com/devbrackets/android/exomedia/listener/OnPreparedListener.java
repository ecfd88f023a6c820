/*
 * Stand-in for com.devbrackets.android.exomedia.listener.OnPreparedListener from ExoMedia 4
 * (not available here; ExoMedia 5 has another API). Called when an AudioPlayer stand-in has
 * prepared its media.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
