/*
 * Places one GDT native express ad into a FrameLayout that the caller supplies. show asks AdNet
 * for the QQ_NATIVE position. If the answer or its main position is missing, it passes the same
 * activity and container to a new AdBanner and calls its show. Otherwise loadNativeAd initializes
 * the GDT SDK with that position's app id and requests one ad. When the ad loads, the container's
 * content is replaced by the first returned view, which is then rendered; closing the ad empties
 * the container again and destroys that view.
 */
package com.tool.av.video.ad;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class AdNative {

    private Activity activity;
    private FrameLayout adContainer;

    public AdNative(Activity activity, FrameLayout frameLayout) {
        this.activity = activity;
        this.adContainer = frameLayout;
    }

    public void show() {
        AdNet.getAdPos(AdPosConst.QQ_NATIVE, id -> {
            if (id == null || id.mainPosId == null) {
                new AdBanner(activity, adContainer).show();
            } else {
                loadNativeAd(id.mainPosId);
            }
        });

    }

    /**
     * GDTAdSdk.init runs with the position's openAppId before each request, so the SDK uses the
     * app id of whatever position the server just returned.
     */
    private void loadNativeAd(AdNewConfig.AdPosId mainPosId) {
        GDTAdSdk.init(activity, mainPosId.openAppId);
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize(-1, -2), mainPosId.posId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {

            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // A null or empty list leaves the container as it was. Otherwise the container is
                // cleared before adding, so repeated show calls keep at most one ad view in it.
                if (list != null && list.size() > 0) {
                    adContainer.removeAllViews();
                    NativeExpressADView nativeExpressADView = list.get(0);
                    adContainer.addView(nativeExpressADView);
                    nativeExpressADView.render();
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
                adContainer.removeAllViews();
                nativeExpressADView.destroy();
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }
        });
        // Asks for exactly one ad, which is why onADLoaded only uses list.get(0).
        nativeExpressAD.loadAD(1);
    }
}
