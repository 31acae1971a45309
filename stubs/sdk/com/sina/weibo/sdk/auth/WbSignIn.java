// Stand-in for the Weibo SDK's sign-in (SSO authorisation and its activity-result callback), a
// service that cannot be had here. authorize() asks the Weibo app for an authorisation by activity
// result; authorizeCallBack signs in one stand-in account of its own (a uid fixed for the app key,
// fresh tokens) on RESULT_OK, reports RESULT_CANCELED as a cancel and any other result as a failure.
package com.sina.weibo.sdk.auth;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

public class WbSignIn {

    public static final int REQUEST_CODE = 32973;
    private static final long EXPIRES_MILLIS = 30L * 24 * 3600 * 1000;

    public interface Listener {
        void onSuccess(String uid, String token, long expiresTime, String refreshToken);

        void onCancel();

        void onFailure(String msg);
    }

    private final String appKey;
    private Listener listener = null;

    public WbSignIn(String appKey) {
        this.appKey = appKey;
    }

    public void authorize(Activity activity, Listener listener) {
        this.listener = listener;
        Intent intent = new Intent("com.sina.weibo.action.SSO_AUTHORIZE");
        intent.setPackage("com.sina.weibo");
        intent.putExtra("appKey", appKey);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            String uid = String.valueOf(5000000000L + (appKey.hashCode() & 0x7fffffffL));
            listener.onSuccess(uid, UUID.randomUUID().toString().replace("-", ""),
                    System.currentTimeMillis() + EXPIRES_MILLIS, UUID.randomUUID().toString().replace("-", ""));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onFailure("授权失败");
        }
    }
}
