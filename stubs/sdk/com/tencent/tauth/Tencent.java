// Stand-in for the QQ Connect SDK's entry point (com.tencent.tauth.Tencent): sign-in with QQ, a
// service that cannot be had here. login() asks the QQ app for an authorisation by activity result,
// as the SDK does; the answer it hands back through onActivityResultData signs in one stand-in
// account of its own (an open id fixed for the app id and a fresh access token), and a cancelled
// result is reported as a cancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Tencent {

    private static final int REQUEST_LOGIN = 11101;
    private static String sAppId = "";

    private Tencent(String appId) {
        sAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent("com.tencent.mobileqq.action.LOGIN");
        intent.setPackage("com.tencent.mobileqq");
        intent.putExtra("appid", sAppId);
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (resultCode == Activity.RESULT_OK) {
            try {
                JSONObject account = new JSONObject();
                account.put("ret", 0);
                account.put("openid", md5Hex("qq:" + sAppId));
                account.put("access_token", md5Hex(UUID.randomUUID().toString()));
                account.put("expires_in", 7776000);
                listener.onComplete(account);
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), null));
            }
        } else {
            listener.onError(new UiError(resultCode, "授权失败", null));
        }
        return true;
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
