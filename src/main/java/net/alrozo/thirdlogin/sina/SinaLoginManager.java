/*
 * Starts Weibo sign-in and passes the SDK's three outcomes unchanged to an ISinaLoginListener. The
 * activity result must be handed to authCallBack so that the same WbSignIn can finish the sign-in.
 */
package net.alrozo.thirdlogin.sina;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbSignIn;

/**
 * 新浪微博登录：授权结果由Activity.onActivityResult经authCallBack交回
 */
public class SinaLoginManager {

    private static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";

    /**
     * Stays null until loginSina runs, so authCallBack ignores any result that arrives before a
     * sign-in.
     */
    private WbSignIn signIn = null;

    public void loginSina(Activity activity, final ISinaLoginListener listener) {
        // Each login replaces the earlier WbSignIn, so authCallBack reaches only the newest one.
        signIn = new WbSignIn(SINA_APP_KEY);
        signIn.authorize(activity, new WbSignIn.Listener() {
            @Override
            public void onSuccess(String uid, String token, long expiresTime, String refreshToken) {
                listener.onSinaLoginComplete(uid, token, expiresTime, refreshToken);
            }

            @Override
            public void onCancel() {
                listener.onSinaLoginCancel();
            }

            @Override
            public void onFailure(String msg) {
                listener.onSinaLoginException(msg);
            }
        });
    }

    public void authCallBack(int requestCode, int resultCode, Intent data) {
        if (signIn != null) {
            signIn.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
