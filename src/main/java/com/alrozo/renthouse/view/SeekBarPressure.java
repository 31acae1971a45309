/*
 * Two-thumb range bar whose state is two progress values in 0..100 with low never above high.
 * Touch x maps linearly onto the track: ACTION_DOWN picks a thumb, down and each move update it
 * and notify the listener, and up or cancel ends the drag. setPrice turns prices into progress by
 * dividing by 150 and notifies; clear resets without notifying.
 */
package com.alrozo.renthouse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 双滑块价格条：两个滑块在 0..100 之间，价格 = 150 × 进度（100 即 15000，不限）。
 * 按下时最近的滑块跟随手指，拖动中回调 onProgressChanged。
 */
public class SeekBarPressure extends View {
    /**
     * Price per progress unit, e.g. price 3000 gives progress 20.
     */
    private static final int PRICE_STEP = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private double progressLow = 0;
    private double progressHigh = 100;
    /**
     * 拖动中的滑块（1:低 2:高 0:无）
     */
    private int thumb = 0;
    private OnSeekBarChangeListener listener;

    public SeekBarPressure(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 滑块回到两端，不回调（价格由调用者处理）
     */
    public void clear() {
        progressLow = 0;
        progressHigh = 100;
        invalidate();
    }

    /**
     * @param price "low,high"，如 "1500,2500"
     */
    public void setPrice(String price) {
        // Expects two comma-separated numbers; a missing second value or non-numeric text throws.
        // Values are used as given, without clamping to 0..100.
        String[] values = price.split(",");
        progressLow = Double.parseDouble(values[0]) / PRICE_STEP;
        progressHigh = Double.parseDouble(values[1]) / PRICE_STEP;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progressLow, progressHigh);
        }
    }

    /**
     * Thumb radius of 12 dp; the track is inset by it at both ends so thumbs at 0 and 100 sit
     * inside the padding.
     */
    private float radius() {
        return 12 * density;
    }

    private float trackLeft() {
        return getPaddingLeft() + radius();
    }

    /**
     * Usable track length, e.g. width 600 px, no padding, density 2 gives 600 - 24 - 24 = 552.
     */
    private float trackWidth() {
        return getWidth() - getPaddingRight() - radius() - trackLeft();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height wraps the thumb diameter plus vertical padding; width takes what the parent
        // offers.
        int height = (int) (2 * radius()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        // Progress to x; with the numbers above, progress 50 lands at 24 + 276 = 300.
        float xLow = trackLeft() + (float) (trackWidth() * progressLow / 100);
        float xHigh = trackLeft() + (float) (trackWidth() * progressHigh / 100);
        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawLine(trackLeft(), y, trackLeft() + trackWidth(), y, paint);
        paint.setColor(Color.parseColor("#3B8CF5"));
        canvas.drawLine(xLow, y, xHigh, y, paint);
        for (float x : new float[]{xLow, xHigh}) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, radius() - density, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor("#3B8CF5"));
            canvas.drawCircle(x, y, radius() - density, paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch x to progress, clamped to 0..100, e.g. x 162 on that track gives (162 - 24) * 100
        // / 552 = 25.
        double progress = Math.max(0, Math.min(100, (event.getX() - trackLeft()) * 100 / trackWidth()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps scrolling parents from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The nearer thumb wins, ties go to low, but a touch past high always picks high.
                // With low 20 and high 80, a touch at 50 picks low; when both meet, touching to
                // the right picks high, so they can be pulled apart.
                thumb = Math.abs(progress - progressLow) <= Math.abs(progress - progressHigh) && progress <= progressHigh ? 1 : 2;
                if (listener != null) {
                    listener.onProgressBefore();
                }
                // Moving on down lets a tap jump the chosen thumb to the finger.
                move(progress);
                break;
            case MotionEvent.ACTION_MOVE:
                move(progress);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With thumb 0, move() changes neither value until the next down.
                thumb = 0;
                if (listener != null) {
                    listener.onProgressAfter();
                }
                break;
        }
        // Consuming every event keeps the move and up events of the gesture coming.
        return true;
    }

    private void move(double progress) {
        if (thumb == 1) {
            // Low is capped at high and high floored at low, so thumbs can meet but never cross.
            progressLow = Math.min(progress, progressHigh);
        } else if (thumb == 2) {
            progressHigh = Math.max(progress, progressLow);
        }
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progressLow, progressHigh);
        }
    }

    /**
     * onProgressBefore fires on touch down, onProgressChanged with raw progress values on every
     * update, onProgressAfter on up or cancel; multiply by 150 for prices.
     */
    public interface OnSeekBarChangeListener {
        void onProgressBefore();

        void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh);

        void onProgressAfter();
    }
}
