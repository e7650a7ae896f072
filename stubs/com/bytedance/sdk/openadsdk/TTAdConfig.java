// Plain stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk), written for this project because no registry serves it; every load answers "no ad".
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
