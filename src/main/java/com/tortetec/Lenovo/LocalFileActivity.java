/*
 * Lists the photos or movies stored in the app's local folders, switches between the two with tab
 * buttons, and lets the user open, select and delete files. Each refresh goes through setData,
 * which calls initAllList to re-read the chosen folder, refill listData for the adapter and
 * recolor the tabs. The isPhoto field decides which folder every refresh, bulk delete and tab
 * highlight uses. A selection mode started from ivChoose swaps the toolbar for the delete bar and
 * collects picks in mCheckedData through the adapter's callback. Both delete dialogs touch files
 * on a worker thread and restore the toolbar on the UI thread, while a three-second timer gates
 * the switch to ListActivity.
 */
package com.tortetec.Lenovo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetec.CustomDialogHint;
import com.tortetec.MainActivity;
import com.tortetec.MyApp;
import com.tortetec.NVTKitModel;
import com.tortetec.album.AlbumListLocalFileAdapter;
import com.tortetec.album.ListItem;
import com.tortetec.base.BaseActivity;
import com.tortetec.util.FileUtils;
import com.tortetec.util.Permission;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalFileActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private final String TAG = LocalFileActivity.class.getSimpleName();
    private RelativeLayout file_all, button_movie, button_photo;
    private ImageView mIvBack, mIvBack2, changePhone, chooseAllDelete, ivChoose;
    private CheckBox chooseAll;
    private AlbumListLocalFileAdapter mCustomListAdapter;
    private ListView listView;
    private TextView fileTitle, tvDeleteAll, fileLocal;
    private ImageView dowAll;
    private RelativeLayout showDelteAll;
    /**
     * Picks made in selection mode. The adapter's OnCheckedDataListener reassigns this field to
     * whatever non-null list it passes, and it is cleared on cancel, on back and after a confirmed
     * delete.
     */
    private List<ListItem> mCheckedData = new ArrayList<>();
    /**
     * Backing list shared with the adapter, which is built over this same instance; initAllList
     * clears and refills it in place so the adapter keeps seeing the current folder.
     */
    private ArrayList<ListItem> listData = new ArrayList<>();
    /**
     * Taken from the "connect" extra and set to "0" by the receiver on Wi-Fi disconnect. "0" makes
     * back simply finish and makes the switch button do nothing; null or any other value behaves
     * as connected.
     */
    private String connect;
    /**
     * Starts false, so the movies tab is the one loaded on first open.
     */
    private boolean isPhoto = false;
    private boolean isShow = false;
    /**
     * Holds the size read for the file most recently handled in initAllList.
     */
    private long size;
    private CountDownTimer timer;
    /**
     * Stays false until the three-second timer finishes; the switch button refuses to leave before
     * then.
     */
    private boolean canIntent = false;
    /**
     * Time of the last accepted switch, used to ignore presses that come within 2000 ms of it.
     */
    private long lastTimeMillis = 0;
    private ToastComon toastComon;

    /**
     * Passed to NVTKitModel.setWifiEventListener in initData, so device messages arrive here;
     * pending messages are removed in onDestroy.
     */
    MyHandler eventHandler = new MyHandler(this);

    /**
     * Keeps the activity only through a WeakReference, so queued messages do not hold it strongly.
     */
    class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        public MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be non-null, since its string form is what gets matched. The "qwer" and
            // "SocketHBModel" cases take no action, while the exact codes "3", "6", "7", "-1001"
            // and "-1002" each disable the switch button so the user cannot move to the device
            // list.
            String message = msg.obj.toString();
            Log.e(TAG, "本地文件夹界面信息" + message);
            if (Util.isContainExactWord(message, "qwer")) {

            } else if (Util.isContainExactWord(message, "SocketHBModel")) {
                if (Util.isContainExactWord(message, "on")) {

                } else if (Util.isContainExactWord(message, "off")) {

                }
            } else if (message.equals(String.valueOf(3))) {
                changePhone.setClickable(false);
            } else if (message.equals(String.valueOf(6))) {
                changePhone.setClickable(false);
            } else if (message.equals(String.valueOf(7))) {
                changePhone.setClickable(false);
            } else if (message.equals(String.valueOf(-1001))) {
                changePhone.setClickable(false);

            } else if (message.equals(String.valueOf(-1002))) {
                changePhone.setClickable(false);

            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");

        // EventBus 注册
        EventBus.getDefault().register(this);
        // The layout must be set before initView, because every findViewById there depends on it.
        setContentView(R.layout.activity_list);
        permissionPopup(Permission.Group.STORAGE, "first_open_file", true);
        // initView has to run before initData, because setData uses the adapter and the views
        // created there; initCountDownTimer then starts the three-second gate.
        initView();
        initData();
        initCountDownTimer();
        // The card query only starts once the privacy SDK flag in MyApp is set.
        if (MyApp.isInitPrivacySDK) {
            qryCardState();
        }
        setListener();
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        chooseAll.setOnCheckedChangeListener(this);
        chooseAllDelete.setOnClickListener(this);
        //图片和视频
        button_photo.setOnClickListener(this);
        button_movie.setOnClickListener(this);
        changePhone.setOnClickListener(this);
        tvDeleteAll.setOnClickListener(this);
        ivChoose.setOnClickListener(this);
        mIvBack2.setOnClickListener(this);
        file_all.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
    }

    //查询卡状态，状态为"1"时切换模式
    private void qryCardState() {
        // The device query runs off the UI thread. Only a status of exactly "1" switches the
        // device to playback mode, and any exception from changeMode is caught and the thread just
        // ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String status = NVTKitModel.qryCardStatus();
                if (!TextUtils.isEmpty(status) && "1".equals(status)) {
                    try {
                        NVTKitModel.changeMode(NVTKitModel.MODE_PLAYBACK);
                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The receiver listens for network state changes only and is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, filter);


        connect = getIntent().getStringExtra("connect");
        //本地文件提示
        toastComon = ToastComon.createToastConfig();

        // From here on, device messages are delivered to eventHandler on the thread its Handler
        // belongs to.
        NVTKitModel.setWifiEventListener(eventHandler);

        // The callback repeats the same refresh as the lines below, so the list can be reloaded
        // again later through that path.
        setGetAllPermission(new GetAllPermission() {
            @Override
            public void getAllPermission() {
                if (isPhoto) {
                    setData(isPhoto, Color.parseColor("#272530"), Color.parseColor("#32303d"));
                } else {
                    setData(isPhoto, Color.parseColor("#32303d"), Color.parseColor("#272530"));
                }
            }
        });
        // The selected tab gets #32303d and the other #272530. For example, isPhoto false gives
        // the movie tab #32303d and the photo tab #272530.
        if (isPhoto) {
            setData(isPhoto, Color.parseColor("#272530"), Color.parseColor("#32303d"));
        } else {
            setData(isPhoto, Color.parseColor("#32303d"), Color.parseColor("#272530"));
        }
    }

    /**
     * 倒计时
     */
    private void initCountDownTimer() {
        // Runs for 3000 ms with 1000 ms ticks that do nothing; only onFinish matters, since it
        // opens the gate for the switch button.
        timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                canIntent = true;
            }
        };
        timer.start();
    }


    private void initView() {
        // chooseAll is the select-all check box handled in onCheckedChanged, and chooseAllDelete
        // is the button that starts deletion of the picks.
        chooseAll = findViewById(R.id.choose_all_delete);
        showDelteAll = findViewById(R.id.show_delete_all);
        button_photo = findViewById(R.id.button_photo);
        chooseAllDelete = findViewById(R.id.delete_all);
        changePhone = findViewById(R.id.change_phone);
        changePhone.setImageResource(R.mipmap.change_to_phone);
        tvDeleteAll = findViewById(R.id.tv_delete_all);
        listView = findViewById(R.id.custom_list);
        // The adapter is built over listData itself, so refilling that list followed by
        // notifyDataSetChanged updates the rows.
        mCustomListAdapter = new AlbumListLocalFileAdapter(this, listData);
        listView.setAdapter(mCustomListAdapter);
        ivChoose = findViewById(R.id.iv_choose);
        mIvBack = findViewById(R.id.iv_back);
        mIvBack2 = findViewById(R.id.iv_back2);
        dowAll = findViewById(R.id.dow_all);
        dowAll.setVisibility(View.GONE);
        fileTitle = findViewById(R.id.file);
        fileTitle.setText(R.string.local_file_title);
        fileLocal = findViewById(R.id.file_local);
        // Shows the local storage path from Util.path as text.
        fileLocal.setText(Util.path);
        button_movie = findViewById(R.id.button_movie);
        file_all = findViewById(R.id.file_all);
        file_all.setVisibility(View.GONE);

    }

    //批量删除
    private void deleteChooseData() {
        // Deletes only the picked names after the user confirms. On confirm it reloads the current
        // tab and leaves selection mode; on cancel it leaves selection mode without touching any
        // files.
        CustomDialogHint.Builder builder = new CustomDialogHint.Builder(this);
        builder.setMessage(getString(R.string.add_delete_local));
        builder.setTitle(getString(R.string.add_delete_local));
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                final List<ListItem> chosen = new ArrayList<>(mCheckedData);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on a worker thread over a copy of mCheckedData taken when the
                        // deletion was confirmed, so a change in selection during deletion does
                        // not affect which names are read.
                        for (int i = 0; i < chosen.size(); i++) {
                            // Names already missing on disk are skipped, and the result of
                            // delete() is not checked.
                            File file = Util.newFile(chosen.get(i).getName());
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isShow = false;
                                // The folder is reloaded before the selection is cleared, so
                                // deleted names drop out of the list.
                                if (isPhoto) {
                                    setData(isPhoto, Color.parseColor("#272530"), Color.parseColor("#32303d"));
                                } else {
                                    setData(isPhoto, Color.parseColor("#32303d"), Color.parseColor("#272530"));
                                }
                                mCheckedData.clear();
                                // Resets the adapter's own check state; cancel and checkBoxBack do
                                // not do this, and entering selection mode again from ivChoose
                                // clears it there.
                                mCustomListAdapter.clearCheckedMap();
                                mCustomListAdapter.notifyDataSetChanged();
                                showDelteAll.setVisibility(View.GONE);
                                mIvBack2.setVisibility(View.GONE);
                                file_all.setClickable(true);
                                button_movie.setClickable(true);
                                button_photo.setClickable(true);
                                listView.setEnabled(true);
                                mCustomListAdapter.noShowCheck();
                                changePhone.setVisibility(View.VISIBLE);
                                ivChoose.setVisibility(View.VISIBLE);
                                mIvBack.setVisibility(View.VISIBLE);
                                fileTitle.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }).start();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancel clears mCheckedData and restores the normal toolbar, but leaves the files
                // and the list as they were.
                isShow = false;
                mCheckedData.clear();
                showDelteAll.setVisibility(View.GONE);
                mIvBack2.setVisibility(View.GONE);
                file_all.setClickable(true);
                button_movie.setClickable(true);
                button_photo.setClickable(true);
                listView.setEnabled(true);
                mCustomListAdapter.noShowCheck();
                changePhone.setVisibility(View.VISIBLE);
                ivChoose.setVisibility(View.VISIBLE);
                mIvBack.setVisibility(View.VISIBLE);
                fileTitle.setVisibility(View.VISIBLE);
            }
        });
        builder.create().show();
    }

    //删除全部文件夹
    private void deleteAllData() {
        CustomDialogHint.Builder builder = new CustomDialogHint.Builder(this);
        builder.setMessage(R.string.local_delete_all);
        builder.setTitle(R.string.local_delete_all);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Deletion and media rescan run on this worker thread, and only the list
                        // and toolbar updates on the UI thread. Only the folder for the current tab
                        // is emptied: photos when isPhoto is true, movies otherwise.
                        String dir = isPhoto ? Util.local_photo_path : Util.local_movie_path;
                        File file = new File(dir);
                        deleteAllFiles(file);
                        Util.scannerDcimFile(file, LocalFileActivity.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter is cleared directly because the folder was just
                                // emptied, so no re-scan of the directory is needed to show an
                                // empty list.
                                mCustomListAdapter.removeAll();
                                mCustomListAdapter.notifyDataSetChanged();
                                showDelteAll.setVisibility(View.GONE);
                                mIvBack2.setVisibility(View.GONE);
                                button_movie.setClickable(true);
                                button_photo.setClickable(true);
                                listView.setEnabled(true);
                                mCustomListAdapter.noShowCheck();
                                changePhone.setVisibility(View.VISIBLE);
                                ivChoose.setVisibility(View.VISIBLE);
                                mIvBack.setVisibility(View.VISIBLE);
                                fileTitle.setVisibility(View.VISIBLE);
                            }
                        });


                    }
                }).start();
            }
        });

        // Cancel only restores the toolbar, and mCheckedData keeps its picks.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDelteAll.setVisibility(View.GONE);
                mIvBack2.setVisibility(View.GONE);
                button_movie.setClickable(true);
                button_photo.setClickable(true);
                listView.setEnabled(true);
                mCustomListAdapter.noShowCheck();
                changePhone.setVisibility(View.VISIBLE);
                ivChoose.setVisibility(View.VISIBLE);
                mIvBack.setVisibility(View.VISIBLE);
                fileTitle.setVisibility(View.VISIBLE);
            }
        });
        builder.create().show();
    }

    /**
     * Empties root recursively but never deletes root itself. Each subfolder is emptied before its
     * own delete(), because File.delete fails on a non-empty directory. For a plain file,
     * listFiles returns null, so the recursive call returns at once. Example: root/a/b.mp4 deletes
     * b.mp4, then a, and root remains.
     */
    void deleteAllFiles(File root) {
        File files[] = root.listFiles();
        if (files != null)
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否为文件夹

                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (f.exists()) { // 判断是否存在
                        deleteAllFiles(f);
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tab buttons set isPhoto first, because setData and later deletes read that field to
            // pick the folder.
            case R.id.button_photo:                                     //(按钮)本地图片
                isPhoto = true;
                setData(isPhoto, Color.parseColor("#272530"), Color.parseColor("#32303d"));
                break;
            case R.id.button_movie:                                      //(按钮)本地视频
                isPhoto = false;
                setData(isPhoto, Color.parseColor("#32303d"), Color.parseColor("#272530"));
                break;
            case R.id.change_phone:                                    //切换到文件列表界面
                Log.e(TAG, "当前时间:" + canIntent);
                // While the state is disconnected ("0"), the switch button does nothing.
                if ("0".equals(connect)) {

                } else {
                    long currentTime = System.currentTimeMillis();
                    // Presses are ignored within 2000 ms of the last accepted switch.
                    // lastTimeMillis only moves when a switch is accepted, so every press before
                    // the timer ends shows the toast. Example: accepted at 10000 ms, a press at
                    // 11500 ms is ignored because 1500 ≤ 2000.
                    if (currentTime - lastTimeMillis > 2000) {
                        if (canIntent) {
                            // The timer is cancelled before this activity is replaced by
                            // ListActivity.
                            timer.cancel();
                            lastTimeMillis = currentTime;
                            Intent intent = new Intent();
                            intent.setClass(LocalFileActivity.this, ListActivity.class);
                            LocalFileActivity.this.startActivity(intent);
                            LocalFileActivity.this.finish();
                        } else {
                            toastComon.ToastShow(LocalFileActivity.this, Toast.LENGTH_SHORT, R.string.qucik_opera);
                        }
                    }
                }
                break;
            case R.id.tv_delete_all:                                    // 全部删除
                // Checks listData, meaning the current tab's folder; with nothing in it, no dialog
                // is shown.
                if (listData.size() == 0) {
                    toastComon.ToastShow(this, Toast.LENGTH_SHORT, getString(R.string.add_delete_not));
                } else {
                    deleteAllData();
                }
                break;
            case R.id.iv_choose:
                // Selection mode is only entered when the adapter has rows, and the check marks
                // are shown with any earlier picks reset.
                if (mCustomListAdapter.getCount() != 0) {
                    //选择
                    isShow = true;
                    showDelteAll.setVisibility(View.VISIBLE);
                    mIvBack2.setVisibility(View.VISIBLE);
                    button_movie.setClickable(false);
                    button_photo.setClickable(false);
                    mCustomListAdapter.showCheck();
                    mCustomListAdapter.clearCheckedMap();
                    changePhone.setVisibility(View.GONE);
                    ivChoose.setVisibility(View.GONE);
                    mIvBack.setVisibility(View.GONE);
                } else {
                    toastComon.ToastShow(this, Toast.LENGTH_SHORT, getString(R.string.empty_file));
                }
                break;
            case R.id.delete_all:                                     //  多选删除文件(弹出公用的对话框的提醒删除)
                // At least one pick is required. With select-all checked, the whole folder of the
                // current tab is emptied instead of deleting by name.
                if (mCheckedData.size() == 0) {
                    toastComon.ToastShow(LocalFileActivity.this, Toast.LENGTH_SHORT, getString(R.string.add_delete_not));
                } else {
                    if (chooseAll.isChecked()) {
                        deleteAllData();
                    } else {
                        deleteChooseData();
                    }
                }
                break;
            case R.id.iv_back:

                backActivity();

                break;
            case R.id.iv_back2:

                // Leaves selection mode the same way as the system back key does.
                checkBoxBack();

            default:
                break;
        }
    }

    /**
     * Leaves selection mode without deleting and restores the normal toolbar. The chooseAll check
     * box and the items' isChoose flags are left as they are.
     */
    private void checkBoxBack() {
        mCheckedData.clear();
        showDelteAll.setVisibility(View.GONE);
        mIvBack2.setVisibility(View.GONE);
        button_movie.setClickable(true);
        button_photo.setClickable(true);
        listView.setEnabled(true);
        mCustomListAdapter.noShowCheck();
        changePhone.setVisibility(View.VISIBLE);
        ivChoose.setVisibility(View.VISIBLE);
        mIvBack.setVisibility(View.VISIBLE);
        fileTitle.setVisibility(View.VISIBLE);
    }

    /**
     * When disconnected ("0"), the activity just finishes. Otherwise it opens MainActivity and
     * then finishes.
     */
    private void backActivity() {
        if ("0".equals(connect)) {
            finish();
        } else {
            //回到首页界面
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
    }


    //checkBox选择
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the select-all box is handled. It sets or clears isChoose on every item in listData
        // and redraws the rows.
        switch (buttonView.getId()) {
            case R.id.choose_all_delete:
                if (isChecked) {
                    for (int i = 0; i < listData.size(); i++) {
                        listData.get(i).setIsChoose(true);
                    }
                    mCustomListAdapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < listData.size(); i++) {
                        listData.get(i).setIsChoose(false);
                    }
                    mCustomListAdapter.notifyDataSetChanged();
                }
                break;
        }
    }


    /**
     * The parameter shadows the isPhoto field; every caller passes the field, so the list and the
     * tab colors always match the current tab.
     */
    private void setData(boolean isPhoto, int movieColor, int photoColor) {
        initAllList(isPhoto);
        button_movie.setBackgroundColor(movieColor);
        button_photo.setBackgroundColor(photoColor);
    }

    /**
     * Rebuilds the list from the current tab's folder. dirFile.list() returns null when the folder
     * is missing or unreadable, which gives an empty list. Names containing "hwbk" are skipped,
     * and url, fpath and time are left empty.
     */
    private void initAllList(boolean isPhoto) {
        String dir;
        if (isPhoto) {
            dir = Util.local_photo_path;
        } else {
            dir = Util.local_movie_path;
        }
        File dirFile = new File(dir);
        String files[] = dirFile.list();
        List<ListItem> list = new ArrayList<>();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].contains("hwbk")) { //跳过名称含hwbk的文件
                } else {
                    ListItem listItem = new ListItem();
                    listItem.setUrl("");
                    listItem.setName(files[i]);
                    listItem.setFpath("");
                    listItem.setTime("");
                    FileInputStream fis = null;
                    try {
                        // The size and deletion go to the file of the name shown, from the one
                        // listing of the directory.
                        fis = new FileInputStream(new File(dir, files[i]));
                        // available() reports the bytes readable without blocking, which is used
                        // as the file size; a file reporting 0 is deleted from disk and so is
                        // left out of the list below.
                        size = fis.available();
                        listItem.setSize(size + "");
                        fis.close();
                        if (size <= 0) {//删除大小为0的文件
                            FileUtils.deleteFile(new File(dir, files[i]));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Names ending in ".tmp", matched case-insensitively, are deleted from disk
                    // and never shown, nor is a file no longer on disk.
                    if (files[i].toLowerCase().endsWith(".tmp")) {
                        String filePath = dir + File.separator + files[i];
                        FileUtils.deleteFile(new File(filePath));
                    } else if (new File(dir, files[i]).exists()) {
                        list.add(listItem);
                    }
                    // Sorting runs after every added item, so the final list is in the order set
                    // by ComparatorTime.
                    Collections.sort(list, new ComparatorTime());
                }
            }
        }
        // The list is refilled in place rather than replaced, so the adapter keeps the same
        // reference.
        listData.clear();
        listData.addAll(list);

        mCustomListAdapter.paixu(listData);
        // The listener is set again on each reload, so mCheckedData always follows the adapter's
        // latest picks.
        mCustomListAdapter.setOnCheckedDataListener(new AlbumListLocalFileAdapter.OnCheckedDataListener() {
            @Override
            public void checkedData(List<ListItem> list) {
                if (list != null) {
                    mCheckedData = list;
                }
            }
        });
        mCustomListAdapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem item = (ListItem) listView.getItemAtPosition(position);
                Log.e(TAG, "本地地址:" + Util.local_movie_path + "/" + item.getName());
                // Names containing the exact word "JPG" open in GalleryActivity using the photo
                // folder path and the row position. Every other name is treated as a movie and
                // uses the movie folder path.
                if (Util.isContainExactWord(item.getName(), "JPG")) {
                    Intent intent = new Intent(LocalFileActivity.this, GalleryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", item.getName());
                    bundle.putString("url", Util.local_photo_path + "/" + item.getName());
                    bundle.putString("type", "local");
                    bundle.putString("size", item.getSize().toString());
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent;
                    // Movies open in VideoActivity when Util reports a simplified Chinese locale,
                    // and in GoogleMapActivity otherwise.
                    if (Util.isSimplifiedChinese()) {
                        intent = new Intent(LocalFileActivity.this, VideoActivity.class);
                    } else {
                        intent = new Intent(LocalFileActivity.this, GoogleMapActivity.class);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isLive", false);
                    bundle.putString("name", item.getName());
                    bundle.putString("type", "local");
                    bundle.putString("url", Util.local_movie_path + "/" + item.getName());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // Alpha 255 marks the active tab and 100 dims the other, on top of the colors that setData
        // applies.
        if (isPhoto) {
            button_photo.getBackground().setAlpha(255);//0~255透明度值 ，0为完全透明，255为不透明
            button_movie.getBackground().setAlpha(100);//0~255透明度值
        } else {
            button_photo.getBackground().setAlpha(100);//0~255透明度值 ，0为完全透明，255为不透明
            button_movie.getBackground().setAlpha(255);//0~255透明度值
        }
    }

    /**
     * Despite its name, this comparator orders items by file name, not by time, and in descending
     * order. For example, "b.mp4" sorts before "a.mp4". The comparison is case-sensitive
     * String.compareTo, reversed.
     */
    class ComparatorTime implements Comparator<ListItem> {

        public int compare(ListItem first, ListItem second) {
            return second.getName().compareTo(first.getName());
        }
    }

    //eventbus事件订阅
    public void onEventMainThread(String event) {

        if ("localDelete".equals(event)) {                //刷新本地文件列表

            if (isPhoto) {
                setData(isPhoto, Color.parseColor("#272530"), Color.parseColor("#32303d"));
            } else {
                setData(isPhoto, Color.parseColor("#32303d"), Color.parseColor("#272530"));
            }
        }
    }


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // getAction() is compared first, so an intent with a null action would throw here.
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    System.out.println("系统关闭wifi");
                } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    System.out.println("系统开启wifi");
                }
            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                System.out.println("4网络状态改变");
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.State state = networkInfo.getState();
                // On disconnect, connect becomes "0", so back just finishes and the switch button
                // stops working until the activity is opened again.
                if (state.equals(NetworkInfo.State.DISCONNECTED)) {
                    connect = "0";
                } else if (state.equals(NetworkInfo.State.CONNECTED)) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    wifiManager.getConnectionInfo().getSSID();
                }
            }
        }
    };

    /**
     * Releases the registrations made at start-up: the Wi-Fi receiver, any pending handler
     * messages, and the EventBus subscription.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // A visible mIvBack2 means selection mode is active, so back leaves selection mode instead
        // of leaving the screen.
        if (mIvBack2.getVisibility() == View.VISIBLE) {
            checkBoxBack();
        } else {
            backActivity();
        }
    }
}
