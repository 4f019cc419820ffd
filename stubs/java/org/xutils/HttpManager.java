package org.xutils;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for xUtils3's HttpManager (xUtils3 is not served by any registry here): get downloads
 * the url to the save path over HttpURLConnection, through "<save path>.tmp", which becomes the
 * file once it is whole. The callbacks come on the main thread.
 */
public class HttpManager {

    private static final Executor DEFAULT_EXECUTOR = Executors.newFixedThreadPool(3);
    private final Handler main = new Handler(Looper.getMainLooper());

    public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        Download<T> download = new Download<>(params, callback);
        if (callback instanceof Callback.ProgressCallback) {
            main.post(() -> ((Callback.ProgressCallback<T>) callback).onWaiting());
        }
        Executor executor = params.getExecutor() != null ? params.getExecutor() : DEFAULT_EXECUTOR;
        executor.execute(download);
        return download;
    }

    private class Download<T> implements Runnable, Callback.Cancelable {
        private final RequestParams params;
        private final Callback.CommonCallback<T> callback;
        private volatile boolean cancelled;
        private long lastReport;

        Download(RequestParams params, Callback.CommonCallback<T> callback) {
            this.params = params;
            this.callback = callback;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            if (cancelled) {
                finish(() -> callback.onCancelled(new Callback.CancelledException("cancelled before start")));
                return;
            }
            Callback.ProgressCallback<T> progress = callback instanceof Callback.ProgressCallback
                    ? (Callback.ProgressCallback<T>) callback : null;
            if (progress != null) {
                main.post(progress::onStarted);
            }
            File file = new File(params.getSaveFilePath());
            File temp = new File(file.getPath() + ".tmp");
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(params.getUri()).openConnection();
                if (connection.getResponseCode() >= 300) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + params.getUri());
                }
                long total = connection.getContentLengthLong();
                long current = 0;
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while (!cancelled && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        current += n;
                        report(progress, total, current, false);
                    }
                }
                if (cancelled) {
                    finish(() -> callback.onCancelled(new Callback.CancelledException("cancelled")));
                    return;
                }
                report(progress, total, current, true);
                if (!temp.renameTo(file)) {
                    throw new IOException("cannot rename " + temp + " to " + file);
                }
                finish(() -> callback.onSuccess((T) file));
            } catch (IOException | RuntimeException e) {
                if (cancelled) {
                    finish(() -> callback.onCancelled(new Callback.CancelledException("cancelled")));
                } else {
                    finish(() -> callback.onError(e, false));
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /** Progress at most every 100 ms, and always at the end. */
        private void report(Callback.ProgressCallback<T> progress, long total, long current, boolean last) {
            long now = System.currentTimeMillis();
            if (progress != null && (last || now - lastReport >= 100)) {
                lastReport = now;
                main.post(() -> progress.onLoading(total, current, true));
            }
        }

        private void finish(Runnable result) {
            main.post(() -> {
                result.run();
                callback.onFinished();
            });
        }
    }
}
