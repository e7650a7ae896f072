/*
 * Shows one interstitial-style ad from whichever network the server picks. show fetches the
 * TT_NEW_INTER position and stores its main and fallback ids in fields. While AdNet.adLimit is
 * set, a load is allowed only when at least an hour has passed since the timestamp stored under
 * NEW_INTER. loadAd dispatches by platform to a TT full-screen video or a GDT unified
 * interstitial, and each is shown as soon as it loads. The first load failure on either network
 * retries once with fallbackPosId, read from the field at that moment.
 */
package com.tool.av.video.ad;

import android.app.Activity;

import com.blankj.utilcode.util.SPUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class AdNewInter {

    /**
     * Held in a field because the onADReceive callback needs this same instance to call show.
     */
    UnifiedInterstitialAD iad;

    private final Activity activity;

    AdNewConfig.AdPosId mainPosId;
    AdNewConfig.AdPosId fallbackPosId;
    /**
     * Counts failures across both networks for the life of this object. After the first retry,
     * later errors, including ones from the fallback ad, do nothing more.
     */
    int errCnt = 0;

    public AdNewInter(Activity activity) {

        this.activity = activity;
    }

    /**
     * 获取广告位置
     */
    public void show() {
        // Nothing is shown when the request fails or the server returns no main position.
        AdNet.getAdPos(AdPosConst.TT_NEW_INTER, id -> {
            if (id == null || id.mainPosId == null) {
                return;
            }
            mainPosId = id.mainPosId;
            fallbackPosId = id.fallbackPosId;
            // getAdPos updates adLimit from this response before calling back, so this reads the
            // fresh value rather than the one seen when show was called.
            if (AdNet.adLimit) {
                // When limited, show at most once per hour
                long adTime = SPUtils.getInstance().getLong("NEW_INTER",0);
                // A stored 0 means no earlier show. Example: stored 1,000,000 and now 4,000,000
                // gives 3,000,000, below 1000*60*60 = 3,600,000 ms, so nothing loads.
                if (adTime == 0 || System.currentTimeMillis() - adTime > 1000*60*60) {
                    // The timestamp is saved before loading, so a failed load still uses up the
                    // hour.
                    SPUtils.getInstance().put("NEW_INTER", System.currentTimeMillis());
                    loadAd(mainPosId);
                }
            } else {
                loadAd(mainPosId);
            }
        });

    }

    /**
     * Platform 1 goes to the TT SDK and platform 2 to GDT. A null position or any other platform
     * loads nothing and triggers no fallback.
     */
    private void loadAd(AdNewConfig.AdPosId adPosId) {
        if (adPosId != null) {
            if (adPosId.platform == 1) {
                loadTTAd(adPosId.openAppId, adPosId.posId);
            }
            if (adPosId.platform == 2) {
                loadQQAd(adPosId.openAppId, adPosId.posId);
            }
        }
    }

    private void loadQQAd(String openAppId, String posId) {
        GDTAdSdk.init(activity, openAppId);
        iad = new UnifiedInterstitialAD(activity, posId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                iad.show(activity);
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onNoAD(AdError adError) {

                // onNoAD and onRenderFail share this guard, so at most one of them starts the
                // fallback.
                if (errCnt == 0) {
                    errCnt++;
                    loadAd(fallbackPosId);
                }
            }

            @Override
            public void onADOpened() {

            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onRenderSuccess() {

            }

            @Override
            public void onRenderFail() {
                if (errCnt == 0) {
                    errCnt++;
                    loadAd(fallbackPosId);
                }
            }
        });
        iad.loadAD();
    }

    /**
     * A failure in SDK initialization ends the attempt here; the fallback position is tried only
     * on load errors.
     */
    private void loadTTAd(String openAppId, String posId) {
        initTTSDK(openAppId, new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(posId)
                        .setSupportDeepLink(true)
                        .setOrientation(1)
                        .setExpressViewAcceptedSize(500,500)
                        .build();
                mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int i, String s) {

                        if (errCnt == 0) {
                            errCnt++;
                            loadAd(fallbackPosId);
                        }
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                        ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                            @Override
                            public void onAdShow() {

                            }

                            @Override
                            public void onAdVideoBarClick() {

                            }

                            @Override
                            public void onAdClose() {

                            }

                            @Override
                            public void onVideoComplete() {

                            }

                            @Override
                            public void onSkippedVideo() {

                            }
                        });
                        // Shown straight from the load callback instead of waiting for the cached
                        // callback.
                        ttFullScreenVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                    }

                    @Override
                    public void onFullScreenVideoCached() {

                    }

                    @Override
                    public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

                    }
                });
            }

            @Override
            public void fail(int i, String s) {

            }
        });
    }

    /**
     * When TTAdSdk already reports a successful init, success is called synchronously and setup is
     * skipped, so a later call with a different app id keeps the first one. Otherwise the SDK is
     * initialized with a config built from openAppId, and the start result is forwarded to the
     * callback.
     */
    private void initTTSDK(String openAppId, TTAdSdk.InitCallback initCallback) {
        if (TTAdSdk.isInitSuccess()) {
            initCallback.success();
            return;
        }
        TTAdConfig wmConfig = new TTAdConfig.Builder()
                .appId(openAppId)
                .useMediation(false)
                .supportMultiProcess(true)
                .appName("添加水印")
                .useTextureView(true)
                .build();
        TTAdSdk.init(activity, wmConfig);
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {

                initCallback.success();
            }

            @Override
            public void fail(int i, String s) {
                initCallback.fail(i, s);
            }
        });
    }

}
