/* Stand-in for the device-id supplier base of the OAID SDK (a vendor SDK, not rebuilt here). */
package sdk.base;

public abstract class BaseIdProvider {
    public void start() {
        loadIds();
    }

    public abstract void loadIds();

    public abstract boolean isSupported();

    /** Ids are read from the supplier once it says so; this stand-in has no one to tell. */
    public void notifyIdsReady() {
    }

}
