/*
 * Adapts Android's MediaPlayer to the XMediaPlayer API. One MediaPlayer is built in the
 * constructor, each control call is forwarded to it behind a null check, and every MediaPlayer
 * callback is routed to the matching notify method of the base class. After release() the player
 * is null, so every call does nothing and the getters return -1 or false. The expected order is
 * setDataSource, then prepare or prepareAsync, then play. The mPrepared flag, set in onPrepared
 * and cleared by stop, reset and release, gates play().
 */
package com.pelveren.xplayer.thirdparty;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.pelveren.xplayer.XMediaPlayer;

import java.io.IOException;

// 安卓原生媒体播放器
public class XAndroidMediaPlayer extends XMediaPlayer
        implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnSeekCompleteListener {
    private final String TAG = "XAndroidMediaPlayer";

    /**
     * Null after release(), which is why every method checks it first.
     */
    private MediaPlayer mPlayer = null;
    /**
     * Set only in onPrepared; while false, play() does nothing.
     */
    private boolean mPrepared = false;

    public XAndroidMediaPlayer(Context context) {
        super();
        init(context);
    }

    private void init(Context context) {
        // Registering this object for all seven listeners lets the callbacks below turn native
        // events into base-class notifications.
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
        mPlayer.setOnSeekCompleteListener(this);
    }

    @Override
    public void prepare() {
        try {
            if (null != mPlayer) {
                // This is a blocking prepare. On an IOException mPrepared stays false, play()
                // stays a no-op and the error listener is told.
                mPlayer.prepare();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // The failure is reported with the same shape as a native error (what =
            // MEDIA_ERROR_UNKNOWN, extra = MEDIA_ERROR_IO), so listeners can handle both the same
            // way.
            notifyOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void prepareAsync() {
        if (null != mPlayer) {
            try {
                // Preparation finishes later in onPrepared. A call in the wrong state is logged
                // and reported to the error listener, not thrown.
                mPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Exception on prepareAsync : " + e.getMessage());
                notifyOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    @Override
    public void play() {
        // Calling start() before preparation would put MediaPlayer into its error state, so the
        // flag is checked first.
        if (null != mPlayer && mPrepared) {
            mPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (null != mPlayer) {
            mPlayer.pause();
        }
    }

    @Override
    public void stop() {
        if (null != mPlayer) {
            mPlayer.stop();
            // stop() is followed by reset(), which returns MediaPlayer to its idle state, so a new
            // setDataSource and prepare are needed before play() works again.
            mPlayer.reset();
            mPrepared = false;
        }
    }

    @Override
    public void reset() {
        if (null != mPlayer) {
            mPlayer.reset();
            mPrepared = false;
        }
    }

    @Override
    public void release() {
        if (null != mPlayer) {
            mPlayer.release();
        }

        // Cleared even if it was already null, so calling release() twice is harmless.
        mPlayer = null;
        resetListeners();
        mPrepared = false;
    }

    @Override
    public void seekTo(long milliSecond) {
        if (null != mPlayer) {
            // The narrowing cast keeps only the low 32 bits, so a position of 2^31 ms (about 24.8
            // days) becomes negative.
            mPlayer.seekTo((int) milliSecond);
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        try {
            if (null != mPlayer) {
                mPlayer.setDataSource(context, uri);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            notifyOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void setDataSource(String path) {
        try {
            if (null != mPlayer) {
                mPlayer.setDataSource(path);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            notifyOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (null != mPlayer) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (null != mPlayer) {
            mPlayer.setSurface(surface);
        }
    }

    @Override
    public boolean isPlaying() {
        return null != mPlayer && mPlayer.isPlaying();
    }

    @Override
    public int getVideoWidth() {
        // -1 marks "no player"; the other getters below use the same value.
        return null == mPlayer ? -1 : mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return null == mPlayer ? -1 : mPlayer.getVideoHeight();
    }

    @Override
    public long getDuration() {
        return null == mPlayer ? -1 : mPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return null == mPlayer ? -1 : mPlayer.getCurrentPosition();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The flag is set before listeners are notified, so a listener that calls play() from
        // onPrepared is not ignored.
        mPrepared = true;
        notifyOnPrepared();

        // mStartOnPrepared comes from the base class and lets playback begin as soon as
        // preparation ends.
        if (mStartOnPrepared) {
            play();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        notifyOnCompletion();
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        return notifyOnInfo(what, extra);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e(TAG, "On XAndroidMediaPlayer Error : what = " + what + ", extra = " + extra);
        // The listener's return value goes back to MediaPlayer; when it is false, MediaPlayer goes
        // on to call onCompletion.
        return notifyOnError(what, extra);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        notifyOnBufferingUpdate(percent);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // MediaPlayer reports no sample aspect ratio, so 0, 0 is passed in its place.
        notifyOnVideoSizeChanged(width, height, 0, 0);
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        notifyOnSeekComplete();
    }
}
