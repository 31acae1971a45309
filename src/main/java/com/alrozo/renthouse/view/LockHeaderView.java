/*
 * Pull-to-refresh header for a PtrFrameLayout, a text view that shows state through its text: the
 * pull prompt on reset and prepare, the release prompt once dragged past the refresh offset, the
 * refreshing text on begin and the done text on complete.
 */
package com.alrozo.renthouse.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 钥匙列表下拉刷新的头部，显示刷新状态文字
 */
public class LockHeaderView extends TextView implements PtrUIHandler {

    public LockHeaderView(Context context) {
        super(context);
        // 15 dp in pixels for this screen, e.g. 45 px at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#666666"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setText("下拉刷新");
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        setText("下拉刷新");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        setText("下拉刷新");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        setText("正在刷新...");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        setText("刷新完成");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // 拖动中越过刷新位置时提示松开
        if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
            // Compares the pull distance with the layout's refresh offset, so the text flips back
            // when dragged back above it.
            setText(ptrIndicator.getCurrentPosY() >= ptrIndicator.getOffsetToRefresh() ? "松开刷新" : "下拉刷新");
        }
    }
}
