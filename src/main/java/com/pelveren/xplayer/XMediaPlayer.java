/*
 * Base for concrete players that stores the seven event listeners and a start-on-prepared flag,
 * and dispatches events on behalf of subclasses. Callers register listeners through the final
 * setters. A subclass reports engine events through the protected notify methods, each of which
 * does nothing, or returns false, when its listener is absent. resetListeners drops all
 * registrations at once.
 */
package com.pelveren.xplayer;

public abstract class XMediaPlayer implements IXMediaPlayer {
    private final String TAG = XMediaPlayer.class.getSimpleName();

    /**
     * Error and info codes share some values: MEDIA_ERROR_UNKNOWN and MEDIA_INFO_UNKNOWN are both
     * 1, so a code's meaning depends on which callback carried it.
     */
    static final int MEDIA_ERROR_UNKNOWN = 1;
    static final int MEDIA_ERROR_SERVER_DIED = 100;
    static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

    static final int MEDIA_ERROR_IO = -1004;
    static final int MEDIA_ERROR_MALFORMED = -1007;
    static final int MEDIA_ERROR_UNSUPPORTED = -1010;
    static final int MEDIA_ERROR_TIMED_OUT = -110;

    static final int MEDIA_INFO_UNKNOWN = 1;

    static final int MEDIA_INFO_STARTED_AS_NEXT = 2;
    static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    static final int MEDIA_INFO_BUFFERING_START = 701;
    static final int MEDIA_INFO_BUFFERING_END = 702;
    static final int MEDIA_INFO_NETWORK_BANDWIDTH = 703;

    static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    static final int MEDIA_INFO_NOT_SEEKABLE = 801;
    static final int MEDIA_INFO_METADATA_UPDATE = 802;

    static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
    static final int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;
    static final int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;

    /**
     * The base class only stores this flag; acting on it after preparation is left to subclasses,
     * which read the protected field.
     */
    protected boolean mStartOnPrepared = false;

    public void setStartOnPrepared(boolean startOnPrepared) {
        mStartOnPrepared = startOnPrepared;
    }

    public boolean isStartOnPrepared() {
        return mStartOnPrepared;
    }

    protected XMediaPlayer() {
    }

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    /**
     * The setters are final and only replace the stored listener; passing null unregisters that
     * event.
     */
    @Override
    public final void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public final void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public final void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public final void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public final void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public final void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    /**
     * After this call every notify method is a no-op, and notifyOnError and notifyOnInfo return
     * false until listeners are set again.
     */
    public void resetListeners() {
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnVideoSizeChangedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    /**
     * Each notify method passes this player, so a listener registered through XLiveVideoView sees
     * the inner player, not the view.
     */
    protected final void notifyOnPrepared() {
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
    }

    protected final void notifyOnCompletion() {
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(this);
        }
    }

    protected final void notifyOnBufferingUpdate(int percent) {
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    protected final void notifyOnSeekComplete() {
        if (mOnSeekCompleteListener != null) {
            mOnSeekCompleteListener.onSeekComplete(this);
        }
    }

    /**
     * Forwards the four size values unchanged; no check is made here for a zero width or height.
     */
    protected final void notifyOnVideoSizeChanged(int width, int height,
                                                  int sarNum, int sarDen) {
        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height,
                    sarNum, sarDen);
        }
    }

    /**
     * Returns the listener's answer, or false with no listener; short-circuit evaluation means
     * onError is not called in that case.
     */
    protected final boolean notifyOnError(int what, int extra) {
        return mOnErrorListener != null && mOnErrorListener.onError(this, what, extra);
    }

    protected final boolean notifyOnInfo(int what, int extra) {
        return mOnInfoListener != null && mOnInfoListener.onInfo(this, what, extra);
    }
}
