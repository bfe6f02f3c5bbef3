/*
 * Fills a ZteIdSupplier once the id service is ready. It reads the support flag and three ids from
 * the supplier's MsaClient, stores them through the supplier's static setters, then signals
 * completion.
 */
package app.msa;

import sdk.api.IdService;

public class ZteIdCallback implements IdCallback {
    public final ZteIdSupplier supplier;
    
    public ZteIdCallback(ZteIdSupplier supplier) {
        this.supplier = supplier;
    }
    
    @Override
    public void onIdReady(IdService idInterface) {
        ZteIdSupplier.setSupported(this.supplier, ZteIdSupplier.getMsaClient(this.supplier).isSupported());
        String aaid = ZteIdSupplier.getMsaClient(this.supplier).getAaid();
        String oaid = ZteIdSupplier.getMsaClient(this.supplier).getOaid();
        String vaid = ZteIdSupplier.getMsaClient(this.supplier).getVaid();
        // Null ids are stored as empty strings, so a null aaid becomes "" while a non-null one
        // passes through unchanged.
        ZteIdSupplier.setAaid(this.supplier, aaid == null?"":aaid);
        ZteIdSupplier.setOaid(this.supplier, oaid == null?"":oaid);
        ZteIdSupplier.setVaid(this.supplier, vaid == null?"":vaid);
        // Runs only after the flag and all three ids have been stored.
        this.supplier.notifyIdsReady();
    }
}
