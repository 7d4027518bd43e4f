/*
 * Singleton that downloads a URL to a file on a new thread for each call, streaming the body in 8
 * KB chunks. Progress, success and failure are all posted to the main thread through one Handler,
 * so the listener can update views directly. Progress posts come in chunk order and are queued
 * before the single success or failure post.
 */
package com.galvolix.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程下载文件,在主线程回调结果.
 */
public class DownloadUtils {

    private static DownloadUtils sInstance;

    private final Handler mH = new Handler(Looper.getMainLooper());

    public static synchronized DownloadUtils getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadUtils();
        }
        return sInstance;
    }

    /**
     * 下载url到dir目录下,文件名取url的最后一段.
     */
    public void download(final String url, final String dir, final OnDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file name is everything after the last '/', so ".../pkg/game.zip"
                    // becomes game.zip. With no '/', lastIndexOf gives -1 and the whole URL is
                    // used.
                    final File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        // A non-200 status throws here and ends in onDownloadFailed.
                        throw new IllegalStateException("HTTP " + conn.getResponseCode());
                    }
                    // getContentLength returns -1 when the server sends no length; progress is
                    // then skipped, and only success or failure is reported.
                    long total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            if (total > 0) {
                                // done * 100 is computed as a long before the cast, so files above
                                // about 21 MB do not overflow int; for example, 4096 of 8192 bytes
                                // gives 50.
                                final int percent = (int) (done * 100 / total);
                                // One runnable is posted per chunk read, so the same percent can
                                // be reported several times in a row.
                                mH.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onDownloading(percent);
                                    }
                                });
                            }
                        }
                    } finally {
                        // Both streams are closed even when a read or write throws.
                        out.close();
                        in.close();
                    }
                    mH.post(new Runnable() {
                        @Override
                        public void run() {
                            // Success is posted only after both streams are closed, so the file is
                            // fully written when the callback runs.
                            listener.onDownloadSuccess(file.getAbsolutePath());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a bad URL or a missing dir, turns into
                    // onDownloadFailed on the main thread.
                    mH.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadFailed();
                        }
                    });
                }
            }
        }).start();
    }

    public interface OnDownloadListener {

        void onDownloading(int progress);

        void onDownloadSuccess(String path);

        void onDownloadFailed();
    }
}
