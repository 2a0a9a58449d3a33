/*
 * Packages one billing service request as a Callable, so the remote call runs on whichever thread
 * executes it, with the package name looked up only at call time.
 */
package app.audio.util;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.concurrent.Callable;

public final class ServiceCall implements Callable {
    public final int apiVersion;
    public final Bundle extras;
    public final String skuId;
    public final BillingService service;
    public final String type;

    /**
     * The params argument is accepted but never stored.
     */
    public ServiceCall(BillingService service, int apiVersion, String type, String skuId, BillingParams params, Bundle extras) {
        this.service = service;
        this.apiVersion = apiVersion;
        this.type = type;
        this.skuId = skuId;
        this.extras = extras;
    }

    @Override
    public final Object call() throws RemoteException {
        ServiceCall self = this;
        BillingService service = this.service;

        int api = self.apiVersion;
        String type = self.type;
        String skuId = self.skuId;
        Bundle extras = self.extras;

        String packageName = service.context.getPackageName();

        // A RemoteException propagates out of call(); when run on an ExecutorService, Future.get
        // reports it wrapped in an ExecutionException.
        return service.api.execute(api, packageName, type, skuId, extras);
    }
}
