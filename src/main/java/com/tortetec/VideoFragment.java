/*
 * Shows a live preview from a camera reached over Wi-Fi and controls its video recording,
 * resolution, sound and second-source mode, mirroring the device's status, battery, card and
 * signal on screen. onAttach keeps the activity as context and listener, and onResume (page 1
 * only) builds the player and queues onResumeTask, which switches the device to movie mode, loads
 * its state and starts the preview. Device requests run in order on one worker thread, and view
 * changes are posted back to the UI thread. Both threads share flags such as isPause, isRecording
 * and isPorat; MyHandler turns device events into the same calls, and onPause releases the player.
 */
package com.tortetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelveren.xplayer.IXMediaPlayer;
import com.pelveren.xplayer.XLiveVideoView;
import com.tortetec.Bean.VideoInfoBean;
import com.tortetec.Lenovo.R;
import com.tortetec.base.BaseFragment;
import com.tortetec.util.CountdownUtils;
import com.tortetec.util.MyNVTIK;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.xiaweizi.marquee.MarqueeTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoFragment extends BaseFragment {
    public String TAG = "VideoFragment";
    private WifiManager wManager;
    private ToastComon mToastComon;
    private WifiInfo wifiInfo;
    private ImageView wifiImageView, image_record, image_record_land;
    /**
     * Latest signal strength in dBm, written only by wifiRecevier and read straight away to pick
     * the signal icon.
     */
    private int rssi;
    /**
     * deviceStatusMap keeps the latest reply of NVTKitModel.qryDeviceStatus; it is also published
     * as MyApp.StatusMap and read again inside runnables posted to the UI thread.
     */
    private Map<String, String> sensorchangedMap, deviceStatusMap;
    private TextView resTextView,
            maxRecordTimeTextView;
    private Chronometer chronometer, chronometer_land;
    private IntentFilter wifiIntentFilter;
    /**
     * cyclicRecord is the loop-recording position taken from status key "2003" and used to index
     * ProfileItem.list_cyclic_rec; statusIndex is the position of doubleStatus in
     * ProfileItem.list_double_index while the second-source button works out the next entry.
     */
    private int cyclicRecord, statusIndex;
    private ImageView ivOpenSong, iv_change_double;
    private ImageView imageView_battery, ivCard;
    /**
     * ivRecordImageView is shown only while recording and is used as a still-capture button, while
     * button_record and button_recordLand are the portrait and landscape start/stop buttons, only
     * one of which is visible at a time.
     */
    private Button button_record, button_recordLand, ivRecordImageView;
    private RelativeLayout movie_topPanel;
    /**
     * Every device request in this class is queued here, so requests run one at a time in the
     * order they were posted; it is shut down in onDestroy, after which further execute calls are
     * rejected by the executor.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();
    /**
     * max_rec_time and maxTime hold the raw remaining-seconds strings from qryMaxRecSec,
     * ack_battery and sdCard the raw battery and card replies, and doubleStatus the current
     * second-source value reported under status key "3028".
     */
    private String time, max_rec_time, maxTime, CyclicTime, ack_battery, sdCard, doubleStatus;
    private VideoInfoBean videoInfoBean = new VideoInfoBean();
    private List<VideoInfoBean> videoInfoBeanList = new ArrayList<>();
    /**
     * secIndexList and secList are built together by getVideoRec, so entry i of secList is the
     * label and entry i of secIndexList the device index for the same resolution.
     */
    private List<String> secIndexList = new ArrayList<>();
    private List<String> secList = new ArrayList<>();
    /**
     * Created in onResume and set back to null in onPause, so every use checks for null first;
     * rushView and takeVideo rely on that check.
     */
    private XLiveVideoView mPlayer = null;
    private AlertDialog resolutionDialog;
    /**
     * Click timestamps for debouncing: videoSizeTime guards the resolution dialog (3000 ms),
     * lastTimeMillis the still capture (2500 ms), lastTimeMillis2 the record button (1500 ms) and
     * lastTimeMillis3 the second-source button (1500 ms).
     */
    private long videoSizeTime = 0, lastTimeMillis = 0, lastTimeMillis2 = 0, lastTimeMillis3 = 0;
    private MarqueeTextView marquee;
    /**
     * isPause is true from onPause until the next onResume and makes the query methods skip their
     * requests; isPorat picks portrait or landscape controls; showPorat tells whether the
     * landscape overlay is shown; hasDouble tells whether the device reported a second-source
     * value.
     */
    private boolean isPause = false, isOpen = false, isPorat = true, hasSDCard, hasDouble = false, isRecording = false, showPorat = true;

    private View view;
    private RelativeLayout mVideoViewContainer;
    private CountdownUtils countdownUtils;

    /**
     * With this constructor context stays null until onAttach assigns the activity, so context
     * must not be used before attachment.
     */
    public VideoFragment() {
    }

    private Context context;

    /**
     * onAttach later replaces this context with the attaching activity, so the value passed here
     * only matters before attachment.
     */
    public VideoFragment(Context context) {
        this.context = context;
    }

    /**
     * Called for card-removed, card-error, card-full and slow-card events. The loading view shown
     * first is hidden by the player's prepared or error callback once rushView has restarted the
     * preview, or here if an exception is thrown.
     */
    private void notifyPauseVideo() {
        showLoad(true);
        try {
            // Only an ongoing recording needs its local state reset: the countdown stops, the
            // listener learns recording ended and setRecTime redraws the stopped controls.
            if (isRecording) {
                countdownUtils.stopRun();
                isRecording = false;
                if (mListener != null) {
                    mListener.onFragmentInteraction(new Interaction(Interaction.TYPE_IS_RUNNING, false));
                }
                setRecTime();
            }
            rushView(true);
        } catch (Exception e) {
            showLoad(false);
            Log.e(TAG, "notifyPauseVideo异常" + e.toString());
        }
    }

    /**
     * Runs on the worker thread from onResumeTask. The preview URLs come first because
     * onResumeTask hands Util.movie_url to the player next, and the resolution lists are rebuilt
     * before qryDeviceStatus because its "2002" value is matched against MyApp.movieIndexList. The
     * result is true on every path, so it carries no failure signal.
     */
    public boolean getDeviceStatus() {
        try {
            getRec(1);
            getVideoRec();
            setMovieDate();
            qryDeviceStatus();
            qryBatteryStatus();
            qryCardStatus();
            qryMaxRecSec();
            setRecTime();
        } catch (Exception e) {
            Log.e(TAG, "getDeviceStatus异常" + e.toString());
            e.printStackTrace();
        }
        return true;
    }

    private int reconCounter = 0;

    /**
     * 获取预览URL，失败时最多重试3次
     */
    private void getRec(int count) {
        // Called with 1, so attempts run with count 1, 2 and 3; a call with 4 returns at once and
        // the URLs keep their earlier values.
        if (count > 3) {
            return;
        }
        try {

            // A reply missing either link key makes toString throw, which lands in the catch below
            // and triggers the next attempt.
            Map model = MyNVTIK.get_liveView_FMT();
            if (model != null) {
                Util.movie_url = model.get("MovieLiveViewLink").toString();// 取得video
                Util.photo_url = model.get("PhotoLiveViewLink").toString();
                Log.e(TAG, "Util.movie_url:" + Util.movie_url + ",Util.photo_url:" + Util.photo_url);
            } else {
                // A null reply does not retry: MyNVTIK.cmd9994() is sent once instead and
                // Util.movie_url and Util.photo_url stay as they were.
                MyNVTIK.cmd9994();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "2019异常:" + e.toString());
            // The 100 ms pause runs on the calling thread, which is the worker thread when reached
            // from onResumeTask.
            SystemClock.sleep(100);
            getRec(count + 1);
        }
    }



    /**
     * Rebuilds the shared parallel lists MyApp.movieList (labels) and MyApp.movieIndexList (device
     * indexes); the resolution dialog, setRelotionMax and the "2002" status matching all depend on
     * label i belonging to index i.
     */
    private void getVideoRec() {
        try {
            videoInfoBeanList.clear();
            secList.clear();
            secIndexList.clear();
            MyApp.movieList.clear();
            MyApp.movieIndexList.clear();
            // If parse returns null, the size call throws and is caught, leaving both shared lists
            // empty after the clears above.
            videoInfoBeanList = ParseXMLSAX.getInstance().parse();
            if (videoInfoBeanList.size() != 0) {
                Log.e(TAG, "数据----" + videoInfoBeanList.toString() + videoInfoBeanList.size());
                for (int i = 0; i < videoInfoBeanList.size(); i++) {
                    videoInfoBean = videoInfoBeanList.get(i);
                    String index = videoInfoBean.getIndex();
                    String size = videoInfoBean.getSize();
                    String frame = videoInfoBean.getFrameRate();
                    // For example a bean with index "1", size "1280*720" and frame rate "30" adds
                    // the label "1280*720 30P" and the index "1" at the same position.
                    secList.add(size + " " + frame + "P");
                    secIndexList.add(index);
                }
                if (MyApp.movieList.size() == 0) {
                    MyApp.movieList.addAll(secList);
                }
                if (MyApp.movieIndexList.size() == 0) {
                    MyApp.movieIndexList.addAll(secIndexList);
                }
            } else {
                // An empty parse result falls back to four fixed labels paired in order with the
                // indexes "0" to "3".
                MyApp.movieList.add("1920*1080 30P");
                MyApp.movieList.add("1280*720 30P");
                MyApp.movieList.add("848*480 30P");
                MyApp.movieList.add("640*480 30P");
                MyApp.movieIndexList.add("0");
                MyApp.movieIndexList.add("1");
                MyApp.movieIndexList.add("2");
                MyApp.movieIndexList.add("3");
            }
            Log.e(TAG, "引导视频分辨率" + MyApp.movieList.toString() + "  " + MyApp.movieIndexList.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getVideoRec异常" + e.toString());
        }
    }

    /**
     * Changes only clickability of both record buttons, not their visibility, so a hidden button
     * stays hidden either way.
     */
    public void canTakeVideo(boolean canTake) {
        if (canTake) {
            button_record.setClickable(true);
            button_recordLand.setClickable(true);
        } else {
            button_record.setClickable(false);
            button_recordLand.setClickable(false);
        }
    }

    /**
     * Inflates the layout and registers the Wi-Fi receiver against the activity; onDestroy
     * unregisters it from the same activity, so the two must stay paired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_photo, container, false);
        mToastComon = ToastComon.createToastConfig();
        countdownUtils = new CountdownUtils();
        // 注册监听wifi状态广播
        IntentFilter wifiIntentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The filter passed here is the local NETWORK_STATE_CHANGED one; the wifiIntentFilter
        // field set in initViews is a separate object.
        getActivity().registerReceiver(wifiRecevier, wifiIntentFilter);
        initViews(view);
        setClick();
        return view;
    }

    private void initViews(View view) {
        wifiImageView = view.findViewById(R.id.wifi);
        image_record = view.findViewById(R.id.image_onRecord);
        image_record_land = view.findViewById(R.id.image_onRecord_land);
        resTextView = view.findViewById(R.id.textView_top_resolution);
        maxRecordTimeTextView = view.findViewById(R.id.textView_top_max_record_time);
        imageView_battery = view.findViewById(R.id.imageView_battery);
        wifiIntentFilter = new IntentFilter();
        wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        ivOpenSong = view.findViewById(R.id.open_song);
        iv_change_double = view.findViewById(R.id.iv_change_double);
        movie_topPanel = view.findViewById(R.id.layout_top);
        button_record = view.findViewById(R.id.button_record);
        button_recordLand = view.findViewById(R.id.button_record_land);
        chronometer = view.findViewById(R.id.timer);
        // Each chronometer gets its own listener instance, but both instances run the same
        // loop-recording checks and work on the chronometer of the current orientation.
        chronometer.setOnChronometerTickListener(new OnChronometerTickListenerImpl());
        chronometer_land = view.findViewById(R.id.timer_land);
        chronometer_land.setOnChronometerTickListener(new OnChronometerTickListenerImpl());
        ivRecordImageView = view.findViewById(R.id.iv_recording_photo);
        ivCard = view.findViewById(R.id.sdcard);
        mVideoViewContainer = view.findViewById(R.id.videoview_container);
    }

    private void setClick() {
        // Tapping the preview only acts in landscape, where it toggles the overlay controls;
        // showPorat remembers which state is showing.
        mVideoViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPorat) {
                    if (showPorat) {
                        showPorat = false;
                        button_record.setVisibility(View.INVISIBLE);
                        button_recordLand.setVisibility(View.INVISIBLE);
                        movie_topPanel.setVisibility(View.INVISIBLE);
                        ivOpenSong.setVisibility(View.INVISIBLE);
                        if (isRecording) {
                            ivRecordImageView.setVisibility(View.GONE);
                        }
                        if (hasDouble) {
                            iv_change_double.setVisibility(View.GONE);
                        }
                    } else {
                        showPorat = true;
                        // button_record stays hidden in both branches because the portrait button
                        // is never shown in landscape; only the landscape button, top panel and
                        // sound icon come back.
                        button_record.setVisibility(View.INVISIBLE);
                        button_recordLand.setVisibility(View.VISIBLE);
                        movie_topPanel.setVisibility(View.VISIBLE);
                        ivOpenSong.setVisibility(View.VISIBLE);
                        if (isRecording) {
                            ivRecordImageView.setVisibility(View.VISIBLE);
                        }
                        if (hasDouble) {
                            iv_change_double.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        });
        // Sound toggle: the request runs on the worker, then the icon and the listener (type 2,
        // "0" or "1") are updated on the UI thread.
        ivOpenSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The par value sent depends on isOpen before the tap: open sends par=0 and shows
                // close_song, closed sends par=1 and shows open_song.
                single.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (isOpen) {
                            NVTKitModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2007&par=0");
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ivOpenSong.setImageResource(R.mipmap.close_song);
                                    mListener.onFragmentInteraction(new Interaction(2, "0"));
                                }
                            });
                            // isOpen flips once the request returns, whatever the device answered,
                            // so the next tap sends the other value.
                            isOpen = false;
                        } else {
                            NVTKitModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2007&par=1");
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ivOpenSong.setImageResource(R.mipmap.open_song);
                                    mListener.onFragmentInteraction(new Interaction(2, "1"));
                                }
                            });
                            isOpen = true;
                        }
                    }
                });
            }
        });

        // The resolution dialog opens only while not recording; setVideoReslution checks
        // isRecording again and adds its own 3000 ms debounce.
        movie_topPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRecording) {
                    setVideoReslution();
                } else {
                    mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_stop_record);
                }

            }
        });

        // Visible only after the device reported a "3028" value, which also sets doubleStatus used
        // below.
        iv_change_double.setOnClickListener(new View.OnClickListener() {
            /**
             * 切换到双录列表中的下一个状态（cmd 3028）
             */
            @Override
            public void onClick(View v) {
                long currentTimeMillis = System.currentTimeMillis();
                // Taps closer than 1500 ms apart are refused with a toast, e.g. taps at 0 ms and
                // 1000 ms show the quick-operation message for the second one.
                if ((currentTimeMillis - lastTimeMillis3) > 1500) {
                    lastTimeMillis3 = currentTimeMillis;
                    try {
                        showLoad(true);
                        single.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The loop keeps the last entry whose text contains doubleStatus.
                                // If that entry is the last one, statusIndex becomes -1 so
                                // statusIndex + 1 wraps to 0. Example: list "0","1","2" with
                                // doubleStatus "2" sends entry "0"; with doubleStatus "0" it sends
                                // "1".
                                if (ProfileItem.list_double_index.size() != 0) {
                                    for (int i = 0; i < ProfileItem.list_double_index.size(); i++) {
                                        if (ProfileItem.list_double_index.get(i).contains(doubleStatus)) {
                                            statusIndex = i;
                                            if (statusIndex == (ProfileItem.list_double_index.size() - 1)) {
                                                statusIndex = -1;
                                            }
                                        }
                                    }
                                    // The chosen entry is parsed with Integer.valueOf, so entries
                                    // are expected to be numeric strings.
                                    NVTKitModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3028&par=" + Integer.valueOf(ProfileItem.list_double_index.get(statusIndex + 1)));
                                    // The 500 ms pause gives the device time to switch before
                                    // doubleStatus advances and the preview is rebuilt.
                                    SystemClock.sleep(500);
                                    doubleStatus = ProfileItem.list_double_index.get(statusIndex + 1);
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The listener gets type 2 with the new position plus
                                            // "A", e.g. "0A" after wrapping; rushView then clears
                                            // the loading view through the player callbacks.
                                            mListener.onFragmentInteraction(new Interaction(2, (statusIndex + 1) + "A"));
                                            rushView(true);
                                        }
                                    });
                                } else {
                                    showLoad(false);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        showLoad(false);
                        Log.e(TAG, "双录点击异常" + e.toString());
                    }
                } else {
                    mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.qucik_opera);
                }
            }
        });
        // Still capture while recording: taps within 2500 ms of the last accepted one are ignored
        // without any toast.
        ivRecordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTimeMillis = System.currentTimeMillis();
                if ((currentTimeMillis - lastTimeMillis) > 2500) {
                    lastTimeMillis = currentTimeMillis;
                    showLoad(true);
                    single.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String result = NVTKitModel.movie_rec_trigger_rawenc();
                                // Only the exact reply "success" shows the capture toast; any
                                // other reply just hides the loading view.
                                if ("success".equals(result)) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_cut_photo);
                                        }
                                    });

                                }
                                showLoad(false);
                            } catch (Exception e) {
                                showLoad(false);
                                e.printStackTrace();
                                Log.e(TAG, "抓拍点击异常" + e.toString());
                            }
                        }
                    });

                }
            }
        });

        // Both record buttons go through takeVideo, so they share its 1500 ms debounce and card
        // check.
        button_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeVideo();
            }
        });

        button_recordLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeVideo();
            }
        });
    }

    /**
     * 获取循环时间
     */
    public String getCyclicTime() {
        // cyclicRecord comes from status key "2003"; a value outside ProfileItem.list_cyclic_rec
        // makes get throw IndexOutOfBoundsException.
        return ProfileItem.list_cyclic_rec.get(cyclicRecord);
    }

    /**
     * Syncs the visible chronometer with the device's elapsed recording time: qryRecTime runs on
     * the worker and the clock is updated on the UI thread for the current orientation.
     */
    public void btnRecClick() {
        try {
            // Skipped while paused, so no device request is queued between onPause and onResume.
            if (!isPause) {
                single.execute(new Runnable() {
                    @Override
                    public void run() {
                        final String time = NVTKitModel.qryRecTime();
                        Log.e(TAG, "2016:" + time);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // isPorat is read when the UI runnable runs, so an orientation
                                // change in between updates the clock of the new orientation.
                                Chronometer chronometerTemp = chronometer;
                                if (!isPorat) {
                                    chronometerTemp = chronometer_land;
                                }
                                // An empty reply keeps the current base and only restarts the
                                // clock, so a clock that was reset keeps counting from that reset.
                                if (TextUtils.isEmpty(time)) {
                                    chronometerTemp.setFormat("0"
                                            + String.valueOf((int) ((SystemClock.elapsedRealtime() - chronometerTemp.getBase()) / 1000 / 60 / 60)) + ":%s");
                                    chronometerTemp.start();
                                } else {
                                    // A reply in seconds moves the base back by that many; e.g.
                                    // "125" sets base to now minus 125000 ms, the hour prefix is 0
                                    // and the format "00:%s" shows 00:02:05.
                                    chronometerTemp.setBase(SystemClock.elapsedRealtime() - Integer.valueOf(time) * 1000);
                                    chronometerTemp.setFormat("0" + String.valueOf((int)
                                            ((SystemClock.elapsedRealtime() - chronometerTemp.getBase()) / 1000 / 60 / 60)) + ":%s");
                                    chronometerTemp.start();
                                }
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "拍照异常" + e.toString());
        }
    }

    /**
     * Runs on the handler's thread for device event "27" and restarts the clock of the current
     * orientation from zero.
     */
    public void btnClick() {
        // 开始录像计时
        Chronometer chronometerTemp = chronometer;
        if (!isPorat) {
            chronometerTemp = chronometer_land;
        }
        // Because the base was just set to now, the computed prefix is 0 and the format becomes
        // "00:%s", so the clock shows 00:00:00 right after the reset.
        chronometerTemp.setBase(SystemClock.elapsedRealtime());
        chronometerTemp.setFormat("0"
                + String.valueOf((int) ((SystemClock.elapsedRealtime() - chronometerTemp.getBase()) / 1000 / 60)) + ":%s");
        chronometerTemp.start();
    }

    /**
     * Hides and stops both clocks and record dots; stop does not change the base, so a later
     * setBase decides where counting resumes.
     */
    public void showStopUI() {
        /* 当停止录像是计时停止*/
        try {
            chronometer.setVisibility(View.INVISIBLE);
            image_record.setVisibility(View.INVISIBLE);
            chronometer_land.setVisibility(View.INVISIBLE);
            image_record_land.setVisibility(View.INVISIBLE);
            chronometer.stop();
            chronometer_land.stop();
        } catch (Exception e) {
            Log.e(TAG, "showStopUI异常" + e.toString());
        }
    }

    /**
     * Works only when MyApp.page is 1; the loading view shown here is hidden by onResumeTask or by
     * the player callbacks.
     */
    @Override
    public void onResume() {
        super.onResume();
        // After an app restart the UI thread waits 300 ms once before talking to the device, and
        // the flag is cleared so later resumes skip the wait.
        if (MyApp.isReStart) {
            SystemClock.sleep(300);
            MyApp.isReStart = false;
        }
        Log.e(TAG, "videoFragment onResume,  MyApp.page:" + MyApp.page);
        if (MyApp.page == 1) {
            showLoad(true);
            // An orientation other than portrait or landscape leaves isPorat at its previous
            // value.
            if (this.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) { //竖屏
                isPorat = true;
            } else if (this.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {  //横屏
                isPorat = false;
            }
            Log.e(TAG, "竖屏:" + isPorat);
            MobclickAgent.onPageStart("VideoFragment"); // 统计页面
            NVTKitModel.setAskMenuItemBeforePlay(false);
            // From here device events reach MyHandler; onPause removes this listener again.
            NVTKitModel.setWifiEventListener(eventHandler);
            // Cleared before onResumeTask so the query methods, which skip while isPause is true,
            // run during this resume.
            isPause = false;

            // onPause releases and nulls the player, so every resume after a pause builds a fresh
            // one and re-adds it to the container.
            if (mPlayer == null) {
                mPlayer = new XLiveVideoView(getActivity());
                mPlayer.setOnPreparedListener(onPlayerPreparedListener);
                mPlayer.setOnErrorListener(onPlayerErrorListener);
                mPlayer.setStartOnPrepared(true);
                mVideoViewContainer.addView(mPlayer);
                RelativeLayout.LayoutParams playerLayoutParams = (RelativeLayout.LayoutParams) mPlayer.getLayoutParams();
                playerLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                // The height starts at 0 and the player is centred vertically;
                // checkScreenOrientation is called right after adding it.
                playerLayoutParams.height = 0;
                playerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                mPlayer.setLayoutParams(playerLayoutParams);
                checkScreenOrientation();
            }
            // Mode switch, status loading and preview start all happen in onResumeTask on the
            // worker thread.
            onResumeTask();
        }
    }

    /**
     * Posts to the UI thread, so worker-thread callers can use it. With isReset the player is
     * rebuilt for Util.movie_url and its listeners set again; prepare then loads the stream, and
     * onPlayerPreparedListener or onPlayerErrorListener hides the loading view.
     */
    public void rushView(final boolean isReset) {
        if (getActivity() == null) {
            return;
        }
        // Returns early when the fragment is detached, and the posted runnable returns when the
        // player was released in the meantime.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPlayer == null) {
                    return;
                }
                // recreatePlayer builds a new player inside the view, so the prepared and error
                // listeners are attached again after it.
                if (isReset) {
                    mPlayer.recreatePlayer(Util.movie_url, true);
                    mPlayer.setOnPreparedListener(onPlayerPreparedListener);
                    mPlayer.setOnErrorListener(onPlayerErrorListener);
                }
                Log.e(TAG, "Util.movie_url = " + Util.movie_url);
                mPlayer.prepare();
            }
        });
    }

    /**
     * Reloads device state while on page 1: optional resolution lists, status, controls and max
     * time run on the worker thread in that order.
     */
    public void rushVideoFragment(final boolean isRushGetRec) {
        if (MyApp.page == 1) {
            single.execute(new Runnable() {
                @Override
                public void run() {
                    if(isRushGetRec) {
                        getVideoRec();
                    }
                    qryDeviceStatus();
                    setRecTime();
                    qryMaxRecSec();
                }
            });
            // The preview restart is posted at once from the caller's thread and does not wait for
            // the queued queries.
            rushView(true);
            Log.e(TAG, "videoFragment onResume");
        }
    }

    /**
     * Runs on the worker thread. It sets resolution number "which" (an index into movieIndexList),
     * then reads the new max record time. A null answer to either hides the loading view and
     * restarts the paused preview, leaving the labels as they were.
     */
    public void setRelotionMax(final int which) {
        try {
            // which is a position in the dialog list, so MyApp.movieIndexList.get(which) gives the
            // device index that belongs to the chosen label.
            String setSize = NVTKitModel.setMovieRecordSize(MyApp.movieIndexList.get(which));
            Log.e(TAG, "设置:" + setSize);
            // The max time is read only after the size change was accepted, because the remaining
            // time depends on the new resolution.
            if (setSize != null) {
                final String max_rec_time = NVTKitModel.qryMaxRecSec();
                if (max_rec_time != null) {
                    movie_topPanel.setClickable(true);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (MyApp.movieList != null) {
                                // The label comes from the same position in MyApp.movieList, kept
                                // in step with movieIndexList by getVideoRec.
                                resTextView.setText(MyApp.movieList.get(which));
                            }
                            if (max_rec_time != null) {
                                // Negative seconds are clamped to 0 and shown as 00:00:00.
                                int maxRecTime = Integer.valueOf(max_rec_time);
                                if (maxRecTime < 0) {
                                    maxRecTime = 0;
                                }
                                // Worked example: 3725 seconds gives 3725/3600 = 1 hour,
                                // (3725/60)%60 = 2 minutes and 3725%60 = 5 seconds, shown as
                                // 01:02:05; 100 hours or more gives three hour digits.
                                String hour = String.format("%02d", maxRecTime / 3600);
                                String min = String.format("%02d", (maxRecTime / 60) % 60);
                                String second = String.format("%02d", maxRecTime % 60);
                                String maxNum = hour + ":" + min + ":" + second;
                                maxRecordTimeTextView.setText(maxNum);

                            }
                            // Restarts the preview paused in the dialog handler; the loading view
                            // is hidden by the player callbacks.
                            rushView(true);
                        }
                    });
                } else {
                    // Both failure branches still restart the preview so it does not stay paused
                    // after a refused change.
                    showLoad(false);
                    rushView(true);
                }
            } else {
                showLoad(false);
                rushView(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showLoad(false);
            Log.e(TAG, "2009异常" + e.toString());
        }
    }

    /**
     * Opens the resolution picker only when not recording and when more than 3000 ms have passed
     * since the last opening; e.g. opening at 0 ms and again at 2000 ms shows the quick-operation
     * toast.
     */
    private void setVideoReslution() {

        if (!isRecording) {
            long currentTimeMillis = System.currentTimeMillis();
            if ((currentTimeMillis - videoSizeTime) > 3000) {
                videoSizeTime = currentTimeMillis;
                try {
                    // The adapter shows MyApp.movieList as it is at this moment, so the list must
                    // have been loaded by getVideoRec first.
                    final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.simple, MyApp.movieList);
                    View title = LayoutInflater.from(getActivity()).inflate(R.layout.custom_title, null);
                    TextView textView = title.findViewById(R.id.custom_title);
                    textView.setText(R.string.set_reslution);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCustomTitle(title).setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            final int which) {
                            // Recording is checked again because it can start while the dialog is
                            // open, e.g. through a device event.
                            if (isRecording) {
                                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_stop_record);
                            } else {
                                showLoad(true);
                                // The preview is paused before the queued size change;
                                // setRelotionMax restarts it whether or not the change succeeds.
                                mPlayer.pause();
                                single.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        setRelotionMax(which);
                                    }
                                });
                                // With unique indexes the loop finds which itself, so the listener
                                // gets the label at the chosen position.
                                String selectIndex = MyApp.movieIndexList.get(which);
                                int selectPosition = 0;
                                for (int i = 0; i < MyApp.movieIndexList.size(); i++) {
                                    if (MyApp.movieIndexList.get(i).equals(selectIndex)) {
                                        selectPosition = i;
                                    }
                                }
                                // The listener hears the new label right away, before the device
                                // has confirmed the change on the worker thread.
                                mListener.onFragmentInteraction(new Interaction(Interaction.TYPE_RESULION, MyApp.movieList.get(selectPosition)));
                            }
                            dialog.dismiss();// 使dialog消失
                        }
                    });
                    // Kept so device event "8" can dismiss an open picker before the resolution
                    // lists are rebuilt.
                    resolutionDialog = builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "2002异常：" + e.toString());
                }
            } else {
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.qucik_opera);
            }
        } else {
            mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_stop_record);
        }

    }

    /**
     * isPorat is set before setRecTime so the redraw picks the landscape clock and button.
     */
    @Override
    public void onLandscapeOrientation() {
        super.onLandscapeOrientation();
        // Switching to landscape does not itself show the overlay; setRecTime shows the landscape
        // button, top panel and sound icon and sets showPorat.
        isPorat = false;
        setRecTime();
        if (mPlayer != null) {
            mPlayer.onLandscapeOrientation();
        }
    }

    /**
     * Portrait shows its button and top panel directly, because a landscape tap may have hidden
     * them.
     */
    @Override
    public void onPortraitOrientation() {
        super.onPortraitOrientation();
        isPorat = true;
        setRecTime();
        button_record.setVisibility(View.VISIBLE);
        movie_topPanel.setVisibility(View.VISIBLE);
        // The capture button and second-source icon come back only when their conditions hold,
        // matching what the landscape tap hid.
        if (isRecording) {
            ivRecordImageView.setVisibility(View.VISIBLE);
        }
        if (hasDouble) {
            iv_change_double.setVisibility(View.VISIBLE);
        }
        if (mPlayer != null) {
            mPlayer.onPortraitOrientation();
        }
    }

    /**
     * The first argument goes to the portrait set (chronometer, image_record, button_record) and
     * the second to the landscape set (chronometer_land, image_record_land, button_recordLand).
     */
    private void setVisible(int horizontal, int vertical) {
        chronometer.setVisibility(horizontal);
        image_record.setVisibility(horizontal);
        button_record.setVisibility(horizontal);
        chronometer_land.setVisibility(vertical);
        image_record_land.setVisibility(vertical);
        button_recordLand.setVisibility(vertical);
    }

    /**
     * Switches the device to movie mode and starts the preview on the worker thread; up to three
     * attempts are made with 200 ms between failures.
     */
    private void onResumeTask() {
        single.execute(new Runnable() {
            @Override
            public void run() {
                String modeChange = null;
                boolean isPlay = false;
                try {
                    // Examples: replies null, "success" switch on the second attempt; three
                    // non-null failures end the loop with no toast but hide the loading view;
                    // three null replies show the mode-change toast.
                    for (int i = 0; i < 3; i++) {
                        modeChange = NVTKitModel.changeMode(NVTKitModel.MODE_MOVIE);
                        Log.e(TAG, "3001:" + modeChange + ",isPause:" + isPause + ",i:" + i);
                        if (!"success".equals(modeChange)) {
                            SystemClock.sleep(200);
                        } else {
                            // A pause that arrived meanwhile skips status loading and playback,
                            // yet the loop still ends on this success.
                            if (!isPause) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        marquee = view.findViewById(R.id.marquee);
                                        marquee.startScroll();
                                        marquee.invalidate();
                                    }
                                });
                                getDeviceStatus();
                                // getDeviceStatus runs before setDataSource because it fills
                                // Util.movie_url through getRec.
                                NVTKitModel.setPlayMode(NVTKitModel.MODE_MOVIE);
                                if (mPlayer != null) {
                                    mPlayer.setDataSource(Util.movie_url);
                                    // rushView(false) only prepares the data source just set,
                                    // without rebuilding the player.
                                    rushView(false);
                                    isPlay = true;
                                }
                            }
                            break;
                        }
                    }
                    // Only a null last reply counts as a failed switch for the toast.
                    if (modeChange == null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.mode_change_fail);
                            }
                        });
                    }
                    // isPlay tells whether playback was started; if so the player callbacks hide
                    // the loading view, otherwise it is hidden here.
                    if (!isPlay) {
                        showLoad(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "onResumeTask异常" + e.toString());
                }
            }
        });
        // Logged right after queueing, so it shows isRecording from before the task runs.
        Log.e(TAG, "onResumeTask" + isRecording);
    }

    /**
     * Queues a max-time read and shows it as hh:mm:ss; the value is also kept in maxTime, which
     * onChronometerTick reads to restart the countdown.
     */
    public void rushMaxTime() {
        single.execute(new Runnable() {
            @Override
            public void run() {
                // A null reply leaves the label and maxTime's effect unchanged except that maxTime
                // itself becomes null.
                maxTime = NVTKitModel.qryMaxRecSec();
                if (maxTime != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A non-numeric reply throws here and is caught below, leaving the
                                // label unchanged.
                                int maxRecTime = Integer.valueOf(maxTime);
                                if (maxRecTime < 0) {
                                    maxRecTime = 0;
                                }
                                String hour = String.format("%02d", maxRecTime / 3600);
                                String min = String.format("%02d", (maxRecTime / 60) % 60);
                                String second = String.format("%02d", maxRecTime % 60);
                                String maxNum = hour + ":" + min + ":" + second;
                                maxRecordTimeTextView.setText(maxNum);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "rushMaxTime异常" + e.toString());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 查询并显示最大可录像时长
     */
    private void qryMaxRecSec() {
        // Runs on the calling thread, normally the worker; it is skipped entirely while paused.
        if (!isPause) {
            max_rec_time = NVTKitModel.qryMaxRecSec();
            Log.e(TAG, "2009:" + max_rec_time);
            // While recording, the countdown restarts from the new seconds value so it matches the
            // device.
            if (isRecording && max_rec_time != null) {
                countdownUtils.show(Long.parseLong(max_rec_time), maxRecordTimeTextView);
            }
            if (max_rec_time != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int maxRecTime = Integer.valueOf(max_rec_time);
                            if (maxRecTime < 0) {
                                maxRecTime = 0;
                            }
                            String hour = String.format("%02d", maxRecTime / 3600);
                            String min = String.format("%02d", (maxRecTime / 60) % 60);
                            String second = String.format("%02d", maxRecTime % 60);
                            String maxNum = hour + ":" + min + ":" + second;
                            maxRecordTimeTextView.setText(maxNum);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "qryMaxRecSec异常" + e.toString());
                        }
                    }
                });
            }
        }
    }

    //设置行车记录仪时间
    private void setMovieDate() {
        // The phone's date and time are sent only when not paused and when the "setDate"
        // preference "type" is "1", which is also the default when unset.
        if (!isPause) {
            if ("1".equals( getActivity().getSharedPreferences("setDate", Context.MODE_PRIVATE).getString("type", "1"))) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                // Calendar months start at 0, so 1 is added; e.g. the ninth month is sent as "9".
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);
                String result = NVTKitModel.setMovieDate(String.valueOf(year), String.valueOf(month), String.valueOf(day));
                Log.e(TAG, "3005 result=" + result);
                if (result != null) {
                    // The time goes only after the date reply was non-null. Fields are not
                    // zero-padded, so 9:05:07 is sent as "9:5:7".
                    String timeResult = NVTKitModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3006&str=" + String.valueOf(hour) + ":"
                            + String.valueOf(minute) + ":" + String.valueOf(second));
                    Log.e(TAG, "3006 result=" + timeResult);
                }
            }
        }
    }

    /**
     * 获取设备状态
     */
    public void qryDeviceStatus() {
        // Skipped while paused. The map is read inside runnables posted to the UI thread, so the
        // view changes happen after this method returns.
        if (!isPause) {
            // 3014
            deviceStatusMap = NVTKitModel.qryDeviceStatus();
            // A null reply leaves every flag and view as it was.
            if (deviceStatusMap != null) {
                Log.e(TAG, "3014:" + deviceStatusMap.toString());
                MyApp.StatusMap = deviceStatusMap;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // "2016" equal to "1" sets isRecording, any other value clears it, and an
                        // absent key leaves it alone; the listener is told in both set cases.
                        if (deviceStatusMap.get("2016") != null) {
                            if ("1".equals(deviceStatusMap.get("2016"))) {
                                isRecording = true;
                                if (mListener != null)
                                    mListener.onFragmentInteraction(new Interaction(Interaction.TYPE_IS_RUNNING, true));
                            } else {
                                isRecording = false;
                                if (mListener != null)
                                    mListener.onFragmentInteraction(new Interaction(Interaction.TYPE_IS_RUNNING, false));
                            }
                        }

                        // Each key gets its own posted runnable, so these run after the current
                        // one; other keys are ignored by the switch.
                        for (final String key : deviceStatusMap.keySet()) {
                            final String value = deviceStatusMap.get(key);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    switch (key) {
                                        // The label is found by matching the value against
                                        // MyApp.movieIndexList, so an unmatched value leaves the
                                        // old label.
                                        case "2002":
                                            Log.e(TAG, "2002:" + MyApp.movieIndexList.size() + value);
                                            for (int i = 0; i < MyApp.movieIndexList.size(); i++) {
                                                if (MyApp.movieIndexList.get(i).equals(value)) {
                                                    resTextView.setText(MyApp.movieList.get(i));
                                                }
                                            }
                                            break;
                                        // CyclicTime only changes when the index is inside
                                        // ProfileItem.list_cyclic_rec; a non-numeric value throws
                                        // in Integer.valueOf.
                                        case "2003":
                                            cyclicRecord = Integer.valueOf(value);
                                            if (cyclicRecord < ProfileItem.list_cyclic_rec.size()) {
                                                CyclicTime = ProfileItem.list_cyclic_rec.get(cyclicRecord);
                                            }
                                            Log.e(TAG, "循环录像：" + CyclicTime);
                                            break;
                                        // Values other than "0" or "1" leave the sound icon and
                                        // isOpen unchanged.
                                        case "2007":
                                            if ("0".equals(value)) {
                                                ivOpenSong.setImageResource(R.mipmap.close_song);
                                                isOpen = false;
                                            }
                                            if ("1".equals(value)) {
                                                ivOpenSong.setImageResource(R.mipmap.open_song);
                                                isOpen = true;
                                            }
                                            break;
                                        // An empty value leaves hasDouble and the icon as they
                                        // were; onPause resets them, so each resume relies on this
                                        // key again.
                                        case "3028":
                                            if (!TextUtils.isEmpty(value)) {
                                                hasDouble = true;
                                                iv_change_double.setVisibility(View.VISIBLE);
                                                doubleStatus = value;
                                                Log.e(TAG, "3028:" + doubleStatus);
                                            }
                                            break;
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取电池状态
     */
    private void qryBatteryStatus() {
        // Skipped while paused; the reply picks the battery icon and unknown values keep the
        // current icon.
        if (!isPause) {
            ack_battery = NVTKitModel.qryBatteryStatus();
            // 3019
            Log.e(TAG, "3019:" + ack_battery);
            if (ack_battery != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // "0" and "1" map to the same battery_75 icon; "2" to battery_half, "3" to
                        // battery_zero, "4" to battery_25 and "5" to battery_charging.
                        switch (ack_battery) {
                            case "0":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_75);
                                break;
                            case "1":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_75);
                                break;
                            case "2":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_half);
                                break;
                            case "3":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_zero);
                                break;
                            case "4":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_25);
                                break;
                            case "5":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_charging);
                                break;
                        }
                    }
                });

            }
        }
    }

    /**
     * 获取SD卡状态
     */
    private void qryCardStatus() {
        // Skipped while paused; the activity's hintDeviceCardStatus is called with the raw reply,
        // including null.
        if (!isPause) {
            sdCard = NVTKitModel.qryCardStatus();
            Log.e(TAG, "3024:" + sdCard);
            ((MainActivity) getActivity()).hintDeviceCardStatus(((MainActivity) getActivity()), sdCard);
            // "0" hides the card icon and clears hasSDCard; any other non-null reply shows it and
            // sets hasSDCard.
            if (sdCard != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (sdCard) {
                            case "0":
                                ivCard.setVisibility(View.GONE);
                                hasSDCard = false;
                                break;
                            default:
                                hasSDCard = true;
                                ivCard.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                });
            }
        }
    }

    //改变当前SD卡状态
    public void changeCradStatus() {
        // Only sets the flag; the card icon is not touched here.
        hasSDCard = true;
    }

    /**
     * 录像按钮点击：开始或停止录像
     */
    private void takeVideo() {
        // Presses less than 1500 ms after the last accepted one show the quick-operation toast
        // instead.
        long currentTimeMillis = System.currentTimeMillis();
        if ((currentTimeMillis - lastTimeMillis2) > 1500) {
            lastTimeMillis2 = currentTimeMillis;
            single.execute(new Runnable() {
                @Override
                public void run() {
                    // The card is queried on every press before anything else; the raw reply also
                    // goes to the activity's hintDeviceCardStatus.
                    sdCard = NVTKitModel.qryCardStatus();
                    Log.e(TAG, "3024:" + sdCard);
                    ((MainActivity) getActivity()).hintDeviceCardStatus(((MainActivity) getActivity()), sdCard);
                    // Only card replies "1" and "3028" continue; any other reply, null included,
                    // ends the task without a toast and without showing loading.
                    if (sdCard != null && ((sdCard.equals("1")) || (sdCard.equals("3028")))) {
                        showLoad(true);
                        // mPlayer is used here from the worker thread; it is null after onPause.
                        if (mPlayer != null) {
                            mPlayer.pause();
                        }
                        // The same button starts or stops depending on isRecording, which
                        // qryDeviceStatus and the device events keep in step with the device.
                        if (!isRecording) {
                            try {
                                // recordStart replies: "-7", "-11" and "-12" show the card-full
                                // toast, "0" starts local recording state, other non-empty replies
                                // and empty replies show the error toast.
                                String recordStart = MyNVTIK.recordStart();
                                if (!TextUtils.isEmpty(recordStart)) {
                                    if ("-7".equals(recordStart) || "-11".equals(recordStart) || "-12".equals(recordStart)) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_card_full);
                                            }
                                        });

                                    } else if ("0".equals(recordStart)) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The previous sound player is stopped and released
                                                // before a new one is made, so only one MediaPlayer
                                                // is held at a time.
                                                if (mediaPlayer != null) {
                                                    mediaPlayer.stop();
                                                    mediaPlayer.release();
                                                    mediaPlayer = null;
                                                }
                                                mediaPlayer = MediaPlayer.create(context, R.raw.recording);
                                                if (!mediaPlayer.isPlaying()) {
                                                    mediaPlayer.start();
                                                } else {
                                                    mediaPlayer.reset();
                                                }

                                                // oListener is called before isRecording is set
                                                // below, so it receives the value from before the
                                                // start.
                                                if (oListener != null) {
                                                    oListener.is(isRecording);
                                                }
                                                if (mListener != null) {
                                                    mListener.onFragmentInteraction(new Interaction(Interaction.TYPE_IS_RUNNING, true));
                                                }
                                                isRecording = true;
                                                // Both clocks are reset to now so either orientation
                                                // starts from 00:00; setRecTime then shows the right
                                                // one.
                                                chronometer.setBase(SystemClock.elapsedRealtime());
                                                chronometer_land.setBase(SystemClock.elapsedRealtime());
                                                setRecTime();
                                            }
                                        });
                                        // The countdown starts from the worker thread, possibly
                                        // before the posted UI block above has run.
                                        String max_rec_time = NVTKitModel.qryMaxRecSec();
                                        if (max_rec_time != null) {
                                            countdownUtils.show(Long.parseLong(max_rec_time), maxRecordTimeTextView);
                                        }

                                    } else {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.error_hint);
                                            }
                                        });
                                    }

                                } else {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.error_hint);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "recordStart异常" + e.toString());
                            }
                        } else {
                            stopVideo();
                        }
                        // Restarts the preview paused above for both start and stop; the player
                        // callbacks hide the loading view.
                        rushView(true);
                    }
                }
            });
        } else {
            mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.qucik_opera);
        }
    }

    //停止录像
    private void stopVideo() {
        try {
            // A null reply counts as a failed stop: an error toast is shown and isRecording stays
            // true.
            String recordStop = NVTKitModel.recordStop();
            // On success the countdown stops, the stop sound plays, isRecording clears and
            // setRecTime redraws the controls.
            if (null != recordStop) {
                countdownUtils.stopRun();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        mediaPlayer = MediaPlayer.create(context, R.raw.lltop);
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        } else {
                            mediaPlayer.reset();
                        }
                        isRecording = false;
                        if (mListener != null) {
                            mListener.onFragmentInteraction(new Interaction(Interaction.TYPE_IS_RUNNING, false));
                        }
                        Log.e(TAG, "这里调用10" + isRecording);
                        setRecTime();
                    }
                });
                // The remaining time is read again after stopping and shown in hh:mm:ss, formatted
                // as in setRelotionMax.
                final String max_rec_time = NVTKitModel.qryMaxRecSec();
                if (max_rec_time != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int maxRecTime = Integer.valueOf(max_rec_time);
                                if (maxRecTime < 0) {
                                    maxRecTime = 0;
                                }
                                String hour = String.format("%02d", maxRecTime / 3600);
                                String min = String.format("%02d", (maxRecTime / 60) % 60);
                                String second = String.format("%02d", maxRecTime % 60);
                                String maxNum = hour + ":" + min + ":" + second;
                                maxRecordTimeTextView.setText(maxNum);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.error_hint);
                    }
                });
                Log.e(TAG, "这里调用11 result为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "recordStop异常" + e.toString());
        }
    }

    /**
     * Posts the redraw of record controls to the UI thread, using isRecording and isPorat as they
     * are when it runs.
     */
    private void setRecTime() {
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "isRecording:" + isRecording);
                    // Stopped state: the capture button hides, both clocks stop, and only the
                    // start button of the current orientation is shown.
                    if (!isRecording) {
                        ivRecordImageView.setVisibility(View.INVISIBLE);
                        showStopUI();
                        if(isPorat){
                            button_record.setVisibility(View.VISIBLE);
                            button_recordLand.setVisibility(View.INVISIBLE);
                            button_record.setBackgroundResource(R.mipmap.record_start);
                        }else{
                            button_record.setVisibility(View.INVISIBLE);
                            button_recordLand.setVisibility(View.VISIBLE);
                            button_recordLand.setBackgroundResource(R.mipmap.record_start);
                        }
                    } else {
                        // Recording state: the clock, dot and button of the current orientation
                        // are shown and the other set is hidden.
                        if(isPorat){
                            setVisible(View.VISIBLE, View.GONE);
                        }else{
                            setVisible(View.GONE, View.VISIBLE);
                        }
                        // btnRecClick queues a device read that later corrects the clock to the
                        // device's elapsed time.
                        btnRecClick();
                        ivRecordImageView.setVisibility(View.VISIBLE);
                        if(isPorat){
                            // The newly shown clock takes the other clock's base, so after a
                            // rotation it continues from where the other stood, e.g. 00:42 stays
                            // 00:42.
                            chronometer.setBase(chronometer_land.getBase());
                            button_record.setBackgroundResource(R.mipmap.record_syop);
                        }else{
                            chronometer_land.setBase(chronometer.getBase());
                            button_recordLand.setBackgroundResource(R.mipmap.record_syop);
                        }
                    }
                    // Every redraw brings back the top panel and sound icon and marks the
                    // landscape overlay as shown.
                    movie_topPanel.setVisibility(View.VISIBLE);
                    ivOpenSong.setVisibility(View.VISIBLE);
                    showPorat = true;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "setRecTime异常" + e.toString());
        }
    }

    // 监听wifi状态广播
    private BroadcastReceiver wifiRecevier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context content, Intent intent) {
            // The extra carries the NetworkInfo of the change; only the CONNECTED state updates
            // the icon and other states keep the last one.
            NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (NetworkInfo.State.CONNECTED.equals(netInfo.getState())) {
                try {
                    wManager = (WifiManager) ((Activity) content).getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    wifiInfo = wManager.getConnectionInfo();
                    // A connection without a BSSID leaves the icon unchanged.
                    if (wifiInfo.getBSSID() != null) {
                        // 获取信号强度
                        rssi = wifiInfo.getRssi();
                        // Example: RSSI -80 shows wifi0 and -60 shows wifi2; -50 or stronger shows
                        // wifi3.
                        if (rssi < -70) { // 最弱
                            // Boundary examples: -71 shows wifi0, exactly -70 shows wifi2 and
                            // exactly -50 shows wifi3.
                            wifiImageView.setImageResource(R.mipmap.wifi0);
                        } else if (rssi < -50 & rssi >= -70) { // 较弱
                            wifiImageView.setImageResource(R.mipmap.wifi2);
                        } else { // 很强
                            wifiImageView.setImageResource(R.mipmap.wifi3);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "wifiRecevier异常" + e.toString());
                }
            }
        }
    };
    /**
     * Built while the fragment object is constructed, before attachment, so the activity handed in
     * is null then; onResume registers it with the device layer and onPause drops its queued
     * messages.
     */
    MyHandler eventHandler = new MyHandler(getActivity());

    /**
     * Handles device event strings; Handler's no-argument constructor ties it to the looper of the
     * thread that constructed the fragment.
     */
    class MyHandler extends Handler {

        WeakReference<Activity> mActivityReference;

        public MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj is turned into a string, so every event is matched as text below.
            String ack = msg.obj.toString();
            Log.e(TAG, "信息是：" + ack);
            // Any message containing "init fail" hides the loading view, and the checks below
            // still run.
            if (ack.contains("init fail")) {
                showLoad(false);
            }
            // When Util.isContainExactWord reports "&", the part before the first "&" is read; "5"
            // clicks the record button, so it goes through takeVideo and its debounce.
            if (Util.isContainExactWord(ack, "&")) {
                String msgString = ack.split("&")[0];
                switch (msgString) {
                    case "5":
                        button_record.callOnClick();
                        break;
                }

            }
            // Heartbeat messages: one reported "on" asks the activity to go to the Wi-Fi screen,
            // one reported "off" just hides loading; the exact codes below are checked only when
            // this does not apply.
            if (Util.isContainExactWord(ack, "SocketHBModel")) {
                if (Util.isContainExactWord(ack, "on")) {
                    toWifi(true);
                } else if (Util.isContainExactWord(ack, "off")) {
                    showLoad(false);
                }
            } else if (ack.equals(String.valueOf(1))) {
                // "1" starts recording from the device side; on success the countdown starts with
                // the max time, the listener is told and the controls and preview are refreshed.
                showLoad(true);
                single.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This path uses NVTKitModel.recordStart and only checks for null,
                            // unlike takeVideo, which checks MyNVTIK.recordStart's reply codes.
                            String recordStart = NVTKitModel.recordStart();
                            Log.e(TAG, "开始录像2001:" + recordStart);
                            if (recordStart == null) {
                                showLoad(false);
                            } else {
                                NVTKitModel.setPlayMode(NVTKitModel.MODE_MOVIE);
                                String maxTime = NVTKitModel.qryMaxRecSec();
                                if (maxTime != null) {
                                    countdownUtils.show(Long.parseLong(maxTime), maxRecordTimeTextView);
                                }
                                // isRecording is set on the worker thread before setRecTime is
                                // posted, so the redraw sees the recording state.
                                isRecording = true;
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mListener != null) {
                                            mListener.onFragmentInteraction(new Interaction(Interaction.TYPE_IS_RUNNING, true));
                                        }
                                    }
                                });
                                setRecTime();
                                rushView(true);
                            }
                        } catch (Exception e) {
                            showLoad(false);
                            e.printStackTrace();
                            Log.e(TAG, "通知1异常" + e.toString());
                        }
                    }
                });
            } else if (ack.equals(String.valueOf(2))) {
                // "2" stops recording from the device side; a null reply only hides loading and
                // leaves the state as it was.
                showLoad(true);
                single.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String recordStop = NVTKitModel.recordStop();
                            Log.e(TAG, "暂停录像2001:" + recordStop);
                            if (recordStop == null) {
                                showLoad(false);
                            } else {
                                // The countdown stops and isRecording clears before setRecTime
                                // posts the stopped controls.
                                countdownUtils.stopRun();
                                isRecording = false;
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mListener != null) {
                                            mListener.onFragmentInteraction(new Interaction(Interaction.TYPE_IS_RUNNING, false));
                                        }
                                    }
                                });
                                setRecTime();
                                rushView(true);
                            }
                        } catch (Exception e) {
                            showLoad(false);
                            e.printStackTrace();
                            Log.e(TAG, "通知2异常" + e.toString());
                        }
                    }
                });
            } else if (ack.equals(String.valueOf(3))) {
                // Codes "3", "6" and "7" wait 2.5 s on the handler's thread and then ask the
                // activity with toWifi(false).
                SystemClock.sleep(2500);
                toWifi(false);
            } else if (ack.equals(String.valueOf(4))) {
                // "4" and "5" only mirror the device's sound state in the icon, isOpen and the
                // listener; no request is sent.
                ivOpenSong.setImageResource(R.mipmap.open_song);
                mListener.onFragmentInteraction(new Interaction(2, "1"));
                isOpen = true;
            } else if (ack.equals(String.valueOf(5))) {
                ivOpenSong.setImageResource(R.mipmap.close_song);
                mListener.onFragmentInteraction(new Interaction(2, "0"));
                isOpen = false;
            } else if (ack.equals(String.valueOf(6))) {
                SystemClock.sleep(2500);
                toWifi(false);
            } else if (ack.equals(String.valueOf(7))) {
                SystemClock.sleep(2500);
                toWifi(false);
            } else if (ack.equals(String.valueOf(8))) {
                // "8" reloads profile, resolutions, max time and status, then restarts the
                // preview.
                try {
                    showLoad(true);
                    // An open picker is dismissed because the list it shows is rebuilt below.
                    if (resolutionDialog != null && resolutionDialog.isShowing()) {
                        resolutionDialog.dismiss();
                    }
                    if (mListener != null) {
                        mListener.onFragmentInteraction(new Interaction(Interaction.SENSOR_NUM_CHANGED, false));
                    }
                    // The 800 ms wait runs on the handler's thread before local recording state is
                    // reset.
                    SystemClock.sleep(800);
                    // An ongoing recording is treated as ended locally: the countdown stops and
                    // the controls go back to the stopped look.
                    if (isRecording) {
                        countdownUtils.stopRun();
                        isRecording = false;
                        setRecTime();
                    }
                    // On the worker: profile, then resolution lists, then status; rushMaxTime
                    // queues its read behind this task on the same executor.
                    single.execute(new Runnable() {
                        @Override
                        public void run() {
                            new ProfileItem().get_pofile();
                            getVideoRec();
                            rushMaxTime();
                            final Map<String, String> sensorchangedMap = NVTKitModel.qryDeviceStatus();
                            if (sensorchangedMap != null) {
                                Log.e(TAG, "插拔后拉录像界面的状态值2:" + sensorchangedMap.toString());
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String tempString = null;
                                        if (sensorchangedMap.get("2002") != null) {
                                            tempString = sensorchangedMap.get("2002").toString();
                                            for (int i = 0; i < MyApp.movieIndexList.size(); i++) {
                                                if (MyApp.movieIndexList.get(i).equals(tempString)) {
                                                    resTextView.setText(MyApp.movieList.get(i));
                                                }
                                            }
                                        }
                                        // Here a missing "3028" key hides the second-source button
                                        // and clears hasDouble, unlike qryDeviceStatus, which
                                        // leaves them alone.
                                        if (sensorchangedMap.get("3028") != null) {
                                            hasDouble = true;
                                            iv_change_double.setVisibility(View.VISIBLE);
                                            doubleStatus = sensorchangedMap.get("3028");
                                            Log.e("录像界面", doubleStatus);
                                        } else {
                                            hasDouble = false;
                                            iv_change_double.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                            rushView(true);
                        }
                    });
                } catch (Exception e) {
                    showLoad(false);
                    e.printStackTrace();
                    Log.e(TAG, "通知8异常" + e.toString());
                }
            } else if (ack.equals(String.valueOf(9))) {
                // SD卡插入
                showLoad(true);
                // "9" marks a card present and refreshes the max time and the preview.
                hasSDCard = true;
                single.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            rushMaxTime();
                            rushView(true);
                        } catch (Exception e) {
                            showLoad(false);
                            Log.e(TAG, "通知9异常" + e.toString());
                        }
                    }
                });
            } else if (ack.equals(String.valueOf(10))) {
                // SD卡拔出
                hasSDCard = false;
                // "10" marks the card missing and resets local recording state through
                // notifyPauseVideo.
                notifyPauseVideo();
                // 00:00:00 is also the text onChronometerTick watches for to re-read the max time.
                maxRecordTimeTextView.setText("00:00:00");
            } else if (ack.equals(String.valueOf(-8))) {
                // 卡错误
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.card_err);
                // Card error, card full and slow card all reset local recording state and restart
                // the preview through notifyPauseVideo.
                notifyPauseVideo();
            } else if (ack.equals(String.valueOf(-12)) || ack.equals(String.valueOf(-7)) || ack.equals(String.valueOf(-11))) {
                // SD卡空间不足
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_card_full);
                notifyPauseVideo();
            } else if (ack.equals(String.valueOf(-9))) {
                // 慢卡提示
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.slow_sdcard);
                notifyPauseVideo();
                // 5秒后重新查询设备状态
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Five seconds later, on the Timer's own thread, status and controls are
                        // read again.
                        qryDeviceStatus();
                        setRecTime();
                    }
                }, 5000);
            } else if (ack.equals(String.valueOf(-10))) {
                // 低电量
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.slow_battery);
            } else if (ack.equals("27")) {
                // 实时计时
                btnClick();
            } else if (ack.equals(String.valueOf(-1001))) {
                // "-1001" and "-1002" ask the activity to go to the Wi-Fi screen; codes not listed
                // in this chain are only logged.
                toWifi(true);
            } else if (ack.equals(String.valueOf(-1002))) {
                toWifi(true);
            }
        }
    }

    // 实现预览状态回调
    final IXMediaPlayer.OnPreparedListener onPlayerPreparedListener = new IXMediaPlayer.OnPreparedListener() {
        // A successful prepare resets the error counter, so the next failure again gets up to
        // three retries.
        @Override
        public void onPrepared(IXMediaPlayer mp) {
            reconCounter = 0;
            showLoad(false);
        }
    };

    /**
     * Each error hides the loading view and, for the first three errors since the last successful
     * prepare, schedules rushView(true) one second later.
     */
    final IXMediaPlayer.OnErrorListener onPlayerErrorListener = new IXMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IXMediaPlayer mp, int what, int extra) {
            Log.e(TAG, "PhotoFragment onError : what = " + what + ", extra = " + extra);
            reconCounter++;
            // Example: errors one to three each schedule a retry; a fourth error schedules none,
            // and retries resume only after onPrepared resets reconCounter.
            if (reconCounter <= 3) {
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        rushView(true);
                    }
                }, 1000);
            }
            showLoad(false);
            return true;
        }
    };

    /**
     * Runs on every tick of a started clock: it restarts the countdown when the label reaches
     * 00:00:00 and resets the clock when a loop-recording interval passes.
     */
    public class OnChronometerTickListenerImpl implements Chronometer.OnChronometerTickListener {

        @Override
        public void onChronometerTick(Chronometer chronometer) {
            //循环录像
            try {
                // When the remaining-time label shows 00:00:00, the countdown stops and a fresh
                // max time is queued.
                if (maxRecordTimeTextView.getText().toString().contains("00:00:00")) {
                    countdownUtils.stopRun();
                    single.execute(new Runnable() {
                        @Override
                        public void run() {
                            rushMaxTime();
                        }
                    });
                    // maxTime still holds the value from an earlier rushMaxTime, because the read
                    // just queued has not run yet; only a positive value restarts the countdown.
                    if (isRecording && maxTime != null) {
                        Log.e(TAG, "maxTime:" + maxTime);
                        if(Long.parseLong(maxTime)>0) {
                            countdownUtils.show(Long.parseLong(maxTime), maxRecordTimeTextView);
                        }
                    }
                }

                // CyclicTime is refreshed from cyclicRecord on each tick; an index outside the
                // list throws and is caught below.
                if (ProfileItem.list_cyclic_rec.size() > 0) {
                    CyclicTime = ProfileItem.list_cyclic_rec.get(cyclicRecord);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onChronometerTick异常" + e.toString());
            }

            // The checks use the clock of the current orientation, which may differ from the clock
            // that ticked.
            Chronometer chronometertemp = VideoFragment.this.chronometer;
            if (!isPorat) {
                chronometertemp = chronometer_land;
            }
            Log.e(TAG, "Chronometer：" + (SystemClock.elapsedRealtime() - chronometertemp.getBase()) / 1000 + ",CyclicTime:" + CyclicTime);
            // CyclicTime is compared with the localized loop labels; elapsed time must be strictly
            // above the limit, e.g. with the three-minute label 180 s does nothing and 181 s
            // resets the clock and resyncs it.
            if (context.getString(R.string.th_min).equals(CyclicTime) && ((SystemClock.elapsedRealtime() - chronometertemp.getBase()) / 1000 > 180)) {
                // 开始录像计时
                chronometertemp.setBase(SystemClock.elapsedRealtime());
                btnRecClick();
            }
            if (context.getString(R.string.five_min).equals(CyclicTime) && ((SystemClock.elapsedRealtime() - chronometertemp.getBase()) / 1000 > 300)) {
                // 开始录像计时
                chronometertemp.setBase(SystemClock.elapsedRealtime());
                btnRecClick();
            }
            if (context.getString(R.string.ten_min).equals(CyclicTime) && ((SystemClock.elapsedRealtime() - chronometertemp.getBase()) / 1000 > 600)) {
                // 开始录像计时
                chronometertemp.setBase(SystemClock.elapsedRealtime());
                btnRecClick();
            }
            // One- and two-minute loops work the same with 60 s and 120 s; a CyclicTime matching
            // no label never resets the clock.
            if (context.getString(R.string.one_min).equals(CyclicTime) && ((SystemClock.elapsedRealtime() - chronometertemp.getBase()) / 1000 > 60)) {
                // 开始录像计时
                chronometertemp.setBase(SystemClock.elapsedRealtime());
                btnRecClick();
            }
            if (context.getString(R.string.two_min).equals(CyclicTime) && ((SystemClock.elapsedRealtime() - chronometertemp.getBase()) / 1000 > 120)) {
                // 开始录像计时
                chronometertemp.setBase(SystemClock.elapsedRealtime());
                btnRecClick();
            }
        }


    }

    /**
     * Does nothing once detached; otherwise the attached activity must be a MainActivity for the
     * cast to succeed.
     */
    private void showLoad(boolean isShow) {
        if (getActivity() != null)
            ((MainActivity) getActivity()).setLoading(isShow);
    }

    /**
     * Same detach check and MainActivity cast as showLoad.
     */
    private void toWifi(boolean flag) {
        if (getActivity() != null)
            ((MainActivity) getActivity()).toWifi(flag);
    }

    /**
     * Hides a loading view left by requests that were still running when the page went away.
     */
    @Override
    public void onStop() {
        super.onStop();
        showLoad(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // With isPause set, the query methods and onResumeTask's playback step skip until the next
        // onResume.
        isPause = true;
        // The second-source button is hidden until a new status reply reports "3028" again.
        hasDouble = false;
        iv_change_double.setVisibility(View.GONE);
        Log.e(TAG, "onPause:" + isPause);
        MobclickAgent.onPageEnd("VideoFragment"); // 统计页面
        countdownUtils.stopRun();
        // Device events stop reaching MyHandler, and messages already queued on it are dropped.
        NVTKitModel.removeWifiEventListener();
        if (eventHandler != null)
            eventHandler.removeCallbacksAndMessages(null);
        // Hides both clock sets and both record buttons; setRecTime shows the right ones again
        // later.
        setVisible(View.GONE, View.GONE);
        // The player is reset, removed from the container and released, then nulled so onResume
        // builds a new one.
        if (mPlayer != null) {
            mPlayer.reset();
            mVideoViewContainer.removeView(mPlayer);
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Set in onAttach to the attaching activity and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;


    /**
     * Receives Interaction events: TYPE_IS_RUNNING with a boolean, TYPE_RESULION with a label,
     * SENSOR_NUM_CHANGED, and type 2 with a sound or second-source string.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Interaction action);
    }


    /**
     * is() is called when takeVideo starts recording.
     */
    public interface onListener {
        void is(boolean isRecording);
    }

    public onListener oListener;
    /**
     * Plays the start and stop sounds; the old one is released before each replacement and again
     * in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    public void setOnListener(onListener oListener) {
        this.oListener = oListener;
    }

    /**
     * context is taken from the activity argument, so a page the system makes again with the
     * no-arg constructor has it too, and mListener is that activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        try {
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else {
                // The RuntimeException is caught right below, so an activity without the interface
                // only prints a stack trace and mListener keeps its previous value.
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApp.getRefWatcher(MyApp.getApp()).watch(this);
        showStopUI();
        // The receiver registered in onCreateView is unregistered from the activity here.
        if (wifiRecevier != null) {
            getActivity().unregisterReceiver(wifiRecevier);
        }
        // After shutdown, queued tasks still run, but any later execute call on single is
        // rejected.
        if (single != null) {
            single.shutdown();
        }
        // Releases the sound player without setting it to null.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        Log.e(TAG, "onDestroy");
    }
}
