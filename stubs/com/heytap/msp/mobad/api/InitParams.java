/* Stand-in for the MobAd ad SDK (a service not rebuilt here): just what this app calls. */
package com.heytap.msp.mobad.api;

public class InitParams {
    public final boolean debug;
    public final MobCustomController controller;

    InitParams(boolean debug, MobCustomController controller) {
        this.debug = debug;
        this.controller = controller;
    }

    public static class Builder {
        private boolean debug;
        private MobCustomController controller;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setMobCustomController(MobCustomController controller) {
            this.controller = controller;
            return this;
        }

        public InitParams build() {
            return new InitParams(debug, controller);
        }
    }
}
