package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu map SDK's BaiduMap: keeps the map status (centre and zoom) and the
 * overlays added to it, and draws them for its MapView. Overlays may change from any thread; the
 * view is redrawn after each change. getOverlays is the stand-in's own: what the code has added.
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final View view;
    private final List<Overlay> overlays = new CopyOnWriteArrayList<>();
    private volatile MapStatus status = new MapStatus(new LatLng(0, 0), 12f);

    BaiduMap(View view) {
        this.view = view;
    }

    /**
     * The type is ignored and the map is always drawn the same, whereas the SDK switches the map's
     * look, such as to satellite.
     */
    public void setMapType(int type) {
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.apply(status);
        changed();
    }

    /**
     * The status changes at once, with no animation, unlike the SDK.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create(this);
        overlays.add(overlay);
        changed();
        return overlay;
    }

    public void clear() {
        overlays.clear();
        changed();
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    void changed() {
        view.postInvalidate();
    }

    /** Plain projection: 256 pixels for the whole globe at zoom 0, doubling with each level. */
    void draw(Canvas canvas, int width, int height) {
        canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xE0));
        MapStatus s = status;
        double scale = 256 * Math.pow(2, s.zoom) / 360;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Overlay overlay : overlays) {
            if (overlay instanceof Polyline) {
                Polyline line = (Polyline) overlay;
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                List<LatLng> points = line.getPoints();
                for (int i = 1; i < points.size(); i++) {
                    canvas.drawLine(x(points.get(i - 1), s, scale, width), y(points.get(i - 1), s, scale, height),
                            x(points.get(i), s, scale, width), y(points.get(i), s, scale, height), paint);
                }
            } else {
                Marker marker = (Marker) overlay;
                paint.setColor(marker.isFlat() ? Color.BLUE : Color.RED);
                canvas.drawCircle(x(marker.getPosition(), s, scale, width), y(marker.getPosition(), s, scale, height), 8, paint);
            }
        }
    }

    private static float x(LatLng p, MapStatus s, double scale, int width) {
        return (float) (width / 2.0 + (p.longitude - s.target.longitude) * scale);
    }

    private static float y(LatLng p, MapStatus s, double scale, int height) {
        return (float) (height / 2.0 - (p.latitude - s.target.latitude) * scale);
    }
}
