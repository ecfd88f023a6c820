/*
 * Stand-in for com.devbrackets.android.exomedia.AudioPlayer from ExoMedia 4 (not available here;
 * ExoMedia 5 has another API). Only the members the app calls are present. It hands on to
 * android.media.MediaPlayer and keeps track of the player's state, so that a call the
 * MediaPlayer would refuse in its current state is skipped or deferred instead of failing:
 * start() before the media is prepared plays once it is, a new data source resets the player,
 * and calls after release() do nothing. Errors (e.g. media that cannot be loaded) are logged
 * and leave the player idle; they never call the completion listener.
 */
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class AudioPlayer {

    private static final String TAG = "AudioPlayer";

    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STOPPED, ERROR, RELEASED }

    private final Context context;
    private final MediaPlayer mediaPlayer;
    private State state = State.IDLE;
    private Uri uri;
    private boolean playWhenReady;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;

    public AudioPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (state != State.PREPARING) {
                    return;
                }
                state = State.PREPARED;
                mediaPlayer.setVolume(leftVolume, rightVolume);
                if (playWhenReady) {
                    playWhenReady = false;
                    mediaPlayer.start();
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (state != State.PREPARED) {
                    return;
                }
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w(TAG, "Playback error " + what + "/" + extra);
                if (state != State.RELEASED) {
                    state = State.ERROR;
                }
                playWhenReady = false;
                // Handled: the MediaPlayer must not go on to call the completion listener.
                return true;
            }
        });
    }

    /** Sets the media to play; the player is reset first. Call prepareAsync() next. */
    public void setDataSource(Uri uri) {
        if (state == State.RELEASED) {
            return;
        }
        mediaPlayer.reset();
        state = State.IDLE;
        playWhenReady = false;
        this.uri = uri;
        if (uri == null) {
            return;
        }
        try {
            mediaPlayer.setDataSource(context, uri);
            state = State.INITIALIZED;
        } catch (Exception e) {
            Log.w(TAG, "Cannot play " + uri, e);
            state = State.ERROR;
        }
    }

    /** Prepares the media set by setDataSource() (again after stopPlayback()). */
    public void prepareAsync() {
        if (state != State.INITIALIZED && state != State.STOPPED) {
            return;
        }
        try {
            state = State.PREPARING;
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            Log.w(TAG, "Cannot prepare", e);
            state = State.ERROR;
        }
    }

    /** Plays now when prepared, otherwise as soon as the media is prepared. */
    public void start() {
        if (state == State.PREPARED) {
            mediaPlayer.start();
        } else if (state == State.PREPARING || state == State.INITIALIZED) {
            playWhenReady = true;
        }
    }

    public void pause() {
        playWhenReady = false;
        if (state == State.PREPARED && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Stops playing; prepareAsync() is needed before playing again. */
    public void stopPlayback() {
        playWhenReady = false;
        if (state == State.PREPARED) {
            mediaPlayer.stop();
            state = State.STOPPED;
        } else if (state == State.PREPARING) {
            // A MediaPlayer that is still preparing cannot be stopped: start again from the source.
            setDataSource(uri);
        }
    }

    public void seekTo(long milliseconds) {
        if (state == State.PREPARED) {
            mediaPlayer.seekTo((int) milliseconds);
        }
    }

    public boolean isPlaying() {
        return state == State.PREPARED && mediaPlayer.isPlaying();
    }

    /** Applied now unless the media is still preparing or failed; kept for the next media. */
    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        if (state != State.RELEASED && state != State.ERROR && state != State.PREPARING) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    /** Frees the MediaPlayer; later calls do nothing. */
    public void release() {
        if (state == State.RELEASED) {
            return;
        }
        state = State.RELEASED;
        playWhenReady = false;
        mediaPlayer.release();
    }
}
