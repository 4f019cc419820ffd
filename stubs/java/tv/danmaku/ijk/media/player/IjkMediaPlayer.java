package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player), a native FFmpeg player
 * that no registry here serves. It decodes and shows nothing. prepareAsync opens the source on a
 * thread of its own: a local file must exist, and a network link (rtsp, http, https) must accept a
 * TCP connection to its host and port; then prepared or an error is reported on the main thread,
 * as the real player does. The duration of a .MP4/.MOV comes from the file's own header (mvhd,
 * through isoparser); other sources have none (0). While playing, the position runs with
 * SystemClock.uptimeMillis() and the player completes at the duration. Options, log level,
 * display and audio settings are accepted and ignored; no info, buffering or size events come.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    public static final int IJK_LOG_SILENT = 8;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCompletion = this::complete;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;

    private String mPath;
    /** Stands for the open under way; reset() drops it, so a late answer is ignored. */
    private Object mOpening;
    private boolean mPrepared;
    private boolean mPlaying;
    private long mDuration;
    private long mPosition;
    private long mStartedAt;

    public IjkMediaPlayer() {
    }

    public static void native_setLogLevel(int level) {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setSurface(Surface surface) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
    }

    public void setDataSource(String path) throws IOException {
        mPath = path;
    }

    public void prepareAsync() {
        if (mPath == null) {
            throw new IllegalStateException("no data source");
        }
        final String path = mPath;
        final Object opening = new Object();
        mOpening = opening;
        new Thread(() -> {
            long duration;
            try {
                duration = open(path);
            } catch (IOException | RuntimeException e) {
                duration = -1;
            }
            final long result = duration;
            mHandler.post(() -> {
                if (mOpening != opening) {
                    return;
                }
                mOpening = null;
                // Any failure, even a header parse error, reaches onError as (1, -1004); ijkplayer
                // passes its decoder's own codes.
                if (result < 0) {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                    }
                    return;
                }
                mDuration = result;
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(this);
                }
            });
        }, "IjkMediaPlayer-open").start();
    }

    /** Opens the source and returns its duration in ms, 0 where it has none. */
    private static long open(String path) throws IOException {
        if (path.startsWith("/")) {
            File file = new File(path);
            if (!file.isFile()) {
                throw new FileNotFoundException(path);
            }
            String name = path.toLowerCase();
            if (!name.endsWith(".mp4") && !name.endsWith(".mov")) {
                return 0;
            }
            try (IsoFile iso = new IsoFile(path)) {
                MovieHeaderBox mvhd = iso.getMovieBox().getMovieHeaderBox();
                // ijkplayer's demuxer gives the duration; here mvhd units over its timescale do,
                // e.g. 90000 at 600 give 150000 ms.
                return mvhd.getDuration() * 1000 / mvhd.getTimescale();
            }
        }
        URI uri = URI.create(path);
        int port = uri.getPort();
        // A link without a port tries rtsp 554, http 80 or https 443, and ijkplayer would open the
        // stream itself.
        if (port < 0) {
            port = "rtsp".equals(uri.getScheme()) ? 554 : "http".equals(uri.getScheme()) ? 80
                    : "https".equals(uri.getScheme()) ? 443 : -1;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT_MS);
        }
        return 0;
    }

    public void start() {
        if (!mPrepared || mPlaying) {
            return;
        }
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        // ijkplayer completes when the stream ends; here a timer fires after the time left, e.g.
        // 10000 minus 4000 gives 6000 ms, and a duration of 0 never completes.
        if (mDuration > 0) {
            mHandler.postDelayed(mCompletion, mDuration - mPosition);
        }
    }

    public void pause() {
        mPosition = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mCompletion);
    }

    public void stop() {
        pause();
        mPrepared = false;
    }

    public void seekTo(long msec) {
        if (!mPrepared) {
            throw new IllegalStateException("not prepared");
        }
        boolean playing = mPlaying;
        pause();
        mPosition = Math.max(0, mDuration > 0 ? Math.min(msec, mDuration) : msec);
        if (playing) {
            start();
        }
        mHandler.post(() -> {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(this);
            }
        });
    }

    private void complete() {
        mPosition = mDuration;
        mPlaying = false;
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(this);
        }
    }

    public void reset() {
        mHandler.removeCallbacksAndMessages(null);
        mOpening = null;
        mPath = null;
        mPrepared = false;
        mPlaying = false;
        mDuration = 0;
        mPosition = 0;
    }

    public void release() {
        reset();
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnSeekCompleteListener = null;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Always 0 here; ijkplayer reports the decoded video's size.
     */
    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getCurrentPosition() {
        // ijkplayer reads this from its decoder; here it is the stored position plus uptime since
        // start, e.g. 2000 + 1500 capped at 3000.
        long position = mPosition + (mPlaying ? SystemClock.uptimeMillis() - mStartedAt : 0);
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }
}
