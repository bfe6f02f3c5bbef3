/*
 * AsyncTask that carries an IdService and an IdCallback, and is created by MsaClient when its
 * service connects. Each method forwards this and its argument to Utils.rL with a distinct tag.
 */
package app.msa;

import sdk.api.IdService;

import android.os.AsyncTask;

import com.netease.nis.sdkwrapper.Utils;

public class MsaLoadTask extends AsyncTask {
    public IdService idInterface;
    public IdCallback callback;
    
    public MsaLoadTask(IdService idInterface, IdCallback callback) {
        this.idInterface = idInterface;
        this.callback = callback;
    }
    
    /**
     * The typed runInBackground and deliverResult are not AsyncTask overrides, so the framework
     * never calls them.
     */
    public Boolean runInBackground(Void... params) {
        return (Boolean) Utils.rL(new Object[]{this, params, 108, 1606976968580L});
    }
    
    public void deliverResult(Boolean isLimit) {
        Utils.rL(new Object[]{this, isLimit, 110, 1606976968582L});
    }

    /**
     * AsyncTask runs this on a pool thread.
     */
    @Override
    public Object doInBackground(Object[] params) {
        return Utils.rL(new Object[]{this, params, 109, 1606976968581L});
    }
    
    /**
     * AsyncTask calls this on the main thread with the value returned by doInBackground.
     */
    @Override
    public void onPostExecute(Object result) {
        Utils.rL(new Object[]{this, result, 111, 1606976968583L});
    }
}
