// Stand-in for the map SDK's map view (com.baidu.mapapi.map.MapView): draws a plain background with every
// marker's icon at its place; a tap goes to the marker under it, a drag pans, a pinch or a double tap zooms.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

public class MapView extends ViewGroup {
    private final BaiduMap map = new BaiduMap(this);
    private final GestureDetector gestures;
    private final ScaleGestureDetector scales;
    private boolean loaded = false;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                map.gesture = true;
                map.panBy(dx, dy);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                map.zoomBy(1);
                return true;
            }
        });
        scales = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                map.gesture = true;
                map.zoomBy(Math.log(detector.getScaleFactor()) / Math.log(2));
                return true;
            }
        });
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The stand-in draws no scale bar. */
    public void showScaleControl(boolean show) {
    }

    /** The stand-in draws no zoom buttons. */
    public void showZoomControls(boolean show) {
    }

    /**
     * This stub leaves onPause and onResume empty, while the SDK's MapView uses these lifecycle
     * calls to pause and resume its map rendering.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!loaded && r > l && b > t) {
            loaded = true;
            map.loaded();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF3F1EC);
        for (Marker m : map.drawOrder()) {
            Bitmap b = m.icon.getBitmap(getContext());
            canvas.drawBitmap(b, map.screenX(m.position) - m.anchorX * b.getWidth(),
                    map.screenY(m.position) - m.anchorY * b.getHeight(), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scales.onTouchEvent(event);
        if (!scales.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && map.gesture) {
            map.gesture = false;
            map.changed();
        }
        return true;
    }
}
