/*
 * Opens a screen with an AMap 2D map centred on one point at zoom 16. A marker on that point shows
 * the title and address in an info window, opened at once. startSelf packs the four values as
 * intent extras, and onCreate reads them back. The other overrides forward each activity lifecycle
 * call to the MapView, which needs them to create, draw and release the map.
 */
package com.dortaro.digitaldaxing.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.dortaro.digitaldaxing.R;

/**
 * 在地图上显示一个地点，标记上带名称和地址
 */
public class MapActivity extends AbsTitleActivity {
    private static final String EXTRA_LNG = "lng";
    private static final String EXTRA_LAT = "lat";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_ADDRESS = "address";

    private MapView mapView;

    public static void startSelf(Context context, double lng, double lat, String title, String address) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra(EXTRA_LNG, lng);
        intent.putExtra(EXTRA_LAT, lat);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_ADDRESS, address);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        useNormalTitleBarStyle(title);

        mapView = (MapView) findViewById(R.id.map_view);
        // Passes the saved state on to the map view before its map is used.
        mapView.onCreate(savedInstanceState);

        // LatLng takes latitude first, the reverse of startSelf's argument order; a missing extra
        // falls back to 0.
        LatLng latLng = new LatLng(getIntent().getDoubleExtra(EXTRA_LAT, 0),
                getIntent().getDoubleExtra(EXTRA_LNG, 0));
        AMap aMap = mapView.getMap();
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        // The snippet holds the address, shown under the title in the info window.
        Marker marker = aMap.addMarker(new MarkerOptions().position(latLng)
                .title(title)
                .snippet(getIntent().getStringExtra(EXTRA_ADDRESS)));
        marker.showInfoWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
