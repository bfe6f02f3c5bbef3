/*
 * Wraps a bound id service for a given Context and exposes its identifiers. The constructor only
 * builds a ServiceConnection and does not bind it. On connect, the binder is converted to an
 * IdService and stored through assignIdInterface, then read back and passed with the caller's
 * IdCallback to a new MsaLoadTask. On disconnect, null is passed to assignIdInterface. Every other
 * method forwards its receiver or arguments to Utils.rL with a numeric tag and casts the returned
 * object.
 */
package app.msa;

import sdk.api.IdService;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;

import com.netease.nis.sdkwrapper.Utils;

public class MsaClient {
    public ServiceConnection serviceConnection;
    public IdService idInterface;
    public Context context;
    public static String LIBRARY_NAME = "MSA Client library";
    
    /**
     * A null context throws NullPointerException before any field is assigned, so a constructed
     * client always holds a context.
     */
    public MsaClient(final Context context, final IdCallback callback) {
        if (context == null) {
            throw new NullPointerException("Context can not be null.");
        } else {
            this.context = context;
            this.serviceConnection = new ServiceConnection() {
                // Synchronized on the connection object, so overlapping connect callbacks on it
                // run one at a time. The task uses AsyncTask's shared thread pool instead of the
                // serial default executor.
                public synchronized void onServiceConnected(ComponentName name, IBinder service) {
                    MsaClient.assignIdInterface(MsaClient.this, IdService.Stub.asInterface(service));
                    (new MsaLoadTask(MsaClient.readIdInterface(MsaClient.this), callback)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    MsaClient.getVersion();
                }
                
                public void onServiceDisconnected(ComponentName name) {
                    MsaClient.assignIdInterface(MsaClient.this, null);
                    MsaClient.getVersion();
                    MsaClient.assignIdInterface(MsaClient.this, null);
                }
            };
        }
    }
    
    /**
     * The static helpers pass null in the receiver slot because they have no instance. The client
     * or value they act on is passed explicitly.
     */
    public static void logMsg(Context context, String text) {
        Utils.rL(new Object[]{null, context, text, 113, 1606976968585L});
    }

    public static IdService readIdInterface(MsaClient client) {
        return (IdService) Utils.rL(new Object[]{null, client, 114, 1606976968586L});
    }

    public static IdService assignIdInterface(MsaClient client, IdService idInterface) {
        return (IdService) Utils.rL(new Object[]{null, client, idInterface, 115, 1606976968587L});
    }

    public static String getVersion() {
        return (String) Utils.rL(new Object[]{null, 116, 1606976968588L});
    }
    
    /**
     * A null result from Utils.rL comes back as a null String, because a cast of null succeeds.
     */
    public String getOaid() {
        return (String) Utils.rL(new Object[]{this, 121, 1606976968593L});
    }
    
    public void onIdLoaded(String oaid) {
        Utils.rL(new Object[]{this, oaid, 117, 1606976968589L});
    }
    
    public String getVaid() {
        return (String) Utils.rL(new Object[]{this, 118, 1606976968590L});
    }
    
    public String getAaid() {
        return (String) Utils.rL(new Object[]{this, 119, 1606976968591L});
    }
    
    public String getUdid() {
        return (String) Utils.rL(new Object[]{this, 120, 1606976968592L});
    }
    
    /**
     * The cast result is unboxed to boolean, so a null returned by Utils.rL throws
     * NullPointerException here.
     */
    public boolean isSupported() {
        return (Boolean) Utils.rL(new Object[]{this, 122, 1606976968594L});
    }
    
    public void disconnect() {
        Utils.rL(new Object[]{this, 123, 1606976968595L});
    }
}
