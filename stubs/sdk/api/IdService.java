/* Stand-in for the MSA device-id service interface (a device service, not rebuilt here). */
package sdk.api;

import android.os.IBinder;
import android.os.IInterface;

public interface IdService extends IInterface {
    abstract class Stub {
        public static IdService asInterface(IBinder binder) {
            // A binder that is not itself an IdService gives null in this stub, unlike a generated
            // AIDL stub, which wraps a remote binder in a proxy.
            return binder instanceof IdService ? (IdService) binder : null;
        }
    }
}
