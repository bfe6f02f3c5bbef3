/*
 * BaseIdProvider for the ZTE path. The constructor records the context and package name and logs
 * the name through MsaClient.logMsg. The static methods take the supplier explicitly, which lets
 * ZteIdCallback reach its MsaClient and set its state. They and the start, loadIds and isSupported
 * overrides forward to Utils.rL with distinct tags. The constructor does not set msaClient.
 */
package app.msa;

import sdk.base.BaseIdProvider;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nis.sdkwrapper.Utils;

public class ZteIdSupplier extends BaseIdProvider {
    public static final String ZTE_LOG_PREFIX = "SDK call Zte: ";
    public MsaClient msaClient;
    public Context context;
    public String packageName;
    
    public ZteIdSupplier(Context context) {
        this.context = context;
        // Dereferencing the context makes a null context throw NullPointerException here.
        this.packageName = context.getPackageName();
        // TextUtils.isEmpty treats both null and "" as empty, so in either case nothing is logged.
        if(!TextUtils.isEmpty(this.packageName))
        	MsaClient.logMsg(this.context, this.packageName);
    }

    /**
     * Each setter returns whatever Utils.rL returns, cast to the parameter's type.
     */
    public static boolean setSupported(ZteIdSupplier supplier, boolean supported) {
        return (Boolean) Utils.rL(new Object[]{null, supplier, supported, 125, 1606976968597L});
    }

    public static MsaClient getMsaClient(ZteIdSupplier supplier) {
        return (MsaClient) Utils.rL(new Object[]{null, supplier, 126, 1606976968598L});
    }

    public static String setAaid(ZteIdSupplier supplier, String aaid) {
        return (String) Utils.rL(new Object[]{null, supplier, aaid, 127, 1606976968599L});
    }

    public static String setVaid(ZteIdSupplier supplier, String vaid) {
        return (String) Utils.rL(new Object[]{null, supplier, vaid, 129, 1606976968601L});
    }

    public static String setOaid(ZteIdSupplier supplier, String oaid) {
        return (String) Utils.rL(new Object[]{null, supplier, oaid, 128, 1606976968600L});
    }
    
    @Override
    public void start() {
        Utils.rL(new Object[]{this, 132, 1606976968604L});
    }
    
    @Override
    public void loadIds() {
        Utils.rL(new Object[]{this, 130, 1606976968602L});
    }
    
    @Override
    public boolean isSupported() {
        // Unboxing a null Boolean from Utils.rL throws NullPointerException.
        return (Boolean) Utils.rL(new Object[]{this, 131, 1606976968603L});
    }
}
