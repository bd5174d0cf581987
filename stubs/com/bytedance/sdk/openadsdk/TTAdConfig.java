// Stand-in for Pangle's init settings (com.bytedance.sdk.openadsdk.TTAdConfig, not served).
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {

    final String appId;
    final String appName;

    private TTAdConfig(Builder builder) {
        appId = builder.appId;
        appName = builder.appName;
    }

    /**
     * Unlike the SDK's Builder, with debug and more, this keeps two.
     */
    public static final class Builder {
        private String appId;
        private String appName;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
