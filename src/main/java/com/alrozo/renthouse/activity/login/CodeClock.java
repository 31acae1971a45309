/*
 * A countdown of 60 one-second ticks that writes the remaining seconds onto a button, then shows a
 * retry label when it finishes. runFlag is true from startClock until onFinish, and callers read
 * it to block repeated starts.
 */
package com.alrozo.renthouse.activity.login;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 验证码发送倒计时器
 */
public class CodeClock extends CountDownTimer {

    /**
     * A count of seconds; multiplied by INTERVAL, it gives the 60000 ms total.
     */
    private static final long FUTURE = 60l;
    private static final long INTERVAL = 1000l;
    private Context mContext = null;
    private Button mButton = null;

    private long time = 0l;
    /**
     * true:正在发起中，false:未开启
     */
    private boolean runFlag = false;

    /**
     * This constructor leaves mButton null, so onTick and onFinish skip text updates.
     */
    public CodeClock(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public CodeClock(Context context, Button btn) {
        super(FUTURE * INTERVAL, INTERVAL);
        mContext = context;
        mButton = btn;
    }

    public void startClock() {
        // Repeated calls while the clock is running are ignored, so the timer is never restarted
        // mid-count.
        if (!runFlag) {
            start();
            runFlag = true;
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (null != mButton) {
            // Integer division rounds down; for example, 59500 ms left gives 59, shown as "59s".
            time = millisUntilFinished / INTERVAL;
            mButton.setText(time + "s");
        }
    }

    @Override
    public void onFinish() {
        // Cleared here, so the next startClock call can start the countdown again.
        runFlag = false;
        if (null != mButton) {
            mButton.setText("重新获取");
        }
    }

    public boolean isRunFlag() {
        return runFlag;
    }

    public void setRunFlag(boolean runFlag) {
        this.runFlag = runFlag;
    }
}
