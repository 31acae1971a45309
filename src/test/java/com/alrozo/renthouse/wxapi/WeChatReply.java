/*
 * Sends a BaseResp to an app activity through the WeChat SDK's own message channel. deliver writes
 * the response into a Bundle and addresses MMessageActV2 to the given entry class in this app's
 * package. It then takes the Intent the send started and builds the activity from it with setup,
 * so the activity's own start-up code handles the reply. Callers get back the controller.
 */
package com.alrozo.renthouse.wxapi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Hands a WeChat reply to the app's callback activity the way WeChat does: through the SDK's own message channel. */
public final class WeChatReply {

    private WeChatReply() {
    }

    public static <T extends Activity> ActivityController<T> deliver(Class<T> entry, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The channel carries this token entry alongside the response fields.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        args.launchMode = 1;
        MMessageActV2.send(app, args);
        // In Robolectric, send only queues the start, so the Intent is taken from the
        // application's started-activity queue.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(entry, intent).setup();
    }
}
