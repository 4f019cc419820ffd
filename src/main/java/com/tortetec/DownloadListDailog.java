/*
 * Downloads a list of media files in parallel while a dialog shows one progress row per file. The
 * constructor or setData() turns the MediaFile list into rows; show() binds the adapter and starts
 * one xUtils GET per row on a shared executor. Rows, request handles, temp files and the source
 * list are all addressed by the same row position, so they must stay in step. Callbacks update
 * their row through the adapter and count finished rows, and an EventBus "finish" string is posted
 * once every row is counted. dismiss() empties the rows, so setData() must be called again before
 * the next show() has anything to start.
 */
package com.tortetec;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.tortetec.Bean.DownloadListItem;
import com.tortetec.Bean.MediaFile;
import com.tortetec.Lenovo.R;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownloadListDailog extends AlertDialog {

    private final String TAG = "DownloadListDailog";

    /**
     * One row per MediaFile, in source order; a row's position is the key used by every other list
     * and map here.
     */
    private List<DownloadListItem> mListData = new ArrayList<>();
    private DownloadAdapter2 mListAdapter;
    private Context mContext;
    private RecyclerView mListView;
    /**
     * Filled by initListView() in row order, so the handle at position i belongs to row i; both
     * cancel paths rely on this.
     */
    private List<Callback.Cancelable> mHttpHandlerList = new ArrayList<>();
    /**
     * Source list kept so the cancel paths can read each row's expected size by position.
     */
    private List<MediaFile> datas;
    /**
     * Maps "file_" plus the row position to that row's ".tmp" file; an entry is removed once that
     * row is cancelled on its own.
     */
    private Map<String, File> fileMap = new HashMap<>();
    /**
     * Counts rows that reached onSuccess (including the 128-byte failure case) or onCancelled;
     * onError does not add to it.
     */
    private int mCounter = 0;
    /** Bumped by dismiss(), so callbacks of downloads started before it leave later rows alone. */
    private int mSession = 0;
    private static final int MAX_DOWNLOAD_THREAD = 3;
    /**
     * Every request in the dialog runs on this one executor, so no more than MAX_DOWNLOAD_THREAD
     * downloads run at once.
     */
    private final Executor executor = new PriorityExecutor(MAX_DOWNLOAD_THREAD, true);
    private ToastComon toastComon;

    /**
     * The adapter reports the row position; this cancels that row's handle, then deletes its temp
     * file unless Util.isFileCompile accepts it against the expected size, and drops the map
     * entry.
     */
    private final DownloadAdapter2.OnDownloadCancelListener onDownloadCancelListener = new DownloadAdapter2.OnDownloadCancelListener() {
        @Override
        public void onCancel(int position) {
            // A position outside the handle list means no download was started for it, for example
            // before show() or after dismiss().
            if (position < 0 || position >= mHttpHandlerList.size()) {
                Log.e(TAG, "Get empty HttpHandler list while canceling download!");
                return;
            }

            final Callback.Cancelable cancelable = mHttpHandlerList.get(position);
            if (cancelable != null) {
                cancelable.cancel();
                File tempFile = fileMap.get("file_" + position);
                if (tempFile != null) {
                    if (!Util.isFileCompile(mContext, tempFile, datas.get(position).getSize())) {
                        fileMap.get("file_" + position).delete();
                        Log.d("LHP", "delete file : " + position);
                    }
                    fileMap.remove("file_" + position);
                }
            } else {
                Log.e(TAG, "Get null HttpHandler while canceling download!");
            }
        }
    };

    public DownloadListDailog(Context context, List<MediaFile> datas) {
        super(context);
       // Rows are built here, before any view exists; views are looked up only in onCreate.
       mContext = context;
       this.datas = datas;
       preProcessData(datas);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.muti_download);
        toastComon = ToastComon.createToastConfig();
        mListView = findViewById(R.id.down_recycler);
        ((SimpleItemAnimator) mListView.getItemAnimator()).setSupportsChangeAnimations(false);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void preProcessData(List<MediaFile> datas) {
        // Null or empty input leaves the existing rows and source list as they were.
        if (datas == null || datas.size() == 0) {
          return;
        }
        this.datas = datas;
        mListData.clear();
        for (int i=0; i<datas.size(); i++) {
            DownloadListItem item = new DownloadListItem(datas.get(i));
            mListData.add(item);
        }
    }

    public void setData(List<MediaFile> datas) {
        // Ignored while showing, because running callbacks still index into the current rows.
        if (isShowing())
          return;
        preProcessData(datas);
    }

    private void initListView() {
        // Nothing starts when there are no rows, for example on a second show() after dismiss()
        // without a new setData().
        if (mListData == null || mListData.size() == 0) {
            return;
        }
        // dismiss() nulls the adapter, so each session creates a fresh one bound to the rows.
        if (mListAdapter == null) {
            mListAdapter = new DownloadAdapter2(getContext(), mListData);
            mListAdapter.setOnDownloadCancelListener(onDownloadCancelListener);
            mListView.setAdapter(mListAdapter);
        } else {
            mListAdapter.setData(mListData);
            mListAdapter.notifyDataSetChanged();
        }

        for (int i = 0; i < mListData.size(); i++) {
            MediaFile filesBean = mListData.get(i).getMediaFile();
            ItemDownloadCallback callback = new ItemDownloadCallback(i);
            RequestParams params = new RequestParams(filesBean.getUrl());
            // No resume and no rename, so each download writes straight to the file's own path
            // from the start.
            params.setAutoResume(false);
            params.setAutoRename(false);
            params.setSaveFilePath(filesBean.getFilePath());
            params.setExecutor(executor);
            params.setCancelFast(false);
            Callback.Cancelable httpHandler  =  x.http().get(params, callback);
            mHttpHandlerList.add(httpHandler);
            // Names containing "JPG" (a case-sensitive match) get a temp path in the photo
            // directory, all others in the movie directory. For example, "A.JPG" maps to
            // Util.local_photo_path + "/A.JPG.tmp", while "a.jpg" lands under the movie path.
            String tempPath = filesBean.getName().contains("JPG") ? Util.local_photo_path + "/" +filesBean.getName() + ".tmp" : Util.local_movie_path + "/" +filesBean.getName() + ".tmp";
            File file = fileMap.get("file_" + i);
            // An existing entry for this position is kept rather than replaced.
            if (file == null) {
                file = new File(tempPath);
                fileMap.put("file_" + i, file);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // super.show() runs first because on the first show it triggers onCreate, which sets
        // mListView before the list is bound here.
        initListView();
    }

    /**
     * Clears all per-session state so the next show() starts numbering rows from 0. It does not
     * cancel running downloads; cancelAllDowload() does that. Their later callbacks leave the rows
     * and the count alone.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        mSession++;
        mListAdapter = null;
        mListData.clear();
        mHttpHandlerList.clear();
        fileMap.clear();
        mCounter = 0;
    }

    private boolean complete() {
        // For example, with 3 rows, two successes and one cancel make mCounter 3, so this returns
        // true. A row that errors is never counted, so it keeps this false.
        return mCounter == mListData.size();
    }

    /**
     * Cancels every handle, then deletes the temp files that are incomplete. A row cancelled on its
     * own has no fileMap entry left, so every row's key is looked up.
     */
    public void cancelAllDowload() {
        int len = mHttpHandlerList.size();
        //循环取出缓存的下载链接
        for (int i = 0; i < len; i++) {
            Callback.Cancelable cancelable = mHttpHandlerList.get(i);
            if (cancelable != null) {
                cancelable.cancel();
            } else {
                Log.e(TAG, "Get null HttpHandler while canceling download!");
            }
        }
        // The temp-file pass walks the rows, not the handles, and looks up each row's key.
        len = mListData.size();
        for (int i=0; i<len; i++) {
            File tempFile = fileMap.get("file_" + i);
            if (tempFile != null) {
                if (!Util.isFileCompile(mContext, tempFile, datas.get(i).getSize())) {
                    fileMap.get("file_" + i).delete();
                    Log.d(TAG, "delete files : " + i);
                }
            }
        }
    }

    /**
     * Download callback for one row, identified by its position and the session that started it.
     * Its own Cancelable methods do nothing; real cancellation goes through the handle returned by
     * x.http().get.
     */
    private class ItemDownloadCallback implements Callback.CommonCallback<File>, Callback.ProgressCallback<File>, Callback.Cancelable {

        private int index = 0;
        /**
         * Captured when the callback is built in initListView(), so it names the session that
         * started this download.
         */
        private final int session = mSession;

        public ItemDownloadCallback(int index) {
            this.index = index;
        }

        @Override
        public void onStarted() {
            if (session != mSession) return;
            mListData.get(index).setState(DownloadListItem.DOWNLOAD_STATE_PREPARE);
            mListAdapter.notifyItemChanged(index);
        }

        @Override
        public void onWaiting() {

        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            if (session != mSession) return;
            mListData.get(index).setState(DownloadListItem.DOWNLOAD_STATE_DOWNLOADING);
            // For example, 512 of 2048 bytes gives 512*100/2048 = 25. Multiplying before dividing
            // keeps small fractions from truncating to 0.
            mListData.get(index).setProgress((int) (current * 100 / total));
            mListAdapter.notifyItemChanged(index);

        }

        @Override
        public void onSuccess(File result) {
              // A download from an earlier session is still passed to the media scanner, but it
              // changes no row and no count.
              if (session != mSession) {
                  Util.scannerDcimFile(result, mContext);
                  return;
              }
              // A result of exactly 128 bytes marks the row as failed, and the file named after
              // the item is deleted through Util.newFile.
              if (result != null && result.length() == 128) {
                Log.e(TAG, "onSuccess:128 128异常");
                mListData.get(index).setState(DownloadListItem.DOWNLOAD_STATE_FAILURE);
                mListAdapter.notifyItemChanged(index);
                File file = Util.newFile(mListData.get(index).getMediaFile().getName());
                if (file.exists()) {
                    file.delete();
                }
            } else {
                  mListData.get(index).setState(DownloadListItem.DOWNLOAD_STATE_COMPLETED);
                  mListData.get(index).setProgress(100);
                  mListAdapter.notifyItemChanged(index);
              }
            // Counted on both branches, so a 128-byte failure still moves the dialog toward
            // completion.
            mCounter++;
            Util.scannerDcimFile(result, mContext);
              if (complete()) {
                  // Uses the static application context from MyApp rather than the dialog's
                  // context.
                  toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.toast_download_success));
                  EventBus.getDefault().post("finish");
              }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
              Log.e(TAG, "onError:" + ex.toString());
              // The exception text chooses the toast: a no-space message gets its own string, and
              // every other error gets the generic download error.
              if (ex.toString().contains("No space left on device")) {
                  toastComon.ToastShow(getContext(), Toast.LENGTH_SHORT, getContext().getString(R.string.not_enough_space));
              } else {
                  toastComon.ToastShow(getContext(), Toast.LENGTH_SHORT, getContext().getString(R.string.muti_dowload_excepyion));

              }

            // Any single error posts "finish" straight away while its dialog is still open, whatever
            // the state of the other rows.
            if (session == mSession) EventBus.getDefault().post("finish");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            if (session != mSession) return;
            // The row is counted as done, so cancelling the last outstanding row can trigger the
            // "finish" post.
            mListData.get(index).setState(DownloadListItem.DOWNLOAD_STATE_CANCELLED);
            mListAdapter.notifyItemChanged(index);
            mCounter++;
            if (complete()) {
                EventBus.getDefault().post("finish");
            }
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void cancel() {

        }

        @Override
        public boolean isCancelled() {
            return false;
        }
    }

}
