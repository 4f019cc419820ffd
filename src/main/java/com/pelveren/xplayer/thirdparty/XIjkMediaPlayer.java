/*
 * Adapts ijkplayer's IjkMediaPlayer to the XMediaPlayer API. The constructor creates the player,
 * silences native logging, applies an option set chosen by the realTime flag (low latency for live
 * streams, hardware decoding for on-demand), and routes every callback to the base-class notify
 * methods. Control calls are null-checked, and IllegalStateException is caught and logged rather
 * than thrown. Errors from setDataSource and prepareAsync are only logged, not passed to the error
 * listener. reset() re-runs config(), so a reused player keeps the same options. As in the Android
 * adapter, mPrepared is set in onPrepared and gates play().
 */
package com.pelveren.xplayer.thirdparty;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.pelveren.xplayer.XMediaPlayer;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class XIjkMediaPlayer extends XMediaPlayer implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnSeekCompleteListener {

    private final String TAG = "XIjkMediaPlayer";

    private IjkMediaPlayer mPlayer = null;
    private boolean mPrepared = false;
    /**
     * Read by config() to pick the option set, so it must be assigned before config() runs.
     */
    private boolean mRealTime = false;

    public XIjkMediaPlayer(Context context) {
        super();
        // The one-argument constructor chooses the live-stream configuration (realTime = true).
        init(context, true);
    }

    /**
     * 媒体数据是否为实时流
     *
     * @param realTime true-实时流 false-普通点播流
     */
    public XIjkMediaPlayer(Context context, boolean realTime) {
        super();
        init(context, realTime);
    }

    private void init(Context context, boolean realTime) {
        // Assigned before config() below, which branches on it.
        mRealTime = realTime;

        mPlayer = new IjkMediaPlayer();
        // This is a static call on the class, not on mPlayer, so it is not tied to this instance.
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT); //关闭IjkPlayer的日志输出

        config();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setScreenOnWhilePlaying(true);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
        mPlayer.setOnSeekCompleteListener(this);
    }

    /**
     * Options are applied with setOption before any source is prepared. Because
     * "start-on-prepared" is 0, the native player never starts by itself, and whether playback
     * begins after preparation is left to mStartOnPrepared in onPrepared.
     */
    private void config() {
        //环路滤波
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0L);
        //跳帧
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 5L);

        // rtsp 使用 udp 传输
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "udp");

        //清除 DNS 缓存
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1L);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1L); //是否重连 1-重连
        // 无限缓冲
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1L);
        // 准备完成后不自动播放,0为false,1为true
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0L);

        //输出像素格式 RV32
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        //实时流使用低延迟配置，点播流使用硬解
        if (mRealTime) {
            //关闭硬解码
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0L);
            //关闭openSL_ES
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0L);

            /*
             *  设置是否开启丢帧
             1为开启
             */
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
            /*
             * 最小缓冲数据包，单位是帧
             * 缩短缓冲时长
             */
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 2L);

            /*
             * 设置播放 fastmode 1为开启
             */
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1L);
            /*
             * 去掉所有缓存
             */
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");

            /*
             * 关闭packet缓冲
             */
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
        } else {
            /*
             * 丢帧策略
             */
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5L);

            // 所有视频是否使用 mediacodec, 0为false 1是true
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1L);
            // 实验性选项, 旋转硬解码， 0为false 1是true
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1L);
            // 是否使用opensles, 0 为false 1是true
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0L);

            // 分辨率修改时, 清除缓冲 0为false 1是true
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1L);

            //1为任何视频都自动使用packet-buffering进行缓冲
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 1L);
        }
    }

    @Override
    public void prepare() {
        // There is no blocking variant here: both prepare paths finish asynchronously through
        // onPrepared, so callers must not expect the player to be ready when this returns.
        prepareAsync();
    }

    @Override
    public void prepareAsync() {
        if (null != mPlayer) {
            try {
                mPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                // Only logged: no error notification is sent, so listeners see nothing for a
                // prepareAsync called in the wrong state.
                Log.e(TAG, "Exception on prepareAsync : " + e.getMessage());
            }
        }
    }

    @Override
    public void play() {
        // Skipped until onPrepared has run, and an IllegalStateException from start() is logged
        // instead of reaching the caller.
        if (null != mPlayer && mPrepared) {
            try {
                mPlayer.start();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Exception on play : " + e.getMessage());
            }
        }
    }

    @Override
    public void pause() {
        if (null != mPlayer) {
            try {
                mPlayer.pause();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Exception on pause : " + e.getMessage());
            }
        }
    }

    @Override
    public void stop() {
        if (null != mPlayer) {
            try {
                // Unlike reset(), this leaves mPrepared unchanged, so a later play() still calls
                // start(), and any IllegalStateException it throws is caught there.
                mPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Exception on stop : " + e.getMessage());
            }
        }
    }

    @Override
    public void reset() {
        if (null != mPlayer) {
            mPlayer.reset();

            // 重新应用一次播放器配置
            config();

            mPrepared = false;
        }
    }

    @Override
    public void release() {
        if (null != mPlayer) {
            mPlayer.release();
        }

        // Nulling the field turns every later call into a no-op and makes the getters return -1 or
        // false; a released instance cannot be reused.
        mPlayer = null;
        resetListeners();
        mPrepared = false;
    }

    @Override
    public void seekTo(long milliSecond) {
        if (null != mPlayer) {
            try {
                // IjkMediaPlayer takes a long position, so no narrowing happens here.
                mPlayer.seekTo(milliSecond);
            } catch (IllegalStateException e) {
                Log.e(TAG, "Exception on seekTo : " + e.getMessage());
            }
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        try {
            if (null != mPlayer) {
                mPlayer.setDataSource(context, uri);
            }
        } catch (IOException e) {
            // Both failure types are logged only, so a bad path shows up later as a failing
            // prepareAsync or a native error callback.
            Log.e(TAG, "IOException on setDataSource : " + e.getMessage());
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException on setDataSource : " + e.getMessage());
        }
    }

    @Override
    public void setDataSource(String path) {
        try {
            if (null != mPlayer) {
                mPlayer.setDataSource(path);
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException on setDataSource : " + e.getMessage());
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException on setDataSource : " + e.getMessage());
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
        // Returns false once released rather than touching a null player.
        return null != mPlayer && mPlayer.isPlaying();
    }

    @Override
    public int getVideoWidth() {
        // -1 marks "no player"; the height, duration and position getters use the same value.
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

    // IMediaPlayer.OnPreparedListener
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // The flag is set before listeners are notified, so play(), whether called by a listener
        // or by the auto-start below, passes its guard.
        mPrepared = true;

        notifyOnPrepared();

        // mStartOnPrepared comes from the base class and takes the place of ijkplayer's disabled
        // "start-on-prepared" option.
        if (mStartOnPrepared) {
            play();
        }
    }

    // IMediaPlayer.OnCompletionListener
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        notifyOnCompletion();
    }

    // IMediaPlayer.OnInfoListener
    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        return notifyOnInfo(what, extra);
    }

    // IMediaPlayer.OnErrorListener
    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        Log.e(TAG, "On XIjkMediaPlayer Error : what = " + what + ", extra = " + extra);
        // The listener's return value is handed back to IjkMediaPlayer, which uses it to decide
        // whether the error was handled.
        return notifyOnError(what, extra);
    }

    // IMediaPlayer.OnBufferingUpdateListener
    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
        notifyOnBufferingUpdate(percent);
    }

    // IMediaPlayer.OnVideoSizeChangedListener
    @Override
    public void onVideoSizeChanged(IMediaPlayer mediaPlayer, int width, int height, int sarNum, int sarDen) {
        // The sample aspect ratio numerator and denominator are passed through, so listeners can
        // correct for non-square pixels; the Android adapter sends 0, 0 instead.
        notifyOnVideoSizeChanged(width, height, sarNum, sarDen);
    }

    // IMediaPlayer.OnSeekCompleteListener
    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        // Called once a seekTo() has finished; the base class only forwards it.
        notifyOnSeekComplete();
    }
}
