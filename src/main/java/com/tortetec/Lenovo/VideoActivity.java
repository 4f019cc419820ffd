/*
 * Plays a single video, either a local file or one from a URL, and for local files pulls the GPS
 * fixes embedded in the file to draw the route on a Baidu map. onCreate reads the intent extras,
 * starts the player and picks a parser by file name, each on its own thread: TS files go through
 * TSParse and then tsParser, MOV files through movParser, and MP4 files through getVideoInfo. The
 * parsers fill the parallel latList and longtidudeList and smooth them with matchLatLngData. When
 * they get that far, they post message 1 to eventHandler, which on the main thread builds latLngs
 * and calls drawPolyLine. drawPolyLine places a marker and starts moveLooper, whose one-second
 * timer moves the marker to the fix that matches the playback second. Buttons handle replay,
 * delete, resumable download, share, trimming and handing the playback position to
 * GoogleMapActivity.
 */
package com.tortetec.Lenovo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatra.parser.tools.GpsSolver;
import com.norvatra.parser.tools.RMCInfo;
import com.pelveren.xplayer.IXMediaPlayer;
import com.pelveren.xplayer.XVideoView;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.UnknownBox;
import com.mediaCut.TrimmerActivity;
import com.tortetec.CommonDialog;
import com.tortetec.CustomDialogHint;
import com.tortetec.MyApp;
import com.tortetec.NVTKitModel;
import com.tortetec.base.BaseActivity;
import com.tortetec.tsparse.TSParse;
import com.tortetec.util.FileUtils;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Acts as the click listener for every button wired in initView; onClick tells them apart by view
 * id.
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "VideoActivity";

    /**
     * File name: it picks the track parser, titles the player and locates the copy under
     * Util.local_movie_path for share, delete and download.
     */
    private String name;
    /**
     * Device-side path that is URL-encoded and sent to NVTKitModel.delFileFromUrl when a remote
     * file is deleted.
     */
    private String path;
    /**
     * The player's data source; for local files the parsers also open it as a file path.
     */
    private String url;
    /**
     * Chooses the delete branch: false deletes the local copy, true asks the device to delete its
     * file.
     */
    private boolean isLive;
    /**
     * Raw byte count from the size extra, used by the free-space and Integer.MAX_VALUE checks
     * before a download.
     */
    private long fileSize;
    /**
     * Drives moveLooper; being non-null also tells onResume to restart the looper.
     */
    Timer timer;
    private ToastComon toastComon;
    private TextView t1;
    /**
     * A value of "33" makes delete refuse with a toast for a remote file.
     */
    private String attr;
    private String type;
    /**
     * Starts as the raw size text from the intent; initData replaces it with the formatted size,
     * which the zero-size check and onPostExecute compare against.
     */
    private String videoSize;
    private XVideoView player;
    /**
     * Set only by getVideoResolution, true for frames of at least 3840 by 2160.
     */
    private boolean useAndroidPlayer = false;
    /**
     * Set by the player's error listener; it blocks sharing while playback is stopped.
     */
    private boolean isBadFile = false;
    /**
     * Offsets of the GPS records in an MP4 file, each as 8 hex characters, filled by getVideoInfo.
     */
    private List<String> headList = new ArrayList<>();
    private boolean isLocalFile;
    private File mFile;
    /**
     * latList and longtidudeList run in parallel: entry i of each is fix i in decimal degrees.
     * matchLatLngData and MyHandler read both at the same index, so each parser adds one value to
     * each list per fix.
     */
    private List<Double> latList = new ArrayList<>();
    private List<Double> longtidudeList = new ArrayList<>();
    /**
     * Open only while tsParser runs; getRandomData and the two record readers seek in it.
     */
    private RandomAccessFile randomAccessFile;
    /**
     * Step length that getXMoveDistance scales.
     */
    private static final double DISTANCE = 0.00002;
    private static final int TIME_INTERVAL = 150;
    /**
     * Created in initData and shut down in onDestroy.
     */
    ExecutorService executorService;

    MapView mMapView = null;
    BaiduMap mBaiduMap = null;
    /**
     * Turns GPS coordinates into the map's coordinate system. onCreate sets the GPS source once,
     * and each use is coord followed by convert, because convert works on the point last given to
     * coord.
     */
    CoordinateConverter converter;
    private Marker mMoveMarker;

    /**
     * Unconverted fixes, rebuilt by MyHandler from the two lists; moveLooper indexes it by
     * playback second.
     */
    private List<LatLng> latLngs = new ArrayList<>();
    /**
     * Last polyline overlay added by drawPolyLine, holding every kept point; getAngle(int) reads
     * its points.
     */
    private Polyline mPolyline;
    /**
     * Main-thread handler made in initBaiDuMap; the timer thread posts marker updates through it.
     */
    private Handler mHandler;
    /**
     * Converted points kept by drawPolyLine, in start and end pairs; its first entry is the track
     * start that replay and moveLooper return to.
     */
    private ArrayList<LatLng> mPolyLines = new ArrayList<>();
    private boolean allowMove = true;

    /**
     * Plaintext that a candidate key must produce from the probe bytes for that key to be chosen.
     */
    private String PLAINCODE = "acmecam";
    /**
     * Built during construction on the main thread, so its messages run there; the parser threads
     * hand over their results through it.
     */
    MyHandler eventHandler = new MyHandler(this);
    /**
     * tsParser and getVideoInfo set isEncrypted and latLongKey once a key matches and never clear
     * them, so later parses in this activity skip probing; movParser instead takes both from
     * GpsSolver.
     */
    private boolean isEncrypted = false;
    private String latLongKey = "";
    /**
     * Candidate keys tried in order during key detection; the first that yields PLAINCODE is kept.
     */
    private String[] latLongKeys = {"YOUR_GPS_KEY_1",
            "YOUR_GPS_KEY_2",
            "YOUR_GPS_KEY_3",
            "YOUR_GPS_KEY_4",
            "YOUR_GPS_KEY_5",
            "YOUR_GPS_KEY_6",
            "YOUR_GPS_KEY_7",
            "YOUR_GPS_KEY_8",
            "YOUR_GPS_KEY_9",
            "YOUR_GPS_KEY_10",
            "YOUR_GPS_KEY_11",
            "YOUR_GPS_KEY_12",
            "YOUR_GPS_KEY_13",
            "YOUR_GPS_KEY_14",
            "YOUR_GPS_KEY_15",
            "YOUR_GPS_KEY_16",
            "YOUR_GPS_KEY_17",
            "YOUR_GPS_KEY_18",
            "YOUR_GPS_KEY_19",
            "YOUR_GPS_KEY_20"};

    int count = 0;

    //ts type file
    private int MRCCOUNT = 188;
    /**
     * tsParser reads the file in fixed MRCCOUNT-byte records. A record holds a fix only when its
     * first three bytes, written as lowercase hex by bytesToHexString, equal this text.
     */
    private String TSFLAG = "474300";
    /**
     * File the download writes to; deleted when the download is cancelled, fails or ends with the
     * wrong size.
     */
    private File cancleFile;
    private Button goToGoogleMapBtn;
    private ImageView ivDelete;
    private ImageView ivShare;
    private ImageView dow;
    private ImageView ivDow;
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    public static final int progress_bar_type = 0;
    private DownloadFileFromURL downloadFileFromURL;
    /**
     * Created by onCreateDialog to show download progress; onResume keeps the video paused while
     * it shows.
     */
    private CommonDialog dialog;
    private ProgressDialog pDialog;
    /**
     * Playback position in milliseconds from the intent, or -1 for none; onPrepared seeks to it.
     */
    private long currentPosition;

    /**
     * Centres the map on the converted point (0, 0) at zoom 18 and keeps the map and its button
     * hidden until drawPolyLine has a track. It needs mMapView from initData and converter from
     * onCreate, so onCreate calls it last. Parser messages are handled on the main thread after
     * onCreate returns, so the mHandler made here exists before drawPolyLine runs.
     */
    private void initBaiDuMap() {
        LatLng initlatLng = new LatLng(0, 0);
        converter.coord(initlatLng);
        LatLng desLatLng = converter.convert();

        // 获取百度地图对象
        mBaiduMap = mMapView.getMap();

        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(desLatLng);
        builder.zoom(18.0f);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        mHandler = new Handler(Looper.getMainLooper());

        mMapView.showZoomControls(false);
        mMapView.setVisibility(View.INVISIBLE);
        goToGoogleMapBtn.setVisibility(View.INVISIBLE);

    }

    /**
     * Runs on the main thread from MyHandler. It walks latLngs in consecutive pairs, converts each
     * kept pair and appends both ends to points, so inner fixes appear twice: fixes A, B and C
     * give A', B', B', C'. Each pair adds a polyline over all points so far, so the last overlay,
     * kept in mPolyline, covers the whole route.
     */
    private void drawPolyLine() {
        // a track read again replaces the one drawn before
        mBaiduMap.clear();
        ArrayList<LatLng> points = new ArrayList<>();
        for (int i = 0; i < latLngs.size() - 1; i++) {
            LatLng originLatLng = latLngs.get(i);
            LatLng destLatLng = latLngs.get(i + 1);

            // Skips any segment whose start or end latitude is within 2 degrees of the equator,
            // treating it as no fix.
            if (Math.abs(originLatLng.latitude) <= 2 || Math.abs(destLatLng.latitude) <= 2) {
                continue;
            }
            converter.coord(originLatLng);
            originLatLng = converter.convert();

            converter.coord(destLatLng);
            destLatLng = converter.convert();

            // Both ends go in per pair, so points.size() is always even.
            points.add(originLatLng);
            points.add(destLatLng);

            OverlayOptions polylineOptions = new PolylineOptions()
                    .points(points)
                    .width(6)
                    .color(Color.GREEN);

            // Each pass overlays the whole growing list, stacking one polyline per segment;
            // mPolyline keeps the latest.
            mPolyline = (Polyline) mBaiduMap.addOverlay(polylineOptions);
        }

        // Replay and moveLooper read the track start from this list.
        mPolyLines = points;

        // Empty when latLngs has fewer than two fixes or every pair has an end within 2 degrees of
        // the equator.
        if (points.isEmpty()) {
            mMapView.setVisibility(View.INVISIBLE);
            goToGoogleMapBtn.setVisibility(View.INVISIBLE);
            return;
        }

        mMapView.setVisibility(View.VISIBLE);
        goToGoogleMapBtn.setVisibility(View.VISIBLE);

        //轨迹平滑移动
        LatLng startPos = points.get(0);
        // getAngle(0) reads mPolyline's first two points, which exist here because points is
        // non-empty and even.
        OverlayOptions markerOptions = new MarkerOptions()
                .flat(true)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.car_alarms))
                .position(startPos)
                .rotate((float) getAngle(0));
        mMoveMarker = (Marker) mBaiduMap.addOverlay(markerOptions);

        // 移动地图
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(startPos));

        // Pins mark the first and last kept points, both with the same red icon.
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.map_marker_ic_pin_red);

        OverlayOptions option = new MarkerOptions()
                .position(points.get(0))
                .icon(bitmap);

        mBaiduMap.addOverlay(option);

        LatLng endPos = points.get(points.size() - 1);

        BitmapDescriptor bitmap2 = BitmapDescriptorFactory
                .fromResource(R.drawable.map_marker_ic_pin_red);

        OverlayOptions option2 = new MarkerOptions()
                .position(endPos)
                .icon(bitmap2);

        mBaiduMap.addOverlay(option2);

        // moveLooper starts only once a track and its marker exist.
        if (null != player) {
            moveLooper();
        }
    }

    /**
     * Heading in degrees from point startIndex of mPolyline to the next point; throws when there
     * is no next point.
     */
    private double getAngle(int startIndex) {
        if ((startIndex + 1) >= mPolyline.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = mPolyline.getPoints().get(
                startIndex);
        LatLng endPoint = mPolyline.getPoints().get(startIndex + 1);
        return getAngle(startPoint, endPoint);
    }

    /**
     * Turns the slope between two points into a marker rotation. A slope of Double.MAX_VALUE means
     * equal longitudes and gives 0 going north and 180 going south. Otherwise the result is
     * atan(slope) in degrees minus 90, plus 180 when the latitude change and the slope have
     * opposite signs. Example: (0,0) to (1,1) has slope 1 and gives 45 - 90 = -45; (1,1) to (0,0)
     * adds 180 and gives 135.
     */
    private double getAngle(LatLng fromPoint, LatLng toPoint) {
        double slope = getSlope(fromPoint, toPoint);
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
     * Latitude-axis intercept b of the line lat = slope * lng + b through point; slope 2 through
     * latitude 5, longitude 1 gives 3.
     */
    private double getInterception(double slope, LatLng point) {

        double interception = point.latitude - slope * point.longitude;
        return interception;
    }

    /**
     * Latitude change over longitude change; for equal longitudes it returns Double.MAX_VALUE as a
     * marker instead of dividing by zero.
     */
    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        double slope = ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));
        return slope;

    }

    /**
     * Scales DISTANCE by |slope| / sqrt(1 + slope²), the sine of the line's angle: slope 1 gives
     * about 0.0000141, and the equal-longitude marker gives DISTANCE itself.
     */
    private double getXMoveDistance(double slope) {
        if (slope == Double.MAX_VALUE) {
            return DISTANCE;
        }
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }

    /**
     * Polls once a second. Playback seconds index latLngs, which assumes one fix per second of
     * video. Replaces any earlier timer; cancelled in onPause and onDestroy, started again in
     * onResume.
     */
    public void moveLooper() {
        // Cancelling first keeps a single timer alive when drawPolyLine or onResume call this
        // again.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The task runs on the timer's own thread, at once and then every 1000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // read once: onDestroy may clear the field meanwhile
                XVideoView player = VideoActivity.this.player;
                if (null == player) {
                    return;
                }
                // curTime stays 0 while paused, and the range check below then skips the tick.
                int curTime = 0;
                if (player != null & player.isPlaying()) {
                    curTime = (int) (player.getCurrentPosition() / 1000);
                }
                Log.e(TAG, "现在的时间:" + curTime + "--" + latLngs.size());
                // Needs more than one elapsed second: at 5 s the marker goes from fix index 3 to
                // index 4, that is curTime - 2 to curTime - 1.
                if ((curTime < latLngs.size()) && (curTime > 1) && player.isPlaying()) {
                    LatLng startPoint = latLngs.get(curTime - 2);
                    converter.coord(startPoint);
                    final LatLng startPoint2 = converter.convert();

                    LatLng endPoint = latLngs.get(curTime - 1);
                    converter.coord(endPoint);
                    final LatLng endPoint2 = converter.convert();


                    // A converted start within 2 degrees of (0, 0) counts as no fix. Only an
                    // exactly zero start sends the marker back to the track start, and the posted
                    // code skips that when the marker already shares a latitude or longitude with
                    // it.
                    if (Math.abs(startPoint2.latitude) <= 2 && Math.abs(startPoint2.longitude) <= 2) {
                        if (Math.abs(startPoint2.latitude) == 0 && Math.abs(startPoint2.longitude) == 0 && !mPolyLines.isEmpty() && null != mHandler) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LatLng latLng = mPolyLines.get(0);

                                    LatLng currentLatLng = mMoveMarker.getPosition();

                                    if (latLng == null || currentLatLng == null || currentLatLng.latitude == latLng.latitude || currentLatLng.longitude == latLng.longitude) {
                                        return;
                                    }
                                    mMoveMarker.setPosition(latLng);
                                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                                            .newLatLng(latLng));
                                }
                            });
                        }

                        return;
                    }
                    // The start position is set straight from the timer thread; the rotation and
                    // the step to the end point go through mHandler to the main thread.
                    mMoveMarker.setPosition(startPoint2);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mMapView == null) {
                                Log.e(TAG, "mapView null");
                                return;
                            }
                            // The heading comes from the raw GPS pair, not the converted one.
                            mMoveMarker.setRotate((float) getAngle(startPoint, endPoint));
                            mMoveMarker.setPosition(endPoint2);

                        }
                    });
                }
            }
        }, 0, 1000);
    }


    /**
     * SDKInitializer runs before the layout with the map view is inflated. Then the converter and
     * toast helper are made, initView finds the views, initData reads the extras and starts
     * parsing, and initBaiDuMap sets up the map view that initData found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SDKInitializer.initialize(getApplicationContext());

        setContentView(R.layout.activity_video);

        converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);

        toastComon = ToastComon.createToastConfig();
        Log.e(TAG, "onCreate");
        initView();
        initData();

        initBaiDuMap();

    }

    /**
     * Reads the intent extras and starts the player. For a local file it starts the background
     * parser that suits it; a remote file gets the download button and no map. A local file goes
     * to getVideoInfo when its name contains MP4 or its url ends in .mp4. Otherwise a name
     * containing TS takes the TS path, one containing MOV goes to movParser, and other names get
     * no track. The size extra must parse as a long when present.
     */
    private void initData() {
        mMapView = findViewById(R.id.bmapView);
        executorService = Executors.newSingleThreadExecutor();
        // -1 when the extra is absent.
        currentPosition = getIntent().getLongExtra("currentPosition", -1);
        Bundle bundle = getIntent().getExtras();
        isLive = bundle.getBoolean("isLive", false);
        name = bundle.getString("name");
        url = bundle.getString("url");
        path = bundle.getString("path");
        attr = bundle.getString("attr");
        type = bundle.getString("type");
        videoSize = bundle.getString("size");
        if ("local".equals(type)) {
            isLocalFile = true;
        } else {
            isLocalFile = false;
        }
        if (videoSize != null) {
            fileSize = Long.parseLong(videoSize);
        }
        // From here on videoSize holds formatted text, so the download checks compare formatted
        // strings, not byte counts.
        if (!TextUtils.isEmpty(videoSize)) {
            videoSize = Formatter.formatFileSize(MyApp.context, Long.valueOf(videoSize));
        }
        // initPlayer needs name and url, so it runs after they are read.
        initPlayer();

        File f = new File(Util.local_movie_path + "/" + name);
        if (isLocalFile) {
            ivShare.setVisibility(View.VISIBLE);
            ivDow.setVisibility(View.GONE);

            if (!(name.contains("MP4")) && !(url.endsWith(".mp4"))) {
                if (name.contains("TS")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Deleting the old output first means the existence check after
                            // TSParse.parse sees only this run's output; when none is written,
                            // tsParser reads url itself.
                            String tsPathString = Util.path + File.separator + "tspes";
                            if (FileUtils.isFileExist(tsPathString)) {
                                FileUtils.deleteFile(tsPathString);
                            }

                            TSParse.parse(url, tsPathString);
                            if (FileUtils.isFileExist(tsPathString)) {
                                tsParser(tsPathString);
                            } else {
                                tsParser("");
                            }
                        }
                    }).start();
                } else if (name.contains("MOV")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            movParser();
                        }
                    }).start();
                }
            } else {
                // Failures in the MP4 parse are swallowed, which leaves the map hidden.
                new Thread() {
                    public void run() {
                        try {
                            getVideoInfo(true);
                        } catch (Exception e) {

                        }
                    }
                }.start();
            }
            ActivityManager activityManager = (ActivityManager) MyApp.context
                    .getSystemService(Context.ACTIVITY_SERVICE);
        } else {
            // A remote file shows download instead of share, with no location button and no map.
            ivShare.setVisibility(View.GONE);
            findViewById(R.id.tv_play_location).setVisibility(View.GONE);

            ivDow.setVisibility(View.VISIBLE);

            mMapView.setVisibility(View.INVISIBLE);
            goToGoogleMapBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads width and height from the file's metadata. Frames of at least 3840 by 2160 set
     * useAndroidPlayer; anything else clears it, and so does missing metadata.
     */
    private void getVideoResolution(String path) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(path);
        String height = retr.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);// 高
        String width = retr.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);// 宽
        String videoRotation = retr
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);// 视频旋转方向
        Log.e(TAG, "XVideoView,视频宽高：" + width + "," + height + "," + videoRotation);
        if (width != null && height != null
                && Integer.parseInt(width) >= 3840
                && Integer.parseInt(height) >= 2160) {
            useAndroidPlayer = true;
        } else {
            useAndroidPlayer = false;
        }
    }


    /**
     * Byte length of the file tsParser reads; it fixes how many records are walked.
     */
    private long mFileSize = 0L;

    /**
     * Reads GPS fixes from a TS-type file in fixed MRCCOUNT-byte records. It first probes 16 bytes
     * at offset 98 to see whether a key in latLongKeys turns them into PLAINCODE. Each record
     * whose first bytes match TSFLAG then yields a latitude and longitude. Encrypted values are
     * decimal text from RC4.enRC4LuckyCamNext; plain ones are 4-byte little-endian floats. Values
     * arrive in degrees-and-minutes form and leave as decimal degrees. An empty tsPath makes it
     * read url directly.
     */
    private void tsParser(String tsPath) {
        latList.clear();
        longtidudeList.clear();
        if ("".equals(tsPath)) {
            mFile = new File(url);

        } else {
            mFile = new File(tsPath);
        }
        mFileSize = mFile.length();
        try {
            randomAccessFile = new RandomAccessFile(mFile, "r");
        } catch (FileNotFoundException e) {
            Log.e(TAG, "tsParser: FileNotFoundException");
            e.printStackTrace();
        }

        if (!isEncrypted) {

            // The probe is cut at its first zero byte and read as UTF-8 before each key is tried;
            // a probe that starts with a zero byte gives null and leaves the file treated as
            // plain.
            byte[] probe = getRandomData(98, 16);
            String validHex = getValidString(bytesToHexString(probe));
            String decoded = hexStringToString(validHex);

            Log.e(TAG, "tsParser encryption : " + decoded);
            if (null != decoded) {
                for (int i = 0; i < latLongKeys.length; i++) {
                    String plainText = RC4.enRC4LuckyCamNext(decoded, latLongKeys[i]);
                    if (PLAINCODE.equals(plainText)) {
                        latLongKey = latLongKeys[i];
                        isEncrypted = true;
                        break;
                    }
                }
            }
        }

        // Only whole records count: a 1000-byte file gives 5 records, bytes 0 to 939, and the tail
        // is ignored.
        int lineCount = (int) (mFileSize / MRCCOUNT);
        Log.e(TAG, "tsParser: " + lineCount );
        for (int i = 0; i < lineCount; i++) {
            String[] mrcInfo = null;
            if (isEncrypted) {
                mrcInfo = readEncryptedMRCTypeString(i * MRCCOUNT);
            } else {
                mrcInfo = readMRCTypeString(i * MRCCOUNT);
            }
            // Records that don't start with TSFLAG carry no fix and are skipped.
            if (TSFLAG.equals(mrcInfo[0])) {
                String latValue = mrcInfo[11];
                String lngValue = mrcInfo[12];

                float wei1;
                float jin1;
                if (isEncrypted) {
                    // A field missing or not a number skips the record.
                    try {
                        wei1 = Float.parseFloat(latValue);
                        jin1 = Float.parseFloat(lngValue);
                    } catch (NullPointerException | NumberFormatException e) {
                        continue;
                    }
                } else {
                    wei1 = hexStr2Float(latValue);
                    jin1 = hexStr2Float(lngValue);
                }

                String LngHemi = mrcInfo[9];
                String LatHemi = mrcInfo[8];
                double degrees, minutes, minuteFraction;
                // Converts ddmm.mmmm to degrees. For 12130.5, degrees = 121, minutes = 30 / 60 =
                // 0.5 and minuteFraction = 0.5 / 60 ≈ 0.00833, giving 121.50833.
                degrees = Math.floor(jin1 / 100);
                minutes = Math.floor(jin1) % 100 / 60;
                minuteFraction = (jin1 - Math.floor(jin1)) / 60;
                double jin;
                // The hemisphere byte is compared as two hex characters: the matching longitude
                // byte keeps the value positive, and anything else makes it negative.
                if ("45".equals(LngHemi)) {
                    jin = degrees + minutes + minuteFraction;
                } else {
                    jin = -(degrees + minutes + minuteFraction);
                }
                longtidudeList.add(jin);

                degrees = Math.floor(wei1 / 100);
                minutes = Math.floor(wei1) % 100 / 60;
                minuteFraction = (wei1 - Math.floor(wei1)) / 60;
                double wei;
                // For latitude the test is reversed: only the matching byte makes the value
                // negative.
                if ("53".equals(LatHemi)) {
                    wei = -(degrees + minutes + minuteFraction);
                } else {
                    wei = degrees + minutes + minuteFraction;
                }
                latList.add(wei);
            }
        }


        // A track of two or fewer fixes is neither smoothed nor drawn. The try covers index 0,
        // which has no previous fix for matchLatLngData to read.
        if (latList.size() > 2) {
            for (int matchLatLng = 0; matchLatLng < latList.size(); matchLatLng++) {
                try {
                    matchLatLngData(matchLatLng);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Hands the lists to the main thread, where MyHandler builds latLngs and draws them.
            eventHandler.obtainMessage(1).sendToTarget();
        }

        // The file is closed here, so the record readers work only while tsParser runs.
        try {
            randomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Reads one record at byte offset mrcIndex into a 15-slot array, filling only slots 0, 7, 8,
     * 9, 11 and 12. Slot 0 is the first 3 bytes as hex; only when it equals TSFLAG are the rest
     * read, from offsets 34, 35 and 36, then 20 bytes at 38 for latitude and 20 at 58 for
     * longitude. Each 20-byte field is cut at its first zero byte, read as UTF-8 and passed
     * through RC4.enRC4LuckyCamNext with latLongKey; a field that starts with a zero byte stays
     * null.
     */
    private String[] readEncryptedMRCTypeString(long mrcIndex) {
        String[] info = new String[15];
        byte[] bytes = new byte[3];
        byte[] gaoCheshu = new byte[1];
        byte[] LngHemiBytes = new byte[1];
        byte[] LatHemiBytes = new byte[1];
        byte[] latByte = new byte[20];
        byte[] jinByte = new byte[20];
        try {
            randomAccessFile.seek(mrcIndex);
            randomAccessFile.read(bytes);
            info[0] = bytesToHexString(bytes);


            if (TSFLAG.equals(info[0])) {

                // Offsets count from the record start; byte 37 is not read.
                long offset = mrcIndex + 34;
                randomAccessFile.seek(offset);
                randomAccessFile.read(gaoCheshu);
                info[7] = bytesToHexString(gaoCheshu);
                offset = offset + 1;
                randomAccessFile.seek(offset);
                randomAccessFile.read(LatHemiBytes);
                info[8] = bytesToHexString(LatHemiBytes);
                offset = offset + 1;
                randomAccessFile.seek(offset);
                randomAccessFile.read(LngHemiBytes);
                info[9] = bytesToHexString(LngHemiBytes);
                //纬度
                offset = offset + 2;
                randomAccessFile.seek(offset);
                randomAccessFile.read(latByte);
                info[11] = bytesToHexString(latByte);
                info[11] = hexStringToString(getValidString(info[11]));
                if (null != info[11]) {
                    info[11] = RC4.enRC4LuckyCamNext(info[11], latLongKey);
                }
                //经度
                offset = offset + 20;
                randomAccessFile.seek(offset);
                randomAccessFile.read(jinByte);
                info[12] = bytesToHexString(jinByte);
                info[12] = hexStringToString(getValidString(info[12]));
                if (null != info[12]) {
                    info[12] = RC4.enRC4LuckyCamNext(info[12], latLongKey);
                }
                Log.e(TAG, "tsParser readMRCTypeString: " + Arrays.toString(info));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return info;

    }

    /**
     * Same layout as readEncryptedMRCTypeString for plain files: latitude is the 4 bytes at offset
     * 38 and longitude the 4 at 42, both kept as hex for hexStr2Float. Slots that are not read
     * stay null, so callers check slot 0 before the rest.
     */
    private String[] readMRCTypeString(long mrcIndex) {
        String[] info = new String[15];
        byte[] bytes = new byte[3];
        byte[] gaoCheshu = new byte[1];
        byte[] LngHemiBytes = new byte[1];
        byte[] LatHemiBytes = new byte[1];
        byte[] latByte = new byte[4];
        byte[] jinByte = new byte[4];
        try {
            randomAccessFile.seek(mrcIndex);
            randomAccessFile.read(bytes);
            info[0] = bytesToHexString(bytes);


            if (TSFLAG.equals(info[0])) {

                long offset = mrcIndex + 34;
                randomAccessFile.seek(offset);
                randomAccessFile.read(gaoCheshu);
                info[7] = bytesToHexString(gaoCheshu);
                offset = offset + 1;
                randomAccessFile.seek(offset);
                randomAccessFile.read(LatHemiBytes);
                info[8] = bytesToHexString(LatHemiBytes);
                offset = offset + 1;
                randomAccessFile.seek(offset);
                randomAccessFile.read(LngHemiBytes);
                info[9] = bytesToHexString(LngHemiBytes);
                //纬度
                offset = offset + 2;
                randomAccessFile.seek(offset);
                randomAccessFile.read(latByte);
                info[11] = bytesToHexString(latByte);
                //经度
                offset = offset + 4;
                randomAccessFile.seek(offset);
                randomAccessFile.read(jinByte);
                info[12] = bytesToHexString(jinByte);
                Log.e(TAG, "readMRCTypeString: " + Arrays.toString(info));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return info;

    }

    /**
     * Reads length bytes at absolute offset mrcIndex from the open randomAccessFile; bytes past
     * the end of the file, or after a read error, stay zero.
     */
    public byte[] getRandomData(long mrcIndex, int length) {
        byte[] mybytes = new byte[length];
        try {
            randomAccessFile.seek(mrcIndex);
            randomAccessFile.read(mybytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mybytes;
    }


    /**
     * Gets the MOV file's fixes from GpsSolver, which also reports whether they are encrypted and
     * with which key. An encrypted value is hex that is cut at its first zero byte, read as text,
     * passed through RC4.enRC4LuckyCamNext and parsed as a decimal; a value that decodes to null
     * becomes 0. Plain values are little-endian float bits, and hemispheres arrive as letters. Any
     * exception abandons the parse without posting. New fixes are appended to the lists as they
     * stand.
     */
    private void movParser() {
        try {
            List<RMCInfo> mList = (List<RMCInfo>) GpsSolver.getInstance().getGpsData(url);
            isEncrypted = GpsSolver.getInstance().isEncrypted();
            latLongKey = GpsSolver.getInstance().getlatLongKey();
            // No fixes: the map stays hidden and nothing is posted.
            if (mList == null) {
                mMapView.setVisibility(View.INVISIBLE);
                goToGoogleMapBtn.setVisibility(View.INVISIBLE);
                return;
            }
            for (int i = 0; i < mList.size(); i++) {
                RMCInfo rmcInfo = mList.get(i);
                String latValue = rmcInfo.getLat();
                String lngValue = rmcInfo.getLog();

                float wei, jin;

                if (isEncrypted) {
                    String validHex = getValidString(latValue);
                    String decoded = hexStringToString(validHex);

                    if (null != decoded) {
                        wei = Float.parseFloat(RC4.enRC4LuckyCamNext(decoded, latLongKey));
                    } else {
                        wei = 0.0f;
                    }

                    validHex = getValidString(lngValue);
                    decoded = hexStringToString(validHex);

                    if (null != decoded) {
                        jin = Float.parseFloat(RC4.enRC4LuckyCamNext(decoded, latLongKey));
                    } else {
                        jin = 0.0f;
                    }
                } else {
                    wei = hexStr2Float(latValue);
                    jin = hexStr2Float(lngValue);
                }

                Log.d("------->", "lat,log:" + wei + "," + jin);

                String LngHemi = rmcInfo.getEWInd();
                String LatHemi = rmcInfo.getNSInd();

                double degrees, minutes, minuteFraction;
                degrees = Math.floor(jin / 100);

                minutes = Math.floor(jin) % 100 / 60;
                minuteFraction = (jin - Math.floor(jin)) / 60;
                double jin_val;
                if ("E".equals(LngHemi)) {
                    jin_val = degrees + minutes + minuteFraction;
                } else {
                    jin_val = -(degrees + minutes + minuteFraction);
                }
                longtidudeList.add(jin_val);


                degrees = Math.floor(wei / 100);
                minutes = Math.floor(wei) % 100 / 60;
                minuteFraction = (wei - Math.floor(wei)) / 60;
                double wei_val;
                if ("S".equals(LatHemi)) {
                    wei_val = -(degrees + minutes + minuteFraction);
                } else {
                    wei_val = degrees + minutes + minuteFraction;
                }
                latList.add(wei_val);

                Log.e(TAG, "latitude---" + wei_val);
                Log.e(TAG, "longitude---" + jin_val);

                // Smooths as it goes; matchLatLngData does nothing until the lists hold more than
                // two entries.
                matchLatLngData(i);//平滑经纬度的点
            }
            // Posted even for an empty list; MyHandler ignores an empty track.
            eventHandler.obtainMessage(1).sendToTarget();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化事件
     */
    private void initView() {
        player = findViewById(R.id.view_x_player);
        goToGoogleMapBtn = this.findViewById(R.id.gotoGoogleMap_bt);
        ivDelete = this.findViewById(R.id.movie_delete);

        ivShare = this.findViewById(R.id.movie_share);
        ivDow = this.findViewById(R.id.movie_dow);

        // Download and share stay disabled until the player reports prepared or an error.
        findViewById(R.id.movie_dow).setEnabled(false);
        findViewById(R.id.movie_share).setEnabled(false);

        findViewById(R.id.tv_replay).setOnClickListener(this);
        findViewById(R.id.tv_play_location).setOnClickListener(this);
        findViewById(R.id.tv_play_switch).setOnClickListener(this);
        ivDow.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        goToGoogleMapBtn.setOnClickListener(this);

    }

    /**
     * 视频播放器初始化
     */
    private void initPlayer() {
        Log.e(TAG, "onInfo:");
        player.init(false,false);

        // Enables download and share and, when a position was handed in, seeks there; replay later
        // swaps in a listener that seeks to 0, so the handed-in position is used only on this
        // first preparation.
        player.setOnPreparedListener(new IXMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(IXMediaPlayer mp) {
                findViewById(R.id.movie_share).setEnabled(true);
                findViewById(R.id.movie_dow).setEnabled(true);
                Log.e(TAG, "currentPosition:" + currentPosition);
                if (currentPosition != -1) {
                    player.seekTo(currentPosition);
                }

            }
        });
        // An error also enables the buttons, but it marks the file bad, which stops sharing while
        // the file isn't playing.
        player.setOnErrorListener(new IXMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IXMediaPlayer mp, int what, int extra) {
                findViewById(R.id.movie_share).setEnabled(true);
                findViewById(R.id.movie_dow).setEnabled(true);
                isBadFile = true;
                return false;
            }
        });
        player.setStartOnPrepared(true);
        player.setTitle(name);
        // The source must be set before prepareAsync; the result arrives through the listeners
        // above.
        player.setDataSource(url);
        player.prepareAsync();
        Log.e(TAG, "initPlayer");
    }

    /**
     * Dispatches on view id. Replay, location and trim act on the player; delete, download and
     * share act on the file; the map button hands over to GoogleMapActivity.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.tv_replay) {
            if (player != null) {
                // reset drops the source, so the same url is set and prepared again under a
                // listener that restarts at 0.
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
            if (null != mPolyLines && !mPolyLines.isEmpty()) {

                // After a second, puts the marker and the camera back at the track start.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMoveMarker.setPosition(mPolyLines.get(0));
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                                .newLatLng(mPolyLines.get(0)));
                    }
                }, 1000);

            }

        } else if (v.getId() == R.id.tv_play_location) {
            // Pauses, then rereads the MP4 track on a background thread with errors swallowed.
            player.pause();
            new Thread() {
                public void run() {
                    try {
                        getVideoInfo(true);
                    } catch (Exception e) {

                    }
                }
            }.start();

        } else if (v.getId() == R.id.tv_play_switch) {
            // Pauses before handing url to TrimmerActivity.
            player.pause();
            TrimmerActivity.go(this, url);

        } else if (v.getId() == R.id.movie_delete) {
            CustomDialogHint.Builder builder = new CustomDialogHint.Builder(VideoActivity.this);
            builder.setMessage(R.string.delete_message);
            builder.setTitle(R.string.delete_title);
            builder.setPositiveButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // A local file is deleted by name from Util.local_movie_path, the
                            // media store is rescanned and a localDelete event is posted before
                            // the screen closes.
                            File f = new File(Util.local_movie_path + "/" + name);

                            if (!isLive) {
                                f.delete();
                                Util.scannerDcimFile(f, VideoActivity.this);
                                EventBus.getDefault().post("localDelete");
                                finish();
                            } else {
                                // attr "33" blocks deleting a remote file.
                                if ("33".equals(attr)) {
                                    toastComon.ToastShow(VideoActivity.this, Toast.LENGTH_SHORT, getString(R.string.file_attr));
                                    return;
                                }
                                // Playback is reset before the device is asked to delete the file.
                                if (player != null) {
                                    player.reset();
                                }

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String enurl = null;

                                        try {
                                            // The path is URL-encoded as ISO-8859-1 for the
                                            // request; the screen closes only when a response
                                            // comes back.
                                            enurl = URLEncoder.encode(path, "ISO-8859-1");
                                            Log.e(TAG, "path------" + path + "  enurl---" + enurl);
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            String response = NVTKitModel.delFileFromUrl(enurl);
                                            if (response != null) {
                                                EventBus.getDefault().post("delete");
                                                finish();
                                            }
                                        } catch (Exception e) {

                                        }

                                    }
                                }).start();
                            }

                        }
                    });

            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builder.create().show();

        } else if (v.getId() == R.id.movie_dow) {
            // Formatted sizes that read zero mean there is nothing to download.
            if ("0 M".equals(videoSize) || "0 B".equals(videoSize)) {
                toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.bad_file));
                return;
            }
            Log.e(TAG, "剩余空间:" + Formatter.formatFileSize(MyApp.context, Long.valueOf(Util.getAvailableInternalMemorySize())));
            Log.e(TAG, "下载所需空间:" + Formatter.formatFileSize(MyApp.context, fileSize));
            // Refuses when the file is at least as large as free internal space or larger than
            // Integer.MAX_VALUE bytes.
            if (fileSize >= Util.getAvailableInternalMemorySize()) {
                toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.not_enough_space));
                return;
            }
            if (fileSize > Integer.MAX_VALUE) {
                toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.large_file));
                return;
            }
            long timeMillis = System.currentTimeMillis();
            // Debounce: a second tap within 4000 ms only shows a toast. lastTimeMillis2 starts at
            // 0, so the first tap always passes.
            if (timeMillis - lastTimeMillis2 > 4000) {
                lastTimeMillis2 = timeMillis;
                if (player != null) {
                    player.pause();
                }
                File file;
                try {
                    // localFileFor refuses a name that would resolve outside the movie folder.
                    file = localFileFor(Util.local_movie_path, name);
                } catch (IOException e) {
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.muti_dowload_excepyion));
                    return;
                }
                cancleFile = new File(file.getPath());
                // When a local copy already exists, no download starts.
                if (!file.exists()) {
                    downloadFileFromURL = new DownloadFileFromURL();
                    downloadFileFromURL.execute(new String[]{url, name});
                }
            } else {
                toastComon.ToastShow(VideoActivity.this, Toast.LENGTH_SHORT, R.string.qucik_opera);
            }


        } else if (v.getId() == R.id.movie_share) {

            // A file the player failed on can be shared only while playback is running.
            if (isBadFile && !player.isPlaying()) {
                toastComon.ToastShow(VideoActivity.this, Toast.LENGTH_SHORT, R.string.cannot_share);
                return;
            }
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("video/*");
            // Shares the copy in Util.local_movie_path as a file URI.
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Util.local_movie_path + "/" + name));
            startActivity(Intent.createChooser(sendIntent, getString(R.string.local_share_video)));
        } else if (v.getId() == R.id.gotoGoogleMap_bt) {
            long timeMillis = System.currentTimeMillis();
            // Allows one hand-over per second; lastTimeMillis starts at construction, so taps in
            // the first second only show a toast.
            if (timeMillis - lastTimeMillis > 1000) {
                lastTimeMillis = timeMillis;
                goToGoogleMapBtn.setEnabled(true);

                Intent intent = new Intent(VideoActivity.this, GoogleMapActivity.class);
                // Passes the same extras plus the current position, then finishes this screen.
                intent.putExtras(getIntent().getExtras());
                intent.putExtra("currentPosition", player.getCurrentPosition());
                startActivity(intent);
                finish();
            } else {
                mToastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.qucik_opera);
            }
        }
    }

    /**
     * Builds baseDir/fileName and throws IOException unless its canonical path lies under
     * baseDir's canonical path plus a separator. Example: base /a/movies with name ../x resolves
     * to /a/x and is refused; a null name is refused too.
     */
    private static File localFileFor(String baseDir, String fileName) throws IOException {
        File dir = new File(baseDir);
        File file = new File(baseDir + "/" + fileName);
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (fileName == null || !filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return file;
    }

    /**
     * Writes two lowercase hex digits per byte, zero-padded: {0x0A, (byte) 0xFF} gives "0aff".
     * Null or empty input returns null.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }


    /**
     * Reads bytes start through position inclusive, counting from 1: it skips start - 1 bytes, so
     * read(5, 5, f) returns the fifth byte as two hex digits. Bytes that could not be read stay
     * zero, and an error is only printed.
     */
    public static String read(int start, int position, String file) {
        int length = (position - start) + 1;
        byte[] bytebuffer = new byte[length];
        try (FileInputStream fileInputStream = new FileInputStream(file);
             BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream)) {
            bufferedInputStream.skip(start - 1);
            bufferedInputStream.read(bytebuffer, 0, length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytesToHexString(bytebuffer);

    }

    /**
     * Same as read but with long positions for large files; the length, position - start + 1, is
     * still cast to int.
     */
    public static String readBigFile(long start, long position, String file) {
        int length = (int) ((position - start) + 1);
        byte[] bytebuffer = new byte[length];
        try (FileInputStream fileInputStream = new FileInputStream(file);
             BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream)) {
            bufferedInputStream.skip(start - 1);
            bufferedInputStream.read(bytebuffer, 0, length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytesToHexString(bytebuffer);

    }

    /**
     * Takes the last unknown box in moov as a table of offsets. After a 4-byte shift, hex chars 16
     * to 24 hold the entry count and then each 8-char group is one hex offset. The lists start
     * empty, so a repeat call reads the track afresh.
     */
    private void getVideoInfo(boolean isNewFormat) {
        // Clears all three lists so that a repeat call from the location button starts over.
        headList.clear();
        latList.clear();
        longtidudeList.clear();

        IsoFile isoFile = null;
        try {
            // Parses the MP4 box structure from url; on failure nothing is posted.
            isoFile = new IsoFile(url);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        MovieBox moov = isoFile.getMovieBox();
        if (moov != null) {
            List<UnknownBox> mListBoxes = moov.getBoxes(UnknownBox.class);
            // Takes the data of the last unknown box in moov.
            byte[] boxData = mListBoxes.get(mListBoxes.size() - 1).getData().array();
            try {
                isoFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Copying to offset 4 of a buffer 7 bytes longer shifts every hex position by 8
            // characters, so chars 16 to 24 hold box bytes 4 to 7.
            byte[] newArray = new byte[7 + boxData.length];
            System.arraycopy(boxData, 0, newArray, 4, boxData.length);
            String boxHex = bytesToHexString(newArray);
            Log.e(TAG, "头2" + boxHex);

            String ziTou = boxHex.substring(16, 24);
            Log.e(TAG, "头" + ziTou);
            // The entry count is read as hex. Entry i is the 8 characters at 24 + 16i, so a count
            // of 2 reads chars 24 to 32 and 40 to 48.
            int len = Integer.parseInt(ziTou, 16);
            Log.e(TAG, "长度" + len);

            for (int i = 0; i < len; i++) { //定义位置

                headList.add(boxHex.substring((i * 16) + 24, ((i * 16) + 32)));
            }

            Log.e(TAG, "位置信息集合" + headList.toString());

            Log.e(TAG, "GPS位置信息：" + bytesToHexString(newArray));
            // New format: each offset points at a record whose layout is told apart by a marker
            // byte.
            if (isNewFormat) {
                for (int i = 0; i < headList.size(); i++) {
                    long index = Long.valueOf(headList.get(i)
                            , 16);

                    boolean isGa7 = false;

                    // Marker probe: readBigFile counts from 1, so position index + 41 is
                    // zero-based byte index + 40. On a match the fields sit at the base positions.
                    // Otherwise the byte 32 further on is tried, and on a match every field
                    // position below shifts by 32; with neither, the entry is skipped.
                    long gaocheshu = 9 + index + 32;
                    //检测区域
                    String checksum = readBigFile(gaocheshu, gaocheshu, url);
                    if (("41").equals(checksum) || ("56").equals(checksum)) {
                        isGa7 = true;
                    } else {
                        gaocheshu = gaocheshu + 32;
                        checksum = readBigFile(gaocheshu, gaocheshu, url);
                        if (("41").equals(checksum) || ("56").equals(checksum)) {
                            isGa7 = false;
                        } else {
                            continue;
                        }
                    }


                    String latByte;
                    String jinByte;
                    String LngHemi;
                    String LatHemi;

                    if (isGa7) {

                        // Key detection as in tsParser, on the 16 bytes at positions index + 105
                        // to 120. It runs only while isEncrypted is false, so later entries skip
                        // it once a key is found.
                        if (!isEncrypted) {
                            String decoded = hexStringToString(getValidString(readBigFile(index + 105, (index + 120), url)));
                            if (null != decoded) {
                                for (int j = 0; j < latLongKeys.length; j++) {
                                    String plainText = RC4.enRC4LuckyCamNext(decoded, latLongKeys[j]);
                                    if (PLAINCODE.equals(plainText)) {
                                        latLongKey = latLongKeys[j];
                                        isEncrypted = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if (isEncrypted) {
                            // Encrypted: hemisphere bytes sit at 42 and 43, then a 20-byte
                            // latitude at 45 and a 20-byte longitude at 65. Each is cut at a zero
                            // byte, read as text and passed through RC4.enRC4LuckyCamNext. An
                            // empty field skips the entry before anything is added to the lists.
                            LatHemi = readBigFile(index + 42, (index + 42), url);
                            LngHemi = readBigFile(index + 43, (index + 43), url);
                            String decoded = hexStringToString(getValidString(readBigFile(index + 45, (index + 64), url)));

                            if (null == decoded) {
                                continue;
                            }
                            latByte = RC4.enRC4LuckyCamNext(decoded, latLongKey);

                            decoded = hexStringToString(getValidString(readBigFile(index + 65, (index + 84), url)));

                            if (null == decoded) {
                                continue;
                            }
                            jinByte = RC4.enRC4LuckyCamNext(decoded, latLongKey);
                        } else {
                            // Plain: latitude and longitude are 4-byte little-endian floats at 45
                            // and 49.
                            LatHemi = readBigFile(index + 42, (index + 42), url);
                            LngHemi = readBigFile(index + 43, (index + 43), url);
                            latByte = readBigFile(index + 45, (index + 48), url);
                            jinByte = readBigFile(index + 49, (index + 52), url);
                        }
                    } else {
                        if (!isEncrypted) {
                            String decoded = hexStringToString(getValidString(readBigFile(index + 105 + 32, (index + 120 + 32), url)));
                            if (null != decoded) {
                                for (int j = 0; j < latLongKeys.length; j++) {
                                    String plainText = RC4.enRC4LuckyCamNext(decoded, latLongKeys[j]);
                                    if (PLAINCODE.equals(plainText)) {
                                        latLongKey = latLongKeys[j];
                                        isEncrypted = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (isEncrypted) {
                            LatHemi = readBigFile(index + 42 + 32, (index + 42 + 32), url);
                            LngHemi = readBigFile(index + 43 + 32, (index + 43 + 32), url);
                            String decoded = hexStringToString(getValidString(readBigFile(index + 45 + 32, (index + 64 + 32), url)));

                            if (null == decoded) {
                                continue;
                            }
                            latByte = RC4.enRC4LuckyCamNext(decoded, latLongKey);

                            decoded = hexStringToString(getValidString(readBigFile(index + 65 + 32, (index + 84 + 32), url)));

                            if (null == decoded) {
                                continue;
                            }
                            jinByte = RC4.enRC4LuckyCamNext(decoded, latLongKey);
                        } else {
                            LatHemi = readBigFile(index + 42 + 32, (index + 42 + 32), url);
                            LngHemi = readBigFile(index + 43 + 32, (index + 43 + 32), url);
                            latByte = readBigFile(index + 45 + 32, (index + 48 + 32), url);
                            jinByte = readBigFile(index + 49 + 32, (index + 52 + 32), url);
                        }
                    }


                    float jin;
                    float wei;
                    if (isEncrypted) {
                        // Encrypted values are already decimal text; plain ones go through
                        // hexStr2Float and back through their string form.
                        jin = Float.parseFloat(jinByte);
                    } else {
                        jin = Float.parseFloat(hexStr2Float(jinByte) + "");
                    }
                    double degrees = Math.floor(jin / 100);
                    double minutes = Math.floor(jin) % 100 / 60;
                    double minuteFraction = (jin - Math.floor(jin)) / 60;
                    double jin2;
                    // Same hemisphere rule as tsParser: the matching longitude byte keeps the
                    // sign, and the matching latitude byte flips it.
                    if (("45").equals(LngHemi)) {
                        jin2 = degrees + minutes + minuteFraction;
                        longtidudeList.add(jin2);
                    } else {
                        jin2 = -(degrees + minutes + minuteFraction);
                        longtidudeList.add(jin2);
                    }


                    if (isEncrypted) {
                        wei = Float.parseFloat(latByte);
                    } else {
                        wei = Float.parseFloat(hexStr2Float(latByte) + "");
                    }
                    degrees = Math.floor(wei / 100);
                    minutes = Math.floor(wei) % 100 / 60;
                    minuteFraction = (wei - Math.floor(wei)) / 60;
                    double wei2;
                    if (("53").equals(LatHemi)) {
                        wei2 = -(degrees + minutes + minuteFraction);
                        latList.add(wei2);
                    } else {
                        wei2 = degrees + minutes + minuteFraction;
                        latList.add(wei2);
                    }

                    // entries may have been skipped, so smooth the point just added
                    matchLatLngData(latList.size() - 1);
                }
            } else {
                // Old format: every byte is XOR-ed with 0xAA. Hemisphere bytes sit at positions
                // index + 57 and 66. Latitude is 8 bytes at 58 and longitude 9 bytes at 67, each
                // byte turned into a digit by subtracting 48 after the XOR.
                for (int i = 0; i < headList.size(); i++) {
                    int index = Integer.parseInt(headList.get(i)
                            , 16);
                    String LatHemi = read(index + 57, index + 57, url);
                    String LngHemi = read(index + 66, index + 66, url);

                    int LatInt = Integer.parseInt(LatHemi, 16);
                    int LngInt = Integer.parseInt(LngHemi, 16);

                    LatInt = LatInt ^ 0xAA;
                    LngInt = LngInt ^ 0xAA;

                    String latByte = read(index + 58, index + 65, url);
                    String latByte1 = latByte.substring(0, 2);
                    String latByte2 = latByte.substring(2, 4);
                    String latByte3 = latByte.substring(4, 6);
                    String latByte4 = latByte.substring(6, 8);
                    String latByte5 = latByte.substring(8, 10);
                    String latByte6 = latByte.substring(10, 12);
                    String latByte7 = latByte.substring(12, 14);
                    String latByte8 = latByte.substring(14, 16);
                    int latInt1 = Integer.parseInt(latByte1, 16);
                    int latInt2 = Integer.parseInt(latByte2, 16);
                    int latInt3 = Integer.parseInt(latByte3, 16);
                    int latInt4 = Integer.parseInt(latByte4, 16);
                    int latInt5 = Integer.parseInt(latByte5, 16);
                    int latInt6 = Integer.parseInt(latByte6, 16);
                    int latInt7 = Integer.parseInt(latByte7, 16);
                    int latInt8 = Integer.parseInt(latByte8, 16);

                    latInt1 = latInt1 ^ 0xAA;
                    latInt2 = latInt2 ^ 0xAA;
                    latInt3 = latInt3 ^ 0xAA;
                    latInt4 = latInt4 ^ 0xAA;
                    latInt5 = latInt5 ^ 0xAA;
                    latInt6 = latInt6 ^ 0xAA;
                    latInt7 = latInt7 ^ 0xAA;
                    latInt8 = latInt8 ^ 0xAA;
                    latByte = (latInt1 - 48) + "" + (latInt2 - 48) + ""
                            + (latInt3 - 48) + "" + (latInt4 - 48) + ""
                            + (latInt5 - 48) + "" + (latInt6 - 48) + ""
                            + (latInt7 - 48) + "" + (latInt8 - 48) + "";
                    // A dot goes after the fourth digit: digits 30301234 become 3030.1234.
                    latByte = latByte.substring(0, 4) + "." + latByte.substring(4, latByte.length());
                    Log.e(TAG, "纬度数" + latByte);
                    float wei;

                    wei = Float.valueOf(latByte);
                    double degrees = Math.floor(wei / 100);
                    double minutes = Math.floor(wei) % 100 / 60;
                    double minuteFraction = (wei - Math.floor(wei)) / 60;
                    double wei2;

                    // 83 after the XOR makes the latitude negative, as 87 does for the longitude
                    // further down.
                    if (LatInt == 83) {
                        wei2 = -(degrees + minutes + minuteFraction);
                        latList.add(wei2);
                    } else {
                        wei2 = degrees + minutes + minuteFraction;
                        latList.add(wei2);
                    }


                    String jinByte = read(index + 67, index + 75, url);
                    String jinByte1 = jinByte.substring(0, 2);
                    String jinByte2 = jinByte.substring(2, 4);
                    String jinByte3 = jinByte.substring(4, 6);
                    String jinByte4 = jinByte.substring(6, 8);
                    String jinByte5 = jinByte.substring(8, 10);
                    String jinByte6 = jinByte.substring(10, 12);
                    String jinByte7 = jinByte.substring(12, 14);
                    String jinByte8 = jinByte.substring(14, 16);
                    String jinByte9 = jinByte.substring(16, 18);

                    int jinInt1 = Integer.parseInt(jinByte1, 16);
                    int jinInt2 = Integer.parseInt(jinByte2, 16);
                    int jinInt3 = Integer.parseInt(jinByte3, 16);
                    int jinInt4 = Integer.parseInt(jinByte4, 16);
                    int jinInt5 = Integer.parseInt(jinByte5, 16);
                    int jinInt6 = Integer.parseInt(jinByte6, 16);
                    int jinInt7 = Integer.parseInt(jinByte7, 16);
                    int jinInt8 = Integer.parseInt(jinByte8, 16);
                    int jinInt9 = Integer.parseInt(jinByte9, 16);
                    jinInt1 = jinInt1 ^ 0xAA;
                    jinInt2 = jinInt2 ^ 0xAA;
                    jinInt3 = jinInt3 ^ 0xAA;
                    jinInt4 = jinInt4 ^ 0xAA;
                    jinInt5 = jinInt5 ^ 0xAA;
                    jinInt6 = jinInt6 ^ 0xAA;
                    jinInt7 = jinInt7 ^ 0xAA;
                    jinInt8 = jinInt8 ^ 0xAA;
                    jinInt9 = jinInt9 ^ 0xAA;
                    jinByte = (jinInt1 - 48) + "" + (jinInt2 - 48) + ""
                            + (jinInt3 - 48) + "" + (jinInt4 - 48) + ""
                            + (jinInt5 - 48) + "" + (jinInt6 - 48) + ""
                            + (jinInt7 - 48) + "" + (jinInt8 - 48) + "" + (jinInt9 - 48);
                    // The longitude gets its dot after the fifth digit: 121301234 becomes
                    // 12130.1234.
                    jinByte = jinByte.substring(0, 5) + "." + jinByte.substring(5, jinByte.length());
                    Log.e(TAG, "经度数" + jinByte);
                    float jin;

                    jin = Float.valueOf(jinByte);
                    degrees = Math.floor(jin / 100);
                    minutes = Math.floor(jin) % 100 / 60;
                    minuteFraction = (jin - Math.floor(jin)) / 60;
                    double jin2;
                    if (LngInt == 87) {
                        jin2 = -(degrees + minutes + minuteFraction);
                        longtidudeList.add(jin2);
                    } else {
                        jin2 = degrees + minutes + minuteFraction;
                        longtidudeList.add(jin2);
                    }
                    // The lists were cleared, so loop index i is also the list position.
                    matchLatLngData(i);
                }
            }
            // Posted whenever moov was found, even if no entry was read.
            eventHandler.obtainMessage(1).sendToTarget();
        }
    }


    /**
     * Turns hex text into bytes, then reads the first four bytes as a little-endian float; needs
     * at least 8 hex characters.
     */
    private Float hexStr2Float(String str) {
        byte[] bytes = new byte[0];
        try {
            bytes = Hex.decodeHex(str.toCharArray());
        } catch (DecoderException e) {
            e.printStackTrace();
        }

        return getFloat(bytes, 0);
    }

    /**
     * Builds the float's bit pattern with b[index] as the lowest byte. Each mask after an OR
     * clears the sign extension that a negative byte brings. Example: bytes 00 00 80 3F give bits
     * 0x3F800000, which is 1.0f.
     */
    public static float getFloat(byte[] b, int index) {
        int l;
        l = b[index + 0];
        l &= 0xff;
        l |= ((long) b[index + 1] << 8);
        l &= 0xffff;
        l |= ((long) b[index + 2] << 16);
        l &= 0xffffff;
        l |= ((long) b[index + 3] << 24);
        return Float.intBitsToFloat(l);
    }


    /**
     * Writes uppercase hex of the string's bytes in the platform charset, with one space between
     * bytes: "AB" gives "41 42".
     */
    public static String str2HexStr(String str) {

        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();
        int bit;

        for (int i = 0; i < bs.length; i++) {
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    //这里可以写成通用的代码
    public String hexStringToString(String s) {
        if (s == null || s.equals("")) {
            return null;
        }
        s = s.replace(" ", "");
        byte[] baKeyword = new byte[s.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            try {
                baKeyword[i] = (byte) (0xff & Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16));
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
     * Keeps hex pairs up to the first 00 pair, as for a zero-terminated field: "41420043" gives
     * "4142". It expects an even-length string, such as bytesToHexString makes; a leading 00 gives
     * an empty string.
     */
    public String getValidString(String str) {
        int length = str.length();
        String result = "";
        for (int i = 0; i < length; i = i + 2) {
            String temp = str.substring(i, i + 2);
            if ("00".equals(temp)) {
                break;
            }
            result += temp;
        }
        return result;
    }

    /**
     * Once more than two fixes exist, smooths jumps larger than 0.05 degrees between fix position
     * - 1 and fix position, for latitude and longitude separately. A rise replaces every earlier
     * value with the new one; a fall replaces the new value with the previous one. Example:
     * latitudes 30.0, 30.0, 30.1 at position 2 all become 30.1, and 30.1, 30.1, 30.0 also become
     * 30.1 throughout. position must be at least 1 and exist in both lists.
     */
    private void matchLatLngData(int position) {
        if (latList.size() > 2) {
            if (Math.abs(latList.get(position - 1) - latList.get(position)) > 0.05) {

                Log.e(TAG, "值" + Math.abs(latList.get(position - 1) - latList.get(position)));
                if (latList.get(position - 1) < latList.get(position)) {
                    for (int i = 0; i < position; i++) {
                        latList.set(i, latList.get(position));
                    }
                } else {
                    latList.set(position, latList.get(position - 1));
                }
            }
            if (Math.abs(longtidudeList.get(position - 1) - longtidudeList.get(position)) > 0.05) {
                if (longtidudeList.get(position - 1) < longtidudeList.get(position)) {
                    for (int i = 0; i < position; i++) {
                        longtidudeList.set(i, longtidudeList.get(position));
                    }
                } else {
                    longtidudeList.set(position, longtidudeList.get(position - 1));
                }
            }

        }
    }

    /**
     * Downloads params[0] to a local file named params[1], appending to any partial copy.
     * onPreExecute shows the progress dialog from onCreateDialog, doInBackground streams the data,
     * and onPostExecute checks the size and closes the screen on success.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private String fileName;

        @Override
        protected void onPreExecute() {

            // showDialog creates the dialog through onCreateDialog, so dialog is set before its
            // progress is reset.
            super.onPreExecute();
            showDialog(progress_bar_type);
            dialog.setProgress(0);
        }

        /**
         * Removes the local copy of fileName: from the photo folder when Util.isContainExactWord
         * finds JPG in the name, otherwise from the movie folder. Refused names are only logged.
         */
        public void deleteFile() {
            try {
                if (Util.isContainExactWord(fileName, "JPG")) {
                    File f = localFileFor(Util.local_photo_path, fileName);
                    if (f.exists()) {
                        f.delete();
                    }
                } else {
                    File f = localFileFor(Util.local_movie_path, fileName);
                    if (f.exists()) {
                        f.delete();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... f_url) {
            Util.checkLocalFolder();
            OutputStream output = null;
            InputStream input = null;
            try {
                fileName = f_url[1];
                URL u = new URL(f_url[0]);
                String filePath = fileName;

                URLConnection connection = u.openConnection();
                // Same folder choice as deleteFile.
                if (Util.isContainExactWord(filePath, "JPG")) {
                    filePath = localFileFor(Util.local_photo_path, filePath).getPath();
                } else {
                    filePath = localFileFor(Util.local_movie_path, filePath).getPath();
                }
                File fileThatexists = new File(filePath);
                long range = fileThatexists.length();

                // Opens in append mode and asks the server for bytes from the current length on,
                // so a partial file is continued.
                output = new FileOutputStream(filePath, true);
                connection.setRequestProperty("Range", "bytes=" + range + "-");
                connection.connect();

                int lenghtOfFile = connection.getContentLength();
                int progress = 0;
                Log.e(TAG, "fileThatExists: " + fileThatexists.length() + " ,  lenghtOfFile: " + lenghtOfFile);

                input = new BufferedInputStream(connection.getInputStream());

                byte data[] = new byte[1024];

                long total = fileThatexists.length();
                int count;

                while ((count = input.read(data)) != -1) {
                    if (isCancelled())
                        break;
                    // Progress is total over the content length, where total starts at the bytes
                    // already on disk: with 0 on disk and 1000 to fetch, 500 bytes in it reports
                    // 50.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress(""
                            + (int) ((total * 100) / lenghtOfFile));
                    // writing received byte to output stream
                    output.write(data, 0, count);

                    // This figure is only logged; it takes bytes on disk plus content length as
                    // the whole.
                    if (progress < (int) ((total * 100) / (fileThatexists.length() + lenghtOfFile))) {
                        progress = (int) ((total * 100) / (lenghtOfFile + fileThatexists.length()));
                        Log.e(TAG, "progress" + progress);
                    }

                }


                output.flush();
                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                // On failure the dialog closes, the partial file is deleted and the task is
                // cancelled, so onPostExecute does not run; the toast depends on the exception
                // text.
                Log.e(TAG, "Error: " + e.getMessage());
                dialog.dismiss();
                cancleFile.delete();
                downloadFileFromURL.cancel(true);
                if (e.toString().contains("No space left on device")) {
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.not_enough_space));
                } else if (e.toString().contains("thread interrupted")) {
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.dowload_interrupted));
                } else {
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.muti_dowload_excepyion));
                }
            } finally {
                Util.close(output);
                Util.close(input);
            }
            // Always returns null; onPostExecute reads cancleFile instead.
            return null;
        }


        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the main thread with the percent text from publishProgress.
            dialog.setProgress(Integer.parseInt(progress[0]));
        }


        @Override
        protected void onPostExecute(String file_url) {
            // Compares the downloaded size with the expected one as formatted text, so sizes that
            // format the same count as complete. A match posts success, rescans the file and
            // closes the screen; a mismatch deletes the file and shows an error.
            FileInputStream fis;
            try {
                fis = new FileInputStream(cancleFile);
                // available() on a freshly opened stream stands in for the file length here.
                int file_size = fis.available();
                fis.close();
                String FileZise1 = Formatter.formatFileSize(MyApp.context, Long.valueOf(file_size));
                if (videoSize.equals(FileZise1)) {
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.toast_download_success));
                    EventBus.getDefault().post("success");
                    Util.scannerDcimFile(new File(Util.local_movie_path + "/" + name), VideoActivity.this);
                    finish();
                } else {
                    dialog.dismiss();
                    cancleFile.delete();
                    downloadFileFromURL.cancel(true);
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.muti_dowload_excepyion));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Message 1 turns the parallel lists into latLngs and draws them, and an empty track is
     * ignored. Both lists must be the same length, since each latitude is paired with the
     * longitude at the same index.
     */
    class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        public MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                if (latList.size() != 0) {

                    latLngs.clear();
                    for (int i = 0; i < latList.size(); i++) {
                        LatLng data = new LatLng(latList.get(i), longtidudeList.get(i));
                        latLngs.add(data);
                    }
                    Log.e(TAG, "纬度-------" + latList.toString());
                    Log.e(TAG, "经度-------" + longtidudeList.toString());

                    drawPolyLine();
                }
            }
        }
    }

    /**
     * Builds the download dialog for progress_bar_type: it can't be cancelled by back or outside
     * taps and has a horizontal bar from 0 to 100. Its cancel button resumes playback, cancels the
     * task, deletes the partial file and closes the dialog. Other ids get null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type: // we set this to 0
                dialog = new CommonDialog(this);
                dialog.setMessage(name);
                dialog.setTitle(R.string.dowload_title);

                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMax(100);

                dialog.setOnClickCancel(new CommonDialog.MyOnClickListener() {
                    @Override
                    public void MyOnclick() {
                        if (player != null)
                            player.play();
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

    /**
     * Pauses playback and the map, stops the marker timer and drops queued track messages.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        if (mMapView != null) {
            mMapView.onPause();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }

        Log.e(TAG, "onPause");
    }

    /**
     * Times of the last accepted map tap and download tap, read by the debounces in onClick.
     */
    long lastTimeMillis = System.currentTimeMillis();
    long lastTimeMillis2 = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes unless the download dialog is showing.
        if (player != null && dialog == null) {
            checkScreenOrientation();
            player.play();
        } else if (null != player) {
            if (dialog != null) {
                if (!dialog.isShowing()) {
                    checkScreenOrientation();
                    player.play();
                }
            }
        }
        mMapView.onResume();
        // Restarts the marker timer only if drawPolyLine already started one.
        if (timer != null) {
            moveLooper();
        }
        Log.e(TAG, "onResume");
    }

    /**
     * player is set to null after release so that a timer tick, which reads the field once, stops
     * using it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
        mMapView.onDestroy();
        executorService.shutdownNow();
        if (timer != null) {
            timer.cancel();
        }
        Log.e(TAG, "onDestroy");
    }

    /**
     * Landscape hides download, share and delete.
     */
    @Override
    public void onLandscapeOrientation() {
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
        super.onPortraitOrientation();
        if (player != null) {
            player.onPortraitOrientation();
        }

        // Portrait restores the buttons by file kind: local shows share and delete, remote shows
        // download and delete.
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
        // The player gets first chance at the back key; the screen closes only if the player did
        // not take it.
        if (player != null && player.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }


}
