package com.alrozo.renthouse.activity.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alrozo.renthouse.TestSupport;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives a map screen as a person would (taps, drags, list picks) and reads what its MapView draws.
 */
final class MapScreen {
    static final String BEIJING = "{\"city\":\"北京\",\"cityCode\":\"110100\",\"lat\":\"39.915\",\"lng\":\"116.404\",\"searchCondition\":\"1111\"}";

    final Activity activity;
    final MapView map;

    private MapScreen(Activity activity) {
        this.activity = activity;
        this.map = activity.findViewById(com.alrozo.renthouse.R.id.mapview_map);
    }

    static MapScreen open(Class<? extends Activity> screen, String extra, String json) {
        Intent intent = new Intent().putExtra(extra, json);
        MapScreen s = new MapScreen(Robolectric.buildActivity(screen, intent).setup().get());
        TestSupport.idle();
        if (s.activity instanceof MapActivity) {
            // The search starts and the settled map each send a search: both are answered before the test
            // acts, so that no late reply is drawn over the test's own filter.
            TestSupport.settle();
        }
        return s;
    }

    MapStatus status() {
        return map.getMap().getMapStatus();
    }

    /** Where a place is on the view, from the visible bounds. */
    PointF at(double lat, double lng) {
        MapStatus s = status();
        float x = (float) ((lng - s.bound.southwest.longitude) / (s.bound.northeast.longitude - s.bound.southwest.longitude) * map.getWidth());
        float y = (float) ((s.bound.northeast.latitude - lat) / (s.bound.northeast.latitude - s.bound.southwest.latitude) * map.getHeight());
        return new PointF(x, y);
    }

    /** Taps the view dy pixels below the place (negative: above it). */
    void tap(double lat, double lng, float dy) {
        PointF p = at(lat, lng);
        touch(MotionEvent.ACTION_DOWN, p.x, p.y + dy);
        touch(MotionEvent.ACTION_UP, p.x, p.y + dy);
        TestSupport.idle();
    }

    /** Drags a finger from the middle of the view by (dx, dy) pixels. */
    void drag(float dx, float dy) {
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4);
        }
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
        TestSupport.idle();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        map.dispatchTouchEvent(e);
        e.recycle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    void pick(int listId, int position) {
        ListView list = activity.findViewById(listId);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        TestSupport.idle();
    }

    /** A marker image the view drew, with its top-left corner. */
    static final class Drawn {
        final Bitmap bitmap;
        final float left;
        final float top;

        Drawn(Bitmap bitmap, float left, float top) {
            this.bitmap = bitmap;
            this.left = left;
            this.top = top;
        }
    }

    List<Drawn> drawn() {
        List<Drawn> list = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, map.getWidth()), Math.max(1, map.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                list.add(new Drawn(bitmap, left, top));
                super.drawBitmap(bitmap, left, top, paint);
            }
        };
        map.draw(canvas);
        return list;
    }

    /** How the view looks on its own, as a marker image. */
    static Bitmap image(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    Bitmap image(int drawableId) {
        Drawable d = activity.getDrawable(drawableId);
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b;
    }

    /** How many times the map draws this image with its anchor (middle, anchorY) on the place. */
    int shows(Bitmap image, double lat, double lng, float anchorY) {
        PointF p = at(lat, lng);
        int n = 0;
        for (Drawn d : drawn()) {
            if (d.bitmap.sameAs(image) && Math.abs(d.left + image.getWidth() / 2f - p.x) < 1
                    && Math.abs(d.top + image.getHeight() * anchorY - p.y) < 1) {
                n++;
            }
        }
        return n;
    }

    int count(Bitmap image) {
        int n = 0;
        for (Drawn d : drawn()) {
            if (d.bitmap.sameAs(image)) {
                n++;
            }
        }
        return n;
    }
}
