/*
 * Shows the camera's live preview in photo mode, lets the user take photos and pick a photo size,
 * and mirrors device state (battery, card, free photo count, wifi signal) in the on-screen
 * widgets. On a resume with MyApp.page at 0 it builds an XLiveVideoView in the container, then
 * onResumeTask asks NVTKitModel for photo mode on the single worker thread, runs checkDeviceStatus
 * and starts the stream through rushView; any other page value goes to changeMode, which restarts
 * MainActivity in video mode. Device queries from onResumeTask, getPhoto, getMaxPhoto and
 * takePhoto run one at a time on that worker and post widget updates back with runOnUiThread.
 * MyHandler receives device events between onResume and onPause, and onPause also releases the
 * player, so rushView returns early until the next resume builds one.
 */
package com.tortetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelveren.xplayer.IXMediaPlayer;
import com.pelveren.xplayer.XLiveVideoView;
import com.mediaCut.view.CustomDialog;
import com.tortetec.Lenovo.R;
import com.tortetec.base.BaseFragment;
import com.tortetec.util.MyNVTIK;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Extends BaseFragment and overrides its orientation callbacks; the host activity is cast to
 * MainActivity for the loading overlay, the wifi screen and card hints, and becomes mListener when
 * it implements OnFragmentInteractionListener.
 */
public class PhotoSetFragment extends BaseFragment {
    private OnFragmentInteractionListener mListener;
    private  RelativeLayout mVideoViewContainer;
    private  RelativeLayout mPhotoSize;
    private View view;

    /**
     * Single worker thread, so queued device commands run in submission order and a size change or
     * capture never overlaps the mode switch queued on resume; shut down in onDestroy, after which
     * further execute calls are rejected.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();
    /**
     * Static, so shared by every instance; set false on resume and true on pause, and read by the
     * worker in onResumeTask so a mode switch that succeeds after a pause does not start the
     * stream.
     */
    private static boolean isPause;
    private  ImageView wifiImageView;
    /**
     * Last map returned by qryDeviceStatus, also stored in MyApp.StatusMap.
     */
    private Map deviceStatusMap;
    private  String free_capture_num;
    private  String sdCard;
    private  TextView resTextView;
    private  TextView recordTimeTextView;
    /**
     * True in portrait; preview taps only toggle the controls when this is false.
     */
    private boolean isPorat = true;
    private  ImageView ivCard;
    private  Button button_capture;
    private  Button button_captureLand;
    private  ToastComon mToastComon;
    private boolean hasSDCard = true;
    /**
     * In landscape, whether the capture button and size bar are currently shown; each preview tap
     * flips it and onPause resets it to true.
     */
    private boolean showPorat = true;
    private XLiveVideoView mPlayer = null;
    /**
     * Receives NVTKitModel device events while registered between onResume and onPause, and
     * carries the delayed restart posted by changeMode; removeCallbacksAndMessages in onPause
     * drops both kinds of pending work.
     */
    MyHandler eventHandler = new MyHandler(getActivity());
    /**
     * Set once message "22" arrives; from then on stream errors no longer retry.
     */
    private boolean autoRecordStart = false;
    /**
     * Stream errors since the last successful prepare; onPrepared resets it to 0 and retries stop
     * after the third.
     */
    private int reconCounter = 0;
    private WifiInfo wifiInfo;
    private WifiManager wManager;
    private int rssi;
    private  ImageView imageView_battery;
    private CustomDialog dialog;
    MediaPlayer mediaPlayer;
    public static final String TAG="PhotoSetFragment";
    private Context context;


    /**
     * Keeps the given context, which onAttach later replaces with the attaching one.
     */
    public PhotoSetFragment(Context context){
        this.context=context;
    }

    public PhotoSetFragment(){

    }



    /**  添加 wifi链接监测，动态注册
     */
    private BroadcastReceiver wifiRecevier = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On a connected network state the current RSSI picks the wifi icon; any other state
            // only falls through to the wifi on/off check below.
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if(info.getState().equals(NetworkInfo.State.CONNECTED)){
                try {
                    // Needs the receiver's context to be an Activity; an exception here is
                    // swallowed and wManager keeps whatever value it had.
                    wManager = (WifiManager) ((Activity) context).getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                } catch (Exception e) {
                }
                wifiInfo = wManager.getConnectionInfo();
                // A null BSSID means no access point, and the icon stays as it was.
                if (wifiInfo.getBSSID() != null){
                    rssi = wifiInfo.getRssi();
                    // RSSI below -70 dBm shows wifi0, from -70 up to -50 shows wifi2, and
                    // everything else shows wifi3, for example -45. A value of exactly -50 also
                    // falls into the last branch.
                    if (rssi < -70){
                        wifiImageView.setImageResource(R.mipmap.wifi0);
                    }else if (rssi >= -70 & rssi < -50){
                        wifiImageView.setImageResource(R.mipmap.wifi2);
                    }else {
                        wifiImageView.setImageResource(R.mipmap.wifi3);
                    }
                }
            }else if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
                // A missing extra counts as WIFI_STATE_DISABLED.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if(wifiState == WifiManager.WIFI_STATE_DISABLED){
                    System.out.println("系统关闭wifi");
                }else if(wifiState == WifiManager.WIFI_STATE_ENABLED){
                    System.out.println("系统开启wifi");
                }
            }
        }
    };

    /**
     * Restarts the preview: with isChangerMode true the player is recreated on Util.photo_url and
     * both listeners are set again before prepare; false only prepares the current source, as
     * onResumeTask does right after setDataSource. Returns at once once onPause has released the
     * player.
     */
    public void rushView(boolean isChangerMode)
    {
        if(mPlayer == null) {
            return;
        }
        if(isChangerMode) {
            mPlayer.recreatePlayer(Util.photo_url, true);
            mPlayer.setOnPreparedListener(onPlayerPreparedListener);
            mPlayer.setOnErrorListener(onPlayerErrorListener);
        }

        Log.e(TAG,"Util.photo_url = " + Util.photo_url);
        mPlayer.prepare();
    }

    final IXMediaPlayer.OnPreparedListener onPlayerPreparedListener
            = new IXMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IXMediaPlayer mp) {
            // A successful prepare clears the retry count, so a later failure gets three fresh
            // retries, and hides the loading overlay.
            reconCounter = 0;
            showLoad(false);
        }
    };


    final IXMediaPlayer.OnErrorListener onPlayerErrorListener
            = new IXMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IXMediaPlayer mp, int framework_err, int impl_err) {
            Log.e(TAG,"PhotoFragment onError : what = " + framework_err + ", extra = " + impl_err);

            /**  收到自动录像跳转指令后，将拍照页面的拉流操作关闭        **/
            if(!autoRecordStart){
                // 最多重新拉流3次
                reconCounter++;
                // Example: the first error makes reconCounter 1 and recreates the stream; the
                // fourth error in a row, with no onPrepared between, reaches 4 and only hides the
                // overlay.
                if(reconCounter <= 3) {
                    rushView(true);
                }
            }else {
                Log.e(TAG,"we had recive auto record starting order!");
            }

            // The overlay is hidden on every error, retry included; the retry's own onPrepared or
            // onError hides it again.
            showLoad(false);
            return true;
        }
    };

    /**
     * Posts "video", sets play mode 1 and, 2000 ms later on the main thread (which it does not
     * block) to give the device time to switch, restarts MainActivity with page 1 and finishes the
     * current one. onPause drops a switch still waiting with the handler's messages; the next
     * resume switches again when the page is not 0 or the device records ("2016").
     */
    private void changeMode(){
        EventBus.getDefault().post("video");
        NVTKitModel.setPlayMode(NVTKitModel.MODE_MOVIE);
        //拍照模式切换录像模式，等待切换时间
        eventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyApp.page = 1;
                Intent intent = new Intent();
                intent.setClass(MyApp.getApp(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        }, 2000);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener taken in onAttach.
        mListener = null;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces the constructor context with the attaching one, which later code casts to
        // Activity for runOnUiThread and uses for dialogs and sounds.
        this.context = context;
        try {
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        } catch (Exception e) {

        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, " PhotoSetFragment__onCreateView");
        // Inflates R.layout.photo, binds the widgets and registers the wifi receiver on the
        // activity; the receiver is unregistered in onDestroy.
        view = inflater.inflate(R.layout.photo, container, false);
        mToastComon = ToastComon.createToastConfig();
        initViews();
        IntentFilter filter=new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);/**网络状态监测**/
        getActivity().registerReceiver(wifiRecevier,filter);
        return view;
    }

    private void initViews(){
        wifiImageView = view.findViewById(R.id.wifi);
        ivCard = view.findViewById(R.id.sdcard);
        button_capture= view.findViewById(R.id.button_capture2);
        button_captureLand= view.findViewById(R.id.button_capture2_land);
        resTextView = view.findViewById(R.id.textView_top_resolution2);
        recordTimeTextView= view.findViewById(R.id.textView_top_max_record_time2);
        imageView_battery= view.findViewById(R.id.imageView_battery2);
        mPhotoSize = view.findViewById(R.id.layout_top2);
        mVideoViewContainer = view.findViewById(R.id.videoview_container);
        checkScreenOrientation();
        mVideoViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only landscape taps act: each one flips showPorat, hiding or showing the
                // landscape capture button and size bar together, while the portrait capture
                // button is kept GONE both ways.
                if(!isPorat){
                    if(showPorat){
                        showPorat=false;
                        button_captureLand.setVisibility(View.GONE);
                        button_capture.setVisibility(View.GONE);
                        mPhotoSize.setVisibility(View.GONE);
                    }else {
                        showPorat=true;
                        button_captureLand.setVisibility(View.VISIBLE);
                        button_capture.setVisibility(View.GONE);
                        mPhotoSize.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a restart flagged in MyApp.isReStart the main thread waits 300 ms once before
        // talking to the device, then clears the flag so later resumes don't wait.
        if (MyApp.isReStart) {
            SystemClock.sleep(300);
            MyApp.isReStart = false;
        }
        Log.e(TAG, "photoFragment onResume,  MyApp.page:" + MyApp.page);
        // Page 0 sets up analytics, the event listener and the player, then queues the photo-mode
        // switch; any other page value goes straight to changeMode, which sets page 1 and restarts
        // MainActivity.
        if (MyApp.page == 0) {
            MobclickAgent.onPageStart("PhotoFragment");
            NVTKitModel.setAskMenuItemBeforePlay(false);
            dialog = new CustomDialog(context);
            MyApp.page = 0;
            isPause = false;
            // Routes device events to eventHandler until onPause removes the listener.
            NVTKitModel.setWifiEventListener(eventHandler);
            showLoad(true);
            // A player exists only from this resume to the next onPause; it starts at height 0,
            // centred vertically, and checkScreenOrientation runs again once it is in the
            // container.
            if(mPlayer == null) {
                mPlayer = new XLiveVideoView(getActivity());
                mPlayer.setOnPreparedListener(onPlayerPreparedListener);
                mPlayer.setOnErrorListener(onPlayerErrorListener);
                mPlayer.setStartOnPrepared(true);
                mVideoViewContainer.addView(mPlayer);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayer.getLayoutParams();
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = 0;
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                mPlayer.setLayoutParams(layoutParams);
                checkScreenOrientation();
            }
            //拍照模式
            onResumeTask();

            // Capture and size listeners are set again on every photo-mode resume, replacing the
            // previous ones.
            initPhotoRightPanel();
            initTop();
        } else {
            changeMode();
        }
    }

    public void getMaxPhoto(){
        // Queues a free-photo-count query on the worker and shows a non-null answer on the UI
        // thread; exceptions are only printed.
        single.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    final String free_capture_num = NVTKitModel.qryMaxPhotoNum();
                    if (free_capture_num != null){
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recordTimeTextView.setText(free_capture_num);
                            }
                        });
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    public void getPhoto (final int which){
        showLoad(true);
        // The stream is paused on the calling thread before the size change is queued, and is
        // restarted by rushView after the change, whether or not the device took it.
        mPlayer.pause();//停止拉流
        single.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    // which is the row picked in the size dialog; it indexes
                    // list_capturesize_index for the value sent to the device and list_capturesize
                    // for the label shown.
                    String result= NVTKitModel.setPhotoSize(ProfileItem.list_capturesize_index.get(which));
                    if (result != null){
                        final String free_capture_num = NVTKitModel.qryMaxPhotoNum();
                        if (free_capture_num != null){
                            try{
                                // After a successful change the worker waits 500 ms before posting
                                // the new labels and stream restart.
                                Thread.sleep(500);
                            }catch(InterruptedException e){
                                e.printStackTrace();
                            }
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resTextView.setText(ProfileItem.list_capturesize.get(which));
                                    recordTimeTextView.setText(free_capture_num);
                                    rushView(true);//切换成功刷新流
                                }
                            });
                            return;
                        }
                    }
                    // A null answer from either query keeps the size shown and reloads the
                    // stream, whose onPrepared or onError hides the overlay.
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rushView(true);
                        }
                    });
                }catch(Exception e){
                    // The exception path only hides the overlay.
                    showLoad(false);
                }
            }
        });
    }
    /**
     * Time of the last accepted tap on the size bar; taps within 1500 ms of it only show a toast.
     */
    private long photoSizeTime=0;
    private void initTop()
    {
        mPhotoSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try{
                    long curtime=System.currentTimeMillis();
                    // Example: a tap at 10000 ms after one accepted at 9000 ms gives 1000, not
                    // over 1500, so the toast shows and photoSizeTime stays 9000.
                    if(curtime-photoSizeTime>1500){
                        photoSizeTime=curtime;
                        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.simple, ProfileItem.list_capturesize);
                        View titleView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_title, null);
                        TextView title = titleView.findViewById(R.id.custom_title);
                        title.setText(R.string.set_photo);
                        // Rows come from ProfileItem.list_capturesize in order, so the clicked
                        // position matches the index getPhoto uses.
                        new AlertDialog.Builder(context).setCustomTitle(titleView)
                                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which){
                                        getPhoto(which);
                                        // The host hears of the new size label right away, before
                                        // the worker has applied it to the device.
                                        mListener.onFragmentInteraction(new Interaction(Interaction.TYPE_PHOTO, ProfileItem.list_capturesize.get(which)));
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }else {
                        mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.qucik_opera);//防止频繁点击，显示提示
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onLandscapeOrientation() {
        super.onLandscapeOrientation();
        // Landscape shows the landscape capture button and size bar and sets isPorat false so
        // preview taps can toggle them; the player is told only if it exists.
        isPorat=false;
        button_capture.setVisibility(View.GONE);
        button_captureLand.setVisibility(View.VISIBLE);
        mPhotoSize.setVisibility(View.VISIBLE);

        if(mPlayer != null) {
            mPlayer.onLandscapeOrientation();
        }
    }

    @Override
    public void onPortraitOrientation() {
        super.onPortraitOrientation();
        // Portrait shows only the portrait capture button and the size bar; isPorat true makes
        // preview taps do nothing.
        isPorat=true;
        button_capture.setVisibility(View.VISIBLE);
        button_captureLand.setVisibility(View.GONE);
        mPhotoSize.setVisibility(View.VISIBLE);

        if(mPlayer != null) {
            mPlayer.onPortraitOrientation();
        }
    }

    /**
     * 切换到拍照模式并刷新预览流
     */
    private void onResumeTask() {
        single.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    String anw = null;
                    boolean isSuccess = false;
                    // Tries up to three times, sleeping 200 ms after each answer other than
                    // "success". Example: failures on tries 0 and 1 and success on try 2 start the
                    // stream after about 400 ms of sleeps.
                    for (int i = 0; i < 3; i++) {
                        anw=NVTKitModel.changeMode(NVTKitModel.MODE_PHOTO);
                        Log.e(TAG,"拍照模式:" + anw + ",isPause:" + isPause + ",i:" + i);
                        if ("success".equals(anw)) {
                            // A success after onPause set isPause neither starts the stream nor
                            // breaks, so the mode command is sent again until all three tries are
                            // used.
                            if (!isPause) {
                                // 检测设备状态
                                if (!checkDeviceStatus()) {
                                    showLoad(false); // 隐藏加载框
                                    return;
                                }

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mPlayer != null) {
                                            mPlayer.setDataSource(Util.photo_url);
                                            rushView(false);
                                        }
                                        Log.e(TAG,"photo刷流");
                                    }
                                });
                                isSuccess = true;
                                break;
                            }
                        }else {
                            SystemClock.sleep(200);
                        }
                    }
                    // The failure toast appears only when the last answer is null; a non-null
                    // answer other than "success" shows nothing but still hides the overlay below.
                    if(anw==null){
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mToastComon.ToastShow(MyApp.getApp(),Toast.LENGTH_SHORT,R.string.mode_change_fail);
                            }
                        });
                    }
                    // On success the overlay stays up until the player's onPrepared or onError
                    // hides it.
                    if(!isSuccess){
                        showLoad(false);
                    }
                }catch(Exception e){
                    showLoad(false);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the worker: queries device status, free photo count, battery and card in that order
     * and posts each result to its widget. Returns false only through the key "2016" branch;
     * exceptions in the first two queries are printed and the later queries still run.
     */
    private boolean checkDeviceStatus() {
        try{
            if ((deviceStatusMap = NVTKitModel.qryDeviceStatus()) != null){
                MyApp.StatusMap = deviceStatusMap;
                Log.e(TAG,"3014:" + MyApp.StatusMap.toString());
                // When key "2016" reports "1" the page switches to video. changeMode finishes
                // the activity two seconds later, without blocking this worker thread.
                if (deviceStatusMap.get("2016") != null && "1".equals(deviceStatusMap.get("2016"))) {

                    changeMode();
                    return false;
                }

                // Only key "1002" is used: its value indexes list_capturesize for the size label.
                // Example: "2" with four sizes shows the third label, while "5" leaves the label
                // unchanged.
                for (Map.Entry<String, String> entry : ((Map<String,String>)deviceStatusMap).entrySet()) {
                    final String key = entry.getKey();
                    final String val = entry.getValue();
                    if ("1002".equals(key)) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (Integer.valueOf(val) < ProfileItem.list_capturesize.size()){
                                    resTextView.setText(ProfileItem.list_capturesize.get(Integer.valueOf(val)));
                                }
                            }
                        });
                    }
                }
            }
            if ((free_capture_num = NVTKitModel.qryMaxPhotoNum()) != null){
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordTimeTextView.setText(free_capture_num);
                    }
                });
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Answers "0" and "1" share one icon; any answer not listed leaves the icon unchanged.
        final String ack_battery;
        if ((ack_battery = NVTKitModel.qryBatteryStatus()) != null){
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                switch (ack_battery) {
                    case "5":
                        imageView_battery.setBackgroundResource(R.mipmap.battery_charging);
                        break;
                    case "0":
                        imageView_battery.setBackgroundResource(R.mipmap.battery_75);
                        break;
                    case "1":
                        imageView_battery.setBackgroundResource(R.mipmap.battery_75);
                        break;
                    case "2":
                        imageView_battery.setBackgroundResource(R.mipmap.battery_half);
                        break;
                    case "4":
                        imageView_battery.setBackgroundResource(R.mipmap.battery_25);
                        break;
                    case "3":
                        imageView_battery.setBackgroundResource(R.mipmap.battery_zero);
                        break;
                }
                }
            });
        }

        // The card answer, null included, is handed to MainActivity from this worker thread; the
        // icon is hidden only for "0", and any other non-null answer shows it and sets hasSDCard.
        sdCard= NVTKitModel.qryCardStatus();
        ((MainActivity)getActivity()).hintDeviceCardStatus((MainActivity)getActivity(),sdCard);
        if ( sdCard != null){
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
        return true;
    }

    public void canTakePhoto(boolean canTack) {
        // Sets the clickability of both capture buttons together.
        if (canTack) {
            button_capture.setClickable(true);
            button_captureLand.setClickable(true);
        } else {
            button_capture.setClickable(false);
            button_captureLand.setClickable(false);
        }
    }

    private void initPhotoRightPanel()
    {
        // Both buttons call the same takePhoto, so its 1500 ms guard covers taps across them.
        button_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        button_captureLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
    }

    /**
     * Time of the last accepted capture, shared by both buttons and by message "26".
     */
    private long lastTimeMillis2=0;
    private  void takePhoto(){
        long curtime=System.currentTimeMillis();
        // lastTimeMillis2 is updated before the work is queued, so a capture still running also
        // blocks repeats for the 1500 ms window.
        if(curtime-lastTimeMillis2>1500){
            lastTimeMillis2=curtime;
            single.execute(new Runnable() {
                @Override
                public void run() {
                    sdCard = NVTKitModel.qryCardStatus();
                    Log.e(TAG,"3024:" + sdCard);
                    ((MainActivity)getActivity()).hintDeviceCardStatus((MainActivity)getActivity(),sdCard);
                    // Only card answers "1" or "3028" allow a capture; null or any other answer
                    // returns before the overlay is shown, after MainActivity has already been
                    // given the hint.
                    if (sdCard == null || !(sdCard.equals("1") || sdCard.equals("3028"))) {
                        return;
                    }
                    showLoad(true);
                    // The preview is paused before the capture command is sent and reloaded by
                    // rushView afterwards, whatever the result; mPlayer is null after onPause.
                    if(mPlayer != null) {
                        mPlayer.pause();//拍照时停止拉流
                    }
                    final Map result = MyNVTIK.takePhoto();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Status "0" shows the FREEPICNUM count and plays the shutter sound;
                            // "-7", "-11" and "-12" show the card-full toast; other statuses show
                            // nothing.
                            if (result != null) {
                                if ("0".equals(result.get("Status"))) {
                                    try {
                                        free_capture_num = (String) result.get("FREEPICNUM");
                                        recordTimeTextView.setText(free_capture_num);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The previous shutter player is stopped and released before a
                                    // new one is created, so at most one is held at a time.
                                    if (mediaPlayer != null) {
                                        mediaPlayer.stop();
                                        mediaPlayer.release();
                                        mediaPlayer = null;
                                    }
                                    mediaPlayer = MediaPlayer.create(context, R.raw.captrue);
                                    if (!mediaPlayer.isPlaying()) {
                                        mediaPlayer.start();
                                    } else {
                                        mediaPlayer.reset();
                                    }
                                } else if (result.get("Status").equals("-7") || result.get("Status").equals("-11") || result.get("Status").equals("-12")) {
                                    //hint card is full
                                    mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.toast_card_full);
                                }
                            }
                        }
                    });
                    // Runs after the capture call returns, whether it succeeded, failed or came
                    // back null.
                    rushView(true);
                }
            });
        }else {
            mToastComon.ToastShow(MyApp.getApp(),Toast.LENGTH_SHORT,R.string.qucik_opera);//防止多次点击拍照
        }
    }

    private void showLoad(boolean isShow) {
        // Does nothing once the fragment has no activity; otherwise the host must be MainActivity.
        if (getActivity() != null){
        ((MainActivity)getActivity()).setLoading(isShow);}
    }

    private void toWifi(boolean isShow) {
        // Forwards the flag to MainActivity.toWifi only while an activity is attached.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).toWifi(isShow);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the loading overlay whatever operation left it showing.
        showLoad(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PhotoFragment");
        // Lets an onResumeTask still retrying skip starting the stream.
        isPause = true;
        // Landscape controls start shown after the next resume.
        showPorat=true;
        NVTKitModel.removeWifiEventListener();

        // 清除之前未处理的事件
        if(eventHandler != null){
            eventHandler.removeCallbacksAndMessages(null);
        }

        // 释放预览播放器
        if(mPlayer != null){
            // The player is reset, removed from the container and released, then nulled so
            // rushView and the orientation handlers skip it until onResume builds a new one.
            mPlayer.reset();
            mVideoViewContainer.removeView(mPlayer);
            mPlayer.release();
            mPlayer = null;
        }
        Log.e(TAG,"onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //内存泄露检测
        MyApp.getRefWatcher(MyApp.getApp()).watch(this);
        // Releases the last shutter sound player.
        if (mediaPlayer!=null){
            mediaPlayer.release();
        }
        if(wifiRecevier!=null){
            getActivity().unregisterReceiver(wifiRecevier);
        }
        // shutdown lets tasks already queued finish but rejects new ones.
        if(single!=null)
        single.shutdown();
        Log.e(TAG,"onDestory");
    }

    /**
     * Implemented by the host; receives a TYPE_PHOTO Interaction with the chosen size label after
     * a pick in the size dialog.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Interaction interaction);
    }

    /**
     * Interprets device event strings on the looper thread it was created on; the weak activity
     * reference is stored, but handleMessage works through the fragment's own members.
     */
    class MyHandler extends Handler {
        //持有Activity的弱引用
        WeakReference<Activity> mActivityReference;

        public MyHandler(Activity activity){
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be non-null; its text is matched first by substring checks, then by
            // exact values.
            String result=msg.obj.toString();
            Log.e(TAG,"拍照界面信息" + result);
            // "init fail" hides the overlay and the text still goes through the checks below.
            if(result.contains("init fail")){
                showLoad(false);
            }

            // The branches are exclusive and tested in order, so a text containing "&" never
            // reaches the exact-value checks below.
            if(Util.isContainExactWord(result, "&")) {
                String[] strArray = result.split("&");
                String str = strArray[0];
                switch (str) {
                    case "1":
                        break;
                    case "5":
                        break;
                    case "2":
                        break;
                    case "3":
                        break;
                    case "6":
                        break;
                }
            }else if(Util.isContainExactWord(result,"qwer") ) {
                toWifi(true);
            }else if(Util.isContainExactWord(result,"SocketHBModel") ) {
                // A heartbeat text containing "on" opens the wifi screen; one with "off" only
                // hides the overlay; anything else does nothing.
                if(Util.isContainExactWord(result,"on")) {
                    toWifi(true);
                }else if(Util.isContainExactWord(result,"off")) {
                    showLoad(false);
                }
            }else if (result.equals(String.valueOf(6))) {
                // Blocks the handler's thread for 2500 ms before toWifi(false).
                SystemClock.sleep(2500);
                toWifi(false);
            }else if (result.equals(String.valueOf(-8))) {
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.card_err);
            }else if (result.equals(String.valueOf(-9))) {
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.slow_sdcard);
            }else if (result.equals(String.valueOf(-10))) {
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.slow_battery);
            }else if (result.equals(String.valueOf(7))) {
            }
            else if(result.equals("22")){
                // "22" sets autoRecordStart so stream errors stop retrying, disables the capture
                // buttons and size bar, then switches to video through changeMode.
                autoRecordStart = true;
                button_capture.setClickable(false);
                button_captureLand.setClickable(false);
                mPhotoSize.setClickable(false);
                changeMode();
            }else if(result.equals("26")){
                // "26" runs the same guarded capture as a button tap, including its 1500 ms check.
                takePhoto();
            }else if(result.equals("9")){
                // "9" and "10" call onResume directly, repeating the photo-mode setup and queuing
                // another mode switch.
                onResume();
            }else if(result.equals("10")){
                onResume();
            }else if(result.equals(String.valueOf(-1001))){

            }else if(result.equals(String.valueOf(-1002))){
                toWifi(true);
            }else if(result.equals(String.valueOf(8))){
                // "8" recreates the stream, which returns early if the player has been released.
                rushView(true);
            }
        }
    }
}
