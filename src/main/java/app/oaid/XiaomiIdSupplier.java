/*
 * BaseIdProvider that stores a Context. loadIds and isSupported forward this to Utils.rL.
 * isSupported unboxes the result, so a null result throws NullPointerException.
 */
package app.oaid;

import sdk.base.BaseIdProvider;

import android.content.Context;

import com.netease.nis.sdkwrapper.Utils;

public class XiaomiIdSupplier extends BaseIdProvider {
    public Context context;
    public static final String XIAOMI_LOG_PREFIX = "SDK call Xiaomi: ";
    
    public XiaomiIdSupplier(Context context) {
        this.context = context;
    }
    
    @Override
    public void loadIds() {
        Utils.rL(new Object[]{this, 105, 1606976968577L});
    }
    
    @Override
    public boolean isSupported() {
        return (Boolean) Utils.rL(new Object[]{this, 106, 1606976968578L});
    }
}
