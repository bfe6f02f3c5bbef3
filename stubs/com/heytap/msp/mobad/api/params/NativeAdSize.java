/* Stand-in for the MobAd ad SDK (a service not rebuilt here): just what this app calls. */
package com.heytap.msp.mobad.api.params;

public class NativeAdSize {
    public final int widthInDp;
    public final int heightInDp;

    NativeAdSize(int widthInDp, int heightInDp) {
        this.widthInDp = widthInDp;
        this.heightInDp = heightInDp;
    }

    public static class Builder {
        private int width;
        private int height;

        public Builder setWidthInDp(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeightInDp(int height) {
            this.height = height;
            return this;
        }

        public NativeAdSize build() {
            return new NativeAdSize(width, height);
        }
    }
}
