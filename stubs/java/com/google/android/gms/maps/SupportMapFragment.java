package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for Google Maps' SupportMapFragment (com.google.android.gms.maps). The real one is
 * served, but it needs the Google Play services app on the device, which this host lacks. This is
 * an androidx Fragment whose view draws its GoogleMap (lines and dots on a plain background);
 * getMapAsync hands that map to the callback on the main thread.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapCanvas(inflater.getContext(), map);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        // Calls back even before onCreateView; the real fragment waits for its map.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    private static class MapCanvas extends View {
        private final GoogleMap map;

        MapCanvas(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            map.view = this;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            map.draw(canvas, getWidth(), getHeight());
        }
    }
}
