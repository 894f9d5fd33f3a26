/*
 * Takes VideoView's info, prepared and error slots for itself through super, while the overridden
 * setters only store the outside listener, so the flags are updated before that listener gets the
 * event. mPrepared is set on prepare and cleared by setVideoPath, stopPlayback and errors;
 * mBuffering follows buffering events and is cleared by setVideoPath, errors and endPause.
 */
package com.example.loseweight;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The player's VideoView, which also tells whether it is buffering and whether it holds a
 * prepared video. It keeps its own info, prepared and error listeners and hands each event on
 * to the listener that the activity sets.
 */
public class TrainingWukongVideoView extends VideoView {
    private boolean mBuffering;
    private boolean mPrepared;
    private MediaPlayer.OnInfoListener mInfoListener;
    private MediaPlayer.OnErrorListener mErrorListener;

    public TrainingWukongVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering start and the other listed code set the flag, buffering end and its
                // code clear it; other codes leave it as it is.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == 1005) {
                    mBuffering = true;
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END || what == 1006) {
                    mBuffering = false;
                }
                // False when no outside listener is set, leaving the default handling.
                return mInfoListener != null && mInfoListener.onInfo(mp, what, extra);
            }
        });
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Both flags clear on error, so isInPlaybackState stays false until a new video
                // prepares.
                mPrepared = false;
                mBuffering = false;
                // A false return lets VideoView go on with its own error handling.
                return mErrorListener != null && mErrorListener.onError(mp, what, extra);
            }
        });
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        mInfoListener = l;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mErrorListener = l;
    }

    @Override
    public void setVideoPath(String path) {
        // Cleared before the new path is set, so flags from the previous video never carry over.
        mPrepared = false;
        mBuffering = false;
        super.setVideoPath(path);
    }

    @Override
    public void stopPlayback() {
        // Buffering is left as it is; only a new path, an error, endPause or a buffering-end event
        // clears it.
        mPrepared = false;
        super.stopPlayback();
    }

    public boolean isBuffering() {
        return mBuffering;
    }

    public boolean isInPlaybackState() {
        return mPrepared;
    }

    /** Holds the last frame once the video has ended. */
    public void endPause() {
        // Cleared so isBuffering reads false while the last frame is held.
        mBuffering = false;
        pause();
    }
}
