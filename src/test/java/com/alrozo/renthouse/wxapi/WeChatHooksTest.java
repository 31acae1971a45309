package com.alrozo.renthouse.wxapi;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.activity.web.NativeH5WebActivity;
import com.alrozo.renthouse.constant.ActivityManager;
import com.alrozo.renthouse.engine.APPClientEngine;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static com.alrozo.renthouse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's WeChat share, follow and pay calls (WeChat is not installed here) and the pay result going back to the page. */
@RunWith(RobolectricTestRunner.class)
public class WeChatHooksTest {

    private final List<ActivityController<?>> opened = new ArrayList<>();
    private NativeH5WebActivity page;
    private APPClientEngine app;

    @Before
    public void setUp() {
        ActivityManager.clear();
        StandInServer.ensureStarted();
        StandInServer.get().reset();
        StandInServer.get().version().addProperty("version_code", 0);
        ActivityController<NativeH5WebActivity> c = Robolectric.buildActivity(NativeH5WebActivity.class).setup();
        opened.add(c);
        page = c.get();
        app = (APPClientEngine) shadowOf(web()).getJavascriptInterface("app");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.destroy();
        }
    }

    private WebView web() {
        return page.findViewById(R.id.webview);
    }

    private static void waitForToast(int before, String text) {
        waitFor(() -> ShadowToast.shownToastCount() > before);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static String tipOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvDialogTip)).getText().toString();
    }

    private void payResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        ActivityController<WXPayEntryActivity> c = WeChatReply.deliver(WXPayEntryActivity.class, resp);
        opened.add(c);
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void shareFollowAndPayReachWeChatOrItsNotInstalledNotice() {
        int toasts = ShadowToast.shownToastCount();
        app.shareWX("{\"webPageUrl\":\"http://127.0.0.1:8090/h5/#!/house?id=H3001\",\"title\":\"整租\",\"description\":\"两居\",\"scene\":0}");
        waitForToast(toasts, "未安装微信");

        app.followWX("alrozo_service");
        Dialog follow = ShadowDialog.getLatestDialog();
        assertEquals("进入微信后，打开微信公众号搜索页面，从剪切板粘贴、搜索，关注！", tipOf(follow));
        follow.findViewById(R.id.tvDialogConfirm).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice != follow && notice.isShowing());
        assertEquals("您的设备未安装微信", tipOf(notice));

        // pay: the server gives the pay fields for the order, then WeChat is asked for them
        toasts = ShadowToast.shownToastCount();
        app.wxPay("R100", "I200", "3500.00", "O20240001");
        waitForToast(toasts, "未安装微信");
    }

    @Test
    public void aPayResultReachesThePage() {
        app.followWX("alrozo_service");
        app.wxPay("R100", "I200", "3500.00", "O20240001");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        payResult(BaseResp.ErrCode.ERR_OK);
        assertEquals("javascript:window.alrozo.wxPaySucceed('R100','I200','3500.00','O20240001','alrozo_service')",
                shadowOf(web()).getLastLoadedUrl());

        payResult(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("支付失败，您取消了支付!", ShadowToast.getTextOfLatestToast());
        payResult(BaseResp.ErrCode.ERR_COMM);
        assertEquals("支付失败，请稍后再试!", ShadowToast.getTextOfLatestToast());
    }
}
