/*
 * Wraps a playback engine in a RelativeLayout that holds one full-size SurfaceView, so the view
 * itself can be used as an IXMediaPlayer. Every player call is forwarded to the current
 * XMediaPlayer behind a null check, so nothing happens while no player exists, and getters then
 * return 0 or false. The SurfaceHolder callbacks attach the player's display when the surface is
 * created and detach it when it is destroyed. recreatePlayer swaps in a fresh player bound to the
 * same surface. The orientation callbacks resize this view: it fills its parent in landscape and
 * takes a cached part of the screen height in portrait.
 */
package com.pelveren.xplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelveren.xplayer.thirdparty.XIjkMediaPlayer;

public class XLiveVideoView extends RelativeLayout implements SurfaceHolder.Callback, IXMediaPlayer, IOrientationChanged {
    private final String TAG = XLiveVideoView.class.getSimpleName();

    private Context mContext;

    private SurfaceView mSurfaceView;
    /**
     * The only player this view drives; it is null after release() until recreatePlayer runs.
     * Listeners are stored on this player object, so those set before a recreate stay on the old
     * one.
     */
    private XMediaPlayer mVideoPlayer;

    public XLiveVideoView(Context context) {
        super(context);
        initView(context);
    }

    public XLiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XLiveVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Keeps the context so recreatePlayer can build a new player and onPortraitOrientation can
        // read the display size, also after release().
        mContext = context;
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView);
        // addView gave the child default RelativeLayout params, which is why this cast holds; they
        // are then widened to fill this view.
        LayoutParams layoutParams = (LayoutParams) mSurfaceView.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        mSurfaceView.setLayoutParams(layoutParams);
        // The player exists before the surface does; surfaceCreated hands it the display later.
        mVideoPlayer = new XIjkMediaPlayer(context, true);
    }

    /**
     * 竖屏时的高度，首次竖屏时取屏幕高度的三分之一
     */
    private int mHeightOnPortrait = 0;

    /**
     * Stops and releases any current player, then builds a new one with the given
     * start-on-prepared flag, this view's surface holder and the data source. No prepare call is
     * made here, and listeners registered earlier are not moved to the new player.
     */
    public void recreatePlayer(String videoPathOrUrl, boolean startOnPrepared) {
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
            mVideoPlayer.release();
        }
        mVideoPlayer = null;
        mVideoPlayer = new XIjkMediaPlayer(mContext);
        mVideoPlayer.setStartOnPrepared(startOnPrepared);
        mVideoPlayer.setDisplay(mSurfaceView.getHolder());
        mVideoPlayer.setDataSource(videoPathOrUrl);
    }

    /**
     * Fires when the SurfaceView's surface becomes available, which can be after a player already
     * exists, so the display is set here as well.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mVideoPlayer != null) {
            mVideoPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    /**
     * Detaching keeps the player from holding a holder whose surface is gone; surfaceCreated
     * attaches it again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mVideoPlayer != null) {
            mVideoPlayer.setDisplay(null);
        }
    }

    public void setStartOnPrepared(boolean startOnPrepared) {
        if (mVideoPlayer != null) {
            mVideoPlayer.setStartOnPrepared(startOnPrepared);
        }
    }

    @Override
    public void prepare() {
        if (mVideoPlayer != null) {
            mVideoPlayer.prepare();
        }
    }

    @Override
    public void prepareAsync() {
        if (mVideoPlayer != null) {
            mVideoPlayer.prepareAsync();
        }
    }

    @Override
    public void play() {
        if (mVideoPlayer != null) {
            mVideoPlayer.play();
        }
    }

    @Override
    public void pause() {
        if (mVideoPlayer != null) {
            mVideoPlayer.pause();
        }
    }

    @Override
    public void stop() {
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
        }
    }

    @Override
    public void reset() {
        if (mVideoPlayer != null) {
            mVideoPlayer.reset();
            // Binds this view's surface holder again after reset, so later playback still draws
            // into this view.
            mVideoPlayer.setDisplay(mSurfaceView.getHolder());
        }
    }

    @Override
    public void release() {
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
            // After release every call on this view becomes a no-op until recreatePlayer builds
            // a new player.
        }
    }

    @Override
    public void seekTo(long msec) {
        if (mVideoPlayer != null) {
            mVideoPlayer.seekTo(msec);
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        if (mVideoPlayer != null) {
            mVideoPlayer.setDataSource(context, uri);
        }
    }

    /**
     * Unlike the other forwarders, this one catches an IllegalStateException from the player and
     * only logs it, so a call made in the wrong state returns silently.
     */
    @Override
    public void setDataSource(String path) {
        try {
            if (mVideoPlayer != null) {
                mVideoPlayer.setDataSource(path);
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "error state to set datasource");
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (mVideoPlayer != null) {
            mVideoPlayer.setDisplay(sh);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (mVideoPlayer != null) {
            mVideoPlayer.setSurface(surface);
        }
    }

    @Override
    public boolean isPlaying() {
        // Gives false here, and 0 from the getters below, when no player exists, for example after
        // release().
        return mVideoPlayer != null && mVideoPlayer.isPlaying();
    }

    @Override
    public int getVideoWidth() {
        return mVideoPlayer != null ? mVideoPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mVideoPlayer != null ? mVideoPlayer.getVideoHeight() : 0;
    }

    @Override
    public long getDuration() {
        return mVideoPlayer != null ? mVideoPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return mVideoPlayer != null ? mVideoPlayer.getCurrentPosition() : 0;
    }

    /**
     * Listeners receive the inner player as their argument, not this view, because XMediaPlayer
     * dispatches with itself.
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        if (mVideoPlayer != null) {
            mVideoPlayer.setOnPreparedListener(listener);
        }
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        if (mVideoPlayer != null) {
            mVideoPlayer.setOnCompletionListener(listener);
        }
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        if (mVideoPlayer != null) {
            mVideoPlayer.setOnBufferingUpdateListener(listener);
        }
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        if (mVideoPlayer != null) {
            mVideoPlayer.setOnSeekCompleteListener(listener);
        }
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        if (mVideoPlayer != null) {
            mVideoPlayer.setOnVideoSizeChangedListener(listener);
        }
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        if (mVideoPlayer != null) {
            mVideoPlayer.setOnErrorListener(listener);
        }
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        if (mVideoPlayer != null) {
            mVideoPlayer.setOnInfoListener(listener);
        }
    }

    /**
     * Clears the listeners on the current player only.
     */
    public void resetListeners() {
        if (mVideoPlayer != null) {
            mVideoPlayer.resetListeners();
        }
    }

    /**
     * Needs layout params, which the view has once it is in a parent; the same params object is
     * edited and set back so that the parent lays the view out again.
     */
    @Override
    public void onLandscapeOrientation() {
        getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(getLayoutParams());
    }

    @Override
    public void onPortraitOrientation() {
        getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (mHeightOnPortrait == 0) {
            // Computed once and then cached: a heightPixels of 1920 gives 640, which is kept for
            // every later portrait switch even if the display size changes. Integer division drops
            // any remainder, so 2000 gives 666.
            mHeightOnPortrait = mContext.getResources().getDisplayMetrics().heightPixels / 3;
        }
        getLayoutParams().height = mHeightOnPortrait;
        setLayoutParams(getLayoutParams());
    }
}
