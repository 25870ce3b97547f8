/*
 * Reads the device's advertising ID and limit-ad-tracking flag by binding to the Google Play
 * services identifier service and talking to it through raw Binder transactions.
 * getAdvertisingIdInfo binds with an AdvertisingServiceConnection and blocks on that connection
 * until the system hands over the binder. It wraps the binder in AdvertisingIdService to run two
 * transactions, then unbinds before returning an immutable AdvertisingIdInfo. The call must be
 * made from a worker thread, because the binder arrives through a connection callback delivered on
 * the main thread.
 */
package com.yr.gamesdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdClient {

    /**
     * Fails fast with IllegalStateException on the main thread, because takeBinder would block the
     * very thread that must deliver onServiceConnected, and the call could never finish.
     */
    public static AdvertisingIdClient.AdvertisingIdInfo getAdvertisingIdInfo() throws Exception {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        Context context = ContextUtil.getApplicationContext();
        try {
            // getPackageInfo throws PackageManager.NameNotFoundException when the Play Store
            // package is absent, and that exception reaches the caller before any binding is
            // tried.
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            throw e;
        }
        AdvertisingIdClient.AdvertisingServiceConnection connection = new AdvertisingIdClient.AdvertisingServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        try {
            // A false return means the service could not be bound at all, so it is reported as
            // IOException instead of waiting on a binder that would never arrive.
            boolean bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if(bound) {
                AdvertisingIdClient.AdvertisingIdInfo result;
                try {
                    // takeBinder blocks here until onServiceConnected has queued the binder.
                    AdvertisingIdClient.AdvertisingIdService service = new AdvertisingIdClient.AdvertisingIdService(connection.takeBinder());

                    result = new AdvertisingIdClient.AdvertisingIdInfo(service.queryAdvertisingId(), service.queryLimitAdTracking(true));
                } catch (Exception e) {
                    throw e;
                } finally {
                    // Runs whether the queries succeed or throw, so a successful binding is always
                    // released before the method leaves.
                    context.unbindService(connection);
                }
                return result;
            } else {
                throw new IOException("Google Play connection failed");
            }
        } catch (Exception e) {
            throw e;
        }
    }

    private static final class AdvertisingServiceConnection implements ServiceConnection {
        /**
         * Guards takeBinder so a connection instance hands out its binder only once; a second call
         * throws IllegalStateException.
         */
        boolean consumed = false;
        /**
         * Capacity one: the binder delivered by the callback waits here until the requesting
         * thread takes it.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue(1);

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.binderQueue.put(service);
            } catch (InterruptedException e) {
                ;
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        public IBinder takeBinder() throws InterruptedException {
            if(this.consumed) {
                throw new IllegalStateException();
            } else {
                this.consumed = true;
                return this.binderQueue.take();
            }
        }
    }

    private static final class AdvertisingIdService implements IInterface {
        private IBinder remote;

        public AdvertisingIdService(IBinder pRemote) {
            remote = pRemote;
        }

        public IBinder asBinder() {
            return this.remote;
        }

        /**
         * Sends transaction code 1 carrying only the interface token and reads the reply as a
         * string. readException rethrows any exception the service wrote into the reply before the
         * string is read. Both parcels are recycled in finally, even when transact throws.
         */
        public String queryAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.remote.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return id;
        }

        /**
         * Writes the boolean as int 1 or 0 after the interface token and sends transaction code 2.
         * Any nonzero reply int counts as true: a reply of 1 gives true and 0 gives false.
         */
        public boolean queryLimitAdTracking(boolean paramBoolean) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(paramBoolean ? 1 : 0);
                this.remote.transact(2, data, reply, 0);
                reply.readException();
                result = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return result;
        }
    }

    /**
     * Immutable pair handed back to callers; only code in this package can construct it, because
     * the constructor is package-private.
     */
    public static final class AdvertisingIdInfo {
        private final String advertisingId;
        private final boolean limitAdTracking;

        AdvertisingIdInfo(String adverId, boolean limitAdTracking) {
            this.advertisingId = adverId;
            this.limitAdTracking = limitAdTracking;
        }

        public String getAdvertisingId() {
            return this.advertisingId;
        }

        public boolean getLimitAdTracking() {
            return this.limitAdTracking;
        }
    }
}
