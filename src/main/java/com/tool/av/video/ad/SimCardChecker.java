package com.tool.av.video.ad;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimCardChecker {

    // 检测SIM卡是否安装
    public static boolean isSimCardInserted(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        return (simState == TelephonyManager.SIM_STATE_READY);
    }
}
