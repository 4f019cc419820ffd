package com.tortetec;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.config.Config;

import com.pelveren.crypt.CryptUtil;
import com.pelveren.netbridge.NetBridgeHelper;
import com.pelveren.xplayer.util.Util;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tortetec.Bean.MediaFile;
import com.tortetec.Lenovo.R;
import com.tortetec.util.CrashHandler;
import com.tortetec.util.SPUtil;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import iknow.android.utils.BaseUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * Application subclass that initialises the SDKs and holds process-wide static state shared
 * between screens.
 */
public class MyApp extends Application {

    public static DisplayImageOptions options;
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    public static List<String> movieList = new ArrayList<>();
    public static List<String> movieIndexList = new ArrayList<>();
    public static Map<String, List<Integer>> positionMap;
    public static String VERSION = "SportsDv";
    public static String SSID;  //  wifi名称
    public static String PWD; //  wifi密码
    public static int page; //分页码
    public static boolean isDowloading = false;  //是否正在下载
    public static ArrayList<String> URLIST = new ArrayList<>(); //下载链接资源
    public static ArrayList<String> NAMELIST = new ArrayList<>(); //资源名字
    public static List<MediaFile> DATAS = new ArrayList<>(); //多选适配器数据
    public static boolean showC = false; //是否处于编辑状态
    public static int WHICH = 0;
    public static boolean isReStart;//   是否是重启过后的创建
    public static Map<String ,String> StatusMap = new HashMap<>();
    public static Context context;
    public static boolean HAS_DOUBLE = false; //双镜或者单镜
    public static boolean isExit = false;//判断是否退出
    public static String CARD_STATUS = "1";
    public static boolean isDoadling = false; //是否正在多选下载
    public static int HEIGHT  = 220;
    public static MyApp app;

    public static int currentRec;
    public static boolean ISPORT = true;
    private RefWatcher refWatcher;

    /**
     * 友盟隐私协议是否初始化完成
     */
    public static boolean isInitPrivacySDK = false;


    @Override
    public void onCreate() {
        super.onCreate();
        CryptUtil.init(this);
        NetBridgeHelper.init(this);
        // LeakCanary is set up before anything else so leaks during later initialisation are also
        // tracked.
        refWatcher = setupLeakCanary();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        // Pre-initialisation only. Full analytics starts below, and only after the stored privacy
        // consent is confirmed.
        UMConfigure.preInit(getApplicationContext(), null, null);//友盟预初始化
        BaseUtils.init(this);
        initImageLoader(this);
        initFFmpegBinary(this);
        // These statics are assigned part-way through onCreate, so calls made earlier in this
        // method must not read MyApp.context or app.
        app = this;
        context = getApplicationContext();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.placeholder)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory()
                .cacheOnDisc()
                .build();
        CrashHandler.getInstance().init(this);
        // xUtils must be initialised before any x.http() request, including those made by
        // DownloadListDailog.
        x.Ext.init(this);
        Util.setModelList();
        SPUtil.getInstance().init(this);
        // Consent defaults to false, so analytics stays off until "user_privacy_grante" has been
        // stored as true.
        isInitPrivacySDK = SPUtil.getInstance().getBoolean("user_privacy_grante",false);
        if (isInitPrivacySDK){
            UMConfigure.init(getApplicationContext(), 1, null);
            UMConfigure.setLogEnabled(false);
            MobclickAgent.setCatchUncaughtExceptions(true);
        }
    }


    /**
     * Inside the LeakCanary analyzer process a disabled watcher is returned so the app is not
     * installed there a second time.
     */
    private RefWatcher setupLeakCanary() {
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return RefWatcher.DISABLED;
        }
        return LeakCanary.install(this);
    }

    /**
     * The cast assumes the application context is always a MyApp instance.
     */
    public static RefWatcher getRefWatcher(Context context) {
        MyApp leakApplication = (MyApp) context.getApplicationContext();
        return leakApplication.refWatcher;
    }


    /**
     * Not called from onCreate. Any configuration error is caught and only logged.
     */
    private void initDown() {
        try {
            Config config = new Config(); // 配置类
            config.setDownloadThread(3); // 同时下载任务数量
            config.setEachDownloadThread(2); // 每个任务同时下载线程数
            config.setConnectTimeout(10000); // 连接超时
            config.setReadTimeout(10000); // 下载读取超时

            DownloadService.getDownloadManager(getApplicationContext(), config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static Context getApp() {
        return context;
    }

    /**
     * The binary loads asynchronously; failures, whether reported by the callback, thrown as
     * unsupported, or a CPU helper library that cannot be linked here, are ignored.
     */
    private void initFFmpegBinary(Context context) {
        try {
            int flags = context.getApplicationInfo().flags;
            FFmpeg ffmpeg = FFmpeg.getInstance(context);
            // Its debug check writes flags &= FLAG_DEBUGGABLE into the app's own ApplicationInfo,
            // which drops FLAG_INSTALLED and the rest: they are put back.
            context.getApplicationInfo().flags = flags;
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                }
            });

        } catch (FFmpegNotSupportedException | LinkageError e) {
            e.printStackTrace();
        }
    }

    /*
        初始化图片库的配置文件
        @params context , Android 的上下文
    */
    public static void initImageLoader(Context context) {
        // Thread priority is two below normal so image decoding yields to the UI. LIFO order loads
        // the most recently requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }


    /**
     * 获取程序中所有的Activity
     * @param application application
     * @return  List<Activity>
     */
    public static List<Activity> getActivitiesByApplication(Application application){
        // Reads the platform's internal activity records through reflection. Returns null instead
        // of a list if any field is missing or inaccessible.
        List<Activity> list = new ArrayList<>();
        try {
            Field mLoadedApkFiled= Application.class.getDeclaredField("mLoadedApk");
            mLoadedApkFiled.setAccessible(true);
            Object mLoadedApk = mLoadedApkFiled.get(application);
            Field mActivityThreadField=mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            Object mActivityThread=mActivityThreadField.get(mLoadedApk);
            Field mActivitiesField=mActivityThread.getClass().getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Object mActivities=mActivitiesField.get(mActivityThread);
            if(mActivities instanceof Map<?, ?>){
                Map<?, ?> activities = (Map<?, ?>)mActivities;
                for(Map.Entry<?, ?> entry : activities.entrySet()){
                    Object activityRecord = entry.getValue();
                    Class<?>acticityRecordClass = activityRecord.getClass();
                    Field activityField=acticityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity=(Activity) activityField.get(activityRecord);
                    list.add(activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list=null;
        }
        return list;
    }

}
