/*
 * Shows two markers on a Baidu map, at the start and end coordinates passed in the intent, and
 * centres the view between them at a fixed zoom. The MapView's lifecycle calls are forwarded from
 * onResume, onPause and onDestroy, and both marker icons are recycled when the screen is
 * destroyed. No request is sent, so both reply hooks are empty.
 */
package com.renledex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.renledex.app.R;
import com.renledex.app.mode.MetaMode;

import org.json.JSONObject;

/**
 * 路线规划：起点为当前位置，终点为所选站点
 */
public class RoutePlanActivity extends BaseActivity {

    MapView mMapView;
    BaiduMap mBaiDuMap;

    /**
     * Loaded when the activity object is built, before onCreate, and freed in onDestroy.
     */
    private BitmapDescriptor startIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_st);
    private BitmapDescriptor endIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_en);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        initView();
    }

    @Override
    public void initView() {
        titleTextView = (TextView) findViewById(R.id.title_textView);
        titleTextView.setText("路线规划");
        findViewById(R.id.back_imageView).setOnClickListener(this);

        mMapView = (MapView) findViewById(R.id.baiDu_mapView);
        mBaiDuMap = mMapView.getMap();

        // A missing extra defaults to 0, so an absent coordinate puts that marker at latitude 0,
        // longitude 0.
        LatLng start = new LatLng(getIntent().getDoubleExtra("startLatitude", 0), getIntent().getDoubleExtra("startLongitude", 0));
        LatLng end = new LatLng(getIntent().getDoubleExtra("endLatitude", 0), getIntent().getDoubleExtra("endLongitude", 0));
        mBaiDuMap.addOverlay(new MarkerOptions().position(start).icon(startIcon));
        mBaiDuMap.addOverlay(new MarkerOptions().position(end).icon(endIcon));

        // 地图以起点与终点的中点为中心
        LatLng center = new LatLng((start.latitude + end.latitude) / 2, (start.longitude + end.longitude) / 2);
        // The centre is a plain average: start (30.0, 120.0) and end (30.2, 120.4) give (30.1,
        // 120.2). Zoom 16 is fixed, so points far apart can fall outside the view.
        mBaiDuMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(center).zoom(16.0f).build()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_imageView:
                finish();
                break;
        }
    }

    @Override
    public void onPause() {
        // Baidu's MapView needs the activity's lifecycle calls passed on to it.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Destroys the map first, then frees both icon bitmaps, which must not be used after
        // recycle.
        mMapView.onDestroy();
        startIcon.recycle();
        endIcon.recycle();
        super.onDestroy();
    }

    @Override
    public void handleDataBySelf(MetaMode meta, JSONObject result, String url) {

    }

    @Override
    public void handleErrorBySelf(String error, String url) {

    }
}
