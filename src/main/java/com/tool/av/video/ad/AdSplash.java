package com.tool.av.video.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

/**
 * Runs a splash ad from a main ad position, then from a fallback position, and hands control back
 * through SplashListener whenever no ad can be shown.
 */
public class AdSplash {

    /**
     * enterMain moves on without an ad (skipped, failed or closed); onADDismissed is only raised
     * by the GDT splash when it is dismissed.
     */
    public interface SplashListener{
        public void enterMain();
        public void onADDismissed();
    }
    Activity context;
    ViewGroup adContainer;
    AdNewConfig.AdPosId mainPosId, fallbackPosId;

    SplashListener splashListener;
    public AdSplash(Activity context, SplashListener splashListener, ViewGroup adContainer) {
        this.context = context;
        this.splashListener = splashListener;
        this.adContainer = adContainer;
    }

    /**
     * With a VPN on, or with ads limited or no main position id, no ad is requested and the app
     * goes straight to main.
     */
    public void showSplash(){
        AdNet.getAdPos(AdPosConst.SPLASH, id -> {
            if (VPNDetection.isVPNConnected(context) || VPNDetection.isVPNActive()) {
                splashListener.enterMain();
            } else if (AdNet.adLimit || id == null || id.mainPosId == null || id.mainPosId.posId == null) {
                splashListener.enterMain();
            } else {
                mainPosId = id.mainPosId;
                fallbackPosId = id.fallbackPosId;
                loadAd();
            }
        });
    }

    /**
     * Platform 1 picks the CSJ (TTAdSdk) loader and 2 the GDT loader.
     */
    private void loadAd() {
        if(mainPosId != null) {
            if (mainPosId.platform == 1) loadTTAd(mainPosId.openAppId, mainPosId.posId);
            if (mainPosId.platform == 2) loadQQAd(mainPosId.openAppId, mainPosId.posId);
        }
    }

    /**
     * A missing fallback position ends the chain in enterMain.
     */
    private void loadAdFailBack() {
        if(fallbackPosId != null) {
            if(fallbackPosId.platform == 1) loadTTAdFailBack(fallbackPosId.openAppId, fallbackPosId.posId);
            if(fallbackPosId.platform == 2) loadQQAdFailBack(fallbackPosId.openAppId, fallbackPosId.posId);
        } else {
            splashListener.enterMain();
        }
    }

    /**
     * Last step of the chain: any no-ad result goes to main and no further position is tried.
     */
    private void loadQQAdFailBack(String openAppId, String posId) {
        GDTAdSdk.init(context, openAppId);

        SplashAD splashAD = new SplashAD(context, posId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                splashListener.onADDismissed();
            }

            @Override
            public void onNoAD(AdError adError) {
                splashListener.enterMain();
            }

            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADTick(long l) {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADLoaded(long l) {
            }
        });

        splashAD.showFullScreenAd(adContainer);
    }

    /**
     * Shared by the main and fallback CSJ loaders, so only one init retry is made per AdSplash in
     * total. If the main load's retry uses it, a later init failure in the fallback goes straight
     * to main.
     */
    int errCnt = 0;
    private void loadQQAd(String openAppId, String posId) {
        GDTAdSdk.init(context, openAppId);

        SplashAD splashAD = new SplashAD(context, posId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                splashListener.onADDismissed();
            }

            @Override
            public void onNoAD(AdError adError) {
                loadAdFailBack();
            }

            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADTick(long l) {

            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADLoaded(long l) {

            }
        });

        splashAD.showFullScreenAd(adContainer);
    }

    private void loadTTAd(String openAppId, String posId) {

        // Sizes are in pixels here, while the fallback load passes dp for the express view.
        int width = UIUtils.getScreenWidthInPx(context);
        int height = UIUtils.getScreenHeight(context);
        initTTSDK(openAppId, new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                TTAdManager ttAdManager = TTAdSdk.getAdManager();

                TTAdNative mTTAdNative = ttAdManager.createAdNative(context);

                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(posId)
                        .setExpressViewAcceptedSize(width, height)
                        .build();

                // The 3000 is the load timeout in milliseconds. A load failure or timeout goes to
                // the fallback.
                mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
                    @Override
                    public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {

                    }

                    @Override
                    public void onSplashLoadFail(CSJAdError csjAdError) {
                        loadAdFailBack();
                    }

                    @Override
                    public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                        // The splash view is only attached while the activity is alive and the
                        // container exists.
                        if (adContainer != null && !context.isFinishing() && csjSplashAd != null) {
                            csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                                @Override
                                public void onSplashAdShow(CSJSplashAd csjSplashAd) {

                                }

                                @Override
                                public void onSplashAdClick(CSJSplashAd csjSplashAd) {

                                }

                                @Override
                                public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                                    splashListener.enterMain();
                                }
                            });
                            View splashView = csjSplashAd.getSplashView();
                            // Clears anything left in the container, then detaches the view from
                            // any old parent. addView throws if the child already has a parent.
                            adContainer.removeAllViews();
                            UIUtils.removeFromParent(splashView);
                            adContainer.addView(splashView);
                        }
                    }

                    @Override
                    public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                        loadAdFailBack();
                    }
                }, 3000);
            }

            @Override
            public void fail(int code, String msg) {
                // One retry after the first init failure. A second failure enters main without
                // trying the fallback.
                if(errCnt == 0) {
                    errCnt++;
                    loadTTAd(openAppId, posId);
                } else {
                    splashListener.enterMain();
                }
            }
        });
    }

    private void loadTTAdFailBack(String openAppId, String posId) {
        // Express size is given in dp, image size in px. For example, a 1080×2340 px screen at
        // density 3 gives an express size of 360×780 dp.
        float expressViewWidth = UIUtils.getScreenWidthDp(context);
        int width = UIUtils.getScreenWidthInPx(context);
        int height = UIUtils.getScreenHeight(context);
        float expressViewHeight = UIUtils.px2dip(context, height);

        initTTSDK(openAppId, new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                TTAdManager ttAdManager = TTAdSdk.getAdManager();

                TTAdNative mTTAdNative = ttAdManager.createAdNative(context);

                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(posId)
                        .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                        .setImageAcceptedSize(width, height)
                        .build();

                mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
                    @Override
                    public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {

                    }

                    @Override
                    public void onSplashLoadFail(CSJAdError csjAdError) {
                        // No further fallback exists, so every failure here ends in enterMain.
                        splashListener.enterMain();
                    }

                    @Override
                    public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                        if (adContainer != null && !context.isFinishing()) {
                            csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                                @Override
                                public void onSplashAdShow(CSJSplashAd csjSplashAd) {

                                }

                                @Override
                                public void onSplashAdClick(CSJSplashAd csjSplashAd) {

                                }

                                @Override
                                public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                                    splashListener.enterMain();
                                }
                            });
                            View splashView = csjSplashAd.getSplashView();
                            adContainer.removeAllViews();
                            UIUtils.removeFromParent(splashView);
                            adContainer.addView(splashView);
                        } else {
                            splashListener.enterMain();
                        }
                    }

                    @Override
                    public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                        splashListener.enterMain();
                    }
                }, 3000);
            }

            @Override
            public void fail(int code, String msg) {
                if(errCnt == 0) {
                    errCnt ++;
                    if(fallbackPosId != null)
                        loadTTAdFailBack(openAppId, posId);
                    else
                        splashListener.enterMain();
                } else {
                    splashListener.enterMain();
                }
            }
        });
    }

    /**
     * Calls init and start only when the SDK is not yet initialised; otherwise it succeeds at
     * once. Start results are passed on to the caller's callback.
     */
    private void initTTSDK(String openAppId, TTAdSdk.InitCallback initCallback) {
        if(TTAdSdk.isInitSuccess())
            initCallback.success();
        else {
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .appId(openAppId)
                    .useMediation(false)
                    .supportMultiProcess(true)
                    .appName("添加水印")
                    .useTextureView(true)
                    .build());
            //start
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    initCallback.success();
                }

                @Override
                public void fail(int code, String msg) {
                    initCallback.fail(code, msg);
                }
            });
        }
    }
}
