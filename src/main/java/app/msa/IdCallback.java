/*
 * Single-method callback that receives an IdService; ZteIdCallback is one implementer.
 */
package app.msa;

import sdk.api.IdService;

public interface IdCallback {
    void onIdReady(IdService idInterface);
}
