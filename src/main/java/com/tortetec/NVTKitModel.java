/*
 * A static facade for a Wi-Fi camera: almost every public method forwards one device command to
 * WifiCommand, and the hotspot and client-scan calls go to WifiAPUtil. The constructor stores the
 * Context in a static field shared by every static method, and passes this instance to WifiAPUtil
 * as its WifiListener. setWifiEventListener stores a Handler and, depending on isHeartbeatAble,
 * starts either a SocketHBModel heartbeat or WifiCommand's notify socket. resetWifiEventListener
 * and startSocketHB later reuse that stored handler. Playback options, play mode and capability
 * flags are kept in static fields that callers read and write.
 */
package com.tortetec;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.tortetec.util.FinishScanListener;
import com.tortetec.util.ParseResult;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;
import com.tortetec.util.WifiAPUtil;
import com.tortetec.util.WifiListener;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * @usage Request to device.
 */
public class NVTKitModel implements WifiListener {
    /**
     * Log tag for some messages here; the event-listener methods log under "WifiEvent" instead.
     */
    private static String TAG = "NVTKitModel";

    /**
     * Static even though the constructor writes it through this, so each new instance replaces the
     * Context seen by setLocale, onWpsCallback and isNeedVlc.
     */
    static Context mContext;
    /**
     * Null until setWifiEventListener runs; resetWifiEventListener and startSocketHB pass whatever
     * is stored here, including null.
     */
    private static Handler eventHandler;

    /**
     * Codes getInitState may report; state starts at 5, outside these four values, and nothing in
     * this class assigns it.
     */
    public static final int INIT_SUCCESS = 0;
    public static final int INIT_FAIL_CONNECTION_FAIL = 1;
    public static final int INIT_FAIL_BAD_COMMAND = 2;
    public static final int INIT_FAIL_UNKNOWN_DEVICE = 3;

    /**
     * Creating the WifiAPUtil with this lets onWpsCallback below receive its results.
     */
    public NVTKitModel(Context context, Handler uiHandler){
        this.mContext = context;
        new WifiAPUtil(mContext, this);
    }


    public static int getInitState(){
        return state;
    }

    public static String changeMode(int mode){
        return WifiCommand.mode_change(mode);
    }
    public static Map takePhoto(){
        return WifiCommand.capture();
    }
    public static InputStream takePicOnrecord(){return WifiCommand.takePicOnrecord();}
    public static String movie_rec_trigger_rawenc(){return WifiCommand.movie_rec_trigger_rawenc();}
    /**
     * record takes "1" to start and "0" to stop.
     */
    public static String recordStart(){
        return WifiCommand.record("1");
    }
    public static String recordStop(){
        return WifiCommand.record("0");
    }

    public static ParseResult qryDeviceRecSizeList(){
        return WifiCommand.query_movie_size();
    }
    public static Map  qryDeviceStatus(){
        return WifiCommand.query_cur_status();
    }
    public static String  qryBatteryStatus(){
        return WifiCommand.get_battery();
    }
    public static String  qryMaxRecSec(){
        return WifiCommand.max_record_time();
    }
    public static String  qryMaxPhotoNum(){
        return WifiCommand.free_pic_num();
    }

    public static String setMovieEV(String ev){
        return WifiCommand.movie_ev(ev);
    }

    public static ParseResult getFileList(){ return WifiCommand.filelist(); }
    public static String delFileFromUrl(String url){return WifiCommand.delete_one(url);}
    public static String delAllDeviceFile(){return WifiCommand.delete_all();}

    public static Map qrySSID(){return WifiCommand.get_ssid_passphrase();}
    public static String netSetSSID(String ssidWithoutPrefix){return WifiCommand.set_ssid(ssidWithoutPrefix);}
    public static String netSetPassword(String passwordWithoutPrefix){return WifiCommand.set_passphrase(passwordWithoutPrefix);}

    public static String setMovieMotionDet(boolean isOn){return WifiCommand.motion_detect(isOn);}
    public static String setMovieAudio(boolean isOn){return WifiCommand.movie_audio(isOn);}
    public static String setMovieDTOSD(String format){return WifiCommand.dateimprint(format);}
    public static String setMovieWDR(boolean isOn){return WifiCommand.movie_hdr(isOn);}
    public static String setPowerOffTime(String minutes){return WifiCommand.poweroff(minutes);}
    public static String setMovieCyclicRec(String minutes){return WifiCommand.cyclic_rec(minutes);}
    public static String setMovieRecordSize(String cmd_value){return WifiCommand.movie_rec_size(cmd_value);}
    public static String setPhotoSize(String cmd_value){return WifiCommand.capturesize(cmd_value);}
    public static String setMovieGSensorSens(String sensitivity){return WifiCommand.movie_gsensor_sens(sensitivity);}

    public static String setTVFormat(String mode){return WifiCommand.tvformat(mode);}
    public static String devSysReset(){return WifiCommand.sysreset();}
    public static String devFormatStorage(String type){
        return WifiCommand.format(type);
    }

    public static String setMovieRecOnConnect(boolean isOn){
        return WifiCommand.set_auto_recording(isOn);
    }
    public static String qryDiskSpace(){
        return WifiCommand.disk_free_space();
    }
    public static String qryFWVersion(){return WifiCommand.version();}
    public static String qryCardStatus(){return WifiCommand.get_card_status();}


    /**
     * The handler is kept for later resets, then given to WifiCommand. With isHeartbeatAble set, a
     * SocketHBModel is built with the handler right before the static startSocketHB call, the same
     * pair used in resetWifiEventListener and startSocketHB. Otherwise the notify socket is opened
     * instead. Set isHeartbeatAble before calling this, since it is read only at this moment.
     */
    public static void setWifiEventListener(Handler handler){
        Log.e("WifiEvent","set eventHandler");
        eventHandler = handler;
        WifiCommand.setEventListener(handler);

        if(isHeartbeatAble){
            Log.e(TAG, "SocketHBModel.startSocketHB");
            new SocketHBModel(eventHandler);
            SocketHBModel.startSocketHB();
        }else {
            WifiCommand.initNotifySocket();
        }
    }
    /**
     * Restores the handler saved by setWifiEventListener and repeats its
     * heartbeat-or-notify-socket choice; before any setWifiEventListener call this passes null.
     */
    public static void resetWifiEventListener(){
        Log.e("WifiEvent","reset eventHandler");
        WifiCommand.setEventListener(eventHandler);

        if(isHeartbeatAble){
            Log.e(TAG, "SocketHBModel.startSocketHB");
            new SocketHBModel(eventHandler);
            SocketHBModel.startSocketHB();
        }else {
            WifiCommand.initNotifySocket();
        }
    }
    /**
     * The notify socket is closed before the listener is dropped; eventHandler itself stays
     * stored, so resetWifiEventListener can bring it back.
     */
    public static void removeWifiEventListener(){
        Log.e("WifiEvent","remove eventHandler");
        WifiCommand.closeNotifySocket();
        WifiCommand.removeEventListener();
    }

    public static String setMovieDate(String year,String month,String day){return WifiCommand.set_date(year,month,day);}
    public static String setMovieTime(String hour,String min,String sec){return WifiCommand.set_time(hour,min,sec);}
    public static String setDeviceLanguage(String cmdValue){return WifiCommand.language(cmdValue);}

    public static String qryRecTime(){return WifiCommand.movie_recording_time();}
    public static String getFileInfoFromUrl(String file_url){return WifiCommand.movie_file_info(file_url);}
    public static void netReConnect(){WifiCommand.reconnect_wifi();}
    public static String netRemoveLast(){return WifiCommand.remove_user();}

    /**
     * Takes a whole command string; autoTestDone shows the full URL form this path accepts.
     */
    public static String customFunctionForCommand(String cmd){return WifiCommand.excute(cmd);}

    public static TreeMap qryMenuItemList(){return WifiCommand.get_pofile();}

    public static String devHeartBeat(){return WifiCommand.heartbeat();}
    public static String devSaveAllSettings(){return WifiCommand.save_menuinfo();}

    public static String devQryFWUploadURL(){return WifiCommand.get_updatefw_path();}
    public static String devExeFWUpdate(){return WifiCommand.fwupdate();}
    public static String qryDeviceCapForTVOut(){return WifiCommand.get_hw_cap();}

    public static Bitmap getScreenImageFromURL(String screenURL){return WifiCommand.getScreenImageFromURL(screenURL);}
    public static Bitmap getThumbnailImageFromURL(String thumbURL){return WifiCommand.getThumbnailImageFromURL(thumbURL);}

    /**
     * Fixed string returned unchanged by getVersion.
     */
    private static String sdk_version = "1.6.3.8 - 0719";
    public static String getVersion(){return sdk_version;}

    public static String set_station_mode(boolean isSTMode){return WifiCommand.set_station_mode(isSTMode);}

    public static String send_hotspot_ssid_pwd(String ssid,String pwd){return WifiCommand.send_hotspot_ssid_pwd(ssid,pwd);}

    public static Map get_liveView_FMT(){return WifiCommand.get_liveView_FMT();}

    /**
     * Builds the URL from the current device IP with cmd 3034 and par 0, sent through the same
     * excute path as customFunctionForCommand.
     */
    public static String autoTestDone(){return WifiCommand.excute("http://"+ Util.getDeciceIP()+"/test.htm?custom=1&cmd=3034&par=0");}

    public static void setVideoBrokenMapTolerate(int level){
        WifiCommand.setVideoBlockLevel(level);
    }

    public static void setWificmdTimeout(int timeout){
        WifiCommand.setWificmdTimeout(timeout);
    }

    public static String qryMode(){return WifiCommand.qryMode();}
    public static String qryStatus(){return WifiCommand.qryStatus();}

    public static void setHBCallback(SocketHBModel callback){
        WifiCommand.setHBCallback(callback);
    }

    public static String devAPPSessionOpen(){
        Log.e("3035","3035");
        return WifiCommand.devAPPSessionOpen();
    }

    public static String devAPPSessionClose(){
        return WifiCommand.devAPPSessionClose();
    }

    public static void initNotifySocket(){
        WifiCommand.initNotifySocket();
    }

    public static void sendSockectHB(){
        WifiCommand.sendSockectHB();
    }

    public static void closeNotifySocket(){
        WifiCommand.closeNotifySocket();
    }

    /**
     * Reads isSocketHeartbeatAble, a separate flag from isHeartbeatAble, which the listener setup
     * and qryDeviceCapForSocketHB use.
     */
    public static boolean devAPPSessionFuncEnabled(){return isSocketHeartbeatAble;}

    /**
     * Sends a live heartbeat command; only an exact "-22" reply counts as closed, and every other
     * reply returns false.
     */
    public static boolean devAPPSessionQryIsClosed(){
        if(devHeartBeat().equals("-22")){return true;}
        else return false;
    }

    public static boolean qryDeviceCapForSocketHB(){
        return isHeartbeatAble;
    }

    /**
     * True only when both libc++_shared.so and libvlcjni.so exist in the app's native library
     * directory; one without the other gives false.
     */
    private boolean isNeedVlc() {
        String path = this.mContext.getApplicationInfo().nativeLibraryDir;
        Log.e("Files", "Path: " + path);
        File f_plus = new File(path + "/libc++_shared.so");
        File f_jni = new File(path + "/libvlcjni.so");

        if (f_plus.exists() && f_jni.exists()) {
            return true;
        }
        return false;
    }

    public static void setAndroidWindowChroma(String chroma){
        Log.e(TAG, "no setAndroidWindowChroma");
    }

    public static String getDeviceMac(){
        return WifiAPUtil.getDeviceMac();
    }
    public static Util.WIFI_AP_STATE getWifiApState(){
        return WifiAPUtil.getWifiApState();
    }
    public static String getWifiApSSID(){
        return WifiAPUtil.getWifiApSSID();
    }
    public static String getWifiApPWD(){
        return WifiAPUtil.getWifiApPWD();
    }
    public static boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled){
        return WifiAPUtil.setWifiApEnabled(wifiConfig, enabled);
    }
    public static boolean setWifiEnabled(boolean enabled){
        return WifiAPUtil.setWifiEnabled(enabled);
    }

    public static void getClientList(final boolean onlyReachables, int reachableTimeout, FinishScanListener finishListener){
        WifiAPUtil.getClientList(onlyReachables,reachableTimeout, finishListener);
    }

    public static void checkDeviceConnect(String ip,int timeout,FinishScanListener finishListener){
        WifiAPUtil.checkDeviceConnect(ip,timeout,finishListener);
    }

    /**
     * Starts the heartbeat with the handler saved by setWifiEventListener, without checking
     * isHeartbeatAble.
     */
    public static void startSocketHB(){
        new SocketHBModel(eventHandler);
        SocketHBModel.startSocketHB();
    }

    public static String setMovieBRCLevel(int level){
        return WifiCommand.setMovieBRCLevel(level);
    }
    /**
     * true sends level 8001 and false sends 8000, through the same command as setMovieBRCLevel.
     */
    public static String setMovieBRCEnableFWAdjust(boolean enable){
        if(enable){
            return WifiCommand.setMovieBRCLevel(8001);
        }else {
            return WifiCommand.setMovieBRCLevel(8000);
        }
    }

    public static String setMoviePipStyle(int rec_mode){
        return WifiCommand.setMoviePipStyle(rec_mode);
    }

    /**
     * The level is prefixed with "1-", so level 3 is sent to qryGps as "1-3".
     */
    public static String setDevAutoGPSIntervalLevel(int level){
        String cmdValue = "1-"+level;
        return WifiCommand.qryGps(cmdValue);
    }

    public static String setRTSPAudio(int m){
        return WifiCommand.setRTSPAudio(m);
    }

    /**
     * Does nothing until a constructor has set mContext. Otherwise it rewrites the locale of the
     * shared application Resources configuration in place, which affects every later resource
     * lookup made through that Context.
     */
    public static void setLocale(Locale locale){
        if(mContext!=null){
            Resources res = mContext.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = locale;
            res.updateConfiguration(conf, dm);
        }
    }

    /**
     * Shows whatever result text WifiAPUtil reports as a short Toast, using the static Context.
     */
    @Override
    public void onWpsCallback(final String result) {
        Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
    }

    /**
     * Overwrites Util's static stream URLs, so every later user of Util.movie_url and
     * Util.photo_url sees the new values.
     */
    public static void customSetStreamURLForMovieAndPhoto(String streamURLMovie,String streamURLPhoto){
        Util.movie_url = streamURLMovie;
        Util.photo_url = streamURLPhoto;
    }

    /**
     * Defaults: format query off, menu-item query on; the two setters below are the only writers
     * in this class.
     */
    private static boolean ASK_FMT_BEFORE_PLAY = false;
    private static boolean ASK_3031_BEFORE_PLAY = true;

    public static void setAskFMTBeforePlay(boolean ask){
        ASK_FMT_BEFORE_PLAY = ask;
    }

    public static void setAskMenuItemBeforePlay(boolean ask){
        ASK_3031_BEFORE_PLAY = ask;
    }

    /**
     * -1 means no mode set yet; setPlayMode stores any int without checking it against the MODE_
     * constants.
     */
    private static int CURRENT_MODE = -1;
    public final static int MODE_PHOTO = 0;
    public final static int MODE_MOVIE = 1;
    public final static int MODE_PLAYBACK = 2;
    public static void setPlayMode(int mode){
        CURRENT_MODE = mode;
    }
    public static int getPlayMode(){
        return CURRENT_MODE;
    }


    /**
     * Returned by getInitState.
     */
    protected static int state = 5;

    /**
     * Capability and behavior flags; the public ones can be changed by any caller.
     */
    private static boolean isTvFormat = false;
    private static boolean isSocketHeartbeatAble = false;
    private static boolean isSupGsensor=false;
    /**
     * Chooses between the socket heartbeat and the notify socket in setWifiEventListener and
     * resetWifiEventListener, and is what qryDeviceCapForSocketHB reports.
     */
    public static boolean isHeartbeatAble = false;//socket heartbeat
    public static boolean isRecAble = true;
    public static boolean isHeartbeat = true;
    public static boolean isMacHotSpotAble = true;
    private static boolean isValid = true;

}
