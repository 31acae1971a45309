// Stand-in for the map SDK's map controller (com.baidu.mapapi.map.BaiduMap): keeps the camera and the
// markers of one MapView, projects places to the view, and reports loads, camera changes and marker taps.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    /** Markers in the order they were added; drawn by zIndex, lowest first. */
    final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(39.914935, 116.403119);
    private float zoom = 12f;
    private boolean notifyPending = false;
    boolean gesture = false;
    private OnMapLoadedCallback loadedCallback;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Sets only the fields the update carries; the listener hears once for all changes made before it runs. */
    public void setMapStatus(MapStatusUpdate update) {
        if (update == null || (update.target == null && Float.isNaN(update.zoom))) {
            return;
        }
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(3f, Math.min(21f, update.zoom));
        }
        changed();
    }

    public MapStatus getMapStatus() {
        double halfW = view.getWidth() / 2.0 / pxPerDegLng();
        double halfH = view.getHeight() / 2.0 / pxPerDegLat();
        LatLngBounds bound = new LatLngBounds(new LatLng(target.latitude + halfH, target.longitude + halfW),
                new LatLng(target.latitude - halfH, target.longitude - halfW));
        return new MapStatus(target, zoom, bound);
    }

    public void clear() {
        for (Marker m : markers) {
            m.map = null;
        }
        markers.clear();
        redraw();
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        markers.add((Marker) overlay);
        redraw();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        markers.remove(overlay);
        overlay.map = null;
        redraw();
    }

    void redraw() {
        view.invalidate();
    }

    void loaded() {
        handler.post(() -> {
            if (loadedCallback != null) {
                loadedCallback.onMapLoaded();
            }
        });
    }

    /** Camera moved: redraw now, tell the listener later (after a gesture ends). */
    void changed() {
        redraw();
        if (gesture || notifyPending) {
            return;
        }
        notifyPending = true;
        handler.post(() -> {
            notifyPending = false;
            if (statusListener != null) {
                MapStatus status = getMapStatus();
                statusListener.onMapStatusChangeStart(status);
                statusListener.onMapStatusChange(status);
                statusListener.onMapStatusChangeFinish(status);
            }
        });
    }

    /** A finger moving by (-dx, -dy) pixels drags the map along with it. */
    void panBy(float dx, float dy) {
        target = new LatLng(target.latitude - dy / pxPerDegLat(), target.longitude + dx / pxPerDegLng());
        changed();
    }

    void zoomBy(double levels) {
        zoom = (float) Math.max(3, Math.min(21, zoom + levels));
        changed();
    }

    double pxPerDegLng() {
        return 256 * Math.pow(2, zoom) / 360;
    }

    /** Locally Mercator: a degree of latitude spans more pixels away from the equator. */
    double pxPerDegLat() {
        return pxPerDegLng() / Math.cos(Math.toRadians(target.latitude));
    }

    float screenX(LatLng p) {
        return (float) (view.getWidth() / 2.0 + (p.longitude - target.longitude) * pxPerDegLng());
    }

    float screenY(LatLng p) {
        return (float) (view.getHeight() / 2.0 - (p.latitude - target.latitude) * pxPerDegLat());
    }

    /** Markers from the bottom up: the lowest zIndex, and among equals the earliest added, first. */
    List<Marker> drawOrder() {
        List<Marker> list = new ArrayList<>(markers);
        list.sort((a, b) -> Integer.compare(a.zIndex, b.zIndex));
        return list;
    }

    void tap(float x, float y) {
        List<Marker> order = drawOrder();
        for (int i = order.size() - 1; i >= 0; i--) {
            Marker m = order.get(i);
            Bitmap b = m.icon.getBitmap(view.getContext());
            float left = screenX(m.position) - m.anchorX * b.getWidth();
            float top = screenY(m.position) - m.anchorY * b.getHeight();
            if (x >= left && x < left + b.getWidth() && y >= top && y < top + b.getHeight()) {
                if (markerListener != null) {
                    markerListener.onMarkerClick(m);
                }
                return;
            }
        }
    }
}
