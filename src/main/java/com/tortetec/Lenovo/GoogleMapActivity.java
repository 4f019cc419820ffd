/*
 * Plays one recorded video and, for local MP4, TS or MOV files, reads the GPS track stored in the
 * file on a background thread. Each point is converted from degree-minute form to decimal degrees
 * and stored by index in latList and longtidudeList, and large jumps are smoothed. The parser then
 * posts message 1 to eventHandler, which starts a reverse geocode of the first point. The geocode
 * result decides whether points get the GCJ-02 conversion before drawLineGoogle draws a polyline
 * and a car marker on the map that onMapReady supplied. A one-second timer then moves the marker
 * to the track point that matches the playback second. Remote files can be downloaded with resume,
 * and files can be deleted, shared, trimmed or reopened in VideoActivity.
 */
package com.tortetec.Lenovo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvatra.parser.tools.GpsSolver;
import com.norvatra.parser.tools.RMCInfo;
import com.pelveren.xplayer.IXMediaPlayer;
import com.pelveren.xplayer.XVideoView;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.UnknownBox;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mediaCut.TrimmerActivity;
import com.tortetec.CommonDialog;
import com.tortetec.CustomDialogHint;
import com.tortetec.MyApp;
import com.tortetec.NVTKitModel;
import com.tortetec.base.BaseActivity;
import com.tortetec.tsparse.TSParse;
import com.tortetec.util.FileUtils;
import com.tortetec.util.GPSUtil;
import com.tortetec.util.NetworkUtil;
import com.tortetec.util.RC4;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class GoogleMapActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {

    private static final String TAG = "GoogleMapActivity";
    /**
     * Six values copied from the launching intent's extras in initData; url is the player's data
     * source and, for local files, the file path that every parser reads.
     */
    private String path;
    private String name;
    private String url;
    private String local;
    private String type;
    private String attr;
    private ToastComon toastComon;
    private XVideoView player;
    private CommonDialog dialog;
    private boolean isLocalFile;
    /**
     * Target file of the current download, set just before the task starts; the cancel button, a
     * failed transfer and a size mismatch all delete it, and onPostExecute measures it.
     */
    private File cancleFile;

    /**
     * Dialog id passed to showDialog; onCreateDialog builds the download progress dialog only for
     * this id.
     */
    public static final int progress_bar_type = 0;
    private ImageView ivDelete, ivShare, ivDow;
    private DownloadFileFromURL downloadFileFromURL;
    private String videoSize;

    /**
     * Set by getVideoResolution: true only when the video is at least 3840 wide and 2160 high.
     */
    private boolean useAndroidPlayer = false;

    /**
     * Opened by tsParser and shared with readEncryptedMRCTypeString, readMRCTypeString and
     * getRandomData, which all seek on it; tsParser closes it once the scan ends, so these readers
     * work only during that scan.
     */
    private RandomAccessFile randomAccessFile;

    /**
     * Hex strings of eight digits, one per GPS entry, each read as a file offset; getVideoInfo
     * fills the list from the last unknown box in the movie box, and getVideoInfo or tryAmbarella
     * then reads every entry.
     */
    private List<String> headList = new ArrayList<String>();

    /**
     * latList and longtidudeList are parallel: index i of each holds the same point, so every
     * parser appends to both for each point it keeps, and matchLatLngData edits them by index.
     */
    private List<Double> latList = new ArrayList<>();
    private List<Double> longtidudeList = new ArrayList<>();
    private List<Float> angleList = new ArrayList<>();
    /**
     * Map points built by drawLineGoogle, one for each parsed point, so that the timer can index
     * it by playback second.
     */
    private ArrayList<LatLng> latLngAll = new ArrayList<LatLng>();

    /**
     * Expected plaintext of the key probe: a candidate key is chosen when decrypting the probe
     * bytes with it gives exactly this string.
     */
    private String PLAINCODE = "PLAINCODE_PLACEHOLDER";
    /**
     * Once true, the key probes in tsParser and getVideoInfo are skipped and every later value is
     * decrypted with latLongKey; movParser overwrites both fields with what GpsSolver reports.
     */
    private boolean isEncrypted = false;
    private String latLongKey = "";
    /**
     * Candidate keys tried in array order; the first key whose decryption of the probe equals
     * PLAINCODE wins.
     */
    private String[] latLongKeys = new String[]{
            "GPS_KEY_PLACEHOLDER",
            "customer aa gps",
            "customer bb gps",
            "customer cc gps",
            "customer dd gps",
            "customer ee gps",
            "customer ff gps",
            "customer gg gps",
            "customer hh gps",
            "customer ii gps",
            "customer jj gps",
            "customer kk gps",
            "customer ll gps",
            "customer mm gps",
            "customer nn gps",
            "customer oo gps",
            "customer pp gps",
            "customer qq gps",
            "customer rr gps",
            "customer ss gps",
    };


    /**
     * Built during field initialisation, when the activity is created on the main thread, so
     * messages the parser threads send to it are handled on the main thread.
     */
    MyHandler eventHandler = new MyHandler(this);

    /**
     * Handles only message 1, which a parser sends once its points are in latList and
     * longtidudeList.
     */
    class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        public MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // An empty list hides the map and the switch button; otherwise both are shown and
                // the first point goes to the geocoder, whose result reaches drawLineGoogle
                // through listener.
                if (latList.size() != 0) {
                    // Missing network only triggers a warning toast; the map is still shown and
                    // geocoding is still tried.
                    if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                        mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_LONG, getString(R.string.network_not_available));
                    }
                    showMap.setVisibility(View.VISIBLE);
                    goToBaiduMapBtn.setVisibility(View.VISIBLE);

                    getAddress(latList.get(0), longtidudeList.get(0));

                } else {
                    showMap.setVisibility(View.INVISIBLE);
                    goToBaiduMapBtn.setVisibility(View.INVISIBLE);
                }

            }
        }
    }

    private GeoCoder mCoder;
    /**
     * Decides whether the track lies in mainland China, which picks the coordinate conversion in
     * drawLineGoogle; forward geocoding is not used, so onGetGeoCodeResult is empty.
     */
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        public void onGetGeoCodeResult(GeoCodeResult result) {
        }

        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            boolean withinChina = true;
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                // The test asks whether the literal contains the returned country name, not the
                // reverse; a matching country then still counts as outside when the province holds
                // any of the three region names below.
                if (("中国").contains(result.getAddressDetail().countryName)) {
                    if (result.getAddressDetail().province.contains("台湾")
                            || result.getAddressDetail().province.contains("香港")
                            || result.getAddressDetail().province.contains("澳门")) {
                        withinChina = false;
                        Log.e(TAG, "withinChina1:" + withinChina);
                    } else {
                        Log.e(TAG, "withinChina2:" + true);
                    }
                } else {
                    withinChina = false;
                    Log.e(TAG, "withinChina3:" + withinChina);
                }

                Log.e(TAG, "withinChina:" + withinChina + ",查询：" + result.getAddressDetail().province + ",countryName:" + result.getAddressDetail().countryName);
            } else {
                // With a null result or a lookup error, the first parsed point is checked against
                // GPSUtil.outOfChina instead, so the decision still rests on the track itself.
                Log.e(TAG, "查询：无");
                withinChina = !GPSUtil.outOfChina(latList.get(0), longtidudeList.get(0));
            }
            // Every path through this callback ends here, so each reverse geocode draws the track
            // once.
            drawLineGoogle(withinChina);
        }
    };

    private ArrayList<LatLng> mPolyLines;
    private RelativeLayout showMap;
    private boolean isLive;
    private Handler mHandler;

    /**
     * SDKInitializer runs before the geocoder is created in initData. showMap is found before
     * initView because initView sets its visibility, and initView runs before initData because
     * initPlayer and the file-type checks use the views it stores. The map arrives later through
     * getMapAsync and onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_google_map);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        showMap = findViewById(R.id.show_map);
        toastComon = ToastComon.createToastConfig();
        initView();
        initData();
    }


    private void initData() {
        //定义地理编码回调
        mCoder = GeoCoder.newInstance();
        // Results of every reverse geocode issued by getAddress arrive in listener.
        mCoder.setOnGetGeoCodeResultListener(listener);
        // -1 means no resume position; onPrepared seeks only for other values.
        currentPosition = getIntent().getLongExtra("currentPosition", -1);
        Log.e(TAG, "currentPosition:" + currentPosition);

        Bundle bundle = getIntent().getExtras();
        isLive = bundle.getBoolean("isLive", false);
        name = bundle.getString("name");
        local = bundle.getString("local");
        url = bundle.getString("url");
        path = bundle.getString("path");
        type = bundle.getString("type");
        attr = bundle.getString("attr");
        videoSize = bundle.getString("size");

        // Only the exact type "local" enables parsing, sharing and the location button; any other
        // value, null included, is treated as a remote file.
        if ("local".equals(type)) {
            isLocalFile = true;
        } else {
            isLocalFile = false;
        }
        initPlayer();

        // fileSize keeps the raw byte count before videoSize is replaced by its formatted text,
        // which onClick compares against "0 B" and "0 M" and onPostExecute compares against the
        // downloaded file; a size that is not a number makes parseLong throw here.
        if (videoSize != null) {
            fileSize = Long.parseLong(videoSize);
        }
        if (!TextUtils.isEmpty(videoSize)) {
            videoSize = Formatter.formatFileSize(MyApp.context, Long.valueOf(videoSize));
        }
        if (isLocalFile) {
            ivShare.setVisibility(View.VISIBLE);
            ivDow.setVisibility(View.GONE);
            // The file name picks the parser: an MP4 suffix is checked first, then "TS" anywhere
            // in the name, then "MOV". Each parser runs on its own thread, and the MP4 thread
            // swallows every exception, which leaves the map hidden.
            if (name.endsWith("MP4") || name.endsWith("mp4")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getVideoInfo(true);
                        } catch (Exception e) {
                        }
                    }
                }).start();
            } else if (name.contains("TS")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Any stale output is deleted first so that the existence check after
                        // TSParse.parse reflects this run only; with no output, tsParser("") scans
                        // the original file at url instead.
                        String filePath = Util.path + File.separator + "tspes";
                        if (FileUtils.isFileExist(filePath)) {
                            FileUtils.deleteFile(filePath);
                        }
                        TSParse.parse(url, filePath);
                        if (FileUtils.isFileExist(filePath)) {
                            tsParser(filePath);
                        }else {
                            tsParser("");
                        }

                    }
                }).start();
            } else if (name.contains("MOV")){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        movParser();
                    }
                }).start();
            }
        } else {
            // Remote files get the download button but no share button and no location button.
            ivShare.setVisibility(View.GONE);
            findViewById(R.id.tv_play_location).setVisibility(View.GONE);
            ivDow.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Both dimensions must reach the threshold: 3840x2160 sets the flag, while 2560x1440 or
     * 3840x1600 clear it. A missing width or height clears it, and rotation is only logged.
     */
    private void getVideoResolution(String videoPath) {

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(videoPath);
        String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        Log.e(TAG, "XVideoView,视频宽高：" + width + "," + height + "," + rotation);
        if (width != null && height != null&&Integer.parseInt(width)>=3840&&Integer.parseInt(height)>=2160){
            useAndroidPlayer = true;
        }else {
            useAndroidPlayer = false;
        }
    }

    /**
     * Scans the file as fixed records of MRCCOUNT bytes and keeps only records whose first three
     * bytes match TSFLAG. It clears both coordinate lists first, so each call starts an empty
     * track.
     */
    private void tsParser(String filePath) {
        latList.clear();
        longtidudeList.clear();
        //随机流模式读取数据
        if ("".equals(filePath)){
            // An empty path means TSParse produced no output, so the original video at url is
            // scanned.
            mFile = new File(url);
        }else {
            mFile = new File(filePath);
        }
        // The length read here sets the record count below, and the file stays open in
        // randomAccessFile until the end of this method.
        mFileSize = mFile.length();
        try {
            randomAccessFile = new RandomAccessFile(mFile, "r");
        } catch (FileNotFoundException e) {
            Log.e(TAG, "tsParser: FileNotFoundException");
            e.printStackTrace();
        }


        if (!isEncrypted) {
            // Key probe: 16 bytes at offset 98 are turned into hex, cut at the first zero byte,
            // decoded as UTF-8 and decrypted with each candidate key in turn. An empty cut makes
            // hexStringToString return null, and the probe is then skipped.
            byte[] data = getRandomData(98, 16);
            String decoded = bytesToHexString(data);
            decoded = hexStringToString(getValidString(decoded));
            Log.e(TAG, "tsParser encryption : " + decoded);
            if (decoded != null) {
                for (String key : latLongKeys) {
                    String plainText = RC4.enRC4LuckyCamNext(decoded, key);
                    if (PLAINCODE.equals(plainText)) {
                        latLongKey = key;
                        isEncrypted = true;
                        break;
                    }
                }
            }

        }

        String[] stringArray;
        // Integer division drops a partial last record: a file of 1,000,000 bytes gives 5319
        // records of 188 bytes, and the last 88 bytes are never read.
        int mrcCount = (int) (mFileSize / MRCCOUNT);

        Log.e(TAG, "tsParser: " + mrcCount);
        // Record i starts at byte i * 188; a reader returns slot 0 null on an I/O error, and since
        // TSFLAG.equals(null) is false such a record is skipped.
        for (int i = 0; i < mrcCount; i++) {
            if (isEncrypted) {
                stringArray = readEncryptedMRCTypeString(i * MRCCOUNT);
            } else {
                stringArray = readMRCTypeString(i * MRCCOUNT);
            }

            if (TSFLAG.equals(stringArray[0])){
                float latitude;
                float longitude;
                // Encrypted records carry decimal text, and a null or malformed value skips the
                // whole point; plain records carry four little-endian float bytes that
                // hexStr2Float decodes.
                if (isEncrypted) {
                    try {
                        latitude = Float.parseFloat(stringArray[11]);
                        longitude = Float.parseFloat(stringArray[12]);
                    } catch (NullPointerException | NumberFormatException e) {
                        continue;
                    }
                } else {
                    latitude = hexStr2Float(stringArray[11]);
                    longitude = hexStr2Float(stringArray[12]);
                }
                String east = stringArray[9];
                String north = stringArray[8];
                //东经：
                double lngDegrees = (Math.floor(longitude / 100));
                double lngMinutes = (Math.floor(longitude) % 100) / 60;
                double lngMinuteFraction = (longitude - Math.floor(longitude)) / 60;
                double longti;
                // Only the code "45" keeps the longitude positive; any other byte, including a
                // missing one, makes it negative.
                if ("45".equals(east)) {
                    longti = (lngDegrees + lngMinutes + lngMinuteFraction);
                } else {
                    //西经
                    longti = -(lngDegrees + lngMinutes + lngMinuteFraction);
                }
                longtidudeList.add(longti);

                //北纬：
                double latDegrees = (Math.floor(latitude / 100));
                double latMinutes = (Math.floor(latitude) % 100) / 60;
                double latMinuteFraction = (latitude - Math.floor(latitude)) / 60;
                double lati;
                // For latitude the default is reversed: only "53" makes the value negative, and
                // every other byte keeps it positive.
                if ("53".equals(north)) {
                    lati = -(latDegrees + latMinutes + latMinuteFraction);
                } else {
                    lati = (latDegrees + latMinutes + latMinuteFraction);
                }
                latList.add(lati);
            }
        }


        // Smoothing and the map message happen only when more than two points were found;
        // otherwise the map and button stay hidden as initView left them. An exception at one
        // index is caught so the pass goes on to the next.
        if (latList.size() > 2) {
            for (int i = 0; i < latList.size(); i++) {
                try {
                    matchLatLngData(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            eventHandler.obtainMessage(1).sendToTarget();
        }
        try {
            // Closed only here, after the scan, because every reader above seeks on this shared
            // file.
            randomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Decodes one encrypted record at the given offset into a 15-slot array whose slots 0, 7, 8,
     * 9, 11 and 12 can be set: 3 flag bytes at 0, single bytes at 34, 35 (latitude hemisphere) and
     * 36 (longitude hemisphere), byte 37 skipped, then 20 bytes of latitude at 38 and 20 of
     * longitude at 58. Each coordinate goes through hex, a cut at the first zero byte, UTF-8 and
     * RC4 to become decimal text. If decoding yields null the slot stays null, and tsParser then
     * drops the point.
     */
    private String[] readEncryptedMRCTypeString(long position) {
        String[] stringArray = new String[15];
        byte bytes[] = new byte[3];
        byte bytes7[] = new byte[1];
        byte latHemiBytes[] = new byte[1];
        byte lngHemiBytes[] = new byte[1];
        byte latBytes[] = new byte[20];
        byte lngBytes[] = new byte[20];


        try {
            randomAccessFile.seek(position);
            randomAccessFile.read(bytes);
            stringArray[0] = bytesToHexString(bytes);

            // The other fields are read only when the flag matches, so a non-GPS record returns
            // with only slot 0 set.
            if (TSFLAG.equals(stringArray[0])){
                randomAccessFile.seek(position + 34);
                randomAccessFile.read(bytes7);
                stringArray[7] = bytesToHexString(bytes7);

                randomAccessFile.seek(position + 34 + 1);
                randomAccessFile.read(latHemiBytes);
                stringArray[8] = bytesToHexString(latHemiBytes);

                randomAccessFile.seek(position + 34 + 1 + 1);
                randomAccessFile.read(lngHemiBytes);
                stringArray[9] = bytesToHexString(lngHemiBytes);
                int len = 2;
                randomAccessFile.seek(position + 34 + 1 + 1 + len);

                randomAccessFile.read(latBytes);
                stringArray[11] = bytesToHexString(latBytes);
                stringArray[11] = hexStringToString(getValidString(stringArray[11]));
                if (stringArray[11] != null) {
                    stringArray[11] = RC4.enRC4LuckyCamNext(stringArray[11], latLongKey);
                }

                int len2 = 20;

                //随机流模式读取数据
                randomAccessFile.seek(position + 34 + 1 + 1 + len + len2);
                //随机流模式读取数据

                randomAccessFile.read(lngBytes);
                stringArray[12] = bytesToHexString(lngBytes);
                stringArray[12] = hexStringToString(getValidString(stringArray[12]));
                if (stringArray[12] != null) {
                    stringArray[12] = RC4.enRC4LuckyCamNext(stringArray[12], latLongKey);
                }
                Log.e(TAG, "tsParser readMRCTypeString: " + Arrays.toString(stringArray));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringArray;
    }

    /**
     * Same layout as readEncryptedMRCTypeString up to offset 38, but the coordinates are four raw
     * bytes each, latitude at 38 and longitude at 42, returned as hex for hexStr2Float.
     */
    private String[] readMRCTypeString(long position) {
        String[] stringArray = new String[15];
        byte bytes[] = new byte[3];
        byte bytes7[] = new byte[1];
        byte latHemiBytes[] = new byte[1];
        byte lngHemiBytes[] = new byte[1];
        byte latBytes[] = new byte[4];
        byte lngBytes[] = new byte[4];


        try {
            randomAccessFile.seek(position);
            randomAccessFile.read(bytes);
            stringArray[0] = bytesToHexString(bytes);

            if (TSFLAG.equals(stringArray[0])){
                randomAccessFile.seek(position + 34);
                randomAccessFile.read(bytes7);
                stringArray[7] = bytesToHexString(bytes7);

                randomAccessFile.seek(position + 34 + 1);
                randomAccessFile.read(latHemiBytes);
                stringArray[8] = bytesToHexString(latHemiBytes);

                randomAccessFile.seek(position + 34 + 1 + 1);
                randomAccessFile.read(lngHemiBytes);
                stringArray[9] = bytesToHexString(lngHemiBytes);
                int len = 2;
                randomAccessFile.seek(position + 34 + 1 + 1 + len);

                randomAccessFile.read(latBytes);
                stringArray[11] = bytesToHexString(latBytes);


                int len2 = 4;

                //随机流模式读取数据
                randomAccessFile.seek(position + 34 + 1 + 1 + len + len2);
                //随机流模式读取数据

                randomAccessFile.read(lngBytes);
                stringArray[12] = bytesToHexString(lngBytes);

                Log.e(TAG, "readMRCTypeString: " + Arrays.toString(stringArray));

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringArray;
    }

    /**
     * 获取指定坐标中的数据
     *
     * @param startposition 开始位置
     * @param len           字节数
     * @return
     */
    public byte[] getRandomData(long startposition, int len) {
        // On an I/O error the array is still returned, filled with zeros; the caller must have
        // opened randomAccessFile first.
        byte[] b = new byte[len];
        try {
            //随机流模式读取数据
            randomAccessFile.seek(startposition);
            //随机流模式读取数据
            randomAccessFile.read(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }


    /**
     * Hands container parsing to the GpsSolver singleton, which also reports whether the values
     * are encrypted and which key to use. These overwrite isEncrypted and latLongKey. Unlike
     * tsParser, the coordinate lists are not cleared here.
     */
    private void movParser() {
        try {
            ArrayList<RMCInfo> rmcInfoArrayList = null;
            rmcInfoArrayList = (ArrayList) GpsSolver.getInstance().getGpsData(url);
            isEncrypted = GpsSolver.getInstance().isEncrypted();
            latLongKey = GpsSolver.getInstance().getlatLongKey();

            // A null list means no GPS data, so the map and button are hidden and no message is
            // sent.
            if (rmcInfoArrayList == null) {
                showMap.setVisibility(View.INVISIBLE);
                goToBaiduMapBtn.setVisibility(View.INVISIBLE);
            } else {
                for (int i = 0; i < rmcInfoArrayList.size(); i++) {
                    RMCInfo rmcInfo = rmcInfoArrayList.get(i);

                    float latitude = 0;
                    float longitude = 0;
                    String hexLatitude = rmcInfo.getLat();
                    String hexLongitude = rmcInfo.getLog();
                    // If a value decodes to null it stays 0, so the point lands at 0,0;
                    // drawLineGoogle keeps such points for timing but leaves them out of the line.
                    if (isEncrypted) {
                        String decoded = hexStringToString(getValidString(hexLatitude));
                        if (decoded != null) {
                            hexLatitude = RC4.enRC4LuckyCamNext(decoded, latLongKey);
                            latitude = Float.parseFloat(hexLatitude);
                        }
                        decoded = hexStringToString(getValidString(hexLongitude));
                        if (decoded != null) {
                            hexLongitude = RC4.enRC4LuckyCamNext(decoded, latLongKey);
                            longitude = Float.parseFloat(hexLongitude);
                        }

                    } else {
                        latitude = hexStr2Float(hexLatitude);
                        longitude = hexStr2Float(hexLongitude);
                    }
                    Log.d("------->", "lat,log:" + latitude + "," + longitude);

                    String east = rmcInfo.getEWInd();
                    String north = rmcInfo.getNSInd();
                    //东经：
                    double lngDegrees = (Math.floor(longitude / 100));
                    double lngMinutes = (Math.floor(longitude) % 100) / 60;
                    double lngMinuteFraction = (longitude - Math.floor(longitude)) / 60;
                    double longti;
                    // Here the hemisphere markers come from RMCInfo as the letters E and S, unlike
                    // the byte codes the TS and MP4 paths compare.
                    if ("E".equals(east)) {
                        longti = (lngDegrees + lngMinutes + lngMinuteFraction);
                    } else {
                        //西经
                        longti = -(lngDegrees + lngMinutes + lngMinuteFraction);
                    }
                    longtidudeList.add(longti);

                    //北纬：
                    double latDegrees = (Math.floor(latitude / 100));
                    double latMinutes = (Math.floor(latitude) % 100) / 60;
                    double latMinuteFraction = (latitude - Math.floor(latitude)) / 60;
                    double lati;
                    if ("S".equals(north)) {
                        lati = -(latDegrees + latMinutes + latMinuteFraction);
                    } else {
                        lati = (latDegrees + latMinutes + latMinuteFraction);
                    }

                    latList.add(lati);

                    // Smoothing runs as each point is added and uses i as the list index, which
                    // holds only while the lists started empty.
                    matchLatLngData(i);
                }
                // Sent even for an empty list; the handler then hides the map.
                eventHandler.obtainMessage(1).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * start is 1-based: read(58, 65, f) skips 57 bytes and reads the 8 bytes at zero-based
     * positions 57 to 64, giving 16 hex characters. The file is reopened on every call, and a
     * failure leaves the buffer zeroed.
     */
    public static String read(int start, int end, String strFile) {
        byte[] buffer = null;
        int length = end - start + 1;
        buffer = new byte[length];

        try (FileInputStream fis = new FileInputStream(strFile);
             BufferedInputStream bis = new BufferedInputStream(fis)) {
            bis.skip(start - 1);
            bis.read(buffer, 0, length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return GoogleMapActivity.bytesToHexString(buffer);
    }

    /**
     * Same as read with long positions, so offsets past 2 GB can be reached; the length read is
     * still cast to int.
     */
    public static String readBigFile(long start, long end, String strFile) {
        byte[] buffer = null;
        int length = (int) (end - start + 1);
        buffer = new byte[length];

        try (FileInputStream fis = new FileInputStream(strFile);
             BufferedInputStream bis = new BufferedInputStream(fis)) {
            bis.skip(start - 1);
            bis.read(buffer, 0, length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return GoogleMapActivity.bytesToHexString(buffer);
    }

    /**
     * Takes the payload of the last unknown box in the movie box, reads an entry count and a table
     * of offsets, then decodes one GPS fix at each offset using up to two byte layouts. With
     * gpsRecord false the offsets go to tryAmbarella instead. The map message goes out only when
     * the file has a movie box.
     */
    private void getVideoInfo(boolean gpsRecord) {
        byte[] data = null;
        IsoFile isoFile = null;
        try {
            isoFile = new IsoFile(url);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        MovieBox moov = isoFile.getMovieBox();
        if (moov != null) {
            List<UnknownBox> unknownBoxList = moov.getBoxes(UnknownBox.class);
            UnknownBox unknownBox = unknownBoxList.get(unknownBoxList.size() - 1);
            ByteBuffer byteBuffer = unknownBox.getData();
            data = byteBuffer.array();
            try {
                isoFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The payload is copied with four zero bytes in front and three behind, so hex
            // positions 16 to 23 are payload bytes 4 to 7, read as a big-endian count. Entry i is
            // hex 24 + 16i to 31 + 16i, payload bytes 8 + 8i to 11 + 8i: with a count of 3,
            // offsets come from payload bytes 8, 16 and 24, and the four bytes after each offset
            // are ignored.
            byte[] head = new byte[7 + data.length];
            System.arraycopy(data, 0, head, 4, data.length);
            String hexString = bytesToHexString(head);
            String countStr = hexString.substring(16, 24); //位置信息指针个数

            int count = Integer.parseInt(countStr, 16);
            for (int i = 0; i < count; i++) {
                String str = hexString.substring(24 + (i * 16), 32 + (i * 16));
                headList.add(str);
            }
            Log.e(TAG, "位置信息集合:" + headList.toString());
            Log.e(TAG, "GPS位置信息：" + bytesToHexString(head));
            if (gpsRecord) {
                for (int i = 0; i < headList.size(); i++) {
                    long offset = Long.valueOf(headList.get(i), 16);
                    // The byte at 1-based offset + 41 chooses the first layout when it is "41" or
                    // "56"; otherwise the same test at offset + 73 chooses the second layout,
                    // which sits 32 bytes later; an entry matching neither is skipped.
                    String marker = readBigFile(offset + 41, offset + 41, url);
                    boolean darUseGs;
                    if ("41".equals(marker) || "56".equals(marker)) {
                        darUseGs = true;
                    } else {
                        marker = readBigFile(offset + 73, offset + 73, url);
                        if ("41".equals(marker) || "56".equals(marker)) {
                            darUseGs = false;
                        } else {
                            continue;
                        }
                    }
                    String north;
                    String east;
                    String latValue;
                    String lngValue;
                    if (darUseGs) {
                        if (!isEncrypted) {
                            // Key probe for the first layout: 16 bytes at offset + 105 to offset +
                            // 120, decoded and tried against each candidate key as in tsParser;
                            // once a key is found no later entry probes again.
                            String decoded = readBigFile(offset + 73 + 32, offset + 120, url);
                            decoded = hexStringToString(getValidString(decoded));
                            if (decoded != null) {
                                for (String s : latLongKeys) {
                                    String plainText = RC4.enRC4LuckyCamNext(decoded, s);
                                    if (PLAINCODE.equals(plainText)) {
                                        latLongKey = s;
                                        isEncrypted = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // First layout: hemisphere bytes at offset + 42 and 43, then either 20
                        // bytes of latitude text at 45 to 64 and longitude text at 65 to 84, or,
                        // unencrypted, 4 raw float bytes at 45 to 48 and 49 to 52. Text that
                        // decodes to null skips the entry.
                        if (isEncrypted) {
                            north = readBigFile(offset + 42, offset + 42, url);
                            east = readBigFile(offset + 43, offset + 43, url);
                            latValue = readBigFile(offset + 45, offset + 64, url);
                            latValue = hexStringToString(getValidString(latValue));
                            if (latValue != null) {
                                latValue = RC4.enRC4LuckyCamNext(latValue, latLongKey);
                            } else {
                                continue;
                            }
                            lngValue = readBigFile(offset + 65, offset + 84, url);
                            lngValue = hexStringToString(getValidString(lngValue));
                            if (lngValue != null) {
                                lngValue = RC4.enRC4LuckyCamNext(lngValue, latLongKey);
                            } else {
                                continue;
                            }
                        } else {
                            north = readBigFile(offset + 42, offset + 42, url);
                            east = readBigFile(offset + 43, offset + 43, url);
                            latValue = readBigFile(offset + 45, offset + 48, url);
                            lngValue = readBigFile(offset + 49, offset + 52, url);
                        }
                    } else {
                        // Second layout: every position, the probe included, is the first layout's
                        // plus 32.
                        if (!isEncrypted) {
                            String decoded = readBigFile(offset + 105 + 32, offset + 120 + 32, url);
                            decoded = hexStringToString(getValidString(decoded));
                            if (decoded != null) {
                                for (String s : latLongKeys) {
                                    String plainText = RC4.enRC4LuckyCamNext(decoded, s);
                                    if (PLAINCODE.equals(plainText)) {
                                        latLongKey = s;
                                        isEncrypted = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (isEncrypted) {
                            north = readBigFile(offset + 42 + 32, offset + 42 + 32, url);
                            east = readBigFile(offset + 43 + 32, offset + 43 + 32, url);
                            latValue = readBigFile(offset + 45 + 32, offset + 64 + 32, url);
                            latValue = hexStringToString(getValidString(latValue));
                            if (latValue != null) {
                                latValue = RC4.enRC4LuckyCamNext(latValue, latLongKey);
                            } else {
                                continue;
                            }
                            lngValue = readBigFile(offset + 65 + 32, offset + 84 + 32, url);
                            lngValue = hexStringToString(getValidString(lngValue));
                            if (lngValue != null) {
                                lngValue = RC4.enRC4LuckyCamNext(lngValue, latLongKey);
                            } else {
                                continue;
                            }
                        } else {
                            north = readBigFile(offset + 74, offset + 74, url);
                            east = readBigFile(offset + 75, offset + 75, url);
                            latValue = readBigFile(offset + 77, offset + 80, url);
                            lngValue = readBigFile(offset + 81, offset + 84, url);
                        }
                    }
                    // Encrypted fields are decimal text and plain fields are float bytes; the same
                    // degree-minute conversion and the same "45"/"53" hemisphere rules as in
                    // tsParser follow.
                    float longitude;
                    if (isEncrypted) {
                        longitude = Float.parseFloat(lngValue);
                    } else {
                        longitude = hexStr2Float(lngValue);
                    }
                    double lngDegrees = (Math.floor(longitude / 100));
                    double lngMinutes = (Math.floor(longitude) % 100) / 60;
                    double lngMinuteFraction = (longitude - Math.floor(longitude)) / 60;
                    if ("45".equals(east)) {
                        longtidudeList.add(lngDegrees + lngMinutes + lngMinuteFraction);
                    } else {
                        //西经
                        longtidudeList.add(-(lngDegrees + lngMinutes + lngMinuteFraction));
                    }

                    //北纬：
                    float latitude;
                    if (isEncrypted) {
                        latitude = Float.parseFloat(latValue);
                    } else {
                        latitude = hexStr2Float(latValue);
                    }
                    double latDegrees = (Math.floor(latitude / 100));
                    double latMinutes = (Math.floor(latitude) % 100) / 60;
                    double latMinuteFraction = (latitude - Math.floor(latitude)) / 60;
                    if ("53".equals(north)) {
                        latList.add(-(latDegrees + latMinutes + latMinuteFraction));
                    } else {
                        latList.add(latDegrees + latMinutes + latMinuteFraction);
                    }

                    // Skipped entries make the loop index differ from the list index, so the point
                    // just added is addressed as the last one.
                    matchLatLngData(latList.size() - 1);
                }
            } else {
                tryAmbarella();
            }
            // One message after all entries; the handler hides the map when nothing was collected.
            eventHandler.obtainMessage(1).sendToTarget();
        }
    }

    //尝试取其他位置gps的数据
    private void tryAmbarella() {
        // For each offset, hemisphere bytes sit at 1-based offset + 57 and + 66, latitude digits
        // at 58 to 65 and longitude digits at 67 to 75. Every byte is XORed with 0xAA, and each
        // digit then has 0x30 subtracted, its value appended in decimal, which assumes every value
        // is 0 to 9.
        for (int i = 0; i < headList.size(); i++) {
            int offset = Integer.parseInt(headList.get(i), 16);
            String north = read(offset + 57, offset + 57, url);
            String east = read(offset + 66, offset + 66, url);
            int xiangX = Integer.parseInt(north, 16) ^ 0xAA;
            int xiangY = Integer.parseInt(east, 16) ^ 0xAA;
            String jingdu = read(offset + 58, offset + 65, url);
            String a = jingdu.substring(0, 2);
            String b = jingdu.substring(2, 4);
            String c = jingdu.substring(4, 6);
            String d = jingdu.substring(6, 8);
            String e = jingdu.substring(8, 10);
            String f = jingdu.substring(10, 12);
            String g = jingdu.substring(12, 14);
            String h = jingdu.substring(14, 16);

            int nA = Integer.parseInt(a, 16) ^ 0xAA;
            int nB = Integer.parseInt(b, 16) ^ 0xAA;
            int nC = Integer.parseInt(c, 16) ^ 0xAA;
            int nD = Integer.parseInt(d, 16) ^ 0xAA;
            int nE = Integer.parseInt(e, 16) ^ 0xAA;
            int nF = Integer.parseInt(f, 16) ^ 0xAA;
            int nG = Integer.parseInt(g, 16) ^ 0xAA;
            int nH = Integer.parseInt(h, 16) ^ 0xAA;
            String aStr = String.valueOf(nA - 0x30);
            String bStr = String.valueOf(nB - 0x30);
            String cStr = String.valueOf(nC - 0x30);
            String dStr = String.valueOf(nD - 0x30);
            String eStr = String.valueOf(nE - 0x30);
            String fStr = String.valueOf(nF - 0x30);
            String gStr = String.valueOf(nG - 0x30);
            String hStr = String.valueOf(nH - 0x30);
            aStr = aStr + bStr;
            bStr = cStr + dStr + eStr + fStr + gStr + hStr;
            aStr = aStr + bStr;
            // A point goes after four digits: values 2,2,3,0,1,2,3,4 give 2230.1234, which
            // converts to 22 + 30/60 + 0.1234/60 = 22.502057.
            aStr = aStr.substring(0, 4) + "." + aStr.substring(4, aStr.length());

            Log.e(TAG, "纬度数:" + aStr);
            float latitude = Float.valueOf(aStr);
            double latDegrees = (Math.floor(latitude / 100));
            double latMinutes = (Math.floor(latitude) % 100) / 60;
            double latMinuteFraction = (latitude - Math.floor(latitude)) / 60;
            // Latitude turns negative only when its decoded hemisphere byte equals 0x53.
            if (xiangX == 0x53) {
                latList.add(-(latDegrees + latMinutes + latMinuteFraction));
            } else {
                latList.add(latDegrees + latMinutes + latMinuteFraction);
            }

            jingdu = read(offset + 67, offset + 75, url);

            a = jingdu.substring(0, 2);
            b = jingdu.substring(2, 4);
            c = jingdu.substring(4, 6);
            d = jingdu.substring(6, 8);
            e = jingdu.substring(8, 10);
            f = jingdu.substring(10, 12);
            g = jingdu.substring(12, 14);
            h = jingdu.substring(14, 16);
            String ii = jingdu.substring(16, 18);
            nA = Integer.parseInt(a, 16) ^ 0xAA;
            nB = Integer.parseInt(b, 16) ^ 0xAA;
            nC = Integer.parseInt(c, 16) ^ 0xAA;
            nD = Integer.parseInt(d, 16) ^ 0xAA;
            nE = Integer.parseInt(e, 16) ^ 0xAA;
            nF = Integer.parseInt(f, 16) ^ 0xAA;
            nG = Integer.parseInt(g, 16) ^ 0xAA;
            nH = Integer.parseInt(h, 16) ^ 0xAA;
            int nI = Integer.parseInt(ii, 16) ^ 0xAA;
            aStr = String.valueOf(nA - 0x30);
            bStr = String.valueOf(nB - 0x30);
            cStr = String.valueOf(nC - 0x30);
            dStr = String.valueOf(nD - 0x30);
            eStr = String.valueOf(nE - 0x30);
            fStr = String.valueOf(nF - 0x30);
            gStr = String.valueOf(nG - 0x30);
            hStr = String.valueOf(nH - 0x30);
            ii = String.valueOf(nI - 0x30);
            aStr = aStr + bStr + cStr;
            bStr = dStr + eStr + fStr + gStr + hStr + ii;
            aStr = aStr + bStr;
            // Longitude has nine digits with the point after five: 1,1,3,5,8,0,0,0,0 give
            // 11358.0000, which converts to 113 + 58/60 = 113.966667; it turns negative only when
            // its hemisphere byte equals 0x57.
            aStr = aStr.substring(0, 5) + "." + aStr.substring(5, aStr.length());
            Log.e(TAG, "经度数:" + aStr);
            float longitude = Float.valueOf(aStr);
            double lngDegrees = (Math.floor(longitude / 100));
            double lngMinutes = (Math.floor(longitude) % 100) / 60;
            double lngMinuteFraction = (longitude - Math.floor(longitude)) / 60;
            if (xiangY == 0x57) {
                longtidudeList.add(-(lngDegrees + lngMinutes + lngMinuteFraction));
            } else {
                longtidudeList.add(lngDegrees + lngMinutes + lngMinuteFraction);
            }
            // Every entry adds a point here, so i is the list index provided the lists started
            // empty.
            matchLatLngData(i);
        }
    }

    private void initGoogleMap() {
        // Starts the same geocode-then-draw chain as message 1, only when there is at least one
        // point.
        if (latList.size() > 0 && longtidudeList.size() > 0) {
            getAddress(latList.get(0), longtidudeList.get(0));
        }
    }

    /**
     * 根据经纬度获取地理位置
     *
     * @param latitude
     * @param longitude
     */
    public void getAddress(final double latitude, final double longitude) {
        // The lookup runs on a new thread; its result reaches listener, which calls
        // drawLineGoogle.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCoder.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(new com.baidu.mapapi.model.LatLng(latitude, longitude)).radius(500));
            }
        }).start();
    }

    /**
     * Decodes eight hex characters into four bytes read little-endian: "0000803f" gives
     * 0x3f800000, which is 1.0f. Invalid hex leaves an empty array, and getFloat then throws.
     */
    private Float hexStr2Float(String hex) {
        byte[] bytes = new byte[0];
        try {
            bytes = Hex.decodeHex(hex.toCharArray());
        } catch (DecoderException e) {
            e.printStackTrace();
        }
        return getFloat(bytes, 0);
    }

    /**
     * Returns null for null or empty input, which the callers use to skip a value. Spaces are
     * dropped, then each pair of hex digits becomes one byte decoded as UTF-8: "3132" gives "12".
     * An odd last digit is ignored, and a pair that does not parse stays a zero byte.
     */
    public String hexStringToString(String s) {
        if (s == null || s.equals("")) {
            return null;
        }
        s = s.replace(" ", "");
        byte[] baKeyword = new byte[s.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            try {
                baKeyword[i] = (byte) (0xff & Integer.parseInt(
                        s.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            s = new String(baKeyword, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }


    /**
     * Two lowercase hex digits per byte, so {0x0A, 0xFF} gives "0aff"; null or empty input gives
     * null.
     */
    public static String bytesToHexString(byte[] src) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int n = 0; n < src.length; n++) {

            stmp = Integer.toHexString(src[n] & 0xFF);
            sb.append((stmp.length() < 2) ? "0" + stmp : stmp);
        }
        return sb.toString();
    }

    /**
     * Keeps hex pairs up to the first "00" pair, so "313200ff" gives "3132" and a value starting
     * with a zero byte gives an empty string, which hexStringToString turns into null. The input
     * must have even length, since each step takes two characters.
     */
    public String getValidString(String strContent) {
        String value = "";
        int len = strContent.length();
        String hex;
        for (int i = 0; i < len; i += 2) {
            hex = strContent.substring(i, i + 2);
            if ("00".equals(hex))
                break;
            value = value + hex;
        }
        return value;
    }

    /**
     * Builds a 32-bit value from four bytes, least significant first. Each mask clears the sign
     * extension a negative byte brings: byte 0x80 at index 2 becomes 0xFF...800000 after the
     * shift, and the 0xffffff mask cuts that back to 0x800000. The sign of index 3 only touches
     * bits the int cast drops.
     */
    public static float getFloat(byte[] b, int index) {
        long l;
        l = b[index + 0];
        l &= 0xff;
        l |= ((long) b[index + 1] << 8);
        l &= 0xffff;
        l |= ((long) b[index + 2] << 16);
        l &= 0xffffff;
        l |= ((long) b[index + 3] << 24);
        return Float.intBitsToFloat((int) l);
    }

    /**
     * 初始化view
     */
    private void initView() {
        // Saves the view references used throughout the activity. The map and the switch button
        // start hidden and appear only when message 1 or drawLineGoogle finds a track.
        player = findViewById(R.id.view_x_player);
        goToBaiduMapBtn = findViewById(R.id.gotoBaiduMap_bt);
        ivDelete = findViewById(R.id.movie_delete);
        ivShare = findViewById(R.id.movie_share);
        ivDow = findViewById(R.id.movie_dow);
        findViewById(R.id.tv_replay).setOnClickListener(this);
        findViewById(R.id.tv_play_location).setOnClickListener(this);
        findViewById(R.id.tv_play_switch).setOnClickListener(this);

        ivDow.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        goToBaiduMapBtn.setOnClickListener(this);
        showMap.setVisibility(View.INVISIBLE);
        goToBaiduMapBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化 videoView播放器
     */
    private void initPlayer() {
        // Prepares the data source asynchronously and starts playback once prepared. onPrepared
        // enables the download button and, when currentPosition is not -1, seeks to the position
        // passed in, which VideoActivity can supply when switching back.
        player.init(false, false);
        player.setOnPreparedListener(new IXMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(IXMediaPlayer mp) {
                findViewById(R.id.movie_dow).setEnabled(true);
                Log.e(TAG, "currentPosition:" + currentPosition);
                if (currentPosition!=-1){
                    player.seekTo(currentPosition);
                }
            }
        });
        player.setStartOnPrepared(true);
        player.setTitle(name);
        player.setDataSource(url);
        player.prepareAsync();
    }

    @Override
    public void onClick(View v) {

        // Replay resets the player and swaps in a listener that only seeks to 0, so this prepare
        // neither seeks to currentPosition nor touches the download button.
        if (v.getId() == R.id.tv_replay) {
            if (player != null) {
                player.reset();
                player.setOnPreparedListener(new IXMediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(IXMediaPlayer mp) {
                        player.seekTo(0);
                    }
                });
                player.setDataSource(url);
                player.prepareAsync();
            }
            // mPolyLines is non-empty only after drawLineGoogle, which also creates mHandler. A
            // second later the marker and camera return to the first track point.
            if (mPolyLines != null && !mPolyLines.isEmpty()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        markerGoogle.setPosition(mPolyLines.get(0));
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(mPolyLines.get(0)));
                    }
                }, 1000);
            }

        } else if (v.getId() == R.id.tv_play_location) {
            player.pause();
        } else if (v.getId() == R.id.tv_play_switch) {
            // Pauses before handing the same url to the trimmer, so playback does not run behind
            // it.
            player.pause();
            TrimmerActivity.go(this, url);
        } else if (v.getId() == R.id.movie_delete) {
            CustomDialogHint.Builder builder = new CustomDialogHint.Builder(this);
            builder.setMessage(R.string.delete_message);
            builder.setTitle(R.string.delete_title);
            builder.setPositiveButton(R.string.confirm,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            File deleteFile = new File(Util.local_movie_path + "/" + name);
                            // Without isLive, the file of that name is removed from the local
                            // movie folder, the media store is rescanned, "localDelete" is posted
                            // on the event bus and the screen closes.
                            if (!isLive) {
                                deleteFile.delete();
                                Util.scannerDcimFile(deleteFile, GoogleMapActivity.this);
                                EventBus.getDefault().post("localDelete");
                                finish();
                            } else {
                                // Attribute "33" only shows a toast and deletes nothing. Otherwise
                                // the player is reset and the remote delete runs on a new thread
                                // with the path URL-encoded as ISO-8859-1. A non-null response
                                // posts "delete" and closes the screen, and any exception there is
                                // dropped silently.
                                if ("33".equals(attr)) {
                                    toastComon.ToastShow(GoogleMapActivity.this, Toast.LENGTH_SHORT, getString(R.string.file_attr));
                                } else {
                                    if (player != null) {
                                        player.reset();
                                    }
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            String encode = null;
                                            try {
                                                encode = URLEncoder.encode(path, "ISO-8859-1");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                String str = NVTKitModel.delFileFromUrl(encode);
                                                if (str != null) {
                                                    EventBus.getDefault().post("delete");
                                                    finish();
                                                }
                                            } catch (Exception e) {

                                            }
                                        }
                                    }).start();
                                }
                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();

        } else if (v.getId() == R.id.movie_dow) {
            // Compares against the formatted size built in initData. fileSize must be below the
            // free internal space and at most Integer.MAX_VALUE (2,147,483,647 bytes), or the
            // download is refused with a toast.
            if ("0 M".equals(videoSize) || "0 B".equals(videoSize)) {
                toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.bad_file));
                return;
            } else {
                Log.e(TAG, "剩余空间:" + Formatter.formatFileSize(MyApp.context, Long.valueOf(Util.getAvailableInternalMemorySize())));
                Log.e(TAG, "下载所需空间:" + Formatter.formatFileSize(MyApp.context, fileSize));
                if (fileSize >= Util.getAvailableInternalMemorySize()) {
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.not_enough_space));
                    return;
                } else if (fileSize > Integer.MAX_VALUE) {
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.large_file));
                    return;
                }
            }

            long curTimeMillis = System.currentTimeMillis();
            // Taps within 4000 ms of the last accepted one are refused; lastTimeMillis2 starts at
            // 0, so the first tap always passes.
            if (curTimeMillis - lastTimeMillis2 > 4000) {
                lastTimeMillis2 = curTimeMillis;
                if (player != null) {
                    player.pause();
                }
                File file = new File(Util.local_movie_path + "/" + name);
                // cancleFile must be set before the task starts, since its cancel, error and
                // completion paths all use it; if the file already exists no download starts.
                cancleFile = new File(Util.local_movie_path + "/" + name);
                if (!file.exists()) {
                    downloadFileFromURL = new DownloadFileFromURL();
                    downloadFileFromURL.execute(url, name);
                }
            } else {
                toastComon.ToastShow(this, Toast.LENGTH_SHORT, R.string.qucik_opera);
            }

        } else if (v.getId() == R.id.movie_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Util.local_movie_path + "/" + name));
            startActivity(Intent.createChooser(intent, getString(R.string.local_share_video)));
        } else if (v.getId() == R.id.gotoBaiduMap_bt) {
            long curTimeMillis = System.currentTimeMillis();
            // lastTimeMillis starts at construction time, so taps in the first second after
            // opening are refused as well as taps within a second of each other.
            if (curTimeMillis - lastTimeMillis > 1000) {
                lastTimeMillis = curTimeMillis;
                goToBaiduMapBtn.setEnabled(true);
                Intent intent = new Intent(GoogleMapActivity.this, VideoActivity.class);
                // Forwards all original extras plus the playback position, then closes this
                // screen.
                intent.putExtras(this.getIntent().getExtras());
                intent.putExtra("currentPosition",player.getCurrentPosition());
                startActivity(intent);
                finish();
            } else {
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.qucik_opera);
            }

        }
    }

    long lastTimeMillis = System.currentTimeMillis();
    long lastTimeMillis2 = 0;

    /**
     * Called with {url, file name}. Progress goes to dialog, which onCreateDialog assigns. Both
     * the error path and the completion path close the screen or remove the partial file.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        private String fileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // showDialog builds the dialog through onCreateDialog on first use, which assigns the
            // dialog field used on the next line.
            showDialog(progress_bar_type);
            dialog.setProgress(0);
        }

        /**
         * JPG names live in the photo folder and all others in the movie folder, matching the
         * choice in doInBackground.
         */
        public void deleteFile() {
            if (Util.isContainExactWord(fileName, "JPG")) {
                File file = new File(Util.local_photo_path + "/" + fileName);
                if (file.exists()) {
                    file.delete();
                }
            } else {
                File file = new File(Util.local_movie_path + "/" + fileName);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        @Override
        protected String doInBackground(String... f_url) {
            // The file is opened in append mode and the Range header asks only for bytes past its
            // current length, so an existing partial file is continued rather than rewritten.
            Util.checkLocalFolder();
            int count;
            OutputStream output = null;
            InputStream input = null;

            try {
                fileName = f_url[1];
                URL url = new URL(f_url[0]);

                URLConnection conection = url.openConnection();
                String savePath;
                if (Util.isContainExactWord(fileName, "JPG")) {
                    savePath = Util.local_photo_path + "/";
                } else {
                    savePath = Util.local_movie_path + "/";
                }

                File file = new File(savePath + fileName);
                output = new FileOutputStream(savePath + fileName, true);
                conection.setRequestProperty("Range", "bytes=" + file.length() + "-");
                conection.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = conection.getContentLength();
                // progress only feeds the log; the dialog gets total * 100 / reported length, so a
                // fresh file of 1000 bytes shows 50 after 500 bytes.
                int progress = 0;
                // download the file
                input = new BufferedInputStream(conection.getInputStream());
                // total starts at the bytes already on disk, so resumed progress counts them.
                long total = 0 + file.length();
                byte data[] = new byte[1024];

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                    if (progress < (int) (total * 100 / (lenghtOfFile + file.length()))) {
                        progress = (int) (total * 100 / (lenghtOfFile + file.length()));
                        Log.e(TAG, "progress" + progress);
                    }
                }
                output.flush();
                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                // On failure the dialog closes, the partial file is deleted and the task cancels
                // itself; a cancelled AsyncTask skips onPostExecute. The toast is chosen from the
                // exception text.
                Log.e(TAG, "Error: " + e.getMessage());
                dialog.dismiss();
                cancleFile.delete();
                downloadFileFromURL.cancel(true);
                if (e.toString().contains("No space left on device")) {
                    toastComon.ToastShow(MyApp.context,
                            Toast.LENGTH_SHORT,
                            MyApp.context.getString(R.string.not_enough_space));
                } else if (e.toString().contains("thread interrupted")) {
                    toastComon.ToastShow(MyApp.context,
                            Toast.LENGTH_SHORT,
                            MyApp.context.getString(R.string.dowload_interrupted));
                } else {
                    toastComon.ToastShow(MyApp.context,
                            Toast.LENGTH_SHORT,
                            MyApp.context.getString(R.string.muti_dowload_excepyion));
                }
            } finally {
                Util.close(output);
                Util.close(input);
            }
            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            dialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Success means the formatted size of the file equals the formatted size sent with the
            // intent; a match posts "success", rescans and closes, while a mismatch deletes the
            // file and closes.
            int fileLength = 0;
            try {
                FileInputStream fis = new FileInputStream(cancleFile);
                fileLength = fis.available();
                fis.close();
                String fileSize = Formatter.formatFileSize(MyApp.context, Long.valueOf(fileLength));
                if (videoSize.equals(fileSize)) {
                    toastComon.ToastShow(MyApp.context,
                            Toast.LENGTH_SHORT,
                            MyApp.context.getString(R.string.toast_download_success));
                    EventBus.getDefault().post("success");
                    File mediaFile = new File(Util.local_movie_path + "/" + name);
                    Util.scannerDcimFile(mediaFile, GoogleMapActivity.this);
                    finish();
                } else {
                    cancleFile.delete();
                    downloadFileFromURL.cancel(true);
                    toastComon.ToastShow(MyApp.context,
                            Toast.LENGTH_SHORT,
                            MyApp.context.getString(R.string.muti_dowload_excepyion));
                    finish();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // A non-cancelable horizontal bar from 0 to 100. Its cancel button resumes playback,
        // cancels the task and deletes the partial file.
        switch (id) {
            case progress_bar_type:  //我是用来更新进度值的，
                dialog = new CommonDialog(this);
                dialog.setMessage(name);

                dialog.setTitle(R.string.dowload_title);

                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMax(100);
                dialog.setOnClickCancel(new CommonDialog.MyOnClickListener() {
                    @Override
                    public void MyOnclick() {
                        if (player != null) {
                            player.play();
                        }
                        downloadFileFromURL.cancel(true);
                        cancleFile.delete();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return dialog;
            default:
                return null;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "onMapReady: ");
        // drawLineGoogle draws on mMap, so it relies on this callback having run before the
        // geocode result arrives.
        mMap = googleMap;
    }

    /**
     * Smooths jumps larger than 0.05 degrees between point pos - 1 and point pos, latitude and
     * longitude separately. A rise overwrites every earlier point with the new value, and a drop
     * copies the previous value into pos. For [0.0, 22.50, 22.51] at pos 1, index 0 becomes 22.50;
     * for [22.50, 22.51, 0.0] at pos 2, index 2 becomes 22.51. Nothing happens while the list
     * holds two or fewer points.
     */
    private void matchLatLngData(int pos) {

        if (latList.size() > 2) {
            Log.e(TAG, "值" + pos + "," + Math.abs(latList.get(pos - 1) - latList.get(pos)));
            if (Math.abs(latList.get(pos - 1) - latList.get(pos)) > 0.05d) {
                if (latList.get(pos - 1) < latList.get(pos)) {
                    for (int i = 0; i < pos; i++) {
                        latList.set(i, latList.get(pos));
                    }
                } else {
                    latList.set(pos, latList.get(pos - 1));
                }
            }
            if (Math.abs(longtidudeList.get(pos - 1) - longtidudeList.get(pos)) > 0.05d) {
                if (longtidudeList.get(pos - 1) < longtidudeList.get(pos)) {
                    for (int i = 0; i < pos; i++) {
                        longtidudeList.set(i, longtidudeList.get(pos));
                    }
                } else {
                    longtidudeList.set(pos, longtidudeList.get(pos - 1));
                }
            }
        }
    }

    /**
     * The toast is posted to the UI thread, so this may be called from a parser thread.
     */
    private void showNoGps() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "File too large for GPS data failed or No Gps Data", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * currentPosition uses the same units as player.getCurrentPosition, which onClick forwards to
     * VideoActivity.
     */
    private long currentPosition;
    private Button goToBaiduMapBtn;
    Polyline mPolylineGoogle;
    PolylineOptions polylineOptionsGoogle;
    Marker markerGoogle;
    Timer timer;
    /**
     * Runs every 1000 ms on the Timer thread, starting at once. It assumes one track point per
     * second of video. Playback at 5.4 s gives time 5, so the marker moves along the segment from
     * latLngAll index 3 to index 4. Marker updates are posted to the main thread.
     */
    public void moveLooperGoogle() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // read once: onDestroy may clear the field meanwhile
                XVideoView player = GoogleMapActivity.this.player;
                if (player == null) {
                    return;
                }
                int time = 0;
                if (player != null & player.isPlaying()) {
                    time = (int) (player.getCurrentPosition() / 1000);
                }
                Log.e(TAG, "现在的时间:" + time + "  --" + latLngAll.size());
                // Needs time of at least 2 so that index time - 2 exists, and time below the list
                // size; paused playback leaves time at 0 and does nothing.
                if (time < latLngAll.size() && time > 1 && player.isPlaying()) {
                    final LatLng sourceLatLng = latLngAll.get(time - 2);
                    final LatLng endLatLng = latLngAll.get(time - 1);
                    if (Math.abs(sourceLatLng.latitude) <= 2 && Math.abs(sourceLatLng.longitude) <= 2) {
                        // point without a valid fix: put the marker back to the start of the track
                        if (Math.abs(sourceLatLng.latitude) == 0 && Math.abs(sourceLatLng.longitude) == 0) {
                            if (Math.abs(sourceLatLng.latitude) == 0 && Math.abs(sourceLatLng.longitude) == 0) {
                                if (mPolyLines != null && mHandler != null) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            LatLng start = mPolyLines.get(0);
                                            LatLng endPosition = markerGoogle.getPosition();
                                            // The marker returns to the start only when both its
                                            // latitude and longitude differ from the first track
                                            // point.
                                            if (start != null && endPosition != null && endPosition.latitude != start.latitude && endPosition.longitude != start.longitude) {
                                                markerGoogle.setPosition(start);
                                                mMap.animateCamera(CameraUpdateFactory.newLatLng(start));
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        // Both posts run on the main thread: first the segment start, then the
                        // heading and the segment end.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                markerGoogle.setPosition(sourceLatLng);
                            }
                        });
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // getAngleGoogle measures the other way round, so 360 minus it is
                                // used: a step north-east gives -45, so rotation 405 points
                                // north-east; a step south-west gives 135, so rotation 225.
                                markerGoogle.setRotation((float) (360 - getAngleGoogle(sourceLatLng, endLatLng)));
                                markerGoogle.setPosition(endLatLng);
                            }
                        });
                    }
                }
            }
        }, 0, 1000);
    }


    /**
     * Heading from polyline point startIndex to the next one; without a next point it throws,
     * which is why drawLineGoogle calls it only for lines of more than one point.
     */
    private double getAngleGoogle(int startIndex) {
        int nextIndex = startIndex + 1;
        if (nextIndex >= mPolylineGoogle.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = mPolylineGoogle.getPoints().get(startIndex);
        LatLng nextPoint = mPolylineGoogle.getPoints().get(nextIndex);
        return getAngleGoogle(startPoint, nextPoint);
    }

    /**
     * 根据点获取图标转的角度
     */
    private double getAngleGoogle(LatLng fromPoint, LatLng toPoint) {
        // Vertical steps use the MAX_VALUE sentinel, giving 0 going north and 180 going south.
        // Otherwise 180 is added when the latitude change and the slope have opposite signs: from
        // 0,0 to -1,-1 the slope is 1 and the latitude change is -1, so 45 + 180 - 90 = 135.
        double slope = getSlopeGoogle(fromPoint, toPoint);
        if (slope == Double.MAX_VALUE) {
            if (toPoint.latitude > fromPoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        double angle = 180 * (radio / Math.PI) + deltAngle - 90;
        return angle;
    }

    /**
     * Intercept b of the line latitude = slope * longitude + b through the given point.
     */
    private double getInterceptionGoogle(double slope, LatLng point) {
        double interception = point.latitude - slope * point.longitude;
        return interception;
    }

    /**
     * Slope is latitude change over longitude change; equal longitudes return Double.MAX_VALUE,
     * which the callers test as a sentinel.
     */
    private double getSlopeGoogle(LatLng fromPoint, LatLng toPoint) {
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        double slope = ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));
        return slope;
    }

    /**
     * 计算每次需要移动的经度距离
     */
    private double getXMoveDistanceGoogle(double slope) {
        // For slope k returns |DISTANCE * k / sqrt(1 + k * k)|: k = 1 gives 0.00002 * 0.7071 =
        // 0.0000141421, k = 0 gives 0, and the vertical sentinel gives DISTANCE itself.
        if (slope == Double.MAX_VALUE) {
            return DISTANCE;
        }
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }

    private static final int TIME_INTERVAL = 150;
    private static final double DISTANCE = 0.00002;

    /**
     * Builds latLngAll from the parsed lists, with the GCJ-02 conversion when withinChina is true.
     * Points within 2 degrees of 0,0 in both axes stay in latLngAll, keeping the timer's
     * per-second indexes, but are left out of the drawn line. latLngAll.get(i) assumes the list
     * started empty and that each conversion adds exactly one point.
     */
    private void drawLineGoogle(boolean withinChina) {
        Log.e(TAG, "withinChina4:" + withinChina);
        mPolyLines = new ArrayList<LatLng>();//添加针数据
        LatLng latLng;
        for (int i = 0; i < latList.size(); i++) {
            if (withinChina) {
                latLngAll.addAll(GPSUtil.gps84_To_Gcj02(latList.get(i), longtidudeList.get(i)));
            } else {
                latLngAll.add(new LatLng(latList.get(i), longtidudeList.get(i)));
            }
            latLng = latLngAll.get(i);
            if (!(Math.abs(latLng.latitude) <= 2 && Math.abs(latLng.longitude) <= 2)) {
                mPolyLines.add(latLng);
            }
        }
        // With no usable point the map stays hidden and neither the marker nor the timer is
        // created.
        if (mPolyLines.isEmpty()) {
            showMap.setVisibility(View.INVISIBLE);
            goToBaiduMapBtn.setVisibility(View.INVISIBLE);
        } else {
            showMap.setVisibility(View.VISIBLE);
            goToBaiduMapBtn.setVisibility(View.VISIBLE);

            LatLng start = new LatLng(mPolyLines.get(0).latitude, mPolyLines.get(0).longitude);

            // Pins mark the first and last usable points; the camera ends at zoom 16 and then
            // animates back to the start.
            mMap.addMarker(new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_ic_pin_red)));
            mMap.moveCamera(CameraUpdateFactory.newLatLng(start));


            LatLng end = new LatLng(mPolyLines.get(mPolyLines.size() - 1).latitude, mPolyLines.get(mPolyLines.size() - 1).longitude);

            mMap.addMarker(new MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_ic_pin_red)));
            mMap.moveCamera(CameraUpdateFactory.newLatLng(end));
            mMap.moveCamera(CameraUpdateFactory.zoomTo(16));


            // Created only here, on the main looper; the timer and the replay button post marker
            // moves through it.
            mHandler = new Handler(Looper.getMainLooper());
            polylineOptionsGoogle = new PolylineOptions();
            polylineOptionsGoogle.addAll(mPolyLines);
            polylineOptionsGoogle.width(10);
            polylineOptionsGoogle.color(Color.GREEN);
            mPolylineGoogle = mMap.addPolyline(polylineOptionsGoogle);
            mMap.animateCamera(CameraUpdateFactory.newLatLng(mPolyLines.get(0)));
            // The car marker is flat and centred on its point, facing the first segment, or 0 when
            // the line has a single point.
            markerGoogle = mMap.addMarker(new MarkerOptions()
                    .flat(true)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_alarms))
                    .position(mPolyLines.get(0))
                    .rotation(mPolyLines.size() > 1 ? (float) getAngleGoogle(0) : 0));
            moveLooperGoogle();
        }

    }


    @Override
    protected void onPause() {
        // Pending map messages are removed, so a message 1 still queued at this moment is dropped.
        super.onPause();
        if (player != null) {
            player.pause();
        }
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback does not resume without a player or while the download dialog is showing.
        if (player == null || (dialog != null && dialog.isShowing())) {
            if (player == null) return;
            if (dialog != null && dialog.isShowing()) return;
        }
        checkScreenOrientation();
        player.play();
    }

    @Override
    protected void onDestroy() {
        // The player is set to null after release so the timer task, which reads the field, stops
        // moving the marker; the timer is then cancelled.
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        Log.e(TAG, "ondestroy");
    }

    @Override
    public void onLandscapeOrientation() {
        // Landscape hides all three file actions.
        super.onLandscapeOrientation();
        if (player != null) {
            player.onLandscapeOrientation();
        }
        ivDow.setVisibility(View.GONE);
        ivShare.setVisibility(View.GONE);
        ivDelete.setVisibility(View.GONE);
    }

    @Override
    public void onPortraitOrientation() {
        // Portrait restores the actions for the file's origin: local files get share and delete,
        // remote files get download and delete.
        super.onPortraitOrientation();
        if (player != null) {
            player.onPortraitOrientation();
        }
        if (isLocalFile) {
            ivDow.setVisibility(View.GONE);
            ivShare.setVisibility(View.VISIBLE);
            ivDelete.setVisibility(View.VISIBLE);
        } else {
            ivDow.setVisibility(View.VISIBLE);
            ivShare.setVisibility(View.GONE);
            ivDelete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // If the player reports that it handled the back press, the activity stays open.
        if (player != null) {
            if (player.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Set in onMapReady and used by drawLineGoogle, the timer and the replay button.
     */
    private GoogleMap mMap;
    /**
     * Raw byte size from the "size" extra, or 0 when absent; used for the free-space and
     * size-limit checks.
     */
    private long fileSize;

    /**
     * Record length in bytes for the TS scan; both the record count and each record's start offset
     * derive from it.
     */
    private int MRCCOUNT = 188;
    /**
     * Hex text that the first three bytes of a record must equal for it to count as a GPS record.
     */
    private String TSFLAG = "474300";


    /**
     * File currently scanned by tsParser and its length, which sets how many records are read.
     */
    private File mFile;
    private long mFileSize = 0;


}
