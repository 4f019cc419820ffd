/*
 * Backs a list of remote camera files with one row per ListItem, showing name, time, size, lock
 * icon, optional date header, video metadata, a thumbnail and either a selection checkbox or a
 * download button. getView binds each row. Rows bound while scrolling is idle queue their
 * position, and a single background worker takes positions from a blocking deque, fetches each
 * thumbnail, saves it and posts a Handler message that rebinds the list. A download button starts
 * a DownloadFileFromURL task that appends to the local file behind a shared progress dialog. The
 * dialog, cancleFile, downloadFileFromURL and dowFail hold that download's state, so only one
 * download at a time is tracked, while MyApp.isDowloading and MyApp.showC are global flags read
 * during binding.
 */
package com.tortetec.album;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetec.CommonDialog;
import com.tortetec.Lenovo.R;
import com.tortetec.MyApp;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

public class AlbumListAdapter extends BaseAdapter {
    /**
     * Per-position maps whose "String" entry holds comma-separated video metadata, parsed in
     * getView; indexed by the same position as listData.
     */
    private List<HashMap<String, String>> list;
    private OnCheckedDataListener mOnCheckedDataListener;
    private boolean isItemEnable = true;
    /**
     * Local file of the current download; it is deleted on cancel or failure and handed to the
     * media scanner on success.
     */
    private File cancleFile;
    private Long fileSize;
    /**
     * Progress dialog of the current download, replaced on each button press and driven by the
     * running task's callbacks.
     */
    public CommonDialog dialog;
    private boolean showCh = false;
    /**
     * Date header text per position built by paixu; a null entry hides the header for that row.
     */
    private List<String> strs;
    /**
     * Overwritten by every getView call, so it reflects only the row bound most recently.
     */
    private boolean isLock = false;
    /**
     * Set by doInBackground when it catches an exception; onPostExecute shows the success toast
     * only while it is false.
     */
    private boolean dowFail = false;


    /**
     * Builds strs from the part of each item's time before the first space, replacing repeats with
     * null so a header shows only on the first row of each group. Example: times "d1 t1", "d1 t2",
     * "d2 t3" give strs ["d1", null, "d2"]. An empty input leaves strs empty, and a time with no
     * non-space character adds no entry.
     */
    public void paixu(ArrayList<ListItem> list1) {
        List<String> str = new ArrayList<String>();
        strs = new ArrayList<String>();
        if (list1.size() != 0) {
            for (int i = 0; i < list1.size(); i++) {
                String times = list1.get(i).getTime();
                Pattern patternss = Pattern.compile("[^ ]+");
                Matcher matchers = patternss.matcher(times);
                if (matchers.find()) {
                    str.add(matchers.group(0));
                }
            }
            for (String sss : str) {
                // Only non-null values are ever stored, so the check compares against earlier
                // first occurrences.
                if (strs.contains(sss)) {
                    sss = null;
                }
                strs.add(sss);
                Log.e("排序", "str:" + sss);
            }
        }
    }

    /**
     * Applies one flag to every row, so disableItem turns off clicks for the whole list.
     */
    public boolean isEnabled(int position) {
        return isItemEnable;
    }

    public boolean isHasLock() {
        return isLock;
    }

    /**
     * getView reads the global MyApp.showC, not showCh, to choose between checkbox and download
     * buttons; showCh only appears in log output.
     */
    public void showCheck() {
        showCh = true;
        MyApp.showC = true;
    }

    public void noShowCheck() {
        showCh = false;
        MyApp.showC = false;
    }

    /**
     * Rebinding is what pushes the new flag into the download buttons' enabled state.
     */
    public void disableItem() {
        isItemEnable = false;
        notifyDataSetChanged();
    }

    /**
     * Only the map is cleared; mCheckedData keeps its items, and getView treats a missing entry as
     * unchecked.
     */
    public void clearCheckedMap() {
        checkMap.clear();
    }

    public void enableItem() {
        isItemEnable = true;
        notifyDataSetChanged();
    }

    private void startSyncLoading() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
            }
        };
        thread.start();

    }

    private final String TAG = "AlbumListAdapter";
    private ArrayList<ListItem> listData;
    private Context context;
    private DownloadFileFromURL downloadFileFromURL;
    private ToastComon toastComon = ToastComon.createToastConfig();
    /**
     * Thumbnails are queued in getView and taken by the worker only while this equals
     * SCROLL_STATE_IDLE.
     */
    private int mScrollingState = SCROLL_STATE_IDLE;
    /**
     * Loop condition of the worker started by startLoading; release sets it false.
     */
    private boolean bRunning = true;
    /**
     * True while downloadBitmap is reading and saving a thumbnail; the worker does not take a new
     * entry while it is set.
     */
    private AtomicBoolean mIsStartLoading = new AtomicBoolean(false);
    /**
     * A single thread, so thumbnails are fetched one at a time in queue order.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private Map<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();

    /**
     * The checked items in tap order, handed to the listener after each user change.
     */
    private List<ListItem> mCheckedData = new ArrayList<ListItem>();

    /**
     * Field initialisers, including the deque declared further down, run before this body, so the
     * worker started here has a queue to take from.
     */
    public AlbumListAdapter(Context context, ArrayList<ListItem> listData, List<HashMap<String, String>> list) {
        this.listData = listData;
        this.context = context;
        this.list = list;
        Util.checkLocalFolder();
        // Seeds every position as unchecked so getView reads false instead of null for the initial
        // rows.
        for (int i = 0; i < listData.size(); i++) {
            checkMap.put(i, false);
        }
        startLoading();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void removeItem(int position) {
        if (!listData.isEmpty()) {
            listData.remove(position);
            notifyDataSetChanged();
        }
    }

    public void removeAll() {
        if (!listData.isEmpty()) {
            listData.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Reuses the row's ViewHolder when a recycled view is passed in, then rebinds every widget,
     * because a recycled row still shows the previous item's state.
     */
    public View getView(final int position, View view, final ViewGroup parent) {
        View row = null;
        ViewHolder holder = null;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(R.layout.list_row_layout, null);
            holder = new AlbumListAdapter.ViewHolder();
            holder.headlineView = (TextView) row.findViewById(androidx.media.R.id.title);
            holder.tv_size = (TextView) row.findViewById(R.id.size);
            holder.time = (TextView) row.findViewById(R.id.tii);
            holder.movie_time = (TextView) row.findViewById(R.id.movie_time);
            holder.type_time = (TextView) row.findViewById(R.id.type_time);
            holder.imageView = (ImageView) row.findViewById(R.id.thumbImage);
            holder.reslution = (TextView) row.findViewById(R.id.reslution);
            holder.dowMovie = (ImageView) row.findViewById(R.id.dow_movie);
            holder.dowPhoto = (ImageView) row.findViewById(R.id.dow_photo);
            holder.showChoose = (CheckBox) row.findViewById(R.id.show_choose);
            holder.ivLock = (ImageView) row.findViewById(R.id.iv_lock);
            row.setTag(holder);
        } else {
            row = view;
            holder = (AlbumListAdapter.ViewHolder) view.getTag();
        }
        // With no data, the freshly inflated or recycled row is returned without binding.
        if (listData.isEmpty()) return row;
        final ListItem item = listData.get(position);
        // The header is applied only when paixu produced an entry for this position; otherwise the
        // row keeps whatever header visibility it had before.
        if (strs != null) {
            if (strs.size() != 0) {
                if (position < strs.size()) {
                    if (strs.get(position) == null) {
                        holder.type_time.setVisibility(View.GONE);
                    } else {
                        holder.type_time.setVisibility(View.VISIBLE);
                        holder.type_time.setText(strs.get(position));
                    }
                }
            }
        }
        holder.headlineView.setText(item.getName());
        holder.time.setText(item.getTime());
        // An attribute value of exactly "33" shows the lock icon.
        if ("33".equals(item.getAttr())) {
            holder.ivLock.setVisibility(View.VISIBLE);
            isLock = true;
        } else {
            holder.ivLock.setVisibility(View.GONE);
            isLock = false;
        }
        // getSize must be a decimal byte count, since Long.valueOf runs outside the try block
        // below.
        final String size = Formatter.formatFileSize(MyApp.getApp(), Long.valueOf(item.getSize()));
        if (!TextUtils.isEmpty(size)) {
            holder.tv_size.setText(size);
        }
        if (item.getIsChoose()) {
            holder.showChoose.setChecked(true);
        } else {
            holder.showChoose.setChecked(false);
        }

        // This overrides the value set just above from getIsChoose, so checkMap decides the
        // checkbox state.
        holder.showChoose.setChecked(checkMap.get(position) == null ? false : checkMap.get(position));
        holder.showChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Binding calls setChecked on a row whose listener may still be set from its
                // earlier position, and further down it unchecks hidden boxes; ignoring changes
                // not made by a press keeps those calls out of checkMap and mCheckedData.
                if (!compoundButton.isPressed()) {
                    return;
                }
                checkMap.put(position, isChecked);
                if (isChecked) {
                    mCheckedData.add(listData.get(position));
                } else {
                    mCheckedData.remove(listData.get(position));
                }
                // setOnCheckedDataListener must have been called before the user taps a checkbox.
                mOnCheckedDataListener.checkedData(mCheckedData);
            }
        });
        // Outside selection mode the box is hidden and unchecked, and a name containing the word
        // "JPG" gets the photo button while any other name gets the movie button.
        if (!MyApp.showC) {
            holder.showChoose.setVisibility(View.GONE);
            holder.showChoose.setChecked(false);

            Log.e("状态showCh2", "" + showCh);
            if (Util.isContainExactWord(item.getName(), "JPG")) {
                holder.dowMovie.setVisibility(View.GONE);
                holder.dowPhoto.setVisibility(View.VISIBLE);
            } else {
                holder.dowMovie.setVisibility(View.VISIBLE);
                holder.dowPhoto.setVisibility(View.GONE);
            }
        } else {
            Log.e("状态showCh1", "" + showCh);
            holder.dowMovie.setVisibility(View.GONE);
            holder.dowPhoto.setVisibility(View.GONE);
            holder.showChoose.setVisibility(View.VISIBLE);
        }
        if (isItemEnable) {
            holder.dowMovie.setEnabled(true);
            holder.dowPhoto.setEnabled(true);
        } else {
            holder.dowMovie.setEnabled(false);
            holder.dowPhoto.setEnabled(false);
        }
        //下载视频
        holder.dowMovie.setTag(position);
        // The click reads the position from the view's tag, which is set to the bound position
        // just before the listener is attached.
        holder.dowMovie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A formatted size of zero bytes marks the file as unusable, and no download
                // starts.
                if ("0 M".equals(size) || "0 B".equals(size)) {
                    toastComon.ToastShow(context, Toast.LENGTH_SHORT, context.getString(R.string.bad_file));
                } else {
                    final int pos = (Integer) v.getTag();
                    //判断所需空间
                    Log.e(TAG, "剩余空间:" + Formatter.formatFileSize(context, Util.getAvailableInternalMemorySize()));
                    Log.e(TAG, "下载所需空间:" + Formatter.formatFileSize(context, Long.valueOf(listData.get(pos).getSize())));
                    // Downloads only when the reported size is strictly smaller than the free
                    // internal storage.
                    if (Long.valueOf(listData.get(pos).getSize()) >= Util.getAvailableInternalMemorySize()) {
                        toastComon.ToastShow(context, Toast.LENGTH_SHORT, context.getString(R.string.not_enough_space));
                    } else {
                        fileSize = Long.parseLong(listData.get(position).getSize());

                        // Files above Integer.MAX_VALUE bytes (2147483647, about 2 GB) are
                        // refused, because the progress calculation divides by
                        // URLConnection.getContentLength, which is an int.
                        if (fileSize > Integer.MAX_VALUE) {
                            toastComon.ToastShow(context, Toast.LENGTH_SHORT, context.getString(R.string.large_file));
                            return;
                        }
                        //记录取消下载的文件
                        MyApp.isDowloading = true;
                        dowFail = false;
                        // The movie directory is used here, and doInBackground writes to that same
                        // directory for names without the word "JPG".
                        cancleFile = localFile(Util.local_movie_path, listData.get(pos).getName());
                        dialog = new CommonDialog(context);
                        dialog.setMessage(listData.get(pos).getName());
                        dialog.setTitle(R.string.dowload_title);
                        dialog.setCancelable(false);
                        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        dialog.setMax(100);
                        // Cancelling interrupts the task, drops its reference and deletes the
                        // partial file, so a later download starts from an empty file.
                        dialog.setOnClickCancel(new CommonDialog.MyOnClickListener() {
                            @Override
                            public void MyOnclick() {
                                MyApp.isDowloading = false;
                                downloadFileFromURL.cancel(true);
                                downloadFileFromURL = null;
                                cancleFile.delete();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        //开始下载
                        downloadFileFromURL = new DownloadFileFromURL();
                        // The URL and name become f_url[0] and f_url[1] in doInBackground.
                        downloadFileFromURL.execute(listData.get(pos).getUrl(), listData.get(pos).getName());
                    }
                }
            }
        });
        //下载相片
        holder.dowPhoto.setTag(position);
        // Does the same as the movie button except for the 2 GB limit, and records cancleFile in
        // the photo directory.
        holder.dowPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0 M".equals(size) || "0 B".equals(size)) {
                    toastComon.ToastShow(context, Toast.LENGTH_SHORT, context.getString(R.string.bad_file));
                } else {
                    final int pos = (Integer) v.getTag();
                    //判断所需空间
                    Log.e(TAG, "剩余空间:" + Formatter.formatFileSize(context, Util.getAvailableInternalMemorySize()));
                    Log.e(TAG, "下载所需空间:" + Formatter.formatFileSize(context, Long.valueOf(listData.get(pos).getSize())));
                    if (Long.valueOf(listData.get(pos).getSize()) >= Util.getAvailableInternalMemorySize()) {
                        toastComon.ToastShow(context, Toast.LENGTH_SHORT, context.getString(R.string.not_enough_space));
                    } else {
                        //记录取消下载的文件
                        MyApp.isDowloading = true;
                        dowFail = false;
                        cancleFile = localFile(Util.local_photo_path, listData.get(pos).getName());
                        dialog = new CommonDialog(context);
                        dialog.setMessage(listData.get(pos).getName());
                        dialog.setTitle(R.string.dowload_title);
                        dialog.setCancelable(false);
                        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        dialog.setMax(100);
                        dialog.setOnClickCancel(new CommonDialog.MyOnClickListener() {
                            @Override
                            public void MyOnclick() {
                                MyApp.isDowloading = false;
                                downloadFileFromURL.cancel(true);
                                downloadFileFromURL = null;
                                cancleFile.delete();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        //开始下载
                        downloadFileFromURL = new DownloadFileFromURL();
                        downloadFileFromURL.execute(listData.get(pos).getUrl(), listData.get(pos).getName());
                    }
                }
            }
        });
        //查询是否已下载完成，或是正在下载
        if (!MyApp.isDowloading) {
            File file = Util.newFile(item.getName());
            Log.e("DownloadAdapter2", TAG + file.getPath());
            // 判断文件是否存在
            if (file.exists()) {//判断是否已下载完成
                if (Util.isFileCompile(MyApp.getApp(), file, item.getSize())) {
                    holder.dowMovie.setVisibility(View.GONE);
                    holder.dowPhoto.setVisibility(View.GONE);
                } else {
                    holder.dowMovie.setVisibility(View.VISIBLE);
                    holder.dowPhoto.setVisibility(View.VISIBLE);
                    file.delete();
                }
            }
        }
        // A saved thumbnail is decoded from disk. Otherwise the placeholder is shown, and the
        // position is queued only if the row is bound while scrolling is idle. The same position
        // can be queued many times, and the worker skips it once isImageDownload is true.
        if (item.isImageDownload()) {
            File localfile = localFile(Util.local_thumbnail_path, item.getName());
            Bitmap bitmap = BitmapFactory.decodeFile(localfile.getAbsolutePath());
            holder.imageView.setImageBitmap(bitmap);
        } else if (mScrollingState == SCROLL_STATE_IDLE) {
            holder.imageView.setImageResource(R.drawable.placeholder);
            add(position);
        } else {
            holder.imageView.setImageResource(R.drawable.placeholder);
        }
        // Any failure while parsing the metadata, such as a missing "String" entry, too few
        // fields, a short list or a non-numeric length, is caught, and the row keeps the values it
        // already had.
        try {
            if (!(list.size() == 0)) {
                String str = list.get(position).get("String");
                // Metadata containing "FrameRate" has four fields (width, height, frame rate,
                // length); otherwise it has three (width, height, length).
                if (str.contains("FrameRate")) {
                    String[] sst = str.split(",");
                    String VideoWidth = sst[0];
                    String VideoHeigth = sst[1];
                    String VideoFrameRate = sst[2];
                    String VideoLength = sst[3];
                    if (item.getUrl().endsWith(".jpg") || item.getUrl().endsWith(".JPG")) {
                        holder.reslution.setVisibility(View.GONE);
                        holder.movie_time.setVisibility(View.GONE);
                    } else {
                        holder.reslution.setVisibility(View.VISIBLE);
                        holder.movie_time.setVisibility(View.VISIBLE);
                        // Each field keeps only its digits. Example: "w1920", "h1080", "f30",
                        // "l125" display "1920x1080 p30" and "02:05".
                        Pattern pattern = Pattern.compile("[^0-9]");
                        Matcher matcher = pattern.matcher(VideoWidth);
                        Matcher matcher1 = pattern.matcher(VideoHeigth);
                        Matcher matcher2 = pattern.matcher(VideoFrameRate);
                        Matcher matcher3 = pattern.matcher(VideoLength);
                        holder.reslution.setText(matcher.replaceAll("").trim() + "x" + matcher1.replaceAll("").trim() + " p" + matcher2.replaceAll("").trim());
                        int time = Integer.parseInt(matcher3.replaceAll("").trim());
                        // Minutes are not wrapped into hours, so a length of 3725 seconds shows as
                        // "62:05".
                        String appendStr = String.format("%02d", time / 60) + ":" + String.format("%02d", time % 60);
                        holder.movie_time.setText(appendStr);
                    }
                } else {
                    String[] sst = str.split(",");
                    String VideoWidth = sst[0];
                    String VideoHeigth = sst[1];
                    String VideoLength = sst[2];
                    if (item.getUrl().endsWith(".jpg") || item.getUrl().endsWith(".JPG")) {
                        holder.reslution.setVisibility(View.GONE);
                        holder.movie_time.setVisibility(View.GONE);
                    } else {
                        holder.reslution.setVisibility(View.VISIBLE);
                        holder.movie_time.setVisibility(View.VISIBLE);
                        Pattern pattern = Pattern.compile("[^0-9]");
                        Matcher matcher = pattern.matcher(VideoWidth);
                        Matcher matcher1 = pattern.matcher(VideoHeigth);
                        Matcher matcher2 = pattern.matcher(VideoLength);
                        holder.reslution.setText(matcher.replaceAll("").trim() + "x" + matcher1.replaceAll("").trim());
                        int time = Integer.parseInt(matcher2.replaceAll("").trim());
                        String appendStr = String.format("%02d", time / 60) + ":" + String.format("%02d", time % 60);
                        holder.movie_time.setText(appendStr);
                    }
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }


    public class ViewHolder {
        TextView headlineView;
        TextView time;
        ImageView imageView;
        TextView tv_size;
        TextView movie_time;
        TextView type_time;
        TextView reslution;
        CheckBox showChoose;
        ImageView dowPhoto, dowMovie;
        ImageView ivLock;
    }

    //请求缩略图接口，检查响应中是否包含 xml
    private boolean checkThumbnailGetAble(String url) {
        boolean flag = false;
        HttpGet getRequest = new HttpGet(url + "?custom=1&cmd=4001");
        HttpClient getClient = new DefaultHttpClient();
        try {
            String str = EntityUtils.toString(getClient.execute(getRequest)
                    .getEntity(), "UTF-8");
            if (str.contains("xml")) {
                return true;
            } else {
                return flag;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return flag;
        }
    }

    /**
     * Receives the adapter's own mCheckedData list on each user change.
     */
    public interface OnCheckedDataListener {
        void checkedData(List<ListItem> checkedList);
    }

    /**
     * Only the last path segment of name is used, and "." or ".." is not used as a segment.
     * Example: "x/y/clip.mp4" becomes dir/clip.mp4. String.valueOf turns a null name into the text
     * "null" rather than throwing.
     */
    private static File localFile(String dir, String name) {
        String baseName = new File(String.valueOf(name)).getName();
        if (".".equals(baseName) || "..".equals(baseName)) {
            baseName = "";
        }
        return new File(dir, baseName);
    }

    /**
     * Only the first listener is kept; later calls are ignored.
     */
    public void setOnCheckedDataListener(OnCheckedDataListener onCheckedDataListener) {
        if (null == this.mOnCheckedDataListener) {
            this.mOnCheckedDataListener = onCheckedDataListener;
        }

    }

    //远程下载
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private String fileName;

        /**
         * Before starting background thread
         * Reset the progress of the dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setProgress(0);
        }

        /**
         * Picks the directory the same way doInBackground does, and uses the fileName that
         * doInBackground stores.
         */
        public void deleteFile() {
            if (Util.isContainExactWord(fileName, "JPG")) {
                File file = localFile(Util.local_photo_path, fileName);
                if (file.exists()) {
                    file.delete();
                }
            } else {
                File file = localFile(Util.local_movie_path, fileName);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            Util.checkLocalFolder();
            OutputStream output = null;
            InputStream input = null;

            try {
                fileName = f_url[1];
                URL url = new URL(f_url[0]);

                URLConnection connection = url.openConnection();
                File fileThatExists;
                if (Util.isContainExactWord(fileName, "JPG")) {
                    fileThatExists = localFile(Util.local_photo_path, fileName);
                } else {
                    fileThatExists = localFile(Util.local_movie_path, fileName);
                }
                output = new FileOutputStream(fileThatExists, true);

                // The request property must be set before connect, because after connecting
                // URLConnection no longer accepts it.
                connection.setRequestProperty("Range", "bytes=" + fileThatExists.length() + "-");
                connection.connect();
                int lenghtOfFile = connection.getContentLength();
                Log.e("URLConnection", "fileThatExists: " + fileThatExists.length() + " ,  lenghtOfFile: " + lenghtOfFile);

                // download the file
                input = new BufferedInputStream(connection.getInputStream());

                byte data[] = new byte[1024];
                int PRrogress = 0;
                // Example for a new file: with a content length of 2048, the first 1024-byte read
                // publishes 50 and the second publishes 100.
                long total = 0 + fileThatExists.length();
                while ((count = input.read(data)) != -1) {
                    // A cancel from the dialog ends the loop here, and the streams are still
                    // flushed and closed below.
                    if (isCancelled()) {
                        break;
                    }
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                    // This percentage, with the local length added to the divisor, is used only
                    // for logging, and once per new whole value. Example: 1000 local bytes,
                    // content length 1000 and total 1500 give 75.
                    if (PRrogress < ((int) ((total * 100) / (lenghtOfFile + fileThatExists.length())))) {
                        PRrogress = ((int) ((total * 100) / (lenghtOfFile + fileThatExists.length())));
                        Log.e("progress", PRrogress + "");
                    }
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e(TAG, "doInBackground异常" + e.getMessage());
                // dowFail stops onPostExecute from reporting success, and as the cancelled task never
                // reaches it, the download flag is cleared here. The streams are closed, the partial
                // file is deleted and the dialog closed from this background thread.
                Util.close(output);
                Util.close(input);
                dowFail = true;
                MyApp.isDowloading = false;
                downloadFileFromURL.cancel(true);
                downloadFileFromURL = null;
                cancleFile.delete();
                dialog.dismiss();
                if (e.toString().contains("No space left on device")) {
                    toastComon.ToastShow(context, Toast.LENGTH_SHORT, context.getString(R.string.not_enough_space));
                } else
                    toastComon.ToastShow(context, Toast.LENGTH_SHORT, context.getString(R.string.muti_dowload_excepyion));
            }

            // The result is unused; onPostExecute decides success from dowFail.
            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            dialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         * Dismiss the progress dialog **/
        @Override
        protected void onPostExecute(String file_url) {

            // After a cancel, AsyncTask skips this method, so it runs only when the loop ends
            // normally or after the catch block. Rebinding then lets getView hide the buttons for
            // the completed file.
            if (!dowFail) {
                toastComon.ToastShow(context, Toast.LENGTH_SHORT, context.getString(R.string.toast_download_success));
                dialog.dismiss();
                MyApp.isDowloading = false;
                //刷新图库
                Util.scannerDcimFile(cancleFile, MyApp.getApp());
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Fetches the thumbnail with the cmd=4001 query, decodes it and saves it as JPEG at quality
     * 100 under the thumbnail path. It returns the bitmap, or null on any exception. If decoding
     * yields null, compress throws, the saved file is deleted and null is returned, so the worker
     * leaves the item unmarked.
     */
    private Bitmap downloadBitmap(String url, String fileName) {
        File nf = localFile(Util.local_thumbnail_path, fileName);
        try {
            HttpGet getRequest = new HttpGet(url + "?custom=1&cmd=4001");
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(getRequest);

            InputStream is = response.getEntity().getContent();
            OutputStream os = new FileOutputStream(nf);

            if (is != null) {
                mIsStartLoading.set(true);
                Bitmap b = BitmapFactory.decodeStream(is);
                try {
                    b.compress(Bitmap.CompressFormat.JPEG, 100, os);
                } catch (Exception e) {
                    nf.delete();
                }
                os.flush();
                os.close();
                is.close();
                mIsStartLoading.set(false);
                return b;
            }
        } catch (ClientProtocolException e) {
            mIsStartLoading.set(false);
            e.printStackTrace();
        } catch (IOException e) {
            mIsStartLoading.set(false);
            e.printStackTrace();
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * The stored value is compared with SCROLL_STATE_IDLE by getView and by the worker.
     */
    public void setScrollingState(int scrollingState) {
        mScrollingState = scrollingState;
    }

    /**
     * Created without a Looper argument, so it handles messages on the thread that built the
     * adapter; the worker posts here so notifyDataSetChanged is not called from the background
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
        }
    };

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Drops the queued thumbnail requests only; the worker keeps running and a thumbnail already
     * being fetched finishes.
     */
    public void stopLoading() {
        if (null != linkedBlockingDeque) {
            linkedBlockingDeque.clear();
        }
    }

    /**
     * After release, add ignores new items. The worker is interrupted, so a take already blocked
     * on the old queue ends and the loop exits once bRunning is read as false.
     */
    public void release() {
        bRunning = false;
        executorService.shutdownNow();
        if (null != linkedBlockingDeque) {
            linkedBlockingDeque.clear();
            linkedBlockingDeque = null;
        }
    }

    /**
     * Each pass takes only while scrolling is idle and no thumbnail is loading. take blocks until
     * an entry arrives: an Integer is a position whose thumbnail is fetched, and a Runnable is run
     * on this thread. With a single-thread executor, a second call waits until this loop ends.
     */
    public void startLoading() {
        Log.d(TAG, "startLoading: ");
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                while (bRunning) {
                    try {
                        Log.d(TAG, "run: start take");
                        if (mScrollingState == SCROLL_STATE_IDLE && !mIsStartLoading.get()) {
                            Object object = linkedBlockingDeque.take();
                            if (object instanceof Integer) {
                                int position = (int) object;
                                // The list may have shrunk since the position was queued, so stale
                                // positions are skipped.
                                if (position >= listData.size()) {
                                    continue;
                                }
                                ListItem listItem = listData.get(position);
                                if (listItem != null && !listItem.isImageDownload()) {
                                    String title = listItem.getName();
                                    String url = listItem.getUrl();
                                    Log.d(TAG, "run: start download bitmap");
                                    Bitmap bitmap = downloadBitmap(url, title);
                                    if (bitmap != null) {
                                        listItem.setImageDownload(true);
                                        mHandler.obtainMessage(1).sendToTarget();
                                        // getView decodes the saved file rather than this bitmap,
                                        // so it can be recycled right after the item is marked.
                                        bitmap.recycle();
                                    }
                                }
                            } else if (object instanceof Runnable) {
                                ((Runnable) object).run();
                                Log.d(TAG, "run: start runnable");
                            }
                            mIsStartLoading.set(false);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public boolean isLoading() {
        return mIsStartLoading.get();
    }

    /**
     * Unbounded queue of Integer positions and Runnables, shared between add on the calling thread
     * and the worker; duplicates are allowed.
     */
    private LinkedBlockingDeque<Object> linkedBlockingDeque = new LinkedBlockingDeque<Object>();

    /**
     * Does nothing after release has set the queue to null.
     */
    public synchronized void add(Object item) {
        if (null != linkedBlockingDeque) {
            linkedBlockingDeque.add(item);
            Log.d(TAG, "add: " + item);
        }
    }
}
