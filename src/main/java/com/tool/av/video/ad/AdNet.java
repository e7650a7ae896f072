/*
 * Keeps location data and fetches ad position ids from the ad server. The updateLocInfo overloads
 * fill the shared static gdInfo from a GDInfo, a BdLocation or an Android Address. getAdPosReal
 * reads gdInfo to build the query. On the main thread it then sets the static adLimit flag and
 * passes the response's data to the callback. adLimit can only become false after some
 * updateLocInfo call has supplied both a province and a city.
 */
package com.tool.av.video.ad;

import android.location.Address;
import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.DeviceUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpNoBodyParam;

public class AdNet {

    /**
     * Shared by every caller. It is null until an updateLocInfo overload runs, and while null the
     * request sends empty strings for city, province, rectangle and adcode.
     */
    public static GDInfo gdInfo;

    /**
     * Starts true and stays true until a response arrives while a province and a city are known.
     * AdSdk reads it to skip ads, and AdNewInter reads it to throttle them.
     */
    public static boolean adLimit = true;

    public static void updateLocInfo(GDInfo gdInfo) {
        AdNet.gdInfo = gdInfo;
    }

    /**
     * Writes only city, province, cityCode and district, and only when the whole content and
     * address_detail chain is non-null; other fields keep earlier values. The numeric city code
     * goes through String.valueOf, so 131 becomes "131".
     */
    public static void updateLocInfo(BdLocation bdLocation) {
        if (gdInfo == null) {
            gdInfo = new GDInfo();
        }
        if (bdLocation != null && bdLocation.getContent() != null && bdLocation.getContent().getAddress_detail() != null) {
            LocationDetail addressDetail = bdLocation.getContent().getAddress_detail();
            gdInfo.city = addressDetail.getCity();
            gdInfo.province = addressDetail.getProvince();
            gdInfo.cityCode = String.valueOf(addressDetail.getCity_code());
            gdInfo.district = addressDetail.getDistrict();
        }
    }

    public static void updateLocInfo(Address address) {
        if (gdInfo == null) {
            gdInfo = new GDInfo();
        }
        gdInfo.longitude = address.getLongitude();
        gdInfo.latitude = address.getLatitude();
        gdInfo.city = address.getLocality();
        gdInfo.province = address.getAdminArea();
        gdInfo.country = address.getCountryName();
        if (address.getMaxAddressLineIndex() >= 0) {
            gdInfo.address = address.getAddressLine(0);
        }
        gdInfo.isAccuracy = true;
        gdInfo.cityCode = address.getPostalCode();
        gdInfo.district = address.getSubLocality();

    }


    public interface OnAdPosResult {
        void onResult(AdNewConfig.AdID id);
    }

    /**
     * 获取广告位置
     */
    public static void getAdPos(int adType, OnAdPosResult onAdPosResult) {
        getAdPosReal(adType, onAdPosResult);
    }

    /**
     * The callback fires exactly once, on the main thread. On success it gets adConfig.data, which
     * may be null; on any network or parse error it gets null, so callers must null-check. An
     * error leaves adLimit at its previous value.
     */
    public static void getAdPosReal(int adType, OnAdPosResult onAdPosResult) {

        RxHttpNoBodyParam param = RxHttp.get("http://ad.adserver.example:3004/app/pos")
                .add("adType", adType)
                .add("manufacturer", DeviceUtils.getManufacturer())
                .add("model", DeviceUtils.getModel())
                .add("brand", Build.BRAND)
                .add("city", gdInfo != null ? gdInfo.city:"")
                .add("province", gdInfo != null ? gdInfo.province:"")
                .add("rectangle", gdInfo != null ? gdInfo.rectangle:"")
                .add("adcode", gdInfo != null ? gdInfo.adcode:"")
                .add("ch", "huawei")
                .add("version", 6001)
                .add("appId", "APP_ID_PLACEHOLDER");
        param.asClass(AdNewConfig.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        adConfig -> {
                            // Without a known location the ads stay limited
                            if (gdInfo == null || adConfig.data == null|| TextUtils.isEmpty(gdInfo.province) || TextUtils.isEmpty(gdInfo.city)) {
                                adLimit = true;
                            } else {
                                // A server limit of 1 keeps ads limited; any other value, such as
                                // 0, lifts the limit.
                                adLimit = adConfig.limit == 1;
                            }
                            onAdPosResult.onResult(adConfig.data);
                        },
                        throwable -> {
                            onAdPosResult.onResult(null);
                        }
                );
    }

}
