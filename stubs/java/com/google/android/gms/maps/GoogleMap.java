package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Google Maps' GoogleMap (see SupportMapFragment): keeps the camera (centre and zoom)
 * and the markers and polylines added to it, and draws them. getMarkers and getPolylines are the
 * stand-in's own: what the code has added.
 */
public class GoogleMap {
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private volatile LatLng target = new LatLng(0, 0);
    private volatile float zoom = 2f;
    View view;

    /**
     * Google Maps throws IllegalStateException off the main thread; this stub accepts any thread.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        changed();
        return polyline;
    }

    /**
     * Zoom is kept as given; Google Maps clamps it to its minimum and maximum.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        changed();
    }

    /**
     * Moves at once; Google Maps animates over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    /** Redraws the map's view, from any thread. */
    public void changed() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    /** Plain projection: 256 pixels for the whole globe at zoom 0, doubling with each level. */
    void draw(Canvas canvas, int width, int height) {
        canvas.drawColor(Color.rgb(0xE5, 0xE3, 0xDF));
        // Latitude scales linearly, unlike Google Maps' Web Mercator projection.
        double scale = 256 * Math.pow(2, zoom) / 360;
        LatLng c = target;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Polyline line : polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                LatLng a = points.get(i - 1);
                LatLng b = points.get(i);
                canvas.drawLine((float) (width / 2.0 + (a.longitude - c.longitude) * scale),
                        (float) (height / 2.0 - (a.latitude - c.latitude) * scale),
                        (float) (width / 2.0 + (b.longitude - c.longitude) * scale),
                        (float) (height / 2.0 - (b.latitude - c.latitude) * scale), paint);
            }
        }
        for (Marker marker : markers) {
            LatLng p = marker.getPosition();
            paint.setColor(marker.isFlat() ? Color.BLUE : Color.RED);
            canvas.drawCircle((float) (width / 2.0 + (p.longitude - c.longitude) * scale),
                    (float) (height / 2.0 - (p.latitude - c.latitude) * scale), 8, paint);
        }
    }
}
