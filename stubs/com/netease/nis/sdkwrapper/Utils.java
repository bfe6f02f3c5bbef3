/* Stand-in for the code-protection runtime that holds the hidden method bodies (a vendor's
 * runtime, not rebuilt here). It runs no hidden body and decodes nothing: every call answers null. */
package com.netease.nis.sdkwrapper;

public class Utils {
    public static Object rL(Object[] args) {
        return null;
    }
}
