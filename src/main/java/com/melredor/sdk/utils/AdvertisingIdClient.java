/*
 * Fetches the advertising id by binding to the advertising-id service and making one raw Binder
 * call on it, writing the request and reading the reply Parcel by hand instead of through a
 * generated interface. The result is wrapped in AdInfo.
 */
package com.melredor.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;

/**
 * Reads the advertising id from the system's advertising-id service (Google Play services). Must
 * run off the main thread: it waits for the service to bind. Throws when there is no such
 * service.
 */
public class AdvertisingIdClient {

    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /**
     * Immutable holder; its package-private constructor means only this package builds one.
     */
    public static final class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // waitForBinder blocks, and binding callbacks are delivered on the main thread, so waiting
        // there could never return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        // Binding to a service that is not there would leave waitForBinder blocked.
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            throw new IOException("advertising id service not available");
        }
        BlockingServiceConnection connection = new BlockingServiceConnection();
        // A false return means no binding was made, so this path has nothing to unbind.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("advertising id service bind failed");
        }
        try {
            IBinder binder = connection.waitForBinder();
            // Parcels come from a pool and go back in the finally, even when transact or a read
            // throws.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The request starts with the service's interface descriptor, which the receiving
                // side checks.
                data.writeInterfaceToken(SERVICE_DESCRIPTOR);
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                // Rethrows any exception the service wrote into the reply, before the id string is
                // read.
                reply.readException();
                return new AdInfo(reply.readString());
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            // Runs on every path once bound, including failures while waiting or reading.
            context.unbindService(connection);
        }
    }
}
