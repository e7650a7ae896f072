/*
 * Response shape that RxHttp fills from the ad server's JSON: a status code, a limit flag, and a
 * main and a fallback ad position.
 */
package com.tool.av.video.ad;

public class AdNewConfig {

    public int code;
    public int limit;
    public AdID data;

    public static class AdID {
        public AdPosId mainPosId;
        public AdPosId fallbackPosId;
    }

    public static class AdPosId {
        public int platform;
        public String openAppId;
        public String posId;
    }

}
