/*
 * Runs the main map screen: it shows the device location and nearby stations on a map, drives a
 * rent button whose icon, label and action follow an order status, and raises dialogs for an
 * unpaid order, logout and app updates. The first location fix centres the map and requests nearby
 * stations. Each station marker's z-index is its index in stationList, so tapping a marker finds
 * its station and requests that station's counts. Responses to its VolleyManager requests are
 * handled in handleDataBySelf, which branches on the request URL. The status, orderId and
 * stationMode fields are shared state: replies, new intents and taps write them, and the click
 * handlers read them.
 */
package com.renledex.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.renledex.app.R;
import com.renledex.app.base.AppConstant;
import com.renledex.app.base.BaseApplication;
import com.renledex.app.http.VolleyManager;
import com.renledex.app.listener.OrderEnsureListener;
import com.renledex.app.listener.UpdateListener;
import com.renledex.app.mode.MetaMode;
import com.renledex.app.mode.StationMode;
import com.renledex.app.utils.AppUtils;
import com.renledex.app.utils.ConfigUtils;
import com.renledex.app.utils.NetWorkUtils;
import com.renledex.app.utils.SharedPreferenceUtils;
import com.renledex.app.utils.ToastUtils;
import com.renledex.app.view.OrderPayDialog;
import com.renledex.app.view.UpdateDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, marker and map taps, the pay/logout dialog's
 * confirm button and the update dialog, so those callbacks all share the fields below.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, BaiduMap.OnMarkerClickListener, OrderEnsureListener, BaiduMap.OnMapClickListener, UpdateListener {

    private static final String TAG = "MainActivity";

    BaiduMap mBaiDuMap;
    MapView mMapView;

    LinearLayout scanCodeLayout;
    ImageView backImageView;
    private ImageView rentImageView;

    private TextView titleTextView, rentTextView;

    /**
     * This is cleared by the first location callback, so centring the map and loading stations
     * happen once per activity instance.
     */
    boolean isFirstLoc = true; // 是否首次定位
    /**
     * Set only on the first location fix and used as the route start when an info window is
     * tapped.
     */
    private LatLng currentLatLng;

    LocationClient mLocClient;
    MyLocationListener myListener = new MyLocationListener();
    /**
     * Holds the camera state built from the first fix; the locate button replays this saved state,
     * not the latest position.
     */
    MapStatusUpdate mMapStatusUpdate;

    private Marker currentMarker;
    /**
     * Rows are appended in the same order as their markers' z-index values, and onMarkerClick
     * looks a station up by z-index.
     */
    ArrayList<StationMode> stationList = new ArrayList<>();
    BitmapDescriptor stationIcon = BitmapDescriptorFactory.fromResource(R.mipmap.station_icon);
    /**
     * Last station touched: the list loop, a marker tap or a station-detail reply sets it, and the
     * detail reply writes the fresh counts into it.
     */
    StationMode stationMode;

    private InfoWindow mInfoWindow;

    private String orderId, moveToActivity;
    /**
     * Rent-button state from the unfinished-order reply or a returning intent. 0 and 100 open rent
     * details, 200 shows the unpaid dialog, and -1 (the reset value) or any other code opens the
     * scanner.
     */
    private int status = -1;

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long mExitTime;
    /**
     * One dialog is reused for both the unpaid-order prompt and the logout confirmation; its
     * centre text tells the two apart.
     */
    private OrderPayDialog orderPayDialog;
    private UpdateDialog updateDialog;

    private DrawerLayout mDrawerLayout;
    // 定位图层精度圈颜色
    private static final int accuracyCircleFillColor = 0xAA36D1E7;
    private static final int accuracyCircleStrokeColor = 0xAA308CD6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The extras are read before moveToNotificationPage, which reads both fields to decide
        // which screen to open straight away.
        moveToActivity = getIntent().getStringExtra("intent_flag");
        orderId = getIntent().getStringExtra("order_id");
        moveToNotificationPage();
        // initView creates the pay dialog and the rent views that the unfinished-order reply
        // updates, so it runs before that request is sent.
        initView();
        getUnFinishOrder();
        showUpdateDialog();
        AppUtils.putClientIdToServer(this);
    }

    @Override
    public void initView() {
        this.titleTextView = (TextView) findViewById(R.id.title_textView);
        titleTextView.setText(getString(R.string.app_name));
        backImageView = (ImageView) findViewById(R.id.back_imageView);
        backImageView.setOnClickListener(this);
        backImageView.setBackgroundResource(R.mipmap.top_user_bg);

        findViewById(R.id.news_imageView).setOnClickListener(this);
        findViewById(R.id.request_location_imageView).setOnClickListener(this);

        this.mMapView = (MapView) findViewById(R.id.baiDu_mapView);
        mBaiDuMap = mMapView.getMap();
        // Zoom is kept between 13 and 20; the first-fix zoom of 17 falls inside this range.
        mBaiDuMap.setMaxAndMinZoomLevel(20, 13);
        MyLocationConfiguration locationConfig = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, BitmapDescriptorFactory.fromResource(R.mipmap.baidu_map_icon), accuracyCircleFillColor, accuracyCircleStrokeColor);
        mBaiDuMap.setMyLocationConfigeration(locationConfig);
        // 开启定位图层
        mBaiDuMap.setMyLocationEnabled(true);

        mBaiDuMap.setOnMarkerClickListener(this); // 设置Marker点击事件
        mBaiDuMap.setOnMapClickListener(this);

        // 移除地图自带的子控件
        mMapView.removeViewAt(1);
        mMapView.removeViewAt(2);

        // Uses the application-wide location client and adds this activity's listener to it;
        // onDestroy stops the client and removes the listener again.
        mLocClient = BaseApplication.getInstance().mLocationClient;
        mLocClient.registerLocationListener(myListener); // 注册定位监听函数
        mLocClient.start();

        scanCodeLayout = (LinearLayout) findViewById(R.id.scan_rent_layout);
        scanCodeLayout.setOnClickListener(this);
        scanCodeLayout.getBackground().setAlpha(200);

        rentImageView = (ImageView) findViewById(R.id.rent_imageView);
        rentTextView = (TextView) findViewById(R.id.rent_textView);

        // Created with the unpaid-order text. Other paths rewrite its text, icon and button label
        // before showing it.
        this.orderPayDialog = OrderPayDialog.createDialog(this).setContent("您有一份订单未支付").setListener(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
        // The drawer stays locked closed until back_imageView opens it for a logged-in user, and
        // the logout reply locks it again.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        mDrawerLayout.requestDisallowInterceptTouchEvent(true);

    }

    @Override
    public void ensureAction() {
        // The dialog is dismissed before branching; its text still tells which prompt the user
        // confirmed.
        if (orderPayDialog != null && orderPayDialog.isShowing()) {
            orderPayDialog.dismiss();
        }
        // The exact logout question is set only by loginOutAction, so any other text is taken as
        // the unpaid-order prompt and opens the order details for orderId.
        if (orderPayDialog.getCenterTextView().getText().equals("您确定退出登录？")) {
            loginOutRequest();
        } else {
            Intent intent = new Intent(MainActivity.this, OrderDetailActivity.class);
            intent.putExtra("from_activity", "MainActivity");
            intent.putExtra("order_id", orderId);
            startActivity(intent);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Any tap on the map outside a marker closes the station info window.
        mBaiDuMap.hideInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Override
    public void ensureUpdate() {
        // Opens the configured update URL with ACTION_VIEW, so the system chooses an app to handle
        // it.
        Uri uri = Uri.parse(ConfigUtils.getInstance().getUpdateUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.request_location_imageView:
                // Replays the camera update saved at the first fix to re-centre on that position.
                mBaiDuMap.animateMapStatus(mMapStatusUpdate); //动画的方式到地图状态
                break;
            case R.id.scan_rent_layout:
                // The checks run in order: network first, then login, and only then the
                // status-based action.
                if (!NetWorkUtils.isConnected(getBaseContext())) {
                    ToastUtils.show(MainActivity.this, getResources().getString(R.string.no_internet));
                } else if (BaseApplication.getInstance().getToken() == null) {
                    ToastUtils.show(MainActivity.this, "请先登录账户");
                    // Request code 100 is the login request; onActivityResult reloads the
                    // unfinished order when it returns RESULT_OK.
                    startActivityForResult(new Intent(this, LoginActivity.class), 100);
                } else {
                    // Status comes from the last unfinished-order reply or new intent. For
                    // example, after a reply with status 100 this opens RentDetailActivity with
                    // that order's id.
                    switch (status) {
                        case 0:
                        case 100:
                            Intent intent = new Intent(MainActivity.this, RentDetailActivity.class);
                            intent.putExtra("order_id", orderId);
                            startActivity(intent);
                            break;
                        case 200:
                            if (orderPayDialog != null && !orderPayDialog.isShowing()) {
                                orderPayDialog.getCenterTextView().setText("您有一份订单未支付");
                                orderPayDialog.getIconImageView().setBackgroundResource(R.mipmap.bicycle_icon_bg);
                                orderPayDialog.getEnsureButton().setText("立即支付");
                                orderPayDialog.show();
                            }
                            break;
                        // Covers -1 and every code not listed above, so a user with no open order
                        // goes to the scanner.
                        default:
                            Intent captureIntent = new Intent(MainActivity.this, CaptureActivity.class);
                            startActivity(captureIntent);
                    }
                }
                break;
            case R.id.back_imageView:
                if (BaseApplication.getInstance().getToken() == null) {
                    ToastUtils.show(MainActivity.this, "请先登录账户");
                    startActivityForResult(new Intent(this, LoginActivity.class), 100);
                } else {
                    // The drawer is unlocked after opening so the user can then swipe it closed or
                    // open again.
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super here, so the activity is not finished by default; exit() either
        // shows the hint or ends the process.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void exit() {
        // Two presses within two seconds end the process. For example, a press at 10000 ms shows
        // the hint and stores 10000; a press at 11500 ms is 1500 ms later, which is not over 2000,
        // so the process is killed.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login started with request code 100 refreshes the
        // order state, now that a token exists.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            getUnFinishOrder();
        }
    }

    @Override
    public void onPause() {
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
        // 退出时销毁定位
        mLocClient.stop();
        mLocClient.unRegisterLocationListener(myListener);
        // 关闭定位图层
        mBaiDuMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Setting this to null is what makes MyLocationListener ignore any fix that still arrives
        // after destruction.
        mMapView = null;
        mInfoWindow = null;
        // stationIcon is shared by every station marker, so it is recycled only once the map is
        // gone.
        stationIcon.recycle();
        super.onDestroy();
    }

    private void getNearStations(double latitude, double longitude) {
        if (NetWorkUtils.isConnected(getBaseContext())) {
            // Starts from the common parameters and adds the coordinates as decimal strings.
            HashMap<String, String> stationsMap = AppUtils.getBaseHashMap();
            stationsMap.put("latitude", String.valueOf(latitude));
            stationsMap.put("longitude", String.valueOf(longitude));

            // Every data fetch here is a GET; logout alone is a POST.
            VolleyManager.getInstance().getNetWorkData(Request.Method.GET, AppUtils.getRequestMapUrl("/service/bicycle/stations", stationsMap), null, this);
        } else {
            ToastUtils.show(MainActivity.this, getResources().getString(R.string.no_internet));
        }
    }

    @Override
    public void handleDataBySelf(MetaMode meta, JSONObject result, String url) {
        // Replies whose meta code is not 200 are ignored here, so the screen keeps its previous
        // state.
        if (meta.getCode() == 200) {
            // Each branch matches the URL the same way its request was built, so a change to a
            // request path must be made in both places.
            if (url.equals(AppUtils.getRequestMapUrl("/service/bicycle/orders/unfinished", null))) {
                JSONObject unfinishedOrder = result.optJSONObject("unfinishedOrder");
                orderId = unfinishedOrder.optString("id");
                // A missing status reads as -1, which keeps the scan state set just below.
                status = unfinishedOrder.optInt("status", -1);
                // The button is reset to the scan state before the switch, so only codes 0 and 100
                // change it to rent details.
                rentImageView.setBackgroundResource(R.mipmap.scan_code);
                rentTextView.setText("扫码租车");
                switch (status) {
                    case 0:
                    case 100:
                        rentImageView.setBackgroundResource(R.mipmap.rent_detail);
                        rentTextView.setText("租车详情");
                        break;
                    case 200:
                        if (orderPayDialog != null && !orderPayDialog.isShowing()) {
                            orderPayDialog.getCenterTextView().setText("您有一份订单未支付");
                            orderPayDialog.getIconImageView().setBackgroundResource(R.mipmap.bicycle_icon_bg);
                            orderPayDialog.getEnsureButton().setText("立即支付");
                            orderPayDialog.show();
                        }
                        break;
                    default:
                        break;
                }
            } else if (url.equals(AppUtils.getLoginRequestMapUrl("/logoff", null))) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
                // Removing the stored token logs the user out locally; the rent button and status
                // go back to scan mode to match.
                SharedPreferenceUtils.remove(MainActivity.this, "user_token");
                rentImageView.setBackgroundResource(R.mipmap.scan_code);
                rentTextView.setText("扫码租车");
                status = -1;
            } else if (url.contains("/service/bicycle/stations/")) {
                JSONObject station = result.optJSONObject("station");
                stationMode.setEnHireNum(station.optInt("enHireNum"));
                stationMode.setDisHireNum(station.optInt("disHireNum"));
                showAndHideInfoWindow(stationMode, currentMarker.getPosition());
            } else {
                mBaiDuMap.clear();
                JSONArray array = result.optJSONArray("stationLists");
                if (array != null) {
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        stationMode = new StationMode(array.optJSONObject(i));
                        // The loop index i becomes both the marker's z-index and the row's
                        // position in stationList. For example, the third station gets zIndex 2
                        // and is read back with stationList.get(2).
                        mBaiDuMap.addOverlay(new MarkerOptions().position(new LatLng(Double.parseDouble(stationMode.getLatitude()), Double.parseDouble(stationMode.getLongitude()))).icon(stationIcon).zIndex(i));
                        // Stations flagged as selected get their info window opened as soon as the
                        // list loads.
                        if (stationMode.isSelected()) {
                            showAndHideInfoWindow(stationMode, new LatLng(Double.parseDouble(stationMode.getLatitude()), Double.parseDouble(stationMode.getLongitude())));
                        }
                        stationList.add(stationMode);
                    }
                }
            }
        }
    }

    @Override
    public void handleErrorBySelf(String error, String url) {
        ToastUtils.show(MainActivity.this, error);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        currentMarker = marker;
        // The z-index is used as a list index, following the ordering set when the markers were
        // added.
        stationMode = stationList.get(marker.getZIndex());
        // The window first shows the counts already known, and the detail request then reopens it
        // with fresh ones.
        showAndHideInfoWindow(stationMode, currentMarker.getPosition());
        requestLocationData(stationMode.getId());
        // Returning true marks the tap as handled by this listener.
        return true;
    }

    /**
     * Builds a new window from the inflated layout each time, so the old window is replaced rather
     * than updated.
     */
    private void showAndHideInfoWindow(final StationMode stationMode, final LatLng ll) {
        View infoWindowView = LayoutInflater.from(this).inflate(R.layout.baidu_infowindow_view, null);
        TextView nameTextView = (TextView) infoWindowView.findViewById(R.id.name_textView);
        nameTextView.setText(stationMode.getName());
        TextView rentTextView = (TextView) infoWindowView.findViewById(R.id.enable_rent_textView);
        rentTextView.setText("可租：" + stationMode.getEnHireNum());
        TextView returnTextView = (TextView) infoWindowView.findViewById(R.id.enable_return_textView);
        returnTextView.setText("可还：" + stationMode.getDisHireNum());

        // The vertical offset is 25dp converted to pixels and negated; at density 3.0 it is -75
        // px.
        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(infoWindowView), ll, -(int) (25 * getResources().getDisplayMetrics().density), new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
                // Taps open route planning from the first-fix position to the station's position.
                Intent intent = new Intent(MainActivity.this, RoutePlanActivity.class);
                intent.putExtra("startLatitude", currentLatLng.latitude);
                intent.putExtra("startLongitude", currentLatLng.longitude);
                intent.putExtra("endLatitude", ll.latitude);
                intent.putExtra("endLongitude", ll.longitude);
                startActivity(intent);
            }
        });
        mBaiDuMap.showInfoWindow(mInfoWindow);
    }

    private void getUnFinishOrder() {
        // Requests nothing, with no message, when offline or logged out, so the rent button keeps
        // its current state.
        if (NetWorkUtils.isConnected(getBaseContext()) && BaseApplication.getInstance().getToken() != null) {
            VolleyManager.getInstance().getNetWorkData(Request.Method.GET, AppUtils.getRequestMapUrl("/service/bicycle/orders/unfinished", null), null, this);
        }
    }

    /**
     * 根据来源页面更新租车按钮状态
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // orderId is replaced from any intent that names its source, even when the order id extra
        // is empty.
        if (intent.getStringExtra("from_activity") != null) {
            orderId = intent.getStringExtra("order_id");
            if (intent.getStringExtra("from_activity").equals("RentDetailActivity")) {
                // An empty order id from rent details means no open rental. The reply is
                // re-fetched only when the caller sets the unfinish extra.
                if (TextUtils.isEmpty(orderId)) {
                    rentImageView.setBackgroundResource(R.mipmap.scan_code);
                    rentTextView.setText("扫码租车");
                    status = -1;
                    if (intent.getBooleanExtra("unfinish", false)) {
                        getUnFinishOrder();
                    }
                } else {
                    rentImageView.setBackgroundResource(R.mipmap.rent_detail);
                    rentTextView.setText("租车详情");
                    // Status 0 makes the next scan-button tap open rent details for the new
                    // orderId.
                    status = 0;
                }
            } else if (intent.getStringExtra("from_activity").equals("OrderDetailActivity")) {
                rentImageView.setBackgroundResource(R.mipmap.scan_code);
                rentTextView.setText("扫码租车");
                // If the isPay extra is missing it is taken as paid, which resets the status to
                // -1.
                if (intent.getBooleanExtra("isPay", true)) {
                    status = -1;
                } else {
                    // Status 200 makes later scan-button taps reopen this unpaid-order dialog.
                    status = 200;
                    if (orderPayDialog != null && !orderPayDialog.isShowing()) {
                        orderPayDialog.getCenterTextView().setText("您有一份订单未支付");
                        orderPayDialog.getIconImageView().setBackgroundResource(R.mipmap.bicycle_icon_bg);
                        orderPayDialog.getEnsureButton().setText("立即支付");
                        orderPayDialog.show();
                    }
                }
            }
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            // Every fix moves the location dot, using the fix's radius as its accuracy, even after
            // the first-fix steps below.
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            mBaiDuMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(currentLatLng).zoom(17.0f);
                mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
                mBaiDuMap.animateMapStatus(mMapStatusUpdate);
                // The first position is also stored on the application for other screens to read.
                BaseApplication.getInstance().setCurrentLatLng(currentLatLng);
                getNearStations(location.getLatitude(), location.getLongitude());
            }
        }
    }

    public void loginOutAction() {
        // Skipped while the dialog is already showing, so an open unpaid prompt is not
        // overwritten.
        if (orderPayDialog != null && !orderPayDialog.isShowing()) {
            // ensureAction checks for this exact text to decide on logout, so the two strings must
            // stay the same.
            orderPayDialog.getCenterTextView().setText("您确定退出登录？");
            orderPayDialog.getIconImageView().setBackgroundResource(R.mipmap.login_out_bg);
            orderPayDialog.getEnsureButton().setText("确定");
            orderPayDialog.show();
        }
    }

    private void loginOutRequest() {
        startProgressDialog("");
        // Logout is sent as a POST; its reply clears the token in handleDataBySelf.
        VolleyManager.getInstance().getNetWorkData(Request.Method.POST, AppUtils.getLoginRequestMapUrl("/logoff", null), null, this);
    }

    private void requestLocationData(String id) {
        if (NetWorkUtils.isConnected(getBaseContext())) {
            // The station id is added to the path, and the reply is sent to the trailing-slash
            // branch of handleDataBySelf.
            VolleyManager.getInstance().getNetWorkData(Request.Method.GET, AppUtils.getRequestMapUrl("/service/bicycle/stations/" + id, null), null, this);
        }
    }

    private void showUpdateDialog() {
        // The dialog is shown only when the configured version code is present and differs from
        // the built-in one.
        if (ConfigUtils.getInstance().getVersionCode() != null && !ConfigUtils.getInstance().getVersionCode().equals(AppConstant.VERSION_CODE)) {
            updateDialog = UpdateDialog.createDialog(this);
            boolean isForceUpdate = ConfigUtils.getInstance().isForcibly();
            updateDialog.setContent(ConfigUtils.getInstance().getDesc(), isForceUpdate);
            if (isForceUpdate) {
                // A forced update makes the dialog non-cancelable; otherwise it can be dismissed
                // normally.
                updateDialog.setCancelable(false);
            }
            updateDialog.show();
            // The listener is set after show(), and ensureUpdate opens the update link when the
            // dialog calls it.
            updateDialog.setListener(this);
        }
    }

    private void moveToNotificationPage() {
        // The intent_flag extra picks at most one screen to open right away; a missing or unknown
        // value opens nothing.
        if (moveToActivity != null && moveToActivity.equals("RentDetailActivity")) {
            Intent intent = new Intent(MainActivity.this, RentDetailActivity.class);
            // The order id comes from the same launching intent, read in onCreate.
            intent.putExtra("order_id", orderId);
            System.out.println("RentDetailActivity——orderId:" + orderId);
            startActivity(intent);
        } else if (moveToActivity != null && moveToActivity.equals("OrderDetailActivity")) {
            Intent intent = new Intent(MainActivity.this, OrderDetailActivity.class);
            intent.putExtra("from_activity", "MainActivity");
            intent.putExtra("order_id", orderId);
            System.out.println("OrderDetailActivity-orderId:" + orderId);
            startActivity(intent);
        } else if (moveToActivity != null && moveToActivity.equals("MyBondActivity")) {
            Intent intent = new Intent(MainActivity.this, MyBondActivity.class);
            intent.putExtra("from_activity", "MainActivity");
            startActivity(intent);
        }
    }
}
