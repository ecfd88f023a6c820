/*
 * Stand-in for com.devbrackets.android.exomedia.listener.OnCompletionListener from ExoMedia 4
 * (not available here; ExoMedia 5 has another API). Called when an AudioPlayer stand-in has
 * played its media to the end.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
