/*
 * Checks that a WeChat pay result delivered to WXPayEntryActivity reaches the page open in
 * NativeH5WebActivity. setUp opens the page and takes the "app" JavaScript interface from its
 * WebView. The test calls followWX and wxPay first, so the account and the order are known when
 * payResult pushes a PayResp with a given error code through WeChatReply.
 */
package com.alrozo.renthouse.wxapi;

import android.webkit.WebView;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.TestSupport;
import com.alrozo.renthouse.activity.web.NativeH5WebActivity;
import com.alrozo.renthouse.engine.APPClientEngine;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import standin.server.StandInServer;

import static com.alrozo.renthouse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pay result that WeChat hands back going on to the page. */
@RunWith(RobolectricTestRunner.class)
public class WeChatHooksTest {

    private NativeH5WebActivity page;
    private APPClientEngine app;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        StandInServer.get().version().addProperty("version_code", 0);
        page = TestSupport.open(NativeH5WebActivity.class, null);
        // The interface registered under "app" is the same engine object the page's script calls.
        app = (APPClientEngine) shadowOf(web()).getJavascriptInterface("app");
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    private WebView web() {
        return page.findViewById(R.id.webview);
    }

    private void payResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // Each delivery must leave the entry activity finishing once it has handled the response.
        assertTrue(TestSupport.keep(WeChatReply.deliver(WXPayEntryActivity.class, resp)).get().isFinishing());
    }

    @Test
    public void aPayResultReachesThePage() {
        // followWX comes first so its account id becomes the last argument of wxPaySucceed. The
        // wait on a toast shows the prepay round trip has ended.
        app.followWX("alrozo_service");
        app.wxPay("R100", "I200", "3500.00", "O20240001");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        payResult(BaseResp.ErrCode.ERR_OK);
        assertEquals("javascript:window.alrozo.wxPaySucceed('R100','I200','3500.00','O20240001','alrozo_service')",
                shadowOf(web()).getLastLoadedUrl());

        // A user cancel and other failures each give their own toast rather than a page callback.
        payResult(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("支付失败，您取消了支付!", ShadowToast.getTextOfLatestToast());
        payResult(BaseResp.ErrCode.ERR_COMM);
        assertEquals("支付失败，请稍后再试!", ShadowToast.getTextOfLatestToast());
    }
}
