// Stand-in for Pangle's ad request (com.bytedance.sdk.openadsdk.AdSlot, not served): code id and sizes.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {

    /**
     * The SDK's AdSlot exposes these values through getters such as getCodeId; this stub keeps
     * fields only.
     */
    final String codeId;
    final float expressWidth, expressHeight;
    final int imageWidth, imageHeight;

    private AdSlot(Builder b) {
        codeId = b.codeId;
        expressWidth = b.expressWidth;
        expressHeight = b.expressHeight;
        imageWidth = b.imageWidth;
        imageHeight = b.imageHeight;
    }

    public static final class Builder {
        private String codeId;
        private float expressWidth, expressHeight;
        private int imageWidth, imageHeight;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /** In dp. */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            expressWidth = width;
            expressHeight = height;
            return this;
        }

        /** In px. */
        public Builder setImageAcceptedSize(int width, int height) {
            imageWidth = width;
            imageHeight = height;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
