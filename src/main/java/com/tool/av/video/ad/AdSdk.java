/*
 * Single entry point that checks conditions for each ad type before handing off to AdNative,
 * AdFeed, AdNewInter, AdReward or AdBanner. Every method except showBanner returns early when
 * either VPNDetection check reports a VPN. The interstitial and reward methods also return while
 * AdNet.adLimit is set. The isAdOpen state comes from a SPLASH request with openFlag: ads count as
 * open when code is 0 and a main position exists. The singleton is created lazily on the first
 * getInstance call.
 */
package com.tool.av.video.ad;

import android.app.Activity;
import android.widget.FrameLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import rxhttp.wrapper.param.RxHttp;

public class AdSdk {

    private static AdSdk adSdk = null;

    private AdSdk() {
    }

    public void initAdSdk() {
        initConfigAndSDK();
    }

    public static AdSdk getInstance() {
        if (adSdk == null) {
            adSdk = new AdSdk();
        }

        return adSdk;
    }

    /**
     * Set only by the two SPLASH requests below. It stays false until a matching response arrives
     * and keeps its last value when a request fails.
     */
    private boolean isAdOpen = false;

    public interface AdOpenBack {
        void onBack(boolean isAdOpen);
    }

    /**
     * Returns the current value at once. When it is false, it starts a new request whose result
     * shows only in later calls, so the first call returns false even if the server would report
     * ads as open.
     */
    public boolean isAdOpen() {
        if (!isAdOpen) {
            initConfigAndSDK();
        }
        return isAdOpen;
    }

    private AdConfig config;

    /**
     * Errors are swallowed, leaving isAdOpen unchanged.
     */
    private void initConfigAndSDK() {
        RxHttp.get("http://ad.adserver.example:3004/app/pos")
                .add("adType", AdPosConst.SPLASH)
                .add("ch", "huawei")
                .add("version", 6001)
                .add("openFlag", 1)
                .add("appId", "APP_ID_PLACEHOLDER")
                .asClass(AdNewConfig.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        adConfig -> {
                            isAdOpen = adConfig != null && adConfig.code == 0 && adConfig.data != null && adConfig.data.mainPosId != null;
                        },
                        throwable -> {
                        });
    }

    /**
     * The callback fires once, on the main thread. On error it receives the previously cached
     * flag.
     */
    public void isAdOpen(AdOpenBack adOpenBack) {
        RxHttp.get("http://ad.adserver.example:3004/app/pos")
                .add("adType", AdPosConst.SPLASH)
                .add("ch", "huawei")
                .add("openFlag", 1)
                .add("version", 6001)
                .add("appId", "APP_ID_PLACEHOLDER")
                .asClass(AdNewConfig.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        adConfig -> {
                            isAdOpen = adConfig != null && adConfig.code == 0 && adConfig.data != null && adConfig.data.mainPosId != null;
                            adOpenBack.onBack(isAdOpen);
                        },
                        throwable -> {
                            adOpenBack.onBack(isAdOpen);
                        });
    }

    /**
     * 广告获取完奖励回调
     */
    public interface OnRewardBack {
        void onReward(int type);
    }

    /**
     * 拉取QQ列表广告
     */
    public void showQQNative(Activity activity, FrameLayout frameLayout) {
        // Both VPN checks must be false for the ad to load.
        if (VPNDetection.isVPNConnected(activity) || VPNDetection.isVPNActive()) {
            return;
        }
        new AdNative(activity, frameLayout).show();
    }

    public void loadFeed(Activity activity, int width, AdFeed.OnAdListInterface onAdListInterface) {
        if (VPNDetection.isVPNConnected(activity) || VPNDetection.isVPNActive()) {
            return;
        }
        AdFeed adFeed = new AdFeed(activity, width, onAdListInterface);
        adFeed.loadFeed();
    }

    public void showNewInter(Activity activity) {
        if (VPNDetection.isVPNConnected(activity) || VPNDetection.isVPNActive()) {
            return;
        }
        // Because of this return, AdNewInter's hourly throttle applies only when adLimit is false
        // here but its own fresh response sets it back to true.
        if (AdNet.adLimit) {
            return;
        }
        AdNewInter newInter = new AdNewInter(activity);
        newInter.show();
    }

    public void showReward(Activity activity, String msg, OnRewardBack onRewardBack) {
        if (VPNDetection.isVPNConnected(activity) || VPNDetection.isVPNActive()) {
            return;
        }
        if (AdNet.adLimit) {
            return;
        }
        new AdReward(activity).show(onRewardBack, msg);
    }

    public void showReward(Activity activity) {
        if (VPNDetection.isVPNConnected(activity) || VPNDetection.isVPNActive()) {
            return;
        }
        if (AdNet.adLimit) {
            return;
        }
        new AdReward(activity).show();
    }

    /**
     * The only show method without VPN or limit checks.
     */
    public void showBanner(Activity activity, FrameLayout frameLayout) {
        new AdBanner(activity, frameLayout).show();
    }


    public void showInterAd(Activity activity) {
        if (VPNDetection.isVPNConnected(activity) || VPNDetection.isVPNActive()) {
            return;
        }
        // showNewInter repeats the VPN check and adds the adLimit check.
        showNewInter(activity);
    }

    public void updateConfig(AdConfig config) {
        this.config = config;
    }

}
