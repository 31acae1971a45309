/*
 * Hosts the app's web pages in a WebActivity: it loads the address ApiConfig builds and drives the
 * page through an APPClientEngine bound to mWebView. It holds page values (callback function name,
 * type, current path, phone number) in fields with getters and setters for other code to fill and
 * read. saveImage copies a file to a fixed name in external storage, and a granted phone
 * permission starts a call to the stored number. onDestroy releases the engine and then the web
 * view.
 */
package com.alrozo.renthouse.activity.web;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.alrozo.renthouse.base.WebActivity;
import com.alrozo.renthouse.constant.ApiConfig;
import com.alrozo.renthouse.engine.APPClientEngine;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class NativeH5WebActivity extends WebActivity {
    private APPClientEngine mAPPClientEngine;

    private String tempPath;

    private String currentPath;

    /**要调用的电话**/
    private String phone = "";

    /**通话权限申请的通知**/
    public final int PESSION_CALL_CODE = 10001;

    protected boolean isNeedRefresh() {
        return true;
    }

    @Override
    protected String getStartUrl() {

        return ApiConfig.getURLAddress(this,"");
    }

    @Override
    protected APPClientEngine getClientEngine() {

        // Each call builds a new engine and replaces the field, so getmAPPClientEngine returns the
        // latest one. It is null before the first call and after onDestroy.
        mAPPClientEngine = new APPClientEngine(this, mWebView);

        return mAPPClientEngine;
    }

    public APPClientEngine getmAPPClientEngine() {
        return mAPPClientEngine;
    }

    private String strCallbackFunctionName;

    public String getStrCallbackFunctionName() {
        return strCallbackFunctionName;
    }

    public void setStrCallbackFunctionName(String strCallbackFunctionName) {
        this.strCallbackFunctionName = strCallbackFunctionName;
    }

    /**
     * Copies oldPath byte for byte to alrozo.jpg in the external storage root and replaces any
     * file of that name. Errors are only printed, so the caller cannot tell a failed or partial
     * copy from a good one.
     */
    public void saveImage(String oldPath) {
        try (FileInputStream inStream = new FileInputStream(oldPath);
             FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/alrozo.jpg")) {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file. Only len bytes are written because the last chunk
            // can be short: a 2500-byte file goes out as 1024, 1024 and 452.
            while ((len = inStream.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    @Override
    protected void onDestroy() {
        // The engine must already have been created by getClientEngine here. It is released before
        // the web view it wraps.
        mAPPClientEngine.destroy();
        mAPPClientEngine = null;
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Other request codes go to WebActivity. An empty grantResults array, as with a
            // cancelled request, counts as denied. The number dialled is whatever setPhone stored
            // before the request was made.
            case PESSION_CALL_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.fromParts("tel", phone, null));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    showSToast("授权失败！");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
