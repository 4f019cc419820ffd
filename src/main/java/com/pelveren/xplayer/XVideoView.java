/*
 * Wraps a selectable media player and a SurfaceView in a RelativeLayout that draws its own
 * controls, handles touch gestures and follows screen rotation. Callers must call init first,
 * which builds the player and registers the surface callback, then setDataSource and prepare;
 * player events come back to this view, update the controls and are then forwarded to any
 * listeners the caller set. A Handler on the main looper drives two timed tasks: a 100 ms progress
 * refresh loop started by doPlay and stopped by doNoPlay, and delayed hiding of overlays keyed by
 * tag strings. Landscape swipes adjust brightness, volume or a pending seek target that endGesture
 * applies when the finger lifts. The seek bar counts whole seconds while the player works in
 * milliseconds.
 */
package com.pelveren.xplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelveren.xplayer.thirdparty.XAndroidMediaPlayer;
import com.pelveren.xplayer.thirdparty.XIjkMediaPlayer;
import com.pelveren.xplayer.util.Util;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 视频控制层
 *
 * 包含surfaceview
 */
public class XVideoView extends RelativeLayout
        implements IOrientationChanged, SurfaceHolder.Callback,
        IXMediaPlayer, IXMediaPlayer.OnPreparedListener,
        IXMediaPlayer.OnCompletionListener, IXMediaPlayer.OnInfoListener,
        IXMediaPlayer.OnErrorListener, IXMediaPlayer.OnBufferingUpdateListener,
        IXMediaPlayer.OnVideoSizeChangedListener, IXMediaPlayer.OnSeekCompleteListener,
        SeekBar.OnSeekBarChangeListener {

    private final String TAG = XVideoView.class.getSimpleName();

    /**
     * These strings are sent as the obj of hide messages, and Handler.removeMessages matches obj
     * by reference, so the same field instances must be used when posting and cancelling.
     */
    private final String VIEW_TAG_CTRL = "CTRL";
    private final String VIEW_TAG_BRIGHTNESS = "BRIGHTNESS";
    private final String VIEW_TAG_VOLUME = "VOLUME";
    private final String VIEW_TAG_SEEK = "SEEK";

    /**
     * 优先使用系统自带播放器播放视频
     */
    private boolean mUseAndroidPlayer = false;

    /**
     * 是否直播形式(若是，拖动进度无效)
     */
    private boolean mIsLive = false;

    /**
     * 小屏、全屏的标志
     */
    private boolean mPortrait = true;

    /**
     * 屏幕宽度
     */
    private int mScreenWidth = 0;

    /**
     * 小屏状态下的View的高度
     */
    private int mHeightOnPortrait = 0;

    /**
     * OnStop事件回调
     */
    private OnStopListener mOnStopListener;

    /**
     * 播放进度更新消息
     */
    private static final int EVENT_UPDATE_PROGRESS = 2;

    /**
     * 跟视频源对应的Layout
     */
    private View mContentView;

    /**
     * 当前旋转方向
     */
    private int mCurrentOrientation;

    /**
     * 播放器
     */
    private XMediaPlayer mVideoPlayer = null;

    /**
     * SurfaceView
     */
    private SurfaceView mSurfaceView;

    /**
     * 快捷控制
     */
    private Query viewQuery;

    /**
     * Set by casting the constructor context, so the view must be built with an Activity context
     * or the cast throws; used for window brightness, orientation requests and finish, and nulled
     * by release.
     */
    private Activity mRef;

    /**
     * Application context handed to the player and used for display metrics.
     */
    private Context mContext;

    /**
     * Enabled at construction and disabled only in release.
     */
    private OrientationEventListener mOrientationEventListener = null;

    /**
     * Bound to the Activity's main looper, so its messages run on the UI thread and may touch
     * views; nulled by release.
     */
    private EventHandler mEventHandler;

    /**
     * Hide message: arg1 holds the resource id to make invisible and obj holds its tag.
     */
    private static final int EVENT_HIDE_VIEW = 1;
    /**
     * Milliseconds the control bar stays up after being shown.
     */
    private static final long DEFAULT_DELAY_TIME = 3000;

    /**
     * Set in onPrepared and cleared by reset and recreatePlayer; play, the play button, seek and
     * tap toggling do nothing while it is false.
     */
    private boolean mHasPrepared = false;

    /**
     * Caller listeners; the player itself always reports to this view, which handles each event
     * before forwarding it here.
     */
    private IXMediaPlayer.OnPreparedListener mUserOnPreparedListener;
    private IXMediaPlayer.OnCompletionListener mUserOnCompletionListener;
    private IXMediaPlayer.OnErrorListener mUserOnErrorListener;
    private IXMediaPlayer.OnInfoListener mUserOnInfoListener;
    private IXMediaPlayer.OnBufferingUpdateListener mUserOnBufferingUpdateListener;
    private IXMediaPlayer.OnSeekCompleteListener mUserOnSeekCompleteListener;
    private IXMediaPlayer.OnVideoSizeChangedListener mUserOnVideoSizeChangedListener;

    private OnPlayListener mOnPlayListener;

    private AudioManager mAudioManager;
    // 当前手势模式
    private GestureMode mGestureMode = GestureMode.NONE;
    /**
     * Largest music stream index, used to scale volume swipes.
     */
    private int mMaxVolume;
    private SeekBar mSeekBar;
    /**
     * True while the seek bar thumb is held; the progress loop skips updates and seek() refuses to
     * act, so the thumb is not moved under the finger.
     */
    private boolean mIsDragging;
    /**
     * Duration in milliseconds read in onPrepared; endGesture seeks only when it is positive.
     */
    private long mMediaDuration;

    /**
     * Brightness and volume are captured at the first change of a gesture and reset to -1 by
     * endGesture, so the next gesture reads the current value again; mNewPosition is the pending
     * seek target in seconds, -1 when none.
     */
    private float mCurrnetBrightness = -1;
    private long mNewPosition = -1;
    private int mCurrnetVolume = -1;

    /**
     * Kept so recreatePlayer can load the same source into a new player.
     */
    private Uri mUri;

    /**
     * 在准备完毕后立刻开始播放视频
     */
    private boolean mStartOnPrepared = true;


    /**
     * 手势操作：调整亮度等
     */
    private enum GestureMode {
        /**
         * NONE until the first scroll event of a touch picks a mode.
         */
        NONE, BRIGHTNESS, VOLUME, SEEK
    }

    public XVideoView(Context context) {
        super(context);
        initViews(context);
    }

    public XVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public XVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Builds the layout, the gesture, seek bar, button and orientation listeners; the player
     * itself is created later by init.
     */
    private void initViews(Context context) {
        mRef = (Activity) context;
        mContext = context.getApplicationContext();
        mContentView = View.inflate(context, R.layout.view_x_player, this);
        mSurfaceView = mContentView.findViewById(R.id.video_surface);

        mScreenWidth = mRef.getResources().getDisplayMetrics().widthPixels;
        // The longer display side is kept, so in landscape this is the screen width whichever way
        // the view was built; onScroll splits it in half to choose brightness or volume.
        mScreenWidth = Math.max(mRef.getResources().getDisplayMetrics().widthPixels,
                mRef.getResources().getDisplayMetrics().heightPixels);
        viewQuery = new Query();
        // 实例化AudioManager
        mAudioManager = (AudioManager) mRef.getSystemService(Context.AUDIO_SERVICE);
        // 获取系统最大音量
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mEventHandler = new EventHandler(this, mRef.getMainLooper());
        // The detector gets every touch on the player area and reports to XPlayerGestureListener.
        final GestureDetector gestureDetector = new GestureDetector(mRef,
                new XPlayerGestureListener());
        View playerView = mContentView.findViewById(R.id.view_x_video_player);
        playerView.setClickable(true);
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 手势里除了singleTapUp，没有其他检测up的方法
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                // 并不是每次up都意味着手势结束，所以还需要设置其他条件
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    endGesture();
                }
                return false;
            }
        });

        mSeekBar = mContentView.findViewById(R.id.video_ctrl_progress);
        mSeekBar.setOnSeekBarChangeListener(this);

        viewQuery.id(R.id.video_ctrl_back).clicked(onClickListener);
        viewQuery.id(R.id.video_ctrl_size).clicked(onClickListener);
        viewQuery.id(R.id.video_ctrl_play).clicked(onClickListener);
        // Only tracks the device angle and releases forced orientations; the layout itself changes
        // in the IOrientationChanged callbacks.
        mOrientationEventListener = new OrientationEventListener(mRef,
                SensorManager.SENSOR_DELAY_FASTEST) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Sensor updates can still arrive while the Activity is finishing or after release
                // nulled mRef.
                if (mRef == null || mRef.isFinishing()) {
                    return;
                }
                final int lastOrientation = mCurrentOrientation;
                // -1 means the orientation is unknown.
                if (orientation == ORIENTATION_UNKNOWN) {
                    mCurrentOrientation = ORIENTATION_UNKNOWN;
                    return;
                }

                // Angles from 351 to 9 count as 0; inside 10..350 only the windows around 90, 180
                // and 270 change the value, e.g. 95 gives 90 and 185 gives 180, while 45 keeps the
                // previous value.
                if (orientation <= 350 && orientation >= 10) {
                    if (orientation > 80 && orientation < 100) {
                        mCurrentOrientation = 90;
                    } else if (orientation > 170 && orientation < 190) {
                        mCurrentOrientation = 180;
                    } else if (orientation > 260 && orientation < 280) {
                        mCurrentOrientation = 270;
                    }
                } else {
                    mCurrentOrientation = 0;
                }

                // With system auto-rotate off, the orientation forced by the size or back button
                // stays in place. A missing setting is logged and treated like rotation on.
                try {
                    if (Settings.System.getInt(mRef.getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION) == 0) {
                        return;
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }

                // Only a change of the bucketed angle releases the request, so small wobble inside
                // one bucket keeps the forced orientation.
                if (lastOrientation != mCurrentOrientation) {
                    // 方向变化后交还系统决定屏幕方向
                    mRef.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        };
        mOrientationEventListener.enable();
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // Live streams always use XIjkMediaPlayer, even when the Android player is preferred. All
        // seven player callbacks point to this view, so every event passes through its handlers
        // first.
        if (mUseAndroidPlayer && !mIsLive) {
            Log.i(TAG, "use android mediaplayer!");
            mVideoPlayer = new XAndroidMediaPlayer(mContext);
        } else {
            Log.i(TAG, "use xijk mediaplayer!");
            mVideoPlayer = new XIjkMediaPlayer(mContext, false);
        }
        mVideoPlayer.setOnPreparedListener(this);
        mVideoPlayer.setOnCompletionListener(this);
        mVideoPlayer.setOnInfoListener(this);
        mVideoPlayer.setOnErrorListener(this);
        mVideoPlayer.setOnBufferingUpdateListener(this);
        mVideoPlayer.setOnVideoSizeChangedListener(this);
        mVideoPlayer.setOnSeekCompleteListener(this);
    }

    /**
     * 必须调用此方法设置播放器参数
     *
     * @param isLive         是否直播形式
     * @param useAndroidPlay 是否优先使用android自带播放器
     */
    public void init(boolean isLive, boolean useAndroidPlay) {
        // Must run before setDataSource, prepare, seekTo, setStartOnPrepared and the getters,
        // which all use the player built here.
        mIsLive = isLive;
        mUseAndroidPlayer = useAndroidPlay;
        if (mUseAndroidPlayer) {
            // A device whose model equals any entry of Util.getModelList falls back to
            // XIjkMediaPlayer.
            List<String> blackList = Util.getModelList();
            int size = blackList.size();
            for (int i = 0; i < size; i++) {
                String item = blackList.get(i);
                if (item.equals(Util.getSystemModel())) {
                    mUseAndroidPlayer = false;
                }
            }
        }
        initPlayer();
        // The surface callback is added only after the player exists, because surfaceCreated and
        // surfaceDestroyed call it directly.
        mSurfaceView.getHolder().addCallback(this);
    }

    /**
     * 出现特定错误，重新加载播放
     */
    private void recreatePlayer() {
        // Reached from onError on an unknown error while the Android player is in use; the old
        // player is stopped and freed and the prepared flag cleared so the controls wait for the
        // new onPrepared.
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
            mVideoPlayer.release();
        }
        mVideoPlayer = null;
        mHasPrepared = false;
        // Clearing the preference makes initPlayer build XIjkMediaPlayer, so this retry happens
        // once; a later unknown error takes the non-retry branch of onError.
        if (mUseAndroidPlayer) {
            mUseAndroidPlayer = false;
        }
        initPlayer();
        // The new player gets the saved start flag, the current surface and the saved uri, then
        // prepares in the background; mUri must already be set by setDataSource.
        mVideoPlayer.setStartOnPrepared(mStartOnPrepared);
        mVideoPlayer.setDisplay(mSurfaceView.getHolder());
        mVideoPlayer.setDataSource(mContext, mUri);
        mVideoPlayer.prepareAsync();
    }

    /**
     * 获取控制层控件可见性
     */
    private boolean isViewVisible(int viewId) {
        // The lookup result is used directly, so viewId must exist in the inflated layout.
        return mContentView.findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    /**
     * 设置控制层控件可见性
     */
    private void setViewVisibility(int viewId, boolean visible) {
        // Hiding uses INVISIBLE, so hidden controls keep their layout space.
        if (visible) {
            viewQuery.id(viewId).visible();
        } else {
            viewQuery.id(viewId).invisible();
        }
    }

    /**
     * 切换到未播放状态
     */
    private void doNoPlay() {
        // Shows the play icon, stops the progress loop and notifies the stop listener; it changes
        // only UI state, and callers pause or stop the player themselves.
        viewQuery.id(R.id.video_ctrl_play).image(R.drawable.ic_play);
        mEventHandler.removeMessages(EVENT_UPDATE_PROGRESS);
        if (mOnStopListener != null) {
            mOnStopListener.onStop();
        }
    }

    /**
     * Mirror of doNoPlay: pause icon, start of the 100 ms progress loop and the play listener.
     */
    private void doPlay() {
        viewQuery.id(R.id.video_ctrl_play).image(R.drawable.ic_pause);
        mEventHandler.sendEmptyMessage(EVENT_UPDATE_PROGRESS);
        if (mOnPlayListener != null) {
            mOnPlayListener.onPlay();
        }
    }

    /**
     * seekto精确跳转
     *
     * @param position 目标位置(秒)
     */
    private void seek(long position) {
        // position is in seconds as on the seek bar, e.g. 75 becomes seekTo(75000); ignored while
        // the thumb is held or before onPrepared.
        if (!mIsDragging && mHasPrepared) {
            mVideoPlayer.seekTo(position * 1000);
        }
    }

    /**
     * 更新播放进度
     */
    private void updatePlayProgress() {
        // Milliseconds become seek bar seconds by integer division, e.g. 90500 ms gives 90;
        // skipped while the duration is 0 or less.
        long position = getCurrentPosition();
        long duration = getDuration();
        if (duration > 0) {
            position = position / 1000;
            mSeekBar.setProgress((int) position);
        }
    }

    /**
     * SENSOR_LANDSCAPE still lets the sensor choose between the two landscape sides; the
     * orientation listener lifts the lock once the device is turned.
     */
    private void forceSetLandscapeOrientation() {
        mRef.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    private void forceSetPortraitOrientation() {
        mRef.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * One listener serves the back, play and size buttons, branching on the clicked view id.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // In landscape the back button returns to portrait instead of closing the Activity.
            if (id == R.id.video_ctrl_back) {
                if (!mPortrait) {
                    forceSetPortraitOrientation();
                } else {
                    mRef.finish();
                }
            } else if (id == R.id.video_ctrl_play) {
                // The play button does nothing until the media is prepared; the UI state is
                // switched before the player call.
                if (!mHasPrepared) {
                    return;
                }
                if (mVideoPlayer.isPlaying()) {
                    doNoPlay();
                    mVideoPlayer.pause();
                } else {
                    doPlay();
                    mVideoPlayer.play();
                }
            } else if (id == R.id.video_ctrl_size) {
                // The icon is set here as well as in the orientation callbacks, so it changes at
                // once, before the layout switch arrives.
                if (mPortrait) {
                    forceSetLandscapeOrientation();
                    viewQuery.id(R.id.video_ctrl_size).image(R.drawable.ic_narrow);
                } else {
                    forceSetPortraitOrientation();
                    viewQuery.id(R.id.video_ctrl_size).image(R.drawable.ic_enlarge);
                }
            }
        }
    };

    @Override
    public void onLandscapeOrientation() {
        // Acts only on a portrait-to-landscape switch, so repeated calls do not overwrite the
        // saved height.
        if (!mPortrait) {
            return;
        }
        // A height of 0 means the view is not laid out yet, so the earlier saved height is kept.
        if (getHeight() != 0) {
            mHeightOnPortrait = getHeight();
        }
        Log.e(TAG, "mHeightOnPortrait = " + mHeightOnPortrait);

        getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(getLayoutParams());
        mPortrait = false;
        viewQuery.id(R.id.video_ctrl_size).image(R.drawable.ic_narrow);
    }

    @Override
    public void onPortraitOrientation() {
        if (mPortrait) {
            return;
        }
        getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Without a saved height, one third of the display height is used, e.g. 1920 px gives 640
        // px.
        if (mHeightOnPortrait == 0) {
            mHeightOnPortrait = mContext.getResources().getDisplayMetrics().heightPixels / 3;
        }
        getLayoutParams().height = mHeightOnPortrait;
        setLayoutParams(getLayoutParams());
        mPortrait = true;
        viewQuery.id(R.id.video_ctrl_size).image(R.drawable.ic_enlarge);
    }

    /**
     * For the Activity's back handling: true means the press was used to leave landscape, false
     * means the caller should handle it.
     */
    public boolean onBackPressed() {
        if (!mPortrait) {
            forceSetPortraitOrientation();
            return true;
        }
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface is attached to whichever player exists when it is created and detached when
        // destroyed, so the player never holds a destroyed surface.
        mVideoPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mVideoPlayer.setDisplay(null);
    }

    /*------------------------------------------------------------ interface methods ------------------------------------------------------*/

    public void setTitle(String title) {
        viewQuery.id(R.id.video_ctrl_title).text(title);
    }

    /* IXMediaPlayer 部分接口不实现 */

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void setSurface(Surface surface) {

    }

    @Override
    public void prepare() {
        mVideoPlayer.prepare();
    }

    @Override
    public void prepareAsync() {
        mVideoPlayer.prepareAsync();
    }

    /**
     * Stored as well so recreatePlayer can hand it to a replacement player; init must have run
     * first.
     */
    public void setStartOnPrepared(boolean value) {
        mStartOnPrepared = value;
        mVideoPlayer.setStartOnPrepared(value);
    }

    @Override
    public void play() {
        // Calls before onPrepared are ignored.
        if (mVideoPlayer != null) {
            if (!mHasPrepared) {
                return;
            }
            doPlay();
            mVideoPlayer.play();
        }
    }

    @Override
    public void pause() {
        // pause and stop switch the UI first, then the player, and unlike play they do not wait
        // for prepare.
        if (mVideoPlayer != null) {
            doNoPlay();
            mVideoPlayer.pause();
        }
    }

    @Override
    public void stop() {
        if (mVideoPlayer != null) {
            doNoPlay();
            mVideoPlayer.stop();
        }
    }

    @Override
    public void reset() {
        if (mVideoPlayer != null) {
            doNoPlay();
            mVideoPlayer.reset();
            // play() waits again for the next source's onPrepared.
            mHasPrepared = false;
            mVideoPlayer.setDisplay(mSurfaceView.getHolder());
        }
    }

    @Override
    public void release() {
        // After release the view cannot be reused. The orientation listener and the surface
        // callback are dropped, and the handler, player and Activity references are all cleared,
        // so most methods would then hit null.
        doNoPlay();
        mOrientationEventListener.disable();
        mSurfaceView.getHolder().removeCallback(this);
        if (mEventHandler != null) {
            mEventHandler.removeCallbacksAndMessages(null);
            mEventHandler = null;
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        mContext = null;
        mRef = null;
    }

    @Override
    public void seekTo(long msec) {
        // Takes milliseconds and goes straight to the player, without the prepared and drag checks
        // of seek().
        mVideoPlayer.seekTo(msec);
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        mUri = uri;
        // The stored application context is passed instead of the argument, so the null context
        // from setDataSource(String) is accepted.
        mVideoPlayer.setDataSource(mContext, uri);
    }

    @Override
    public void setDataSource(String path) {
        setDataSource(null, Uri.parse(path));
    }

    @Override
    public boolean isPlaying() {
        return mVideoPlayer.isPlaying();
    }

    @Override
    public int getVideoWidth() {
        return mVideoPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mVideoPlayer.getVideoHeight();
    }

    /**
     * Milliseconds, read from the current player.
     */
    @Override
    public long getDuration() {
        return mVideoPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mVideoPlayer.getCurrentPosition();
    }

    @Override
    public void setOnPreparedListener(IXMediaPlayer.OnPreparedListener listener) {
        // Only stored; the player keeps reporting to this view, which forwards after its own
        // handling.
        mUserOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(IXMediaPlayer.OnCompletionListener listener) {
        mUserOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(IXMediaPlayer.OnBufferingUpdateListener listener) {
        mUserOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IXMediaPlayer.OnSeekCompleteListener listener) {
        mUserOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IXMediaPlayer.OnVideoSizeChangedListener listener) {
        mUserOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(IXMediaPlayer.OnErrorListener listener) {
        mUserOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(IXMediaPlayer.OnInfoListener listener) {
        mUserOnInfoListener = listener;
    }

    public void setOnStopListener(XVideoView.OnStopListener listener) {
        mOnStopListener = listener;
    }

    public void setOnPlayListener(XVideoView.OnPlayListener listener) {
        mOnPlayListener = listener;
    }

    @Override
    public void onPrepared(IXMediaPlayer mp) {
        // The tip is hidden and the prepared flag set first, so the controls respond from here on.
        setViewVisibility(R.id.video_ctrl_display_tips_tv, false);
        mHasPrepared = true;

        // Live streams never show the control bar on prepare.
        if (!mIsLive) {
            setViewVisibility(R.id.view_player_ctrl, true);
            hideViewDelayed(R.id.view_player_ctrl, DEFAULT_DELAY_TIME);
        }

        mMediaDuration = getDuration();
        Log.e(TAG, "onPrepared: mMediaDuration = " + mMediaDuration);
        // Example: a duration of 125000 ms gives total "02:05" and seek bar max 125; a duration of
        // 0 or less leaves the max unchanged.
        viewQuery.id(R.id.video_ctrl_current).text(formatTime(0));
        viewQuery.id(R.id.video_ctrl_total).text(formatTime(mMediaDuration));
        if (mMediaDuration > 0) {
            mSeekBar.setMax((int) (mMediaDuration / 1000));
        }

        // doPlay only updates the icon and starts the progress loop; starting playback is left to
        // the player's start-on-prepared flag.
        if (mVideoPlayer.isStartOnPrepared()) {
            doPlay();
        }

        // 将事件传递到VideoView之外
        if (mUserOnPreparedListener != null) {
            mUserOnPreparedListener.onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(IXMediaPlayer mp) {
        doNoPlay();
        // The bar is forced to its max so it shows the end even if the last 100 ms refresh came
        // earlier.
        mSeekBar.setProgress(mSeekBar.getMax());

        // 将事件传递到VideoView之外
        if (mUserOnCompletionListener != null) {
            mUserOnCompletionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onInfo(IXMediaPlayer mp, int what, int extra) {
        // The loading indicator follows buffering start and end; other info codes only go to the
        // caller.
        switch (what) {
            // 开始缓冲
            case XMediaPlayer.MEDIA_INFO_BUFFERING_START:
                setViewVisibility(R.id.video_ctrl_loading, true);
                break;
            // 缓冲结束
            case XMediaPlayer.MEDIA_INFO_BUFFERING_END:
                setViewVisibility(R.id.video_ctrl_loading, false);
                break;
            default:
                break;
        }
        // 将事件传递到VideoView之外
        boolean result = true;
        if (mUserOnInfoListener != null) {
            result = mUserOnInfoListener.onInfo(mp, what, extra);
        }
        return result;
    }

    @Override
    public boolean onError(IXMediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Error info : what = " + what + ", extra = " + extra);

        // Any error first returns the controls to the stopped state.
        doNoPlay();
        // Unknown errors with the Android player retry with XIjkMediaPlayer and show a retry tip;
        // in the other cases, when nothing is playing, the unsupported tip and the control bar are
        // shown.
        if (what == XMediaPlayer.MEDIA_ERROR_UNKNOWN) {
            if (mUseAndroidPlayer) {
                Log.w(TAG, "播放失败(Android),正在重试...");
                viewQuery.id(R.id.video_ctrl_display_tips_tv)
                        .text(getResources().getText(R.string.tips_retry_play)).visible();
                recreatePlayer();
            } else {
                if (!isPlaying()) {
                    // 当前没有在播放
                    Log.w(TAG, "播放失败(IJKPlayer)");
                    viewQuery.id(R.id.video_ctrl_display_tips_tv)
                            .text(getResources().getText(R.string.tips_unsupport_video)).visible();
                    setViewVisibility(R.id.view_player_ctrl, true);
                }
            }
        } else {
            if (!isPlaying()) {
                // 当前没有在播放
                viewQuery.id(R.id.video_ctrl_display_tips_tv)
                        .text(getResources().getText(R.string.tips_unsupport_video)).visible();
                setViewVisibility(R.id.view_player_ctrl, true);
            }
        }
        // 将事件传递到VideoView之外
        if (mUserOnErrorListener != null) {
            mUserOnErrorListener.onError(mp, what, extra);
        }
        // The result is true whatever the caller listener returns.
        return true;
    }

    @Override
    public void onBufferingUpdate(IXMediaPlayer mp, int percent) {
        // 将事件传递到VideoView之外
        if (mUserOnBufferingUpdateListener != null) {
            mUserOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onSeekComplete(IXMediaPlayer mp) {
        // 将事件传递到VideoView之外
        if (mUserOnSeekCompleteListener != null) {
            mUserOnSeekCompleteListener.onSeekComplete(mp);
        }
    }

    @Override
    public void onVideoSizeChanged(IXMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        // 将事件传递到VideoView之外
        if (mUserOnVideoSizeChangedListener != null) {
            mUserOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height, sar_num, sar_den);
        }
    }

    /*------------------------------- 监听事件逻辑 ------------------------------------*/

    public interface OnStopListener {
        /**
         * 停止播放或处于停止状态才调用
         */
        void onStop();
    }

    /**
     * These public helpers only forward to the listeners; doNoPlay and doPlay call the listeners
     * directly.
     */
    public void onStop() {
        if (mOnStopListener != null) {
            mOnStopListener.onStop();
        }
    }

    public interface OnPlayListener {
        /**
         * 开始播放或处于播放状态才调用
         */
        void onPlay();
    }

    public void onPlay() {
        if (mOnPlayListener != null) {
            mOnPlayListener.onPlay();
        }
    }

    /**
     * Only caller player listeners are cleared; the stop and play listeners stay, and the player
     * still reports to this view.
     */
    public void resetListeners() {
        mUserOnSeekCompleteListener = null;
        mUserOnVideoSizeChangedListener = null;
        mUserOnBufferingUpdateListener = null;
        mUserOnCompletionListener = null;
        mUserOnErrorListener = null;
        mUserOnInfoListener = null;
        mUserOnPreparedListener = null;
    }

    /*------------------------------- 进度条逻辑 ---------------------------------------*/

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for programmatic setProgress alike, so the time label tracks
        // both; progress is in seconds, e.g. 65 shows "01:05".
        viewQuery.id(R.id.video_ctrl_current).text(formatTime(progress * 1000L));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Cancelling the pending hide keeps the bar visible while dragging.
        mIsDragging = true;
        cancelHideView(R.id.view_player_ctrl);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The flag is cleared before seek(), which ignores calls while dragging.
        mIsDragging = false;
        if (!mIsLive) {
            // 直播视频下，拖动进度条无效
            seek(seekBar.getProgress());
        }
        // The 3 s hide timer starts again once the drag ends.
        hideViewDelayed(R.id.view_player_ctrl, DEFAULT_DELAY_TIME);
    }

    private String formatTime(long time) {
        // Milliseconds to mm:ss, or hh:mm:ss from one hour on, e.g. 3725000 gives "01:02:05" and
        // 65000 gives "01:05".
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    /*------------------------------- 状态处理逻辑 --------------------------------------*/

    /**
     * 控件快捷操作
     */
    class Query {
        /**
         * Target of the chain: id() looks up a view in the inflated layout and the following calls
         * act on it; each id() replaces the target, and each action does nothing when the view is
         * missing or of the wrong type.
         */
        private View view;

        public Query id(int id) {
            view = mContentView.findViewById(id);
            return this;
        }

        public Query image(int resId) {
            if (view != null && view instanceof ImageView) {
                ((ImageView) view).setImageResource(resId);
            }
            return this;
        }

        public Query visible() {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            return this;
        }

        public Query invisible() {
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
            return this;
        }

        public Query gone() {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            return this;
        }

        public Query clicked(OnClickListener handler) {
            if (view != null && handler != null) {
                view.setOnClickListener(handler);
            }
            return this;
        }

        public Query text(CharSequence text) {
            if (view != null && view instanceof TextView) {
                ((TextView) view).setText(text);
            }
            return this;
        }

        public Query visibility(int visible) {
            if (view != null) {
                view.setVisibility(visible);
            }
            return this;
        }
    }

    /**
     * 消息处理器
     * 用于发送和处理延时消息
     */
    static class EventHandler extends Handler {
        /**
         * The weak reference lets the view be collected even while delayed messages are still
         * queued.
         */
        private WeakReference<XVideoView> mParentRef;

        public EventHandler(XVideoView playView, Looper looper) {
            super(looper);
            mParentRef = new WeakReference<>(playView);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_HIDE_VIEW:
                    // 延时隐藏某个控件
                    if (mParentRef.get() != null) {
                        // arg1 carries the resource id chosen by hideViewDelayed.
                        mParentRef.get().setViewVisibility(msg.arg1, false);
                    }
                    break;
                case EVENT_UPDATE_PROGRESS:
                    // 更新进度条
                    if (mParentRef.get() != null && !mParentRef.get().mIsDragging) {
                        mParentRef.get().updatePlayProgress();
                    }
                    sendEmptyMessageDelayed(EVENT_UPDATE_PROGRESS, 100);
                    break;
                default:
                    break;
            }
        }
    }

    private void hideViewDelayed(int tagId, long delayMillis) {
        // Only ids with a tag from getViewTagById can be hidden this way; the tag lets
        // cancelHideView drop the pending hide of that one view.
        String viewTag = getViewTagById(tagId);
        if (viewTag == null) {
            return;
        }
        Message msg = mEventHandler.obtainMessage(EVENT_HIDE_VIEW,
                tagId, 0, viewTag);
        mEventHandler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Any other id gives null, which turns hide and cancel calls into no-ops.
     */
    private String getViewTagById(int resId) {
        String tag = null;
        if (resId == R.id.view_player_ctrl) {
            tag = VIEW_TAG_CTRL;
        } else if (resId == R.id.video_ctrl_display_brightness) {
            tag = VIEW_TAG_BRIGHTNESS;
        } else if (resId == R.id.video_ctrl_display_seek) {
            tag = VIEW_TAG_SEEK;
        } else if (resId == R.id.video_ctrl_display_volume) {
            tag = VIEW_TAG_VOLUME;
        }
        return tag;
    }

    private void cancelHideView(int tagId) {
        String viewTag = getViewTagById(tagId);
        if (viewTag == null) {
            return;
        }
        // Removes only hide messages whose obj is this tag, leaving other views' timers and the
        // progress loop alone.
        mEventHandler.removeMessages(EVENT_HIDE_VIEW, viewTag);
    }

    private void onBrightnessChanged(float percent) {
        // The base brightness is read once per gesture; a window with no override reports a
        // negative value, which maps to 0.5, and small positive values are raised to 0.01.
        if (mCurrnetBrightness < 0) {
            mCurrnetBrightness = mRef.getWindow().getAttributes().screenBrightness;
            if (mCurrnetBrightness <= 0.00f) {
                mCurrnetBrightness = 0.50f;
            } else if (mCurrnetBrightness < 0.01f) {
                mCurrnetBrightness = 0.01f;
            }
        }
        WindowManager.LayoutParams lpa = mRef.getWindow().getAttributes();
        // percent is the total drag since touch-down, not a per-event step, so it is added to the
        // fixed base; e.g. base 0.5 and a drag up by a quarter of the view height give 0.75, shown
        // as "75%". The result is clamped to 0.01..1.0.
        lpa.screenBrightness = mCurrnetBrightness + percent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }

        // Only one of the three overlays shows at a time, and its pending hide is cancelled so it
        // stays up during the drag.
        setViewVisibility(R.id.video_ctrl_display_seek, false);
        setViewVisibility(R.id.video_ctrl_display_volume, false);

        cancelHideView(R.id.video_ctrl_display_brightness);
        setViewVisibility(R.id.video_ctrl_display_brightness, true);
        viewQuery.id(R.id.video_ctrl_brightness_tv).text((int) (lpa.screenBrightness * 100) + "%");
        mRef.getWindow().setAttributes(lpa);
    }

    private void onSeek(float percent) {
        // Works in whole seconds: the step is the drag fraction times the remaining time capped at
        // 100 s. Example: at 30 s of 200 s the remaining 170 is capped to 100, so a drag of a
        // quarter width gives +25 s and target 55 s; at 180 s the cap is 20, so the same drag
        // gives +5 s.
        long currentSeek = getCurrentPosition() / 1000;
        long totalTime = getDuration() / 1000;
        long position = (long) (Math.min(100l, totalTime - currentSeek) * percent);
        mNewPosition = position + currentSeek;

        // The target is clamped to 0..total; when clamped at 0 the step is also set to 0, so the
        // overlay is left as it was.
        if (mNewPosition > totalTime) {
            mNewPosition = totalTime;
        } else if (mNewPosition < 0) {
            mNewPosition = 0;
            position = -0;
        }

        // A zero step shows no overlay; the seek itself waits for endGesture.
        if (position != 0) {
            setViewVisibility(R.id.video_ctrl_display_brightness, false);
            setViewVisibility(R.id.video_ctrl_display_volume, false);
            cancelHideView(R.id.video_ctrl_display_seek);
            setViewVisibility(R.id.video_ctrl_display_seek, true);
            viewQuery.id(R.id.app_video_fastForward).text((position > 0 ? "+" : "") + position + "s");
            viewQuery.id(R.id.video_ctrl_fastForward_target).text(formatTime(mNewPosition * 1000) + "/");
            viewQuery.id(R.id.video_ctrl_fastForward_all).text(formatTime(totalTime * 1000));
        }
    }

    private void onVolumeChanged(float percent) {
        // The base volume is read once per gesture and reset to -1 by endGesture.
        if (mCurrnetVolume == -1) {
            mCurrnetVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mCurrnetVolume < 0) {
                mCurrnetVolume = 0;
            }
        }

        // Example: max 15, base 5, a drag up by 30% of the height gives 4.5, truncated to 4, so
        // index 9, shown as 60%; the index is clamped to 0..max and set with no flags, so no
        // system volume panel appears.
        int index = (int) (percent * mMaxVolume) + mCurrnetVolume;
        if (index > mMaxVolume) {
            index = mMaxVolume;
        } else if (index < 0) {
            index = 0;
        }

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        int volumePercent = (int) (index * 1.0 / mMaxVolume * 100);
        String volumeText = volumePercent + "%";
        // At 0% the text reads "off" and the muted icon is used.
        if (volumePercent == 0) {
            volumeText = "off";
        }

        setViewVisibility(R.id.video_ctrl_display_seek, false);
        setViewVisibility(R.id.video_ctrl_display_brightness, false);
        cancelHideView(R.id.video_ctrl_display_volume);
        setViewVisibility(R.id.video_ctrl_display_volume, true);

        viewQuery.id(R.id.video_ctrl_volume_icon).image(volumePercent == 0 ? R.drawable.ic_volume_off : R.drawable.ic_volume_up);
        viewQuery.id(R.id.video_ctrl_volume_tv).text(volumeText);
    }

    private void endGesture() {
        // Runs on every finger lift; only the overlay of the current mode is hidden after 300 ms,
        // and mGestureMode itself is reset in onDown.
        if (mGestureMode == GestureMode.BRIGHTNESS) {
            mCurrnetBrightness = -1f;
            hideViewDelayed(R.id.video_ctrl_display_brightness, 300);
        }
        if (mGestureMode == GestureMode.SEEK) {
            hideViewDelayed(R.id.video_ctrl_display_seek, 300);
            // The seek happens only once the finger is lifted, and only when a target was set (the
            // first scroll event only picks the mode), differs from the current second and the
            // duration is known. Live or unprepared media never reach the player, because seek()
            // also checks mHasPrepared and the drag flag.
            if (mNewPosition >= 0 && mNewPosition != getCurrentPosition() / 1000 && mMediaDuration > 0) {
                mSeekBar.setProgress((int) mNewPosition);
                seek(mNewPosition);
            }
            mNewPosition = -1;
        }
        if (mGestureMode == GestureMode.VOLUME) {
            mCurrnetVolume = -1;
            hideViewDelayed(R.id.video_ctrl_display_volume, 300);
        }
    }

    public class XPlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

        private int mTouchSlop;

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps toggle the control bar only after prepare and for non-live media; otherwise
            // false is returned.
            if (mHasPrepared && !mIsLive) {
                // Hiding cancels the pending timer; showing starts a new 3 s timer.
                if (isViewVisible(R.id.view_player_ctrl)) {
                    cancelHideView(R.id.view_player_ctrl);
                    setViewVisibility(R.id.view_player_ctrl, false);
                } else {
                    setViewVisibility(R.id.view_player_ctrl, true);
                    hideViewDelayed(R.id.view_player_ctrl, DEFAULT_DELAY_TIME);
                }
            } else {
                return false;
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Each touch starts with no mode, so the next scroll picks one.
            mGestureMode = GestureMode.NONE;
            // 返回true才能捕捉到ACTION_MOVE等
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Swipe gestures apply only in landscape.
            if (mPortrait) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            float oldX = e1.getX();
            float oldY = e1.getY();
            // Totals are measured from the touch-down point, while the first scroll's own deltas
            // pick the mode.
            float totalX = e2.getX() - oldX;
            float totalY = e2.getY() - oldY;

            if (mGestureMode == GestureMode.NONE) {
                // A mostly horizontal first move selects seek; a vertical one selects brightness
                // on the left half of mScreenWidth and volume on the right.
                if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                    // 调整进度
                    mGestureMode = GestureMode.SEEK;
                } else if (oldX < mScreenWidth * 0.5f) {
                    // 左侧改变亮度
                    mGestureMode = GestureMode.BRIGHTNESS;
                } else {
                    // 右侧改变声音
                    mGestureMode = GestureMode.VOLUME;
                }
            } else {
                if (mGestureMode == GestureMode.BRIGHTNESS) {
                    // Moving up makes totalY negative, so the sign flip turns an upward drag into
                    // a positive change scaled by the view height.
                    float percent = -totalY / getHeight();
                    onBrightnessChanged(percent);
                } else if (mGestureMode == GestureMode.SEEK) {
                    // Live media may enter seek mode, but the target never changes.
                    if (!mIsLive) {
                        float percent = totalX / getWidth();
                        onSeek(percent);
                    }
                } else if (mGestureMode == GestureMode.VOLUME) {
                    float percent = -totalY / getHeight();
                    onVolumeChanged(percent);
                }
            }
            // The scroll is consumed in landscape, even on the event that only picks the mode.
            return true;
        }
    }

}
