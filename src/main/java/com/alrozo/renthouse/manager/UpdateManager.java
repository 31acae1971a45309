/*
 * Starts DownloadService with the url in the "app_download_url" extra; any exception from starting
 * the service is only printed.
 */
package com.alrozo.renthouse.manager;

import android.content.Context;
import android.content.Intent;

import com.alrozo.renthouse.service.DownloadService;

/**
 * @ClassName com.alrozo.renthouse.manager.UpdateManager
 */
public class UpdateManager {

    /**
     * 更新app
     */
    public static void updateApk(String downloadUrl, Context context){
        try {
            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra("app_download_url", downloadUrl);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
