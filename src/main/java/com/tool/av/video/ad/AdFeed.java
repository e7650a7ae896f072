/*
 * Loads native express ads for one ad position. loadFeed asks AdNet for the position's ids;
 * loadFeedAd then initialises the ad SDK with the app id and requests adCount ads. Once they load,
 * it renders each view and hands the list to the caller's OnAdListInterface. The public
 * constructor fixes the FEED position and three ads, while the package-private one lets AdBanner
 * pick its own position and count. Closed ads are detached and destroyed, and the other ad events
 * are ignored.
 */
package com.tool.av.video.ad;

import android.app.Activity;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class AdFeed {

    /**
     * Receives the loaded ad views. It is called only with a non-null list of at least one view.
     */
    public interface OnAdListInterface {
        void onAdList(List<NativeExpressADView> list);
    }

    /**
     * Number of ads requested through the public constructor.
     */
    private static final int AD_COUNT = 3;

    private Activity activity;
    private int width;
    private int adType;
    private int adCount;
    private OnAdListInterface onAdListInterface;

    public AdFeed(Activity activity, int width, OnAdListInterface onAdListInterface) {
        this(activity, width, AdPosConst.FEED, AD_COUNT, onAdListInterface);
    }

    /** Also serves AdBanner: its own position type, one ad. */
    AdFeed(Activity activity, int width, int adType, int adCount, OnAdListInterface onAdListInterface) {
        this.activity = activity;
        this.width = width;
        this.adType = adType;
        this.adCount = adCount;
        this.onAdListInterface = onAdListInterface;
    }

    public void loadFeed() {
        // If AdNet returns no id or no main position, nothing is loaded and the listener is never
        // called.
        AdNet.getAdPos(adType, id -> {
            if (id != null && id.mainPosId != null) {
                loadFeedAd(id.mainPosId);
            }
        });
    }

    private void loadFeedAd(AdNewConfig.AdPosId mainPosId) {
        // The SDK is initialised on every load, using the app id that came with the position.
        GDTAdSdk.init(activity, mainPosId.openAppId);
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize(width, -2), mainPosId.posId, new NativeExpressAD.NativeExpressADListener() {
            // A failed load ends here, so the listener receives nothing.
            @Override
            public void onNoAD(AdError adError) {

            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // Views are rendered before the list is passed on. A null or empty result never
                // reaches the listener, which AdBanner relies on when it reads list.get(0).
                if (list != null && list.size() > 0) {
                    for (NativeExpressADView nativeExpressADView : list) {
                        nativeExpressADView.render();
                    }
                    onAdListInterface.onAdList(list);
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                // Removing the view from its parent before destroying it takes it out of whatever
                // container the listener added it to.
                UIUtils.removeFromParent(nativeExpressADView);
                nativeExpressADView.destroy();
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }
        });
        // Requests adCount ads: 3 through the public constructor, 1 for AdBanner.
        nativeExpressAD.loadAD(adCount);
    }
}
