/*
 * Exposes the camera's Wi-Fi command set as static methods, most of which forward one call to
 * CameraHttpApi and return its reply unchanged, so callers never create an instance. Shared state
 * is static. eventHandler is set through setWifiEventListener, which also hands it to
 * CameraHttpApi, and it feeds the socket heartbeat that startSocketHB builds. A few flags answer
 * capability queries without contacting the device. Register a listener before calling
 * startSocketHB; removeWifiEventListener stops the heartbeat before dropping CameraHttpApi's
 * handler.
 */
package com.tortetec.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

public class MyNVTIK {
	/**
	 * Kept here so startSocketHB can build a SocketHBModel with it. It is set by
	 * setWifiEventListener and left unchanged by removeWifiEventListener, so a later startSocketHB
	 * still gets the last handler, or null if none was ever set.
	 */
	private static Handler eventHandler;
	public static boolean isHeartbeat = true;
    public static boolean isRecAble = true;
    public static boolean isMacHotSpotAble = true;

    /**
     * Starts at 1, the value of INIT_FAIL_CONNECTION_FAIL; getInitState returns whatever this
     * holds, to be compared against the INIT_ constants.
     */
    private static int state = 1;
    
    /**
     * Answered by qryDeviceCapForSocketHB; it is public and defaults to false.
     */
    public static boolean isHeartbeatAble;
    /**
     * Answered by devAPPSessionFuncEnabled; defaults to false.
     */
    private static boolean isSocketHeartbeatAble;
    private static boolean isSupGsensor;
    private static boolean isTvFormat;
    private static boolean isValid = true;
    
    private static String TAG = "NVTKitModel";
    private static String sdk_version = "1.5.1";
    
    /**
     * Result codes for the value returned by getInitState.
     */
    public final static int INIT_SUCCESS = 0;
	public final static int INIT_FAIL_CONNECTION_FAIL = 1;
	public final static int INIT_FAIL_BAD_COMMAND = 2;
	public final static int INIT_FAIL_UNKNOWN_DEVICE = 3;
	
	public static final int MODE_PHOTO = 0;
	public static final int MODE_MOVIE = 1;
	public static final int MODE_PLAYBACK = 2;
    
  	static Context mContext;
  	
  	private static boolean isNeedVLC = true;


	/**
	 * Time and date go through separate calls: this one sends hour, minute and second to
	 * setDeviceTime, and setMovieDate sends year, month and day to setDateTime.
	 */
	public static String setMovieTime(String hour, String minute, String second) {
		return CameraHttpApi.setDeviceTime(hour, minute, second);
	}
	
	public static int getInitState(){
		return state;
	}
	
	public static String changeMode(int value){
		return CameraHttpApi.changeMode(value);
	}
	
	public static Map takePhoto(){
		return CameraHttpApi.takePhoto();
	}
	
	public static InputStream takePicOnrecord(){
		return CameraHttpApi.fetchStream();
	}
	
	public static String movie_rec_trigger_rawenc(){
		return CameraHttpApi.triggerRawEncode();
	}

	public static  TreeMap qryMenuItemList(){
		return CameraHttpApi.getMenuMap();
	}
	/**
	 * One record command carries a flag: "1" starts recording and recordStop sends "0".
	 */
	public static String recordStart(){
		return CameraHttpApi.record("1");
	}
	
	public static String recordStop(){
		return CameraHttpApi.record("0");
	}
	public static  Map qryDeviceStatus(){
		return CameraHttpApi.getDeviceStatusMap();
	}
	
	public static  ParseResult qryDeviceRecSizeList(){
		return CameraHttpApi.getRecordSizeList();
	}
	
	public static  String qryBatteryStatus(){
		return CameraHttpApi.getBatteryStatus();
	}
	
	public static  String qryMaxRecSec(){
		return CameraHttpApi.getMaxRecSec();
	}
	
	public static  String qryMaxPhotoNum(){
		return CameraHttpApi.getMaxPhotoNum();
	}
	
	public static  String setMovieEV(String value){
		return CameraHttpApi.setMovieEV(value);
	}
	
	public static  ParseResult getFileList(){
		return CameraHttpApi.getFileList();
	}

	public static  String delFileFromUrl(String fileUrl){
		return CameraHttpApi.deleteFile(fileUrl);
	}
	
	public static  String delAllDeviceFile(){
		return CameraHttpApi.deleteAllFiles();
	}
	
	public static  Map qrySSID(){
		return CameraHttpApi.getHotSpotConfig();
	}
	
	public static  String netSetSSID(String value){
		return CameraHttpApi.setWifiName(value);
	}

	public static  String netSetPassword(String value){
		return CameraHttpApi.setWifiPassword(value);
	}
	
	public static  String setMovieMotionDet(boolean enableAt){
		return CameraHttpApi.setMovieMotionDet(enableAt);
	}
	
	public static  String setMovieAudio(boolean enableAt){
		return CameraHttpApi.setAudioState(enableAt);
	}
	
	public static  String setMovieDTOSD(boolean enableAt){
		return CameraHttpApi.setMovieDTOSD(enableAt);
	}
	
	public static  String setMovieWDR(boolean enableAt){
		return CameraHttpApi.setMovieWDR(enableAt);
	}
	
	public static  String setPowerOffTime(String offTime){
		return CameraHttpApi.setPowerOffTime(offTime);
	}
	
	public static  String setMovieCyclicRec(String minute){
		return CameraHttpApi.setMovieCyclicRec(minute);
	}
	
	public static  String setMovieRecordSize(String wxh){
		return CameraHttpApi.setMovieRecordSize(wxh);
	}
	
	public static  String setPhotoSize(String wxh){
		return CameraHttpApi.setPhotoSize(wxh);
	}
	
	public static  String setMovieGSensorSens(String level){
		return CameraHttpApi.setMovieGSensorSens(level);
	}
	
	public static  String setTVFormat(String tvFormat){
		return CameraHttpApi.setTVFormat(tvFormat);
	}
	
	public static  String devSysReset(){
		return CameraHttpApi.resetToDefault();
	}
	
	public static  String devFormatStorage(String storages){
		return CameraHttpApi.formatStorage(storages);
	}
	
	public static  String setMovieRecOnConnect(boolean enableAt){
		return CameraHttpApi.setMovieRecOnConnect(enableAt);
	}
	
	public static  String qryDiskSpace(){
		return CameraHttpApi.getDiskFreeSpace();
	}
	
	public static  String qryFWVersion(){
		return CameraHttpApi.getFirmwareVersion();
	}
	
	public static  String qryCardStatus(){
		return CameraHttpApi.getCardStatus();
	}
	
	/**
	 * Stores the handler in two places: here for startSocketHB, and in CameraHttpApi for its own
	 * events.
	 */
	public static void setWifiEventListener(Handler handler){
		Log.e("WifiEvent", "set eventHandler");
		eventHandler = handler;
		CameraHttpApi.setHandler(handler);
	}
	
	public static void removeWifiEventListener(){
		Log.e("WifiEvent", "remove eventHandler");
		CameraHttpApi.stopHeartbeat();
		CameraHttpApi.clearHandler();
	}
	
	public static  String setMovieDate(String year, String month, String day){
		return CameraHttpApi.setDateTime(year, month, day);
	}

	
	public static  String setDeviceLanguage(String lang){
		return CameraHttpApi.setLanguage(lang);
	}
	
	public static  String qryRecTime(){
		return CameraHttpApi.getRecordingTime();
	}
	
	public static  String getFileInfoFromUrl(String fileUrl){
		return CameraHttpApi.getStringFromUrl(fileUrl);
	}
	
	public static void netReConnect(){
		CameraHttpApi.reconnectWifi();
	}
	
	public static  String netRemoveLast(){
		return CameraHttpApi.removeLastUser();
	}
	
	public static  String customFunctionForCommand(String command){
		return CameraHttpApi.httpGet(command);
	}

	public static  String devHeartBeat(){
		return CameraHttpApi.heartbeat();
	}
	
	public static  String cmd9994(){
		return CameraHttpApi.getCmd9994();
	}
	
	public static  String devSaveAllSettings(){
		return CameraHttpApi.saveAllSettings();
	}
	
	public static  String devQryFWUploadURL(){
		return CameraHttpApi.getFirmwareUploadUrl();
	}
	
	public static  String devExeFWUpdate(){
		return CameraHttpApi.updateFirmware();
	}
	
	public static  String qryDeviceCapForTVOut(){
		return CameraHttpApi.getHardwareCapability();
	}

	public static  Bitmap getScreenImageFromURL(String url){
		return CameraHttpApi.downloadBitmap(url);
	}
	
	public static  Bitmap getThumbnailImageFromURL(String url){
		return CameraHttpApi.fetchThumbnail(url);
	}
	
	/**
	 * Returns the local sdk_version string without contacting the device.
	 */
	public static  String getVersion(){
		return sdk_version;
	}
	
	public static  String set_station_mode(boolean enableAt){
		return CameraHttpApi.setStationMode(enableAt);
	}
	
	public static  String send_hotspot_ssid_pwd(String ssid, String pwd){
		return CameraHttpApi.sendHotspotSsidPwd(ssid, pwd);
	}

	public static  Map get_liveView_FMT(){
		return CameraHttpApi.getLiveViewLinks();
	}
	
	public static  String autoTestDone(){
		// Builds the request URL from the device IP with custom=1, cmd=3034 and par=0, then sends
		// it the same way as customFunctionForCommand.
		String command = "http://" + Util.getDeciceIP() + "/test.htm?custom=1&cmd=3034&par=0";
		return CameraHttpApi.httpGet(command);
	}
	
	public static  void setVideoBrokenMapTolerate(int maxError){
		 CameraHttpApi.setOffsetMode(maxError);
	}
	
	public static  void setWificmdTimeout(int millisecond){
		 CameraHttpApi.setTimeout(millisecond);
	}
	
	public static  String qryMode(){
		return CameraHttpApi.getMode();
	}
	
	public static  String qryStatus(){
		return CameraHttpApi.getRawResponse();
	}
	
	public static  void setHBCallback(SocketHBModel callback){
		 CameraHttpApi.setHeartbeatModel(callback);
	}
	
	
	public static  String devAPPSessionOpen(){
		Log.e("3035", "3035");
		return CameraHttpApi.openAppSession();
	}
	
	public static  String devAPPSessionClose(){
		return CameraHttpApi.closeAppSession();
	}
	
	public static  void sendSockectHB(){
		CameraHttpApi.sendHeartbeat();
	}
	
	/**
	 * Stops the heartbeat as removeWifiEventListener does, but keeps CameraHttpApi's handler in
	 * place.
	 */
	public static  void closeNotifySocket(){
		CameraHttpApi.stopHeartbeat();
	}
	
	public static  boolean devAPPSessionFuncEnabled(){
		return isSocketHeartbeatAble;
	}
	
	/**
	 * Reports the session as closed only when the heartbeat reply is exactly "-22". Any other
	 * reply, including null, gives false, since equals is called on the literal.
	 */
	public static  boolean devAPPSessionQryIsClosed(){
		String heartBeat = devHeartBeat();
		if("-22".equals(heartBeat)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Like devAPPSessionFuncEnabled, this answers from a local field, not from the device.
	 */
	public static  boolean qryDeviceCapForSocketHB(){
		return isHeartbeatAble;
	}

	
	private boolean isNeedVlc(){
		String dir = mContext.getApplicationInfo().nativeLibraryDir;
		Log.e("Files", "Path: " + dir);
		File compatFile = new File(dir + "/libcompat.7.so");
		File vlcFile = new File(dir + "/libvlcjni.so");
		return compatFile.exists() && vlcFile.exists();
	}
	
	
	/**
     * 控制wifi
     */
    public static boolean setWifiApEnabled(WifiConfiguration config, boolean enable) {
        return WifiAPUtil.setWifiApEnabled(config, enable);
    }
    
    public static boolean setWifiEnabled(boolean mEnable) {
    	return WifiAPUtil.setWifiEnabled(mEnable);
    }
    
    /**
     * Builds a new SocketHBModel on every call and keeps no reference to it. It receives
     * eventHandler, so register a listener first.
     */
    public static void startSocketHB(){
    	SocketHBModel mHeartbeat = new SocketHBModel(eventHandler);
    	mHeartbeat.startSocketHB();
    }
    
    public static  String setMovieBRCLevel(int level){
    	return CameraHttpApi.setVideoOption(level);
    }
    
    //是否启用码率控制
    public static  String setMovieBRCEnableFWAdjust(boolean needAdjust){
    	// Shares setVideoOption with setMovieBRCLevel: the flag is sent as the value 8001 when
    	// true and 8000 when false, in place of a level.
    	return CameraHttpApi.setVideoOption(needAdjust ? 8001 : 8000);
    }
    
}
