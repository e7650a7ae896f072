// Plain stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk), written for this project because no registry serves it; every load answers "no ad".
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
    private final int code;
    private final String msg;

    public CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
