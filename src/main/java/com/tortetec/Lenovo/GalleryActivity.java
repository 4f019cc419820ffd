/*
 * Shows one remote or locally saved photo or video item and lets the user download, share or
 * delete it. onCreate reads name, url, path, attr, size, position and type from the intent extras,
 * switches NVTKitModel to playback mode on a separate thread, wires the buttons in initClick and
 * draws the image in showImage. A confirmed download runs DownloadFileFromURL, which appends to a
 * local file, feeds percentages to the CommonDialog built in onCreateDialog and finally compares
 * formatted sizes. The dialog, cancleFile and downloadFileFromURL fields are shared by the click
 * handlers, the task and the dialog's cancel button.
 */
package com.tortetec.Lenovo;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.tortetec.CommonDialog;
import com.tortetec.CustomDialogHint;
import com.tortetec.MyApp;
import com.tortetec.NVTKitModel;
import com.tortetec.album.ImageDownloaderTask;
import com.tortetec.base.BaseActivity;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.widget.TouchImageView;
import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class GalleryActivity extends BaseActivity {

    String url;
    String path;
    String name;
    private TouchImageView imageView;
    private TextView photoNameTextView;
    private ImageView ivDelete;
    private ImageView ivShare;
    private ImageView back_photo;
    String type;
    int position;
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog to build the download progress
     * dialog.
     */
    public static final int progress_bar_type = 0; // 进度条类型
    // 提示框
    private ProgressDialog pDialog;
    private CommonDialog dialog;
    private ImageView ivDownload;
    /**
     * Raw attr extra; when it equals the string 33, remote deletion is refused before any request
     * is sent.
     */
    private String attr;
    /**
     * Arrives as a byte count in text; onCreate replaces it with its Formatter.formatFileSize
     * text, which both the zero-size check and onPostExecute compare as strings.
     */
    private String videoSize;
    private ToastComon toastComon;
    private boolean isLoading = false;

    /**
     * Time of the last accepted download tap, used to ignore taps that come within 4000 ms of it.
     */
    long lastTimeMillis2 = 0;
    private DownloadFileFromURL downloadFileFromURL;
    /**
     * Destination file of the current download, set when the user confirms; the cancel button, the
     * error path and onPostExecute each delete or measure this file.
     */
    private File cancleFile;
    /**
     * Raw byte count parsed from the size extra for the free-space check; it stays 0 when no size
     * extra was given.
     */
    private long fileSize;
    private static final String TAG = "GalleryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        toastComon = ToastComon.createToastConfig();
        photoNameTextView = findViewById(R.id.photo_name);
        ivDelete = findViewById(R.id.delete_photo);
        ivDownload = findViewById(R.id.download_photo);
        ivShare = findViewById(R.id.share_photo);
        back_photo = findViewById(R.id.back_photo);
        //进入预览模式
        try {
            // The mode switch runs on its own thread and is not awaited, so the image may load
            // before the switch finishes; the surrounding try only catches errors from creating or
            // starting the thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NVTKitModel.changeMode(NVTKitModel.MODE_PLAYBACK);
                }
            }).start();
        } catch (Exception e) {
        }

        // A launch without extras leaves bundle null, so the getString call on the next line
        // throws.
        Bundle bundle = getIntent().getExtras();
        name = bundle.getString("name");
        url = bundle.getString("url");
        path = bundle.getString("path");
        attr = bundle.getString("attr");
        videoSize = bundle.getString("size");
        if (videoSize != null) {
            // A size extra that is not a whole number makes parseLong throw here, ending onCreate.
            fileSize = Long.parseLong(videoSize);

        }
        if (!TextUtils.isEmpty(videoSize)) {
            // Example: a size extra of 2048 keeps fileSize at 2048, while videoSize becomes the
            // formatter's text for 2048 bytes; later checks compare that text, not the number.
            videoSize = Formatter.formatFileSize(MyApp.context, Long.valueOf(videoSize));
        }
        if (name != null) {
            photoNameTextView.setText(name);
        }
        Log.e("url-------", url);
        position = bundle.getInt("position");
        type = bundle.getString("type");
        // The view must be found before showImage, which calls resetZoom on it first.
        imageView = findViewById(R.id.imageView1);
        initClick();
        showImage();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only progress_bar_type builds a dialog; any other id returns null.
        switch (id) {
            case progress_bar_type: // 我们定义的进度条对话框
                // The new CommonDialog is stored in the dialog field, which the download task
                // updates; it is shown here directly, cannot be dismissed by back, and uses a
                // horizontal bar from 0 to 100.
                dialog = new CommonDialog(this);
                dialog.setMessage(name);
                dialog.setTitle(R.string.dowload_title);
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMax(100);
                dialog.setOnClickCancel(new CommonDialog.MyOnClickListener() {

                    @Override
                    public void MyOnclick() {
                        // Cancel stops the running task, deletes the partial file and closes the
                        // dialog; it relies on the confirm handler having set downloadFileFromURL
                        // and cancleFile before the task started.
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG,"onConfigurationChanged");
        // Zoom is reset after a configuration change so the image returns to its base scale in the
        // new layout.
        imageView.resetZoom();
    }

    private void initClick() {
        // Checks run in a fixed order: zero-size file, free space, tap throttle, then the
        // confirmation dialog; a tap rejected by the first two checks does not update
        // lastTimeMillis2.
        ivDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // videoSize holds formatted text here, so this matches only when the formatter
                // produced one of these two literals.
                if("0 M".equals(videoSize)||"0 B".equals(videoSize)){
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.bad_file));
                    return;
                }
                // Example for the space check below: fileSize 5000000 against 4000000 available
                // bytes shows not_enough_space and stops, and equal values are rejected too; with
                // no size extra, fileSize is 0 and the check passes whenever any space is free.
                Log.e(TAG,"剩余空间:"+Formatter.formatFileSize(MyApp.context, Long.valueOf(Util.getAvailableInternalMemorySize())));
                Log.e(TAG,"下载所需空间:"+Formatter.formatFileSize(MyApp.context, fileSize));
                //判断空间够不够
                if(fileSize>=Util.getAvailableInternalMemorySize()){
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.not_enough_space));
                    return;
                }

                long currentTimeMillis = System.currentTimeMillis();
                // Example: a tap 3000 ms after the last accepted one shows qucik_opera and
                // returns, while a tap 4500 ms later is accepted and becomes the new reference.
                if (currentTimeMillis - lastTimeMillis2 > 4000) {
                    lastTimeMillis2 = currentTimeMillis;
                } else {
                    toastComon.ToastShow(MyApp.getApp(), Toast.LENGTH_SHORT, R.string.qucik_opera);
                    return;
                }

                CustomDialogHint.Builder builder = new CustomDialogHint.Builder(GalleryActivity.this);
                builder.setMessage(R.string.dowload_message);
                builder.setTitle(R.string.dowload_title);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // the same folder as the download writes to
                        String folder = Util.isContainExactWord(name, "JPG") ? Util.local_photo_path : Util.local_movie_path;
                        // Both File objects name the same path in the photo or movie folder chosen
                        // by the JPG check; cancleFile is set even when the file exists and no
                        // download starts.
                        File f = new File(folder + "/" + name);
                        cancleFile = new File(folder + "/" + name);
                        // An existing local file with this name stops the download with
                        // toast_file_exit.
                        if (f.exists()) {
                            Toast.makeText(getApplicationContext(), R.string.toast_file_exit, Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // A new task is created for each confirmed download because an
                            // AsyncTask instance can execute only once; url and name arrive in
                            // doInBackground as f_url[0] and f_url[1].
                            downloadFileFromURL = new DownloadFileFromURL();
                            downloadFileFromURL.execute(url, name);
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });
        back_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        ivShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Util.isContainExactWord(name, "JPG")) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM,
                            Uri.parse("file://" + Util.local_photo_path + "/" + name));
                    startActivity(Intent.createChooser(intent, getString(R.string.local_share_photo)));
                } else {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_STREAM,
                            Uri.parse("file://" + Util.local_movie_path + "/" + name));
                    startActivity(Intent.createChooser(intent, getString(R.string.local_share_video)));
                }

            }
        });
        ivDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CustomDialogHint.Builder builder = new CustomDialogHint.Builder(GalleryActivity.this);
                builder.setMessage(R.string.delete_message);
                builder.setTitle(R.string.delete_title);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // This path always points into the photo folder and is used only for items
                        // of type local; other items are deleted on the device instead.
                        File file = new File(Util.local_photo_path + "/" + name);
                        // Local deletion removes the file, rescans it and posts localDelete;
                        // subscribers tell the outcomes apart by these event strings.
                        if ("local".equals(type)) {
                            file.delete();
                            Util.scannerDcimFile(file, GalleryActivity.this);
                            EventBus.getDefault().post("localDelete");
                            finish();
                        } else {
                            // Remote items whose attr is the string 33 get the file_attr toast and
                            // nothing is deleted.
                            if ("33".equals(attr)) {
                                Toast.makeText(GalleryActivity.this, getString(R.string.file_attr), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    String delPath = null;
                                    try {
                                        // The device path is URL-encoded with ISO-8859-1 before
                                        // the request; if encoding throws, delPath stays null and
                                        // is still passed on.
                                        delPath = URLEncoder.encode(path, "ISO-8859-1");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    // A non-null reply counts as success, posting delete and
                                    // closing the screen; a null reply shows add_delete_error
                                    // through showToast from this worker thread.
                                    if (NVTKitModel.delFileFromUrl(delPath) != null) {
                                        EventBus.getDefault().post("delete");
                                        finish();
                                    } else {
                                        showToast(GalleryActivity.this, R.string.add_delete_error);
                                    }

                                }
                            }).start();
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });
    }

    private void showImage() {
        // A local photo copy is drawn from disk with download hidden and share shown; otherwise a
        // thumbnail or a fetched image is drawn and share is hidden.
        imageView.resetZoom();
        File isExitFile = new File(Util.local_photo_path + "/" + name);
        if (isExitFile.exists()) {
            Log.e("path------", "文件已存在" + position);
            ivDownload.setVisibility(View.GONE);
            ivShare.setVisibility(View.VISIBLE);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // 设置为ture只获取图像的大小信息
            opts.inJustDecodeBounds = true;
            String imagePaths = isExitFile.getAbsolutePath();
            Bitmap[] bitmaps = new Bitmap[1];
            int dw = getWindowManager().getDefaultDisplay().getWidth();
            if (opts.outWidth > dw) {
                int be = opts.outWidth / dw;
            }
            opts.inJustDecodeBounds = false;
            // inSampleSize 3 decodes at reduced size; the decoder rounds sample sizes down to a
            // power of two, so this acts as 2, turning a 4000x3000 photo into 2000x1500.
            opts.inSampleSize = 3;

            // Decodes the local copy; a null result leaves the view with no bitmap.
            bitmaps[0] = BitmapFactory.decodeFile(imagePaths, opts);

            imageView.setImageBitmap(bitmaps[0]);
        } else {
            ivShare.setVisibility(View.GONE);
            ivDelete.setVisibility(View.VISIBLE);
            // A thumbnail that decodes is shown first; a failed decode falls back to the
            // placeholder background, and a missing thumbnail starts ImageDownloaderTask with url
            // and name.
            File file = new File(Util.local_thumbnail_path + "/" + name);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setBackgroundResource(R.drawable.placeholder);
                }
            } else {
                Log.e("path------", "文件不存在" + url + ",name:" + name);
                new ImageDownloaderTask(imageView).execute(url, name);
            }

            // In every non-local case the image loader also requests url into the same view,
            // whichever thumbnail branch ran above.
            MyApp.imageLoader.displayImage(url, imageView, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }
            });
        }

        // Each call fades the view in from transparent to opaque over 2000 ms.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f);
        animator.setDuration(2000);
        animator.start();

    }

    protected void onDestroy() {
        super.onDestroy();
    }

    private ProgressDialog pausedialog;

    private void setLoading2(final boolean isOpen) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOpen) {// open
                    if (!isLoading) {
                        pausedialog = ProgressDialog.show(GalleryActivity.this, "Processing", "Please wait...", true);
                        isLoading = true;
                    }
                } else {
                    isLoading = false;
                    if (pausedialog != null) {
                        pausedialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Background Async Task to download file
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Set from f_url[1] at the start of doInBackground.
         */
        private String fileName;

        /**
         * Before starting background thread Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; showDialog builds the dialog through
            // onCreateDialog the first time for this id and reuses the managed one later, so
            // progress calls go to the dialog field.
            showDialog(progress_bar_type);
            dialog.setProgress(0);
        }

        public void deleteFile() {

            if (Util.isContainExactWord(fileName, "JPG")) {
                File f = new File(Util.local_photo_path + "/" + fileName);
                if (f.exists()) {
                    f.delete();
                }
            } else {
                File f = new File(Util.local_movie_path + "/" + fileName);
                if (f.exists()) {
                    f.delete();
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
                // f_url[0] is the remote URL and f_url[1] the file name, matching the execute call
                // in the confirm handler.
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();

                String outPath = "";
                if (Util.isContainExactWord(fileName, "JPG")) {
                    outPath = Util.local_photo_path + "/";
                } else {
                    outPath = Util.local_movie_path + "/";
                }
                outPath = outPath + fileName;
                // The output folder follows the same JPG check as the confirm handler, so
                // localFile and cancleFile name the same file.
                File localFile = new File(outPath);
                // 输出流
                output = new FileOutputStream(outPath, true);
                // getting file length
                long lenghtOfFile = localFile.length();
                // The file is opened for appending and its current length becomes the Range start,
                // so leftover bytes are kept: with 3000 bytes on disk the request asks for
                // bytes=3000- and new data is written after them.
                conection.setRequestProperty("Range", "bytes=" + lenghtOfFile + "-");
                conection.connect();
                // this will be useful so that you can show a typical 0-100%
                // progress bar
                int lenghtOfFileWeb = conection.getContentLength();
                // 下载文件
                input = new BufferedInputStream(conection.getInputStream());

                byte data[] = new byte[1024];
                long total = 0;
                // total starts at the bytes already on disk and grows by each chunk read.
                total = total + lenghtOfFile;
                int oldp = 0;
                // 输出到文件
                while ((count = input.read(data)) != -1) {
                    // The published percent divides total by the returned content length; for a
                    // fresh 2048-byte file, 512 bytes read gives 25, which onProgressUpdate parses
                    // back to an int for the bar.
                    total += count;
                    // publishing the progress....calculating progress through the total
                    publishProgress("" + (int) ((total * 100) / lenghtOfFileWeb));
                    output.write(data, 0, count);
                    if (oldp < (int) ((total * 100) / (lenghtOfFileWeb + localFile.length()))) {
                        oldp = (int) ((total * 100) / (lenghtOfFileWeb + localFile.length()));
                        Log.e("progress", "" + oldp);
                    }

                }
                // 关闭
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Any failure runs on the worker thread: it dismisses the dialog, deletes the
                // destination file and cancels the task, so onPostExecute does not run for this
                // attempt.
                Log.e("GalleryActivity", "Error: " + e.getMessage());
                dialog.dismiss();
                cancleFile.delete();
                // The toast is chosen by searching the exception text for the no-space or
                // interrupted messages, with a generic download error for everything else.
                downloadFileFromURL.cancel(true);
                if (e.toString().contains("No space left on device")) {
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.not_enough_space));
                } else if (e.toString().contains("thread interrupted")) {
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.dowload_interrupted));
                } else {
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.muti_dowload_excepyion));
                }
            } finally {
                // The finally block closes both streams through Util.close, on success as well as
                // after a failure.
                Util.close(output);
                Util.close(input);
            }

            // The result is always null; onPostExecute works from cancleFile instead.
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
         * After completing background task check the downloaded file size
         */
        @Override
        protected void onPostExecute(String file_url) {

            // Completion is judged by formatted text: the local byte count from available() is
            // formatted like videoSize, and only equal strings count as success, so sizes that
            // round to the same text pass.
            try {
                FileInputStream fis = new FileInputStream(cancleFile);
                int bytes = fis.available();
                fis.close();
                String fileSize = Formatter.formatFileSize(MyApp.context, Long.valueOf(bytes));
                // Example: a 2048-byte size extra with 2048 bytes on disk formats identically, so
                // the file is scanned, success is posted and the screen closes; any mismatch
                // deletes the file and shows the download error.
                if (videoSize.equals(fileSize)) {
                    Util.scannerDcimFile(cancleFile, GalleryActivity.this);
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.toast_download_success));
                    EventBus.getDefault().post("success");
                    finish();
                }else {
                    cancleFile.delete();
                    downloadFileFromURL.cancel(true);
                    toastComon.ToastShow(MyApp.context, Toast.LENGTH_SHORT, MyApp.context.getString(R.string.muti_dowload_excepyion));
                    finish();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

}
