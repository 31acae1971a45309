/*
 * Starts QQ login with the fixed app ID, asking for the all scope; the outcome goes to the given
 * listener.
 */
package net.alrozo.thirdlogin.qq;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * QQ登录：授权结果经Activity.onActivityResult交给Tencent.onActivityResultData
 */
public class QQLoginManager {

    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public void loginQQ(Activity activity, IUiListener listener) {
        // A Tencent instance is created from the application context on each call.
        Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext()).login(activity, "all", listener);
    }
}
