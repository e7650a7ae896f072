/*
 * Loads and shows one rewarded video from the network chosen by the server's REWARD position. show
 * with a message first asks the user in a QMUI dialog: the 取消 action reports -1 to the caller, and
 * the 解锁 action reports 1, then fetches the position and loads the ad. show without arguments
 * fetches and loads directly. loadAd dispatches on platform to TT or GDT, each ad is shown as soon
 * as it loads, and the first error retries once with the fallback position stored during the
 * fetch.
 */
package com.tool.av.video.ad;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class AdReward {

    private RewardVideoAD mRewardVideoAD;

    private AdNewConfig.AdPosId mainPosId;
    private AdNewConfig.AdPosId fallbackPosId;
    private final Activity activity;

    /**
     * One retry in total, shared by the GDT onError and the TT onError; errors after that are
     * ignored.
     */
    private int errCnt = 0;

    public AdReward(Activity activity) {

        this.activity = activity;
    }

    /**
     * The 1 is reported when 解锁 is pressed, before the position is fetched, so that value does not
     * depend on whether an ad later loads or plays.
     */
    public void show(AdSdk.OnRewardBack onRewardBack, String msg) {
        QMUIDialog.MessageDialogBuilder messageDialog = new QMUIDialog.MessageDialogBuilder(activity)
                .setMessage(msg)
                .addAction(new QMUIDialogAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog qmuiDialog, int i) {
                        // Reports -1 before dismissing, and no position is fetched on this path.
                        onRewardBack.onReward(-1);
                        qmuiDialog.dismiss();
                    }
                }))
                .addAction(new QMUIDialogAction("解锁", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog qmuiDialog, int i) {
                        qmuiDialog.dismiss();
                        onRewardBack.onReward(1);
                        // Same fetch-and-load steps as show(), run after the dialog is dismissed.
                        AdNet.getAdPos(AdPosConst.REWARD, id -> {
                            if (id == null || id.mainPosId == null) {
                                return;
                            }
                            mainPosId = id.mainPosId;
                            fallbackPosId = id.fallbackPosId;
                            loadAd(mainPosId);
                        });
                    }
                }));
        messageDialog.create().show();
    }

    /**
     * 获取广告位置
     */
    public void show() {
        AdNet.getAdPos(AdPosConst.REWARD, id -> {
            if (id == null || id.mainPosId == null) {
                return;
            }
            mainPosId = id.mainPosId;
            fallbackPosId = id.fallbackPosId;
            loadAd(mainPosId);
        });
    }

    private void loadQQReward(String openAppId, String posId) {
        GDTAdSdk.init(activity, openAppId);
        // Stored in a field so that onADLoad can call showAD on the same instance.
        mRewardVideoAD = new RewardVideoAD(activity, posId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                mRewardVideoAD.showAD(activity);
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onADShow() {

            }

            @Override
            public void onADExpose() {

            }

            @Override
            public void onReward(Map<String, Object> map) {

            }

            @Override
            public void onADClick() {

            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onADClose() {

            }

            @Override
            public void onError(AdError adError) {
                if (errCnt == 0) {
                    errCnt++;
                    loadAd(fallbackPosId);
                }
            }
        });
        mRewardVideoAD.loadAD();
    }

    /**
     * Platform 1 maps to TT and 2 to GDT. A null position, for example a missing fallbackPosId, or
     * any other platform loads nothing.
     */
    private void loadAd(AdNewConfig.AdPosId adPosId) {
        if (adPosId != null) {
            if (adPosId.platform == 1) {
                loadTTReward(adPosId.openAppId, adPosId.posId);
            }
            if (adPosId.platform == 2) {
                loadQQReward(adPosId.openAppId, adPosId.posId);
            }
        }
    }

    /**
     * If SDK initialization fails, the fail callback below is empty and no fallback is tried.
     */
    private void loadTTReward(String openAppId, String posId) {
        initTTSDK(openAppId, new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);

                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(posId)
                        .setOrientation(1)
                        .build();

                mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        if (errCnt == 0) {
                            errCnt++;
                            loadAd(fallbackPosId);
                        }
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                        // Shown directly from the load callback rather than waiting for a cached
                        // callback.
                        ttRewardVideoAd.showRewardVideoAd(activity);
                    }

                    @Override
                    public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {

                    }

                    @Override
                    public void onRewardVideoCached() {

                    }
                });
            }

            @Override
            public void fail(int i, String s) {

            }
        });

    }

    /**
     * TTAdSdk state is static, so whichever class initializes it first, this one or AdNewInter,
     * fixes the app id that later TT loads use.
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
