/*
 * Takes one device location fix, sends its latitude and longitude to StoreApi.uploadLocation, and
 * passes the returned Address2 or a failure to a LocationCallback. The constructor creates the
 * client and registers the options and the result listener. Locating begins only when run() starts
 * the client on this thread. Set the callback before start(), since an outcome that arrives while
 * it is null is dropped. The result listener stops the client on the first result.
 */
package com.ixravex.app1.util;

import android.app.Activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixravex.app1.model.Address2;
import com.ixravex.app1.parser.ApiException;
import com.ixravex.app1.parser.Callback;
import com.ixravex.app1.parser.StoreApi;

public class LocationThread extends Thread {

    public interface LocationCallback {
        public void onSuccess(Address2 addr);

        public void onFailure();

    }

    Activity activity;

    LocationClient locationClient;

    /**
     * Stays null until setListener gets a non-null value; while null, every outcome is silently
     * dropped.
     */
    private LocationCallback listener;

    public LocationThread(Activity act) {
        super();
        activity = act;

        locationClient = new LocationClient(activity);
        // Options and the result listener are registered here; the client starts only in run().
        startLocating();
    }

    private void startLocating() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度
        option.setCoorType("bd09ll");// 百度加密经纬度坐标系
        // Results would repeat each second, but the listener stops the client after the first one.
        option.setScanSpan(1000);// 定位间隔1s
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(true);// 打开gps
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);// 返回的定位结果包含手机位置描述
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (activity == null) {
                    return;
                }
                // Stopping first makes this a one-shot lookup; an exception from stop is ignored
                // so the result is still handled.
                if (locationClient != null) {
                    try {
                        locationClient.stop();
                    } catch (Exception e) {

                    }
                }
                // A null or failed location is reported as a failure without any upload.
                if (bdLocation == null
                        || (bdLocation.getLocType() != BDLocation.TypeGpsLocation
                        && bdLocation.getLocType() != BDLocation.TypeNetWorkLocation
                        && bdLocation.getLocType() != BDLocation.TypeOffLineLocation
                        && bdLocation.getLocType() != BDLocation.TypeCacheLocation)) {
                    if (listener != null) {
                        listener.onFailure();
                    }
                } else {
                    // Coordinates are sent in the type set in the options; StoreApi answers
                    // through onItem with an Address2 or through onResult with an error.
                    StoreApi.uploadLocation(bdLocation.getLatitude(),
                            bdLocation.getLongitude(),
                            new Callback<Address2>() {

                                @Override
                                public void onItem(int paramInt,
                                                   Address2 paramType) {
                                    // Outcomes are dropped once the activity is finishing, so no
                                    // callback reaches a closing screen.
                                    if (activity != null
                                            && !activity.isFinishing()) {
                                        if (listener != null) {
                                            listener.onSuccess(paramType);
                                        }
                                    }
                                }

                                @Override
                                public void onFinish() {

                                }

                                @Override
                                public void onResult(ApiException e) {
                                    // The ApiException is not passed on; the caller only learns of
                                    // a failure.
                                    if (activity != null
                                            && !activity.isFinishing()) {
                                        if (listener != null) {
                                            listener.onFailure();
                                        }
                                    }
                                }
                            });

                    // 逆向地理编码获得地址
                }

            }
        });
    }

    public void setListener(LocationCallback listener2) {
        // A null argument is ignored and keeps any earlier listener.
        if (listener2 != null)
            this.listener = listener2;
    }

    @Override
    public void run() {
        // Thread.run() without a Runnable does nothing, so this thread's only work is starting the
        // client; results come through the registered listener.
        super.run();
        locationClient.start();
    }
}
