/*
 * Defines the player contract that both XMediaPlayer and XLiveVideoView implement, so a caller can
 * drive either one the same way. A caller registers listeners, gives a data source and a display
 * (SurfaceHolder or Surface), and prepares either synchronously or asynchronously. It then
 * controls playback and queries position, duration and video size. Each nested listener receives
 * the player that raised the event as its first argument.
 */
package com.pelveren.xplayer;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

public interface IXMediaPlayer {

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setDataSource(Context context, Uri uri);

    void setDataSource(String path);

    void setDisplay(SurfaceHolder sh);

    void setSurface(Surface surface);

    void prepare();

    void prepareAsync();

    void reset();

    void play();

    void pause();

    void stop();

    void release();

    boolean isPlaying();

    void seekTo(long msec);

    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    interface OnPreparedListener {
        void onPrepared(IXMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IXMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IXMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IXMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IXMediaPlayer mp, int width, int height,
                                int sarNum, int sarDen);
    }

    /**
     * The boolean result reaches the player through XMediaPlayer.notifyOnError, which yields false
     * when no listener is registered; OnInfoListener works the same way.
     */
    interface OnErrorListener {
        boolean onError(IXMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IXMediaPlayer mp, int what, int extra);
    }

}
