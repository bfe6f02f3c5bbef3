/* Stand-in for the MobAd ad SDK (a service not rebuilt here): just what this app calls. */
package com.heytap.msp.mobad.api;

/** The app's privacy answers to the SDK; alist() says whether it may read the installed-app list. */
public class MobCustomController {
    public boolean alist() {
        return true;
    }
}
