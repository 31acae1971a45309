/*
 * Started service that downloads an installer from the "app_download_url" extra into renthouse.apk
 * in the apk folder on a background thread. Whole-percent progress goes out on EventBus as
 * "download_progress" events. BaseApplication's downloading flag stays true from start until the
 * result is handled on the main thread, where a successful download opens the system installer; in
 * every case the service then stops itself.
 */
package com.alrozo.renthouse.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.alrozo.renthouse.base.BaseApplication;
import com.alrozo.renthouse.listener.MessageEvent;
import com.alrozo.renthouse.manager.SDCardManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载新版本安装包到 apk 文件夹，发送 download_progress 进度，完成后交给系统安装
 */
public class DownloadService extends Service {

    /**
     * Used to hop back to the main thread once the background download ends.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = intent.getStringExtra("app_download_url");
        // Set before the thread starts so a download shows as running at once; cleared in the
        // main-thread runnable posted by download().
        BaseApplication.getInstance().setDownLoading(true);
        new Thread() {
            @Override
            public void run() {
                download(url);
            }
        }.start();
        // If the process is killed, the system does not restart the service, so an interrupted
        // download is not resumed.
        return START_NOT_STICKY;
    }

    private void download(String url) {
        final File apk = new File(SDCardManager.getApkPath(this), "renthouse.apk");
        // Stays false on any IOException, a non-2xx status included, so the installer is opened
        // only after the whole body was written.
        boolean ok = false;
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // contentLength() is -1 when the server sends no length; then every progress value
            // below is 0.
            long total = response.body().contentLength();
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(apk)) {
                byte[] buf = new byte[8192];
                long done = 0;
                int last = -1;
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    done += len;
                    // Percent done, e.g. 4,096,000 of 8,192,000 bytes gives 50; long arithmetic
                    // keeps done * 100 from overflowing.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Posts only when the whole percent changes, giving about one event per
                    // percent instead of one per 8 KB chunk.
                    if (progress != last) {
                        last = progress;
                        EventBus.getDefault().post(new MessageEvent("download_progress", progress));
                    }
                }
            }
            ok = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Effectively final copy so the anonymous Runnable can capture it.
        final boolean downloaded = ok;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BaseApplication.getInstance().setDownLoading(false);
                if (downloaded) {
                    installApk(apk);
                }
                stopSelf();
            }
        });
    }

    private void installApk(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
