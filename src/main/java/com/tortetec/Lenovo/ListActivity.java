/*
 * loadFiles switches the camera to playback on a background thread, fetches its file list, sorts
 * it and fetches one description per file, then on the UI thread replaces allData and allInfo,
 * which are parallel lists kept in the same order. showTab filters those two into listData and
 * info, the lists the adapter was given at construction, so they are refilled in place and never
 * replaced. Select mode is toggled by setSelectMode, and mCheckedData follows the adapter's
 * checked-data callback. Downloads pass through MyApp.DATAS and DownloadListDailog; deletes run on
 * a thread and end with a reload. EventBus events reload the list, refresh it or close the
 * download dialog.
 */
package com.tortetec.Lenovo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetec.Bean.MediaFile;
import com.tortetec.CustomDialogHint;
import com.tortetec.DownloadListDailog;
import com.tortetec.MainActivity;
import com.tortetec.MyApp;
import com.tortetec.NVTKitModel;
import com.tortetec.album.AlbumListAdapter;
import com.tortetec.album.ListItem;
import com.tortetec.base.BaseActivity;
import com.tortetec.util.FileItem;
import com.tortetec.util.HttpUtilXml;
import com.tortetec.util.ParseResult;
import com.tortetec.util.SaxService;
import com.tortetec.util.Util;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The camera's files (3015), with each one's description (4005): a row opens its viewer; select
 * mode downloads the chosen files to the phone or deletes them on the camera.
 */
public class ListActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /** The tabs: all files, movies, photos. */
    private static final int ALL = 0, MOVIE = 1, PHOTO = 2;
    /**
     * Entry i of allInfo describes file i of allData; only loadFiles's UI step writes them.
     */
    private final ArrayList<ListItem> allData = new ArrayList<>();
    /**
     * The current tab's subset of allData and allInfo, kept parallel the same way.
     */
    private final ArrayList<ListItem> listData = new ArrayList<>();
    private final List<HashMap<String, String>> allInfo = new ArrayList<>();
    private final List<HashMap<String, String>> info = new ArrayList<>();
    /**
     * The adapter's callback can replace this reference with its own checked list.
     */
    private List<ListItem> mCheckedData = new ArrayList<>();
    private AlbumListAdapter mAdapter;
    private ListView listView;
    private RelativeLayout fileAll, buttonMovie, buttonPhoto, showDeleteAll;
    private ImageView ivBack, ivBack2, changePhone, ivChoose;
    private CheckBox chooseAll;
    private DownloadListDailog mDownloadDialog;
    /**
     * Reapplied by each reload, so a refresh keeps the chosen tab.
     */
    private int tab = ALL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Unregistered in onDestroy; onEventMainThread receives the String events.
        EventBus.getDefault().register(this);
        listView = findViewById(R.id.custom_list);
        fileAll = findViewById(R.id.file_all);
        buttonMovie = findViewById(R.id.button_movie);
        buttonPhoto = findViewById(R.id.button_photo);
        showDeleteAll = findViewById(R.id.show_delete_all);
        ivBack = findViewById(R.id.iv_back);
        ivBack2 = findViewById(R.id.iv_back2);
        changePhone = findViewById(R.id.change_phone);
        ivChoose = findViewById(R.id.iv_choose);
        chooseAll = findViewById(R.id.choose_all_delete);
        findViewById(R.id.tv_delete_all).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.file_local)).setText(Util.getDeciceIP());
        // The adapter shares listData and info, so showTab's in-place changes reach it after a
        // notify.
        mAdapter = new AlbumListAdapter(this, listData, info);
        mAdapter.setOnCheckedDataListener(new AlbumListAdapter.OnCheckedDataListener() {
            @Override
            public void checkedData(List<ListItem> checkedList) {
                mCheckedData = checkedList;
            }
        });
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mAdapter.setScrollingState(scrollState);
                // Rows are refreshed once scrolling stops.
                if (scrollState == SCROLL_STATE_IDLE) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In select mode a row click opens nothing.
                if (!MyApp.showC) {
                    openFile(listData.get(position));
                }
            }
        });
        // All these views share this activity's onClick, which tells them apart by id.
        for (View v : new View[]{fileAll, buttonMovie, buttonPhoto, ivBack, ivBack2, changePhone, ivChoose,
                findViewById(R.id.dow_all), findViewById(R.id.delete_all)}) {
            v.setOnClickListener(this);
        }
        chooseAll.setOnCheckedChangeListener(this);
        loadFiles();
    }

    /** Asks the camera for its files and their descriptions off the main thread, in playback mode. */
    private void loadFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The camera is put in playback mode before its files are listed.
                NVTKitModel.changeMode(NVTKitModel.MODE_PLAYBACK);
                ParseResult result = NVTKitModel.getFileList();
                final List<ListItem> items = new ArrayList<>();
                // A null result or list leaves items empty, and the screen then shows no rows.
                if (result != null && result.getFileItemList() != null) {
                    for (FileItem file : result.getFileItemList()) {
                        items.add(toListItem(file));
                    }
                }
                // Descending by name: "B.MP4" comes before "A.JPG", because compare(A, B) returns
                // "B".compareTo("A"), which is positive.
                Collections.sort(items, new Comparator<ListItem>() {
                    @Override
                    public int compare(ListItem first, ListItem second) {
                        return second.getName().compareTo(first.getName());
                    }
                });
                // Descriptions are fetched after sorting so index i matches items[i].
                final List<HashMap<String, String>> descriptions = new ArrayList<>();
                for (ListItem item : items) {
                    // One request per file, made one after another on this thread.
                    descriptions.add(describe(item.getUrl()));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The shared lists are swapped on the UI thread, where the adapter reads
                        // them.
                        allData.clear();
                        allData.addAll(items);
                        allInfo.clear();
                        allInfo.addAll(descriptions);
                        // Refilters for the current tab and refreshes the list.
                        showTab(tab);
                    }
                });
            }
        }).start();
    }

    /** The file's url is the camera's address and its FPATH without the drive: A:\x\y.MP4 is http://camera/x/y.MP4. */
    private static ListItem toListItem(FileItem file) {
        ListItem item = new ListItem();
        item.setName(file.NAME);
        item.setFpath(file.FPATH);
        item.setSize(file.SIZE);
        item.setTime(file.TIME);
        item.setTimeCode(file.TIMECODE);
        item.setAttr(file.ATTR);
        // With no ':' in FPATH, indexOf returns -1 and the whole path is kept, with backslashes
        // turned to slashes.
        String path = file.FPATH.substring(file.FPATH.indexOf(':') + 1).replace('\\', '/');
        item.setUrl("http://" + Util.getDeciceIP() + path);
        return item;
    }

    /** The camera's 4005 description of one file, or an empty one. */
    private static HashMap<String, String> describe(String url) {
        InputStream in = HttpUtilXml.getXML(url + "?custom=1&cmd=4005");
        // A null stream or a failed parse yields the empty map below.
        List<HashMap<String, String>> list = in == null ? null : SaxService.readXML(in, "String");
        // An empty map instead of none keeps allInfo the same length as allData.
        return list == null || list.isEmpty() ? new HashMap<String, String>() : list.get(0);
    }

    private void showTab(int which) {
        tab = which;
        listData.clear();
        info.clear();
        for (int i = 0; i < allData.size(); i++) {
            // A name that Util.isContainExactWord matches with "JPG" counts as a photo; every
            // other file counts as a movie.
            boolean photo = Util.isContainExactWord(allData.get(i).getName(), "JPG");
            // ALL keeps every file; PHOTO keeps photos, since (true == photo); MOVIE keeps the
            // rest, since (false == photo). Five files, two of them JPG, give 5, 3 and 2 rows.
            if (which == ALL || (which == PHOTO) == photo) {
                listData.add(allData.get(i));
                info.add(allInfo.get(i));
            }
        }
        // The chosen tab gets the lighter background and the other two the darker one.
        fileAll.setBackgroundColor(Color.parseColor(which == ALL ? "#32303d" : "#272530"));
        buttonMovie.setBackgroundColor(Color.parseColor(which == MOVIE ? "#32303d" : "#272530"));
        buttonPhoto.setBackgroundColor(Color.parseColor(which == PHOTO ? "#32303d" : "#272530"));
        // Checks are cleared because row positions change with the filter.
        mAdapter.clearCheckedMap();
        // The filtered list goes to the adapter's paixu before the refresh.
        mAdapter.paixu(listData);
        mAdapter.notifyDataSetChanged();
    }

    /** A photo opens in GalleryActivity, a video in the map screen of the phone's language. */
    private void openFile(ListItem item) {
        Intent intent;
        // The same photo test as showTab picks the viewer.
        if (Util.isContainExactWord(item.getName(), "JPG")) {
            intent = new Intent(this, GalleryActivity.class);
        } else if (Util.isSimplifiedChinese()) {
            intent = new Intent(this, VideoActivity.class);
        } else {
            intent = new Intent(this, GoogleMapActivity.class);
        }
        // Every viewer gets the same extras, with "type" set to "camera".
        intent.putExtra("isLive", true);
        intent.putExtra("name", item.getName());
        intent.putExtra("url", item.getUrl());
        intent.putExtra("path", item.getFpath());
        intent.putExtra("attr", item.getAttr());
        intent.putExtra("size", item.getSize());
        intent.putExtra("type", "camera");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.file_all) {
            showTab(ALL);
        } else if (id == R.id.button_movie) {
            showTab(MOVIE);
        } else if (id == R.id.button_photo) {
            showTab(PHOTO);
        } else if (id == R.id.iv_choose) {
            setSelectMode(true);
        } else if (id == R.id.iv_back2) {
            setSelectMode(false);
        } else if (id == R.id.change_phone) {
            startActivity(new Intent(this, LocalFileActivity.class));
            // The camera list closes when the phone album opens.
            finish();
        } else if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.dow_all) {
            downloadChosen();
        } else if (id == R.id.delete_all) {
            deleteChosen();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Select-all starts from no checks, then checks every visible row or none.
        mCheckedData.clear();
        mAdapter.clearCheckedMap();
        if (isChecked) {
            mCheckedData.addAll(listData);
        }
        // Only rows of the current tab change; the other tabs' items keep their flag.
        for (ListItem item : listData) {
            item.setIsChoose(isChecked);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void setSelectMode(boolean select) {
        if (select) {
            mAdapter.showCheck();
        } else {
            mAdapter.noShowCheck();
            chooseAll.setChecked(false);
        }
        // Checks are cleared on entering and on leaving select mode.
        mCheckedData.clear();
        mAdapter.clearCheckedMap();
        // Select mode shows the action bar and second back arrow and hides the normal back arrow,
        // the choose icon and the phone-album button.
        showDeleteAll.setVisibility(select ? View.VISIBLE : View.GONE);
        ivBack2.setVisibility(select ? View.VISIBLE : View.GONE);
        ivBack.setVisibility(select ? View.GONE : View.VISIBLE);
        ivChoose.setVisibility(select ? View.GONE : View.VISIBLE);
        changePhone.setVisibility(select ? View.GONE : View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    /** The chosen files go to the phone through the download dialog. */
    private void downloadChosen() {
        // With nothing chosen a toast is shown and nothing starts.
        if (mCheckedData.isEmpty()) {
            mToastComon.ToastShow(this, Toast.LENGTH_SHORT, R.string.add_delete_not);
            return;
        }
        // A new list each time, passed to the dialog below, so an earlier batch is not mixed in.
        MyApp.DATAS = new ArrayList<>();
        for (ListItem item : mCheckedData) {
            // Each file is saved under a local path that Util.newFile builds from its name.
            MyApp.DATAS.add(new MediaFile(item.getName(), item.getUrl(), item.getSize(), Util.newFile(item.getName()).getPath()));
        }
        Util.checkLocalFolder();
        // Set here and cleared on the "finish" event.
        MyApp.isDoadling = true;
        // The first download creates the dialog; later ones give it the new list.
        if (mDownloadDialog == null) {
            mDownloadDialog = new DownloadListDailog(this, MyApp.DATAS);
        } else {
            mDownloadDialog.setData(MyApp.DATAS);
        }
        mDownloadDialog.show();
    }

    /** The chosen files are deleted on the camera (4003); a locked one stays. */
    private void deleteChosen() {
        if (mCheckedData.isEmpty()) {
            mToastComon.ToastShow(this, Toast.LENGTH_SHORT, R.string.add_delete_not);
            return;
        }
        // Copied because confirming calls setSelectMode(false), which clears mCheckedData before
        // the delete thread runs.
        final List<ListItem> chosen = new ArrayList<>(mCheckedData);
        new CustomDialogHint.Builder(this)
                .setTitle(R.string.delete_title)
                .setMessage(R.string.delete_message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setSelectMode(false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (ListItem item : chosen) {
                                    // A file whose attr is "33" is skipped with a toast, and the
                                    // rest are still deleted.
                                    if ("33".equals(item.getAttr())) {
                                        showToast(ListActivity.this, R.string.file_attr);
                                        continue;
                                    }
                                    try {
                                        // The camera path is URL-encoded as ISO-8859-1, a charset
                                        // every Java platform supports, so the catch is not
                                        // expected to run.
                                        NVTKitModel.delFileFromUrl(URLEncoder.encode(item.getFpath(), "ISO-8859-1"));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // One reload after all deletes; loadFiles starts its own thread.
                                loadFiles();
                            }
                        }).start();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /** "delete" (a viewer deleted a camera file), "success" (a viewer downloaded one), "finish" (the download dialog is done). */
    public void onEventMainThread(String event) {
        // A viewer's delete changes the camera's list, so it is fetched again.
        if ("delete".equals(event)) {
            loadFiles();
        } else if ("success".equals(event)) {
            mAdapter.notifyDataSetChanged();
        } else if ("finish".equals(event)) {
            // Ends the download started by downloadChosen, closes its dialog and leaves select
            // mode.
            MyApp.isDoadling = false;
            mDownloadDialog.dismiss();
            setSelectMode(false);
        }
    }

    @Override
    public void onBackPressed() {
        // In select mode, back only leaves it.
        if (MyApp.showC) {
            setSelectMode(false);
            return;
        }
        // Outside select mode, back returns to MainActivity and closes this screen.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered first so no event reaches the adapter after it is released.
        EventBus.getDefault().unregister(this);
        // Select mode is turned off in the adapter before it is released.
        mAdapter.noShowCheck();
        mAdapter.release();
    }
}
