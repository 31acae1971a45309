/*
 * Expanding ring animation. A repeating 2 s linear animator moves progress from 0 to 1 and
 * invalidates, and onDraw paints three filled circles a third of a cycle apart, each growing from
 * the centre to the smaller half-dimension while fading. Drawing happens only while an animator
 * exists, so stopping blanks the view, and detaching stops it.
 */
package com.alrozo.renthouse.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 开锁中的水波纹：从中心向外扩散并渐隐的圆环
 */
public class LockWaveView extends View {

    private static final int WAVE_COUNT = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator = null;
    private float progress = 0f;

    public LockWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#1478f0"));
        paint.setStyle(Paint.Style.FILL);
    }

    public void startWaveAnimation() {
        // Repeated starts are ignored, so only one animator runs.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopWaveAnimation() {
        if (animator != null) {
            animator.cancel();
            // Nulling the field makes onDraw draw nothing and lets the next start build a new
            // animator.
            animator = null;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        // 三个圆错开三分之一周期，半径越大越透明
        for (int i = 0; i < WAVE_COUNT; i++) {
            // Phase of circle i, e.g. progress 0.8 gives 0.8, 0.133 and 0.467, keeping the three
            // evenly spread.
            float p = (progress + (float) i / WAVE_COUNT) % 1f;
            // Alpha falls from 127 at the centre to 0 at full radius.
            paint.setAlpha((int) (255 * (1 - p) * 0.5f));
            canvas.drawCircle(cx, cy, maxRadius * p, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the infinite animator so it does not keep invalidating a detached view.
        stopWaveAnimation();
        super.onDetachedFromWindow();
    }
}
